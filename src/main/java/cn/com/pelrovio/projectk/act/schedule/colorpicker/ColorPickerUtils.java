/*
 * Reads the integer array resource calendar_color_choices, the colours offered for schedules.
 */
package cn.com.pelrovio.projectk.act.schedule.colorpicker;

import android.content.Context;

import cn.com.pelrovio.projectk.act.R;

public class ColorPickerUtils {

	public static class ColorUtils {

		/**
		 * 可选的日程颜色（arrays_calendar.xml 中的 calendar_color_choices）
		 */
		public static int[] colorChoice(Context context) {
			return context.getResources().getIntArray(R.array.calendar_color_choices);
		}
	}
}
