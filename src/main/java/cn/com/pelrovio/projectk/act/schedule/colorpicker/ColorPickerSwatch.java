/*
 * A circular colour swatch: the background is an oval GradientDrawable in the given colour, a
 * centred white check mark is added when checked, and a click calls the listener's one-argument
 * onColorSelected with that colour.
 */
package cn.com.pelrovio.projectk.act.schedule.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 一个颜色圆点，选中的带勾；点击时把颜色交给 OnColorSelectedListener。
 */
public class ColorPickerSwatch extends FrameLayout implements View.OnClickListener {

	public interface OnColorSelectedListener {
		/** 点击色块时调用 */
		void onColorSelected(int color);

		/** 选定颜色；setAll 为 true 表示所有日程都用这个颜色 */
		void onColorSelected(int color, boolean setAll);
	}

	private final int mColor;
	private final OnColorSelectedListener mOnColorSelectedListener;

	public ColorPickerSwatch(Context context, int color, boolean checked, OnColorSelectedListener listener) {
		super(context);
		mColor = color;
		mOnColorSelectedListener = listener;

		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		circle.setColor(color);
		setBackgroundDrawable(circle);

		if (checked) {
			TextView check = new TextView(context);
			check.setText("✓");
			check.setTextColor(Color.WHITE);
			check.setGravity(Gravity.CENTER);
			// Filling the swatch centres the mark inside the circle.
			addView(check, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The listener is called without a null check, so clicking a swatch built with a null
		// listener throws NullPointerException.
		mOnColorSelectedListener.onColorSelected(mColor);
	}
}
