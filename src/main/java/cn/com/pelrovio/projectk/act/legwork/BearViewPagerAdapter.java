/*
 * Serves a fixed list of fragments as ViewPager pages: the page count is the list's size, and each
 * position returns the fragment at that index.
 */
package cn.com.pelrovio.projectk.act.legwork;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 以Fragment列表为页面的ViewPager适配器
 */
public class BearViewPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> mFragments;

	public BearViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
