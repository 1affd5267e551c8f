/*
 * Shows a month calendar of attendance records and, below it, the morning and afternoon status of
 * the selected day, with buttons for appeals and links to record details. Picking a day or
 * changing month updates mSelectedDateTime, and the month is then served from the mWorkRecordMap
 * cache or fetched. A fetch goes loadData, then LoadDataRunnable on the activity's executor, then
 * a blocking AQuery request whose MyAjaxCallBack parses the reply, caches it by month, marks
 * unusual days through setPoint and redraws through setView. The host ClockingAct supplies shared
 * state: the calendar helper, the viewed member id (0 meaning the signed-in user) and a one-shot
 * mCheckDate.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.ClockingRecord;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.clender.CaldroidListener;
import cn.com.pelrovio.projectk.pubv.clender.CalendarHelper;
import cn.com.pelrovio.projectk.util.Basic_Util;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lidroid.xutils.ViewUtils;

import hirondelle.date4j.DateTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be attached to a ClockingAct, since initVariable casts getActivity() to it and every
 * listener reads that activity's fields.
 */
public class WorkRecordFragment extends Fragment {

	/**
	 * Being a constant false, debug() writes nothing; set it to true to send every debug message
	 * to Logcat under TAG.
	 */
	private final boolean DEBUG = false;
	private final String TAG = "zj";

	/**
	 * Host activity, set in initVariable; it owns mCalendarUtil, mExecutorService,
	 * mCurrentMemberId, mCheckDate and menu, which this fragment reads and writes.
	 */
	private ClockingAct mClockingAct;
	/**
	 * Date-only value for the current day, recomputed on every onResume so the future-date check
	 * in onSelectDate follows the device clock across midnight.
	 */
	private DateTime mToday;
	private MyAjaxCallBack mAjaxCallback;
	private AQuery mAQuery;
	private View mProgressWrapper; // 总进度条Wrapper
	private TextView mTxtWorkTime; // 上午时间
	private TextView mTxtWorkTimeStatus; // 上午时间状态
	private TextView mTxtQuittingTime; // 下午时间
	private TextView mTxtQuittingTimeStatus; // 下午时间状态
	private Button mBtnWorkTimeAppeal; // 上午申诉
	private Button mBtnQuittingTimeAppeal; // 下午申诉
	private View mWorktimeWrapper; // 上午时间点击区域
	private View mQuittingtimeWrapper; // 下午时间点击区域
	/**
	 * Drives both the month requested by loadData and the day shown by setCalendarBottom; it is
	 * null until the calendar first reports a month change or a date selection.
	 */
	private DateTime mSelectedDateTime; // 当前选中的日期
	/**
	 * Record shown in the panels; the wrapper click listeners read its action ids, so it must be
	 * updated by setCalendarBottom before those clicks mean anything.
	 */
	private ClockingRecord mCurrentClockingRecord; // 当前选中的工作记录
	/**
	 * Points at the inner map for the selected month inside mWorkRecordMap, whose keys are
	 * "YYYY-MM" strings built with MONTH_FORMAT and whose values map "YYYY-MM-DD" day keys to
	 * records; sharing the inner map means clearing this field also empties that cached month.
	 */
	public HashMap<String, ClockingRecord> monthWorkRecordMap;

	private final String HOUR_FORMAT = "YYYY-MM-DD hh:mm";
	private final String DATE_FORMAT = "YYYY-MM-DD";
	private final String MONTH_FORMAT = "YYYY-MM";

	/**
	 * Parses the day keys in setPoint into Date keys for mPointMap; its "yyyy-MM-dd" pattern
	 * matches the DATE_FORMAT form of those keys.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	// ___________________________________ 数据 ____________________________________ //
	public HashMap<String, HashMap<String, ClockingRecord>> mWorkRecordMap = new HashMap<String, HashMap<String, ClockingRecord>>();
	/**
	 * Maps each day to mark to the color resource to use for it; entries are only added, so days
	 * marked for one load stay marked after later loads.
	 */
	public HashMap<Date, Integer> mPointMap = new HashMap<Date, Integer>();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		debug("WorkRecordFragment onCreateView");
		View v = inflater.inflate(R.layout.clocking_work_record_layout, container, false);
		ViewUtils.inject(v);
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		debug("WorkRecordFragment onDestroy");
		// The point backgrounds are handed to the shared calendar helper and then all background
		// and click marks are cleared, so the activity's calendar does not keep this fragment's
		// highlights after it is destroyed.
		mClockingAct.mCalendarUtil.setBackgroundResourceForDates(mPointMap);
		mClockingAct.mCalendarUtil.clearBackgroundDates();
		mClockingAct.mCalendarUtil.clearClickBackground();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Stored before the refresh check so that a date picked after the day changes is compared
		// against the new today.
		mToday = DateTime.today(TimeZone.getDefault());
		debug("today = " + mToday.toString());
		// The global flag is raised elsewhere, for example after an appeal is submitted, and is
		// reset here once consumed, so only one resume reloads the data.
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
		// Order matters: initView reads views through mClockingAct set by initVariable, and
		// initListener attaches to the views found by initView.
		initVariable();
		initView();
		initListener();
		// The listener is set before showCalendar so that date and month events reported while the
		// calendar is first shown are already handled.
		mClockingAct.mCalendarUtil.setOnClickListener(new CaldroidListener() {
			@Override
			public void onSelectDate(Date date, View view) {
				// Every tap updates the selection, even on a future day; only the highlight and
				// the panel redraw are skipped for such a day.
				mSelectedDateTime = CalendarHelper.convertDateToDateTime(date);

				debug("mSeletedDatetime = " + mSelectedDateTime.toString());
				debug("today = " + mToday.toString());
				debug("date = " + date.toLocaleString());
				// Drops the time part so the comparison with the date-only mToday is by calendar
				// day; a result of 1 means the tapped day is after today.
				DateTime yyyymmdd = DateTime.forDateOnly(mSelectedDateTime.getYear(), mSelectedDateTime.getMonth(), mSelectedDateTime.getDay());
				debug("yyyymmdd = " + yyyymmdd);
				debug("compareTo = " + yyyymmdd.compareTo(mToday));
				if (yyyymmdd.compareTo(mToday) == 1) {
					debug("未来年");
				} else {
					// Highlights the tapped cell, then setView redraws the panels from the cached
					// month without any network request.
					mClockingAct.mCalendarUtil.caldroidFragment.setClickBackgroundResourceForDate(R.drawable.calendar_cell_bg, date);
					mClockingAct.mCalendarUtil.caldroidFragment.notifyDataChange();
					setView();
				}
			}

			@Override
			public void onChangeMonth(int month, int year) {
				debug("onChangeMonth");
				debug("month = " + month + " , year = " + year);
				// First month report: the selection starts at the activity's pending mCheckDate if
				// one was passed in, otherwise at today; mCheckDate is cleared after use so it
				// applies only once.
				if (mSelectedDateTime == null) {
					if (mClockingAct.mCheckDate != null) {
						mSelectedDateTime = mClockingAct.mCheckDate;
						mClockingAct.mCheckDate = null;
					} else {
						// Formatting today with DATE_FORMAT and parsing it back gives a date-only
						// DateTime, matching the form of the other selection values.
						mSelectedDateTime = new DateTime(DateTime.today(TimeZone.getDefault()).format(DATE_FORMAT, Locale.getDefault()));
					}
				} else { // 向前向后滑动
					// On a swipe, a pending mCheckDate still wins. Otherwise, when another month
					// is shown, the selection moves to the 1st of the newly shown month.
					if (mClockingAct.mCheckDate != null) {
						mSelectedDateTime = mClockingAct.mCheckDate;
						mClockingAct.mCheckDate = null;
					} else if (mSelectedDateTime.getYear() != year || (mSelectedDateTime.getMonth() != month)) {
						mSelectedDateTime = new DateTime(year, month, 1, 0, 0, 0, 0);
					}
					// Only produces a debug message; it has no effect on the selection.
					if (mSelectedDateTime.format(DATE_FORMAT).equals(mToday.toString())) {
						debug("今天");
					}
				}
				// Moves the click highlight to whatever day the branches above selected, for
				// example the 1st of a newly swiped-to month.
				mClockingAct.mCalendarUtil.caldroidFragment.setClickBackgroundResourceForDate(R.drawable.calendar_cell_bg, CalendarHelper.convertDateTimeToDate(mSelectedDateTime));
				mClockingAct.mCalendarUtil.caldroidFragment.notifyDataChange();

				// Key is the "YYYY-MM" of the selection, the same form the callback uses when
				// storing, so a month fetched before is reused; only a missing month starts a
				// request.
				monthWorkRecordMap = mWorkRecordMap.get(mSelectedDateTime.format(MONTH_FORMAT, Locale.getDefault()));
				if (monthWorkRecordMap == null) {
					debug("monthWorkRecordMap == null loadData(mSelectedDateTime)");
					mProgressWrapper.setVisibility(View.VISIBLE);
					loadData();
				} else {
					debug("monthWorkRecordMap != null refreshView");
					setView();
				}
			}
		});
		// mCheckDate is passed so the calendar can open at that date, and it is still set here
		// because onChangeMonth clears it only when it runs.
		mClockingAct.mCalendarUtil.showCalendar(this, R.id.clocking_overview_calendar, mClockingAct.mCheckDate);
		((ClockingAct) getActivity()).menu.addIgnoredView(mAQuery.id(R.id.clocking_overview_calendar).getView());
	}

	/**
	 * Must run first in onViewCreated; the ajax callback stored here is separate from the new ones
	 * LoadDataRunnable creates per request.
	 */
	private void initVariable() {
		mClockingAct = (ClockingAct) getActivity();
		mAQuery = new AQuery(getActivity());
		mAjaxCallback = new MyAjaxCallBack();
	}

	/**
	 * Views are looked up through the activity rather than the fragment view, so the layout must
	 * already be attached when onViewCreated runs.
	 */
	private void initView() {
		mProgressWrapper = mClockingAct.findViewById(R.id.clocking_workrecord_progress_wrapper);
		mTxtWorkTime = (TextView) mClockingAct.findViewById(R.id.clocking_workrecord_worktime);
		mTxtWorkTimeStatus = (TextView) mClockingAct.findViewById(R.id.clocking_workrecord_worktime_status);
		mTxtQuittingTime = (TextView) mClockingAct.findViewById(R.id.clocking_workrecord_quittingtime);
		mTxtQuittingTimeStatus = (TextView) mClockingAct.findViewById(R.id.clocking_workrecord_quittingtime_status);
		mBtnWorkTimeAppeal = (Button) mClockingAct.findViewById(R.id.clocking_workrecord_worktime_btn);
		mBtnQuittingTimeAppeal = (Button) mClockingAct.findViewById(R.id.clocking_workrecord_quittingtime_btn);
		mWorktimeWrapper = mClockingAct.findViewById(R.id.clocking_work_record_worktime_wrapper);
		mQuittingtimeWrapper = mClockingAct.findViewById(R.id.clocking_work_record_quittingtime_wrapper);
	}

	/**
	 * The two appeal buttons differ only in type_id (1 for morning, 2 for afternoon); both send
	 * the selected day with its time set to midnight and formatted as a date.
	 */
	private void initListener() {
		mBtnWorkTimeAppeal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An id of 0 means the signed-in user's own records are shown; for any other
				// member a long toast is shown and no appeal screen opens.
				if (mClockingAct.mCurrentMemberId == 0) {
					Intent clockingSubmitItent = new Intent(mClockingAct, ClockingSubmitAct.class);
					clockingSubmitItent.putExtra("type_id", 1);
					int year = mSelectedDateTime.getYear();
					int month = mSelectedDateTime.getMonth();
					int day = mSelectedDateTime.getDay();
					// Rebuilding from year, month and day discards any time part the selection may
					// carry before DATE_FORMAT is applied.
					DateTime start_time = new DateTime(year, month, day, 0, 0, 0, 0);
					clockingSubmitItent.putExtra("start_time", start_time.format(DATE_FORMAT, Locale.getDefault()));
					startActivity(clockingSubmitItent);
				} else {
					Toast.makeText(mClockingAct, "不能代人申诉", Toast.LENGTH_LONG).show();
				}
			}
		});
		mBtnQuittingTimeAppeal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClockingAct.mCurrentMemberId == 0) {
					Intent clockingSubmitItent = new Intent(mClockingAct, ClockingSubmitAct.class);
					clockingSubmitItent.putExtra("type_id", 2);
					int year = mSelectedDateTime.getYear();
					int month = mSelectedDateTime.getMonth();
					int day = mSelectedDateTime.getDay();
					DateTime start_time = new DateTime(year, month, day, 0, 0, 0, 0);
					clockingSubmitItent.putExtra("start_time", start_time.format(DATE_FORMAT, Locale.getDefault()));
					startActivity(clockingSubmitItent);
				} else {
					Toast.makeText(mClockingAct, "不能代人申诉", Toast.LENGTH_LONG).show();
				}
			}
		});
		mWorktimeWrapper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClockingAct.mCurrentMemberId == 0) {
					// A detail screen opens only for the user's own record and only when the
					// morning half has a nonzero action id; the "time" extra tells that screen
					// which half it is showing.
					if (mCurrentClockingRecord != null && mCurrentClockingRecord.getAction_id_start() != 0) {
						Intent workrecordIntent = new Intent(mClockingAct, WorkRecordDetailAct.class);
						workrecordIntent.putExtra("action_id", mCurrentClockingRecord.getAction_id_start());
						workrecordIntent.putExtra("time", "上午");
						startActivity(workrecordIntent);
					}
				}
			}
		});
		mQuittingtimeWrapper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClockingAct.mCurrentMemberId == 0) {
					// Same rules as the morning wrapper, using the afternoon action id.
					if (mCurrentClockingRecord != null && mCurrentClockingRecord.getAction_id_end() != 0) {
						Intent workrecordIntent = new Intent(mClockingAct, WorkRecordDetailAct.class);
						workrecordIntent.putExtra("action_id", mCurrentClockingRecord.getAction_id_end());
						workrecordIntent.putExtra("time", "下午");
						startActivity(workrecordIntent);
					}
				}
			}
		});
	}

	/**
	 * Cheap no-op while DEBUG is false, but the message strings are still built by the callers.
	 */
	void debug(String msg) {
		if (DEBUG) {
			Log.i(TAG, msg);
		}
	}

	/**
	 * Forces a reload of the selected month; nothing happens if no month has been shown yet,
	 * because monthWorkRecordMap is still null then.
	 */
	public void refresh() {
		// Drops every cached month, so months visited before are fetched again when reached.
		mWorkRecordMap.clear();
		if (monthWorkRecordMap != null) {
			// Also empties the inner map it points to, which is already detached from
			// mWorkRecordMap after the clear above.
			monthWorkRecordMap.clear();
			// The cache was just cleared, so this lookup returns null and the branch below always
			// calls loadData.
			monthWorkRecordMap = mWorkRecordMap.get(mSelectedDateTime.format(MONTH_FORMAT, Locale.getDefault()));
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

	/* -- 加载数据 -- */
	public void loadData() {
		// The progress view is hidden again at the start of MyAjaxCallBack.callback, whatever the
		// result.
		mProgressWrapper.setVisibility(View.VISIBLE);
		HashMap<String, Object> requestParams = new HashMap<String, Object>();
		requestParams.put("token", Login_util.getInstance().getToken(getActivity()));
		requestParams.put("year", mSelectedDateTime.getYear()); // 年份
		requestParams.put("month", mSelectedDateTime.getMonth()); // 月份
		// Year and month come from mSelectedDateTime, so that field must be set before any call;
		// the server returns one month per request.
		requestParams.put("source", "3");
		// The member_id parameter is added only when another member is being viewed, so a request
		// without it returns the signed-in user's data.
		if (mClockingAct.mCurrentMemberId != 0) {
			requestParams.put("member_id", mClockingAct.mCurrentMemberId);
			debug("params.put member_id = " + mClockingAct.mCurrentMemberId);
		}
		// Basic_Util.makeUrl builds the request URL from the base address and these parameters.
		String url = Basic_Util.makeUrl(HttpAddress.CLOCKING_WORK_RECORD, requestParams);
		// Runs the request on the activity's executor so the blocking sync call in
		// LoadDataRunnable stays off the caller's thread.
		mClockingAct.mExecutorService.execute(new LoadDataRunnable(url));
	}

	/** 加载数据 */
	class LoadDataRunnable implements Runnable {
		/**
		 * Full request URL, fixed when the runnable is created, so a later change of selection
		 * does not change this request.
		 */
		private String url;

		public LoadDataRunnable(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			debug("loadDataRunnable run url = " + url);
			// A new callback per run keeps each request's url and type separate when several
			// months are requested in quick succession.
			MyAjaxCallBack ajaxCallback = new MyAjaxCallBack();
			ajaxCallback.url(url).type(String.class);
			// AQuery.sync blocks this executor thread until the request completes and callback()
			// has been invoked with the body as a String.
			mAQuery.sync(ajaxCallback);
		}
	}

	/** AjaxCallback 子类 */
	private class MyAjaxCallBack extends AjaxCallback<String> {
		/**
		 * Handles every outcome of a fetch: it hides the progress view, caches and marks the month
		 * on success, shows a message on failure, and always ends with setView.
		 */
		@Override
		public void callback(String url, String object, AjaxStatus status) {
			debug("MyAjaxCallBack  callback");
			debug("status = " + status.getCode());
			debug("object=" + object);
			// Hidden before any parsing so that a caught exception below cannot leave the progress
			// view showing.
			mProgressWrapper.setVisibility(View.GONE);
			try {
				// Only HTTP 200 is parsed; any other status, including a failed connection, shows
				// the connection-error toast instead.
				if (status.getCode() == 200) {
					JSONObject json = null;
					try {
						json = new JSONObject(object);
					} catch (JSONException e) {
						e.printStackTrace();
						// If the body does not parse, one retry is made with its first character
						// removed, for example a stray leading character before the opening brace;
						// a second failure goes to the outer JSONException catch.
						json = new JSONObject(object.substring(1));
					}
					// A code of "0" marks success; any other code is passed to ShowServiceMessage,
					// which displays the matching service message.
					if (json.getString("code") != null && "0".equals(json.getString("code"))) {
						// 没有异常
						String jsonStr = json.getString("data");
						if (jsonStr != null) {
							// ClockingRecord.json4Map turns the data string into records keyed by
							// day; an empty or null result stores nothing, so the month stays
							// uncached and setView shows the no-record state.
							HashMap<String, ClockingRecord> dateHashMap = ClockingRecord.json4Map(jsonStr);
							if (dateHashMap != null && dateHashMap.size() != 0) {
								debug("dateHashMap != null && dateHashMap.size() != 0");
								// The month key comes from whichever day key the map iterates
								// first, so all days in one reply are filed under that month; for
								// a key "YYYY-MM-DD", MONTH_FORMAT yields "YYYY-MM".
								String datetime = dateHashMap.keySet().iterator().next();
								debug("datetime=" + datetime);
								String formatMonthDateStr = new DateTime(datetime).format(MONTH_FORMAT, Locale.getDefault());
								debug("formatMonthDateStr=" + formatMonthDateStr);
								// A later fetch for the same month replaces the stored map, and
								// setPoint then rescans every cached month.
								mWorkRecordMap.put(formatMonthDateStr, dateHashMap);
								setPoint();
							}
						}
					} else { // 异常
						if (json.getString("code") != null) {
							ShowServiceMessage.Show(mClockingAct, json.getString("code"));
						}
					}
				} else {
					// Both catch blocks below only print the trace and fall through, so setView
					// still runs and renders from whatever the cache holds.
					Toast.makeText(mClockingAct, mClockingAct.getResources().getString(R.string.toast_public_connecterror), Toast.LENGTH_LONG).show();
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs after every outcome, so the panels always reflect the cache for the selected
			// day.
			setView();
		}
	}

	/** 根据选中日期设置日历下方的上下午打卡信息 */
	private void setCalendarBottom() {
		// Branch order is fixed: a missing month, then a missing day, then rest day, then no
		// punches at all, then data not imported, and only after those the per-half switches on
		// the unusual type ids.
		debug("selectedDateTime ---------> " + mSelectedDateTime.format(MONTH_FORMAT, Locale.getDefault()));
		// Looked up again rather than trusting the field, so the panels follow mSelectedDateTime
		// even after the month changes.
		monthWorkRecordMap = mWorkRecordMap.get(mSelectedDateTime.format(MONTH_FORMAT, Locale.getDefault()));
		if (monthWorkRecordMap != null) {
			debug("monthWorkRecordMap != null");
			debug("selected date = " + mSelectedDateTime.format(DATE_FORMAT, Locale.getDefault()));
			// Day key is the "YYYY-MM-DD" form of the selection, matching the keys json4Map
			// produced.
			mCurrentClockingRecord = monthWorkRecordMap.get(mSelectedDateTime.format(DATE_FORMAT, Locale.getDefault()));
			debug("selectedWorkRecord " + mCurrentClockingRecord);
			if (mCurrentClockingRecord != null) {
				// Each branch sets only the view properties it names; a color or visibility set
				// for a previously shown day stays until a later branch changes it.
				if (mCurrentClockingRecord.getRest_day() == 1) {
					debug("休息日");
					mProgressWrapper.setVisibility(View.GONE);
					mBtnWorkTimeAppeal.setVisibility(View.GONE);
					mBtnQuittingTimeAppeal.setVisibility(View.GONE);
					mTxtWorkTimeStatus.setVisibility(View.GONE);
					mTxtQuittingTimeStatus.setVisibility(View.GONE);
					mTxtWorkTime.setText("休息日");
					mTxtQuittingTime.setText("休息日");
				} else if (mCurrentClockingRecord.getEmpty_checking_record() == 1) {
					debug("上午下午都未打卡");
					mProgressWrapper.setVisibility(View.GONE);
					mTxtWorkTimeStatus.setVisibility(View.GONE);
					mTxtQuittingTimeStatus.setVisibility(View.GONE);
					mBtnWorkTimeAppeal.setVisibility(View.VISIBLE);
					mBtnQuittingTimeAppeal.setVisibility(View.VISIBLE);
					mTxtWorkTime.setText("无打卡记录");
					mTxtWorkTime.setTextColor(getResources().getColor(R.color.clocking_record_font_color_orange));
					mTxtQuittingTime.setText("无打卡记录");
				} else if (mCurrentClockingRecord.getNo_import() == 1) {
					debug("未导入数据");
					mProgressWrapper.setVisibility(View.GONE);
					mTxtWorkTimeStatus.setVisibility(View.GONE);
					mTxtQuittingTimeStatus.setVisibility(View.GONE);
					mBtnWorkTimeAppeal.setVisibility(View.VISIBLE);
					mBtnQuittingTimeAppeal.setVisibility(View.VISIBLE);
					mTxtWorkTime.setText("未导入数据");
					mTxtWorkTime.setTextColor(getResources().getColor(R.color.clocking_record_font_color_black));
					mTxtQuittingTime.setText("未导入数据");
					mTxtQuittingTime.setTextColor(getResources().getColor(R.color.clocking_record_font_color_black));
				} else {
					/*
					 上午
					 case unusual_type_id
						 -1：无打卡记录 / 补卡未通过
						 0：正常   
						 1：迟到   
						 2：早退   
						 3：请假
						 4：加班
						 5：补卡
						 6：出差
					 */
					switch (mCurrentClockingRecord.getUnusual_type_id_start()) {

					case -1:
						// An action id of 2 on a morning with type -1 is rendered as a rejected
						// make-up punch with the recorded time; any other id falls to the branch
						// below.
						if (mCurrentClockingRecord.getAction_id_start() == 2) {
							debug("上午补卡  未通过");
							mProgressWrapper.setVisibility(View.GONE);
							mTxtWorkTime.setTextColor(getResources().getColor(R.color.clocking_record_font_color_orange));
							mTxtWorkTime.setText(mCurrentClockingRecord.getChecking_time_start());
							mTxtWorkTimeStatus.setVisibility(View.VISIBLE);
							mBtnWorkTimeAppeal.setVisibility(View.GONE);
							mTxtWorkTimeStatus.setText("补卡未通过");
							mTxtWorkTimeStatus.setTextColor(getResources().getColor(R.color.orange));
						} else {
							mProgressWrapper.setVisibility(View.GONE);
							mTxtWorkTime.setTextColor(getResources().getColor(R.color.clocking_record_font_color_orange));
							// "00:00" is treated as no punch, so the time text is replaced by the
							// no-record text instead of showing midnight.
							if ("00:00".equals(mCurrentClockingRecord.getChecking_time_start())) {
								mTxtWorkTime.setText("无打卡记录");
							} else {
								mTxtWorkTime.setText(mCurrentClockingRecord.getChecking_time_start());
							}

							// Action id 0 means no appeal has been filed yet, the only case in
							// this branch that shows the appeal button; any filed appeal shows its
							// state and hides the button.
							if (mCurrentClockingRecord.getAction_id_start() == 0) {
								debug("上午无打卡记录  还未申诉过");
								mTxtWorkTime.setText("无打卡记录");
								mTxtWorkTimeStatus.setVisibility(View.GONE);
								mBtnWorkTimeAppeal.setVisibility(View.VISIBLE);
							} else {
								debug("上午无打卡记录  已经申诉过");
								// Active state 2 is shown as rejected, 0 as pending and 1 as
								// approved; any other value leaves the status view as it was.
								if (mCurrentClockingRecord.getAction_start_active() == 2) { // 被拒绝
									debug("上午无打卡记录  已经被拒绝");
									mTxtWorkTime.setText("无打卡记录");
									mTxtWorkTimeStatus.setVisibility(View.VISIBLE);
									mTxtWorkTimeStatus.setText("补卡未通过");
									mTxtWorkTimeStatus.setTextColor(getResources().getColor(R.color.orange));
									mBtnWorkTimeAppeal.setVisibility(View.GONE);
								} else if (mCurrentClockingRecord.getAction_start_active() == 0) { // 处理中
									debug("上午无打卡记录  处理中");
									mTxtWorkTime.setText("无打卡记录");
									mTxtWorkTimeStatus.setVisibility(View.VISIBLE);
									mTxtWorkTimeStatus.setText("补卡处理中");
									mTxtWorkTimeStatus.setTextColor(getResources().getColor(R.color.blue));
									mBtnWorkTimeAppeal.setVisibility(View.GONE);
								} else if (mCurrentClockingRecord.getAction_start_active() == 1) { // 通过
									debug("上午无打卡记录  补卡通过");
									mTxtWorkTime.setText("无打卡记录");
									mTxtWorkTimeStatus.setVisibility(View.VISIBLE);
									mTxtWorkTimeStatus.setText("补卡通过");
									mTxtWorkTimeStatus.setTextColor(getResources().getColor(R.color.clocking_green));
									mBtnWorkTimeAppeal.setVisibility(View.GONE);
								}
							}
						}
						break;
					// A normal morning hides both the status and the appeal button and shows the
					// punch time in the border color.
					case 0: // 上午打卡成功,正常状态
						debug("上午打过卡(正常状态)");
						mProgressWrapper.setVisibility(View.GONE);
						mTxtWorkTimeStatus.setVisibility(View.GONE);
						mTxtWorkTime.setVisibility(View.VISIBLE);
						mBtnWorkTimeAppeal.setVisibility(View.GONE);
						mTxtWorkTime.setText(mCurrentClockingRecord.getChecking_time_start());
						mTxtWorkTime.setTextColor(getResources().getColor(R.color.clocking_overview_boder));
						break;
					// Late or early cases show the time in orange and offer an appeal only while
					// action id is 0; once filed they show a pending status instead.
					case 1: // 上午迟到
						mProgressWrapper.setVisibility(View.GONE);
						mTxtWorkTime.setTextColor(getResources().getColor(R.color.orange));
						mTxtWorkTime.setText(mCurrentClockingRecord.getChecking_time_start());
						if (mCurrentClockingRecord.getAction_id_start() == 0) {
							debug("上午迟到  还未申诉过");
							mTxtWorkTimeStatus.setVisibility(View.GONE);
							mBtnWorkTimeAppeal.setVisibility(View.VISIBLE);
						} else {
							debug("上午迟到  已经申诉过");
							mTxtWorkTimeStatus.setVisibility(View.VISIBLE);
							mTxtWorkTimeStatus.setText("迟到处理中");
							mTxtWorkTimeStatus.setTextColor(getResources().getColor(R.color.title_blue));
							mBtnWorkTimeAppeal.setVisibility(View.GONE);
						}
						break;
					case 2: // 上午早退
						mProgressWrapper.setVisibility(View.GONE);
						mTxtWorkTime.setTextColor(getResources().getColor(R.color.orange));
						mTxtWorkTime.setText(mCurrentClockingRecord.getChecking_time_start());
						if (mCurrentClockingRecord.getAction_id_start() == 0) {
							debug("上午早退  还未申诉过");
							mTxtWorkTimeStatus.setVisibility(View.GONE);
							mBtnWorkTimeAppeal.setVisibility(View.VISIBLE);
						} else {
							debug("上午早退  已经申诉过");
							mTxtWorkTimeStatus.setVisibility(View.VISIBLE);
							mTxtWorkTimeStatus.setText("早退处理中");
							mTxtWorkTimeStatus.setTextColor(getResources().getColor(R.color.title_blue));
							mBtnWorkTimeAppeal.setVisibility(View.GONE);
						}
						break;
					case 3: // 上午请假
						mProgressWrapper.setVisibility(View.GONE);
						mTxtWorkTime.setTextColor(getResources().getColor(R.color.orange));
						mTxtWorkTime.setText(mCurrentClockingRecord.getChecking_time_start());
						// Leave, overtime, make-up and business-trip cases are driven by the
						// active state alone: 0 pending in blue, 1 approved in green, 2 rejected
						// in orange, and the appeal button is hidden in each.
						if (mCurrentClockingRecord.getAction_start_active() == 0) {
							debug("请假不可能会有为0的状态的可能性,暂时先加一个,以后删除");
							mTxtWorkTimeStatus.setVisibility(View.VISIBLE);
							mTxtWorkTimeStatus.setText("请假处理中");
							mTxtWorkTimeStatus.setTextColor(getResources().getColor(R.color.title_blue));
							mBtnWorkTimeAppeal.setVisibility(View.GONE);
						} else if (mCurrentClockingRecord.getAction_start_active() == 1) {
							debug("上午请假  通过");
							mTxtWorkTimeStatus.setVisibility(View.VISIBLE);
							mBtnWorkTimeAppeal.setVisibility(View.GONE);
							mTxtWorkTimeStatus.setText("请假通过");
							mTxtWorkTimeStatus.setTextColor(getResources().getColor(R.color.clocking_green));
						} else if (mCurrentClockingRecord.getAction_start_active() == 2) {
							debug("上午请假  未通过");
							mTxtWorkTimeStatus.setVisibility(View.VISIBLE);
							mBtnWorkTimeAppeal.setVisibility(View.GONE);
							mTxtWorkTimeStatus.setText("请假未通过");
							mTxtWorkTimeStatus.setTextColor(getResources().getColor(R.color.orange));
						}
						break;
					case 4: // 上午加班
						mProgressWrapper.setVisibility(View.GONE);
						// For overtime and business trips a "00:00" time shows as empty text
						// instead of a time, and the orange color is only applied when a real time
						// is shown.
						if (mCurrentClockingRecord.getChecking_time_start() != null && mCurrentClockingRecord.getChecking_time_start().equals("00:00")) {
							mTxtWorkTime.setText("");
						} else {
							mTxtWorkTime.setTextColor(getResources().getColor(R.color.orange));
							mTxtWorkTime.setText(mCurrentClockingRecord.getChecking_time_start());
						}
						if (mCurrentClockingRecord.getAction_start_active() == 0) {
							debug("加班不可能会有为0的状态的可能性,暂时先加一个,以后删除");
							mTxtWorkTimeStatus.setVisibility(View.VISIBLE);
							mTxtWorkTimeStatus.setText("加班处理中");
							mTxtWorkTimeStatus.setTextColor(getResources().getColor(R.color.title_blue));
							mBtnWorkTimeAppeal.setVisibility(View.GONE);
						} else if (mCurrentClockingRecord.getAction_start_active() == 1) {
							debug("加班请假  通过");
							mTxtWorkTimeStatus.setVisibility(View.VISIBLE);
							mBtnWorkTimeAppeal.setVisibility(View.GONE);
							mTxtWorkTimeStatus.setText("加班通过");
							mTxtWorkTimeStatus.setTextColor(getResources().getColor(R.color.clocking_green));
						} else if (mCurrentClockingRecord.getAction_start_active() == 2) {
							debug("上午加班  未通过");
							mTxtWorkTimeStatus.setVisibility(View.VISIBLE);
							mBtnWorkTimeAppeal.setVisibility(View.GONE);
							mTxtWorkTimeStatus.setText("加班未通过");
							mTxtWorkTimeStatus.setTextColor(getResources().getColor(R.color.orange));
						}
						break;
					case 5: // 上午补卡
						mProgressWrapper.setVisibility(View.GONE);
						mTxtWorkTime.setTextColor(getResources().getColor(R.color.orange));
						mTxtWorkTime.setText(mCurrentClockingRecord.getChecking_time_start());
						if (mCurrentClockingRecord.getAction_start_active() == 0) {
							debug("上午补卡不可能会有为0的状态的可能性,暂时先加一个,以后删除");
							mTxtWorkTimeStatus.setVisibility(View.VISIBLE);
							mBtnWorkTimeAppeal.setVisibility(View.GONE);
							mTxtWorkTimeStatus.setText("补卡处理中");
						} else if (mCurrentClockingRecord.getAction_start_active() == 1) {
							debug("上午补卡  通过");
							mTxtWorkTimeStatus.setVisibility(View.VISIBLE);
							mTxtWorkTimeStatus.setText("补卡通过");
							mTxtWorkTimeStatus.setTextColor(getResources().getColor(R.color.clocking_green));
							mBtnWorkTimeAppeal.setVisibility(View.GONE);
						} else if (mCurrentClockingRecord.getAction_start_active() == 2) {
							debug("上午补卡  未通过");
							mTxtWorkTimeStatus.setVisibility(View.VISIBLE);
							mBtnWorkTimeAppeal.setVisibility(View.GONE);
							mTxtWorkTimeStatus.setText("补卡未通过");
							mTxtWorkTimeStatus.setTextColor(getResources().getColor(R.color.orange));
						}
						break;
					case 6: // 上午出差
						mProgressWrapper.setVisibility(View.GONE);
						if (mCurrentClockingRecord.getChecking_time_start() != null && mCurrentClockingRecord.getChecking_time_start().equals("00:00")) {
							mTxtWorkTime.setText("");
						} else {
							mTxtWorkTime.setTextColor(getResources().getColor(R.color.orange));
							mTxtWorkTime.setText(mCurrentClockingRecord.getChecking_time_start());
						}
						if (mCurrentClockingRecord.getAction_start_active() == 0) {
							debug("加班不可能会有为0的状态的可能性,暂时先加一个,以后删除");
							mTxtWorkTimeStatus.setVisibility(View.VISIBLE);
							mTxtWorkTimeStatus.setText("出差申请处理中");
							mTxtWorkTimeStatus.setTextColor(getResources().getColor(R.color.title_blue));
							mBtnWorkTimeAppeal.setVisibility(View.GONE);
						} else if (mCurrentClockingRecord.getAction_start_active() == 1) {
							debug("出差  通过");
							mTxtWorkTimeStatus.setVisibility(View.VISIBLE);
							mBtnWorkTimeAppeal.setVisibility(View.GONE);
							mTxtWorkTimeStatus.setText("出差申请通过");
							mTxtWorkTimeStatus.setTextColor(getResources().getColor(R.color.clocking_green));
						} else if (mCurrentClockingRecord.getAction_start_active() == 2) {
							debug("出差  未通过");
							mTxtWorkTimeStatus.setVisibility(View.VISIBLE);
							mBtnWorkTimeAppeal.setVisibility(View.GONE);
							mTxtWorkTimeStatus.setText("出差申请未通过");
							mTxtWorkTimeStatus.setTextColor(getResources().getColor(R.color.orange));
						}
						break;
					default:
						break;
					}
					// 下午
					switch (mCurrentClockingRecord.getUnusual_type_id_end()) {

					// The afternoon switch mirrors the morning one, reading the end-side fields
					// and driving the quitting-time views.
					case -1: // 下午补卡不通过
						// For type -1 the afternoon tests the active state for 2 directly, showing
						// the recorded end time with a rejected status.
						if (mCurrentClockingRecord.getAction_end_active() == 2) {
							debug("下午补卡  未通过");
							mProgressWrapper.setVisibility(View.GONE);
							mTxtQuittingTime.setTextColor(getResources().getColor(R.color.orange));
							mTxtQuittingTime.setText(mCurrentClockingRecord.getChecking_time_end());
							mTxtQuittingTimeStatus.setVisibility(View.VISIBLE);
							mTxtQuittingTimeStatus.setText("补卡未通过");
							mTxtQuittingTimeStatus.setTextColor(getResources().getColor(R.color.orange));
							mBtnQuittingTimeAppeal.setVisibility(View.GONE);
						} else {
							mProgressWrapper.setVisibility(View.GONE);
							mTxtQuittingTime.setTextColor(getResources().getColor(R.color.orange));
							// Here "00:00" blanks the text first; the action-id checks below then
							// overwrite it with the no-record text in every branch that sets text.
							if ("00:00".equals(mCurrentClockingRecord.getChecking_time_end())) {
								mTxtQuittingTime.setText("");
							} else {
								mTxtQuittingTime.setText(mCurrentClockingRecord.getChecking_time_end());
							}
							if (mCurrentClockingRecord.getAction_id_end() == 0) {
								debug("下午忘记打卡  还未申诉过");
								mTxtQuittingTime.setText("无打卡记录");
								mTxtQuittingTimeStatus.setVisibility(View.GONE);
								mBtnQuittingTimeAppeal.setVisibility(View.VISIBLE);
							} else {
								if (mCurrentClockingRecord.getAction_end_active() == 2) {
									debug("下午无打卡记录  已经被拒绝");
									mTxtQuittingTime.setText("无打卡记录");
									mTxtQuittingTimeStatus.setVisibility(View.VISIBLE);
									mTxtQuittingTimeStatus.setText("补卡未通过");
									mTxtQuittingTimeStatus.setTextColor(getResources().getColor(R.color.orange));
									mBtnQuittingTimeAppeal.setVisibility(View.GONE);
								} else if (mCurrentClockingRecord.getAction_end_active() == 0) {
									debug("下午无打卡记录  处理中");
									mTxtQuittingTime.setText("无打卡记录");
									mTxtQuittingTimeStatus.setVisibility(View.VISIBLE);
									mTxtQuittingTimeStatus.setText("补卡处理中");
									mTxtQuittingTimeStatus.setTextColor(getResources().getColor(R.color.blue));
									mBtnQuittingTimeAppeal.setVisibility(View.GONE);
								} else if (mCurrentClockingRecord.getAction_end_active() == 1) { // 通过
									debug("下午无打卡记录  补卡通过");
									mTxtQuittingTime.setText("无打卡记录");
									mTxtQuittingTimeStatus.setVisibility(View.VISIBLE);
									mTxtQuittingTimeStatus.setText("补卡通过");
									mTxtQuittingTimeStatus.setTextColor(getResources().getColor(R.color.clocking_green));
									mBtnQuittingTimeAppeal.setVisibility(View.GONE);
								}
							}
						}
						break;
					// A normal afternoon clears the status and appeal button and shows the end
					// punch time in the border color.
					case 0:
						debug("下午打过卡(正常状态)");
						mProgressWrapper.setVisibility(View.GONE);
						mTxtQuittingTimeStatus.setVisibility(View.GONE);
						mTxtQuittingTime.setVisibility(View.VISIBLE);
						mBtnQuittingTimeAppeal.setVisibility(View.GONE);
						mTxtQuittingTime.setText(mCurrentClockingRecord.getChecking_time_end());
						mTxtQuittingTime.setTextColor(getResources().getColor(R.color.clocking_overview_boder));
						break;
					case 1:
						mProgressWrapper.setVisibility(View.GONE);
						mTxtQuittingTime.setTextColor(getResources().getColor(R.color.orange));
						mTxtQuittingTime.setText(mCurrentClockingRecord.getChecking_time_start());
						if (mCurrentClockingRecord.getAction_id_end() == 0) {
							debug("下午迟到  还未申诉过");
							mTxtQuittingTimeStatus.setVisibility(View.GONE);
							mBtnQuittingTimeAppeal.setVisibility(View.VISIBLE);
						} else {
							debug("下午迟到  已申诉过");
							mTxtQuittingTimeStatus.setVisibility(View.VISIBLE);
							mTxtQuittingTimeStatus.setText("迟到处理中");
							mTxtQuittingTimeStatus.setTextColor(getResources().getColor(R.color.title_blue));
							mBtnQuittingTimeAppeal.setVisibility(View.GONE);
						}
						break;
					case 2:
						mProgressWrapper.setVisibility(View.GONE);
						mTxtQuittingTime.setTextColor(getResources().getColor(R.color.orange));
						// Concatenating with an empty string turns a null end time into the text
						// "null" instead of passing null to setText.
						mTxtQuittingTime.setText("" + mCurrentClockingRecord.getChecking_time_end());
						if (mCurrentClockingRecord.getAction_id_end() == 0) {
							debug("下午早退  还未申诉过");
							mTxtQuittingTimeStatus.setVisibility(View.GONE);
							mBtnQuittingTimeAppeal.setVisibility(View.VISIBLE);
						} else {
							debug("下午早退  已申诉过");
							mTxtQuittingTimeStatus.setVisibility(View.VISIBLE);
							mTxtQuittingTimeStatus.setText("早退处理中");
							mTxtQuittingTimeStatus.setTextColor(getResources().getColor(R.color.title_blue));
							mBtnQuittingTimeAppeal.setVisibility(View.GONE);
						}
						break;
					case 3:
						mProgressWrapper.setVisibility(View.GONE);
						mTxtQuittingTime.setTextColor(getResources().getColor(R.color.orange));
						mTxtQuittingTime.setText(mCurrentClockingRecord.getChecking_time_end());
						if (mCurrentClockingRecord.getAction_end_active() == 0) {
							debug("下午请假不可能会有为0的状态的可能性,暂时先加一个,以后删除");
							mTxtQuittingTimeStatus.setVisibility(View.VISIBLE);
							mTxtQuittingTimeStatus.setText("请假处理中");
							mTxtQuittingTimeStatus.setTextColor(getResources().getColor(R.color.title_blue));
							mBtnQuittingTimeAppeal.setVisibility(View.GONE);
						} else if (mCurrentClockingRecord.getAction_end_active() == 1) {
							debug("下午请假  通过");
							mTxtQuittingTimeStatus.setVisibility(View.VISIBLE);
							mTxtQuittingTimeStatus.setText("请假通过");
							mTxtQuittingTimeStatus.setTextColor(getResources().getColor(R.color.clocking_green));
							mBtnQuittingTimeAppeal.setVisibility(View.GONE);
						} else if (mCurrentClockingRecord.getAction_end_active() == 2) {
							debug("下午请假  未通过");
							mTxtQuittingTimeStatus.setVisibility(View.VISIBLE);
							mTxtQuittingTimeStatus.setText("请假未通过");
							mTxtQuittingTimeStatus.setTextColor(getResources().getColor(R.color.orange));
							mBtnQuittingTimeAppeal.setVisibility(View.GONE);
						}
						break;
					case 4:
						mProgressWrapper.setVisibility(View.GONE);
						if (mCurrentClockingRecord.getChecking_time_end() != null && mCurrentClockingRecord.getChecking_time_end().equals("00:00")) {
							mTxtQuittingTime.setText("");
						} else {
							mTxtQuittingTime.setTextColor(getResources().getColor(R.color.orange));
							mTxtQuittingTime.setText(mCurrentClockingRecord.getChecking_time_end());
						}
						if (mCurrentClockingRecord.getAction_end_active() == 0) {
							debug("下午加班不可能会有为0的状态的可能性,暂时先加一个,以后删除");
							mTxtQuittingTimeStatus.setVisibility(View.VISIBLE);
							mTxtQuittingTimeStatus.setText("加班处理中");
							mTxtQuittingTimeStatus.setTextColor(getResources().getColor(R.color.title_blue));
							mBtnQuittingTimeAppeal.setVisibility(View.GONE);
						} else if (mCurrentClockingRecord.getAction_end_active() == 1) {
							debug("下午加班  通过");
							mTxtQuittingTimeStatus.setVisibility(View.VISIBLE);
							mTxtQuittingTimeStatus.setText("加班通过");
							mTxtQuittingTimeStatus.setTextColor(getResources().getColor(R.color.clocking_green));
							mBtnQuittingTimeAppeal.setVisibility(View.GONE);
						} else if (mCurrentClockingRecord.getAction_end_active() == 2) {
							debug("下午加班 未通过");
							mTxtQuittingTimeStatus.setVisibility(View.VISIBLE);
							mTxtQuittingTimeStatus.setText("加班未通过");
							mTxtQuittingTimeStatus.setTextColor(getResources().getColor(R.color.orange));
							mBtnQuittingTimeAppeal.setVisibility(View.GONE);
						}
						break;
					case 5:
						mProgressWrapper.setVisibility(View.GONE);
						mTxtQuittingTime.setTextColor(getResources().getColor(R.color.orange));
						mTxtQuittingTime.setText(mCurrentClockingRecord.getChecking_time_end());
						if (mCurrentClockingRecord.getAction_end_active() == 0) {
							debug("下午补卡不可能会有为0的状态的可能性,暂时先加一个,以后删除");
							mTxtQuittingTimeStatus.setVisibility(View.VISIBLE);
							mTxtQuittingTimeStatus.setText("补卡处理中");
							mTxtQuittingTimeStatus.setTextColor(getResources().getColor(R.color.title_blue));
							mBtnQuittingTimeAppeal.setVisibility(View.GONE);
						} else if (mCurrentClockingRecord.getAction_end_active() == 1) {
							debug("下午补卡  通过");
							mTxtQuittingTimeStatus.setVisibility(View.VISIBLE);
							mTxtQuittingTimeStatus.setText("补卡通过");
							mTxtQuittingTimeStatus.setTextColor(getResources().getColor(R.color.clocking_green));
							mBtnQuittingTimeAppeal.setVisibility(View.GONE);
						} else if (mCurrentClockingRecord.getAction_end_active() == 2) {
							debug("下午补卡  未通过");
							mTxtQuittingTimeStatus.setVisibility(View.VISIBLE);
							mTxtQuittingTimeStatus.setText("补卡未通过");
							mTxtQuittingTimeStatus.setTextColor(getResources().getColor(R.color.orange));
							mBtnQuittingTimeAppeal.setVisibility(View.GONE);
						}
						break;
					case 6:
						mProgressWrapper.setVisibility(View.GONE);
						if (mCurrentClockingRecord.getChecking_time_end() != null && mCurrentClockingRecord.getChecking_time_end().equals("00:00")) {
							mTxtQuittingTime.setText("");
						} else {
							mTxtQuittingTime.setTextColor(getResources().getColor(R.color.orange));
							mTxtQuittingTime.setText(mCurrentClockingRecord.getChecking_time_end());
						}
						if (mCurrentClockingRecord.getAction_end_active() == 0) {
							debug("下午出差不可能会有为0的状态的可能性,暂时先加一个,以后删除");
							mTxtQuittingTimeStatus.setVisibility(View.VISIBLE);
							mTxtQuittingTimeStatus.setText("出差申请处理中");
							mTxtQuittingTimeStatus.setTextColor(getResources().getColor(R.color.title_blue));
							mBtnQuittingTimeAppeal.setVisibility(View.GONE);
						} else if (mCurrentClockingRecord.getAction_end_active() == 1) {
							debug("下午出差申请  通过");
							mTxtQuittingTimeStatus.setVisibility(View.VISIBLE);
							mTxtQuittingTimeStatus.setText("出差申请通过");
							mTxtQuittingTimeStatus.setTextColor(getResources().getColor(R.color.clocking_green));
							mBtnQuittingTimeAppeal.setVisibility(View.GONE);
						} else if (mCurrentClockingRecord.getAction_end_active() == 2) {
							debug("下午出差申请 未通过");
							mTxtQuittingTimeStatus.setVisibility(View.VISIBLE);
							mTxtQuittingTimeStatus.setText("出差申请未通过");
							mTxtQuittingTimeStatus.setTextColor(getResources().getColor(R.color.orange));
							mBtnQuittingTimeAppeal.setVisibility(View.GONE);
						}
						break;

					// Unknown type ids leave the afternoon views exactly as the previous day left
					// them.
					default:
						break;
					}
				}
			} else {
				// The month is cached but this day has no entry: both panels show the no-record
				// text with no status and no appeal button.
				debug("selectedWorkRecord != null  无记录");
				mProgressWrapper.setVisibility(View.GONE);
				mBtnWorkTimeAppeal.setVisibility(View.GONE);
				mBtnQuittingTimeAppeal.setVisibility(View.GONE);
				mTxtWorkTimeStatus.setVisibility(View.GONE);
				mTxtQuittingTimeStatus.setVisibility(View.GONE);
				mTxtWorkTime.setText("无打卡记录");
				mTxtQuittingTime.setText("无打卡记录");
			}
		} else {
			// Nothing is cached for the selected month, for example after a failed or empty fetch,
			// so the panels show the same no-record state.
			debug("monthWorkRecordMap == null  无记录");
			mProgressWrapper.setVisibility(View.GONE);
			mBtnWorkTimeAppeal.setVisibility(View.GONE);
			mBtnQuittingTimeAppeal.setVisibility(View.GONE);
			mTxtWorkTimeStatus.setVisibility(View.GONE);
			mTxtQuittingTimeStatus.setVisibility(View.GONE);
			mTxtWorkTime.setText("无打卡记录");
			mTxtQuittingTime.setText("无打卡记录");
		}
	}

	/** 设置小圆点 */
	private void setPoint() {
		// Scans every cached month, not just the latest one, so marks from earlier months are
		// rebuilt as well.
		debug("setPoint");
		if (mWorkRecordMap != null && mWorkRecordMap.size() != 0) {
			// Outer keys are "YYYY-MM" month strings, inner keys are "YYYY-MM-DD" day strings.
			for (Object object : mWorkRecordMap.keySet()) {
				String dateStr = object.toString();
				HashMap<String, ClockingRecord> monthWorkRecordMap = mWorkRecordMap.get(dateStr);
				if (monthWorkRecordMap != null) {
					Iterator keyIter = monthWorkRecordMap.keySet().iterator();
					while (keyIter.hasNext()) {
						Object key = keyIter.next();
						ClockingRecord clockingRecord = monthWorkRecordMap.get(key);
						// A day is marked only if its data was imported, it is not a rest day, and
						// at least one half has a type id other than 0; for example start 0 and
						// end 1 is marked, start 0 and end 0 is not.
						if (clockingRecord.getNo_import() != 1) {
							if (clockingRecord.getRest_day() != 1) {
								if (clockingRecord.getUnusual_type_id_start() != 0 || clockingRecord.getUnusual_type_id_end() != 0) {
									try {
										// A key that does not parse as yyyy-MM-dd is skipped after
										// printing the trace, leaving the other days marked.
										Date date = sdf.parse(key.toString());
										mPointMap.put(date, R.color.point_orange);
									} catch (ParseException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				}
			}
		}
		// The helper is called only when there is at least one mark, so an empty map never reaches
		// the calendar.
		if (mPointMap != null && mPointMap.size() != 0) {
			mClockingAct.mCalendarUtil.setBackgroundResourceForDates(mPointMap);
		}
	}

	/**
	 * Single entry point for redrawing the panels; callers rely on it after date taps, month
	 * changes and every fetch result.
	 */
	private void setView() {
		setCalendarBottom();
		// Runs after setCalendarBottom so that, while another member is viewed, both appeal
		// buttons end up hidden whatever that method chose.
		if (mClockingAct.mCurrentMemberId != 0) {
			mBtnWorkTimeAppeal.setVisibility(View.GONE);
			mBtnQuittingTimeAppeal.setVisibility(View.GONE);
		}
	}

}
