/*
 * Turns touches on a DragSortListView into one of two gestures: a vertical drag that re-sorts a
 * row, or a horizontal swipe that slides a row away. ACTION_DOWN records the start point and the
 * candidate row for each gesture. The first MOVE past the touch slop picks one gesture by its
 * dominant axis, and every later move goes to dragTo or swipeTo. UP or CANCEL ends the gesture
 * through stopDrag, slideOut or swipeBack, then resets all state and releases the VelocityTracker.
 */
package cn.com.pelrovio.projectk.act.todo;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * DragSortListView 的触摸处理与浮动行管理。
 * 竖向拖动 startDragPosition 给出的行: 排序(setSortEnabled)。
 * 横向甩动一行: 甩出(setRemoveEnabled, FLING_REMOVE)。
 * 子类覆写 onCreateFloatView / onDestroyFloatView / startDragPosition。
 */
public class DragSortController implements View.OnTouchListener {

	/** 触摸点不在任何行上 */
	public static final int MISS = -1;
	/** 横向甩动移出一行 */
	public static final int FLING_REMOVE = 1;

	private static final int STATE_NONE = 0;
	private static final int STATE_SORTING = 1;
	private static final int STATE_SWIPING = 2;

	private DragSortListView mDslv;
	private boolean mRemoveEnabled = false;
	private boolean mSortEnabled = true;
	private int mRemoveMode = FLING_REMOVE;

	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private VelocityTracker mVelocityTracker;
	private int mState = STATE_NONE;
	private float mDownX;
	private float mDownY;
	private int mDragPos = MISS;
	private int mSwipePos = MISS;

	public DragSortController(DragSortListView dslv) {
		mDslv = dslv;
		ViewConfiguration config = ViewConfiguration.get(dslv.getContext());
		mTouchSlop = config.getScaledTouchSlop();
		// Four times the platform minimum, so speed alone counts as a fling only when the swipe is
		// clearly fast.
		mMinFlingVelocity = config.getScaledMinimumFlingVelocity() * 4;
	}

	public void setRemoveEnabled(boolean enabled) {
		mRemoveEnabled = enabled;
	}

	public void setSortEnabled(boolean enabled) {
		mSortEnabled = enabled;
	}

	public void setRemoveMode(int mode) {
		mRemoveMode = mode;
	}

	/**
	 * 拖拽时浮在手指下的行
	 */
	public View onCreateFloatView(int position) {
		// Builds a fresh row with no convertView; the header count is added because the adapter's
		// positions include headers while position is a data position.
		return mDslv.getAdapter().getView(position + mDslv.getHeaderViewsCount(), null, mDslv);
	}

	public void onDestroyFloatView(View floatView) {
	}

	/**
	 * 按下处可拖拽的行, 不可拖拽时为 MISS
	 */
	public int startDragPosition(MotionEvent ev) {
		return dragHandleHitPosition(ev);
	}

	/**
	 * 按下处的行(数据位置), 没有时为 MISS
	 */
	public int dragHandleHitPosition(MotionEvent ev) {
		return mDslv.dataPositionAt((int) ev.getX(), (int) ev.getY());
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// With dragging disabled, returns false before any tracking so the list handles the touch
		// as usual.
		if (!mDslv.isDragEnabled())
			return false;
		if (mVelocityTracker == null)
			mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(ev);

		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mState = STATE_NONE;
			mDownX = ev.getX();
			mDownY = ev.getY();
			// Both candidates are found on down and either may be MISS; when one row is a
			// candidate for both, the axis of the first large move decides.
			mDragPos = mSortEnabled ? startDragPosition(ev) : MISS;
			mSwipePos = mRemoveEnabled && mRemoveMode == FLING_REMOVE ? dragHandleHitPosition(ev)
					: MISS;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			if (mState == STATE_NONE) {
				// Vertical wins a tie (|dy| == |dx|). If startDrag refuses, for example because
				// the row is off screen, the swipe branch is skipped for this event and the state
				// stays NONE, so later moves try again.
				if (mDragPos != MISS && Math.abs(dy) > mTouchSlop && Math.abs(dy) >= Math.abs(dx)) {
					if (mDslv.startDrag(mDragPos, (int) mDownY)) {
						mState = STATE_SORTING;
						cancelListTouch(ev);
					}
				} else if (mSwipePos != MISS && Math.abs(dx) > mTouchSlop
						&& Math.abs(dx) > Math.abs(dy)) {
					// Horizontal needs |dx| strictly greater than |dy|.
					mState = STATE_SWIPING;
					cancelListTouch(ev);
				}
			}
			// A drag follows the finger's absolute y, while a swipe uses dx measured from the down
			// point.
			if (mState == STATE_SORTING)
				mDslv.dragTo((int) ev.getY());
			else if (mState == STATE_SWIPING)
				mDslv.swipeTo(mSwipePos, dx);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a started gesture consumes UP or CANCEL; a plain tap returns false and still
			// reaches the list.
			boolean handled = mState != STATE_NONE;
			if (mState == STATE_SORTING) {
				mDslv.stopDrag();
			} else if (mState == STATE_SWIPING) {
				float moved = ev.getX() - mDownX;
				mVelocityTracker.computeCurrentVelocity(1000);
				float vx = mVelocityTracker.getXVelocity();
				// A fling needs a real UP (CANCEL always swipes back), speed over the threshold or
				// travel over half the width, and a velocity that does not point against the
				// travel. For example, on a width of 500, moved +300 passes 250, but vx -100
				// points against it, so the row swipes back.
				boolean fling = ev.getActionMasked() == MotionEvent.ACTION_UP
						&& (Math.abs(vx) > mMinFlingVelocity || Math.abs(moved) > mDslv.getWidth() / 2)
						&& (vx == 0 || (vx > 0) == (moved > 0));
				if (fling)
					mDslv.slideOut(mSwipePos, moved > 0 ? DragSortListView.ACTION_FLING_RIGHT
							: DragSortListView.ACTION_FLING_LEFT, moved > 0 ? mDslv.getWidth()
							: -mDslv.getWidth());
				else
					mDslv.swipeBack(mSwipePos);
			}
			mState = STATE_NONE;
			mDragPos = MISS;
			mSwipePos = MISS;
			// Released at the end of every gesture; the next event obtains a new tracker.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			return handled;
		}
		// During a gesture every MOVE is consumed, so the list gets no other events until UP or
		// CANCEL.
		return mState != STATE_NONE;
	}

	/** 拖拽或甩动开始后, 列表自己的点击、长按、滚动作废 */
	private void cancelListTouch(MotionEvent ev) {
		// Sends a copy of the current event, with its action set to CANCEL, straight to the list
		// so it ends its own press, long-press and scroll tracking. The copy comes from the
		// MotionEvent pool and is recycled right after.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		mDslv.onTouchEvent(cancel);
		cancel.recycle();
	}
}
