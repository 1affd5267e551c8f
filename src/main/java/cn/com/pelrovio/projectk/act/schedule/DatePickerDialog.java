/*
 * Wraps a framework DatePicker in an AlertDialog inside a DialogFragment. newInstance sets the
 * starting date, the vibration flag and the listener, and setFirstDayOfWeek and setYearRange may
 * adjust the picker before it is shown. onSaveInstanceState and onCreateDialog write and read the
 * same bundle keys, so the date, week start and year range survive recreation. The positive button
 * copies the picker's date back into the fields before calling the listener.
 */
package cn.com.pelrovio.projectk.act.schedule;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.HapticFeedbackConstants;
import android.widget.DatePicker;

import cn.com.pelrovio.projectk.act.R;

import java.util.Calendar;

/**
 * 日期选择框，确定后把年、月（从 0 起）、日交给 OnDateSetListener。
 */
public class DatePickerDialog extends DialogFragment {

	public interface OnDateSetListener {
		void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
	}

	private OnDateSetListener mCallBack;
	private int mYear;
	private int mMonth;
	private int mDay;
	private boolean mVibrate;
	/**
	 * Defaults to the first day of the week for the device locale.
	 */
	private int mWeekStart = Calendar.getInstance().getFirstDayOfWeek();
	/**
	 * Inclusive year bounds, turned into the picker's minimum and maximum dates in onCreateDialog.
	 */
	private int mMinYear = 1900;
	private int mMaxYear = 2100;

	public static DatePickerDialog newInstance(OnDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth, boolean vibrate) {
		DatePickerDialog dialog = new DatePickerDialog();
		dialog.mCallBack = callBack;
		dialog.mYear = year;
		dialog.mMonth = monthOfYear;
		dialog.mDay = dayOfMonth;
		dialog.mVibrate = vibrate;
		return dialog;
	}

	/**
	 * @param startOfWeek Calendar.SUNDAY ... Calendar.SATURDAY
	 */
	public void setFirstDayOfWeek(int startOfWeek) {
		mWeekStart = startOfWeek;
	}

	public void setYearRange(int minYear, int maxYear) {
		mMinYear = minYear;
		mMaxYear = maxYear;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("year", mYear);
		outState.putInt("month", mMonth);
		outState.putInt("day", mDay);
		outState.putBoolean("vibrate", mVibrate);
		outState.putInt("week_start", mWeekStart);
		outState.putInt("min_year", mMinYear);
		outState.putInt("max_year", mMaxYear);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Restoring here, before the picker is built, lets the saved date, year range and week
		// start take effect on the recreated picker.
		if (savedInstanceState != null) {
			mYear = savedInstanceState.getInt("year");
			mMonth = savedInstanceState.getInt("month");
			mDay = savedInstanceState.getInt("day");
			mVibrate = savedInstanceState.getBoolean("vibrate");
			mWeekStart = savedInstanceState.getInt("week_start");
			mMinYear = savedInstanceState.getInt("min_year");
			mMaxYear = savedInstanceState.getInt("max_year");
		}
		final DatePicker picker = new DatePicker(getActivity());
		Calendar min = Calendar.getInstance();
		// clear() zeroes every field, so the lower bound is midnight at the start of 1 January of
		// mMinYear; the upper bound is likewise midnight at the start of 31 December of mMaxYear.
		min.clear();
		min.set(mMinYear, Calendar.JANUARY, 1);
		Calendar max = Calendar.getInstance();
		max.clear();
		max.set(mMaxYear, Calendar.DECEMBER, 31);
		picker.setMinDate(min.getTimeInMillis());
		picker.setMaxDate(max.getTimeInMillis());
		picker.setFirstDayOfWeek(mWeekStart);
		picker.init(mYear, mMonth, mDay, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				if (mVibrate) {
					view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				}
			}
		});
		return new AlertDialog.Builder(getActivity()).setView(picker)
				.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clearing focus first commits any value still being typed into the
						// picker's fields before the date is read.
						picker.clearFocus();
						// The month stays zero-based, as the picker returns it, so March reaches
						// the listener as 2.
						mYear = picker.getYear();
						mMonth = picker.getMonth();
						mDay = picker.getDayOfMonth();
						if (mCallBack != null) {
							mCallBack.onDateSet(DatePickerDialog.this, mYear, mMonth, mDay);
						}
					}
				}).setNegativeButton(R.string.cancel, null).create();
	}
}
