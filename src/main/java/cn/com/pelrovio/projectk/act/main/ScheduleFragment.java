/*
 * Shows a week strip above a pager of day-by-day schedule lists, fetches each month's schedules
 * from the server, and keeps both pagers and the header on one selected day. Both pagers report
 * huge position ranges but reuse a small set of week rows or list adapters, chosen by position
 * modulo four. Tapping or swiping the week strip, or paging the detail lists, changes
 * mCurrentSelectedDate. The adapters for that day and its two neighbours are then filled from the
 * per-day cache, or shown as loading while that month is requested. Responses are sorted, grouped
 * by day into mScheduleHashMap and pushed to the adapters; setup runs in onActivityCreated in a
 * fixed order.
 */
package cn.com.pelrovio.projectk.act.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.clocking.InfiniteViewPager;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.act.schedule.EditEventActivity;
import cn.com.pelrovio.projectk.domain.Schedule;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.clender.InfinitePagerAdapter;
import cn.com.pelrovio.projectk.util.DisplayUtil;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.example.androidwidgetlibrary.refreshlayout.CustomRefreshLayout;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.otto.Subscribe;

import hirondelle.date4j.DateTime;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeSet;

import org.json.JSONObject;

public class ScheduleFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

	private static final String TAG = "ScheduleFragment";
	/**
	 * date4j pattern for year and month; the result is the key stored in mLoadedMonth and the
	 * date_time value sent to the server.
	 */
	private static final String yyyymm = "YYYY-MM";
	/**
	 * Android Time pattern for the per-day cache key; getListViewData builds the same digits with
	 * the date4j pattern "YYYYMMDD", so the two must stay in step.
	 */
	private static final String yyyymmdd = "%Y%m%d";
	private TextSwitcher mHeadLeft;
	private TextSwitcher mHeadLeftWeek;
	private DayViewPagerAdapter mAdapter;
	private DateTime mTime;

	/**
	 * Previously selected day as an Android Time; compared with the new selection to choose the
	 * header slide direction, and its weekDay names the weekday in the header.
	 */
	private Time mLastDateTime;
	private MyFragmentPagerAdapter mDetailViewPagerAdapter;
	private View mRootView;
	private DateTime mToday;
	private DateTime mCurrentSelectedDate;
	private InfiniteViewPager mTopViewPager;
	private InfiniteViewPager mViewPagerDetail;
	private InfinitePagerAdapter mInfinitePagerAdapter;
	/**
	 * Last page selected in the week pager; a smaller new position means a swipe back, and
	 * setIndicator uses it modulo four to find the visible row.
	 */
	private int mTopPagerCurrentPage = 1000;
	/**
	 * The one indicator view currently shown; it is hidden before another is made visible, so at
	 * most one day is marked.
	 */
	private View mCurrentIndicator;
	/**
	 * Last page of the detail pager; comparing a new position with it steps the selected date by
	 * one day.
	 */
	private int mBottomCurrentPosition = 1000;
	private View mBtnRight;
	/**
	 * Set just before the detail pager moves the week pager itself, so the scroll-idle handler
	 * only moves the indicator and leaves the selected date alone.
	 */
	private boolean mTopPagerIsAutoScroll;
	/**
	 * Months already requested; a month is added when its request starts, not when the response
	 * arrives.
	 */
	protected TreeSet<String> mLoadedMonth = new TreeSet<String>();
	/**
	 * Schedules keyed by day; each LinkedHashSet keeps the order in which fillData added them.
	 */
	private HashMap<String, LinkedHashSet<Schedule>> mScheduleHashMap = new HashMap<String, LinkedHashSet<Schedule>>();
	private HttpUtils mHttpUtils;
	private Calendar mCalendar = Calendar.getInstance();
	private LinearLayout mDayRow;
	/**
	 * The four week rows reused by the week pager, looked up by position modulo their count.
	 */
	private ArrayList<View> mDayViews = new ArrayList<View>();
	/**
	 * One list adapter per detail page, in the same order as the fragments of
	 * mDetailViewPagerAdapter.
	 */
	private List<ScheduleDetailsListAdapter> mListAdapters = new ArrayList<ScheduleDetailsListAdapter>();
	private CustomRefreshLayout mRefreshLayout;
	private LinearLayout mWeekRow;

	/**
	 * Groups schedules by the local day of their start, which is in seconds, so it is scaled to
	 * milliseconds. A missing day gets a new set, and each schedule is appended to it, so per-day
	 * order follows the order of the list passed in. A null or empty list changes nothing.
	 */
	private void fillData(List<Schedule> arrayList) {
		if (arrayList != null && arrayList.size() != 0) {
			for (Schedule schedule : arrayList) {
				Time time = new Time();
				time.set(schedule.getStart() * 1000L);
				LinkedHashSet<Schedule> set = mScheduleHashMap.get(time
						.format(yyyymmdd));
				if (set == null) {
					set = new LinkedHashSet<Schedule>();
				}

				set.add(schedule);
				mScheduleHashMap.put(time.format(yyyymmdd), set);
			}
		}
	}

	/**
	 * Builds the header text from the selected date: the month as a Chinese numeral, the month
	 * character, a space and the four-digit year.
	 */
	private String getHeadDate() {
		StringBuffer sb = new StringBuffer();
		switch (Integer.parseInt(mCurrentSelectedDate.getMonth().toString())) {
		case 1:
			sb.append("一");
			break;
		case 2:
			sb.append("二");
			break;
		case 3:
			sb.append("三");
			break;
		case 4:
			sb.append("四");
			break;
		case 5:
			sb.append("五");
			break;
		case 6:
			sb.append("六");
			break;
		case 7:
			sb.append("七");
			break;
		case 8:
			sb.append("八");
			break;
		case 9:
			sb.append("九");
			break;
		case 10:
			sb.append("十");
			break;
		case 11:
			sb.append("十一");
			break;
		case 12:
			sb.append("十二");
			break;
		}
		sb.append("月").append(" ").append(mCurrentSelectedDate.format("YYYY"));
		return sb.toString();
	}

	/**
	 * Names the weekday of mLastDateTime, whose weekDay runs from 0 for Sunday to 6, so the caller
	 * must update mLastDateTime first.
	 */
	private String getHeadWeek() {
		StringBuffer sb = new StringBuffer("星期");
		switch (mLastDateTime.weekDay) {
		case 0:
			sb.append("日");
			break;
		case 1:
			sb.append("一");
			break;
		case 2:
			sb.append("二");
			break;
		case 3:
			sb.append("三");
			break;
		case 4:
			sb.append("四");
			break;
		case 5:
			sb.append("五");
			break;
		case 6:
			sb.append("六");
			break;
		}

		return sb.toString();
	}

	/**
	 * Returns the cached schedules for a day, or null when none were loaded for it.
	 */
	private LinkedHashSet<Schedule> getListViewData(DateTime dateTime) {
		return mScheduleHashMap.get(dateTime.format("YYYYMMDD"));
	}

	/**
	 * Adapter index of the page after i among four; 3 wraps to 0.
	 */
	private int getNext(int i) {
		return (i + 1) % 4;
	}

	/**
	 * Adapter index of the page before i among four; adding 3 instead of subtracting 1 keeps the
	 * result non-negative, so 0 gives 3.
	 */
	private int getPrevious(int i) {
		return (i + 3) % 4;
	}

	/**
	 * Wires the week pager to the four rows, gives each detail fragment its own list adapter and
	 * wraps the detail adapter for endless paging. It then requests today's month, so the views
	 * and pagers from initView must already exist.
	 */
	private void initData() {
		mAdapter = new DayViewPagerAdapter();
		mTopViewPager.setAdapter(mAdapter);
		mDetailViewPagerAdapter = new MyFragmentPagerAdapter(
				getChildFragmentManager());
		mInfinitePagerAdapter = new InfinitePagerAdapter(mDetailViewPagerAdapter);

		for (int i = 0; i < mDetailViewPagerAdapter.getCount(); i++) {
			ScheduleDetailFragment fragment = mDetailViewPagerAdapter
					.getFragments().get(i);
			ScheduleDetailsListAdapter adapter = new ScheduleDetailsListAdapter(
					getActivity(), fragment);
			fragment.setAdapter(adapter);
			mListAdapters.add(adapter);
		}
		mViewPagerDetail.setAdapter(mInfinitePagerAdapter);
		loadData(mToday);
	}

	/**
	 * Builds one week row from mTime and leaves mTime on the Sunday after it, so repeated calls
	 * yield consecutive weeks. date4j counts weekdays from 1 for Sunday to 7 for Saturday. On a
	 * Thursday, weekDay is 5 and the offset 1 - 5 is -4, so mTime moves back four days to Sunday.
	 */
	private LinearLayout initDayViewPager(int pager) {
		int weekDay = mTime.getWeekDay();

		// Move back to the first day of the week before filling the row
		mCalendar.add(Calendar.DATE, 1 - weekDay);
		if ((1 - weekDay) > 0) {
			mTime = mTime.plusDays(Math.abs(1 - weekDay));
		} else if ((1 - weekDay) < 0) {
			mTime = mTime.minusDays(Math.abs(1 - weekDay));
		}
		LinearLayout dayRow = (LinearLayout) getActivity().getLayoutInflater()
				.inflate(R.layout.dayview_row, null);
		// The row is tagged with its Sunday; the week pager listener reads this tag to date the
		// neighbouring weeks.
		dayRow.setTag(mTime.format("YYYY-MM-DD"));
		for (int i = 0; i < 7; i++) {
			boolean yearIsEqual = mTime.getYear().equals(mToday.getYear());
			boolean isToday = mTime.getMonth().equals(mToday.getMonth())
					&& yearIsEqual
					&& mTime.getDay().equals(mToday.getDay());

			LinearLayout dayCell = (LinearLayout) LayoutInflater.from(
					getActivity()).inflate(R.layout.main_schedule_week_item,
					null);
			TextView day = (TextView) dayCell.findViewById(R.id.day);
			View indicator = dayCell.findViewById(R.id.indicator);

			// Each cell's tag holds its date, read back when the cell is tapped or the indicator
			// is placed.
			dayCell.setTag(mTime.format("YYYY-MM-DD"));
			dayCell.setOnClickListener(new OnDayCellClickListener());
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.weight = 1;
			// Today gets the green text colour; every cell starts with a hidden indicator until a
			// selection marks one.
			if (isToday) {
				day.setTextColor(Color.parseColor("#ff549a1f"));
				day.setBackgroundColor(Color.WHITE);
				indicator.setVisibility(View.INVISIBLE);
			} else {
				day.setTextColor(Color.parseColor("#ff333333"));
				day.setBackgroundColor(Color.WHITE);
				indicator.setVisibility(View.INVISIBLE);
			}
			day.setText(mTime.format("D"));
			dayRow.addView(dayCell, layoutParams);
			mTime = mTime.plusDays(1);
		}
		return dayRow;
	}

	/**
	 * Connects pull-to-refresh, both pager listeners and the add button, which opens the event
	 * editor.
	 */
	private void initListener() {
		mRefreshLayout.setOnRefreshListener(this);
		mTopViewPager.setOnPageChangeListener(topPageChangeListener);
		mViewPagerDetail.setOnPageChangeListener(dayDetailPageChangeListener);
		mBtnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View cilckView) {
				Intent intent = new Intent(getActivity(),
						EditEventActivity.class);
				// The editor receives the selected day's midnight in milliseconds in the default
				// time zone.
				intent.putExtra("beginTime", mCurrentSelectedDate
						.getMilliseconds(TimeZone.getDefault()));
				getActivity().startActivity(intent);
			}
		});
	}

	/**
	 * Sets the current week cursor, the selection and today all to today in the default time zone,
	 * and starts mLastDateTime at the same moment.
	 */
	private void initVariable() {
		mHttpUtils = new HttpUtils();
		// With a single request thread, month requests are handled one at a time.
		mHttpUtils.configRequestThreadPoolSize(1);
		mTime = DateTime.today(TimeZone.getDefault());
		mCurrentSelectedDate = DateTime.today(TimeZone.getDefault());
		mToday = DateTime.today(TimeZone.getDefault());
		mLastDateTime = new Time();
		mLastDateTime.set(mCurrentSelectedDate.getMilliseconds(TimeZone
				.getDefault()));
	}

	/**
	 * Finds the header and pager views, fills the weekday header, and builds the four reusable
	 * week rows before any adapter is set.
	 */
	private void initView() {
		mHeadLeft = (TextSwitcher) mRootView.findViewById(R.id.head_left);
		mHeadLeftWeek = (TextSwitcher) mRootView
				.findViewById(R.id.head_left_week);
		mRefreshLayout = (CustomRefreshLayout) mRootView
				.findViewById(R.id.refresh_layout);
		mRefreshLayout.setColorScheme(R.color.refresh_arrow);

		mHeadLeft.setFactory(mYearMonthViewFactory);
		mHeadLeftWeek.setFactory(mWeekViewFactory);

		mBtnRight = mRootView.findViewById(R.id.head_right);

		mWeekRow = (LinearLayout) mRootView.findViewById(R.id.week_container);
		initWeekRow();
		mTopViewPager = (InfiniteViewPager) mRootView
				.findViewById(R.id.day_pager);
		mViewPagerDetail = (InfiniteViewPager) mRootView
				.findViewById(R.id.detail_pager);

		// The first three calls give this week, next week and the week after, since each call
		// leaves mTime on the following Sunday. Row 3 is reset to a day in the previous week.
		// Taken modulo four, page 1000 shows row 0 (this week), 999 shows row 3 (last week) and
		// 1001 shows row 1 (next week).
		for (int i = 0; i < 4; i++) {
			// The last of the four rows shows the previous week
			if (i == 3) {
				mTime = DateTime.today(TimeZone.getDefault()).minusDays(7);
			}
			mDayViews.add(initDayViewPager(i));
		}
		// setCurrentText sets the first header text without an animation.
		mHeadLeft.setCurrentText(getHeadDate());
		setHeadWeek();
	}

	/**
	 * Adds the seven short weekday names. DateFormatSymbols indexes them from 1 for Sunday to 7
	 * for Saturday, which matches rows that start on Sunday.
	 */
	private void initWeekRow() {
		String[] weekdays = new DateFormatSymbols().getShortWeekdays();
		for (int i = 1; i <= 7; i++) {
			TextView textView = (TextView) LayoutInflater.from(getActivity())
					.inflate(R.layout.cell_header, null);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.MATCH_PARENT);
			textView.setText(weekdays[i]);
			textView.setTextSize(12);
			layoutParams.weight = 1;
			layoutParams.setMargins(
					DisplayUtil.dip2px(getActivity(), 1),
					0,
					DisplayUtil
							.dip2px(getActivity(), 1), 0);
			mWeekRow.addView(textView, layoutParams);
		}
	}

	/**
	 * Marks the month as requested before sending, so further moves within the month read the
	 * cache instead of requesting again.
	 */
	private void loadData(DateTime currentDate) {
		mLoadedMonth.add(currentDate.format(yyyymm));

		request(currentDate);
	}

	/**
	 * Same as the one-argument form; the position is not used.
	 */
	private void loadData(DateTime currentDate, int currentPosition) {
		mLoadedMonth.add(currentDate.format(yyyymm));

		request(currentDate);
	}

	/**
	 * Fills the adapter at position with the selected day and the adapters on either side with the
	 * day before and after. At position 1001, adapter 1 gets the selected day, adapter 0 the day
	 * before and adapter 2 the day after, matching the pages next to it.
	 */
	private void refreshAdapters(int position) {
		ScheduleDetailsListAdapter currentAdapter = mListAdapters
				.get(getCurrent(position));
		ScheduleDetailsListAdapter nextAdapter = mListAdapters
				.get(getNext(position));
		ScheduleDetailsListAdapter previousAdapter = mListAdapters
				.get(getPrevious(position));
		currentAdapter.setItems(getListViewData(mCurrentSelectedDate),
				mCurrentSelectedDate.format(yyyymm));
		previousAdapter.setItems(
				getListViewData(mCurrentSelectedDate.minusDays(1)),
				mCurrentSelectedDate.minusDays(1).format(yyyymm));
		nextAdapter.setItems(
				getListViewData(mCurrentSelectedDate.plusDays(1)),
				mCurrentSelectedDate.plusDays(1).format(yyyymm));
		currentAdapter.notifyDataSetChanged();
		nextAdapter.notifyDataSetChanged();
		previousAdapter.notifyDataSetChanged();
	}

	/**
	 * Redraws all list adapters with the items they already hold.
	 */
	private void refreshViewPager() {
		for (int i = 0; i < mListAdapters.size(); i++) {
			mListAdapters.get(i).notifyDataSetChanged();
		}
	}

	/**
	 * Posts a request for one month's schedules with the login token, the month key and fixed
	 * member and source values. The callbacks stop the refresh spinner and redraw the lists
	 * whether the request succeeds or fails.
	 */
	private void request(DateTime currentDate) {
		final String month = currentDate.format(yyyymm);
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("token", Login_util.getInstance()
				.getToken(getActivity()));
		requestParams.addBodyParameter("date_time", month);
		requestParams.addBodyParameter("member_id", "0");
		requestParams.addBodyParameter("source", "3");
		mHttpUtils.send(HttpRequest.HttpMethod.POST, HttpAddress.GET_SCHEDUEL_DATA,
				requestParams, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						mRefreshLayout.setRefreshing(false);
						if (getActivity() != null)
							Toast.makeText(getActivity(), R.string.error_connect,
									Toast.LENGTH_LONG).show();
						refreshViewPager();
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						mRefreshLayout.setRefreshing(false);
						// Only HTTP 200 is parsed; any other status shows the connection error and
						// redraws the lists.
						if (response.statusCode == 200) {
							try {
								JSONObject json = new JSONObject(
										response.result);
								Log.i(TAG, "request callback="
										+ response.result);
								// A code of "0" means data came back; any other code is passed to
								// ShowServiceMessage.
								if (json != null
										&& "0".equals(json.getString("code"))) {
									String dataString = json.getString("data");
									if (dataString == null
											&& "[]".equals(dataString)) {
										return;
									}
									List<Schedule> arrayList = Schedule
											.json2List(dataString);
									// Sorting before fillData matters, because the per-day sets
									// keep insertion order.
									sortData(arrayList);
									fillData(arrayList);
									// Falls back to 1000, the starting position, when the detail
									// position is 0.
									refreshAdapters(mBottomCurrentPosition != 0 ? mBottomCurrentPosition
											: 1000);
								} else {
									ShowServiceMessage.Show(getActivity(),
											json.getString("code"));
								}
								refreshViewPager();
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(getActivity(),
										R.string.error_connect, Toast.LENGTH_LONG)
										.show();
							}
						} else {
							Toast.makeText(getActivity(), R.string.error_connect,
									Toast.LENGTH_LONG).show();
							refreshViewPager();
						}
					}
				});
	}

	/**
	 * Changes the header only when the month or year text differs, so the slide plays only when
	 * the month changes.
	 */
	private void setHeadDate() {
		TextView currentView = (TextView) mHeadLeft.getCurrentView();
		String headDate = getHeadDate();
		if (!headDate.equals(currentView.getText().toString()))
			mHeadLeft.setText(headDate);
	}

	/**
	 * A later day slides the header in from the right and an earlier one from the left. Animations
	 * must be set before the text changes. mLastDateTime is updated before setHeadWeek, which
	 * reads it.
	 */
	private void setHeadLeftAnimation() {
		if (mLastDateTime.toMillis(true) < mCurrentSelectedDate
				.getMilliseconds(TimeZone.getDefault())) {
			mHeadLeft.setInAnimation(getActivity(), R.anim.slide_from_right_in);
			mHeadLeft.setOutAnimation(getActivity(), R.anim.slide_to_left_out);
			mHeadLeftWeek
					.setInAnimation(getActivity(), R.anim.slide_from_right_in);
			mHeadLeftWeek
					.setOutAnimation(getActivity(), R.anim.slide_to_left_out);
		} else {
			mHeadLeft.setInAnimation(getActivity(), R.anim.slide_from_left_in);
			mHeadLeft.setOutAnimation(getActivity(), R.anim.slide_to_right_out);
			mHeadLeftWeek
					.setInAnimation(getActivity(), R.anim.slide_from_left_in);
			mHeadLeftWeek
					.setOutAnimation(getActivity(), R.anim.slide_to_right_out);
		}
		mLastDateTime.set(mCurrentSelectedDate.getMilliseconds(TimeZone
				.getDefault()));
		setHeadDate();
		setHeadWeek();
	}

	private void setHeadWeek() {
		mHeadLeftWeek.setText(getHeadWeek());

	}

	/**
	 * Puts the current detail page and its two neighbours into their loading state.
	 */
	private void showProgress() {
		ScheduleDetailsListAdapter currentAdapter = mListAdapters
				.get(getCurrent(mBottomCurrentPosition));
		ScheduleDetailsListAdapter nextAdapter = mListAdapters
				.get(getNext(mBottomCurrentPosition));
		ScheduleDetailsListAdapter previousAdapter = mListAdapters
				.get(getPrevious(mBottomCurrentPosition));
		currentAdapter.showProgress();
		nextAdapter.showProgress();
		previousAdapter.showProgress();
	}

	/**
	 * Re-sorts every cached day by start time. It copies each set to a list, sorts the list, then
	 * clears and refills the set, since a LinkedHashSet keeps only insertion order.
	 */
	private void sortData() {
		if (mScheduleHashMap != null) {
			final Iterator<Map.Entry<String, LinkedHashSet<Schedule>>> iterator = mScheduleHashMap
					.entrySet().iterator();
			while (iterator.hasNext()) {
				final Map.Entry<String, LinkedHashSet<Schedule>> entry = iterator
						.next();
				LinkedHashSet<Schedule> values = entry.getValue();
				ArrayList<Schedule> schedules = new ArrayList<Schedule>();
				schedules.addAll(values);
				Collections.sort(schedules, new Comparator<Schedule>() {

					@Override
					public int compare(Schedule lhs, Schedule rhs) {
						return lhs.getStart() < rhs.getStart() ? -1
								: (lhs.getStart() > rhs.getStart() ? 1 : 0);
					}
				});
				values.clear();
				values.addAll(schedules);
				Log.i(TAG, "schedules.size=" + values.size());
			}
		}
	}

	private void sortData(List<Schedule> arrayList) {
		// All-day events first, the rest by start time
		Collections.sort(arrayList, new Comparator<Schedule>() {

			@Override
			public int compare(Schedule lhs, Schedule rhs) {
				// An all-day event sorts before a timed one whatever its start; two of the same
				// kind compare by start time.
				if (lhs.isAllDay() != rhs.isAllDay()) {
					return lhs.isAllDay() ? -1 : 1;
				}
				return lhs.getStart() < rhs.getStart() ? -1 : (lhs.getStart() > rhs
						.getStart() ? 1 : 0);
			}
		});
	}

	/**
	 * Adapter index for a detail position; 1000 gives 0.
	 */
	public int getCurrent(int position) {
		return position % 4;
	}

	/**
	 * Bus event carrying a time in milliseconds. It drops every cached day and month, then reloads
	 * only the month of that time, with the visible lists shown as loading meanwhile.
	 */
	@Subscribe
	public void newEvent(Long time) {
		Time t = new Time();
		t.set(time.longValue());
		// Converts through a Time-formatted date string so date4j gets a local calendar day.
		DateTime dateTime = new DateTime(t.format("%Y-%m-%d"));
		showProgress();
		mScheduleHashMap.clear();
		mLoadedMonth.clear();
		mLoadedMonth.add(dateTime.format(yyyymm));
		request(dateTime);
	}

	/**
	 * Order matters: initVariable sets the dates used by initView, initView finds the pagers used
	 * by initData, and listeners are attached last.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initVariable();
		initView();
		initData();
		initListener();
	}

	/**
	 * Registration here and unregistration in onDetach limit bus events to the attached period.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		BusProvider.getInstance().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.main_schedule_layout, null);
		return mRootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		BusProvider.getInstance().unregister(this);
	}

	/**
	 * Pull-to-refresh clears the whole cache and reloads only the selected month; other months are
	 * fetched again when the user reaches them.
	 */
	@Override
	public void onRefresh() {
		mScheduleHashMap.clear();
		mLoadedMonth.clear();
		mLoadedMonth.add(mCurrentSelectedDate.format(yyyymm));
		request(mCurrentSelectedDate);
	}

	/**
	 * Handles the week pager: onPageSelected refills the row next to the new page, and the move to
	 * idle then updates the selection or the indicator.
	 */
	private ViewPager.OnPageChangeListener topPageChangeListener = new ViewPager.OnPageChangeListener() {
		private DateTime mDateTime = DateTime.today(TimeZone.getDefault());
		private String swipe;
		private LinearLayout dayRow;
		private boolean isSwipe;

		@Override
		public void onPageScrollStateChanged(int state) {
			// isSwipe is set only by onPageSelected, so settling without a page change does
			// nothing.
			if (state == ViewPager.SCROLL_STATE_IDLE && isSwipe) {
				// After a user swipe, the selection jumps to the Sunday of the new week, and that
				// day's lists are loaded or read from the cache.
				if (!mTopPagerIsAutoScroll) {
					if (mCurrentIndicator != null)
						mCurrentIndicator.setVisibility(View.INVISIBLE);
					View view = dayRow.getChildAt(0);
					mCurrentIndicator = view.findViewById(R.id.indicator);
					mCurrentIndicator.setVisibility(View.VISIBLE);
					mCurrentSelectedDate = new DateTime(view.getTag()
							.toString());
					ScheduleDetailsListAdapter currentAdapter = mListAdapters
							.get(getCurrent(mBottomCurrentPosition));
					ScheduleDetailsListAdapter nextAdapter = mListAdapters
							.get(getNext(mBottomCurrentPosition));
					ScheduleDetailsListAdapter previousAdapter = mListAdapters
							.get(getPrevious(mBottomCurrentPosition));

					if (!mLoadedMonth.contains(mCurrentSelectedDate
							.format(yyyymm))) {
						currentAdapter.showProgress();
						nextAdapter.showProgress();
						previousAdapter.showProgress();

						loadData(mCurrentSelectedDate, mBottomCurrentPosition);
					} else {
						DateTime nextDateTime = mCurrentSelectedDate.plusDays(1);
						DateTime previousDateTime = mCurrentSelectedDate.minusDays(1);
						currentAdapter.setItems(getListViewData(mCurrentSelectedDate), mCurrentSelectedDate.format(yyyymm));
						nextAdapter.setItems(getListViewData(nextDateTime), nextDateTime.format(yyyymm));
						previousAdapter.setItems(getListViewData(previousDateTime), previousDateTime.format(yyyymm));
						refreshViewPager();
					}
					// Runs after mCurrentSelectedDate changes, so the header reflects the new
					// week's first day.
					setHeadLeftAnimation();
				} else {
					if (mCurrentIndicator != null) {
						mCurrentIndicator.setVisibility(View.INVISIBLE);
					}

					View childAt;
					// After an auto scroll, a move back marks Saturday, the last cell, and a move
					// forward marks Sunday, the first cell, because the detail pager stepped one
					// day across the week edge.
					if (swipe.equals("left")) {
						childAt = dayRow.getChildAt(dayRow.getChildCount() - 1);
					} else {
						childAt = dayRow.getChildAt(0);

					}
					mCurrentIndicator = childAt.findViewById(R.id.indicator);
					mCurrentIndicator.setVisibility(View.VISIBLE);
				}
				mTopPagerIsAutoScroll = false;
			}
			// Cleared on every state change, so only the first idle after a page change acts.
			isSwipe = false;
		}

		@Override
		public void onPageScrolled(int paramInt1, float paramFloat,
				int paramInt2) {
		}

		// Picks the row for the new page and re-dates the row beside it, on the side of the swipe,
		// with the week before or after. Moving from page 1000 to 999 selects row 3 and rewrites
		// row 2, at index 998 % 4, with the week before row 3.
		@Override
		public void onPageSelected(int position) {
			dayRow = (LinearLayout) mDayViews.get(position
					% mDayViews.size());
			LinearLayout instantiatePagerDate = null;
			int instantiateCurrentPosition = 0;
			// Refill the neighbouring row with the week next to the current one
			if (mTopPagerCurrentPage > position) {
				instantiateCurrentPosition = (position - 1)
						% mDayViews.size();
				swipe = "left";
				mDateTime = new DateTime(dayRow.getTag().toString())
						.minusDays(7);
			} else {
				instantiateCurrentPosition = (position + 1)
						% mDayViews.size();
				swipe = "right";
				mDateTime = new DateTime(dayRow.getTag().toString())
						.plusDays(7);
			}
			instantiatePagerDate = (LinearLayout) mDayViews
					.get(instantiateCurrentPosition);
			// The source row's tag is a Sunday, and seven days away is a Sunday too, so the
			// alignment below normally leaves the date unchanged.
			instantiatePagerDate.setTag(mDateTime.format("YYYY-MM-DD"));
			int firstDay = 1 - mDateTime.getWeekDay();
			if (firstDay > 0) {
				mDateTime = mDateTime.plusDays(Math.abs(firstDay));
			} else if (firstDay < 0) {
				mDateTime = mDateTime.minusDays(Math.abs(firstDay));
			}
			for (int i = 0; i < instantiatePagerDate.getChildCount(); i++) {
				LinearLayout dayCell = (LinearLayout) instantiatePagerDate
						.getChildAt(i);
				TextView day = (TextView) dayCell.findViewById(R.id.day);
				dayCell.setTag(mDateTime.format("YYYY-MM-DD"));
				day.setText(mDateTime.format("D"));
				boolean yearIsEqual = mDateTime.getYear().equals(
						mToday.getYear());
				boolean isToday = mDateTime.getMonth().equals(
						mToday.getMonth())
						&& yearIsEqual
						&& mDateTime.getDay().equals(mToday.getDay());
				if (isToday) {
					day.setTextColor(Color.parseColor("#ff549A1F"));
				} else {
					day.setTextColor(Color.parseColor("#ff333333"));
				}
				mDateTime = mDateTime.plusDays(1);
			}
			// Both are read by onPageScrollStateChanged when scrolling settles.
			mTopPagerCurrentPage = position;
			isSwipe = true;
		}

	};

	/**
	 * Handles the detail pager, where each page is one day; direction is decided only by comparing
	 * the new position with mBottomCurrentPosition.
	 */
	ViewPager.OnPageChangeListener dayDetailPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int paramInt) {

		}

		@Override
		public void onPageScrolled(int paramInt1, float paramFloat, int paramInt2) {

		}

		// Looks for the selected day in the visible week row and moves the indicator there. If the
		// day is outside that row, the week pager is moved one page in the same direction and
		// marked as an auto scroll, so its idle handler marks the edge day.
		private void setIndicator(int position) {
			LinearLayout daysRowLayout = (LinearLayout) mDayViews
					.get(mTopPagerCurrentPage % mDayViews.size());

			LinearLayout cellSelected = null;
			for (int i = 0; i < daysRowLayout.getChildCount(); i++) {
				LinearLayout cell = (LinearLayout) daysRowLayout.getChildAt(i);
				DateTime time = new DateTime(cell.getTag().toString());
				if (time.getYear().equals(mCurrentSelectedDate.getYear())
						&& time.getMonth().equals(
								mCurrentSelectedDate.getMonth())
						&& time.getDay().equals(mCurrentSelectedDate.getDay())) {
					cellSelected = cell;
					break;
				}
			}
			// If the selected day is not in the shown week, scroll the week pager
			if (mBottomCurrentPosition > position) {
				if (cellSelected != null) {
					if (mCurrentIndicator != null)
						mCurrentIndicator.setVisibility(View.INVISIBLE);
					mCurrentIndicator = cellSelected
							.findViewById(R.id.indicator);
					mCurrentIndicator.setVisibility(View.VISIBLE);
				} else {
					mTopPagerIsAutoScroll = true;
					mTopViewPager
							.setCurrentItem(mTopViewPager.getCurrentItem() - 1);
				}
			} else if (mBottomCurrentPosition < position) {
				if (cellSelected != null) {
					if (mCurrentIndicator != null)
						mCurrentIndicator.setVisibility(View.INVISIBLE);
					mCurrentIndicator = cellSelected
							.findViewById(R.id.indicator);
					mCurrentIndicator.setVisibility(View.VISIBLE);
				} else {
					mTopPagerIsAutoScroll = true;
					mTopViewPager
							.setCurrentItem(mTopViewPager.getCurrentItem() + 1);
				}
			}
		}

		// Steps the selected date one day toward the swipe and updates the week strip. It then
		// fills the three adapters from the cache or shows them loading while the month is
		// fetched.
		@Override
		public void onPageSelected(int position) {
			if (mBottomCurrentPosition > position) {
				mCurrentSelectedDate = mCurrentSelectedDate.minusDays(1);
			} else if (mBottomCurrentPosition < position) {
				mCurrentSelectedDate = mCurrentSelectedDate.plusDays(1);
			}
			// Must run before mBottomCurrentPosition is updated, because setIndicator compares the
			// old value with position.
			setIndicator(position);
			if (mLoadedMonth
					.contains(mCurrentSelectedDate.format(yyyymm))) {
				refreshAdapters(position);
			} else {
				ScheduleDetailsListAdapter currentAdapter = mListAdapters
						.get(getCurrent(position));
				ScheduleDetailsListAdapter nextAdapter = mListAdapters
						.get(getNext(position));
				ScheduleDetailsListAdapter previousAdapter = mListAdapters
						.get(getPrevious(position));
				currentAdapter.showProgress();
				nextAdapter.showProgress();
				previousAdapter.showProgress();
				loadData(mCurrentSelectedDate, position);
			}
			mBottomCurrentPosition = position;
			setHeadLeftAnimation();
		}

	};

	/**
	 * Makes the two views the month header switcher alternates between.
	 */
	private ViewSwitcher.ViewFactory mYearMonthViewFactory = new ViewSwitcher.ViewFactory() {

		@Override
		public View makeView() {
			return getActivity().getLayoutInflater().inflate(
					R.layout.schedule_head_left, null);
		}
	};

	/**
	 * Makes the two views the weekday header switcher alternates between.
	 */
	private ViewSwitcher.ViewFactory mWeekViewFactory = new ViewSwitcher.ViewFactory() {

		@Override
		public View makeView() {
			return getActivity().getLayoutInflater().inflate(
					R.layout.schedule_head_left_week, null);
		}
	};

	/**
	 * Endless week pager over the four shared rows. Because each row is a single view, the pager
	 * must never keep more than four pages at once, or one row would be added twice.
	 */
	private class DayViewPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View collection, int position, Object view) {
			int currentPosition = position % mDayViews.size();
			((ViewPager) collection).removeView(mDayViews
					.get(currentPosition));
		}

		@Override
		public int getCount() {
			// A huge count lets the pager start near the middle and scroll either way for a long
			// time.
			return Integer.MAX_VALUE;
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			int currentPosition = position % mDayViews.size();
			((ViewPager) collection).addView(mDayViews.get(currentPosition));
			return mDayViews.get(currentPosition);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Tapping a day moves the indicator to it and makes it the selected date. The three detail
	 * adapters around the current detail page are then refilled from the cache, or shown as
	 * loading while the month is requested; the detail pager itself does not move.
	 */
	class OnDayCellClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (mCurrentIndicator != null)
				mCurrentIndicator.setVisibility(View.INVISIBLE);
			mCurrentIndicator = v.findViewById(R.id.indicator);
			String tag = v.getTag().toString();
			Log.i(TAG, "onclick ------------>" + tag);
			mCurrentIndicator.setVisibility(View.VISIBLE);
			mCurrentSelectedDate = new DateTime(tag);
			ScheduleDetailsListAdapter currentAdapter = mListAdapters
					.get(getCurrent(mBottomCurrentPosition));
			ScheduleDetailsListAdapter nextAdapter = mListAdapters
					.get(getNext(mBottomCurrentPosition));
			ScheduleDetailsListAdapter previousAdapter = mListAdapters
					.get(getPrevious(mBottomCurrentPosition));

			if (!mLoadedMonth.contains(mCurrentSelectedDate.format(yyyymm))) {
				currentAdapter.showProgress();
				nextAdapter.showProgress();
				previousAdapter.showProgress();

				loadData(mCurrentSelectedDate, mBottomCurrentPosition);
			} else {
				DateTime nextDateTime = mCurrentSelectedDate.plusDays(1);
				DateTime previousDateTime = mCurrentSelectedDate.minusDays(1);
				currentAdapter.setItems(getListViewData(mCurrentSelectedDate), mCurrentSelectedDate.format(yyyymm));
				nextAdapter.setItems(getListViewData(nextDateTime), nextDateTime.format(yyyymm));
				previousAdapter.setItems(getListViewData(previousDateTime), previousDateTime.format(yyyymm));
				refreshViewPager();
			}
			setHeadLeftAnimation();
		}

	}

}
