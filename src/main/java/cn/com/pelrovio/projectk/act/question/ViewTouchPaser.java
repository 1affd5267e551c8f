/*
 * Turns vertical drags on a view into live resizing of a header view, then hands the release to
 * TailRunThread with a speed. DOWN records the header height and start position. MOVE grows or
 * shrinks the header by half the drag distance and tracks the speed. UP passes the category
 * layout, the header and the touched view to TailRunThread.
 */
package cn.com.pelrovio.projectk.act.question;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ViewTouchPaser {
	float currentY;
	Context context;
	float downY;
	float dp2Px;
	float headViewHeight;
	private View cateGoryLay;
	private View headView;
	private long lastTime = 0;
	private float moveSpeed = 0;
	private long downTime = 0;

	ViewTouchPaser(Context context_, View cateGoryLay_, View headView_) {
		this.context = context_;
		this.cateGoryLay = cateGoryLay_;
		this.headView = headView_;
	}

	public boolean PaseTouch(View v, MotionEvent event) {
		long currentTime;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.headViewHeight = (float) this.headView.getLayoutParams().height;
			this.downY = event.getRawY();
			downTime = System.currentTimeMillis();
			break;
		case MotionEvent.ACTION_MOVE:
			currentTime = System.currentTimeMillis();
			// Pixels per millisecond between the last two move events; positive when the finger
			// moves up.
			this.moveSpeed = (this.currentY - event.getRawY()) / (currentTime - this.lastTime);
			this.lastTime = currentTime;
			this.currentY = event.getRawY();
			// Half the drag: a header starting at 100 dragged down 60 becomes 130, and the top
			// padding gets the same value.
			this.headView.getLayoutParams().height = (int) (this.headViewHeight + (this.currentY - this.downY)
					/ 2.0f);
			this.headView.setPadding(0, (int) (this.headViewHeight + (this.currentY - this.downY) / 2.0f),
					0, 0);
			break;
		case MotionEvent.ACTION_CANCEL:
			this.downY = 0.0f;
			break;
		case MotionEvent.ACTION_UP:
			// a quick tap toggles the header with a fixed speed
			if(System.currentTimeMillis()-downTime <300){
				if(headViewHeight == 0)
					{
						this.moveSpeed = -2f;
					}else if(headViewHeight >= cateGoryLay.getMeasuredHeight())
					{
						this.moveSpeed = 2f;
					}else
					{
						this.moveSpeed = -2f;
					}
			}
			// The touched view must be an ImageView or the cast throws.
			new TailRunThread(cateGoryLay, headView, (ImageView) v,moveSpeed).run();
			this.downY = 0.0f;
			break;
		}
		// Returning true consumes the event so MOVE and UP keep arriving.
		return true;
	}
}
