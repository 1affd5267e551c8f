/*
 * One screen fills in and submits three kinds of attendance request, chosen by the "flag" extra: 2
 * for overtime, 1 for leave and 5 for field work. The flag decides the title, which inputs are
 * shown and which type list the type dialog gets. Both date-time pickers report through one shared
 * listener that stores mStartDateTime and mEndDateTime. Once both are set, hours are filled in by
 * a local calculation for overtime, or by a server query for leave when
 * GlobalVar.UserInfo.IS_KAOQIN_DYNAMICALLY_MEMBER is 0. Submit runs checkForm, posts the form
 * through AQuery, and on code "0" sets the matching GlobalVar refresh flag and closes.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtraWorkApply extends FragmentActivity {
	// view
	private ImageButton mSubmit;
	private ImageButton mBtnBack;
	private TextView mTxtTitle;
	private View mSelectType;
	private View mStartTime;
	private View mEndTime;
	private View mWorkTimeWrapper;
	private TextView mTxtStartTime;
	private TextView mTxtEndTime;
	private TextView mTxtTypeName;
	private EditText mEditContent;
	private EditText mEditDay;
	private EditText mEditHour;

	/**
	 * Both pickers are built in initView and share mPositivelistener, which handles the start and
	 * end results in separate methods.
	 */
	private DateTimePicker mDateTimePickerForStartTime;
	private DateTimePicker mDateTimePickerForEndTime;
	private SelectTypeDialog mSelectTypeDialog;
	// variable
	private static final String TAG = "zj";
	private static final boolean DEBUG = true;
	/**
	 * A date4j pattern of year, month, day, two-digit hour and minutes. The same text is shown to
	 * the user and sent to the server.
	 */
	private static final String DATETIME_FORMAT = "YYYY-MM-DD hh:mm";
	private int flag = 2;// 2=加班申请，1=请假申请,5=外勤申请
	/**
	 * Read once when the activity is created; it only supplies today's date for the default picker
	 * values.
	 */
	private Calendar mCalendar = Calendar.getInstance(TimeZone.getDefault());
	/**
	 * Each time is null until it is picked, and goes back to null when a pick is rejected as out
	 * of order.
	 */
	private DateTime mStartDateTime;
	private DateTime mEndDateTime;
	/**
	 * Set only by the type dialog. checkForm requires it unless flag is 5.
	 */
	private LeaveType mLeaveType;
	private AQuery mAQuery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.extra_work_apply_layout);
		ActivityManager.getInstant().saveActivity(this);
		// 得到跳转到该Activity的Intent对象
		Bundle bundle = this.getIntent().getExtras();
		// A missing bundle or a missing key both fall back to 2, so the screen opens as an
		// overtime request.
		flag = (bundle != null) ? bundle.getInt("flag", 2) : 2;
		// The order matters: initView creates mSelectTypeDialog, and initListener then registers
		// on it, so running them the other way round would dereference null.
		initVariable();
		initView();
		initListener();
	}

	private void initListener() {
		mBtnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		mStartTime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDateTimePickerForStartTime.show(getSupportFragmentManager().beginTransaction(), "picker");
			}
		});
		mEndTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDateTimePickerForEndTime.show(getSupportFragmentManager().beginTransaction(), "picker");
			}
		});
		mSelectType.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSelectTypeDialog.show(getSupportFragmentManager(), "dialog");
			}
		});
		// The dialog's adapter is cast to SelectTypeDialog.ListAdapter, and its items are read as
		// LeaveType.
		mSelectTypeDialog.setOnItemSelectedListener(new SelectTypeDialog.OnItemSelectedListener() {
			
			@Override
			public void itemClick(AdapterView<?> parent, View v, int position) {
				SelectTypeDialog.ListAdapter adapter = (SelectTypeDialog.ListAdapter) parent.getAdapter();
				mLeaveType = (LeaveType) adapter.getItem(position);
				mTxtTypeName.setText(mLeaveType.getName());				
			}
		});
		mSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();

			}
		});
	}

	private void initVariable() {
		mAQuery = new AQuery(this);
	}

	private void initView() {
		mBtnBack = (ImageButton) findViewById(R.id.title_left);
		mTxtTitle = (TextView) findViewById(R.id.title_text);
		mSelectType = findViewById(R.id.clocking_extra_work_apply_type_wrapper);
		mStartTime = findViewById(R.id.clocking_extra_work_apply_startime_wrapper);
		mEndTime = findViewById(R.id.clocking_extra_work_apply_endtime_wrapper);

		// The default start is today at the user's work start time. Calendar months count from
		// zero, while date4j months count from one, hence the +1.
		mDateTimePickerForStartTime = new DateTimePicker(this, "选择开始时间", mPositivelistener, 1);
		mDateTimePickerForStartTime.setmDefaultDate(new DateTime(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH) + 1,
				mCalendar.get(Calendar.DAY_OF_MONTH), GlobalVar.UserInfo.work_start_time_hour, GlobalVar.UserInfo.work_start_time_minute, 0, 0));
		mDateTimePickerForEndTime = new DateTimePicker(this, "选择结束时间", mPositivelistener, 2);
		mDateTimePickerForEndTime.setmDefaultDate(new DateTime(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH) + 1,
				mCalendar.get(Calendar.DAY_OF_MONTH), GlobalVar.UserInfo.work_end_time_hour, GlobalVar.UserInfo.work_end_time_minute, 0, 0));
		mTxtStartTime = (TextView) findViewById(R.id.clocking_extra_work_apply_txt_starttime);
		mTxtEndTime = (TextView) findViewById(R.id.clocking_extra_work_apply_txt_endtime);
		mTxtTypeName = (TextView) findViewById(R.id.clocking_extra_work_apply_txt_typename);
		mEditContent = (EditText) findViewById(R.id.clocking_extra_work_apply_edit);
		mWorkTimeWrapper = findViewById(R.id.clocking_extra_time_wrapper);
		mEditDay = (EditText) findViewById(R.id.clocking_extra_apply_day);
		mEditHour = (EditText) findViewById(R.id.clocking_extra_apply_hour);

		mSubmit = (ImageButton) findViewById(R.id.title_right);
		// Overtime types are built locally with ids 1, 2 and 3. The chosen id is later sent as
		// type_id.
		if (flag == 2) {// 加班申请
			mTxtTitle.setText(getResources().getString(R.string.clocking_extrawork_apply));
			ArrayList<LeaveType> list = new ArrayList<LeaveType>();
			LeaveType leaveType = new LeaveType(1, 0, "平时");
			list.add(leaveType);
			leaveType = new LeaveType(2, 0, "周末");
			list.add(leaveType);
			leaveType = new LeaveType(3, 0, "节假日");
			list.add(leaveType);
			mSelectTypeDialog = SelectTypeDialog.newInstance(list, "选择加班类型");
		} else if (flag == 5) {// 外勤申请
			// Field work hides both the day/hour inputs and the type row. A dialog is still
			// created so that initListener has an object to register on.
			mWorkTimeWrapper.setVisibility(View.GONE);
			mTxtTitle.setText(getResources().getString(R.string.clocking_outwork_apply));
			mSelectType.setVisibility(View.GONE);
			mSelectTypeDialog = SelectTypeDialog.newInstance(null, "");
		} else {// 请假申请
			mTxtTitle.setText(getResources().getString(R.string.clocking_leave_apply));
			mSelectTypeDialog = SelectTypeDialog.newInstance(null, "选择请假类型");
		}
	}

	DateTimePicker.OnPositiveButtonClickListener mPositivelistener = new DateTimePicker.OnPositiveButtonClickListener() {

		@Override
		public void onEndDatePositiveClick(DatePicker dp, TimePicker tp) {
			int year = dp.getYear();
			// DatePicker months count from zero; date4j expects 1 to 12.
			int month = dp.getMonth() + 1;
			int day = dp.getDayOfMonth();
			int hour = tp.getCurrentHour();
			int minute = tp.getCurrentMinute();

			mEndDateTime = new DateTime(year, month, day, hour, minute, 0, 0);
			// Only a compareTo result of exactly 1 passes, so an end equal to the start (compareTo
			// 0) is rejected along with an earlier one. The rejected value is cleared so that
			// checkForm catches it.
			if (mStartDateTime != null && (mEndDateTime.compareTo(mStartDateTime) != 1)) {
				Toast.makeText(ExtraWorkApply.this, "结束时间不能早于开始时间", Toast.LENGTH_LONG).show();
				mTxtEndTime.setText("");
				mEndDateTime = null;
			} else {
				String txtDateTime = mEndDateTime.format(DATETIME_FORMAT, Locale.getDefault());
				mTxtEndTime.setText(txtDateTime);
				if (flag == 2)
					calculateWorkHour();
				else if (flag == 1&&GlobalVar.UserInfo.IS_KAOQIN_DYNAMICALLY_MEMBER==0)
					calculteLeaveHour();
			}
		}

		@Override
		public void onStartDatePositiveClick(DatePicker dp, TimePicker tp) {
			int year = dp.getYear();
			int month = dp.getMonth() + 1;
			int day = dp.getDayOfMonth();
			int hour = tp.getCurrentHour();
			int minute = tp.getCurrentMinute();

			mStartDateTime = new DateTime(year, month, day, hour, minute, 0, 0);
			// The start picker now reopens on the chosen start. The end picker moves to the same
			// day at the user's work end time.
			mDateTimePickerForStartTime.setmDefaultDate(mStartDateTime);
			mDateTimePickerForEndTime.setmDefaultDate(new DateTime(year, month, day, GlobalVar.UserInfo.work_end_time_hour,
					GlobalVar.UserInfo.work_end_time_minute, 0, 0));

			// Only a start strictly after the end is rejected here. An equal start is kept, but a
			// later equal end pick would still be refused.
			if (mEndDateTime != null && (mStartDateTime.compareTo(mEndDateTime) == 1)) {
				Toast.makeText(ExtraWorkApply.this, "开始时间不能晚于结束时间", Toast.LENGTH_LONG).show();
				mTxtStartTime.setText("");
				mStartDateTime = null;
			} else {
				String txtDateTime = mStartDateTime.format(DATETIME_FORMAT, Locale.getDefault());
				mTxtStartTime.setText(txtDateTime);
				if (flag == 2)
					calculateWorkHour();
				else if (flag == 1&&GlobalVar.UserInfo.IS_KAOQIN_DYNAMICALLY_MEMBER==0)
					calculteLeaveHour();
			}

		}
	};

	/**
	 * Does nothing until both times exist. Whichever picker is confirmed second triggers the
	 * server query.
	 */
	private void calculteLeaveHour() {
		if (mEndDateTime != null && mStartDateTime != null) {
			getLeaveHour(mStartDateTime.format(DATETIME_FORMAT, Locale.getDefault()), mEndDateTime.format(DATETIME_FORMAT, Locale.getDefault()));
		}

	}

	protected void calculateWorkHour() {
		if (mEndDateTime != null && mStartDateTime != null) {
			// Only same-day ranges are computed; a range over several days leaves the hour field
			// as it was. Minutes are ignored. For example, 09:00 to 18:00 gives 9, which is
			// reduced to 8, and 09:30 to 17:00 gives 8, which is reduced to 7.
			if (mEndDateTime.isSameDayAs(mStartDateTime)) {
				int hours = mEndDateTime.getHour() - mStartDateTime.getHour();
				// subtract one hour break for a full working day
				if (hours >= 8)
					--hours;
				mEditHour.setText(String.valueOf(hours));
			}
		}

	}

	/**
	 * The checks run in order and only the first failure is shown. The day/hour checks apply only
	 * after times, type and content pass, and only for overtime, or for leave when
	 * IS_KAOQIN_DYNAMICALLY_MEMBER is 1.
	 */
	private boolean checkForm() {
		boolean ret = false;
		if (mStartDateTime == null) {
			Toast.makeText(this, getResources().getString(R.string.clocking_check_starttime), Toast.LENGTH_LONG).show();
		} else if (mEndDateTime == null) {
			Toast.makeText(this, getResources().getString(R.string.clocking_check_endtime), Toast.LENGTH_LONG).show();
		} else if (flag != 5 && mLeaveType == null) {
			Toast.makeText(this, getResources().getString(R.string.clocking_check_type), Toast.LENGTH_LONG).show();
		} else if ("".equals(mEditContent.getText().toString().trim())) {
			Toast.makeText(this, getResources().getString(R.string.clocking_check_content), Toast.LENGTH_LONG).show();
		} else {
			ret = true;
			if (flag == 2) {
				// At least one of day or hour must be filled. Unlike content, these fields are not
				// trimmed, so whitespace counts as filled.
				if ("".equals(mEditDay.getText().toString()) && "".equals(mEditHour.getText().toString())) {
					Toast.makeText(this, getResources().getString(R.string.clocking_check_day), Toast.LENGTH_LONG).show();
					ret = false;
				} else if (!mEditHour.getText().toString().equals("")) {
					if (!isValidHour(mEditHour.getText().toString())) {
						Toast.makeText(this, getResources().getString(R.string.clocking_check_hour24), Toast.LENGTH_LONG).show();
						ret = false;
					}
				}
			}
			if(flag == 1&&GlobalVar.UserInfo.IS_KAOQIN_DYNAMICALLY_MEMBER==1)
			{
				if ("".equals(mEditDay.getText().toString()) && "".equals(mEditHour.getText().toString())) {
					Toast.makeText(this, getResources().getString(R.string.clocking_check_day), Toast.LENGTH_LONG).show();
					ret = false;
				} else if (!mEditHour.getText().toString().equals("")) {
					if (!isValidHour(mEditHour.getText().toString())) {
						Toast.makeText(this, getResources().getString(R.string.clocking_check_hour24), Toast.LENGTH_LONG).show();
						ret = false;
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Accepts any text that parses as an int below 24. For example, "8" passes, while "24", "8.5"
	 * or an empty string fail.
	 */
	private static boolean isValidHour(String text) {
		try {
			return Integer.parseInt(text) < 24;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Returns before any network call if validation fails. After validation, both times and,
	 * unless flag is 5, mLeaveType are non-null.
	 */
	private void submit() {
		if (!checkForm()) {
			return;
		}
		ProgressDialogUtils.showProgress("提交中...", this);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("start_time", mStartDateTime.format(DATETIME_FORMAT, Locale.getDefault()));
		params.put("end_time", mEndDateTime.format(DATETIME_FORMAT, Locale.getDefault()));
		// The server tells request kinds apart by this value, using the same 2/1/5 codes as flag.
		params.put("action_type_id", flag);
		// Field work sends no type_id, which matches checkForm not requiring a type when flag is
		// 5.
		if (flag != 5)
			params.put("type_id", mLeaveType.getId());
		params.put("content", mEditContent.getText().toString());
		params.put("source", "3");
		// Day and hour are sent only when non-empty, so an overtime request may carry just one of
		// them.
		if (!"".equals(mEditDay.getText().toString())) {
			params.put("day", mEditDay.getText().toString());
			debug("day=" + mEditDay.getText().toString());
		}
		if (!"".equals(mEditHour.getText().toString())) {
			params.put("hour", mEditHour.getText().toString());
			debug("hour=" + mEditHour.getText().toString());
		}

		debug("start_time = " + mStartDateTime.format(DATETIME_FORMAT, Locale.getDefault()));
		debug("action_type_id = " + flag);
		mAQuery.ajax(HttpAddress.KAOQIN_APPLY, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				// The progress dialog is hidden before any branching, so every response path
				// dismisses it.
				ProgressDialogUtils.hideProgress();
				debug("status=" + status.getCode());
				debug("object = " + object);
				if (status.getCode() == 200) {
					if (object == null) {
						Toast.makeText(ExtraWorkApply.this, getResources().getString(R.string.toast_public_connecterror), Toast.LENGTH_LONG).show();
					} else {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(object);
						} catch (JSONException e1) {
							e1.printStackTrace();
							// retry without the first character
							try {
								jsonObject = new JSONObject(object.substring(1));
							} catch (JSONException e) {
								e.printStackTrace();
								jsonObject = null;
							}
						}
						// Reached as null only when both the full text and the text without its
						// first character fail to parse. A null result is reported as a connection
						// error.
						if (jsonObject == null) {
							Toast.makeText(ExtraWorkApply.this, getResources().getString(R.string.toast_public_connecterror), Toast.LENGTH_LONG)
									.show();
						} else {
							try {
								// The code is compared as a string. On success, only the refresh
								// flag for this request kind is set before the screen closes; any
								// other code is passed to ShowServiceMessage.
								if ("0".equals(jsonObject.getString("code"))) {
									if (flag == 2)
										GlobalVar.CLOCKING_EXTRA_WORK_REFRESH = true;
									else if (flag == 5)
										GlobalVar.CLOCKING_OUTWORK_REFRESH = true;
									else
										GlobalVar.CLOCKING_LEAVE_REFRESH = true;
									finish();

								} else {
									ShowServiceMessage.Show(ExtraWorkApply.this, jsonObject.getString("code"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					Toast.makeText(ExtraWorkApply.this, getResources().getString(R.string.toast_public_connecterror), Toast.LENGTH_LONG).show();
				}

			}
		});

	}
	private void getDynamicMember()
	{
		mAQuery.ajax(HttpAddress.KAOQIN_GET_DYNAMICALLY_MEMBER, null, String.class, new AjaxCallback<String>(){

			@Override
			public void callback(String url, String object, AjaxStatus status) {
				
			}
			
		});
	}
	
	private void getLeaveHour(String startDate, String endDate) {
		// Shows a progress dialog, which the callback hides on every path, including a null
		// response.
		ProgressDialogUtils.showProgress("正在计算时间...", this);
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("token", (Object)Login_util.getInstance().getToken(this));
		params.put("start_date", (Object)startDate);
		params.put("end_date", (Object)endDate);
		params.put("source", (Object)"3");
		Log.i(TAG, "start_date=" + startDate + ", end_date=" + endDate);
		mAQuery.ajax(HttpAddress.KAOQIN_GET_LEAVE_HOUR, params, String.class, new AjaxCallback<String>(){

			@Override
			public void callback(String url, String object, AjaxStatus status) {
				ProgressDialogUtils.hideProgress();
				// A null body, for example after a network failure, returns silently and leaves
				// the day and hour fields unchanged.
				if (object == null) {
					return;
				}
				try {
					Log.i(TAG, "result="+object);
					JSONObject objJson = new JSONObject(object);
					
					int leaveHourTotal = 0;
					switch (objJson.getInt("code")) {
					case 0:						
						// 8 hours make one day
						leaveHourTotal = objJson.getJSONObject("data").getInt("leaver_total_hour");
						// For example, a leaver_total_hour of 20 gives hour 4 and day 2. Any code
						// other than 0 leaves both fields untouched.
						mEditHour.setText(String.valueOf(leaveHourTotal%8));
						mEditDay.setText(String.valueOf(leaveHourTotal/8));
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
		});
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with saveActivity in onCreate, so the manager drops this activity once it is
		// destroyed.
		ActivityManager.getInstant().removeActivity(this);
	}

	/**
	 * Logs under TAG only while DEBUG is true.
	 */
	void debug(String m) {
		if (DEBUG)
			Log.i(TAG, m);
	}
}
