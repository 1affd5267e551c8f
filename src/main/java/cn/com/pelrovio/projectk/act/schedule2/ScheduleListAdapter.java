/*
 * Renders each Event as a row with its title, date, start time and a relative-day label. The list
 * is the caller's own, held by reference, so the caller's changes show after it notifies the
 * adapter. Today's year and day of year are captured once, when the adapter is built, and each row
 * is compared against them.
 */
package cn.com.pelrovio.projectk.act.schedule2;

import android.content.Context;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.util.ViewHolderUtils;

import java.util.ArrayList;
import java.util.List;

public class ScheduleListAdapter extends BaseAdapter {

	private final String YYYYMMDD = "%Y-%m-%d";
	private final String HHMM = "%H:%M";

	/**
	 * The constructor replaces this initial list with the caller's list.
	 */
	private List<Event> mEvents = new ArrayList<Event>();
	private Context mContext;
	private int mTodayYear; // 年份
	/**
	 * This is the zero-based day of the year. Labels compare only within the same year, so a
	 * December 31 event seen on January 1 gets no label.
	 */
	private int mYearDay;

	public ScheduleListAdapter(List<Event> events, Context context) {
		mContext = context;
		mEvents = events;
		Time currentTime = new Time();
		currentTime.set(System.currentTimeMillis());
		mTodayYear = currentTime.year;
		mYearDay = currentTime.yearDay;
	}

	@Override
	public int getCount() {
		return mEvents.size();
	}

	@Override
	public Event getItem(int position) {
		return mEvents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.schedule_list_item, null);
		}
		TextView txtTitle = ViewHolderUtils.get(convertView, R.id.txt_title);
		TextView txtDate = ViewHolderUtils.get(convertView, R.id.date);
		TextView txtDay = ViewHolderUtils.get(convertView, R.id.day);
		TextView txtTime = ViewHolderUtils.get(convertView, R.id.time);

		Event event = getItem(position);
		txtTitle.setText(event.title);
		Time time = new Time();
		// Event.start is in seconds, so it is scaled to milliseconds.
		time.set(event.start * 1000L);
		txtDate.setText(time.format(YYYYMMDD));
		txtTime.setText(time.format(HHMM));

		if (mTodayYear == time.year && mYearDay == time.yearDay) {
			txtDay.setText("今天");
		} else if (mTodayYear == time.year && (mYearDay - 1) == time.yearDay) {
			txtDay.setText("昨天");
		} else if (mTodayYear == time.year && (mYearDay + 1) == time.yearDay) {
			txtDay.setText("明天");
		} else if (mTodayYear == time.year && (mYearDay + 2) == time.yearDay) {
			txtDay.setText("后天");
		} else {
			// The label is cleared explicitly because recycled rows may still carry one from an
			// earlier item.
			txtDay.setText("");
		}

		return convertView;
	}
}
