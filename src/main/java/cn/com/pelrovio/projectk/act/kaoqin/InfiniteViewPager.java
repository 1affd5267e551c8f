/*
 * Pager that moves to position OFFSET each time an adapter is set, leaving room to swipe both ways
 * if the adapter reports enough pages.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 无限循环滚动
 */
public class InfiniteViewPager extends ViewPager{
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
