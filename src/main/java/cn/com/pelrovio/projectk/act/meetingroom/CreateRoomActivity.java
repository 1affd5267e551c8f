/*
 * Books a meeting room or edits an existing booking by collecting a room, a subject, a start and
 * end time and an optional recurrence, then POSTing them to the server. Two Time fields hold the
 * start and end that everything else shares. initVariable seeds them from a passed booking, a
 * passed start instant or the current hour, and initData fills the labels. The date, time and
 * recurrence listeners then change the times and their labels. The right action-bar button runs
 * checkData and then submit, which adds or updates the booking and, on success, posts a change
 * event on the Otto bus and closes the screen.
 */
package cn.com.pelrovio.projectk.act.meetingroom;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import be.billington.calendar.recurrence.RecurrenceDialog;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.act.legwork.LegWorkBaseActivity;
import cn.com.pelrovio.projectk.act.meetingroom.MeetingDetail.Loop;
import cn.com.pelrovio.projectk.act.meetingroom.MeetingDetail.Loop.LoopWeek.LoopWeekData;
import cn.com.pelrovio.projectk.act.schedule.DatePickerDialog;
import cn.com.pelrovio.projectk.act.schedule.DatePickerDialog.OnDateSetListener;
import cn.com.pelrovio.projectk.act.schedule.RadialPickerLayout;
import cn.com.pelrovio.projectk.act.schedule.TimePickerDialog;
import cn.com.pelrovio.projectk.act.schedule.TimePickerDialog.OnTimeSetListener;
import cn.com.pelrovio.projectk.act.schedule.Utils;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ProgressDialogUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.squareup.otto.Produce;

import java.io.Serializable;

import org.json.JSONObject;

public class CreateRoomActivity extends LegWorkBaseActivity {
	private DatePickerDialog mDatePickerDialog;
	private TimePickerDialog mStartTimePickerDialog;
	private TimePickerDialog mEndTimePickerDialog;

	private EditText mEditSubject;

	/**
	 * Fragment tags for the date and time pickers; TIME_FORMAT is used both for the on-screen
	 * labels and for the start_time and end_time values sent to the server.
	 */
	public static final String DATEPICKER_TAG = "datepicker";
	public static final String TIMEPICKER_TAG = "timepicker";
	public static final String TIME_FORMAT = "%Y-%m-%d %H:%M";

	/**
	 * Shared start and end of the booking, read by the pickers, the labels and submit; each change
	 * is written back through normalize so that fields pushed out of range roll over into the next
	 * unit.
	 */
	private Time mStartTime = new Time();
	private Time mEndTime = new Time();

	private View mSelectRoom;

	private View mStartDateWrapper;
	private View mEndDateWrapper;
	private View mStartRepeatWrapper;
	private View mEndRepeatWraView;

	private TextView mTxtSelectRoom;
	private TextView mTxtStartDate;
	private TextView mTxtEndDate;
	private TextView mTxtStartRepeat;
	private TextView mTxtEndRepeat;

	/**
	 * Non-null only when an existing booking was passed in, which switches submit to the update
	 * URL and makes initData load the booking's values.
	 */
	private MeetingDetail mMeetingDeitail;
	private Loop mLoop;
	private MeetingRoom mSelectMeetingRoom = new MeetingRoom();
	private long mStartMillis;
	private String mRoomName;
	private int mRoomId;
	/**
	 * Last rule returned by the recurrence dialog, passed back in so the dialog reopens with the
	 * previous choice.
	 */
	String recurrenceRule;

	/**
	 * Item order matters: showRepeatDialog treats index 0 as no repeat and index 1 as a custom
	 * rule.
	 */
	private CharSequence[] mRepeat = new CharSequence[] { "无重复", "自定" };
	/**
	 * Indexed by a weekday id minus one, so id 1 reads as the first entry and id 7 as the last.
	 */
	private String[] mWeeks = new String[] { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };

	/**
	 * Handles a picked date for whichever wrapper view opened the picker, then opens that
	 * wrapper's time picker, so a date choice always leads into a time choice.
	 */
	private class DateListener implements OnDateSetListener {
		private View mView;

		public DateListener(View v) {
			mView = v;
		}

		@Override
		public void onDateSet(DatePickerDialog view, int year, int month,
				int day) {
			Time startTime = mStartTime;
			Time endTime = mEndTime;
			long startMillis, endMillis;
			// Moving the start keeps the day distance to the end: with the start on day 5 and the
			// end on day 6, picking day 20 gives an end on day 21. normalize rolls an overflow
			// such as day 31 plus one into the next month.
			if (mView == mStartDateWrapper) {
				int yearOffset = endTime.year - startTime.year;
				int monthOffset = endTime.month - startTime.month;
				int dayOffset = endTime.monthDay - startTime.monthDay;

				startTime.year = year;
				startTime.month = month;
				startTime.monthDay = day;
				startMillis = startTime.normalize(true);
				mStartTime.set(startMillis);

				endTime.year = year + yearOffset;
				endTime.month = month + monthOffset;
				endTime.monthDay = day + dayOffset;
				endMillis = endTime.normalize(true);
				mEndTime.set(endMillis);
			} else {
				// An end date earlier than the start snaps back to the start instant rather than
				// being refused.
				startMillis = startTime.toMillis(true);
				Log.i("zj", "1startMillis: " + startMillis);
				Log.i("zj", "2startMillis: " + startTime.normalize(true));
				endTime.year = year;
				endTime.month = month;
				endTime.monthDay = day;
				endMillis = endTime.normalize(true);

				if (endTime.before(startTime)) {
					endTime.set(startTime);
					endMillis = startMillis;
				}

				mEndTime.set(endMillis);
			}
			setDate(mTxtStartDate);
			setDate(mTxtEndDate);

			showTimePickerDialog(mView);

		}
	}

	private class TimeListener implements OnTimeSetListener {
		private View mView;

		public TimeListener(View view) {
			mView = view;
		}

		/**
		 * Picking the start time shifts the end by the same hour and minute gap, for example a
		 * start of 9:00 with an end of 10:30 moved to 14:15 gives an end of 15:45. A minute sum
		 * above 59 is carried into the hour by normalize.
		 */
		@Override
		public void onTimeSet(RadialPickerLayout view, int hour, int minute) {
			Time startTime = mStartTime;
			Time endTime = mEndTime;
			long startMillis;
			long endMillis = 0;
			if (mView == mStartDateWrapper) {
				// Keep the current offset between start and end
				int hourOffset = endTime.hour - startTime.hour;
				int minuteOffset = endTime.minute - startTime.minute;
				startTime.hour = hour;
				startTime.minute = minute;
				startMillis = startTime.normalize(true);
				mStartTime.set(startMillis);
				endTime.hour = hour + hourOffset;
				endTime.minute = minute + minuteOffset;
			} else {
				startMillis = startTime.toMillis(true);
				endTime.hour = hour;
				endTime.minute = minute;
				// If the end time is before the start time, move the end to
				// the day after the start date
				if (endTime.before(startTime)) {
					endTime.monthDay = startTime.monthDay + 1;
				}
			}
			endMillis = endTime.normalize(true);
			mEndTime.set(endMillis);

			setDate(mTxtStartDate);
			setDate(mTxtEndDate);
		}

	}
	
	/**
	 * Rewrites both labels from the shared times whatever view is passed. weekDay 1 to 6 is
	 * appended as its digit, so a Wednesday (3) shows " 周3", and 0 is shown with the Sunday
	 * wording.
	 */
	private void setDate(TextView textView) {
		mTxtStartDate.setText(mStartTime.format(TIME_FORMAT));
		mTxtEndDate.setText(mEndTime.format(TIME_FORMAT));
		if (mStartTime.weekDay != 0) {
			mTxtStartDate.append(" 周" + mStartTime.weekDay);
		} else {
			mTxtStartDate.append(" 周日");
		}
		if (mEndTime.weekDay != 0) {
			mTxtEndDate.append(" 周" + mEndTime.weekDay);
		} else {
			mTxtEndDate.append(" 周日");
		}
	}

	private View.OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.select_room:
				Intent intent = new Intent(CreateRoomActivity.this, MeetingRoomListActivity.class);
				// Request code 999 opens the room list; onActivityResult reads the chosen room
				// back.
				startActivityForResult(intent, 999);
				break;
			case R.id.startdate_wrapper:
				// Each date picker opens at the time it edits, and the clicked view is handed to
				// DateListener so it knows which end to change.
				mDatePickerDialog = DatePickerDialog.newInstance(new DateListener(v), mStartTime.year, mStartTime.month, mStartTime.monthDay, false);
				mDatePickerDialog.setFirstDayOfWeek(Utils.getFirstDayOfWeekAsCalendar(CreateRoomActivity.this));
				mDatePickerDialog.setYearRange(1970, 2036);
				mDatePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
				break;
			case R.id.enddate_wrapper:
				mDatePickerDialog = DatePickerDialog.newInstance(new DateListener(v), mEndTime.year, mEndTime.month, mEndTime.monthDay, false);
				mDatePickerDialog.setFirstDayOfWeek(Utils.getFirstDayOfWeekAsCalendar(CreateRoomActivity.this));
				mDatePickerDialog.setYearRange(1970, 2036);
				mDatePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
				break;
			case R.id.repeat_wrapper:
				showRepeatDialog();
				break;
			case R.id.repeat_end_wrapper:
				break;
			}
		}
	};

	/**
	 * Time pickers are created once per side and then reused, only having their shown time reset.
	 * The TimeListener bound at creation keeps the same wrapper view for all later picks.
	 */
	public void showTimePickerDialog(View v) {
		TimePickerDialog dialog;
		if (v == mStartDateWrapper) {
			if (mStartTimePickerDialog == null) {
				mStartTimePickerDialog = TimePickerDialog.newInstance(new TimeListener(v), mStartTime.hour, mStartTime.minute, DateFormat.is24HourFormat(this), false);
			} else {
				mStartTimePickerDialog.setStartTime(mStartTime.hour, mStartTime.minute);
			}
			dialog = mStartTimePickerDialog;
		} else {
			if (mEndTimePickerDialog == null) {
				mEndTimePickerDialog = TimePickerDialog.newInstance(new TimeListener(v), mEndTime.hour, mEndTime.minute, DateFormat.is24HourFormat(this), false);
			} else {
				mEndTimePickerDialog.setStartTime(mEndTime.hour, mEndTime.minute);
			}
			dialog = mEndTimePickerDialog;
		}
		if (dialog != null) {
			dialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);
		}
	}

	/**
	 * Turns the dialog's RecurrenceModel into a new Loop that submit serializes as JSON, and
	 * writes a matching summary into the repeat label.
	 */
	private void showRecurrencepicker() {
		RecurrenceDialog dialog = new RecurrenceDialog();
		if (recurrenceRule != null && recurrenceRule.length() > 0) {
			Bundle bundle = new Bundle();
			bundle.putString("bundle_event_rrule", recurrenceRule);
			dialog.setArguments(bundle);
		}
		dialog.setOnRecurrenceSetListener(new RecurrenceDialog.OnRecurrenceSetListener() {
			@Override
			public void onRecurrenceSet(String rrule, RecurrenceDialog.RecurrenceModel model) {
				recurrenceRule = rrule;

				// An empty rule returns early, leaving the earlier mLoop and label unchanged.
				if (recurrenceRule == null || recurrenceRule.length() == 0)
					return;
				// The loop takes its start date and daily start and end times from the booking;
				// only the end date comes from the dialog.
				mLoop = new Loop();
				mLoop.start_date = mStartTime.format("%Y-%m-%d");
				mLoop.end_date = model.endDate.format("%Y-%m-%d");
				mLoop.start_time = mStartTime.format("%H:%M");
				mLoop.end_time = mEndTime.format("%H:%M");
				switch (model.freq) {
				case 0: // day
					mLoop.loop_type = "1";
					mLoop.loop_day.day_value = 1;
					mLoop.loop_day.day_data = model.interval;
					mTxtStartRepeat.setText("每" + model.interval + "天重复");
					break;
				case 1: // weekly
					StringBuffer sBuffer = new StringBuffer().append("每").append(model.interval).append("周");
					mLoop.loop_type = "2";
					mLoop.loop_week.week_value = model.interval;
					boolean[] weekly = model.weeklyByDayOfWeek;
					// Index 0 of weeklyByDayOfWeek is stored as id 7 and the others keep their
					// index, so ids run 1 to 7 and match the mWeeks lookup in initData.
					for (int i = 0; i < weekly.length; i++) {
						if (weekly[i]) {
							LoopWeekData weekData;
							if (i == 0) {
								weekData = new LoopWeekData(7);
							} else {
								weekData = new LoopWeekData(i);
							}
							mLoop.loop_week.week_data.add(weekData);

						}
					}
					sBuffer.append("重复");
					mTxtStartRepeat.setText(sBuffer.toString());
					break;
				case 2: // monthly
					mLoop.loop_type = "3";
					switch (model.monthlyRepeat) {
					case 0: // by day of the month
						mLoop.loop_month.month_type = 1;
						mLoop.loop_month.month_day_value = model.interval;

						// Same-day-of-month mode stores the start's day of month, formatted by %d.
						mLoop.loop_month.month_day_data = mStartTime.format("%d");
						mTxtStartRepeat.setText("每" + model.interval + "个月的同一天");
						break;
					case 1: // by day of the week
						mLoop.loop_month.month_type = 2;
						mLoop.loop_month.month_week_value = model.interval;
						mLoop.loop_month.month_week_data.month_value = model.monthlyByNthDayOfWeek;
						// Nth-weekday mode stores the dialog's weekday with 0 mapped to 7; the
						// label uses the last-week wording when the nth value is 5.
						mLoop.loop_month.month_week_data.month_data = model.monthlyByDayOfWeek == 0 ? 7 : model.monthlyByDayOfWeek;
						StringBuffer buffer = new StringBuffer().append("每").append(model.interval).append("个月的").append(model.monthlyByNthDayOfWeek ==
								5 ? "最后一" : "第" + model.monthlyByNthDayOfWeek).append("个星期").append(model.monthlyByDayOfWeek == 0 ? "日" :
										model.monthlyByDayOfWeek);
						mTxtStartRepeat.setText(buffer.toString());
						break;
					}
					break;
				}
			}
		});
		dialog.show(getSupportFragmentManager(), "recurrencePicker");
	}

	private void showRepeatDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(mRepeat, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					mTxtStartRepeat.setText("无");
					// Clearing mLoop makes submit leave out the loop parameter entirely.
					mLoop = null;
					break;
				case 1:
					showRecurrencepicker();
					break;
				default:
					break;
				}
			}
		});
		builder.show();
	}

	/**
	 * The room label and the trimmed subject must both be non-empty. Only the first missing item
	 * is reported in a toast, and false blocks submit.
	 */
	private boolean checkData() {
		boolean successed = false;
		if (TextUtils.isEmpty(mTxtSelectRoom.getText().toString().trim())) {
			Toast.makeText(CreateRoomActivity.this, "请选择会议室", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(mEditSubject.getText().toString().trim())) {
			Toast.makeText(this, "请填写会议主题", Toast.LENGTH_LONG).show();
		} else {
			successed = true;
		}
		return successed;
	}

	/**
	 * Sends the booking as form fields; loop is added only when a recurrence is set, and
	 * room_reserve_id together with the update URL only when editing.
	 */
	private void submit() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", Login_util.getInstance().getToken(CreateRoomActivity.this));
		params.addBodyParameter("title", mEditSubject.getText().toString().trim());
		params.addBodyParameter("meeting_room_id", String.valueOf(mSelectMeetingRoom.getMeeting_room_id()));
		params.addBodyParameter("start_time", mStartTime.format(TIME_FORMAT));
		params.addBodyParameter("end_time", mEndTime.format(TIME_FORMAT));
		if (mLoop != null) {
			Gson gson = new Gson();
			params.addBodyParameter("loop", gson.toJson(mLoop));
		}
		String url = HttpAddress.MEETING_ROOM_ADD;
		if (mMeetingDeitail != null) {
			url = HttpAddress.MEETING_ROOM_UPDATE;
			params.addBodyParameter("room_reserve_id", String.valueOf(mMeetingDeitail.id));
		}
		Log.i("zj", "create params = " + params.toString());
		ProgressDialogUtils.showProgress("操作中...", CreateRoomActivity.this);
		BaseApplication.getInstance().getHttpUtils().send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ProgressDialogUtils.hideProgress();
						Toast.makeText(CreateRoomActivity.this, R.string.error_connect, Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						ProgressDialogUtils.hideProgress();
						// A non-200 status, a server code other than 0 and an unparsable body each
						// produce a message and leave the screen open so the user can retry.
						if (responseInfo.statusCode != 200) {
							Toast.makeText(CreateRoomActivity.this, R.string.error_connect, Toast.LENGTH_LONG).show();
						} else {
							try {
								JSONObject json = new JSONObject(responseInfo.result);
								int code = json.getInt("code");
								if (code == 0) {
									// On code 0 the screen closes and a change event is posted so
									// other screens subscribed on the bus can refresh.
									finish();
									Toast.makeText(CreateRoomActivity.this, "操作成功", Toast.LENGTH_LONG).show();
									BusProvider.getInstance().post(produceChangeEvent());
								}else {
									ShowServiceMessage.Show(CreateRoomActivity.this,json.getString("code"));
								}
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(CreateRoomActivity.this, R.string.error_connect, Toast.LENGTH_LONG).show();
							}
						}
					}
				});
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

	@Override
	protected void onActionBarRightClick() {
		if (checkData()) {
			submit();
		}
	}

	@Override
	protected void setActionBarTitle(TextView mTitle) {
		mTitle.setText("预定会议室");
	}

	@Override
	protected int getContentView() {
		return R.layout.create_meeting_room_layout;
	}

	@Override
	protected void initView() {
		mSelectRoom = (View) this.getView(R.id.select_room);
		mTxtSelectRoom = (TextView) this.getView(R.id.new_meeting_starttime_title);
		mStartDateWrapper = (View) this.getView(R.id.startdate_wrapper);
		mEndDateWrapper = (View) this.getView(R.id.enddate_wrapper);
		mStartRepeatWrapper = (View) this.getView(R.id.repeat_wrapper);
		mEndRepeatWraView = (View) this.getView(R.id.repeat_end_wrapper);
		mTxtStartDate = (TextView) this.getView(R.id.txt_startdate);
		mTxtEndDate = (TextView) this.getView(R.id.txt_enddate);
		mTxtStartRepeat = (TextView) this.getView(R.id.txt_repeat);
		mTxtEndRepeat = (TextView) this.getView(R.id.txt_repeat_end);
		mEditSubject = (EditText) this.getView(R.id.edit_subject);
	}

	/**
	 * Four cases seed the times. An existing booking leaves them for initData to set from the
	 * booking. A passed start_millis, a preset room or neither all start on the hour and end one
	 * hour later.
	 */
	@Override
	protected void initVariable() {
		Intent intent = getIntent();
		Serializable obj = intent.getSerializableExtra("meetingdetail");
		mStartMillis = intent.getLongExtra("start_millis", 0);
		mRoomName = intent.getStringExtra("room_name");
		mRoomId = intent.getIntExtra("room_id", 0);
		if (obj != null) {
			mMeetingDeitail = (MeetingDetail) obj;
			this.mSelectMeetingRoom.setMeeting_room_id(mMeetingDeitail.meeting_room_id);
			this.mSelectMeetingRoom.setRoom_name(mMeetingDeitail.room_name);
		} else if (mStartMillis != 0) {
			mStartTime.set(mStartMillis);
			// Zeroing seconds and minutes truncates to the hour, so a base of 14:37:20 gives a
			// start of 14:00:00 and an end of 15:00:00.
			mStartTime.set(0, 0, mStartTime.hour, mStartTime.monthDay, mStartTime.month, mStartTime.year);
			mStartTime.set(mStartTime.normalize(true));// 格式化时间
			mEndTime.set(mStartTime.toMillis(true) + 3600 * 1000);
		} else if (mRoomName != null && mRoomId != 0) {
			// Only the room id is put on mSelectMeetingRoom here; the preset name is shown by
			// initData.
			mSelectMeetingRoom.setMeeting_room_id(mRoomId);
			mStartTime.set(System.currentTimeMillis());
			mStartTime.set(0, 0, mStartTime.hour, mStartTime.monthDay, mStartTime.month, mStartTime.year);
			mStartTime.set(mStartTime.normalize(true));// 格式化时间

			mEndTime.set(mStartTime.toMillis(true) + 3600 * 1000);
		} else {
			mStartTime.set(System.currentTimeMillis());
			mStartTime.set(0, 0, mStartTime.hour, mStartTime.monthDay, mStartTime.month, mStartTime.year);
			mStartTime.set(mStartTime.normalize(true));// 格式化时间
			mEndTime.set(mStartTime.toMillis(true) + 3600 * 1000);
		}
	}

	@Override
	protected void initListener() {
		mSelectRoom.setOnClickListener(clickListener);
		mStartDateWrapper.setOnClickListener(clickListener);
		mEndDateWrapper.setOnClickListener(clickListener);
		mStartRepeatWrapper.setOnClickListener(clickListener);
		mEndRepeatWraView.setOnClickListener(clickListener);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on resultCode; a value of 999 carries the chosen room in the "room" extra
		// and updates the room label.
		switch (resultCode) {
		case 999://选择会议室
			mSelectMeetingRoom = (MeetingRoom) data.getSerializableExtra("room");
			mTxtSelectRoom.setText(mSelectMeetingRoom.getRoom_name());
			break;

		default:
			break;
		}
	}

	@Override
	protected void initData() {
		if (mMeetingDeitail != null) {
			// Booking times arrive in seconds and are multiplied by 1000L to get milliseconds; the
			// long literal keeps the product from overflowing int.
			mStartTime.set(mMeetingDeitail.start_time * 1000L);
			mEndTime.set(mMeetingDeitail.end_time * 1000L);
			mTxtSelectRoom.setText(mSelectMeetingRoom.getRoom_name());
			mEditSubject.setText(mMeetingDeitail.title);
			mLoop = mMeetingDeitail.loop;
			if (mLoop != null && mLoop.loop_type != null && !"".equals(mLoop.loop_type)) {
				switch (Integer.valueOf(mLoop.loop_type)) {
				case 1:
					// A daily loop with day_value 2 is shown as every working day, and one with
					// day_value 1 as every N days.
					if (mLoop.loop_day.day_value == 2) {
						mTxtStartRepeat.setText("每个工作日");
					} else if (mLoop.loop_day.day_value == 1) {
						mTxtStartRepeat.setText("每" + mLoop.loop_day.day_data + "天重复");
					}
					break;
				case 2:
					StringBuffer buffer = new StringBuffer();
					buffer.append("每");
					buffer.append(mLoop.loop_week.week_value);
					buffer.append("周,");
					// Builds text such as "每1周,星期一,星期三重复" for week ids 1 and 3. deleteCharAt drops
					// the trailing comma, or the comma after "周" when no days are stored.
					for (LoopWeekData data : mLoop.loop_week.week_data) {
						buffer.append(mWeeks[data.id - 1]);
						buffer.append(",");
					}
					buffer.deleteCharAt(buffer.length() - 1);
					buffer.append("重复");
					mTxtStartRepeat.setText(buffer.toString());
					break;
				case 3:
					StringBuffer buffer2 = new StringBuffer();
					buffer2.append("每");
					// month_type 1 shows a day of the month; any other type shows the nth weekday
					// numbers as stored, with no Sunday or last-week wording.
					if (mLoop.loop_month.month_type == 1) {
						buffer2.append(mLoop.loop_month.month_day_value);
						buffer2.append("个月的");
						buffer2.append("第");
						buffer2.append(mLoop.loop_month.month_day_data);
						buffer2.append("日");
					} else {
						buffer2.append(mLoop.loop_month.month_week_value);
						buffer2.append("个月的");
						buffer2.append("第" + mLoop.loop_month.month_week_data.month_value);
						buffer2.append("个星期");
						buffer2.append(mLoop.loop_month.month_week_data.month_data);
					}
					mTxtStartRepeat.setText(buffer2.toString());
					break;
				default:
					break;
				}
			}
		} else if (mRoomName != null && mRoomId != 0) {
			mTxtSelectRoom.setText(mRoomName);
		}
		// Same label rendering as setDate, applied to the seeded or loaded times.
		mTxtStartDate.setText(mStartTime.format(TIME_FORMAT));
		mTxtEndDate.setText(mEndTime.format(TIME_FORMAT));
		if (mStartTime.weekDay != 0) {
			mTxtStartDate.append(" 周" + mStartTime.weekDay);
		} else {
			mTxtStartDate.append(" 周日");
		}
		if (mEndTime.weekDay != 0) {
			mTxtEndDate.append(" 周" + mEndTime.weekDay);
		} else {
			mTxtEndDate.append(" 周日");
		}
	}

	@Produce
	public Object produceChangeEvent() {
		return new Object();
	}
}
