/*
 * Builds one equal-width text tab per page of the pager's adapter and keeps the highlight in step
 * with the pager. setViewPager must be called after the pager has its adapter, because it reads
 * the count and titles only once. Clicking a tab calls setCurrentItem, and the page listener
 * installed there calls selectTab, which recolours every child by index.
 */
package cn.com.pelrovio.projectk.act.memberselect;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标签条：按ViewPager适配器的页标题排出等宽的标签，点击标签翻到该页，当前页的标签高亮。
 */
public class PagerTab extends LinearLayout {

	private ViewPager mViewPager;

	public PagerTab(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public PagerTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/**
	 * Each call rebuilds the tabs from the adapter as it is at that moment; later changes to the
	 * adapter don't reach the tabs.
	 */
	public void setViewPager(ViewPager pager) {
		mViewPager = pager;
		// The old tabs are removed first so a second call doesn't add a duplicate row.
		removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A final copy of i is captured so each click listener keeps its own position.
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(15);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position);
				}
			});
			// Width 0 with weight 1 gives every tab an equal share of the row; three tabs take a
			// third each.
			addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// setOnPageChangeListener replaces any page listener already set on the pager.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// The current page is highlighted right away, because no page-change event fires for it.
		selectTab(pager.getCurrentItem());
	}

	/**
	 * Every child must be a TextView, which holds while setViewPager adds all of them. A position
	 * with no matching tab leaves every tab unhighlighted.
	 */
	private void selectTab(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			TextView tab = (TextView) getChildAt(i);
			if (i == position) {
				tab.setTextColor(Color.parseColor("#1E6FD9"));
				tab.setBackgroundColor(Color.WHITE);
			} else {
				tab.setTextColor(Color.parseColor("#555555"));
				tab.setBackgroundColor(Color.TRANSPARENT);
			}
		}
	}
}
