/*
 * Makes the calendar fragment build each month's grid with CustomCalendarAdapter, passing along
 * the fragment's calendar data and extraData.
 */
package cn.com.pelrovio.projectk.act.schedule2;

import cn.com.pelrovio.projectk.act.schedule2.calendar.CaldroidFragment;
import cn.com.pelrovio.projectk.act.schedule2.calendar.CaldroidGridAdapter;

public class CustomCalendarFragment extends CaldroidFragment {

	@Override
	public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
		return new CustomCalendarAdapter(getActivity(), month, year, getCaldroidData(), extraData);
	}
}
