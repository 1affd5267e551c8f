/*
 * Lets the user build a schedule entry (title, start and end date and time, all-day flag, shared
 * members, reminder and color), send it to the server, and keep the result on the device. onCreate
 * reads the launch extras and seeds two Time fields. The date and time listeners edit those Time
 * objects in place, and submit later reads them to fill an Event. When the server returns an id,
 * the Event is written to the local database and its alarm is set or cancelled under that id. The
 * start time is then posted on the Otto bus and the screen closes.
 */
package cn.com.pelrovio.projectk.act.schedule;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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

import cn.com.pelrovio.projectk.AppConfig;
import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.act.schedule.colorpicker.CalendarColorSquare;
import cn.com.pelrovio.projectk.act.schedule.colorpicker.ColorPickerDialog;
import cn.com.pelrovio.projectk.act.schedule.colorpicker.ColorPickerSwatch;
import cn.com.pelrovio.projectk.act.schedule.colorpicker.ColorPickerUtils;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.NetworkUtils;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.sortlistview.SortModel;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.squareup.otto.Produce;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class EditEventActivity extends FragmentActivity implements
		View.OnClickListener {
	/**
	 * Fragment tag used for both the start and end date pickers.
	 */
	public static final String DATEPICKER_TAG = "datepicker";
	public static final String TIMEPICKER_TAG = "timepicker";
	private String mTitle;
	private long mEventId;
	private long mStartMillis, mEndMillis;
	private boolean mAllDayEvent = false;
	private DatePickerDialog mDatePickerDialog;
	private Button mBtnStartDate, mBtnEndDate;
	private Button mBtnStartTime, mBtnEndTime;
	private View mBtnSubmit, mBtnBack;
	/**
	 * The mutable source of truth for the event's range: the picker listeners change these objects
	 * directly, and submit and the reminder dialog read them.
	 */
	private Time mStartTime, mEndTime;
	private TimePickerDialog mEndTimePickerDialog, mStartTimePickerDialog;
	private EditText mEditTitle;
	private AQuery mAQuery;
	private String mTimeZone;
	private String mShareMemberSplitString;
	private AlarmManager mAlarmManager;
	/**
	 * Accumulates the reminder chosen in showRemindDialog before submit fills in its other fields,
	 * so alarm_millis must survive until submit.
	 */
	private Event mEvent;
	private DbUtils mDbUtils;
	private CalendarColorSquare mColorSquare;
	/**
	 * Set by the color picker; tells the save step to recolor all stored events rather than only
	 * this one.
	 */
	private boolean mSetAllColor;
	private ImageView mSwichAllday;
	/**
	 * Shared members: parsed from the launch extras, then replaced wholesale by the member
	 * picker's result.
	 */
	private HashSet<SortModel> mSelectMembers = new HashSet<SortModel>();
	private ImageView mImgUserAdd;
	private TextView mTxtUserList, mTxtRemind;
	/**
	 * Reminder time passed in by the caller, used only to show the existing reminder in initData.
	 */
	private long mAlarm_millis;
	private ProgressDialog mProgressDialog;
	int mLastPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Without launch extras none of the init steps run, so the views get no text and no
		// listeners.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_event_layout2);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mStartMillis = bundle.getLong("beginTime");
			mEndMillis = bundle.getLong("endTime", 0);
			mAllDayEvent = bundle.getBoolean("allDay", false);
			mEventId = bundle.getLong("calendar_id");
			mTitle = bundle.getString("title");
			mShareMemberSplitString = bundle.getString("share_member_ids");
			// 0 means no reminder was passed; initData then leaves the reminder label as it is.
			mAlarm_millis = bundle.getLong("alarm_millis", 0);

			// Order matters: initData writes into views that initView looks up, and initListener
			// attaches handlers to those same views.
			initVariable();
			initView();
			initData();
			initListener();
		}

	}

	private void initVariable() {

		mAQuery = new AQuery(this);
		mEvent = new Event();
		mAlarmManager = (AlarmManager) this
				.getSystemService(Context.ALARM_SERVICE);

		// The database handle is the one the application object holds, not a new one, so saved
		// events land in the same store the calendar reads.
		mDbUtils = ((BaseApplication) getApplication()).mSchedulUtils;

		// One zone is used both to build the Time objects and to format them in setDate and
		// setTime, so the displayed text matches the stored fields.
		mTimeZone = Utils.getTimeZone(this, null);
		mStartTime = new Time(mTimeZone);
		mEndTime = new Time(mTimeZone);

		mStartTime.set(mStartMillis);
		if (mEndMillis == 0) {// 未传结束时间时默认为开始后1小时
			mEndMillis = mStartMillis + DateUtils.HOUR_IN_MILLIS;
			mEndTime.set(mEndMillis);
		} else {
			mEndTime.set(mEndMillis);
		}

		// The expected format is comma-separated entries, each "id|name", the same form the save
		// step writes into share_member_ids; an entry without "|" makes user[1] throw.
		if (mShareMemberSplitString != null) {
			String[] users;
			if (mShareMemberSplitString.contains(",")) {
				users = mShareMemberSplitString.split(",");
			} else {
				users = new String[] { mShareMemberSplitString };
			}
			for (int i = 0; i < users.length; i++) {
				String[] user = users[i].split("\\|");
				SortModel sortModel = new SortModel();
				sortModel.setMember_id(user[0]);
				sortModel.setMember_name(user[1]);
				mSelectMembers.add(sortModel);
			}
		}

		new StringBuilder().append("timeZone = " + mTimeZone)
				.append(",year = " + mStartTime.year)
				.append("month = " + (mStartTime.month + 1))
				.append("monthDay = " + mStartTime.monthDay)
				.append("hour = " + mStartTime.hour)
				.append("minute = " + mStartTime.minute)
				.append("second = " + mStartTime.second);

	}

	/**
	 * normalize(true) both recomputes the Time fields and returns epoch millis, ignoring DST, so
	 * each call yields the value that is displayed.
	 */
	private void initData() {
		if (mTitle != null) {
			mEditTitle.setText(mTitle);
		}
		if (mAllDayEvent) {
			mSwichAllday.setImageResource(R.drawable.botton_kai);
		} else {
			mSwichAllday.setImageResource(R.drawable.botton_guan);
		}
		if (mSelectMembers != null && mSelectMembers.size() != 0) {
			StringBuilder sb = new StringBuilder();
			Iterator<SortModel> iterator = mSelectMembers.iterator();
			while (iterator.hasNext()) {
				SortModel model = iterator.next();
				sb.append(model.getMember_name());
				if (iterator.hasNext()) {
					sb.append(",");
				}
			}
			mTxtUserList.setText(sb.toString());
		}
		setDate(mBtnStartDate, mStartTime.normalize(true));
		setDate(mBtnEndDate, mEndTime.normalize(true));
		setTime(mBtnStartTime, mStartTime.normalize(true));
		setTime(mBtnEndTime, mEndTime.normalize(true));
		mColorSquare
				.setBackgroundColor(AppConfig.getScheduleDefaultColor(this));
		// Shows the reminder passed in by the caller as e.g. "2024-03-05 08:45" in the activity's
		// zone.
		if (mAlarm_millis != 0) {// 显示提醒时间
			Time time = new Time(mTimeZone);
			time.set(mAlarm_millis);
			mTxtRemind.setText(time.format("%Y-%m-%d %H:%M"));
		}
	}

	private void initView() {
		mTxtUserList = (TextView) findViewById(R.id.add_user_wrapper);
		mTxtRemind = (TextView) findViewById(R.id.edit_event_remind_value);
		mImgUserAdd = (ImageView) findViewById(R.id.add_user_icon);
		mColorSquare = (CalendarColorSquare) findViewById(R.id.edit_event_color_picker);
		mBtnBack = findViewById(R.id.title_left);
		mBtnSubmit = findViewById(R.id.title_right);
		mBtnStartDate = (Button) findViewById(R.id.start_date);
		mBtnStartTime = (Button) findViewById(R.id.start_time);
		mBtnEndDate = (Button) findViewById(R.id.end_date);
		mBtnEndTime = (Button) findViewById(R.id.end_time);
		mEditTitle = (EditText) findViewById(R.id.title);
		mSwichAllday = (ImageView) findViewById(R.id.edit_event_switch_allday);

	}

	private void initListener() {
		mBtnStartDate.setOnClickListener(this);
		mBtnStartTime.setOnClickListener(this);
		mBtnEndDate.setOnClickListener(this);
		mBtnEndTime.setOnClickListener(this);
		mBtnSubmit.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		mSwichAllday.setOnClickListener(this);
		mImgUserAdd.setOnClickListener(this);
		mColorSquare.setOnClickListener(this);
		mTxtRemind.setOnClickListener(this);
	}

	/**
	 * DateUtils.formatDateTime formats in the JVM default zone, so the default is briefly switched
	 * to mTimeZone under a lock on TimeZone.class and reset to null afterwards. Without this,
	 * other threads could see the wrong zone, or the date could fall on the wrong day.
	 */
	private void setDate(TextView view, long millis) {

		String dateString;
		synchronized (TimeZone.class) {
			TimeZone.setDefault(TimeZone.getTimeZone(mTimeZone));
			dateString = DateUtils.formatDateTime(this, millis,
					DateUtils.FORMAT_SHOW_WEEKDAY
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_MONTH
							| DateUtils.FORMAT_ABBREV_WEEKDAY
							| DateUtils.FORMAT_SHOW_YEAR);

			// setting the default back to null restores the correct behavior
			TimeZone.setDefault(null);
		}

		view.setText(dateString);
	}

	/**
	 * The flags follow the device's 12/24-hour setting, and the same default-zone swap as setDate
	 * is applied.
	 */
	private void setTime(TextView view, long millis) {
		int flags = DateUtils.FORMAT_SHOW_TIME
				| DateUtils.FORMAT_CAP_NOON
				| DateUtils.FORMAT_CAP_MIDNIGHT;
		if (DateFormat.is24HourFormat(this)) {
			flags |= DateUtils.FORMAT_24HOUR;
		}

		String timeString;
		synchronized (TimeZone.class) {
			TimeZone.setDefault(TimeZone.getTimeZone(mTimeZone));
			timeString = DateUtils.formatDateTime(this, millis, flags);

			// setting the default back to null restores the correct behavior
			TimeZone.setDefault(null);
		}

		view.setText(timeString);
	}

	/**
	 * One instance per picker; mView tells whether the start or end date button opened it.
	 */
	private class DateListener implements DatePickerDialog.OnDateSetListener {

		private View mView;

		public DateListener(View view) {
			mView = view;
		}

		@Override
		public void onDateSet(DatePickerDialog view, int year, int month,
				int day) {
			Log.i("zj", "onDateSet: " + year + "-" + (month + 1) + "-" + day);
			// Any date change drops the reminder, because alarm_millis was an offset from the old
			// start time.
			mEvent.alarm_millis = 0;
			mTxtRemind.setText("无提醒");
			// These are aliases, not copies: the assignments below change mStartTime and mEndTime
			// directly.
			Time startTime = mStartTime;
			Time endTime = mEndTime;
			long startMillis;
			long endMillis;
			if (mView == mBtnStartDate) {

				// Keep the distance between start and end date.
				int dayDifference = endTime.monthDay - startTime.monthDay;
				int monthDifference = endTime.month - startTime.month;
				int yearDifference = endTime.year - startTime.year;
				startTime.year = year;
				startTime.month = month;
				startTime.monthDay = day;
				startMillis = startTime.normalize(true);

				endTime.year = yearDifference + year;
				endTime.month = monthDifference + month;
				endTime.monthDay = day + dayDifference;
				endMillis = endTime.normalize(true);
				StringBuilder sb = new StringBuilder();

				sb.append(",year = " + startTime.year);
				sb.append("month = " + (startTime.month + 1));
				sb.append("monthDay = " + startTime.monthDay);
				sb.append("hour = " + startTime.hour);
				sb.append("minute = " + startTime.minute);
				Log.i("zj", "startTime: " + sb.toString());
				Log.i("zj", "startMillis: " + startMillis);
			} else {
				// Changing the end date leaves the start alone; toMillis reads it without
				// normalizing.
				startMillis = startTime.toMillis(true);
				Log.i("zj", "1startMillis: " + startMillis);
				Log.i("zj", "2startMillis: " + startTime.normalize(true));
				endTime.year = year;
				endTime.month = month;
				endTime.monthDay = day;
				endMillis = endTime.normalize(true);

				// An end date earlier than the start is pulled back to match the start exactly,
				// time of day included.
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
	 * Handles both time pickers; mView separates start from end.
	 */
	private class TimeListener implements TimePickerDialog.OnTimeSetListener {

		private View mView;

		public TimeListener(View view) {
			mView = view;
		}

		@Override
		public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
			// A time change drops the reminder for the same reason as a date change.
			mEvent.alarm_millis = 0;
			mTxtRemind.setText("无提醒");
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
				startMillis = startTime.normalize(true);

				// Also update the end time to keep the duration constant.
				endTime.hour = hourOfDay + hourDuration;
				endTime.minute = minute + minuteDuration;
			} else {
				// The end time was changed.
				startMillis = startTime.toMillis(true);
				endTime.hour = hourOfDay;
				endTime.minute = minute;

				// Move to the next day if the end time is before the start
				// time.
				if (endTime.before(startTime)) {
					// Example: start 22:00 and a chosen end of 01:00 on the same day is before the
					// start, so the end moves to start day + 1 at 01:00. The end date label is
					// refreshed below for this reason.
					endTime.monthDay = startTime.monthDay + 1;
				}
			}

			endMillis = endTime.normalize(true);
			setDate(mBtnEndDate, endMillis);
			setTime(mBtnStartTime, startMillis);
			setTime(mBtnEndTime, endMillis);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_event_color_picker:
			showColorPicker();
			break;
		case R.id.edit_event_switch_allday:
			if (mAllDayEvent) {
				mSwichAllday.setImageResource(R.drawable.botton_guan);
			} else {
				mSwichAllday.setImageResource(R.drawable.botton_kai);
			}
			mAllDayEvent = !mAllDayEvent;
			break;
		case R.id.edit_event_remind_value:
			showRemindDialog();
			break;
		case R.id.title_left:
			finish();
			break;
		case R.id.add_user_icon:
			startActivityForResult(new Intent(this, MemberListActivity.class),
					9);
			break;
		// Validation runs before any network call: the title must be non-empty, and start and end
		// must differ at minute precision, compared through the same format string.
		case R.id.title_right:
			if (TextUtils.isEmpty(mEditTitle.getText().toString())) {
				Toast.makeText(this, "亲~ 你还没有填写日程内容", Toast.LENGTH_LONG)
						.show();
				return;
			} else if (mStartTime.format("%Y%m%d%H%M").equals(
					mEndTime.format("%Y%m%d%H%M"))) {
				Toast.makeText(this, "亲~ 开始和结束时间不能一样", Toast.LENGTH_LONG)
						.show();
				return;
			}

			if (NetworkUtils.isNetworkConnected(this)) {
				submit();
			} else {
				Toast.makeText(this, R.string.network_unconnected,
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.start_date:
			// A new date picker is built on every tap, seeded from the current start fields; the
			// year range is limited to 1970–2036.
			mDatePickerDialog = DatePickerDialog.newInstance(
					new DateListener(v), mStartTime.year, mStartTime.month,
					mStartTime.monthDay, false);
			Log.i("zj",
					"Utils.getFirstDayOfWeekAsCalendar(this) = "
							+ Utils.getFirstDayOfWeekAsCalendar(this));
			mDatePickerDialog.setFirstDayOfWeek(Utils
					.getFirstDayOfWeekAsCalendar(this));
			mDatePickerDialog.setYearRange(1970, 2036);
			mDatePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
			break;
		case R.id.start_time:
		case R.id.end_time:

			TimePickerDialog tp = null;
			// Time pickers are built once and reused; on later taps setStartTime reseeds them with
			// the current values of mStartTime or mEndTime.
			if (v == mBtnStartTime) {
				if (mStartTimePickerDialog == null) {
					mStartTimePickerDialog = TimePickerDialog.newInstance(
							new TimeListener(v), mStartTime.hour,
							mStartTime.minute,
							DateFormat.is24HourFormat(this), false);
				} else {
					mStartTimePickerDialog.setStartTime(mStartTime.hour,
							mStartTime.minute);
				}

				tp = mStartTimePickerDialog;

			} else {
				if (mEndTimePickerDialog == null) {
					mEndTimePickerDialog = TimePickerDialog.newInstance(
							new TimeListener(v), mEndTime.hour,
							mEndTime.minute,
							DateFormat.is24HourFormat(this), false);
				} else {
					mEndTimePickerDialog.setStartTime(mEndTime.hour,
							mEndTime.minute);
				}
				tp = mEndTimePickerDialog;
			}

			if (tp != null) {
				tp.show(getSupportFragmentManager(), TIMEPICKER_TAG);
			}
			break;
		case R.id.end_date:
			mDatePickerDialog = DatePickerDialog.newInstance(
					new DateListener(v), mEndTime.year, mEndTime.month,
					mEndTime.monthDay, false);
			mDatePickerDialog.setFirstDayOfWeek(Utils
					.getFirstDayOfWeekAsCalendar(this));
			mDatePickerDialog.setYearRange(1970, 2036);
			mDatePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);

			break;
		}
	}

	private void submit() {
		// Time months are 0-based, hence the +1 passed to getJDN for the day numbers stored in
		// startDay and endDay.
		JDCalculator jd = new JDCalculator();
		long startJdn = jd.getJDN(mStartTime.year, mStartTime.month + 1,
				mStartTime.monthDay, false, false);
		long endJdn = jd.getJDN(mEndTime.year, mEndTime.month + 1,
				mEndTime.monthDay, false, false);
		mEvent.color = AppConfig.getScheduleDefaultColor(this);
		mEvent.title = mEditTitle.getText().toString();

		mEvent.startMillis = mStartTime.toMillis(true);
		// Minutes since midnight, e.g. 9:30 gives 570.
		mEvent.startTime = mStartTime.hour * 60 + mStartTime.minute;
		mEvent.startDay = (int) startJdn;

		mEvent.endMillis = mEndTime.toMillis(true);
		mEvent.endTime = mEndTime.hour * 60 + mEndTime.minute;
		mEvent.endDay = (int) endJdn;
		mEvent.allDay = mAllDayEvent;

		String startTimme = mStartTime.format("%Y-%m-%d %H:%M");
		String endTime = mEndTime.format("%Y-%m-%d %H:%M");
		// Only the formatted strings and the flag go to the server; the Event filled above is
		// saved locally only if the server accepts the entry.
		submitToServer(startTimme, endTime, mAllDayEvent, mEventId);

	}

	private void submitToServer(String startTimme, String endTime,
			boolean allDayEvent, long eventId) {
		showProgress("保存中");
		HashMap<String, Object> params = new HashMap<String, Object>();

		// member_id is always sent as 0, and all_day is sent only when set; otherwise the key is
		// left out.
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("title", mEditTitle.getText().toString());
		params.put("member_id", 0);
		params.put("start", startTimme);
		params.put("end", endTime);
		params.put("calendar_id", eventId);

		if (allDayEvent) {
			params.put("all_day", 1);
		}
		// The reminder is sent in seconds, e.g. 1,700,000,000,000 ms becomes 1,700,000,000.
		if (mEvent.alarm_millis != 0) {// 设置开始提醒，以秒为单位
			params.put("alarm_millis", mEvent.alarm_millis / 1000);
		}
		
		// The server gets only member ids joined by commas, while the local copy saved later keeps
		// "id|name" pairs.
		if (mSelectMembers != null && mSelectMembers.size() != 0) {// 设置分享成员
			StringBuilder sb = new StringBuilder();
			Iterator<SortModel> iterator = mSelectMembers.iterator();
			while (iterator.hasNext()) {
				SortModel model = iterator.next();
				sb.append(model.getMember_id());
				if (iterator.hasNext()) {
					sb.append(",");
				}
			}
			params.put("share_member_ids", sb.toString());
		}
		mAQuery.ajax(HttpAddress.NEW_SCHEDUEL, params, String.class,
				new AjaxCallback<String>() {

					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						// The progress dialog is hidden on every response. On a non-200 status, a
						// null body, a non-zero code or empty data, the screen stays open and
						// nothing is saved.
						hideProgress();
						if (status.getCode() == 200
								&& object != null) {

							try {
								JSONObject json = new JSONObject(object);
								Log.i("zj", "EditEventActivity submit result = "
										+ object);
								if (json.getInt("code") == 0) {
									// An empty string or "[]" as data means no id came back, so
									// neither the save nor the alarm is done.
									if ("".equals(json.getString("data"))
											|| "[]".equals(json
													.getString("data"))) {
										return;
									}
									JSONObject dataObject = json
											.getJSONObject("data");
									int event_id = dataObject.getInt("id");

									mEvent.id = event_id;
									// An event one has just saved is one's own: its detail may edit and delete it.
									mEvent.editable = true;
									// yyyymm is stored as e.g. "202403", taken from the start
									// time.
									mEvent.yyyymm = mStartTime
											.format("%Y%m");
									if (mSelectMembers != null
											&& mSelectMembers.size() != 0) {
										Iterator<SortModel> iterator = mSelectMembers
												.iterator();
										StringBuilder sb = new StringBuilder();
										while (iterator.hasNext()) {
											SortModel sortModel = iterator
													.next();
											sb.append(sortModel.getMember_id())
													.append("|")
													.append(sortModel
															.getMember_name());
											if (iterator.hasNext()) {
												sb.append(",");
											}
										}
										mEvent.share_member_ids = sb.toString();
									}

									try {
										DbHelper.saveOrUpdateData2Db(mDbUtils,
												mEvent);
										// When the color was chosen for all events, this has no
										// WHERE clause, so every stored event takes the current
										// default color, not just this one.
										if (mSetAllColor) {
											mDbUtils.execNonQuery("update event set color="
													+ AppConfig.getScheduleDefaultColor(EditEventActivity.this));
										}
									} catch (DbException e) {
										e.printStackTrace();
									}
									// 设置提醒
									Intent intent = new Intent(
											"com.pelrovio.alarm");
									intent.putExtra("event", mEvent);
									PendingIntent sender = PendingIntent
											.getBroadcast(EditEventActivity.this,
													event_id, intent,
													PendingIntent.FLAG_UPDATE_CURRENT);
									if (mEvent.alarm_millis != 0) {// 设置开始提醒
										mAlarmManager.set(AlarmManager.RTC_WAKEUP,
												mEvent.alarm_millis, sender);
									} else {
										mAlarmManager.cancel(sender);
									}

									// 返回列表界面，并刷新
									BusProvider.getInstance().post(
											onNewEvent(mStartTime.toMillis(true)));
									finish();

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}

				});

	}

	/**
	 * Otto producer; it only returns its argument, and submit calls it directly to build the
	 * posted value.
	 */
	@Produce
	public Long onNewEvent(long time) {

		return time;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// 9 matches the request code used when the add-member icon opens MemberListActivity.
			if (requestCode == 9) {// 选择添加的成员
				if (data != null) {
					// The returned set replaces the old one; the label is rewritten only when the
					// new set is non-empty.
					mSelectMembers = (HashSet<SortModel>) data.getExtras()
							.getSerializable("selectMembers");
					if (mSelectMembers != null && mSelectMembers.size() != 0) {
						StringBuilder sb = new StringBuilder();
						Iterator<SortModel> iterator = mSelectMembers
								.iterator();
						while (iterator.hasNext()) {
							SortModel model = iterator.next();
							sb.append(model.getMember_name());
							if (iterator.hasNext()) {
								sb.append(",");
							}
						}
						mTxtUserList.setText(sb.toString());
					}
				}

			}
		}
	}

	/**
	 * Choosing a color saves it as the app-wide schedule default at once, before any submit, and
	 * records whether it should apply to all events.
	 */
	ColorPickerSwatch.OnColorSelectedListener colorcalendarListener = new ColorPickerSwatch.OnColorSelectedListener() {

		@Override
		public void onColorSelected(int color, boolean setAllColor) {
			AppConfig.setScheduleDefaultColor(EditEventActivity.this, color);
			mColorSquare.setBackgroundColor(color);
			mSetAllColor = setAllColor;
		}

		// The one-argument callback is left empty; only the overload with setAllColor acts.
		@Override
		public void onColorSelected(int color) {
		}

	};

	private void showColorPicker() {

		ColorPickerDialog colorpicker = ColorPickerDialog.newInstance(
				R.string.color_picker_default_title,
				ColorPickerUtils.ColorUtils.colorChoice(this),
				AppConfig.getScheduleDefaultColor(this), 4, 2);
		colorpicker.setOnColorSelectedListener(colorcalendarListener);
		colorpicker.show(this.getFragmentManager(), "cal");
	}

	/**
	 * One dialog is reused. If it is already showing, it is dismissed and shown again with the new
	 * message; the user can cancel it.
	 */
	private void showProgress(String message) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage(message);
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCancelable(true);
		}
		mProgressDialog.setMessage(message);
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog.show();
	}

	private void hideProgress() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * The list index picks the offset, and the reminder is computed from the start time at that
	 * moment. Example: start 9:00 with "15 minutes before" gives 8:45. A later date or time change
	 * resets it to 0.
	 */
	private void showRemindDialog() {

		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this);

		String[] remindarray = { "无提醒", "提前5分钟", "提前10分钟", "提前15分钟", "提前30分钟" };
		builder.setTitle("设置提醒时间").setItems(remindarray,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						switch (which) {
						case 0:
							// Only the "no reminder" choice sets the gray text color.
							mTxtRemind.setText("无提醒");
							mTxtRemind.setTextColor(Color.parseColor("#999999"));
							mEvent.alarm_millis = 0;
							break;
						case 1:
							mTxtRemind.setText("提前5分钟");
							mEvent.alarm_millis = mStartTime.toMillis(true)
									- 5 * DateUtils.MINUTE_IN_MILLIS;
							Time alarm = new Time();
							alarm.set(mEvent.alarm_millis);
							
							break;
						case 2:
							mTxtRemind.setText("提前10分钟");
							mEvent.alarm_millis = mStartTime.toMillis(true)
									- 10 * DateUtils.MINUTE_IN_MILLIS;
							break;
						case 3:
							mTxtRemind.setText("提前15分钟");
							mEvent.alarm_millis = mStartTime.toMillis(true)
									- 15 * DateUtils.MINUTE_IN_MILLIS;
							break;
						case 4:
							mTxtRemind.setText("提前30分钟");
							mEvent.alarm_millis = mStartTime.toMillis(true)
									- 30 * DateUtils.MINUTE_IN_MILLIS;
							break;
						}
					}
				}).show();
	}
}
