/*
 * Static helpers that read the device default time zone ID and the default locale's first weekday
 * as a Calendar constant.
 */
package cn.com.pelrovio.projectk.act.schedule;

import android.content.Context;

import java.util.Calendar;
import java.util.TimeZone;

public class Utils {

	/**
	 * 日程使用的时区：设备当前时区。时区不会异步变化，callback 不会被调用。
	 */
	public static String getTimeZone(Context context, Runnable callback) {
		return TimeZone.getDefault().getID();
	}

	/**
	 * 一周的第一天，取值同 Calendar.SUNDAY / Calendar.MONDAY ...
	 */
	public static int getFirstDayOfWeekAsCalendar(Context context) {
		return Calendar.getInstance().getFirstDayOfWeek();
	}
}
