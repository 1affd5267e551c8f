/*
 * Wraps another PagerAdapter so that a ViewPager sees Integer.MAX_VALUE pages, and passes every
 * call on to the wrapped adapter. Positions given to instantiateItem and destroyItem are folded
 * into the wrapped adapter's range by a modulo of its real count.
 */
package cn.com.pelrovio.projectk.pubv.clender;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 实现viewPage 无限滑动
 * 
 * 使用方法：在adapter前加下
 * */
public class InfinitePagerAdapter extends PagerAdapter
{
    private PagerAdapter adapter;

    public InfinitePagerAdapter(PagerAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // Uses the same folding as instantiateItem, so a page is destroyed at the index it was
        // created with. A wrapped adapter with no pages makes the modulo divide by zero.
        adapter.destroyItem(container, position % getRealCount(), object);
    }

    @Override
    public void finishUpdate(ViewGroup container)
    {
        adapter.finishUpdate(container);
    }

    @Override
    public int getCount()
    {
        return Integer.MAX_VALUE;
    }

    public int getRealCount()
    {
        return adapter.getCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // With 5 real pages, position 12 maps to 12 % 5 = 2, so the pages repeat in a cycle.
        return adapter.instantiateItem(container, position % getRealCount());
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return adapter.isViewFromObject(view, object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader)
    {
        adapter.restoreState(state, loader);
    }

    @Override
    public Parcelable saveState()
    {
        return adapter.saveState();
    }

    @Override
    public void startUpdate(ViewGroup container)
    {
        adapter.startUpdate(container);
    }
}
