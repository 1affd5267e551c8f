/*
 * Backs a ViewPager with exactly four ExtraWorkListViewFragment pages. getItem delegates to
 * getFragments, which builds the page list once. For each index it prefers a fragment the
 * FragmentManager already holds under the pager's tag for that index and creates a new one
 * otherwise.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ExtraWorkViewPagerAdapter extends FragmentPagerAdapter{
	private ArrayList<ExtraWorkListViewFragment>  fragments;
	private FragmentManager mFragmentManager;
	public ExtraWorkViewPagerAdapter(FragmentManager fm) {
		super(fm);
		mFragmentManager = fm;
	}

	@Override
	public int getCount() {
		// Fixed page count, also used as the size of the list getFragments builds.
		return 4;
	}
	public ArrayList<ExtraWorkListViewFragment> getFragments() {
		// Fragments are taken from the FragmentManager when restored, or else created, once and lazily,
		// so getItem and callers configuring them through getFragments share the same instances.
		if(fragments==null||fragments.size()==0){
			fragments = new ArrayList<ExtraWorkListViewFragment>();
			for(int i=0;i<getCount();i++){
				ExtraWorkListViewFragment fragment = findRestoredFragment(i);
				if(fragment==null){
					fragment = new ExtraWorkListViewFragment();
				}
				fragments.add(fragment);
			}
		}
		return fragments;
	}
	@Override
	public Fragment getItem(int position) {
		return getFragments().get(position);
	}

	private ExtraWorkListViewFragment findRestoredFragment(int position) {
		List<Fragment> restored = mFragmentManager.getFragments();
		if(restored!=null){
			for(Fragment f : restored){
				// Pager fragments are tagged "android:switcher:<viewId>:<position>". Checking the
				// suffix with the colon included keeps index 1 from matching a tag that ends in
				// ":11".
				if(f instanceof ExtraWorkListViewFragment && f.getTag()!=null
						&& f.getTag().startsWith("android:switcher:") && f.getTag().endsWith(":" + position)){
					return (ExtraWorkListViewFragment) f;
				}
			}
		}
		return null;
	}

}
