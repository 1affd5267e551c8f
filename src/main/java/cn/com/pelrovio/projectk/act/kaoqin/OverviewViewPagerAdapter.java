/*
 * Supplies four reusable OverviewDataFragment pages for the overview pager and keeps handles to
 * them, so callers can push data into the pages directly through getItem.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import cn.com.pelrovio.projectk.act.clocking.OverviewDataFragment;

import java.util.ArrayList;

public class OverviewViewPagerAdapter extends FragmentPagerAdapter {
	private FragmentManager mFragmentManager;
	private ArrayList<OverviewDataFragment> fragments;
	
	public OverviewViewPagerAdapter(FragmentManager fm) {
		super(fm);
		mFragmentManager = fm;
	}


	@Override
	public int getCount() {
		return 4;
	}
	
	public ArrayList<OverviewDataFragment> getFragments() {
		// Built once, lazily, with one new fragment per page.
		if(fragments == null || fragments.size() == 0) {
			fragments = new ArrayList<OverviewDataFragment>();
			for(int i = 0;i < getCount();i++) {
				fragments.add(new OverviewDataFragment());
			}
		}
		return fragments;
	}


	@Override
	public Fragment getItem(int position) {
		return getFragments().get(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object item = super.instantiateItem(container, position);
		// FragmentPagerAdapter may return a fragment already held by the FragmentManager instead
		// of calling getItem, so the slot is replaced with that instance to keep getItem pointing
		// at the page actually shown.
		getFragments().set(position, (OverviewDataFragment) item);
		return item;
	}

}
