/*
 * Shows one member's attendance calendar and the clock-in points of the selected day, and lets the
 * user pick points for a make-up request. Month records are fetched from the server through the
 * host activity's executor and cached in mWorkRecordMap by month key, so moving back to a loaded
 * month does not refetch. The calendar listener and the network callback both end in setView,
 * which rebuilds the point list from that cache. The host activity supplies the shared calendar
 * helper, the executor, the member id and a one-shot preselected date.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.clender.CaldroidListener;
import cn.com.pelrovio.projectk.pubv.clender.CalendarHelper;
import cn.com.pelrovio.projectk.util.Basic_Util;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.common.collect.Lists;

import hirondelle.date4j.DateTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkRecordFragment extends Fragment {

	/**
	 * Created in initVariable but not used for requests; each load builds its own callback in
	 * LoadDataRunnable.
	 */
	private MyAjaxCallBack mAjaxCallback;
	private AQuery mAQuery;

	private final boolean DEBUG = true;
	private final String TAG = "zj";

	/**
	 * These three patterns are date4j DateTime formats, not SimpleDateFormat ones, and are only
	 * passed to DateTime.format.
	 */
	private final String HOUR_FORMAT = "YYYY-MM-DD hh:mm";
	private final String DATE_FORMAT = "YYYY-MM-DD";
	private final String MONTH_FORMAT = "YYYY-MM";

	/**
	 * Parses the day keys of the record maps in setPoint.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	private View mRootView;
	private View mProgressWrapper;
	private LinearLayout mCheckinListWrapper;

	private Button mBtnBuKa;

	// 当前选中日期
	private DateTime mSelectedDateTime;
	/**
	 * Refreshed on every onResume; onSelectDate compares the chosen day against it.
	 */
	private DateTime mToday;

	// 打卡记录
	public HashMap<String, HashMap<String, CheckInRecord>> mWorkRecordMap = new HashMap<String, HashMap<String, CheckInRecord>>();
	/**
	 * Day-key to record map of the month being shown; it is the same object that is stored in
	 * mWorkRecordMap.
	 */
	public HashMap<String, CheckInRecord> monthWorkRecordMap;
	private CheckInRecord mCheckingRecord;
	/**
	 * Calendar days to highlight, each mapped to a color resource; setPoint adds entries and
	 * nothing here removes them.
	 */
	public HashMap<Date, Integer> mPointMap = new HashMap<Date, Integer>();

	/**
	 * Points whose row checkbox is ticked; filled by BuKaClickListener and emptied whenever the
	 * list is rebuilt or the selection changes.
	 */
	public List<Point> mBuKaPoints = Lists.newArrayList();

	private ClockingAct mClockingAct;

	@SuppressLint("ResourceAsColor")
	private String getCheckinContent(Point point, TextView tv, CheckBox checkBox) {

		StringBuffer pointContent = new StringBuffer();
		pointContent.append(point.getTitle());
		pointContent.append("[");
		if (point.getType().equals("1")) {
			pointContent.append("签到");
		} else {
			pointContent.append("签退");
		}
		pointContent.append("]");
		pointContent.append("：");
		// The scheduled time is in seconds from midnight; for 30600 this gives 30600/3600 = 8 and
		// (30600 % 3600)/60 = 30, so "8:30". A whole hour such as 32400 gives "9:00".
		pointContent.append(point.getTime() / 60 / 60);
		pointContent.append(":");
		pointContent
				.append(point.getTime() % 3600 == 0 ? "00" : point.getTime()
						% 3600 / 60);
		pointContent.append(" ");
		pointContent.append("(");

		switch (Integer.parseInt(point.getResult())) {
		case 0:
			pointContent.append("忘记打卡");
			tv.setTextColor(getResources().getColor(R.color.orange));
			checkBox.setVisibility(View.VISIBLE);
			break;
		case 1:
			pointContent.append("正常");
			tv.setTextColor(getResources().getColor(R.color.clocking_font_color_black));
			checkBox.setVisibility(View.INVISIBLE);
			break;
		case 2:
			pointContent.append("迟到");
			tv.setTextColor(getResources().getColor(R.color.orange));
			checkBox.setVisibility(View.VISIBLE);
			break;
		case 3:
			pointContent.append("早退");
			tv.setTextColor(getResources().getColor(R.color.orange));
			checkBox.setVisibility(View.VISIBLE);
			break;
		case 4:
			pointContent.append("请假");
			tv.setTextColor(getResources().getColor(R.color.orange));
			checkBox.setVisibility(View.INVISIBLE);
			break;
		case 5:
			pointContent.append("补卡");
			tv.setTextColor(getResources().getColor(R.color.orange));
			checkBox.setVisibility(View.INVISIBLE);
			break;
		case 6:
			pointContent.append("出差");
			tv.setTextColor(getResources().getColor(R.color.orange));
			checkBox.setVisibility(View.INVISIBLE);
			break;
		case 7:
			pointContent.append("外勤");
			tv.setTextColor(getResources().getColor(R.color.orange));
			checkBox.setVisibility(View.INVISIBLE);
			break;
		default:
			pointContent.append("其他");
			tv.setTextColor(getResources().getColor(R.color.orange));
			checkBox.setVisibility(View.VISIBLE);
			break;
		}
		pointContent.append(")");
		return pointContent.toString();
	}

	/**
	 * Formats the actual clock time, in seconds, as hours and two-digit minutes; 30900 gives
	 * "8:35". An unparsable value returns "0:00", which setCalendarBottom reads as no clock time.
	 * A real value of 0 also yields "0:00".
	 */
	private String getCheckinTime(Point point) {

		StringBuffer pointContent = null;
		try {
			pointContent = new StringBuffer();
			pointContent
					.append(Integer.parseInt(point.getReal_time()) / 60 / 60);
			pointContent.append(":");
			pointContent
					.append(String.format(Locale.US, "%02d",
							Integer.parseInt(point.getReal_time()) % 3600
									/ 60));
		} catch (Exception e) {
			e.printStackTrace();
			return "0:00";
		}
		return pointContent.toString();
	}

	private void initListener() {

		mBtnBuKa.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// When the selected day has points, at least one must be ticked; their titles go
				// to the form joined by newlines, so titles A and B become "A\nB". A day without
				// points opens the form with only the type and the date.
				if (mCheckingRecord != null
						&& mCheckingRecord.getCheckin_point_data() != null
						&& mCheckingRecord.getCheckin_point_data().size() != 0) {
					if (mBuKaPoints.size() != 0) {
						Intent intent = new Intent(mClockingAct,
								BuKaSubmitAct.class);
						intent.putExtra("type_id", 3);
						intent.putExtra("start_time",
								mSelectedDateTime.format(DATE_FORMAT));
						StringBuffer sb = new StringBuffer();
						for (int i = 0; i < mBuKaPoints.size(); i++) {
							sb.append(mBuKaPoints.get(i).getTitle());
							if (i != mBuKaPoints.size() - 1) {
								sb.append("\n");
							}
						}
						intent.putExtra("checkin_point", sb.toString());
						startActivity(intent);
					} else {
						Toast.makeText(mClockingAct, "请选择要补卡的时间点", Toast.LENGTH_LONG).show();
					}
				} else {
					Intent intent = new Intent(mClockingAct,
							BuKaSubmitAct.class);
					intent.putExtra("type_id", 3);
					intent.putExtra("start_time",
							mSelectedDateTime.format(DATE_FORMAT));
					startActivity(intent);
				}
			}
		});
	}

	private void initVariable() {
		// Throws ClassCastException if the host is not a ClockingAct; many methods here read its
		// fields.
		mClockingAct = (ClockingAct) getActivity();
		mAQuery = new AQuery(getActivity());
		mAjaxCallback = new MyAjaxCallBack();
	}

	private void initView() {
		mProgressWrapper = mRootView.findViewById(R.id.progress_wrapper);
		mCheckinListWrapper = (LinearLayout) mRootView
				.findViewById(R.id.checkin_list_wrapper);
		mBtnBuKa = (Button) mRootView.findViewById(R.id.btn_buka);
	}

	/**
	 * 填充打卡记录
	 */
	private void setCalendarBottom() {

		// Clearing the rows and the ticked points together keeps mBuKaPoints in step with the rows
		// on screen.
		mCheckinListWrapper.removeAllViews();
		mBuKaPoints.clear();

		debug("selectedDateTime ---------> "
				+ mSelectedDateTime.format(MONTH_FORMAT,
						Locale.getDefault()));

		monthWorkRecordMap = mWorkRecordMap.get(mSelectedDateTime.format(
				MONTH_FORMAT, Locale.getDefault()));

		if (monthWorkRecordMap != null) {

			debug("monthWorkRecordMap != null");

			debug("selected date = "
					+ mSelectedDateTime
							.format(DATE_FORMAT, Locale.getDefault()));

			mCheckingRecord = monthWorkRecordMap.get(mSelectedDateTime.format(
					DATE_FORMAT, Locale.getDefault()));

			for (Point point : mCheckingRecord.getCheckin_point_data()) {

				View view = LayoutInflater.from(mClockingAct).inflate(
						R.layout.checkin_record_list_item, null);
				CheckBox chkBox = (CheckBox) view.findViewById(R.id.chk);
				TextView tvContent = (TextView) view
						.findViewById(R.id.content);
				TextView tvTime = (TextView) view
						.findViewById(R.id.time);

				tvContent.setText(getCheckinContent(point, tvTime,
						chkBox));

				String checkinTime = getCheckinTime(point);
				// Rows with no clock time keep the layout's default text.
				if (!checkinTime.equals("0:00")) {
					tvTime.setText(checkinTime);
				}

				mCheckinListWrapper.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

				// Tapping anywhere on the row toggles its checkbox; see BuKaClickListener.
				view.setOnClickListener(new BuKaClickListener(point));

				// The action state decides the make-up button: -1 and unknown states show it,
				// while 0, 1 and 2 hide it. It runs once per point with the same record, so the
				// last pass decides, and a day with no points leaves the button hidden.
				switch (mCheckingRecord.getAction().active) {
				case -1:
					mBtnBuKa.setVisibility(View.VISIBLE);
					break;
				case 0:
					mBtnBuKa.setVisibility(View.GONE);
					break;
				case 1:
					mBtnBuKa.setVisibility(View.GONE);
					break;
				case 2:
					mBtnBuKa.setVisibility(View.GONE);
					break;
				default:
					mBtnBuKa.setVisibility(View.VISIBLE);
					break;
				}

			}

		} else {

			debug("monthWorkRecordMap == null 无记录");

			// With no month data the progress view is hidden here, and the button stays visible so
			// a request can still be made.
			mProgressWrapper.setVisibility(View.GONE);
			mBtnBuKa.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Walks every cached month and day and adds each day with a nonzero highlight flag to
	 * mPointMap in orange. Keys that fail to parse are skipped. The whole map, including marks
	 * from earlier loads, is then pushed to the calendar.
	 */
	private void setPoint() {
		debug("setPoint");
		if (mWorkRecordMap != null && mWorkRecordMap.size() != 0) {
			for (Object monthKey : mWorkRecordMap.keySet()) {
				String month = monthKey.toString();
				HashMap<String, CheckInRecord> dateHashMap = mWorkRecordMap
						.get(month);
				if (dateHashMap != null) {
					for (Object dateKey : dateHashMap.keySet()) {
						if (dateHashMap.get(dateKey).getIs_highlight() != 0) {
							try {
								Date date = sdf.parse((String) dateKey);
								mPointMap.put(date, R.color.point_orange);
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		if (mPointMap != null && mPointMap.size() != 0) {
			mClockingAct.mRecordCalendarUtil
					.setBackgroundResourceForDates(mPointMap);
		}
	}

	private void setView() {
		setCalendarBottom();
		mProgressWrapper.setVisibility(View.GONE);
	}

	void debug(String s) {
		if (DEBUG) {
			Log.i(TAG, s);
		}
	}

	/**
	 * Shows the progress view and queues a request for the year and month of mSelectedDateTime.
	 * member_id is added only when the activity has a nonzero member, which asks for another
	 * member's records. The result arrives in MyAjaxCallBack.
	 */
	public void loadData() {

		mProgressWrapper.setVisibility(View.VISIBLE);

		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("year", mSelectedDateTime.getYear());
		params.put("month", mSelectedDateTime.getMonth());
		params.put("source", "3");

		if (mClockingAct.mCurrentMemberId != 0) {
			params.put("member_id", mClockingAct.mCurrentMemberId);
			debug("params.put member_id = " + mClockingAct.mCurrentMemberId);
		}

		String url = Basic_Util.makeUrl(HttpAddress.KAOQIN_WORK_RECORD, params);
		mClockingAct.mExecutorService.execute(new LoadDataRunnable(url));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		debug("WorkRecordFragment onCreateView");
		mRootView = inflater.inflate(R.layout.checkin_record_layout, container,
				false);
		return mRootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		debug("WorkRecordFragment onDestroy");
		// The day marks are pushed to the calendar again and then cleared along with the click
		// highlight, so the calendar shared with the activity does not keep this fragment's marks.
		mClockingAct.mRecordCalendarUtil
				.setBackgroundResourceForDates(mPointMap);
		mClockingAct.mRecordCalendarUtil.clearBackgroundDates();
		mClockingAct.mRecordCalendarUtil.clearClickBackground();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
		mToday = DateTime.today(TimeZone.getDefault());
		debug("today = " + mToday.toString());

		// A global flag set elsewhere asks for one reload; it is reset after refresh so later
		// resumes do not reload again.
		if (GlobalVar.CLOCKING_WORK_RECORD_REFRESH) {
			debug("===================onResume start=========================");
			refresh();
			debug("===================onResume end=========================");
			GlobalVar.CLOCKING_WORK_RECORD_REFRESH = false;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		debug("WorkRecordFragment onViewCreated");
		// Order matters: initView needs mRootView from onCreateView, and initListener needs
		// mBtnBuKa from initView.
		initVariable();
		initView();
		initListener();

		// The calendar listener is registered before showCalendar is called.
		mClockingAct.mRecordCalendarUtil
				.setOnClickListener(new CaldroidListener() {

					@Override
					public void onChangeMonth(int month, int year) {
						// 月变化
						debug("onChangeMonth");
						debug("month = " + month + " , year = " + year);
						// A month change resets the list, the ticked points and the button before
						// the selection is chosen, so nothing from the old month stays.
						mProgressWrapper.setVisibility(View.VISIBLE);
						mCheckinListWrapper.removeAllViews();
						mBuKaPoints.clear();
						mBtnBuKa.setVisibility(View.GONE);
						if (mSelectedDateTime == null) {
							// A date preset by the activity wins and is set to null here, so it
							// applies only once. Otherwise the first selection is today, rebuilt
							// from its year-month-day text so it carries no time.
							if (mClockingAct.mCheckDate != null) {
								mSelectedDateTime = mClockingAct.mCheckDate;
								mClockingAct.mCheckDate = null;
							} else {
								mSelectedDateTime = new DateTime(
										DateTime.today(TimeZone.getDefault())
												.format(DATE_FORMAT,
														Locale.getDefault()));
							}
						} else {
							if (mClockingAct.mCheckDate != null) {
								mSelectedDateTime = mClockingAct.mCheckDate;
								mClockingAct.mCheckDate = null;
							} else {
								// Moves the selection to the first of the shown month when the
								// shown month or year differs.
								if (mSelectedDateTime.getYear() != year
										|| mSelectedDateTime.getMonth() != month) {
									mSelectedDateTime = new DateTime(year,
											month, 1, 0, 0, 0, 0);
								}
							}
							if (mSelectedDateTime.format(DATE_FORMAT).equals(
									mToday.toString())) {// 今天
								debug("今天");
							}

						}

						mClockingAct.mRecordCalendarUtil.caldroidFragment
								.setClickBackgroundResourceForDate(
										R.drawable.calendar_cell_bg,
										CalendarHelper
												.convertDateTimeToDate(mSelectedDateTime));
						mClockingAct.mRecordCalendarUtil.caldroidFragment
								.notifyDataChange();

						// The month is fetched only when it is missing from the cache; otherwise
						// the list is rebuilt at once.
						monthWorkRecordMap = mWorkRecordMap.get(mSelectedDateTime.format(
										MONTH_FORMAT,
										Locale.getDefault()));

						if (monthWorkRecordMap == null) {
							debug("monthWorkRecordMap == null loadData(mSelectedDateTime)");
							mProgressWrapper.setVisibility(View.VISIBLE);
							loadData();
						} else {
							debug("monthWorkRecordMap != null refreshView");
							setView();
						}
					}

					@Override
					public void onSelectDate(Date date, View view) {
						// 选择日期
						mBuKaPoints.clear();
						mBtnBuKa.setVisibility(View.GONE);

						mSelectedDateTime = CalendarHelper
								.convertDateToDateTime(date);

						debug("mSeletedDatetime = "
								+ mSelectedDateTime.toString());
						debug("today = " + mToday.toString());
						debug("date = " + date.toLocaleString());

						// Dropping the time part makes the compare day-based; a result of 1 means
						// a future day, which is neither highlighted nor shown.
						DateTime yyyymmdd = DateTime.forDateOnly(
								mSelectedDateTime.getYear(),
								mSelectedDateTime.getMonth(),
								mSelectedDateTime.getDay());

						debug("yyyymmdd = " + yyyymmdd);
						int compareResult = yyyymmdd.compareTo(mToday);

						debug("compareTo = " + compareResult);
						if (compareResult == 1) {
							debug("未来年");
						} else {
							mClockingAct.mRecordCalendarUtil.caldroidFragment
									.setClickBackgroundResourceForDate(
											R.drawable.calendar_cell_bg, date);
							mClockingAct.mRecordCalendarUtil.caldroidFragment
									.notifyDataChange();
							setView();
						}
					}
				});
		mClockingAct.mRecordCalendarUtil.showCalendar(this,
				R.id.clocking_overview_calendar, mClockingAct.mCheckDate);
		
		((ClockingAct)getActivity()).menu.addIgnoredView(mAQuery.id(R.id.clocking_overview_calendar).getView());
	}

	/**
	 * The whole cache is emptied before the lookup, so the lookup always misses and loadData runs.
	 * Nothing happens if no month has been shown yet.
	 */
	public void refresh() {

		mWorkRecordMap.clear();

		// 当前月份的日历不为null时重新加载
		if (monthWorkRecordMap != null) {
			// Clears the cached day map too, since the field and the cache entry are the same
			// object.
			monthWorkRecordMap.clear();
			// 重新获取当前月份
			monthWorkRecordMap = mWorkRecordMap.get(mSelectedDateTime.format(
					MONTH_FORMAT, Locale.getDefault()));
			if (monthWorkRecordMap == null) {
				debug("monthWorkRecordMap == null loadData(mSelectedDateTime)");
				mProgressWrapper.setVisibility(View.VISIBLE);
				loadData();
			} else {
				debug("monthWorkRecordMap != null refreshView");
				setView();
			}
		}
	}

	/**
	 * Runs on the activity's executor and starts an AQuery request with a fresh String-typed
	 * callback.
	 */
	class LoadDataRunnable implements Runnable {

		private String url;

		public LoadDataRunnable(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			debug("loadDataRunnable run");
			MyAjaxCallBack myAjaxCallback = new MyAjaxCallBack();
			myAjaxCallback.url(url).type(String.class);
			mAQuery.ajax(myAjaxCallback);
		}
	}

	private class MyAjaxCallBack extends AjaxCallback<String> {
		@Override
		public void callback(String url, String json, AjaxStatus status) {

			debug("考勤高级版 result=" + json);

			mProgressWrapper.setVisibility(View.GONE);

			try {
				if (status.getCode() == 200) {
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(json);
					} catch (JSONException e) {
						e.printStackTrace();
						// 去掉开头的一个字符后重新解析
						jsonObject = new JSONObject(json.substring(1));
					}

					if (jsonObject.getString("code") != null
							&& "0".equals(jsonObject.getString("code"))) {
						// 信息请求成功
						// 获取信息数据

						String data = jsonObject.getString("data");
						if (data != null) {

							HashMap<String, CheckInRecord> dateHashMap = CheckInRecord
									.json2Map(data);

							if (dateHashMap != null && dateHashMap.size() != 0) {

								debug("dateHashMap != null && dateHashMap.size() != 0");

								// The month key comes from the first day key in the returned map,
								// so all days in one response are stored under that key. A
								// response with no days caches nothing, and setView then finds no
								// month.
								String datetime = dateHashMap.keySet()
										.iterator().next();
								debug("datetime=" + datetime);
								String formatMonthDateStr = new DateTime(
										datetime).format(MONTH_FORMAT,
										Locale.getDefault());
								debug("formatMonthDateStr=" + formatMonthDateStr);

								mWorkRecordMap.put(formatMonthDateStr,
										dateHashMap);
								setPoint();

							}

						}
					} else if (jsonObject.getString("code") != null) {
						// 信息未成功请求，且返回信息包含错误说明
						// 进行错误提示
						ShowServiceMessage.Show(mClockingAct,
								jsonObject.getString("code"));
					}
				} else {
					Toast.makeText(mClockingAct,
							mClockingAct.getResources().getString(R.string.toast_public_connecterror),
							Toast.LENGTH_LONG).show();
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			setView();
		}
	}

	/**
	 * Toggles the row's checkbox and adds the row's point to mBuKaPoints or removes it. The toggle
	 * happens whatever the checkbox's visibility.
	 */
	private class BuKaClickListener implements View.OnClickListener {

		private Point point;

		public BuKaClickListener(Point point) {
			this.point = point;
		}

		@Override
		public void onClick(View v) {
			CheckBox chkBox = (CheckBox) v.findViewById(R.id.chk);
			chkBox.setChecked(!chkBox.isChecked());
			if (chkBox.isChecked()) {
				mBuKaPoints.add(point);
			} else {
				// List.remove(Object) drops the first element equal to this point.
				mBuKaPoints.remove(point);
			}
		}
	}
}
