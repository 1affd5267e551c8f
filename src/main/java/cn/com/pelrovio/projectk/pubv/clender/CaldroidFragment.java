/*
 * Builds a month calendar in code: a title, a weekday header and a ViewPager of month grids. The
 * fields month and year are the anchor shown on page START_PAGE, and monthOf and pageOf convert
 * between page index and month relative to that anchor. The marker map and the selected date are
 * shared by every DateGridAdapter; notifyDataChange refreshes the grids currently built, which
 * gridAdapters tracks by page. onDestroyView makes the shown month the new anchor, so a rebuilt
 * view opens on it.
 */
package cn.com.pelrovio.projectk.pubv.clender;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 考勤用的月历：月份标题、星期表头加左右滑动的月份页，每月六周（参数 sixWeeksInCalendar 为 false 时只排到月末那周）。
 * 参数 "year"、"month"（1-12）为最先显示的月。
 * <ul>
 * <li>setBackgroundResourceForDates 给的日期在格子右上角画标记圆点，颜色为给的颜色资源；</li>
 * <li>setClickBackgroundResourceForDate 给的一个日期用给的背景图显示为选中；</li>
 * <li>改完后调 notifyDataChange 重画。</li>
 * </ul>
 * 显示的月改变时（包括第一次显示）回调 onChangeMonth(月, 年)，点日期回调 onSelectDate。
 */
public class CaldroidFragment extends Fragment {

	/** 月份页数，最先显示的月在正中 */
	private static final int PAGE_COUNT = 2401;
	/**
	 * 2401 / 2 = 1200, leaving 1200 pages (100 years) on each side of the anchor.
	 */
	private static final int START_PAGE = PAGE_COUNT / 2;
	/**
	 * Starts on Sunday to match the first column of each month grid.
	 */
	private static final String[] WEEKDAYS = { "日", "一", "二", "三", "四", "五", "六" };

	/**
	 * -1 means not set; onCreateView fills it from the arguments or from today.
	 */
	private int month = -1;
	private int year = -1;
	private boolean sixWeeksInCalendar = true;
	/** 标记圆点的日期及其颜色资源 */
	private HashMap<DateTime, Integer> backgroundForDateTimeMap = new HashMap<DateTime, Integer>();
	/**
	 * Null means no date is shown as selected.
	 */
	private DateTime clickDateTime;
	private int clickBackgroundResource;

	private CaldroidListener caldroidListener;
	private ViewPager dateViewPager;
	/**
	 * Keyed by page index and holds only the pages the pager currently keeps.
	 */
	private final SparseArray<DateGridAdapter> gridAdapters = new SparseArray<DateGridAdapter>();

	public void setCaldroidListener(CaldroidListener caldroidListener) {
		this.caldroidListener = caldroidListener;
	}

	/**
	 * Returns the live map, so changes made through it show after notifyDataChange.
	 */
	public HashMap<DateTime, Integer> getBackgroundForDateTimeMap() {
		return backgroundForDateTimeMap;
	}

	public void setBackgroundResourceForDates(HashMap<Date, Integer> backgroundForDateMap) {
		for (Map.Entry<Date, Integer> entry : backgroundForDateMap.entrySet()) {
			// Keys are cut to midnight so they equal the midnight DateTimes getView looks up. An
			// entry for the same day is replaced, and entries are never removed here.
			backgroundForDateTimeMap.put(CalendarHelper.convertDateToDateTime(entry.getKey()), entry.getValue());
		}
	}

	/**
	 * 只有一个选中日期，再设时替换前一个
	 */
	public void setClickBackgroundResourceForDate(int backgroundResource, Date date) {
		clickBackgroundResource = backgroundResource;
		clickDateTime = CalendarHelper.convertDateToDateTime(date);
	}

	public void clearclickBackground() {
		// Clears only the date; the background resource is kept for the next selection.
		clickDateTime = null;
	}

	/**
	 * 用最新的标记和选中日期重画已建好的月份页
	 */
	public void notifyDataChange() {
		for (int i = 0; i < gridAdapters.size(); i++) {
			// Only built pages are refreshed; other pages read the current state when they are
			// created.
			gridAdapters.valueAt(i).notifyDataSetChanged();
		}
	}

	/**
	 * 翻到 dateTime 所在的月；日历还没显示时，改为最先显示该月
	 */
	public void moveToDateTime(DateTime dateTime) {
		if (dateViewPager == null) {
			// Before the view exists, moves the anchor and also writes it into the arguments,
			// because onCreateView reads the arguments first and would otherwise restore older
			// values.
			month = dateTime.getMonth();
			year = dateTime.getYear();
			if (getArguments() != null) {
				getArguments().putInt("month", month);
				getArguments().putInt("year", year);
			}
			return;
		}
		// The day is ignored; only the month and year pick the page.
		dateViewPager.setCurrentItem(pageOf(dateTime.getMonth(), dateTime.getYear()));
	}

	public void moveToDate(Date date) {
		moveToDateTime(CalendarHelper.convertDateToDateTime(date));
	}

	private int pageOf(int toMonth, int toYear) {
		// For example, with the anchor at month 11 of year Y, month 2 of Y+1 gives START_PAGE + 12
		// - 9 = START_PAGE + 3.
		return START_PAGE + (toYear - year) * 12 + (toMonth - month);
	}

	/** 第 page 页的 [月, 年] */
	private int[] monthOf(int page) {
		// Counting months from year 0 lets division and remainder carry across year ends. For
		// example, with the anchor at month 12, page START_PAGE + 1 gives month 1 of the next
		// year.
		int index = year * 12 + (month - 1) + (page - START_PAGE);
		return new int[] { index % 12 + 1, index / 12 };
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Calendar now = Calendar.getInstance();
		Bundle args = getArguments();
		if (args != null) {
			// Argument values win, and the current fields serve only as defaults when a key is
			// missing.
			month = args.getInt("month", month);
			year = args.getInt("year", year);
			sixWeeksInCalendar = args.getBoolean("sixWeeksInCalendar", true);
		}
		// Only month is checked; year is always set together with it.
		if (month == -1) {
			month = now.get(Calendar.MONTH) + 1;
			year = now.get(Calendar.YEAR);
		}

		Context context = getActivity();
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);

		final TextView monthTitle = new TextView(context);
		monthTitle.setGravity(Gravity.CENTER);
		monthTitle.setPadding(0, 8, 0, 8);
		monthTitle.setText(year + "年" + month + "月");
		root.addView(monthTitle);

		GridView weekdayGrid = new GridView(context);
		weekdayGrid.setNumColumns(7);
		weekdayGrid.setAdapter(new WeekdayArrayAdapter(context, android.R.layout.simple_list_item_1,
				new ArrayList<String>(Arrays.asList(WEEKDAYS))));
		root.addView(weekdayGrid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		dateViewPager = new MonthViewPager(context);
		dateViewPager.setAdapter(new MonthPagerAdapter());
		// Set before the listener is attached, so the first page fires no onPageSelected;
		// onViewCreated reports the first month instead.
		dateViewPager.setCurrentItem(START_PAGE);
		dateViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				int[] shown = monthOf(position);
				monthTitle.setText(shown[1] + "年" + shown[0] + "月");
				if (caldroidListener != null) {
					caldroidListener.onChangeMonth(shown[0], shown[1]);
				}
			}
		});
		root.addView(dateViewPager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (caldroidListener != null) {
			caldroidListener.onCaldroidViewCreated();
			// Reports the anchor month as the first change.
			caldroidListener.onChangeMonth(month, year);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Reads the current page before the pager is dropped; with the new anchor, page indexes
		// start again from START_PAGE.
		int[] shown = monthOf(dateViewPager.getCurrentItem());
		month = shown[0];
		year = shown[1];
		// These adapters belong to the destroyed view.
		gridAdapters.clear();
		dateViewPager = null;
	}

	/**
	 * 一个月的日期格，从该月 1 日所在周的周日开始
	 */
	private class DateGridAdapter extends BaseAdapter {

		private final int gridMonth;
		private final ArrayList<DateTime> dates = new ArrayList<DateTime>();

		DateGridAdapter(int gridMonth, int gridYear) {
			this.gridMonth = gridMonth;
			DateTime first = new DateTime(gridYear, gridMonth, 1, 0, 0, 0, 0);
			// date4j 的 getWeekDay() 周日为 1
			DateTime day = first.minusDays(first.getWeekDay() - 1);
			int count = first.getWeekDay() - 1 + first.getNumDaysInMonth();
			// Six weeks is a fixed 42 cells; otherwise the count rounds up to whole weeks. For
			// example, 3 lead days plus 31 days gives 34, and (34 + 6) / 7 * 7 = 35.
			count = sixWeeksInCalendar ? 42 : (count + 6) / 7 * 7;
			for (int i = 0; i < count; i++) {
				dates.add(day);
				day = day.plusDays(1);
			}
		}

		@Override
		public int getCount() {
			return dates.size();
		}

		@Override
		public Object getItem(int position) {
			return dates.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SquareTextView cell = convertView instanceof SquareTextView ? (SquareTextView) convertView
					: new SquareTextView(getActivity());
			DateTime dateTime = dates.get(position);
			cell.setGravity(Gravity.CENTER);
			cell.setText(String.valueOf(dateTime.getDay()));
			// Days from the neighbouring months are grey, and today, checked on every call, is
			// blue.
			if (dateTime.getMonth() != gridMonth) {
				cell.setTextColor(getResources().getColor(R.color.caldroid_darker_gray));
			} else if (dateTime.isSameDayAs(CalendarHelper.convertDateToDateTime(new Date()))) {
				cell.setTextColor(getResources().getColor(R.color.title_blue));
			} else {
				cell.setTextColor(Color.BLACK);
			}
			// Cells are reused convertViews, so cells that are not selected must be reset to
			// transparent.
			if (clickDateTime != null && clickDateTime.isSameDayAs(dateTime)) {
				cell.setBackgroundResource(clickBackgroundResource);
			} else {
				cell.setBackgroundColor(Color.TRANSPARENT);
			}
			// Exact key equality works because both sides are midnight DateTimes.
			Integer colorResId = backgroundForDateTimeMap.get(dateTime);
			if (colorResId != null) {
				cell.setCircle(true, colorResId);
			} else {
				cell.setCircle(false);
			}
			return cell;
		}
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
			// Each instantiated page gets a new adapter, registered so notifyDataChange reaches
			// it.
			final DateGridAdapter adapter = new DateGridAdapter(shown[0], shown[1]);
			gridAdapters.put(position, adapter);
			GridView grid = new MonthGridView(getActivity());
			grid.setNumColumns(7);
			grid.setAdapter(adapter);
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (caldroidListener != null) {
						DateTime dateTime = (DateTime) adapter.getItem(position);
						// Turns the midnight DateTime back into a Date in the default time zone.
						caldroidListener.onSelectDate(CalendarHelper.convertDateTimeToDate(dateTime), view);
					}
				}
			});
			grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					if (caldroidListener != null) {
						DateTime dateTime = (DateTime) adapter.getItem(position);
						caldroidListener.onLongClickDate(CalendarHelper.convertDateTimeToDate(dateTime), view);
					}
					// Always consumed, so a long click does not also fire the item click.
					return true;
				}
			});
			container.addView(grid);
			return grid;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removed so notifyDataChange skips pages the pager has dropped.
			gridAdapters.remove(position);
			container.removeView((View) object);
		}
	}

	/** 不滚动、显示全部行的日期格 */
	private static class MonthGridView extends GridView {
		MonthGridView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// AT_MOST with a very large size, shifted to fit the bits MeasureSpec allows for size,
			// makes the grid measure all its rows, so it never scrolls inside the pager.
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
		}
	}

	/** 高度取已建各页中最高的一页 */
	private static class MonthViewPager extends ViewPager {
		MonthViewPager(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The first pass adds the month pages, which the height is then taken from.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// Measures each page with unlimited height, takes the tallest, then measures the pager
			// again at exactly that height, so the pager can wrap its content.
			int height = 0;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				height = Math.max(height, child.getMeasuredHeight());
			}
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}
}
