/*
 * Places a side menu (child 0) under a content view (child 1) and slides the content by scrolling
 * child 1; a negative scrollX uncovers the menu at the left. onMeasure sets the menu width to 80%
 * of the view width and builds a shadow paint, and dispatchDraw shades the uncovered strip.
 * onInterceptTouchEvent decides in a gesture's first 100 ms whether to take it and sets
 * isSecondViewAllowMove. onTouchEvent then drags child 1, and on release it starts a Scroller
 * animation that computeScroll applies frame by frame.
 */
package com.example.androidwidgetlibrary.slidingmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class SlidingMenu extends FrameLayout {

    private Scroller mScroller;

    private int ScreenHight;

    private int ScreenWidth;

    private int FirstViewWidth;//第一个view的宽度

    private float move_startX;//起始滑动点距离view边缘距离

    private float move_finalY;//当前滑动点距离view边缘距离

    private float move_finalX;//当前滑动点距离view边缘距离

    private float move_lastY;//上一个滑动点距离view边缘距离

    private float move_lastX;//上一个滑动点距离view边缘距离

    /**
     * Offset carried between steps: computeScroll sets it to child 1's scrollX, and ACTION_UP adds
     * the drag distance to it.
     */
    private int init_moveVectorX;//每次滑动的距离(向量有方向性)

    /**
     * True while child 1's scrollX is within 20 px of −FirstViewWidth, meaning the menu is shown.
     */
    private boolean isSecondViewMoved = false;//真正大view是否移动

    private boolean isSecondViewAllowMove = true;//允许大view进行移动

    private static final float FirstViewWidthRatio = (float) 0.8;

    private Paint paint ;

    LinearGradient linnearGradinet ;

    private static final int velocity_controller=1;

    private int horizontall_velocity;

    private int Vitical_velocity;

    private long starActionTime;

    private long mLastActionTime;


    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (mScroller == null)
            mScroller = new Scroller(context);
    }

    public SlidingMenu(Context context) {
        super(context);
        if (mScroller == null)
            mScroller = new Scroller(context);
    }

 
    @Override
    public void computeScroll() {
        // Each animation frame moves child 1 and re-checks the open state: with FirstViewWidth
        // 800, a scrollX of −800 counts as open and −750 does not. postInvalidate requests frames
        // until the Scroller finishes.
        if (mScroller.computeScrollOffset()) {
            getChildAt(1).scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            init_moveVectorX = getChildAt(1).getScrollX()*velocity_controller;
            if ((20-FirstViewWidth)>init_moveVectorX&&(-20-FirstViewWidth)<init_moveVectorX){
                isSecondViewMoved =true;
            }else{
                isSecondViewMoved = false;
            }
            postInvalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int scrollX = Math.abs(getChildAt(1).getScrollX());
        //在滑动过程中实现阴影效果
        if (getChildAt(1).getScrollX()<0){
            // Shadow fades as the menu opens: alpha = (FirstViewWidth − |scrollX|) × 200 /
            // FirstViewWidth. With width 800, a scrollX of −400 gives 100 and −800 gives 0. It is
            // drawn after the children, so it covers them, with the gradient built in onMeasure.
            int totalAlpha = Math.abs((FirstViewWidth-scrollX)*200);
            int alpha = (int) ((float)totalAlpha / (float)FirstViewWidth);
            paint.setAlpha(alpha);
            canvas.drawRect(0, 0, scrollX, ScreenHight, paint);
        }

    }
    public boolean isSecondViewMoved(){
        return isSecondViewMoved;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                move_startX = ev.getX();
                move_lastX = ev.getX();
                move_lastY = ev.getY();
                starActionTime=mLastActionTime=System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                move_finalX = ev.getX();
                move_finalY =ev.getY();

                // Speed in px per second, for example 30 px over 15 ms gives 2000. During the
                // first 100 ms every path returns before move_lastX/Y change, so the distance is
                // counted from the down point.
                horizontall_velocity=(int) ((move_finalX-move_lastX)/(System.currentTimeMillis()-mLastActionTime)*1000);
                Vitical_velocity=(int) ((move_finalY-move_lastY)/(System.currentTimeMillis()-mLastActionTime)*1000);

                horizontall_velocity = Math.abs(horizontall_velocity);
                Vitical_velocity = Math.abs(Vitical_velocity);

                // The decision is made only in the first 100 ms after the down event; later moves
                // reach the bottom of the method and are not intercepted.
                mLastActionTime = System.currentTimeMillis();
                //只在按下后100毫秒内判断是否拦截
                if ((System.currentTimeMillis()-starActionTime)<100){
                    //当水平方向速度大于垂直方向速度进入逻辑判断
                    if (horizontall_velocity>Vitical_velocity&&Math.abs(move_finalX - move_startX)>10){
                        //第二个view没有滑动
                        if (!isSecondViewMoved){
                            //第二个view允许移动的条件是向右滑动
                            if((move_finalX - move_lastX)>0){
                                // Menu closed: a mostly horizontal gesture that has moved more
                                // than 10 px is taken, but dragging is enabled only when the
                                // finger is right of its down point.
                                isSecondViewAllowMove = true ;
                            }else{
                                isSecondViewAllowMove = false ;
                            }
                            return true;
                        }else{
                            //第二个view滑动出来当点击位置大于第一个view宽度时允许进行移动，
                            // 且在移动滑动时进行拦截
                            if (move_startX>FirstViewWidth){
                                // Menu open: only a gesture that began over the content, right of
                                // the menu, is taken and dragged.
                                isSecondViewAllowMove = true;
                                return true;
                            }
                            isSecondViewAllowMove = false;
                            return false;
                        }
                    }
                    isSecondViewAllowMove = false;
                    return false;
                }

                move_lastX = move_finalX;
                move_lastY = move_finalY;
                break;

            default:
                break;
        }
        // Each path that does not intercept clears the gate, so onTouchEvent ignores the events.
        isSecondViewAllowMove = false;
        return false;
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // super has already laid out both children; the menu is then measured and placed again at
        // exactly FirstViewWidth by the full height.
        getChildAt(0).measure(MeasureSpec.makeMeasureSpec(FirstViewWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(ScreenHight, MeasureSpec.EXACTLY));
        getChildAt(0).layout(0, 0, FirstViewWidth, ScreenHight);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ScreenWidth = MeasureSpec.getSize(widthMeasureSpec);
        ScreenHight = MeasureSpec.getSize(heightMeasureSpec);
        // Set before super.onMeasure so the menu width and paint exist before layout and drawing;
        // the gradient runs from black at x 0 to transparent at the menu's right edge.
        FirstViewWidth = (int) (ScreenWidth*FirstViewWidthRatio);

        linnearGradinet = new LinearGradient(0, 0, FirstViewWidth, 0, new int[] { Color.BLACK, Color.TRANSPARENT }, null, Shader.TileMode.CLAMP);

        paint= new Paint();
        paint.setShader(linnearGradinet);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        if (isSecondViewAllowMove){
            handled = true;
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // Follows the finger while the content is shifted or the finger moves right:
                    // with the offset 0, start 100 and x 300, child 1 scrolls to −200. Otherwise
                    // the start resets and child 1 snaps to 0, so a leftward drag from closed
                    // leaves it in place.
                    if (getChildAt(1).getScrollX()<0||(event.getX()-move_lastX)>0){
                        move_finalX = event.getX();
                        getChildAt(1).scrollTo((int) (init_moveVectorX+move_startX-move_finalX)/velocity_controller, 0);
                    }else {
                        move_startX = event.getX();
                        getChildAt(1).scrollTo(0, 0);
                    }
                    move_lastX = event.getX();
                    invalidate();
                    break;

                case MotionEvent.ACTION_UP:
                    move_finalX = event.getX();
                    // With FirstViewWidth 800, a 500 px drag from closed exceeds 400 and animates
                    // open to scrollX −800 in 150 ms, while a 300 px drag animates back to 0. A
                    // negative offset closes the content if it was not open, and otherwise opens
                    // or closes it by this gesture's direction.
                    init_moveVectorX = (int) (init_moveVectorX +move_finalX-move_startX);
                    if (init_moveVectorX>=0&&(init_moveVectorX>(FirstViewWidth/2)||init_moveVectorX<=0)){
                        //滑动距离超过第一个view宽度的一半时，移开第二个view以显示第一个view
                        if (init_moveVectorX>(FirstViewWidth/2)&&init_moveVectorX<FirstViewWidth||(init_moveVectorX>FirstViewWidth)){
                            // The delta −scrollX − FirstViewWidth makes the animation end at
                            // −FirstViewWidth from any start.
                            mScroller.startScroll(getChildAt(1).getScrollX(), 0, -getChildAt(1).getScrollX()-FirstViewWidth, 0 ,150);
                        }
                    }else if (!isSecondViewMoved){
                        //第二个view未移开时滑回原位
                        mScroller.startScroll(getChildAt(1).getScrollX(), 0, -getChildAt(1).getScrollX(), 0 ,150);
                    }else if ((move_finalX-move_startX)>0){
                        //第二个view已移开时按滑动方向决定展开或收回
                        mScroller.startScroll(getChildAt(1).getScrollX(), 0, -getChildAt(1).getScrollX()-FirstViewWidth, 0 ,150);
                    }else{
                        mScroller.startScroll(getChildAt(1).getScrollX(), 0, -getChildAt(1).getScrollX(), 0 ,150);
                    }
                    invalidate();
                    break;
            }
        }

        return handled;
    }

    //切换显示的layout：0时移开第二个view，否则滑回原位
    public void setSelectedLayout(int num){
        // 0 animates the menu open over 500 ms, and any other value animates it closed;
        // computeScroll applies the frames.
        if (num==0){
            mScroller.startScroll(getChildAt(1).getScrollX(), 0, -getChildAt(1).getScrollX() - FirstViewWidth, 0, 500);
            getChildAt(1).scrollTo(FirstViewWidth, 0);
            getChildAt(1).invalidate();
        }else{
            mScroller.startScroll(getChildAt(1).getScrollX(), 0, -getChildAt(1).getScrollX(), 0 ,500);
            getChildAt(1).scrollTo(0, 0);
            getChildAt(1).invalidate();
        }
    }
}
