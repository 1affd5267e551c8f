/*
 * A ListView with a pull-to-refresh header and a load-more footer. While the first row is at the
 * top, a downward drag becomes top padding on the caller's header view: a third of the finger
 * travel, capped at maxPading. On release the padding either animates back to zero through
 * TailThread or, past two thirds of maxPading, enters the refreshing state and calls the refresh
 * listener. Padding changes from the animation go through a Handler, which also reports them to
 * the padding listener. setHeadView must run before any touch, footer or stopRefreshing call,
 * since those use the views it sets.
 */
package cn.com.pelrovio.projectk.act.main;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;

public class M_ListView extends ListView implements OnScrollListener {
	private final static int STATE_REFRESHING = 1;
	private final static int STATE_FINISHED = 0;
	private View mFooterView;
	private OnFooterLoadingListener footerloadingLinstener;
	private OnRefreshingListener refreshingLinstener;
	private OnHeaderPadingChangeListener headerPadinglistener;
	private int STATE = STATE_FINISHED;
	private LinearLayout headView;
	private int lastTouch_Y;
	private int touchScreen_Y;
	private int inited_diplayItemNum = 0;
	private int maxPading = 0;
	private boolean isSeeTheFinalItem = false;
	GestureDetector mGestureDetector;

	/**
	 * Each message's what field is the header's new top padding. Posting through this Handler lets
	 * TailThread, which runs on its own thread, have the change applied on the thread that created
	 * the view.
	 */
	private Handler mHandler = new Handler() {

		public void dispatchMessage(Message msg) {
			headView.setPadding(0, msg.what, 0, 0);
			if (headerPadinglistener != null) {
				headerPadinglistener.onchange(msg.what,
						headView.getMeasuredHeight());
			}
		};

	};

	public M_ListView(Context context) {
		super(context);
		setOnScrollListener(this);
		mGestureDetector = new GestureDetector(new YScrollDetector());

	}

	public M_ListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
		mGestureDetector = new GestureDetector(new YScrollDetector());
		setFadingEdgeLength(0);
	}

	/**
	 * Super is called so ListView keeps its own touch state. The list takes over the gesture only
	 * when the detector sees a scroll whose vertical distance is at least its horizontal one.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		super.onInterceptTouchEvent(ev);
		return mGestureDetector.onTouchEvent(ev);
	}

	/**
	 * inited_diplayItemNum only grows, so it holds the most rows seen on screen at once. With 8
	 * visible, first 12 and 20 total, 8+12 >= 20 marks the final item as seen. firstItemIndex
	 * feeds the pull-start check in onTouchEvent.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		if (inited_diplayItemNum <= visibleItemCount) {
			inited_diplayItemNum = visibleItemCount;
		}
		if (inited_diplayItemNum + firstVisibleItem >= totalItemCount) {
			isSeeTheFinalItem = true;
		} else {
			isSeeTheFinalItem = false;
		}
		firstItemIndex = firstVisibleItem;
	}

	private int firstItemIndex;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		// Fires the footer listener once scrolling stops with the adapter's last position visible
		// and its bottom edge exactly at the list's height, that is, when the list is scrolled
		// fully to the end.
		case OnScrollListener.SCROLL_STATE_IDLE:
			if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
				View lastChildView = getChildAt(getChildCount() - 1);
				int lastChidViewBottom = lastChildView.getBottom();
				int listViewBottom = getBottom();
				if (listViewBottom - getTop() == lastChidViewBottom) {
					if (footerloadingLinstener != null) {
						footerloadingLinstener.exucte();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	boolean touchEvent_SuperCanhandle = false;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While refreshing, every touch is consumed, so the list neither scrolls nor starts a new
		// pull until stopRefreshing runs.
		if (STATE == STATE_REFRESHING) {
			return true;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release rule: with maxPading 90, padding below 60 springs back, while 60 or more
			// starts a refresh and parks the header at 45. The math is integer, so 100 gives 33*2
			// = 66. Without a refresh listener the header always springs back.
			if (headView.getPaddingTop() >= 0
					&& headView.getPaddingTop() < (maxPading / 3 * 2)) {
				new TailThread(headView.getPaddingTop()).start();// 回弹头部
			} else {
				if (refreshingLinstener != null) {
					STATE = STATE_REFRESHING;
					refreshingLinstener.exucte();
					mHandler.sendEmptyMessage(maxPading / 2);
				} else {
					new TailThread(headView.getPaddingTop()).start();
				}
			}
			touchScreen_Y = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			int moveY = (int) ev.getY();// 移动时

			if (touchScreen_Y != 0 && headView.getPaddingTop() >= 0) {// 如果头部内容大于等于0,

				if (moveY - touchScreen_Y >= 0) {// 如果C-Y 大于等于0 响应touch事件
					if (moveY > lastTouch_Y) {// 向下拉
						// Padding is a third of the travel since the pull began; once that exceeds
						// maxPading the move is ignored, so the header stops growing.
						if ((moveY - touchScreen_Y) / 3 > maxPading) {
							break;
						}
						headView.setPadding(0, (moveY - touchScreen_Y) / 3,
								0, 0);

					} else {// 下到上
						// Moving up only ever shrinks the padding, never grows it.
						if ((moveY - touchScreen_Y) < headView.getPaddingTop()) {
							headView.setPadding(0, moveY - touchScreen_Y, 0, 0);
						}
					}

					touchEvent_SuperCanhandle = false;// 不处理了
				} else {// 反之 不受控制
					headView.setPadding(0, 0, 0, 0);
					touchScreen_Y = 0;
					touchEvent_SuperCanhandle = true;
				}
			} else {
				headView.setPadding(0, 0, 0, 0);
				touchScreen_Y = 0;
				touchEvent_SuperCanhandle = true;// 控制
			}
			// A pull can start only when the first row is shown and the header sits at the top
			// with no padding; the current y then becomes the pull origin.
			if (firstItemIndex == 0 && headView.getTop() == 0
					&& headView.getPaddingTop() == 0 && touchScreen_Y != moveY) {// 第一条数据
				touchScreen_Y = moveY;
			}
			
			// On an upward move the origin is rebased by the current padding, so the distance
			// measured on the next move starts from the header's present height.
			if (moveY < lastTouch_Y) {// 从下向上移动
				int currentPadingTop = headView.getPaddingTop();// 当前头高
				if (touchScreen_Y != 0) {
					touchScreen_Y = moveY - currentPadingTop;
				}
			}
			if (headerPadinglistener != null) {
				headerPadinglistener.onchange(headView.getPaddingTop(),
						headView.getMeasuredHeight());
			}
			lastTouch_Y = moveY;
			break;
		default:
			break;
		}
		// When a pull owns the gesture the event is consumed here; otherwise ListView scrolls
		// normally.
		if (touchEvent_SuperCanhandle) {
			return super.onTouchEvent(ev);
		} else {
			return true;
		}
	}

	/**
	 * 回弹动画线程
	 * 
	 */
	private class TailThread extends Thread {
		/**
		 * runTime drops by 10 per pass from 500, so the loop runs 50 times with a 2 ms sleep each.
		 * step is the start padding over 50, so 150 falls by 3 per pass to about 0.
		 */
		long runTime = 500;
		float currentPading;
		float step = 0;

		public TailThread(int currentPading) {
			this.currentPading = currentPading;
			step = this.currentPading / 50;
		}

		@Override
		public void run() {
			while (runTime > 0) {
				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				currentPading -= step;
				runTime -= 10;
				mHandler.sendEmptyMessage((int) currentPading);
			}

			// A final 0 message clears any rounding remainder, and the list is handed back to
			// normal scrolling.
			touchEvent_SuperCanhandle = true;// 现在可以处理超类了
			mHandler.sendEmptyMessage(0);
			super.run();
		}

	}

	/**
	 * 默认的Scroll处理
	 * 
	 * 
	 */
	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// Reports a mostly vertical scroll as handled, which makes onInterceptTouchEvent take
			// it from the child views.
			if (Math.abs(distanceY) >= Math.abs(distanceX)) {
				return true;
			}
			return false;
		}
	}

	public void removeFooterView() {
		if (mFooterView.getParent() != null) {
			removeFooterView(mFooterView);
		}
	}

	/**
	 * Installs the header as a non-selectable list header and stores maxPading. It also builds the
	 * footer with its progress bar and loading text showing, but does not attach it until
	 * showFooterView.
	 */
	public void setHeadView(LinearLayout reflash_head, int maxPading) {
		headView = reflash_head;
		this.maxPading = maxPading;
		addHeaderView(headView, null, false);

		mFooterView = LayoutInflater.from(getContext()).inflate(
				R.layout.listview_footer, null);
		mFooterView.findViewById(R.id.list_footer_progress).setVisibility(
				View.VISIBLE);
		TextView hintTextView = (TextView) mFooterView
				.findViewById(R.id.list_footer_txt);
		hintTextView.setText("正在加载 ...");
	}

	public void setOnFooterLoadingListener(
			OnFooterLoadingListener footerloadingLinstener) {
		this.footerloadingLinstener = footerloadingLinstener;
	}

	public void setOnHeaderPadingChangeListener(
			OnHeaderPadingChangeListener headerPadinglistener) {
		this.headerPadinglistener = headerPadinglistener;
	}

	public void setOnRefreshingListener(
			OnRefreshingListener refreshingLinstener) {
		this.refreshingLinstener = refreshingLinstener;
	}

	/**
	 * The parent check keeps the footer from being added twice; removeFooterView uses the same
	 * check in reverse.
	 */
	public void showFooterView() {
		if (mFooterView.getParent() == null) {
			addFooterView(mFooterView, null, false);
		}
	}

	/**
	 * Leaves the refreshing state so touches work again, then animates the header from its held
	 * padding back to zero.
	 */
	public void stopRefreshing() {
		STATE = STATE_FINISHED;
		new TailThread(headView.getPaddingTop()).start();
	}
	
	public interface OnFooterLoadingListener {
		void exucte();
	}

	public interface OnHeaderPadingChangeListener {
		void onchange(int padding, int height);
	}

	public interface OnRefreshingListener {
		void exucte();
	}

}
