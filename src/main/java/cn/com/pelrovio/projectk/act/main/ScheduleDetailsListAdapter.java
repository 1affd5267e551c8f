/*
 * Lists one day's schedules on a ScheduleDetailFragment page and drives that page's progress,
 * empty and list states. setItems stores the set and date and picks the state; getView draws each
 * row as a time or an all-day mark on a vertical line. When a day is empty, the loaded-month set
 * of the ScheduleFragment held by MainActivity decides whether to show no data or keep loading.
 */
package cn.com.pelrovio.projectk.act.main;

import android.content.Context;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.domain.Schedule;
import cn.com.pelrovio.projectk.util.ViewHolderUtils;

import java.util.HashSet;

public class ScheduleDetailsListAdapter extends BaseAdapter
{
	private Context mContext;
	private ScheduleDetailFragment mFragment;
	private HashSet<Schedule> mSchedules = new HashSet<Schedule>();
	private Time mTime;
	private String mDate;
	private ScheduleFragment mScheduleFragment;

	public ScheduleDetailsListAdapter(Context context, ScheduleDetailFragment fragment)
	{
		mContext = context;
		mFragment = fragment;
		mTime = new Time();
		// Requires the context to be a MainActivity whose mFragments entry at index 1 is a
		// ScheduleFragment; otherwise the cast throws.
		mScheduleFragment = (ScheduleFragment) ((MainActivity) context).mFragments.get(1);
	}

	@Override
	public int getCount()
	{
		return mSchedules == null ? 0 : mSchedules.size();
	}

	@Override
	public Schedule getItem(int position)
	{
		// Converts the set to an array on each call, so row order follows the HashSet's iteration
		// order.
		return (Schedule) mSchedules.toArray()[position];
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.main_schedule_list_item, null);
		}

		ImageView circle = ViewHolderUtils.get(convertView, R.id.circle);
		View topLine = ViewHolderUtils.get(convertView, R.id.top_line);
		View bottomLine = ViewHolderUtils.get(convertView, R.id.bottom_line);
		TextView txtDate = ViewHolderUtils.get(convertView, R.id.date);
		TextView txtTitle = ViewHolderUtils.get(convertView, R.id.title);

		Schedule schedule = getItem(position);

		if (schedule.isAllDay())
		{
			circle.setImageResource(R.drawable.circle_solid);
			txtDate.setText("全天");
		}
		else
		{
			circle.setImageResource(R.drawable.circle_hollow);
			// start is in seconds. Multiplying by 1000L keeps the arithmetic in long and gives
			// milliseconds for Time.
			mTime.set(schedule.getStart() * 1000L);
			txtDate.setText(mTime.format("%H:%M"));
		}
		txtTitle.setText(schedule.getTitle());

		// With a single row, position 0 is both first and last, so both connector lines end up
		// hidden. Otherwise only the first row hides its top line and only the last row hides its
		// bottom line.
		if (getCount() <= 1)
		{
			topLine.setVisibility(View.INVISIBLE);
			bottomLine.setVisibility(View.INVISIBLE);
		}
		if (position == 0)
			topLine.setVisibility(View.INVISIBLE);
		else
			topLine.setVisibility(View.VISIBLE);
		if (position == getCount() - 1)
			bottomLine.setVisibility(View.INVISIBLE);
		else
			bottomLine.setVisibility(View.VISIBLE);

		return convertView;
	}

	public void setItems(HashSet<Schedule> items, String date)
	{
		mSchedules = items;
		mDate = date;
		if (mSchedules == null || mSchedules.size() == 0)
		{
			// A null or empty set shows no-data only when mDate is already in mLoadedMonth;
			// otherwise the page shows progress.
			if (mScheduleFragment.mLoadedMonth.contains(mDate))
			{
				showNoData();
			}
			else
			{
				showProgress();
			}
		}
		else
		{
			showListView();
		}
	}

	protected void showListView()
	{
		mFragment.showListView();
	}

	protected void showNoData()
	{
		mFragment.showNoData();
	}

	protected void showProgress()
	{
		mFragment.showProgress();
	}
}
