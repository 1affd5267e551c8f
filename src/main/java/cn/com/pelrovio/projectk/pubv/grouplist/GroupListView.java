/*
 * Expandable list that draws a pinned group header over its top edge. The adapter, which must
 * implement HeaderInterface, says for the first visible row whether the header is hidden, shown or
 * being pushed up, and fills the header with data and an alpha. onMeasure sizes the header, while
 * onLayout and onScroll recompute its position and visibility through configureHeaderView;
 * dispatchDraw then paints it over the rows. Touches inside the header toggle the group it stands
 * for, and group taps toggle expansion directly.
 */
package cn.com.pelrovio.projectk.pubv.grouplist;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

@SuppressWarnings("unused")
public class GroupListView extends ExpandableListView implements AbsListView.OnScrollListener, ExpandableListView.OnGroupClickListener
{

	// 为了防止不断刷新，只有位置发生变化时才刷新
	private int mOldState = -1;
	private float mDownX;
	private float mDownY;
	/**
	 * Same object as the adapter, cast in setAdapter.
	 */
	private HeaderInterface headerInterface;
	/**
	 * Measured in onMeasure; used both to lay out the header and to hit-test touches on it.
	 */
	private int mHeaderViewHeight;
	private int mHeaderViewWidth;
	private static final int MAX_ALPHA = 255;
	/**
	 * Controls whether dispatchDraw paints the header and whether onTouchEvent intercepts it.
	 */
	private boolean mHeaderViewVisible;
	private View mHeaderView;

	@SuppressWarnings("deprecation")
	public void configureHeaderView(int groupPosition, int childPosition)
	{
		// Nothing to pin without a header, an adapter or any groups; the previous visibility stays
		// as it was.
		if(mHeaderView == null || headerInterface == null || ((ExpandableListAdapter) headerInterface).getGroupCount() == 0)
		{
			return;
		}
		switch(headerInterface.getQQHeaderState(groupPosition, childPosition))
		{
		case HeaderInterface.PINNED_HEADER_GONE:
			mHeaderViewVisible = false;
			break;

		case HeaderInterface.PINNED_HEADER_VISIBLE:
			headerInterface.configureQQHeader(mHeaderView, groupPosition, childPosition, MAX_ALPHA);
			if(mHeaderView.getTop() != 0)
			{
				mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			}
			mHeaderViewVisible = true;
			break;

		case HeaderInterface.PINNED_HEADER_PUSHED_UP:
			View firstView = getChildAt(0);
			int bottom = firstView.getBottom();
			int headerHeight = mHeaderView.getHeight();
			int y;
			int alpha;
			// The next group's row overlaps the header, so the header slides up and fades: header
			// 60, first row bottom 30 gives y = -30 and alpha 255 * 30 / 60 = 127.
			if(bottom < headerHeight)
			{
				y = (bottom - headerHeight);
				alpha = MAX_ALPHA * (headerHeight + y) / headerHeight;
			}
			else
			{
				y = 0;
				alpha = MAX_ALPHA;
			}
			headerInterface.configureQQHeader(mHeaderView, groupPosition, childPosition, alpha);
			if(mHeaderView.getTop() != y)
			{
				mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
			}
			mHeaderViewVisible = true;
			break;
		}
	}

	private void headerViewClick()
	{
		// The group of the first visible row is the one the pinned header stands for.
		long packedPosition = getExpandableListPosition(getFirstVisiblePosition());
		int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
		if(isGroupExpanded(groupPosition))
		{
			collapseGroup(groupPosition);
		}
		else
		{
			expandGroup(groupPosition);
		}
		setSelectedGroup(groupPosition);
	}

	@SuppressWarnings("deprecation")
	protected void dispatchDraw(Canvas canvas)
	{
		// Drawn after the rows so the header sits on top of them.
		super.dispatchDraw(canvas);
		if(mHeaderViewVisible)
		{
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	/**
	 * Adapter contract: getQQHeaderState returns one of the three constants, and configureQQHeader
	 * fills the header view for that position.
	 */
	public interface HeaderInterface
	{
		public static final int PINNED_HEADER_GONE = 0;
		public static final int PINNED_HEADER_VISIBLE = 1;
		public static final int PINNED_HEADER_PUSHED_UP = 2;

		/**
		 * 给HeaderView设置数据
		 * 
		 * @param header
		 * @param groupPosition
		 * @param childPosition
		 * @param alpha
		 */
		void configureQQHeader(View header, int groupPosition, int childPosition, int alpha);

		int getQQHeaderState(int groupPosition, int childPosition);

	}

	private void registerListener()
	{
		setOnScrollListener(this);
		setOnGroupClickListener(this);
	}

	public GroupListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		registerListener();
	}

	public GroupListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		registerListener();
	}

	public GroupListView(Context context)
	{
		super(context);
		registerListener();
	}

	/**
	 * Returning true stops the list's default toggling from running as well; selecting on expand
	 * scrolls the group to the top.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
	{
		// 点击即打开条目
		if(isGroupExpanded(groupPosition))
		{
			parent.collapseGroup(groupPosition);
		}
		else
		{
			parent.expandGroup(groupPosition);
			parent.setSelectedGroup(groupPosition);
		}
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		long pos = getExpandableListPosition(getFirstVisiblePosition());
		int groupPos = ExpandableListView.getPackedPositionGroup(pos);
		int childPos = ExpandableListView.getPackedPositionChild(pos);
		// With no adapter, 0 means the gone state.
		int state = 0;
		if(headerInterface != null)
		{
			state = headerInterface.getQQHeaderState(groupPos, childPos);
		}
		// The header is reset to the top only when its state changes, so steady scrolling doesn't
		// lay it out again on every pass.
		if(mHeaderView != null && headerInterface != null && state != mOldState)
		{
			mOldState = state;
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
		}
		configureHeaderView(groupPos, childPos);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(mHeaderView != null)
		{
			// Measured with the list's own specs, since the header isn't a real child of the list.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// Converts the flat first-visible index to group and child so the header follows
		// scrolling.
		long flatPos = getExpandableListPosition(firstVisibleItem);
		configureHeaderView(getPackedPositionGroup(flatPos), getPackedPositionChild(flatPos));
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{}

	public boolean onTouchEvent(MotionEvent event)
	{
		boolean flag = true;
		if(mHeaderViewVisible)
		{
			switch(event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				mDownX = event.getX();
				mDownY = event.getY();
				// A down inside the header's area is consumed so the rows beneath don't react.
				if(mDownX <= mHeaderViewWidth && mDownY <= mHeaderViewHeight)
				{
					return flag;
				}
				break;

			case MotionEvent.ACTION_UP:
				float x = event.getX();
				float y = event.getY();
				float offsetX = Math.abs(x - mDownX);
				float offsetY = Math.abs(y - mDownY);
				// Both the release point and the movement must fall within the header's size to
				// count as a header tap.
				if(x <= mHeaderViewWidth && y <= mHeaderViewHeight && offsetX <= mHeaderViewWidth && offsetY <= mHeaderViewHeight)
				{
					if(mHeaderView != null)
					{
						headerViewClick();
					}
					return flag;
				}
				break;
			}
		}
		// Any other touch, or any touch while no header is shown, gets normal list handling.
		flag = super.onTouchEvent(event);
		return flag;
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter)
	{
		super.setAdapter(adapter);
		// The adapter must also implement HeaderInterface, or this cast throws ClassCastException.
		headerInterface = (HeaderInterface) adapter;
	}

	public void setHeaderView(View headerView)
	{
		mHeaderView = headerView;
		// Full width and natural height, which onMeasure then fixes as the header size.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mHeaderView.setLayoutParams(params);
		if(mHeaderView != null)
		{
			// 去除了fadingEdge
			setFadingEdgeLength(0);
		}
		// Forces a new measure and layout so the header gets its size and position.
		requestLayout();
	}

}
