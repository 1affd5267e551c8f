/*
 * Feeds a ViewPager from two parallel lists: the fragment at each position is the page, and the
 * string at the same position is its tab title. Both lists are kept by reference, and the page
 * count comes from the fragment list alone.
 */
package cn.com.pelrovio.projectk.act.memberselect;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 标签页适配器：每页一个Fragment，页标题取自同位置的titles，供PagerTab显示。
 */
public class TabFragmentPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;
	private List<String> titles;

	public TabFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
		super(fm);
		this.fragments = fragments;
		this.titles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// titles must have at least as many entries as fragments, because it is indexed with the
		// same position; a shorter list throws IndexOutOfBoundsException.
		return titles.get(position);
	}
}
