/*
 * A view that is always measured square.
 */
package cn.com.pelrovio.projectk.act.schedule.colorpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 显示当前日程颜色的正方形色块（边长取宽度）。
 */
public class CalendarColorSquare extends View {

	public CalendarColorSquare(Context context) {
		super(context);
	}

	public CalendarColorSquare(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Passing the width spec as the height spec gives both sides the same constraint, so
		// height follows width.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
