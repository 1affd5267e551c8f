/*
 * Supplies the four fragments of the overview pager and keeps them in a list, so OverviewFragment
 * can reach each slot through getItem and fill it with data.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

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
        return OverviewFragment.NUMBER_OF_PAGES;
    }

    public ArrayList<OverviewDataFragment> getFragments() {
        if (fragments == null || fragments.size() == 0) {
            fragments = new ArrayList<OverviewDataFragment>();
            for (int i = 0; i < this.getCount(); i++) {
                OverviewDataFragment fragment = new OverviewDataFragment();
                fragments.add(fragment);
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
        // The fragment manager may hand back an existing fragment for this slot, for instance
        // after a restore; storing it keeps getItem pointing at the fragment actually shown.
        Object item = super.instantiateItem(container, position);
        getFragments().set(position, (OverviewDataFragment) item);
        return item;
    }

}
