// Stand-in for com.handmark.pulltorefresh.library.PullToRefreshListView of the served pull-to-refresh 2.1.1 (whose copy of this
// one file the build leaves out): the same PullToRefreshAdapterViewBase<ListView>, plus setFailureLoadBg(int, String), which the
// app calls and 2.1.1 lacks, and a refresh begun in code (setRefreshing) calls the refresh listener, which the app's first
// loads rely on and 2.1.1 does not do. With ptrListViewExtrasEnabled (the default) the ListView holds a loading header (list position 0)
// and footer, so the list can scroll while refreshing.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.internal.EmptyViewMethodAccessor;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	private LoadingLayout mHeaderLoadingView;
	private LoadingLayout mFooterLoadingView;
	private FrameLayout mLvFooterLoadingFrame;
	private boolean mListViewExtrasEnabled;

	private LinearLayout mFailureView;
	private ImageView mFailureImage;
	private TextView mFailureText;

	/**
	 * Only the inflation constructor is kept; the library class also has (Context), (Context,
	 * Mode) and (Context, Mode, AnimationStyle) for building it in code.
	 */
	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	/** Shows the drawable and the text as the list's empty view: seen while the list has no rows. */
	public void setFailureLoadBg(int drawableRes, String text) {
		if (mFailureView == null) {
			Context ctx = getContext();
			mFailureView = new LinearLayout(ctx);
			mFailureView.setOrientation(LinearLayout.VERTICAL);
			mFailureView.setGravity(Gravity.CENTER);
			mFailureImage = new ImageView(ctx);
			mFailureText = new TextView(ctx);
			mFailureText.setTextColor(Color.GRAY);
			mFailureText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			mFailureText.setGravity(Gravity.CENTER);
			mFailureView.addView(mFailureImage, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			mFailureView.addView(mFailureText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			mFailureView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			setEmptyView(mFailureView);
		}
		mFailureImage.setImageResource(drawableRes);
		mFailureText.setText(text);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new InternalListView(context, attrs);
		lv.setId(android.R.id.list);
		return lv;
	}

	@Override
	protected void handleStyledAttributes(TypedArray a) {
		super.handleStyledAttributes(a);
		mListViewExtrasEnabled = a.getBoolean(R.styleable.PullToRefresh_ptrListViewExtrasEnabled, true);
		if (!mListViewExtrasEnabled) {
			return;
		}
		FrameLayout headerFrame = new FrameLayout(getContext());
		mHeaderLoadingView = createLoadingLayout(getContext(), Mode.PULL_FROM_START, a);
		mHeaderLoadingView.setVisibility(View.GONE);
		headerFrame.addView(mHeaderLoadingView, frameParams());
		mRefreshableView.addHeaderView(headerFrame, null, false);

		mLvFooterLoadingFrame = new FrameLayout(getContext());
		mFooterLoadingView = createLoadingLayout(getContext(), Mode.PULL_FROM_END, a);
		mFooterLoadingView.setVisibility(View.GONE);
		mLvFooterLoadingFrame.addView(mFooterLoadingView, frameParams());

		if (!a.hasValue(R.styleable.PullToRefresh_ptrScrollingWhileRefreshingEnabled)) {
			setScrollingWhileRefreshingEnabled(true);
		}
	}

	private static FrameLayout.LayoutParams frameParams() {
		return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_HORIZONTAL);
	}

	@Override
	protected LoadingLayoutProxy createLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		LoadingLayoutProxy proxy = super.createLoadingLayoutProxy(includeStart, includeEnd);
		if (mListViewExtrasEnabled) {
			Mode mode = getMode();
			if (includeStart && mode.showHeaderLoadingLayout() && mHeaderLoadingView != null) {
				proxy.addLayout(mHeaderLoadingView);
			}
			if (includeEnd && mode.showFooterLoadingLayout() && mFooterLoadingView != null) {
				proxy.addLayout(mFooterLoadingView);
			}
		}
		return proxy;
	}

	/** A refresh begun in code (setRefreshing) calls the refresh listener too: the app starts its first loads that way. */
	@Override
	protected void onRefreshing(boolean doScroll) {
		showRefreshing(doScroll);
		if (getState() == State.MANUAL_REFRESHING) {
			callRefreshListener();
		}
	}

	@SuppressWarnings("unchecked")
	private void callRefreshListener() {
		try {
			java.lang.reflect.Field one = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
			java.lang.reflect.Field two = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
			one.setAccessible(true);
			two.setAccessible(true);
			OnRefreshListener<ListView> listener = (OnRefreshListener<ListView>) one.get(this);
			OnRefreshListener2<ListView> listener2 = (OnRefreshListener2<ListView>) two.get(this);
			// Every mode but PULL_FROM_END gets onPullDownToRefresh here, whereas the library's
			// dispatch calls it only for PULL_FROM_START and calls neither method for other modes.
			if (listener != null) {
				listener.onRefresh(this);
			} else if (listener2 != null && getCurrentMode() == Mode.PULL_FROM_END) {
				listener2.onPullUpToRefresh(this);
			} else if (listener2 != null) {
				listener2.onPullDownToRefresh(this);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** With rows to show, the refresh indicator moves from above the list into the list's own header (or footer). */
	private void showRefreshing(boolean doScroll) {
		ListAdapter adapter = mRefreshableView.getAdapter();
		if (!mListViewExtrasEnabled || !getShowViewWhileRefreshing() || adapter == null || adapter.isEmpty()) {
			super.onRefreshing(doScroll);
			return;
		}
		super.onRefreshing(false);

		boolean atEnd = isEndMode();
		LoadingLayout origin = atEnd ? getFooterLayout() : getHeaderLayout();
		LoadingLayout inList = atEnd ? mFooterLoadingView : mHeaderLoadingView;
		LoadingLayout other = atEnd ? mHeaderLoadingView : mFooterLoadingView;
		int selection = atEnd ? mRefreshableView.getCount() - 1 : 0;
		int scrollTo = atEnd ? getScrollY() - getFooterSize() : getScrollY() + getHeaderSize();

		origin.reset();
		origin.hideAllViews();
		other.setVisibility(View.GONE);
		inList.setVisibility(View.VISIBLE);
		inList.refreshing();

		if (doScroll) {
			disableLoadingLayoutVisibilityChanges();
			setHeaderScroll(scrollTo);
			mRefreshableView.setSelection(selection);
			smoothScrollTo(0);
		}
	}

	@Override
	protected void onReset() {
		if (!mListViewExtrasEnabled) {
			super.onReset();
			return;
		}
		boolean atEnd = isEndMode();
		LoadingLayout origin = atEnd ? getFooterLayout() : getHeaderLayout();
		LoadingLayout inList = atEnd ? mFooterLoadingView : mHeaderLoadingView;
		int selection = atEnd ? mRefreshableView.getCount() - 1 : 0;
		int scrollTo = atEnd ? getFooterSize() : -getHeaderSize();
		int visible = atEnd ? mRefreshableView.getLastVisiblePosition() : mRefreshableView.getFirstVisiblePosition();

		if (inList.getVisibility() == View.VISIBLE) {
			origin.showInvisibleViews();
			inList.setVisibility(View.GONE);
			if (Math.abs(visible - selection) <= 1 && getState() != State.MANUAL_REFRESHING) {
				mRefreshableView.setSelection(selection);
				setHeaderScroll(scrollTo);
			}
		}
		super.onReset();
	}

	private boolean isEndMode() {
		Mode mode = getCurrentMode();
		return mode == Mode.PULL_FROM_END || mode == Mode.MANUAL_REFRESH_ONLY;
	}

	/**
	 * Unlike the library's inner list, this one does not override dispatchDraw or
	 * dispatchTouchEvent to catch IndexOutOfBoundsException.
	 */
	class InternalListView extends ListView implements EmptyViewMethodAccessor {

		private boolean mAddedLvFooter;

		InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setAdapter(ListAdapter adapter) {
			if (mLvFooterLoadingFrame != null && !mAddedLvFooter) {
				addFooterView(mLvFooterLoadingFrame, null, false);
				mAddedLvFooter = true;
			}
			super.setAdapter(adapter);
		}

		@Override
		public void setEmptyView(View emptyView) {
			PullToRefreshListView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}

		@Override
		protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
				int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
			boolean result = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
					maxOverScrollX, maxOverScrollY, isTouchEvent);
			OverscrollHelper.overScrollBy(PullToRefreshListView.this, deltaX, scrollX, deltaY, scrollY, isTouchEvent);
			return result;
		}
	}
}
