/*
 * Converts a date to a Julian Day Number by integer arithmetic under Julian or Gregorian rules.
 */
package cn.com.pelrovio.projectk.act.schedule;

/**
 * 儒略日计算，与 Time.getJulianDay 同一计数（1970-01-01 为 2440588）。
 */
public class JDCalculator {

	/**
	 * @param year 年
	 * @param month 月 1-12
	 * @param day 日
	 * @param beforeChrist year 为公元前的年份
	 * @param julianCalendar 日期按儒略历而非格里历
	 */
	public long getJDN(int year, int month, int day, boolean beforeChrist, boolean julianCalendar) {
		if (beforeChrist) {
			// Astronomical numbering: 1 BC becomes year 0.
			year = 1 - year;
		}
		// a is 1 only for January and February; 1970-01-01 gives y=6769, m=10 and JDN 2440588.
		long a = (14 - month) / 12;
		long y = year + 4800 - a;
		long m = month + 12 * a - 3;
		if (julianCalendar) {
			return day + (153 * m + 2) / 5 + 365 * y + y / 4 - 32083;
		}
		return day + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045;
	}
}
