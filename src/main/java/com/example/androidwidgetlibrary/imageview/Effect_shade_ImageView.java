/*
 * Darkens the image while it is pressed by tinting it with black at 0x66 alpha, about 40%.
 * drawableStateChanged runs on every press-state change, so the filter is set on press and cleared
 * on release. Any colour filter set from elsewhere is replaced.
 */
package com.example.androidwidgetlibrary.imageview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按下时蒙上一层半透明黑色的头像按钮
 */
public class Effect_shade_ImageView extends ImageView {

	private static final int SHADE_COLOR = Color.argb(0x66, 0, 0, 0);

	public Effect_shade_ImageView(Context context) {
		super(context);
	}

	public Effect_shade_ImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Effect_shade_ImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (isPressed()) {
			setColorFilter(SHADE_COLOR, PorterDuff.Mode.SRC_ATOP);
		} else {
			clearColorFilter();
		}
	}
}
