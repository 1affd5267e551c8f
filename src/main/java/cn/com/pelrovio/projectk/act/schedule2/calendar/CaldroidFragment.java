/*
 * Shows a month calendar built in code: a weekday header over a ViewPager whose pages each hold
 * one month's date grid. Page numbers map to months by offset from the initial month at
 * START_PAGE, and each live page keeps its CaldroidGridAdapter in gridAdapters so refreshView can
 * push current selection and marker data to it. Arguments are read in onCreateView; the listener
 * hears page changes as onChangeMonth and date taps as onSelectDate.
 */
package cn.com.pelrovio.projectk.act.schedule2.calendar;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import hirondelle.date4j.DateTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 月历：星期表头加可左右滑动的月份页。参数 "month"（1-12）、"year" 为最先显示的月，
 * "sixWeeksInCalendar" 为每月都排六周。显示的月改变时回调 onChangeMonth(月, 年)，
 * 点日期回调 onSelectDate。
 */
public class CaldroidFragment extends Fragment {

	public static final String DISABLE_DATES = "disableDates";
	public static final String SELECTED_DATES = "selectedDates";
	public static final String MIN_DATE_TIME = "_minDateTime";
	public static final String MAX_DATE_TIME = "_maxDateTime";
	public static final String START_DAY_OF_WEEK = "startDayOfWeek";
	public static final String SIX_WEEKS_IN_CALENDAR = "sixWeeksInCalendar";
	public static final String POINT_DATES = "pointDates";

	/** 月份页数，初始月在中间 */
	private static final int PAGE_COUNT = 2401;
	/**
	 * 1200 pages lie on each side of the initial month, so 100 years can be browsed either way.
	 */
	private static final int START_PAGE = PAGE_COUNT / 2;

	/** 选中日期格的背景图，-1 为使用日期格自己的样式 */
	public static int selectedBackgroundDrawable = -1;

	/** 留给子类的日期格适配器使用的附加数据 */
	protected HashMap<String, Object> extraData = new HashMap<String, Object>();

	/**
	 * -1 until onCreateView fills them from arguments or the current date; pageOf and monthOf need
	 * them set.
	 */
	private int month = -1;
	private int year = -1;
	/**
	 * date4j weekday numbering, 1 being Sunday; it is private and assigned nowhere else, so weeks
	 * start on Sunday.
	 */
	private int startDayOfWeek = 1;
	private boolean sixWeeksInCalendar = true;
	private ArrayList<DateTime> disableDates = new ArrayList<DateTime>();
	private ArrayList<DateTime> selectedDates = new ArrayList<DateTime>();
	private DateTime minDateTime;
	private DateTime maxDateTime;
	private HashMap<String, Object> pointDates = new HashMap<String, Object>();

	private CaldroidListener caldroidListener;
	private ViewPager dateViewPager;
	/**
	 * Keyed by page position, holding only pages the pager currently has instantiated.
	 */
	private final SparseArray<CaldroidGridAdapter> gridAdapters = new SparseArray<CaldroidGridAdapter>();

	public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
		// Each call builds a fresh data map, but the map holds this fragment's own list and map
		// objects and the shared extraData.
		return new CaldroidGridAdapter(getActivity(), month, year, getCaldroidData(), extraData);
	}

	public HashMap<String, Object> getCaldroidData() {
		HashMap<String, Object> caldroidData = new HashMap<String, Object>();
		caldroidData.put(DISABLE_DATES, disableDates);
		caldroidData.put(SELECTED_DATES, selectedDates);
		caldroidData.put(MIN_DATE_TIME, minDateTime);
		caldroidData.put(MAX_DATE_TIME, maxDateTime);
		caldroidData.put(START_DAY_OF_WEEK, startDayOfWeek);
		caldroidData.put(SIX_WEEKS_IN_CALENDAR, sixWeeksInCalendar);
		caldroidData.put(POINT_DATES, pointDates);
		return caldroidData;
	}

	public void setCaldroidListener(CaldroidListener caldroidListener) {
		this.caldroidListener = caldroidListener;
	}

	/**
	 * 选中 dateTime 所在的那一天（只保留一个选中日期）
	 */
	public void setSelectedDateTime(DateTime dateTime) {
		selectedDates.clear();
		// Time fields are zeroed so equals() matches the midnight DateTime values the grid cells
		// hold; the list object itself is kept, so adapters already holding it see the change on
		// their next redraw.
		selectedDates.add(new DateTime(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay(), 0, 0, 0, 0));
	}

	/**
	 * 需要画标记圆点的日期，键为不补零的 "年-月-日"
	 */
	public void setPointDateTime(HashMap<String, Object> pointDates) {
		// The map object is replaced, so grids built earlier keep the old one until refreshView.
		this.pointDates = pointDates;
	}

	/**
	 * 用最新的选中日期、标记等重画所有月份页
	 */
	public void refreshView() {
		HashMap<String, Object> caldroidData = getCaldroidData();
		// Pages not yet instantiated get the current data when the pager creates them.
		for (int i = 0; i < gridAdapters.size(); i++) {
			CaldroidGridAdapter adapter = gridAdapters.valueAt(i);
			adapter.updateToOriginalData(caldroidData);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 翻到 date 所在的月
	 */
	public void moveToDate(Date date) {
		DateTime dateTime = CalendarHelper.convertDateToDateTime(date);
		// dateViewPager exists only between onCreateView and onDestroyView.
		dateViewPager.setCurrentItem(pageOf(dateTime.getMonth(), dateTime.getYear()));
	}

	private int pageOf(int toMonth, int toYear) {
		// Example: initial 3/2024, target 1/2025 gives 1200 + 12 - 2 = 1210.
		return START_PAGE + (toYear - year) * 12 + (toMonth - month);
	}

	/** 第 page 页的月份，[月, 年] */
	private int[] monthOf(int page) {
		// Months counted from year 0; page 1210 from 3/2024 gives index 24288 + 2 + 10 = 24300,
		// i.e. month 24300 % 12 + 1 = 1 and year 24300 / 12 = 2025.
		int index = year * 12 + (month - 1) + (page - START_PAGE);
		return new int[] { index % 12 + 1, index / 12 };
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		Calendar now = Calendar.getInstance();
		if (args != null) {
			// Missing keys fall back to the current month and year; month here is 1-12 while
			// Calendar.MONTH is 0-based.
			month = args.getInt("month", now.get(Calendar.MONTH) + 1);
			year = args.getInt("year", now.get(Calendar.YEAR));
			sixWeeksInCalendar = args.getBoolean(SIX_WEEKS_IN_CALENDAR, true);
		}
		// With no arguments, only the first creation (month still -1) uses the current date; a
		// later view recreation keeps the earlier month.
		if (month == -1) {
			month = now.get(Calendar.MONTH) + 1;
			year = now.get(Calendar.YEAR);
		}

		Context context = getActivity();
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);

		GridView weekdayGrid = new GridView(context);
		weekdayGrid.setNumColumns(7);
		weekdayGrid.setAdapter(new WeekdayArrayAdapter(context, android.R.layout.simple_list_item_1,
				getDaysOfWeek()));
		root.addView(weekdayGrid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		dateViewPager = new MonthViewPager(context);
		dateViewPager.setAdapter(new MonthPagerAdapter());
		// The page listener is attached afterwards, so the initial month is announced by the
		// explicit call below rather than by onPageSelected.
		dateViewPager.setCurrentItem(START_PAGE);
		dateViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				int[] shown = monthOf(position);
				if (caldroidListener != null) {
					caldroidListener.onChangeMonth(shown[0], shown[1]);
				}
			}
		});
		root.addView(dateViewPager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		if (caldroidListener != null) {
			caldroidListener.onChangeMonth(month, year);
		}
		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping the adapters and the pager makes refreshView touch nothing and keeps no
		// references to the destroyed views.
		gridAdapters.clear();
		dateViewPager = null;
	}

	/** 从 startDayOfWeek 起的星期简称 */
	private ArrayList<String> getDaysOfWeek() {
		ArrayList<String> list = new ArrayList<String>();
		SimpleDateFormat format = new SimpleDateFormat("EEE", Locale.getDefault());
		// 2013-02-17 是周日
		DateTime day = new DateTime(2013, 2, 17, 0, 0, 0, 0).plusDays(startDayOfWeek - 1);
		for (int i = 0; i < 7; i++) {
			list.add(format.format(CalendarHelper.convertDateTimeToDate(day)));
			day = day.plusDays(1);
		}
		return list;
	}

	private class MonthPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			int[] shown = monthOf(position);
			final CaldroidGridAdapter adapter = getNewDatesGridAdapter(shown[0], shown[1]);
			// Registered so refreshView reaches this page; destroyItem removes it again.
			gridAdapters.put(position, adapter);
			GridView grid = new MonthGridView(getActivity());
			grid.setNumColumns(7);
			grid.setAdapter(adapter);
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Cells include leading and trailing days of neighbouring months, and tapping
					// one reports that date too.
					DateTime dateTime = (DateTime) adapter.getItem(position);
					if (caldroidListener != null) {
						caldroidListener.onSelectDate(CalendarHelper.convertDateTimeToDate(dateTime), view);
					}
				}
			});
			container.addView(grid);
			return grid;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			gridAdapters.remove(position);
			container.removeView((View) object);
		}
	}

	/** 不滚动、按全部行的高度显示的日期格 */
	private static class MonthGridView extends GridView {
		MonthGridView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// A huge AT_MOST height lets the grid measure every row instead of scrolling; shifting
			// by two keeps the size within MeasureSpec's size bits.
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
		}
	}

	/** 高度取当前各页中最高的一页 */
	private static class MonthViewPager extends ViewPager {
		MonthViewPager(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The first pass adds the month pages, which the height is then taken from.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			int height = 0;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				// Unspecified height yields each page's natural height.
				child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				height = Math.max(height, child.getMeasuredHeight());
			}
			// Re-measures with the tallest page's height as an exact size so the pager wraps its
			// content.
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}
}
