/*
 * Lets the ScrollView take a gesture only while its summed vertical movement is at least its
 * summed horizontal movement, so mostly horizontal drags stay with child views.
 */
package com.example.androidwidgetlibrary.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 水平方向滑动时不拦截触摸事件，交给子控件处理
 */
public class ScrollViewExtend extends ScrollView
{

    /**
     * Absolute movement summed per axis since the last down event, plus the previous touch point.
     */
    private float xDistance, yDistance, xLast, yLast;

    public ScrollViewExtend(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                xDistance = yDistance = 0f;
                xLast = ev.getX();
                yLast = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float curX = ev.getX();
                final float curY = ev.getY();

                xDistance += Math.abs(curX - xLast);
                yDistance += Math.abs(curY - yLast);
                xLast = curX;
                yLast = curY;
                // X轴累计滑动距离大于Y轴累计滑动距离时不拦截
                if (xDistance > yDistance){
                    // Example: moves of (+5, +2) then (+4, −3) sum to x 9 and y 5, so this event
                    // is not intercepted and the ScrollView's own check is skipped.
                    return false;
                }
        }

        return super.onInterceptTouchEvent(ev);
    }
}
