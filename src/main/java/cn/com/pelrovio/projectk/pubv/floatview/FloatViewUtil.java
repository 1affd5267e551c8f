/*
 * Manages one floating button drawn in a system overlay window and shared across activities
 * through a lazily created instance. createFloatView records the calling activity, then either
 * shows the existing button again or builds the window parameters and attaches a new button.
 * Dragging moves the window under the finger; a short tap finishes the recorded activities.
 * removeHomeBt drops the most recent activity and removes the window once none remain.
 */
package cn.com.pelrovio.projectk.pubv.floatview;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import cn.pelrovio.mobileoffice.act.R;
import cn.com.pelrovio.projectk.gl.GlobalVar;

import java.util.ArrayList;
import java.util.List;

public class FloatViewUtil
{
    Button bt;
    WindowManager mWindowManager;
    WindowManager.LayoutParams wmParams;
    /**
     * Created on first getInstant call, so the button and activity list persist across activities.
     */
    private static FloatViewUtil instant;
    /**
     * Touch-down snapshot: time and raw position for tap detection, and the in-button offset for
     * dragging.
     */
    private long actionD_time;
    private int actionD_x;
    private int actionD_y;
    private float actionD_rawX;
    private float actionD_rawY;
    /**
     * Each activity appears at most once, in the order first registered.
     */
    List<Activity> ActsNeedtoFinish = new ArrayList<Activity>();

    public static FloatViewUtil getInstant()
    {
	if(instant == null)
	    instant = new FloatViewUtil();
	return instant;
    }

    public void createFloatView(final Activity act)
    {
	final int Screen_h = GlobalVar.getSCREEN(act)[1];
	if(ActsNeedtoFinish.size() == 0)
	    ActsNeedtoFinish.add(act);
	if(!ActsNeedtoFinish.contains(act))
	    ActsNeedtoFinish.add(act);
	// An attached button is only made visible again, so one overlay window exists however many
	// activities call this.
	if(bt != null && bt.getParent() != null)
	{
	    bt.setVisibility(View.VISIBLE);
	    return;
	}
	wmParams = new WindowManager.LayoutParams();
	mWindowManager = (WindowManager) act.getApplication().getSystemService(act.getApplication().WINDOW_SERVICE);

	// Phone-type overlay that takes no focus, so keys still reach the activity below; bottom-left
	// gravity makes x and y offsets from the left and bottom edges.
	wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
	wmParams.format = PixelFormat.RGBA_8888;
	wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
	wmParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
	wmParams.width = (int) act.getResources().getDimension(R.dimen.upload_micro_chat_photo_width);// 可根据需求调整悬浮窗的大小
	wmParams.height = (int) act.getResources().getDimension(R.dimen.upload_micro_chat_photo_width);// 可根据需求调整悬浮窗的大小
	bt = new Button(act);
	mWindowManager.addView(bt, wmParams);
	bt.setOnTouchListener(new View.OnTouchListener()
	{
	    @Override
	    public boolean onTouch(View v, MotionEvent event)
	    {
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
		    actionD_time = System.currentTimeMillis();
		    actionD_x = (int) event.getX();
		    actionD_y = (int) event.getY();
		    actionD_rawX = event.getRawX();
		    actionD_rawY = event.getRawY();
		}
		else if(event.getAction() == MotionEvent.ACTION_UP)
		{
		    // A tap is an up within 200 ms of the down and less than 500 px of raw movement.
		    if(System.currentTimeMillis() - actionD_time < 200 && Math.hypot(event.getRawX() - actionD_rawX, event.getRawY() - actionD_rawY) < 500)
		    {
			// act is the activity that first built the button, captured by this listener.
			act.finish();
			for(Activity acts : ActsNeedtoFinish)
			{
			    acts.finish();
			}
		    }

		}
		else if(event.getAction() == MotionEvent.ACTION_MOVE)
		{
		    wmParams.x = (int) (event.getRawX() - actionD_x);// 不减去actionD_x，不能保证生成的悬浮窗中的坐标与手指位置重合
		    // y counts from the bottom: screen height 1920, raw Y 1000 and button height 100 give
		    // 1920 - 1000 - 50 = 870, centring the button vertically on the finger.
		    wmParams.y = (int) (Screen_h - event.getRawY() - bt.getHeight() / 2);// 不减去bt.getHeight()/2，也不能保证二者位置重合
		    mWindowManager.updateViewLayout(bt, wmParams);
		}
		// The touch is not consumed, so the button's own handling still runs.
		return false;
	    }

	});
    }

    
    /**
     * Drops the most recent activity. The list must be non-empty. The window is removed once no
     * entry remains.
     */
    public void removeHomeBt()
    {
	ActsNeedtoFinish.remove(ActsNeedtoFinish.size() - 1);
	if(ActsNeedtoFinish.isEmpty() && bt != null && bt.getParent() != null)
	{
	    mWindowManager.removeView(bt);
	}
    }
    
    public void setVisible(int visible)
    {
	if(bt != null)
	{
	    bt.setVisibility(visible);
	}
    }
}
