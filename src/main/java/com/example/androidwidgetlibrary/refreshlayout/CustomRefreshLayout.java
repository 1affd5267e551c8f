/*
 * Replaces the pull-to-refresh check with a depth-first search over the whole child tree: refresh
 * starts only when no shown descendant can still scroll up. Hidden or off-screen views are
 * skipped, so a pager page that is not on screen cannot block refresh.
 */
package com.example.androidwidgetlibrary.refreshlayout;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 下拉刷新布局。内容里的列表不是直接子视图（例如放在 ViewPager 的页里）时，
 * 只要屏幕上显示着的任一可滚动视图还能向上滚，就不触发刷新。
 */
public class CustomRefreshLayout extends SwipeRefreshLayout {

	public CustomRefreshLayout(Context context) {
		super(context);
	}

	public CustomRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 进度条四段都用同一种颜色
	 */
	public void setColorScheme(int colorRes) {
		// Passes the same colour resource for all four segments.
		setColorScheme(colorRes, colorRes, colorRes, colorRes);
	}

	@Override
	public boolean canChildScrollUp() {
		for (int i = 0; i < getChildCount(); i++) {
			if (canScrollUp(getChildAt(i))) {
				return true;
			}
		}
		return false;
	}

	private boolean canScrollUp(View view) {
		// getGlobalVisibleRect is false when the view has no on-screen area.
		if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
			return false;
		}
		// Direction -1 means there is still content above to scroll back to.
		if (ViewCompat.canScrollVertically(view, -1)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (canScrollUp(group.getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}
}
