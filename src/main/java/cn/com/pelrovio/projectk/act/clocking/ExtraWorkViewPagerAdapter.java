/*
 * Supplies a fixed set of four list fragments to a ViewPager, creating them once and returning the
 * same instance for an index on every getItem call. After a state restore it picks up the
 * fragments the FragmentManager has already re-created, matching them by tag. Callers that
 * configure the elements of getFragments therefore configure the fragments actually shown.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ExtraWorkViewPagerAdapter extends FragmentPagerAdapter {

	private FragmentManager mFragmentManager;
	private ArrayList<ExtraWorkListViewFragment> fragments;
	public ExtraWorkViewPagerAdapter(FragmentManager fm) {
		super(fm);
		this.mFragmentManager = fm;
	}

	@Override
	public int getCount() {
		// Fixed page count; getFragments builds exactly this many entries.
		return 4;
	}

	public ArrayList<ExtraWorkListViewFragment> getFragments(){
		
		// The list is built once and reused, so getItem returns the same fragment instance for an
		// index every time. Fragments restored by the FragmentManager are taken rather than created.
		if(fragments == null || fragments.size() == 0){
			fragments = new ArrayList<ExtraWorkListViewFragment>();
			for(int i= 0;i<getCount();i++){
				ExtraWorkListViewFragment fragment = findRestoredFragment(i);
				if(fragment == null){
					fragment = new ExtraWorkListViewFragment();
				}
				fragments.add(fragment);
			}
		}
		return fragments;
	}

	@Override
	public Fragment getItem(int index) {
		return getFragments().get(index);
	}

	/**
	 * FragmentPagerAdapter tags its fragments as android:switcher:<view id>:<item id>, and the
	 * item id defaults to the position, so the suffix identifies the page. The colon in the suffix
	 * keeps index 1 from matching a tag ending in :11. Returns the first match, or null when
	 * nothing matches or getFragments returned null.
	 */
	private ExtraWorkListViewFragment findRestoredFragment(int index){
		List<Fragment> restored = mFragmentManager.getFragments();
		if(restored != null){
			for(Fragment f : restored){
				if(f instanceof ExtraWorkListViewFragment && f.getTag() != null
						&& f.getTag().startsWith("android:switcher:") && f.getTag().endsWith(":" + index)){
					return (ExtraWorkListViewFragment) f;
				}
			}
		}
		return null;
	}

}
