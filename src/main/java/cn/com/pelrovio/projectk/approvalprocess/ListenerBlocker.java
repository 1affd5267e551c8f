/*
 * Layout that can block touches to its children. Once setBlock is called, onInterceptTouchEvent
 * claims every touch, so the children get none. Touches inside any view registered through
 * addCanTouchView are still passed down. cancelBlock turns blocking off again.
 */
package cn.com.pelrovio.projectk.approvalprocess;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ListenerBlocker extends LinearLayout{
    private boolean isBlock=false;
    List<View> canTouchViews=new ArrayList<View>();
	public ListenerBlocker(Context context) {
		super(context);
	}
	public ListenerBlocker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    @Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
	    for(View view:canTouchViews){
	        // Compares the event's coordinates, which are relative to this layout, with the
	        // child's layout bounds, which are in the same parent coordinates.
	        if(contains(view,(int)event.getX(),(int)event.getY())){
	            return false;
	        }
	    }
		// When not blocked, the decision is left to LinearLayout.
		return isBlock||super.onInterceptTouchEvent(event);
	}
	
	public void setBlock(){
	    this.isBlock=true;
	}
	
	public void cancelBlock(){
	    this.isBlock=false;
	}
	
	public void addCanTouchView(View view){
	    this.canTouchViews.add(view);
	}
	
	public boolean contains(View view,int x,int y){
	    return x >= view.getLeft() && x < view.getRight()
	            && y >= view.getTop() && y < view.getBottom();
	}
	
	public boolean getIsBlock(){
	    return this.isBlock;
	}

}
