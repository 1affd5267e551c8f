/*
 * Formats and parses dates as text with three fixed patterns: date only, date with seconds, and
 * date with minutes. Every method goes through getFormatDateTime or a new SimpleDateFormat in the
 * device's default locale and time zone, so results follow the phone's settings. Timestamps arrive
 * as Date, milliseconds or seconds, and getStartDate rolls a calendar back to Monday for weekly
 * ranges.
 */
package cn.com.pelrovio.projectk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化。日期为 "yyyy-MM-dd"，日期时间为 "yyyy-MM-dd HH:mm:ss"（date4j 的 DateTime 可直接解析）。
 */
public class DateTools {

	private static final String DATE = "yyyy-MM-dd";
	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
	private static final String DATE_TIME_MINUTE = "yyyy-MM-dd HH:mm";

	/**
	 * A new formatter is built on each call, so no formatter is shared between calls or threads.
	 * The constructor throws if pattern is not a valid SimpleDateFormat pattern.
	 */
	public static String getFormatDateTime(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	/**
	 * 当前时间，如 "2014-03-07 09:05:00"
	 */
	public static String getCurrentDateTime() {
		return getFormatDateTime(new Date(), DATE_TIME);
	}

	/**
	 * 今天，如 "2014-03-07"
	 */
	public static String getCurrentDate() {
		return getFormatDateTime(new Date(), DATE);
	}

	/**
	 * 毫秒时间按 pattern 格式化
	 */
	public static String getFormatDate(long millis, String pattern) {
		return getFormatDateTime(new Date(millis), pattern);
	}

	/**
	 * 毫秒时间的日期部分，如 "2014-03-07"
	 */
	public static String getFormatDate(long millis) {
		return getFormatDate(millis, DATE);
	}

	/**
	 * 秒级时间戳的日期和时间，如 "2014-03-07 09:05"
	 */
	public static String getFormatTime(long seconds) {
		// Seconds are multiplied by 1000 in long arithmetic, so 90 seconds becomes 90000 ms. The
		// minute pattern then drops the seconds.
		return getFormatDate(seconds * 1000L, DATE_TIME_MINUTE);
	}

	/**
	 * "yyyy-MM-dd" 转成 Date
	 */
	public static Date ConverToDate(String date) throws ParseException {
		// Parsing reads a leading "yyyy-MM-dd" and returns local midnight of that day. Text that
		// does not start in that form throws ParseException, which callers must handle.
		return new SimpleDateFormat(DATE, Locale.getDefault()).parse(date);
	}

	/**
	 * "yyyy-MM-dd" 转成毫秒
	 */
	public static long String2long(String date) throws ParseException {
		return ConverToDate(date).getTime();
	}

	/**
	 * 周报的开始日期：date 所在那一周的周一，如 2014-03-07（周五）得 "2014-03-03"
	 */
	public static String getStartDate(Date date, long millis) {
		// The week start is computed from millis in the default time zone. The time of day is
		// carried along, but only the date part is formatted.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
		// 周日算作一周的最后一天
		int back = dayOfWeek == Calendar.SUNDAY ? 6 : dayOfWeek - Calendar.MONDAY;
		c.add(Calendar.DAY_OF_MONTH, -back);
		return getFormatDateTime(c.getTime(), DATE);
	}
}
