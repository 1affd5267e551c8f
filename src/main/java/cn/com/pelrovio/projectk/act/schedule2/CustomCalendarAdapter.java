/*
 * Draws each day cell of the month grid. For each position it takes the date from the inherited
 * date list. It then sets text colour and background depending on whether the date is in the shown
 * month, inside the min/max range and not disabled, selected, or today. Finally it marks dates
 * listed in mPointDates with a circle. Recycled cells are redrawn fully each time, so every branch
 * sets the circle state.
 */
package cn.com.pelrovio.projectk.act.schedule2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.schedule2.calendar.CaldroidFragment;
import cn.com.pelrovio.projectk.act.schedule2.calendar.CaldroidGridAdapter;
import cn.com.pelrovio.projectk.act.schedule2.calendar.SquareTextView;

import hirondelle.date4j.DateTime;

import java.util.HashMap;

public class CustomCalendarAdapter extends CaldroidGridAdapter {

	public CustomCalendarAdapter(Context context, int month, int year,
			HashMap<String, Object> caldroidData,
			HashMap<String, Object> extraData) {
		super(context, month, year, caldroidData, extraData);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if(convertView == null){
			convertView = inflater.inflate(R.layout.custom_cell, null);
		}
		
		// Get dateTime of this cell
		DateTime dateTime = this.datetimeList.get(position);
		Resources resources = context.getResources();

		boolean shouldResetDiabledView = false;
		boolean shouldResetSelectedView = false;
		
		// The padding is saved here because setting a background resource can replace the view's
		// padding. It is restored after the background changes.
		int topPadding = convertView.getPaddingTop();
		int leftPadding = convertView.getPaddingLeft();
		int bottomPadding = convertView.getPaddingBottom();
		int rightPadding = convertView.getPaddingRight();
		
		/**设置默认的日历控件  自定义 Selector!!!! */
		SquareTextView tv1 = (SquareTextView) convertView.findViewById(R.id.tv1);
		// This selector is the default text colour. The branches below override it for
		// other-month, selected and today cells.
		tv1.setTextColor(resources.getColorStateList(R.drawable.cell_txt_selector));

		// Set color of the dates in previous / next month
		if (dateTime.getMonth() != month) {
			tv1.setTextColor(resources.getColor(R.color.caldroid_darker_gray));
		}

		// Only dates inside min/max and not disabled get the default background
		if ((minDateTime == null || !dateTime.lt(minDateTime))
				&& (maxDateTime == null || !dateTime.gt(maxDateTime))
				&& (disableDates == null || disableDates.indexOf(dateTime) == -1)) {
			// Only dates that are inside the range and not disabled can get the today or normal
			// background below.
			shouldResetDiabledView = true;
		}

		// Customize for selected dates
		if (selectedDates != null && selectedDates.indexOf(dateTime) != -1) {
			// -1 means the fragment sets no shared selected drawable, so the selected look falls
			// back to a circle behind the day number.
			if (CaldroidFragment.selectedBackgroundDrawable != -1) {
				convertView.setBackgroundResource(CaldroidFragment.selectedBackgroundDrawable);
			} else {
				tv1.setBackgroundResource(R.drawable.cell_circle_bg);
			}
			
			tv1.setTextColor(Color.WHITE);

		} else {
			shouldResetSelectedView = true;
		}
		
		// The today or normal background applies only to dates that are enabled and not selected,
		// so selected styling is never overwritten.
		if(shouldResetDiabledView && shouldResetSelectedView){
			
			// Customize for today
			if (dateTime.equals(getToday())) {
				tv1.setBackgroundResource(R.drawable.cell_circle_hollow_bg);
				tv1.setTextColor(Color.BLACK);
			}else{
				tv1.setBackgroundResource(R.drawable.cell_circle_selector);
				
			}
		}
		
		
		tv1.setText("" + dateTime.getDay());

		convertView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
		
		
		if(mPointDates != null){
			// The key parts are not zero-padded, so month 3 and day 2 give a key ending "-3-2",
			// not "-03-02", and mPointDates must use that form. The local month shadows the field
			// only from here on; the grey-text check above used the field.
			String year = dateTime.getYear().toString();
			String month = dateTime.getMonth().toString();
			String day = dateTime.getDay().toString();
			
			if(mPointDates != null && mPointDates.containsKey(year +"-" + month + "-" + day)){
				tv1.setCircle(true, R.color.caldroid_cell_blue_bg);
			}else{
				// The marker is cleared explicitly because a recycled cell may still show one from
				// another date.
				tv1.setCircle(false, R.color.caldroid_cell_blue_bg);
			}
		}
		else{
			tv1.setCircle(false, R.color.caldroid_cell_blue_bg);
		}
		
		return convertView;
	}

}
