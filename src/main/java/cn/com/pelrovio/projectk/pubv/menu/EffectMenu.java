/*
 * Splits views from an EffectMenuAddapter into pages of menuRows by menuColumn cells, each page a
 * Group that fills the widget, and lays the pages side by side, one widget width apart. onMeasure
 * derives the cell size and offsets, and onLayout builds the pages once an adapter is set. A drag
 * scrolls the content directly, and on release a Scroller snaps it to a page boundary.
 * computeScroll follows the Scroller, updates currentSelectPage and the two rotation angles, and
 * calls the page-change listener when the scroll ends. drawChild uses those angles to turn the
 * current page and one neighbour around the Y axis like the faces of a cube.
 */
package cn.com.pelrovio.projectk.pubv.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import cn.pelrovio.mobileoffice.act.R;

@SuppressLint("WrongCall")
public class EffectMenu extends ViewGroup
{

	/**
	 * Time of the previous touch sample, used to turn each move into a velocity.
	 */
	private long mLastActionTime;
	/**
	 * Time of ACTION_DOWN; the intercept test below only takes over within 100 ms of it.
	 */
	private long starActionTime;

	private float move_lastY;
	private float move_lastX;
	private float move_startX;
	private float move_finalX;
	private float move_finalY;
	/**
	 * Horizontal scroll offset at rest; computeScroll copies getScrollX into it, and ACTION_MOVE
	 * scrolls relative to it.
	 */
	private int init_moveVectorX;
	private int horizontall_velocity;
	private int Vitical_velocity;
	private final static int  velocity_controller = 1;

	

		
		

		
		/**
		 * Signed drag distance since ACTION_DOWN (positive means rightward); it selects which
		 * neighbour drawChild rotates and is zeroed on each down.
		 */
		private float moveDirection;
	private int WidgetHight;




	private int WidgetWidth;

	private EffectMenuAddapter addapter;

	private View convertView=null;
	private int menuRows=0;
	private int menuColumn=0;
	private int childViewSize=0;
	private int childSpace=0;
	private int childLayoutstartX=0;
	private int childLayoutstartY=0;
	private Scroller mScroller;
	
	private onPageChangeListener pageChangeListener;
	
	/**
	 * Number of pages, the item count divided by cells per page and rounded up.
	 */
	private int pageNum=1;
	private int currentSelectPage=0;

	
	/**
	 * Rotation angles in degrees: currentPagerotateY for the current page, secondPagerotateY for
	 * the neighbour, and MaxPagerotateY as the largest neighbour angle, just under 90.
	 */
	private int currentPagerotateY=0;
	private int secondPagerotateY=0;
	private int MaxPagerotateY=0;
	/**
	 * Set when a short rightward drag is released; computeScroll then derives the angle as 90
	 * minus progress and leaves currentSelectPage unchanged.
	 */
	private boolean isMoveback=false;

	

	


	public EffectMenu(Context context)
	{
		super(context);
		menuRows=3;
		menuColumn=3;
		if (mScroller == null) 
		{
            mScroller = new Scroller(context);
        }
	}
	
	public EffectMenu(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
	    // Reads attribute indexes 0 and 1 of the mlistview styleable as rows and columns, each
	    // defaulting to 3.
	    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.mlistview);
	    menuRows=a.getInt(0, 3);
	    menuColumn=a.getInt(1, 3);
	    if (mScroller == null) 
		{
            mScroller = new Scroller(context);
        }
	}

	@Override
	public void computeScroll() 
	{

		if (mScroller .computeScrollOffset()) 
		{
				scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
				// Example with WidgetWidth 480 and scroll 720: page 1, remainder 240, current
				// angle -(90*0.5) = -45, neighbour angle 89-45 = 44.
				init_moveVectorX = 1 * getScrollX();
				if(isMoveback)
				{
					// A remainder of 240 of 480 gives 90-45 = 45; at a remainder of 0 the formula
					// gives 90, which is reset to 0 below.
					currentPagerotateY = 90 - (int) (90 * ((float) (init_moveVectorX%WidgetWidth)/ WidgetWidth));
					
					if(currentPagerotateY==90)
					{
						currentPagerotateY=0;
					}
					
				}
				else {
					currentSelectPage = init_moveVectorX/ WidgetWidth;
					currentPagerotateY = (int) -(90 * ((float) (init_moveVectorX%WidgetWidth)/ WidgetWidth));
					
				}
				
				secondPagerotateY = MaxPagerotateY - Math.abs(currentPagerotateY);
				// Landing exactly on a page boundary ends the move-back mode.
				if((init_moveVectorX%WidgetWidth)==0)
				{
					isMoveback=false;
				}
				postInvalidate();
				if(mScroller.isFinished())
				{

					// Called on the frame where the Scroller finishes, so a listener must be set
					// before the first animated scroll completes.
					pageChangeListener.onPagechange();
				}
		}
	}

	// rotates the current page and its neighbour around the Y axis for a cube-like page turn
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime)
	{
		boolean more=true;
		// Pages are identified by the id set in onLayout (the page index). Only the current page
		// and the neighbour on the drag side are drawn; other pages are skipped and the method
		// returns true.
		if(child.getId()==currentSelectPage)
		{
			Camera camera = new Camera();
			Matrix matrix = new Matrix();
			canvas.save();
			camera.save();
			camera.rotateY(currentPagerotateY);
			camera.getMatrix(matrix);
			camera.restore();
			// Moves the page's centre (index*width + width/2, height/2) to the origin so the
			// rotation turns about its vertical centre line; postTranslate moves it back.
			matrix.preTranslate(-WidgetWidth/2 - currentSelectPage*WidgetWidth,-WidgetHight/2);


			matrix.postTranslate(WidgetWidth/2 + currentSelectPage*WidgetWidth,WidgetHight/2);
			canvas.concat(matrix);
			more = super.drawChild(canvas, child, drawingTime);
			canvas.restore();
		}
		else if(moveDirection>0&&((child.getId()+1)==currentSelectPage))
		{
			Camera camera = new Camera();
			Matrix matrix = new Matrix();
			canvas.save();
			camera.save();
			camera.rotateY(secondPagerotateY);
			camera.getMatrix(matrix);
			camera.restore();
			matrix.preTranslate(-WidgetWidth/2 - (currentSelectPage-1)*WidgetWidth,-WidgetHight/2);

			matrix.postTranslate(WidgetWidth/2 + (currentSelectPage-1)*WidgetWidth,WidgetHight/2);
			canvas.concat(matrix);
			more = super.drawChild(canvas, child, drawingTime);
			canvas.restore();
		}
		else if(moveDirection<0&&((child.getId()-1)==currentSelectPage))
		{
			Camera camera = new Camera();
			Matrix matrix = new Matrix();
			canvas.save();
			camera.save();
			camera.rotateY(secondPagerotateY);
			camera.getMatrix(matrix);
			camera.restore();
			matrix.preTranslate(-WidgetWidth/2 - (currentSelectPage+1)*WidgetWidth,-WidgetHight/2);

			matrix.postTranslate(WidgetWidth/2 + (currentSelectPage+1)*WidgetWidth,WidgetHight/2);
			canvas.concat(matrix);
			more = super.drawChild(canvas, child, drawingTime);
			canvas.restore();
		}
		
		return more;
	}

	public int getCurrentSelectPage()
	{
		return currentSelectPage;
	}
	public int getPageNum()
	{
		return pageNum;
	}

	
	public void notifyDateChange()
	{
		// Forces a rebuild by calling onLayout with changed set; the coordinates are ignored
		// because onLayout uses the measured WidgetWidth and WidgetHight.
		onLayout(true, 0, 0, 0, 0);
	
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction()) 
		{
		case MotionEvent.ACTION_DOWN:
			move_startX = ev.getX();
			move_lastX = ev.getX();
			move_lastY = ev.getY();
			mLastActionTime = System.currentTimeMillis();
			starActionTime = mLastActionTime;
			moveDirection=0;
			break;
		case MotionEvent.ACTION_MOVE:
			move_finalX = ev.getX();
			move_finalY = ev.getY();
			// Speed in px/s from the distance since the last sample over the elapsed milliseconds,
			// e.g. 30 px in 15 ms gives 2000 px/s.
			horizontall_velocity = (int) (((move_finalX - move_lastX)/ (System.currentTimeMillis() - mLastActionTime))* 1000);
			Vitical_velocity = (int) (((move_finalY - move_lastY)/ (System.currentTimeMillis() - mLastActionTime))* 1000);
			horizontall_velocity = Math.abs(horizontall_velocity);
			Vitical_velocity = Math.abs(Vitical_velocity);
			move_lastX = move_finalX;
			move_lastY = move_finalY;
			mLastActionTime = System.currentTimeMillis();
			// Takes the gesture from the children only within 100 ms of the down event, when the
			// horizontal speed exceeds the vertical and the finger has moved more than 10 px
			// (velocity_controller*10).
			if (((System.currentTimeMillis() - starActionTime) < 100)&& (horizontall_velocity> Vitical_velocity)&& Math.abs(move_finalX - move_startX)> velocity_controller * 10) 
			{
				return true;
			}
			else
			{
				return false;
			}
		default:
			break;
		}
		return false;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		if(changed&&addapter!=null)
		{
			removeAllViews();
			 int number = addapter.getViewCount();
			 // Example: 20 items with 3 by 3 cells give 2 full pages plus a remainder of 2, so 3
			 // pages.
			 pageNum = number/(menuRows*menuColumn);
			if(number%(menuRows*menuColumn)!=0)pageNum++;
			Group pageGroup =null;
			for(int i=0;i<number;i++)
			{
				// A new Group starts every rows*columns items, and its id is the page index.
				if(i%(menuColumn*menuRows)==0)
				{
					pageGroup= new Group(super.getContext());
					pageGroup.setId(i/(menuColumn*menuRows));
					addView(pageGroup, WidgetWidth, WidgetHight);
				}
				pageGroup.addView((addapter.getView(i, convertView , this)), childViewSize, childViewSize);
			}
			for(int i=0;i<getChildCount();i++)
			{
				// Page i spans from i*WidgetWidth to (i+1)*WidgetWidth, so scrolling by one width
				// moves exactly one page.
				getChildAt(i).layout(i*(WidgetWidth), 0, (i+1)*(WidgetWidth),WidgetHight);

			}
		}
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		WidgetWidth  =MeasureSpec.getSize(widthMeasureSpec);
		WidgetHight  =MeasureSpec.getSize(heightMeasureSpec);
		// Example: width 480 gives (int)(90*479/480) = 89.
		MaxPagerotateY= (int) (90*((float)(WidgetWidth-1)/(float)(WidgetWidth)));
		if(WidgetWidth>WidgetHight)
		{
			// The shorter side is split into 8n+1 units, where n is the smaller of rows and
			// columns; a cell takes 7 units and a gap takes 1. Example: height 400 with 3 by 3
			// gives 400/25 = 16, a 112 px cell and 16 px gap. The grid is centred along the longer
			// side.
			childViewSize=(WidgetHight/(8*((menuColumn>menuRows)?menuRows:menuColumn)+1))*7;
			childSpace=childViewSize/7;
			childLayoutstartX=childSpace+(WidgetWidth-WidgetHight)/2;
			childLayoutstartY=childSpace;
		}
		else 
		{
			childViewSize=(WidgetWidth/(8*((menuColumn>menuRows)?menuRows:menuColumn)+1))*7;
			childSpace=childViewSize/7;
			childLayoutstartX=childSpace;
			childLayoutstartY=childSpace+(WidgetHight-WidgetWidth)/2;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
	}
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
		
			break;

		case MotionEvent.ACTION_MOVE:
			move_finalX = event.getX();
			moveDirection=move_finalX-move_startX;
			
			// The content follows the finger: a rightward drag of d pixels scrolls d pixels left
			// from the resting offset.
			scrollTo((int)(init_moveVectorX+move_startX-move_finalX), 0);

			// The angle grows with the drag, e.g. half a width gives 45 degrees; the neighbour
			// takes the complementary angle, negated when dragging right.
			currentPagerotateY=(int) (90*((move_finalX-move_startX)/WidgetWidth));

			secondPagerotateY = MaxPagerotateY - Math.abs(currentPagerotateY);
			if(move_finalX-move_startX>0)
			{
				secondPagerotateY=-secondPagerotateY;
			}
			invalidate();
			break;
			
		case MotionEvent.ACTION_UP:

			 move_finalX = event.getX();
			init_moveVectorX =(int) (init_moveVectorX +move_finalX - move_startX);
			
			// Release outcomes, each animated over 200 ms: on the first page a rightward drag
			// returns to 0, and on the last page a leftward drag returns to that page's start.
			// Otherwise a leftward drag past 40 px goes to the next boundary, e.g. width 480 and
			// scroll 600 move 360 to 960 (page 2). A rightward drag past 40 px goes back to the
			// lower boundary, and shorter drags return to the page they started from.
			if (currentSelectPage == 0 && (move_finalX - move_startX) > 0) 
			{

				mScroller.startScroll(getScrollX(), 0, 0 - getScrollX(), 0, 200);

			} else if (currentSelectPage >= (pageNum-1)	&& (move_finalX - move_startX) < 0)
			{

				mScroller.startScroll(getScrollX(), 0, 0 - (getScrollX()%WidgetWidth),0, 200);

			}else if ((move_finalX - move_startX) < -40) {

				int currentScrollX = getScrollX();
				int scrollDistence = WidgetWidth - currentScrollX%WidgetWidth;
				mScroller.startScroll(currentScrollX, 0, scrollDistence, 0, 200);

			} else if ((move_finalX - move_startX) >  40) {

				int currentScrollX = getScrollX();
				int scrollDistence = 0- currentScrollX%WidgetWidth;
				mScroller.startScroll(currentScrollX, 0, scrollDistence, 0, 200);

			}  else if ((move_finalX - move_startX) > -40
					&& (move_finalX - move_startX) < 0) {

				int currentScrollX = getScrollX();
				int scrollDistence =  0 - currentScrollX%WidgetWidth;
				mScroller.startScroll(currentScrollX, 0, (scrollDistence), 0, 200);

			} else if ((move_finalX - move_startX) < 40
					&& (move_finalX - move_startX) >0) {

				int currentScrollX = getScrollX();

				isMoveback=true;
					int scrollDistence = WidgetWidth - (currentScrollX%WidgetWidth);
					mScroller.startScroll(currentScrollX, 0, scrollDistence, 0, 200);
					

			}
			invalidate();
			break;
		default:
			break;
		}
		return true;
	}
	public void setAddapter(EffectMenuAddapter addapter)
	{
		this.addapter = addapter;
		notifyDateChange();

	}
	

	public interface EffectMenuAddapter
	{
		public View getView(int position,View convertView,ViewGroup parent);
		public int getViewCount();
	}
	private class Group extends ViewGroup
	{

		public Group(Context context) 
		{
			super(context);
			
		}



		@Override
		protected void onLayout(boolean changed, int l, int t, int r,
				int b) 
		{
			
			if(changed)
			{
				// For widths up to 320 px, a fixed 35 px left inset and 29 px column gap replace
				// the computed offsets; rows still use childLayoutstartY and childSpace.
				if(WidgetWidth<=320)
				{
					for(int i=0;i<getChildCount();i++)
					{
						// Column and row come from the child index; each Group holds at most
						// rows*columns children, so the row never wraps within a page.
						int x =i % menuColumn;
						int y =(i/menuColumn) % (menuRows);
						// Each cell is measured at exactly childViewSize square before it is
						// placed.
						getChildAt(i).measure(MeasureSpec.makeMeasureSpec(childViewSize, MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(childViewSize, MeasureSpec.EXACTLY));
						getChildAt(i).layout(35+x*(childViewSize+29),
								childLayoutstartY+y*(childViewSize+childSpace),
								35+x*(childViewSize+29)+childViewSize,
								childLayoutstartY+y*(childViewSize+childSpace)+childViewSize);
						
					}
				}
				else 
				{
					for(int i=0;i<getChildCount();i++)
					{

						int x =i % menuColumn;
						int y =(i/menuColumn) % (menuRows);
						getChildAt(i).measure(MeasureSpec.makeMeasureSpec(childViewSize, MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(childViewSize, MeasureSpec.EXACTLY));
						getChildAt(i).layout(childLayoutstartX+x*(childViewSize+childSpace),
								childLayoutstartY+y*(childViewSize+childSpace),
								childLayoutstartX+x*(childViewSize+childSpace)+childViewSize,
								childLayoutstartY+y*(childViewSize+childSpace)+childViewSize);
						
					}
				}
			}
	
		}

	}
	public interface  onPageChangeListener
	{
		public void onPagechange();
	}
	public void setPageChangeListener(
			onPageChangeListener pageChangeListener) {
		this.pageChangeListener = pageChangeListener;
	}
}
