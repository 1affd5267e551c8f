/*
 * Converts between java.util.Date and date4j DateTime as wall-clock fields in the device's default
 * time zone. One Date form drops the time of day, the other keeps it to the second, and the
 * reverse conversion turns a DateTime back into an instant.
 */
package cn.com.pelrovio.projectk.act.schedule2.calendar;

import hirondelle.date4j.DateTime;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date 与 date4j DateTime 之间的换算（按设备时区）。
 */
public class CalendarHelper {

	/**
	 * 只取日期，时分秒为 0
	 */
	public static DateTime convertDateToDateTime(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Calendar.MONTH is 0-based and DateTime months are 1-based, so January (0) becomes month
		// 1.
		return new DateTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0, 0);
	}

	/**
	 * 保留时分秒
	 */
	public static DateTime convertDateToDateTimeAccurate(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return new DateTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND), 0);
	}

	public static Date convertDateTimeToDate(DateTime dateTime) {
		// The DateTime fields are read as local time, so a round trip through
		// convertDateToDateTimeAccurate gives back the same instant with its milliseconds dropped.
		return new Date(dateTime.getMilliseconds(TimeZone.getDefault()));
	}
}
