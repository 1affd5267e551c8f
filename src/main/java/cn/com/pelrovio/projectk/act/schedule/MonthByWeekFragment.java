/*
 * Builds a month page entirely in code: a title with the year and month, then a seven-column grid
 * whose first row holds weekday names and whose next six rows hold dates. The adapter and the
 * click listener both map a cell position to a date through dayAt, which counts from the first day
 * of the week containing the 1st, so cells before and after the month show neighbouring days.
 * Tapping a date cell sends event type 32 with that day as both start and end through
 * CalendarController.
 */
package cn.com.pelrovio.projectk.act.schedule;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.Time;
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

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * 月视图：按周排出某月的日期，点某天发出跳转事件（32）。
 */
@SuppressLint("ValidFragment")
public class MonthByWeekFragment extends Fragment {

	/**
	 * Normalized to the 1st of the shown month at construction; dayAt reads its weekDay.
	 */
	private final Time mMonth = new Time();
	/**
	 * Captured once at construction, so the today highlight does not follow a date change while
	 * the fragment lives.
	 */
	private final Time mToday = new Time();

	public MonthByWeekFragment() {
		this(System.currentTimeMillis(), false);
	}

	/**
	 * @param initialTime 显示这一时刻所在的月
	 * @param isMiniMonth 小月历（只选日期）
	 */
	public MonthByWeekFragment(long initialTime, boolean isMiniMonth) {
		mMonth.set(initialTime);
		// Moving to day 1 and normalizing sets weekDay to the weekday of the 1st, which the grid
		// offset needs.
		mMonth.monthDay = 1;
		mMonth.normalize(true);
		mToday.set(System.currentTimeMillis());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		TextView title = new TextView(getActivity());
		title.setGravity(Gravity.CENTER);
		title.setTextSize(18);
		title.setTextColor(Color.parseColor("#ff333333"));
		title.setText(mMonth.format("%Y年%m月"));
		root.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		GridView grid = new GridView(getActivity());
		grid.setNumColumns(7);
		grid.setAdapter(new MonthAdapter(inflater));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions 0-6 are the weekday header row and carry no date.
				if (position < 7) {
					return;
				}
				Time day = dayAt(position);
				CalendarController.getInstance(getActivity()).sendEvent(MonthByWeekFragment.this, 32L, day, day,
						-1, 0);
			}
		});
		root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		return root;
	}

	/** 第一行之后的格子对应的日期，从本月1日所在周的第一天开始 */
	private Time dayAt(int position) {
		// Calendar counts Sunday as 1 while Time.weekDay counts it as 0, hence the minus one.
		int firstDayOfWeek = Utils.getFirstDayOfWeekAsCalendar(getActivity()) - 1;
		// Days between the week start and the 1st, with position - 7 skipping the header row.
		// Example: 1st on Wednesday (3), week starting Monday (Calendar 2, minus 1 is 1): offset
		// 2, so position 7 gets monthDay -1, which normalize rolls back to the Monday two days
		// before the 1st.
		int offset = (mMonth.weekDay - firstDayOfWeek + 7) % 7;
		Time day = new Time(mMonth);
		day.monthDay = 1 - offset + (position - 7);
		day.normalize(true);
		return day;
	}

	private class MonthAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;
		private final String[] mWeekdays = new DateFormatSymbols().getShortWeekdays();

		MonthAdapter(LayoutInflater inflater) {
			mInflater = inflater;
		}

		@Override
		public int getCount() {
			// One header row plus six weeks, enough for any month whatever weekday it starts on.
			return 7 + 42;
		}

		@Override
		public Object getItem(int position) {
			return position < 7 ? null : dayAt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position < 7) {
				TextView header = (TextView) mInflater.inflate(R.layout.cell_header, parent, false);
				int weekday = (Utils.getFirstDayOfWeekAsCalendar(getActivity()) - 1 + position) % 7;
				// getShortWeekdays is indexed from Calendar.SUNDAY (1), so adding it to the
				// 0-based weekday picks the right name; with Monday first, position 0 reads index
				// 2.
				header.setText(mWeekdays[weekday + Calendar.SUNDAY]);
				return header;
			}
			TextView cell = (TextView) mInflater.inflate(R.layout.cell_day, parent, false);
			Time day = dayAt(position);
			cell.setText(String.valueOf(day.monthDay));
			// Today wins over the outside-the-month grey; comparing year and yearDay ignores the
			// time of day.
			if (day.year == mToday.year && day.yearDay == mToday.yearDay) {
				cell.setTextColor(Color.parseColor("#fffb6a59"));
			} else if (day.month != mMonth.month) {
				cell.setTextColor(Color.parseColor("#ffbbbbbb"));
			} else {
				cell.setTextColor(Color.parseColor("#ff333333"));
			}
			return cell;
		}
	}
}
