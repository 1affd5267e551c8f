/*
 * A TextView that is kept square by measuring with its width spec for both dimensions. It can also
 * draw a small filled dot near its bottom edge once setCircle turns the flag on.
 */
package cn.com.pelrovio.projectk.act.schedule2.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;

/**
 * 正方形日期格，可在底部显示事务标记圆点 <br>
 */
public class SquareTextView extends TextView {
	
	private Context mContext;
	private boolean drawCircle = false;
	private int colorResource = R.color.caldroid_holo_blue_light;
	private Paint p = new Paint();

	public SquareTextView(Context context) {
		this(context,null);
	}
	
	public SquareTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public SquareTextView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    mContext = context;
	    init();
	}
	
	/**
	 * Rounds dp to pixels: with density 2.0, dp2px(2) = (int)(4 + 0.5) = 4.
	 */
	private int dp2px(int dip){
    	return (int) (mContext.getResources().getDisplayMetrics().density * dip + 0.5f);
    }
	
	private void init(){
		p.setColor(0xFF00AC8C);
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.FILL);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(drawCircle){
			p.setColor(0xFF8D8D8D);
			// The dot is centered horizontally and sits 0.86 of the width down. A 100px cell gets
			// its center at (50, 86), which stays inside the cell because height equals width.
			canvas.drawCircle(getMeasuredWidth()/2, (float)(getMeasuredWidth()*0.86), dp2px(2), p);
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    // Passing the width spec twice makes the measured height always match the width.
	    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, w, oldw, oldh);
		
	}
	
	public void setCircle(boolean show, int colorResId){
		drawCircle = show;
		colorResource = colorResId;
		postInvalidate();
	}
}
