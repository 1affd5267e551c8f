/*
 * Supplies one month's date cells to a GridView: monthDates lays out midnight DateTime values from
 * the week start before the 1st, and populateFromCaldroidData copies selection, limits and marker
 * data out of the map given by CaldroidFragment. updateToOriginalData reruns that copy, after
 * which the caller must call notifyDataSetChanged. getView colours each cell from selectedDates,
 * month membership and today.
 */
package cn.com.pelrovio.projectk.act.schedule2.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 一个月的日期格（从该月1日所在周的 startDayOfWeek 开始，六周或到月末所在周），
 * 选中、禁用、起止日期和标记圆点取自 CaldroidFragment.getCaldroidData()。
 */
public class CaldroidGridAdapter extends BaseAdapter {

	protected Context context;
	protected int month;
	protected int year;
	protected ArrayList<DateTime> datetimeList;
	protected ArrayList<DateTime> disableDates;
	protected ArrayList<DateTime> selectedDates;
	protected DateTime minDateTime;
	protected DateTime maxDateTime;
	/** 有日程的日期，键为不补零的 "年-月-日" */
	protected HashMap<String, Object> mPointDates;
	protected HashMap<String, Object> caldroidData;
	protected HashMap<String, Object> extraData;

	public CaldroidGridAdapter(Context context, int month, int year, HashMap<String, Object> caldroidData,
			HashMap<String, Object> extraData) {
		this.context = context;
		this.month = month;
		this.year = year;
		this.caldroidData = caldroidData;
		this.extraData = extraData;
		populateFromCaldroidData();
	}

	@SuppressWarnings("unchecked")
	private void populateFromCaldroidData() {
		disableDates = (ArrayList<DateTime>) caldroidData.get(CaldroidFragment.DISABLE_DATES);
		selectedDates = (ArrayList<DateTime>) caldroidData.get(CaldroidFragment.SELECTED_DATES);
		minDateTime = (DateTime) caldroidData.get(CaldroidFragment.MIN_DATE_TIME);
		maxDateTime = (DateTime) caldroidData.get(CaldroidFragment.MAX_DATE_TIME);
		mPointDates = (HashMap<String, Object>) caldroidData.get(CaldroidFragment.POINT_DATES);
		// Unboxing needs START_DAY_OF_WEEK and SIX_WEEKS_IN_CALENDAR present in the map, as
		// getCaldroidData always puts them.
		int startDayOfWeek = (Integer) caldroidData.get(CaldroidFragment.START_DAY_OF_WEEK);
		boolean sixWeeks = (Boolean) caldroidData.get(CaldroidFragment.SIX_WEEKS_IN_CALENDAR);
		datetimeList = monthDates(month, year, startDayOfWeek, sixWeeks);
	}

	/**
	 * startDayOfWeek 取值同 date4j 的 getWeekDay()：1 为周日
	 */
	static ArrayList<DateTime> monthDates(int month, int year, int startDayOfWeek, boolean sixWeeks) {
		ArrayList<DateTime> list = new ArrayList<DateTime>();
		DateTime first = new DateTime(year, month, 1, 0, 0, 0, 0);
		// Days shown before the 1st. Example: 1 March 2024 is a Friday (6) with weeks starting
		// Sunday (1): offset 5, so the grid starts on 25 February.
		int offset = (first.getWeekDay() - startDayOfWeek + 7) % 7;
		DateTime day = first.minusDays(offset);
		DateTime last = first.getEndOfMonth().getStartOfDay();
		int count = offset + last.getDay();
		// March 2024 needs 5 + 31 = 36 cells, rounded up to whole weeks as 42; February 2015
		// starts on Sunday and fills exactly 28. With sixWeeks it is always 42.
		count = sixWeeks ? 42 : ((count + 6) / 7) * 7;
		for (int i = 0; i < count; i++) {
			list.add(day);
			day = day.plusDays(1);
		}
		return list;
	}

	/**
	 * 重新读取选中日期、标记等，之后由调用者刷新
	 */
	public void updateToOriginalData(HashMap<String, Object> caldroidData) {
		this.caldroidData = caldroidData;
		populateFromCaldroidData();
	}

	public DateTime getToday() {
		return CalendarHelper.convertDateToDateTime(new Date());
	}

	@Override
	public int getCount() {
		return datetimeList.size();
	}

	@Override
	public Object getItem(int position) {
		return datetimeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell = convertView instanceof TextView ? (TextView) convertView : new SquareTextView(context);
		DateTime dateTime = datetimeList.get(position);
		cell.setGravity(Gravity.CENTER);
		cell.setText(String.valueOf(dateTime.getDay()));
		// indexOf relies on DateTime.equals, so selected entries must carry zeroed time fields
		// like the grid's own dates; selection overrides the other-month grey and the today
		// colour.
		if (selectedDates != null && selectedDates.indexOf(dateTime) != -1) {
			cell.setTextColor(Color.WHITE);
			cell.setBackgroundColor(0xFF00AC8C);
		} else {
			cell.setBackgroundColor(Color.TRANSPARENT);
			// Days outside the month are light grey; today inside the month takes the same accent
			// colour used for selection.
			cell.setTextColor(dateTime.getMonth() != month ? Color.LTGRAY
					: dateTime.equals(getToday()) ? 0xFF00AC8C : Color.BLACK);
		}
		return cell;
	}
}
