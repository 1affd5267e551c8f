/*
 * A ListView that draws a floating copy of a dragged row and slides rows sideways, driven by calls
 * from DragSortController. startDrag stores the source row and the finger offset, dragTo moves the
 * float view and tracks the drop position, and stopDrag reports (source, drop) to DropListener.
 * While a drag is in progress, drawChild hides the source row and dispatchDraw paints the float
 * view on top of it. Swipes change the visible row's translation and alpha; slideOut animates the
 * row off screen, restores it, then calls RemoveListener, and the list changes no data itself.
 */
package cn.com.pelrovio.projectk.act.todo;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 可拖拽排序、可甩出的列表。触摸由 DragSortController 处理(setOnTouchListener),
 * 拖拽时浮动的行由它创建(onCreateFloatView)。
 * 位置均为数据位置(不含 header)。
 * 甩出一行时 RemoveListener.remove(which, action) 的 action: 向右甩 1, 向左甩 2;
 * removeItem(int) 移出的行 action 为 0。是否真正删除数据由监听者决定。
 */
public class DragSortListView extends ListView {

	/**
	 * 拖拽结束, from 处的行放到 to 处
	 */
	public interface DropListener {
		public void drop(int from, int to);
	}

	/**
	 * 一行被甩出或移出
	 */
	public interface RemoveListener {
		public void remove(int which, int action);
	}

	/**
	 * Action codes that slideOut hands to RemoveListener.remove.
	 */
	static final int ACTION_NONE = 0;
	static final int ACTION_FLING_RIGHT = 1;
	static final int ACTION_FLING_LEFT = 2;

	private static final int ANIM_DURATION = 200;

	private DragSortController mFloatViewManager;
	private DropListener mDropListener;
	private RemoveListener mRemoveListener;
	private boolean mDragEnabled = true;

	// 拖拽中的状态
	private View mFloatView;
	private int mSrcPos = -1;
	private int mDropPos = -1;
	private int mFloatTop;
	private int mTouchOffset;

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFloatViewManager(DragSortController manager) {
		mFloatViewManager = manager;
	}

	public void setDragEnabled(boolean enabled) {
		mDragEnabled = enabled;
	}

	boolean isDragEnabled() {
		return mDragEnabled;
	}

	public void setDropListener(DropListener l) {
		mDropListener = l;
	}

	public void setRemoveListener(RemoveListener l) {
		mRemoveListener = l;
	}

	/**
	 * 移出 which 处的行: 行滑出后通知 RemoveListener(action 0)
	 */
	public void removeItem(int which) {
		slideOut(which, ACTION_NONE, getWidth());
	}

	/** 数据行数(不含 header、footer) */
	private int dataCount() {
		return getCount() - getHeaderViewsCount() - getFooterViewsCount();
	}

	/** 数据位置对应的可见行, 不可见时为 null */
	View rowAt(int which) {
		// Adds the headers to get an adapter position, then subtracts the first visible position
		// to get a child index. For example, with 1 header, first visible 5 and which 6, the child
		// index is 2. getChildAt returns null when that index is not on screen.
		return getChildAt(which + getHeaderViewsCount() - getFirstVisiblePosition());
	}

	/** 触摸点下的数据行位置, 没有时为 DragSortController.MISS */
	int dataPositionAt(int x, int y) {
		int pos = pointToPosition(x, y);
		if (pos == INVALID_POSITION)
			return DragSortController.MISS;
		// pointToPosition counts headers, so subtracting them and checking the range rejects
		// header and footer rows as MISS.
		pos -= getHeaderViewsCount();
		if (pos < 0 || pos >= dataCount())
			return DragSortController.MISS;
		return pos;
	}

	// ------- 拖拽排序 -------

	boolean startDrag(int which, int y) {
		// Only one drag at a time, and never without a controller to create the float view.
		if (mFloatViewManager == null || mFloatView != null)
			return false;
		View row = rowAt(which);
		if (row == null)
			return false;
		View floatView = mFloatViewManager.onCreateFloatView(which);
		if (floatView == null)
			return false;
		// The float view is measured at the list's content width and its natural height and laid
		// out at the origin; dispatchDraw positions it by translating the canvas.
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		floatView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		floatView.layout(0, 0, floatView.getMeasuredWidth(), floatView.getMeasuredHeight());
		mFloatView = floatView;
		mSrcPos = which;
		mDropPos = which;
		// The offset keeps the same point of the row under the finger. For example, with the row
		// top at 120 and the finger at 150, the offset is 30, so a later y of 400 puts the float
		// top at 370.
		mTouchOffset = y - row.getTop();
		mFloatTop = row.getTop();
		invalidate();
		return true;
	}

	void dragTo(int y) {
		if (mFloatView == null)
			return;
		mFloatTop = y - mTouchOffset;
		// Samples the middle of the width so the drop row is found wherever the finger is
		// horizontally.
		int pos = dataPositionAt(getWidth() / 2, y);
		if (pos != DragSortController.MISS) {
			// Over a gap such as a divider, or over a header, the previous drop position is kept.
			mDropPos = pos;
		} else if (getChildCount() > 0) {
			// 手指在列表首行之上或末行之下
			if (y < getChildAt(0).getTop())
				mDropPos = Math.max(0, getFirstVisiblePosition() - getHeaderViewsCount());
			else if (y > getChildAt(getChildCount() - 1).getBottom())
				mDropPos = dataCount() - 1;
		}
		// 靠近上下边缘时滚动列表
		int edge = getHeight() / 8;
		// The edge band is an eighth of the height, and each move inside it scrolls by half the
		// float view's height. For example, with a height of 800 the band is 100, so y = 50
		// scrolls up.
		int step = mFloatView.getHeight() / 2;
		if (y < edge)
			smoothScrollBy(-step, ANIM_DURATION / 2);
		else if (y > getHeight() - edge)
			smoothScrollBy(step, ANIM_DURATION / 2);
		invalidate();
	}

	void stopDrag() {
		if (mFloatView == null)
			return;
		View floatView = mFloatView;
		// Cleared before the callbacks, so the next draw shows the source row again and a repeated
		// stopDrag returns at once.
		mFloatView = null;
		if (mFloatViewManager != null)
			mFloatViewManager.onDestroyFloatView(floatView);
		invalidate();
		if (mDropListener != null)
			mDropListener.drop(mSrcPos, mDropPos);
		mSrcPos = -1;
		mDropPos = -1;
	}

	/**
	 * Matches the child's adapter position (child index plus first visible) against the source
	 * position plus headers.
	 */
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// 被拖起的行只画浮动的那一份
		if (mFloatView != null
				&& indexOfChild(child) + getFirstVisiblePosition() == mSrcPos + getHeaderViewsCount())
			return false;
		return super.drawChild(canvas, child, drawingTime);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children are drawn first so the float view lies on top; the left padding shift matches
		// the width used when measuring it.
		super.dispatchDraw(canvas);
		if (mFloatView != null) {
			canvas.save();
			canvas.translate(getPaddingLeft(), mFloatTop);
			mFloatView.draw(canvas);
			canvas.restore();
		}
	}

	// ------- 甩出 -------

	/** 行随手指横向移动 */
	void swipeTo(int which, float dx) {
		View row = rowAt(which);
		if (row != null) {
			// Alpha drops linearly to 0 at one full width; max(1, …) guards a zero width before
			// layout. For example, with a width of 400 and dx of 100, alpha is 0.75.
			row.setTranslationX(dx);
			row.setAlpha(1f - Math.min(1f, Math.abs(dx) / Math.max(1, getWidth())));
		}
	}

	/** 没有甩出, 行回到原处 */
	void swipeBack(int which) {
		View row = rowAt(which);
		if (row != null)
			row.animate().translationX(0).alpha(1f).setDuration(ANIM_DURATION);
	}

	/** 行滑出到 toX 后复位, 再通知 RemoveListener */
	void slideOut(final int which, final int action, float toX) {
		final View row = rowAt(which);
		// The row is restored before the listener runs so the view looks normal if the list keeps
		// or reuses it.
		Runnable end = new Runnable() {
			@Override
			public void run() {
				if (row != null) {
					row.setTranslationX(0);
					row.setAlpha(1f);
				}
				if (mRemoveListener != null)
					mRemoveListener.remove(which, action);
			}
		};
		if (row == null) {
			// With the row off screen there is nothing to animate, but the listener is still
			// notified through a post.
			post(end);
			return;
		}
		row.animate().translationX(toX).alpha(0f).setDuration(ANIM_DURATION)
				.withEndAction(end);
	}
}
