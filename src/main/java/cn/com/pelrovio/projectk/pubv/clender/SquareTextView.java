/*
 * A TextView kept square by taking its height from its width, which can also draw a small filled
 * dot near its top-right corner. setCircle turns the dot on or off, optionally with a color
 * resource, and schedules a redraw.
 */
package cn.com.pelrovio.projectk.pubv.clender;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.pelrovio.mobileoffice.act.R;
import cn.com.pelrovio.projectk.util.DisplayUtil;

public class SquareTextView extends TextView {

	
	private Context mContext;
	public SquareTextView(Context context) {
		super(context);
		mContext = context;
		
	}
	public SquareTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	public SquareTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	private boolean drawCircle = false;
	
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		if(drawCircle)
		{
			Paint paint = new Paint();
			paint.setColor(getResources().getColor(colorResource));
			// The dot sits five sixths of the width across and one sixth down, with a radius of 3
			// dp. Because of integer division, a 64 px width puts it at x 50, y 10.
			canvas.drawCircle(getMeasuredWidth()/6*5, getMeasuredWidth()/6, DisplayUtil.dip2px(mContext, 3), paint);
		}
	}
	
    /**
     * Both dimensions come from the width spec, so the height always equals the width.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Set a square layout.
    	setMeasuredDimension(widthMeasureSpec, widthMeasureSpec);
 
    }
    
    /**
     * The parent is given the width as the height, which matches the square measure.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	//根据宽度比例来设置高度  
    	super.onSizeChanged(w, w, oldw, oldh);  

    } 
    
    
    public void setCircle(boolean flag)
    {
    	drawCircle = flag;
    	postInvalidate();
    }
    /**
     * setCircle(boolean) keeps whatever color was set last, starting with this one.
     */
    private int colorResource = R.color.title_blue;
    public void setCircle(boolean flag,int colorResId)
    {
    	drawCircle = flag;
    	colorResource = colorResId;
    	postInvalidate();
    }
}
