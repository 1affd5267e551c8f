/*
 * Edits one calendar event handed in through the launching Intent, and saves, completes or deletes
 * it on the server. initVariable turns the event's start and end seconds into two mutable Time
 * objects in the user's time zone. The date and time pickers change those objects in place through
 * DateListener and TimeListener, which then reformat the buttons. Each successful server call sets
 * or cancels an AlarmManager broadcast keyed by the event id and posts a change object on the Otto
 * bus. initData reads mEvent and the views, so it needs initVariable and initView to have run
 * first.
 */
package cn.com.pelrovio.projectk.act.schedule2;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.act.legwork.LegWorkBaseActivity;
import cn.com.pelrovio.projectk.act.schedule.DatePickerDialog;
import cn.com.pelrovio.projectk.act.schedule.MemberListActivity;
import cn.com.pelrovio.projectk.act.schedule.RadialPickerLayout;
import cn.com.pelrovio.projectk.act.schedule.TimePickerDialog;
import cn.com.pelrovio.projectk.act.schedule.Utils;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.NetworkUtils;
import cn.com.pelrovio.projectk.util.ProgressDialogUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.sortlistview.SortModel;
import com.google.common.collect.Maps;
import com.lidroid.xutils.HttpUtils;
import com.squareup.otto.Produce;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑日程<br>
 */
public class EditEventActivity extends LegWorkBaseActivity implements View.OnClickListener{

	/**
	 * Hidden unless mEvent.id is nonzero, because initData only reveals it for an existing event.
	 */
	private View mDel;//删除按钮
	private View mBtnBack;//手动的返回按钮

	/** 日期选择框 */
	private DatePickerDialog mDatePickerDialog;
	/**
	 * One fragment tag is shared by the start and end date pickers, since only one is shown at a
	 * time.
	 */
	public static final String DATEPICKER_TAG = "datepicker";

	/** 时间选择框 */
	private TimePickerDialog mStartTimePickerDialog;
	/**
	 * Time pickers are built on first use and then kept, and later opens only reset their shown
	 * time; mDatePickerDialog is instead rebuilt on every click.
	 */
	private TimePickerDialog mEndTimePickerDialog;
	public static final String TIMEPICKER_TAG = "timepicker";

	/**
	 * Shared mutable state: the picker listeners change year, month, day, hour and minute in
	 * place, and submitToServer formats these objects directly.
	 */
	private Time mStartTime;
	private Time mEndTime;
	/**
	 * Zone id used to build both Time objects and to format text in setDate and setTime, so
	 * buttons and submitted strings use the same zone.
	 */
	private String mTimeZone;

	/** 是否完成*/
	private View mFinishStatusWrapper;
	private TextView mTxtFinishStatus;

	/** 标题*/
	private String mTitle;

	int mLastPosition;

	/** 提前提醒的分钟数, -1 为无提醒 */
	private int mAlarmType = -1;
	
	
	/**
	 * The icon follows mEvent.allDay: initData shows botton_kai for true and botton_guan for
	 * false.
	 */
	private ImageView mSwichAllday;

	/** 标题 */
	private EditText mEditTitle;

	/** 协助分享成员 */
	private HashSet<SortModel> mSelectMembers = new HashSet<SortModel>();
	private String mShareMemberSplitString;

	/**
	 * 开始/结束时间/协助分享成员显示<br>
	 */
	private Button mBtnStartDate;
	private Button mBtnEndDate;
	private Button mBtnStartTime;
	private Button mBtnEndTime;
	private TextView mTxtUserList;
	/**
	 * This view also serves as the click target that opens the reminder choice list.
	 */
	private TextView mTxtRemind;
	
	private View mBtnSubmit;//手动保存按钮
	
	private ProgressDialog mProgressDialog;
	/**
	 * An id of 0 marks a new event; initData shows the finish row and delete button only for
	 * nonzero ids. The fields end, allDay and is_finish are changed in place here.
	 */
	private Event mEvent;
	
	private AQuery mAQuery;
	private HttpUtils mHttpUtils;
	private AlarmManager mAlarmManager;
	
	@Override
	protected int getContentView() {
		return R.layout.schedule_edit_layout;
	}

	@Override
	protected void setActionBarTitle(TextView txtTitle) {
		txtTitle.setText("日程");
	}

	@Override
	protected int getActionBarLeftImageResource() {
		return R.drawable.pub_back;
	}

	@Override
	protected void onActionBarLeftClick() {
		finish();
	}

	@Override
	protected int getActionBarRightImageResource() {
		return R.drawable.icon_btn_confrim_btn_selector;
	}

	/**
	 * Checks run in order: trimmed title not empty, start and end not equal, network connected.
	 * The times are compared as %Y%m%d%H%M strings, so they count as equal whenever they fall in
	 * the same minute, whatever the seconds. An end earlier than the start is not rejected here.
	 */
	@Override
	protected void onActionBarRightClick() {
		if (TextUtils.isEmpty(mEditTitle.getText().toString().trim())) {
			Toast.makeText(this, "亲~ 你还没有填写日程内容", Toast.LENGTH_LONG).show();
		} else if (mStartTime.format("%Y%m%d%H%M")
				.equals(mEndTime.format("%Y%m%d%H%M"))) {
			Toast.makeText(this, "亲~ 开始和结束时间不能一样", Toast.LENGTH_LONG).show();
		} else if (!NetworkUtils.isNetworkConnected(this)) {
			Toast.makeText(this, R.string.network_unconnected, Toast.LENGTH_LONG).show();
		} else {
			submitToServer();
		}
	}

	@Override
	protected void initVariable() {
		mAQuery = new AQuery(this);
		mHttpUtils = new HttpUtils();
		mAlarmManager = BaseApplication.getInstance().getAlarmManager();
		// The next lines dereference this value, so the launching Intent must carry an Event under
		// the key "event".
		mEvent = (Event) getIntent().getSerializableExtra("event");
		mTimeZone = Utils.getTimeZone(this, null);
		mStartTime = new Time(mTimeZone);
		mEndTime = new Time(mTimeZone);
		
		// start and end hold seconds; multiplying by 1000L gives milliseconds in long arithmetic,
		// so large values cannot overflow an int.
		mStartTime.set(mEvent.start*1000L);
		// An end of 0 counts as unset and becomes one hour after the start, e.g. start 1000 gives
		// end 4600 seconds.
		if(mEvent.end == 0L){
			mEvent.end = mEvent.start + 3600L;
		}
		mEndTime.set(mEvent.end*1000L);
		StringBuilder builder = new StringBuilder();
		builder.append("timeZone = " + mTimeZone)
		.append(",year = " + mStartTime.year)
		.append("month = " + (mStartTime.month + 1 ))
		.append("monthDay = " + mStartTime.monthDay)
		.append("hour = " + mStartTime.hour)
		.append("minute = " + mStartTime.minute)
		.append("second = " + mStartTime.second);
	}

	@Override
	protected void initView() {
		mTxtUserList = (TextView) findViewById(R.id.add_user_wrapper);
		mTxtRemind = (TextView) findViewById(R.id.edit_event_remind_value);
		mTxtFinishStatus = (TextView) findViewById(R.id.txt_finish_status);//是否完成（如果是非新建Event才可显示）
		mFinishStatusWrapper = findViewById(R.id.finish_status_wrapper); //是否完成（如果是非新建Event才可显示）
		mDel = findViewById(R.id.del);
		mBtnBack = findViewById(R.id.head_left);
		mBtnSubmit = findViewById(R.id.head_right);
		mBtnStartDate = (Button) findViewById(R.id.start_date);
		mBtnStartTime = (Button) findViewById(R.id.start_time);
		mBtnEndDate = (Button) findViewById(R.id.end_date);
		mBtnEndTime = (Button) findViewById(R.id.end_time);
		mEditTitle = (EditText) findViewById(R.id.title);
		mSwichAllday = (ImageView) findViewById(R.id.edit_event_switch_allday);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the member picker with request code 9.
		case R.id.add_user_icon:
			Intent intent = new Intent(this,MemberListActivity.class);
			startActivityForResult(intent, 9);
			break;
		case R.id.title_left:
			finish();
			break;
		// Shows the same warning toasts as onActionBarRightClick but without trimming the title;
		// this branch does not call submitToServer.
		case R.id.title_right:
			if (TextUtils.isEmpty(mEditTitle.getText().toString())) {
				Toast.makeText(this, "亲~ 你还没有填写日程内容", Toast.LENGTH_LONG).show();
			} else if (mStartTime.format("%Y%m%d%H%M")
					.equals(mEndTime.format("%Y%m%d%H%M"))) {
				Toast.makeText(this, "亲~ 开始和结束时间不能一样", Toast.LENGTH_LONG).show();
			} else if (!NetworkUtils.isNetworkConnected(this)) {

				Toast.makeText(this, R.string.network_unconnected, Toast.LENGTH_LONG).show();
			}
			
			break;
		case R.id.start_date:
			// A new date picker is made on each click, seeded from the current start fields; month
			// is zero-based in both Time and the picker.
			mDatePickerDialog = DatePickerDialog.newInstance(new DateListener(
					v), mStartTime.year, mStartTime.month, mStartTime.monthDay,
					false);
			
			Log.i("zj", "Utils.getFirstDayOfWeekAsCalendar(this) = " + Utils.getFirstDayOfWeekAsCalendar(this));
			
			mDatePickerDialog.setFirstDayOfWeek(Utils
					.getFirstDayOfWeekAsCalendar(this));
			mDatePickerDialog.setYearRange(1970, 2036);
			mDatePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
			break;
		case R.id.start_time:
		case R.id.end_time:
			TimePickerDialog dialog = null;
			// start_time and end_time share this case, so the clicked view is compared by identity
			// to choose which Time and which dialog to use.
			if (v == mBtnStartTime) {
				if (mStartTimePickerDialog == null) {
					mStartTimePickerDialog = TimePickerDialog.newInstance(
							new TimeListener(v), mStartTime.hour,
							mStartTime.minute,
							DateFormat.is24HourFormat(this), false);
				} else {
					// A kept dialog is re-seeded because the other listeners may have changed
					// mStartTime since it was built.
					mStartTimePickerDialog.setStartTime(mStartTime.hour,
							mStartTime.minute);
				}
				dialog = mStartTimePickerDialog;
			} else {
				if (mEndTimePickerDialog == null) {
					mEndTimePickerDialog = TimePickerDialog.newInstance(
							new TimeListener(v), mEndTime.hour,
							mEndTime.minute, DateFormat.is24HourFormat(this),
							false);
				} else {
					mEndTimePickerDialog.setStartTime(mEndTime.hour,
							mEndTime.minute);
				}
				dialog = mEndTimePickerDialog;
			}
			if (dialog != null) {
				dialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);
			}
			break;
		case R.id.end_date:
			mDatePickerDialog = DatePickerDialog.newInstance(new DateListener(
					v), mEndTime.year, mEndTime.month, mEndTime.monthDay,
					false);
			mDatePickerDialog.setFirstDayOfWeek(Utils
					.getFirstDayOfWeekAsCalendar(this));
			mDatePickerDialog.setYearRange(1970, 2036);
			mDatePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
			break;
		case R.id.edit_event_switch_allday:
			// The icon is set from the old value, and then the flag is flipped, so the icon ends
			// up showing the new state.
			if(mEvent.allDay){
				mSwichAllday.setImageResource(R.drawable.botton_guan);
			}else{
				mSwichAllday.setImageResource(R.drawable.botton_kai);
			}
			mEvent.allDay = mEvent.allDay?false:true;
			break;
		case R.id.edit_event_remind_value:
			showRemindDialog();
			break;
		case R.id.finish_status_wrapper:
			// The label, icon and flag change locally first, and then finishRequest sends the new
			// value to the server.
			if(mEvent.is_finish == 0){
				mTxtFinishStatus.setText("已完成");
				Drawable drawable = getResources().getDrawable(R.drawable.botton_danxuan_press);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				mTxtFinishStatus.setCompoundDrawables(drawable, null, null, null);
				mEvent.is_finish = 1;
			}else{
				mTxtFinishStatus.setText("标记为已完成");
				mTxtFinishStatus.setCompoundDrawables(null, null, null, null);
				mEvent.is_finish = 0;
			}
			finishRequest(mEvent.is_finish);
			break;
		case R.id.del:

			// Only the positive button calls delEvent; the negative button just closes the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("是否要删除该日程?");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							delEvent();
						}
					});
			builder.setNegativeButton("取消", null);
			builder.show();

			break;
		default:
			break;
		}
	}
	
	/**
	 * Formats millis as an abbreviated weekday and date with year. Locking on TimeZone.class keeps
	 * this default-zone swap from running alongside other code that locks the same class.
	 * setDefault(null) makes the default come from the system again instead of restoring any
	 * earlier value.
	 */
	private void setDate(TextView view, long millis) {
        int flags = DateUtils.FORMAT_SHOW_WEEKDAY
                | DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_SHOW_YEAR
                | DateUtils.FORMAT_ABBREV_MONTH
                | DateUtils.FORMAT_ABBREV_WEEKDAY;
        String dateString;
        synchronized (TimeZone.class) {
            // DateUtils formats in the default time zone, so switch it temporarily.
            TimeZone.setDefault(TimeZone.getTimeZone(mTimeZone));
            dateString = DateUtils.formatDateTime(this, millis, flags);
            TimeZone.setDefault(null);
        }
        view.setText(dateString);
    }

    /**
     * Formats only the time of day, and adds FORMAT_24HOUR when the device uses the 24-hour clock,
     * so the text matches what the time picker shows.
     */
    private void setTime(TextView view, long millis) {
        int flags = DateUtils.FORMAT_CAP_NOON_MIDNIGHT
                | DateUtils.FORMAT_SHOW_TIME;
        if(DateFormat.is24HourFormat(this)) {
            flags |= DateUtils.FORMAT_24HOUR;
        }
        String dateString;
        synchronized (TimeZone.class) {
            // DateUtils formats in the default time zone, so switch it temporarily.
            TimeZone.setDefault(TimeZone.getTimeZone(mTimeZone));
            dateString = DateUtils.formatDateTime(this, millis, flags);
            TimeZone.setDefault(null);
        }
        view.setText(dateString);
    }
	
	/**
	 * Bound to the button that opened the picker, so one class can serve both the start and the
	 * end time; it writes straight into the shared Time objects.
	 */
	private class TimeListener implements TimePickerDialog.OnTimeSetListener {

        private View mView;

        public TimeListener(View view) {
            mView = view;
        }

        @Override
        public void onTimeSet(RadialPickerLayout view, int hourOfDay,
                int minute) {
            Time startTime = mStartTime;
            Time endTime = mEndTime;

            long startMillis;
            long endMillis;
            if (mView == mBtnStartTime) {
                // The start time was changed.
                int hourDuration = endTime.hour - startTime.hour;
                int minuteDuration = endTime.minute - startTime.minute;

                startTime.hour = hourOfDay;
                startTime.minute = minute;
                // normalize(true) ignores the daylight-saving flag, rolls any out-of-range fields
                // into valid ones and returns the milliseconds.
                startMillis = startTime.normalize(true);

                // Also update the end time to keep the duration constant.
                endTime.hour = hourOfDay + hourDuration;
                endTime.minute = minute + minuteDuration;
            } else {
                // The end time was changed.
                startMillis = startTime.toMillis(true);
                endTime.hour = hourOfDay;
                endTime.minute = minute;
                // An end earlier than the start moves to the day after the start's day. Example:
                // start 22:00 and end set to 01:00 gives end at 01:00 the next day; day 31 plus 1
                // is rolled over by the normalize below.
                if (endTime.before(startTime)) {
                    endTime.monthDay = startTime.monthDay + 1;
                }
            }

            endMillis = endTime.normalize(true);
            // Changing hour and minute leaves the start date as it was, so only the end date is
            // reformatted here.
            setDate(mBtnEndDate, endMillis);
            setTime(mBtnStartTime, startMillis);
            setTime(mBtnEndTime, endMillis);
        }
    }
	
	/**
	 * The date counterpart of TimeListener; it is bound to the date button that opened the picker
	 * and changes the shared Time objects.
	 */
	private class DateListener implements DatePickerDialog.OnDateSetListener {

        private View mView;

        public DateListener(View view) {
            mView = view;
        }

        @Override
        public void onDateSet(DatePickerDialog view, int year, int month,
                int monthDay) {

        	Log.i("zj", "onDateSet: " + year + "-" + (month + 1) + "-" + monthDay);
            Time startTime = mStartTime;
            Time endTime = mEndTime;

            long startMillis;
            long endMillis;
            if (mView == mBtnStartDate) {
                // The start date was changed.
                int yearDuration = endTime.year - startTime.year;
                int monthDuration = endTime.month - startTime.month;
                int monthDayDuration = endTime.monthDay - startTime.monthDay;

                startTime.year = year;
                startTime.month = month;
                startTime.monthDay = monthDay;
                startMillis = startTime.normalize(true);

                // Also update the end date to keep the duration constant.
                endTime.year = year + yearDuration;
                endTime.month = month + monthDuration;
                endTime.monthDay = monthDay + monthDayDuration;
                endMillis = endTime.normalize(true);
                
                StringBuilder builder = new StringBuilder();
        		builder.append(",year = " + startTime.year);
        		builder.append("month = " + (startTime.month + 1 ));
        		builder.append("monthDay = " + startTime.monthDay);
        		builder.append("hour = " + startTime.hour);
        		builder.append("minute = " + startTime.minute);
        		Log.i("zj", "startTime: " + builder.toString());
        		Log.i("zj", "startMillis: " + startMillis);
            } else {
                // The end date was changed.
                startMillis = startTime.toMillis(true);
                Log.i("zj", "1startMillis: " + startMillis);
                Log.i("zj", "2startMillis: " + startTime.normalize(true));
                
                endTime.year = year;
                endTime.month = month;
                endTime.monthDay = monthDay;
                endMillis = endTime.normalize(true);
                
                // Do not allow an event to have an end time before the start
                // time.
                if (endTime.before(startTime)) {
                	endTime.set(startTime);
                	endMillis = startMillis;
                }
            }
            
            setDate(mBtnStartDate, startMillis);
            setDate(mBtnEndDate, endMillis);
            setTime(mBtnEndTime, endMillis);
        }
    }

	/**
	 * Sends token and calendar_id to the delete endpoint. On HTTP 200 with JSON code 0 it cancels
	 * the alarm, posts the change and closes; any other code is shown through ShowServiceMessage.
	 * A JSON parse error is only printed, and the progress dialog is hidden first in every case.
	 */
	private void delEvent(){
		ProgressDialogUtils.showProgress("删除中...", this);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("calendar_id", mEvent.id);
		mAQuery.ajax(HttpAddress.CALENDAR_V3_DEL,
				params, String.class, new AjaxCallback<String>() {
					@Override
					public void callback(String url, String responseString,
							AjaxStatus status) {
						ProgressDialogUtils.hideProgress();
						if(status.getCode() == 200){
							try {
								JSONObject jb = new JSONObject(responseString);
								if (jb.getInt("code") == 0) {
									
									// To cancel the alarm, this PendingIntent must match the one
									// set in submitToServer: same action and request code (the
									// event id). Extras play no part in PendingIntent matching.
									Intent intent = new Intent("com.pelrovio.alarm2");
									intent.putExtra("event", mEvent);
									PendingIntent pendingIntent = PendingIntent.getBroadcast(EditEventActivity.this, mEvent.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
									mAlarmManager.cancel(pendingIntent);
									
									BusProvider.getInstance().post(produceChangeEvent());
									finish();
									
								} else {
									ShowServiceMessage.Show(EditEventActivity.this,jb.getString("code"));
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}

					@Override
					public void failure(int code, String message) {
						super.failure(code, message);
						ProgressDialogUtils.hideProgress();
						Toast.makeText(EditEventActivity.this, R.string.error_connect, Toast.LENGTH_LONG).show();
					}
					
				});
	}
	
	@Override
	protected void initData() {
		
		// A nonzero id means an existing event. For a new event mAlarmType stays -1 and the
		// all-day icon keeps its layout default.
		if (mEvent.id != 0) {
			// 是否完成的状态栏,如果是修改日程才会显示
			mFinishStatusWrapper.setVisibility(View.VISIBLE);
			
			mDel.setVisibility(View.VISIBLE);
			
			if(mEvent.allDay){
				mSwichAllday.setImageResource(R.drawable.botton_kai);
			}else{
				mSwichAllday.setImageResource(R.drawable.botton_guan);
			}
			
			mAlarmType = mEvent.alarm_millis_type;
			
			// The values match those set by showRemindDialog. Any other value leaves the label at
			// its layout text, but mAlarmType still keeps it and it is submitted as is.
			switch (mAlarmType) {
			case -1:
				mTxtRemind.setText("无提醒");
				break;
			case 0:
				mTxtRemind.setText("正点");
				break;
			case 5:
				mTxtRemind.setText("提前5分钟");
				break;
			case 10:
				mTxtRemind.setText("提前10分钟");
				break;
			case 30:
				mTxtRemind.setText("提前30分钟");
				break;
			case 60:
				mTxtRemind.setText("提前1小时");
				break;
			case 1440:
				mTxtRemind.setText("提前1天");
				break;

			default:
				break;
			}

			// The condition reduces to is_finish == 0; every other value is shown as completed.
			if (mEvent.is_finish == 0&&mEvent.is_finish != 1) { // 未完成
				mTxtFinishStatus.setText("标记为已完成");
			} else {
				mTxtFinishStatus.setText("已完成");
				Drawable drawable = getResources().getDrawable(R.drawable.botton_danxuan_press);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				mTxtFinishStatus.setCompoundDrawables(drawable, null, null, null);
			}
		}
		// 标题内容
		if (mEvent.title != null) {
			mEditTitle.setText(mEvent.title);
		}

		// normalize fixes up the fields and returns the milliseconds used for formatting.
		setDate(mBtnStartDate, mStartTime.normalize(true));
		setDate(mBtnEndDate, mEndTime.normalize(true));
		setTime(mBtnStartTime, mStartTime.normalize(true));
        setTime(mBtnEndTime, mEndTime.normalize(true));
		

	}

	@Override
	protected void initListener() {
		mBtnStartDate.setOnClickListener(this);
		mBtnStartTime.setOnClickListener(this);
		mBtnEndDate.setOnClickListener(this);
		mBtnEndTime.setOnClickListener(this);
		mBtnSubmit.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		mSwichAllday.setOnClickListener(this);
		mTxtRemind.setOnClickListener(this);
		mFinishStatusWrapper.setOnClickListener(this);
		mDel.setOnClickListener(this);
	}

	/**
	 * Sends the new is_finish value. On JSON code 0 it cancels this event's alarm and posts a
	 * change, but stays on the screen. This request has no progress dialog and no failure handler.
	 */
	private void finishRequest(int is_finish){
		HashMap<String, Object> params = Maps.newHashMap();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("calendar_id", mEvent.id);
		params.put("is_finish", is_finish);
		mAQuery.ajax(HttpAddress.CALENDAR_V3_FINISH,
				params, String.class, new AjaxCallback<String>(){
			@Override
			public void callback(String url, String responseString,
					AjaxStatus status) {
				if (status.getCode() == 200) {
					try {
						JSONObject jb = new JSONObject(responseString);
						Log.i("zj", "EditEventActivity submit result = " + responseString);
						if (jb.getInt("code") == 0) {
							
							Intent intent = new Intent("com.pelrovio.alarm2");
							intent.putExtra("event", mEvent);
							PendingIntent pendingIntent = PendingIntent.getBroadcast(EditEventActivity.this, mEvent.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
							mAlarmManager.cancel(pendingIntent);
							
							BusProvider.getInstance().post(produceChangeEvent());
						} else {
							ShowServiceMessage.Show(EditEventActivity.this,jb.getString("code"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	/**
	 * The item index maps to minutes before the event: 0 to -1 (none), 1 to 0, 2 to 5, 3 to 10, 4
	 * to 30, 5 to 60 and 6 to 1440. The array order must stay in line with this switch and with
	 * the labels in initData.
	 */
	private void showRemindDialog(){
		new AlertDialog.Builder(this)
		.setTitle("设置提醒时间")
				.setItems(new String[] { "无提醒","正点", "提前5分钟", "提前10分钟",
						"提前30分钟", "提前1小时","提前1天" },
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									mTxtRemind.setText("无提醒");
									mAlarmType = -1;
									break;
								case 1:
									mTxtRemind.setText("正点");
									mAlarmType = 0;
									break;
								case 2:
									mTxtRemind.setText("提前5分钟");
									mAlarmType = 5;
									break;
								case 3:
									mTxtRemind.setText("提前10分钟");
									mAlarmType = 10;
									break;
								case 4:
									mTxtRemind.setText("提前30分钟");
									mAlarmType = 30;
									break;
								case 5:
									mTxtRemind.setText("提前1小时");
									mAlarmType = 60;
									break;
								case 6:
									mTxtRemind.setText("提前1天");
									mAlarmType = 1440;
									break;

								default:
									break;
								}
							}
						}).show();
	}
	
	/**
	 * Only writes the chosen label into mTxtRemind; no repeat value is stored or submitted.
	 */
	private void showRepeatDialog(){
		new AlertDialog.Builder(this)
		.setTitle("设置重复")
				.setItems(new String[] { "不重复","每天", "每周", "每月",
						"每周一到周五"},
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									mTxtRemind.setText("不重复");
									break;
								case 1:
									mTxtRemind.setText("每天");
									break;
								case 2:
									mTxtRemind.setText("每周");
									break;
								case 3:
									mTxtRemind.setText("每月");
									break;
								case 4:
									mTxtRemind.setText("每周一到周五");
									break;
								default:
									break;
								}
							}
						}).show();
	}
	
	
	/**
	 * Time.format uses each object's own zone, so start and end are sent as local times in
	 * mTimeZone. calendar_id is 0 for a new event, all_day is 1 or 0, and alarm_millis carries the
	 * minute value from mAlarmType.
	 */
	private void submitToServer(){
		showProgress("操作中");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("title", mEditTitle.getText().toString());
		params.put("start", mStartTime.format("%Y-%m-%d %H:%M"));
		params.put("end", mEndTime.format("%Y-%m-%d %H:%M"));
		params.put("calendar_id", String.valueOf(mEvent.id));
		params.put("all_day", String.valueOf(mEvent.allDay?1:0));
		params.put("alarm_millis", String.valueOf(mAlarmType));
		
		mAQuery.ajax(HttpAddress.CALENDAR_V3_DO, params, String.class, new AjaxCallback<String>() {
			
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				hideProgress();
				int code = status.getCode();
				if(code == 200){
					try {
						JSONObject jb = new JSONObject(object);
						
						if(jb.getInt("code") == 0){
							
							// The returned event's alarm_millis is read as epoch seconds. A
							// nonzero value sets an RTC_WAKEUP alarm, and zero cancels any alarm.
							// FLAG_UPDATE_CURRENT replaces the extras of an existing matching
							// PendingIntent, so the receiver gets this fresh event.
							Event event = Event.json2Obj(jb.getString("data"));
							
							Intent intent = new Intent("com.pelrovio.alarm2");
							intent.putExtra("event", event);
							PendingIntent pendingIntent = PendingIntent.getBroadcast(EditEventActivity.this, event.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
							if(event.alarm_millis != 0){
								Date date = new Date(event.alarm_millis*1000L);
								Time time = new Time();
								time.set(event.alarm_millis*1000L);
								mAlarmManager.set(AlarmManager.RTC_WAKEUP, event.alarm_millis*1000L, pendingIntent);
							}else{
								mAlarmManager.cancel(pendingIntent);
							}
							
							BusProvider.getInstance().post(produceChangeEvent());	
							finish();
							
						}else{
							ShowServiceMessage.Show(EditEventActivity.this, jb.getString("code"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void failure(int code, String message) {
				hideProgress();
				
			}
		});
			
	
	}
	
	
	@Produce
	public Object produceChangeEvent(){
		return new Object();
	}
}
