/*
 * Converts dp and sp to pixels using the context's display metrics, and measures the screen width
 * and text widths in pixels.
 */
package cn.com.pelrovio.projectk.util;

import android.content.Context;
import android.graphics.Paint;

/**
 * dp、sp 与像素的换算，屏幕宽度和文字宽度
 */
public class DisplayUtil {

	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel, e.g. 3dp at
		// density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dipValue * scale + 0.5f);
	}

	public static int sp2px(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 用 paint 画出 strs 所占的像素宽度
	 */
	public static int getStrsWidth(Paint paint, String strs) {
		// Rounding the measured float width up keeps a view sized from this value from clipping
		// the last fraction of a pixel.
		return (int) Math.ceil(paint.measureText(strs));
	}
}
