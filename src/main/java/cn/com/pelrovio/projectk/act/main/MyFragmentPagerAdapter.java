/*
 * Supplies four ScheduleDetailFragment pages to a ViewPager. They are built lazily on the first
 * getFragments or getItem call and kept in one list, so each position always returns the same
 * instance. getItem expects positions 0 to 3.
 */
package cn.com.pelrovio.projectk.act.main;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyFragmentPagerAdapter extends FragmentPagerAdapter
{
	public static final int NUM_OF_PAGER = 4;

	private List<ScheduleDetailFragment> mFragments;

	public MyFragmentPagerAdapter(FragmentManager fm)
	{
		super(fm);
	}

	@Override
	public ScheduleDetailFragment getItem(int position)
	{
		return getFragments().get(position);
	}

	@Override
	public int getCount()
	{
		return NUM_OF_PAGER;
	}

	public List<ScheduleDetailFragment> getFragments()
	{
		// The list is rebuilt only when it is missing or empty, so repeated calls reuse the pages
		// created the first time.
		if (mFragments == null || mFragments.size() == 0)
		{
			mFragments = new ArrayList<ScheduleDetailFragment>();

			for (int i = 0; i < getCount(); i++)
			{
				mFragments.add(new ScheduleDetailFragment());
			}
		}

		return mFragments;
	}
}
