/*
 * Stores a user-chosen schedule color in preferences under one key, and falls back to the built-in
 * default color when nothing or 0 is stored.
 */
package cn.com.pelrovio.projectk;

import android.content.Context;
import android.graphics.Color;

import cn.com.pelrovio.projectk.util.PreferencesUtils;

public class AppConfig {
	public static int SCHEDULE_DEFAULT_COLOR = Color.parseColor("#bcbcbc");
	public static String KEY_SCHEDULE_COLOR = "key_schedule_color";

	public static void setScheduleDefaultColor(Context context, int color) {
		PreferencesUtils.putInt(context, KEY_SCHEDULE_COLOR, color);
	}

	/**
	 * A stored 0 counts as unset, so after clearScheduleDefaultColor writes 0 this returns
	 * SCHEDULE_DEFAULT_COLOR; the preference is read twice.
	 */
	public static int getScheduleDefaultColor(Context context) {
		return PreferencesUtils.getInt(context, KEY_SCHEDULE_COLOR,
				SCHEDULE_DEFAULT_COLOR) == 0 ? SCHEDULE_DEFAULT_COLOR : PreferencesUtils
				.getInt(context, KEY_SCHEDULE_COLOR, SCHEDULE_DEFAULT_COLOR);
	}

	public static void clearScheduleDefaultColor(Context context) {
		PreferencesUtils.putInt(context, KEY_SCHEDULE_COLOR, 0);

	}

}
