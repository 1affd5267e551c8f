/*
 * Moves every newly set adapter's pager to page OFFSET, 1000, so swiping backwards works from the
 * start when the adapter reports more than 1000 pages.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class InfiniteViewPager extends ViewPager {
	public static final int OFFSET = 1000;

	public InfiniteViewPager(Context context) {
		super(context);
	}

	public InfiniteViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		setCurrentItem(OFFSET);
	}
	
}
