/*
 * Two layers fill this view. The behind layer holds the menu and is measured narrower by
 * behindOffset; the above layer holds the content and is shifted right with setTranslationX. All
 * movement goes through setOffset, which clamps to [0, menu width], shows or hides the menu and
 * fades it. moveTo either jumps or animates to a target. Touches are intercepted only for
 * horizontal drags allowed by canStartDrag, and on release the menu settles by fling speed or by
 * position. attachToActivity must run after the activity's content view is set.
 */
package com.example.androidwidgetlibrary.slidingmenu2;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 左侧滑出菜单。attachToActivity 把界面原来的内容放进本视图的上层，setMenu 的布局放在下层；
 * 打开时上层右移，只留下 behindOffset 宽的一条。手指左右滑动拖动上层，松手时停到打开或关闭。
 * addIgnoredView 加入的视图上的滑动不拖动菜单（如其中的 ViewPager、日历）。
 */
public class SlidingMenu extends ViewGroup {

	/** attachToActivity 的方式：只替换内容区（标题栏以下） */
	public static final int SLIDING_CONTENT = 1;
	/** 菜单在左侧 */
	public static final int LEFT = 0;
	/** 只能从左边缘拉开 */
	public static final int TOUCHMODE_MARGIN = 0;
	/** 在内容的任意位置都能拉开 */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** 不能用手势拉开 */
	public static final int TOUCHMODE_NONE = 2;

	/**
	 * Settle animation length in milliseconds.
	 */
	private static final int ANIMATION_DURATION = 250;
	/**
	 * Width of the left edge strip that can start a drag in margin mode. It is scaled by density,
	 * so at density 2 it is 96 px.
	 */
	private static final int MARGIN_DP = 48;
	/**
	 * Fling threshold in dp per second.
	 */
	private static final int MIN_FLING_VELOCITY_DP = 400;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private final List<View> mIgnoredViews = new ArrayList<View>();
	private int mBehindOffset;
	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private float mFadeDegree;
	/** 上层当前右移的距离，0 为关闭，菜单宽度为打开 */
	private int mOffset;
	/** 菜单完全打开后的目标状态 */
	private boolean mMenuShowing;

	private final int mTouchSlop;
	private final float mDensity;
	private float mInitialX;
	private float mLastX;
	private float mLastY;
	private boolean mIsBeingDragged;
	private boolean mIsUnableToDrag;
	private VelocityTracker mVelocityTracker;
	private ValueAnimator mAnimator;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		// The behind layer is added first, so it is drawn beneath the content.
		addView(mBehind);
		addView(mAbove);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mDensity = context.getResources().getDisplayMetrics().density;
		mBehind.setVisibility(View.INVISIBLE);
	}

	/**
	 * 把 activity 已设好的内容放进菜单的上层，本视图接替它的位置
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		// Takes the first child of the content root, the view the activity set as its content, and
		// moves it into the above layer.
		View content = contentParent.getChildAt(0);
		contentParent.removeView(content);
		contentParent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mAbove.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int res) {
		mBehind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(res, mBehind, true);
	}

	/**
	 * 菜单打开后内容还露出的宽度
	 */
	public void setBehindOffsetRes(int resID) {
		// requestLayout is needed because the menu's measured width depends on this offset.
		mBehindOffset = getResources().getDimensionPixelSize(resID);
		requestLayout();
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	/**
	 * 拉开过程中菜单由暗变亮的程度，0 为不变
	 */
	public void setFadeDegree(float fadeDegree) {
		mFadeDegree = fadeDegree;
	}

	public void addIgnoredView(View v) {
		if (v != null && !mIgnoredViews.contains(v)) {
			mIgnoredViews.add(v);
		}
	}

	public void removeIgnoredView(View v) {
		mIgnoredViews.remove(v);
	}

	public void showMenu() {
		showMenu(true);
	}

	public void showMenu(boolean animate) {
		mMenuShowing = true;
		moveTo(getMenuWidth(), animate);
	}

	public void showContent() {
		showContent(true);
	}

	public void showContent(boolean animate) {
		mMenuShowing = false;
		moveTo(0, animate);
	}

	private int getMenuWidth() {
		// For example, width 1080 with offset 200 gives 880. The result is 0 before layout or when
		// the offset exceeds the width.
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private void moveTo(int target, boolean animate) {
		// A running animation is cancelled so it cannot overwrite the new target.
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
		// Before the first layout the width is 0, so the offset is set directly; onLayout
		// re-applies the open state from mMenuShowing.
		if (!animate || getWidth() == 0) {
			setOffset(target);
			return;
		}
		mAnimator = ValueAnimator.ofInt(mOffset, target);
		mAnimator.setDuration(ANIMATION_DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Integer) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	private void setOffset(int offset) {
		int menuWidth = getMenuWidth();
		// Every path (drag, animation, layout) is clamped here, so mOffset never leaves [0, menu
		// width].
		mOffset = Math.max(0, Math.min(offset, menuWidth));
		mAbove.setTranslationX(mOffset);
		mBehind.setVisibility(mOffset > 0 ? View.VISIBLE : View.INVISIBLE);
		if (menuWidth > 0) {
			// With fade 0.5 and offset 440 of 880, alpha is 1 - 0.5*0.5 = 0.75. Fully open gives
			// 1; nearly closed gives 0.5.
			mBehind.setAlpha(1 - mFadeDegree * (1 - (float) mOffset / menuWidth));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		mBehind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		mAbove.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mBehind.layout(0, 0, mBehind.getMeasuredWidth(), mBehind.getMeasuredHeight());
		mAbove.layout(0, 0, mAbove.getMeasuredWidth(), mAbove.getMeasuredHeight());
		// After a size change an open menu snaps to the new menu width, while a partial offset is
		// kept and re-clamped.
		setOffset(mMenuShowing ? getMenuWidth() : mOffset);
	}

	private boolean isInIgnoredView(MotionEvent ev) {
		Rect rect = new Rect();
		for (View v : mIgnoredViews) {
			// Raw screen coordinates are compared with each view's on-screen rectangle.
			if (v.isShown() && v.getGlobalVisibleRect(rect) && rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 这次按下能否开始拖动：打开时在露出的内容上总能拖；关闭时看触摸模式和忽略的视图
	 */
	private boolean canStartDrag(MotionEvent ev) {
		if (mOffset > 0) {
			// While open, only touches on the exposed strip of content (x >= offset) can drag;
			// touches on the menu go to the menu.
			return ev.getX() >= mOffset;
		}
		if (isInIgnoredView(ev)) {
			return false;
		}
		// Ignored views only matter while the menu is closed.
		switch (mTouchModeAbove) {
		case TOUCHMODE_FULLSCREEN:
			return true;
		case TOUCHMODE_MARGIN:
			return ev.getX() <= MARGIN_DP * mDensity;
		default:
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialX = mLastX = ev.getX();
			mLastY = ev.getY();
			mIsBeingDragged = false;
			// The result decides the whole gesture; once true, later moves and onTouchEvent give
			// up.
			mIsUnableToDrag = !canStartDrag(ev);
			// 菜单打开时，点在露出的内容上由本视图处理（关闭菜单）
			return !mIsUnableToDrag && mOffset > 0;
		case MotionEvent.ACTION_MOVE:
			if (mIsUnableToDrag) {
				return false;
			}
			float dx = ev.getX() - mLastX;
			float dy = ev.getY() - mLastY;
			// A horizontal move beyond the touch slop that beats the vertical move starts a drag
			// and steals the gesture. A vertical move beyond the slop gives the gesture to the
			// children for good.
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
				mIsBeingDragged = true;
				// Resetting the last position here keeps the content from jumping by the slop
				// distance when dragging starts.
				mLastX = ev.getX();
				mLastY = ev.getY();
			} else if (Math.abs(dy) > mTouchSlop) {
				mIsUnableToDrag = true;
			}
			return mIsBeingDragged;
		default:
			return mIsBeingDragged;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mIsUnableToDrag) {
			return false;
		}
		// One tracker per gesture; it is recycled on up or cancel.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialX = mLastX = ev.getX();
			mLastY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mLastX;
			// When no child took the down event, touches arrive here without interception, so
			// dragging starts once the finger has moved past the slop from the initial x.
			if (!mIsBeingDragged && Math.abs(ev.getX() - mInitialX) > mTouchSlop) {
				mIsBeingDragged = true;
			}
			if (mIsBeingDragged) {
				if (mAnimator != null) {
					mAnimator.cancel();
					mAnimator = null;
				}
				// The finger's horizontal delta moves the content one to one; setOffset clamps it.
				setOffset((int) (mOffset + dx));
				mLastX = ev.getX();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocity = mVelocityTracker.getXVelocity();
				// A fast fling wins over position: at density 2 anything above 800 px/s opens the
				// menu when moving right and closes it when moving left.
				if (Math.abs(velocity) > MIN_FLING_VELOCITY_DP * mDensity) {
					if (velocity > 0) {
						showMenu(true);
					} else {
						showContent(true);
					}
				} else if (mOffset > getMenuWidth() / 2) {
					showMenu(true);
				} else {
					showContent(true);
				}
			} else if (mOffset > 0 && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				// 打开时点一下露出的内容即关闭
				showContent(true);
			}
			mIsBeingDragged = false;
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			return true;
		default:
			return true;
		}
	}
}
