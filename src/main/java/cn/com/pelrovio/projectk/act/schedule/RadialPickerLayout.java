/*
 * Wraps a single framework TimePicker in a frame; initialize sets mode, hour and minute and, when
 * vibrate is true, plays a haptic tick on each change, while the getters read the picker back.
 */
package cn.com.pelrovio.projectk.act.schedule;

import android.content.Context;
import android.view.HapticFeedbackConstants;
import android.widget.FrameLayout;
import android.widget.TimePicker;

/**
 * 表盘式时间选择区域（系统 TimePicker 的表盘模式），TimePickerDialog 的内容。
 */
public class RadialPickerLayout extends FrameLayout {

	private final TimePicker mTimePicker;

	public RadialPickerLayout(Context context) {
		super(context);
		mTimePicker = new TimePicker(context);
		addView(mTimePicker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	void initialize(int hourOfDay, int minute, boolean is24HourMode, final boolean vibrate) {
		mTimePicker.setIs24HourView(is24HourMode);
		mTimePicker.setHour(hourOfDay);
		mTimePicker.setMinute(minute);
		mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				if (vibrate) {
					view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				}
			}
		});
	}

	int getHours() {
		// Focus is cleared here and not in getMinutes, so TimePickerDialog reads hours before
		// minutes.
		mTimePicker.clearFocus();
		return mTimePicker.getHour();
	}

	int getMinutes() {
		return mTimePicker.getMinute();
	}
}
