/*
 * Stores integer settings in one private SharedPreferences file named by PREFERENCE_NAME. Every
 * read and write opens that file through the given context, so all callers share the same values
 * whichever context they pass.
 */
package cn.com.pelrovio.projectk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置的读写，都存在同一个 SharedPreferences 文件里
 */
public class PreferencesUtils {

	public static final String PREFERENCE_NAME = "projectk_preferences";

	public static boolean putInt(Context context, String key, int value) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, value);
		// commit writes synchronously and returns whether the write succeeded, blocking the
		// calling thread while it writes.
		return editor.commit();
	}

	/**
	 * A missing key returns defaultValue.
	 */
	public static int getInt(Context context, String key, int defaultValue) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		return settings.getInt(key, defaultValue);
	}
}
