/*
 * Collects one request form (overtime, outing or leave, picked by the integer "flag" extra,
 * default 2) and posts it to the server. The user picks start and end times through two
 * DateTimePicker dialogs and a type through a SelectTypeDialog, and each confirmed pick is checked
 * against the other end of the range. A valid pair fills the day and hour fields, either locally
 * for flag 2 or from a server call for flag 1. Submitting runs checkForm, sends the fields with a
 * token, sets the matching GlobalVar refresh flag on a "0" code and closes the screen.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.LeaveType;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.service.ActivityManager;
import cn.com.pelrovio.projectk.util.ProgressDialogUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtraWorkApply extends FragmentActivity
{
	private final static String TAG = "zj";
	private final static boolean DEBUG = true;
	private final static String DATETIME_FORMAT = "YYYY-MM-DD hh:mm";

	private AQuery mAQuery;
	/**
	 * Form mode: 2 and 5 have their own branches, 1 triggers the server-side hour calculation, and
	 * any other value takes the leave-style default branch.
	 */
	private int flag = 2;
	/**
	 * Stays null until the user picks an item in the type dialog; checkForm requires it unless
	 * flag is 5.
	 */
	private LeaveType mLeaveType;
	/**
	 * Read once when the activity is built, so the picker defaults use the date at creation time
	 * in the default time zone.
	 */
	private Calendar mCalendar = Calendar.getInstance(TimeZone.getDefault());
	/**
	 * 返回
	 */
	private ImageButton mBtnBack;
	/**
	 * 标题
	 */
	private TextView mTxtTitle;
	/**
	 * 提交
	 */
	private ImageButton mSubmit;
	/**
	 * 申请类型
	 */
	private View mSelectType;
	/**
	 * 开始时间
	 */
	private View mStartTime;
	/**
	 * 结束时间
	 */
	private View mEndTime;
	/**
	 * 选择开始时间
	 */
	private DateTimePicker mDateTimePickerForStartTime;
	/**
	 * 选择结束时间
	 */
	private DateTimePicker mDateTimePickerForEndTime;
	/**
	 * 开始时间文本
	 */
	private TextView mTxtStartTime;
	/**
	 * 结束时间文本
	 */
	private TextView mTxtEndTime;
	/**
	 * 选择类型文本
	 */
	private TextView mTxtTypeName;
	/**
	 * 选择申请理由文本
	 */
	private EditText mEditContent;

	/**
	 * 加班工时时
	 */
	private EditText mEditDay, mEditHour;
	/**
	 * 用户选择的开始时间
	 */
	private DateTime mStartDateTime;
	/**
	 * 用户选择的结束时间
	 */
	private DateTime mEndDateTime;

	private View mWorkTimeWrapper;

	private SelectTypeDialog mSelectTypeDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.extra_work_apply_layout);
		// Registers the activity with the shared ActivityManager; onDestroy removes it again.
		ActivityManager.getInstant().saveActivity(this);
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			// flag must be read before initView, because initView chooses the title, hidden rows
			// and dialog contents from it.
			flag = extras.getInt("flag", 2);
		}
		initVariable();
		initView();
		// Must run after initView, since it attaches a listener to mSelectTypeDialog, which
		// initView creates.
		initListener();
	}

	private void initVariable()
	{
		mAQuery = new AQuery(this);
	}

	/**
	 * 显示日期时间选择对话框监听
	 */
	DateTimePicker.OnPositiveButtonClickListener mPositivelistener = new DateTimePicker.OnPositiveButtonClickListener()
	{
		@Override
		public void onEndDatePositiveClick(DatePicker datePicker, TimePicker timePicker)
		{
			int year = datePicker.getYear();
			// DatePicker months are zero-based while DateTime expects 1 to 12, so June arrives as
			// 5 and is stored as 6.
			int month = datePicker.getMonth() + 1;
			int day = datePicker.getDayOfMonth();
			int hour = timePicker.getCurrentHour();
			int minute = timePicker.getCurrentMinute();
			mEndDateTime = new DateTime(year, month, day, hour, minute, 0, 0);

			// The end is kept only when compareTo returns 1, so an end equal to the start is
			// rejected, while the start handler accepts equal times.
			if (mStartDateTime == null || mEndDateTime.compareTo(mStartDateTime) == 1)
			{
				String time = mEndDateTime.format(DATETIME_FORMAT, Locale.getDefault());
				mTxtEndTime.setText(time);

				if (flag == 2)
				{
					calculateWorkHour();
				}
				else if (flag == 1)
				{
					calculteLeaveHour();
				}
			}
			else
			{
				Toast.makeText(ExtraWorkApply.this, "结束时间不能早于开始时间", Toast.LENGTH_LONG).show();
				mTxtEndTime.setText("");
				// Clearing the field makes checkForm refuse submission until a valid end is
				// picked.
				mEndDateTime = null;
			}
		}

		@Override
		public void onStartDatePositiveClick(DatePicker datePicker, TimePicker timePicker)
		{
			int year = datePicker.getYear();
			int month = datePicker.getMonth() + 1;
			int day = datePicker.getDayOfMonth();
			int hour = timePicker.getCurrentHour();
			int minute = timePicker.getCurrentMinute();
			mStartDateTime = new DateTime(year, month, day, hour, minute, 0, 0);
			// Reopening the start picker shows the last chosen start. The end picker moves to the
			// chosen day at the user's work-end time, even when this start is then rejected.
			mDateTimePickerForStartTime.setmDefaultDate(mStartDateTime);
			mDateTimePickerForEndTime.setmDefaultDate(new DateTime(year, month, day, GlobalVar.UserInfo.work_end_time_hour, GlobalVar.UserInfo.work_end_time_minute, 0, 0));

			// Accepts the start unless compareTo reports it after the end, so equal start and end
			// pass here.
			if (mEndDateTime == null || mStartDateTime.compareTo(mEndDateTime) != 1)
			{
				String time = mStartDateTime.format(DATETIME_FORMAT, Locale.getDefault());
				mTxtStartTime.setText(time);

				if (flag == 2)
				{
					calculateWorkHour();
				}
				else if (flag == 1)
				{
					calculteLeaveHour();
				}
			}
			else
			{
				Toast.makeText(ExtraWorkApply.this, "开始时间不能晚于结束时间", Toast.LENGTH_LONG).show();
				mTxtStartTime.setText("");
				// Clearing the field makes checkForm refuse submission until a valid start is
				// picked.
				mStartDateTime = null;
			}
		}
	};

	private void initView()
	{
		mBtnBack = (ImageButton) findViewById(R.id.title_left);
		mTxtTitle = (TextView) findViewById(R.id.title_text);
		mSelectType = findViewById(R.id.clocking_extra_work_apply_type_wrapper);
		mStartTime = findViewById(R.id.clocking_extra_work_apply_startime_wrapper);
		mEndTime = findViewById(R.id.clocking_extra_work_apply_endtime_wrapper);
		mDateTimePickerForStartTime = new DateTimePicker(this, "选择开始时间", mPositivelistener, 1);
		// Both pickers default to today at the user's configured work start and end times from
		// GlobalVar.UserInfo.
		mDateTimePickerForStartTime.setmDefaultDate(new DateTime(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH) + 1, mCalendar.get(Calendar.DAY_OF_MONTH), GlobalVar.UserInfo.work_start_time_hour, GlobalVar.UserInfo.work_start_time_minute, 0, 0));
		mDateTimePickerForEndTime = new DateTimePicker(this, "选择结束时间", mPositivelistener, 2);
		mDateTimePickerForEndTime.setmDefaultDate(new DateTime(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH) + 1, mCalendar.get(Calendar.DAY_OF_MONTH), GlobalVar.UserInfo.work_end_time_hour, GlobalVar.UserInfo.work_end_time_minute, 0, 0));
		mTxtStartTime = (TextView) findViewById(R.id.clocking_extra_work_apply_txt_starttime);
		mTxtEndTime = (TextView) findViewById(R.id.clocking_extra_work_apply_txt_endtime);
		mTxtTypeName = (TextView) findViewById(R.id.clocking_extra_work_apply_txt_typename);
		mEditContent = (EditText) findViewById(R.id.clocking_extra_work_apply_edit);

		mWorkTimeWrapper = findViewById(R.id.clocking_extra_time_wrapper);
		mEditDay = (EditText) findViewById(R.id.clocking_extra_apply_day);
		mEditHour = (EditText) findViewById(R.id.clocking_extra_apply_hour);

		mSubmit = (ImageButton) findViewById(R.id.title_right);

		if (flag == 2)
		{
			mTxtTitle.setText(getResources().getString(R.string.clocking_extrawork_apply));
			ArrayList<LeaveType> list = new ArrayList<LeaveType>();
			list.add(new LeaveType(1, 0, "平时"));
			list.add(new LeaveType(2, 0, "周末"));
			list.add(new LeaveType(3, 0, "节假日"));
			// Overtime mode offers three fixed types with ids 1 to 3, and the chosen id is sent as
			// type_id.
			mSelectTypeDialog = SelectTypeDialog.newInstance(list, "选择加班类型");
		}
		else if (flag == 5)
		{
			// Outing mode hides the day and hour row and the type row, so no type is needed and
			// checkForm skips that check.
			mWorkTimeWrapper.setVisibility(View.GONE);
			mTxtTitle.setText(getResources().getString(R.string.clocking_outwork_apply));
			mSelectType.setVisibility(View.GONE);
			mSelectTypeDialog = SelectTypeDialog.newInstance(null, "");
		}
		else
		{
			mTxtTitle.setText(getResources().getString(R.string.clocking_leave_apply));
			// Passes no list, so whatever items this dialog shows come from SelectTypeDialog
			// itself.
			mSelectTypeDialog = SelectTypeDialog.newInstance(null, "选择请假类型");
		}

	}

	/**
	 * 完善事件
	 */
	private void initListener()
	{
		mBtnBack.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();

			}
		});

		mStartTime.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				mDateTimePickerForStartTime.show(getSupportFragmentManager().beginTransaction(), "picker");
			}
		});

		mEndTime.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				mDateTimePickerForEndTime.show(getSupportFragmentManager().beginTransaction(), "picker");
			}
		});

		mSelectType.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				mSelectTypeDialog.show(getSupportFragmentManager(), "dialog");
			}
		});

		mSelectTypeDialog.setOnItemSelectedListener(new SelectTypeDialog.OnItemSelectedListener()
		{

			@Override
			public void itemClick(AdapterView<?> parent, View view, int position)
			{
				SelectTypeDialog.ListAdapter adapter = (SelectTypeDialog.ListAdapter) parent.getAdapter();
				// Keeps the whole LeaveType so that submit can send its id and the label can show
				// its name.
				mLeaveType = (LeaveType) adapter.getItem(position);
				mTxtTypeName.setText(mLeaveType.getName());
			}
		});

		mSubmit.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				submit();
			}
		});
	}

	/**
	 * Checks run in a fixed order and only the first failure shows a toast, so an empty start time
	 * is reported before a missing type. Returns true only when every check for the current mode
	 * passes.
	 */
	private boolean checkForm()
	{
		if (mStartDateTime == null)
		{
			Toast.makeText(this, getResources().getString(R.string.clocking_check_starttime), Toast.LENGTH_LONG).show();
		}
		else if (mEndDateTime == null)
		{
			Toast.makeText(this, getResources().getString(R.string.clocking_check_endtime), Toast.LENGTH_LONG).show();
		}
		else if (flag != 5 && mLeaveType == null)
		{
			Toast.makeText(this, getResources().getString(R.string.clocking_check_type), Toast.LENGTH_LONG).show();
		}
		else if ("".equals(mEditContent.getText().toString().trim()))
		{
			Toast.makeText(this, getResources().getString(R.string.clocking_check_content), Toast.LENGTH_LONG).show();
		}
		else
		{
			if (flag == 2)
			{
				// In overtime mode at least one of day or hour must be filled. A filled hour must
				// parse as an integer below 24, so "25" or "abc" fail.
				if ("".equals(mEditDay.getText().toString()) && "".equals(mEditHour.getText().toString()))
				{
					Toast.makeText(this, getResources().getString(R.string.clocking_check_day), Toast.LENGTH_LONG).show();
					return false;
				}
				else if (!mEditHour.getText().toString().equals("") && !isValidHour(mEditHour.getText().toString()))
				{
					Toast.makeText(this, getResources().getString(R.string.clocking_check_hour24), Toast.LENGTH_LONG).show();
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Any text that Integer.parseInt rejects, including an empty string, counts as invalid.
	 */
	private static boolean isValidHour(String text)
	{
		try
		{
			return Integer.parseInt(text) < 24;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	private void submit()
	{
		// Nothing is sent and no progress dialog appears when validation fails.
		if (checkForm())
		{

			ProgressDialogUtils.showProgress("提交中...", this);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("token", Login_util.getInstance().getToken(this));
			params.put("start_time", mStartDateTime.format(DATETIME_FORMAT, Locale.getDefault()));
			params.put("end_time", mEndDateTime.format(DATETIME_FORMAT, Locale.getDefault()));
			// The server receives the mode itself as action_type_id, for example 2 for overtime.
			params.put("action_type_id", flag);

			if (flag != 5)
			{
				// Outing requests carry no type_id, which matches checkForm skipping the type
				// check when flag is 5.
				params.put("type_id", mLeaveType.getId());
			}

			params.put("content", mEditContent.getText().toString());
			params.put("source", "3");

			// Day and hour are sent only when non-empty, in every mode. In outing mode their row
			// is hidden, but any text already in the fields is still sent.
			if (!"".equals(mEditDay.getText().toString()))
			{
				params.put("day", mEditDay.getText().toString());
				debug("day=" + mEditDay.getText().toString());
			}

			if (!"".equals(mEditHour.getText().toString()))
			{
				params.put("hour", mEditHour.getText().toString());
				debug("hour=" + mEditHour.getText().toString());
			}

			debug("start_time = " + mStartDateTime.format(DATETIME_FORMAT, Locale.getDefault()));
			debug("action_type_id = " + flag);
			mAQuery.ajax(HttpAddress.CLOCKING_APPLY, params, String.class, new AjaxCallback<String>()
			{

				@Override
				public void callback(String url, String object, AjaxStatus status)
				{
					// The progress dialog is hidden first, so it closes on every outcome.
					ProgressDialogUtils.hideProgress();
					debug("status=" + status.getCode());
					debug("object = " + object);
					if (status.getCode() == 200)
					{
						if (object != null)
						{
							JSONObject json = null;
							try
							{
								json = new JSONObject(object);
							}
							catch (JSONException e)
							{

								e.printStackTrace();
								// retry without the first character of the response
								try
								{
									// When the body fails to parse, a second attempt drops its
									// first character. If that also fails, json stays null and the
									// connection-error toast is shown.
									json = new JSONObject(object.substring(1));
								}
								catch (JSONException e1)
								{
									e1.printStackTrace();
								}
							}

							if (json != null)
							{
								try
								{
									// Only a "0" code counts as success. It sets the refresh flag
									// for the current mode, which other screens can read, and
									// closes this one.
									if ("0".equals(json.getString("code")))
									{
										if (flag == 2)
										{
											GlobalVar.CLOCKING_EXTRA_WORK_REFRESH = true;
										}
										else if (flag == 5)
										{
											GlobalVar.CLOCKING_OUTWORK_REFRESH = true;
										}
										else
										{
											GlobalVar.CLOCKING_LEAVE_REFRESH = true;
										}
										finish();
									}
									else
									{
										// Any other code is handed to ShowServiceMessage to
										// display. A missing "code" key only prints the stack
										// trace and shows nothing.
										ShowServiceMessage.Show(ExtraWorkApply.this, json.getString("code"));
									}
								}
								catch (JSONException e)
								{
									e.printStackTrace();
								}

							}
							else
							{
								Toast.makeText(ExtraWorkApply.this, getResources().getString(R.string.toast_public_connecterror), Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							Toast.makeText(ExtraWorkApply.this, getResources().getString(R.string.toast_public_connecterror), Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Toast.makeText(ExtraWorkApply.this, getResources().getString(R.string.toast_public_connecterror), Toast.LENGTH_LONG).show();
					}
				}

			});
		}

	}

	/**
	 * Works only when both times fall on the same day, otherwise the hour field is left unchanged.
	 * Minutes are ignored, and spans of 8 hours or more lose one hour, so 09:30 to 18:00 gives 18
	 * - 9 = 9, then 8.
	 */
	protected void calculateWorkHour()
	{
		if (mEndDateTime != null && mStartDateTime != null)
		{
			if (mEndDateTime.isSameDayAs(mStartDateTime))
			{
				int endHour = mEndDateTime.getHour();
				int startHour = mStartDateTime.getHour();
				int workHour = endHour - startHour;
				if (workHour >= 8)
				{
					workHour = workHour - 1;
				}
				mEditHour.setText(String.valueOf(workHour));
			}
		}

	}

	/**
	 * Runs only when both times are set, and sends them in the same format used on submit.
	 */
	private void calculteLeaveHour()
	{
		if (mEndDateTime != null && mStartDateTime != null)
		{
			String startTime = mStartDateTime.format(DATETIME_FORMAT, Locale.getDefault());
			String endTime = mEndDateTime.format(DATETIME_FORMAT, Locale.getDefault());
			getLeaveHour(startTime, endTime);
		}
	}

	private void getLeaveHour(String startTime, String endTime)
	{
		// Shows a blocking progress dialog while the server works out the leave length.
		ProgressDialogUtils.showProgress("正在计算时间...", this);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("start_date", startTime);
		params.put("end_date", endTime);
		params.put("source", "3");
		Log.i(TAG, "start_date=" + startTime + ", end_date=" + endTime);
		mAQuery.ajax(HttpAddress.CLOCKING_GET_LEAVE_HOUR, params, String.class, new AjaxCallback<String>()
		{
			@Override
			public void callback(String url, String object, AjaxStatus status)
			{
				ProgressDialogUtils.hideProgress();
				if (object == null)
				{
					// With no response body, the fields keep their previous values once the dialog
					// is hidden.
					return;
				}
				JSONObject json;
				try
				{
					Log.i(TAG, "result=" + object);
					json = new JSONObject(object);
					if (json.getInt("code") == 0)
					{
						JSONObject data = json.getJSONObject("data");
						int totalHour = data.getInt("leaver_total_hour");
						// Splits the server total into 8-hour days plus leftover hours, so 19
						// hours gives day 2 and hour 3. A non-zero code leaves both fields
						// unchanged.
						mEditHour.setText(String.valueOf(totalHour % 8));
						mEditDay.setText(String.valueOf(totalHour / 8));
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	void debug(String info)
	{
		// DEBUG is a compile-time constant, so these logs follow it with no runtime switch.
		if (DEBUG)
		{
			Log.i(TAG, info);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pairs with saveActivity in onCreate so the shared manager drops its entry for this
		// activity.
		ActivityManager.getInstant().removeActivity(this);
	}

}
