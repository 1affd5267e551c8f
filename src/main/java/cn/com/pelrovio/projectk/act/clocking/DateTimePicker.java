/*
 * A dialog fragment that combines a date picker and a 24-hour time picker and passes both pickers
 * to a listener when the user confirms. The flag given at construction decides whether the start
 * or end callback is used. A default date, if set before the dialog is built, is copied into both
 * pickers.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import cn.com.pelrovio.projectk.act.R;

import hirondelle.date4j.DateTime;

@SuppressLint("ValidFragment")
public class DateTimePicker extends DialogFragment {
	private String mTitle;
	private Context mContext;
	private OnPositiveButtonClickListener mPositiveListener;
	private DatePicker mDatePicker;
	private TimePicker mTimePicker;
	private int mFlag;
	private DateTime mDefaultDate;

	/**
	 * The platform recreates fragments through this constructor, which leaves the title, listener
	 * and flag unset; flag 0 then routes confirmation to the end-date callback.
	 */
	public DateTimePicker() {
	}

	public DateTimePicker(Context context, String title, OnPositiveButtonClickListener listener,int flag) {
		mContext = context;
		mTitle = title;
		mPositiveListener = listener;
		mFlag = flag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = LayoutInflater.from(mContext != null ? mContext : getActivity()).inflate(R.layout.datetime_picker, null);
		mDatePicker = (DatePicker) view.findViewById(R.id.datePicker);
		mTimePicker = (TimePicker) view.findViewById(R.id.timePicker);
		mTimePicker.setIs24HourView(true);
		// Reaches into the platform DatePicker's own view tree and hides the first view two levels
		// down. The casts require those levels to be a ViewGroup and a LinearLayout.
		LinearLayout llWrapper = (LinearLayout) ((ViewGroup) mDatePicker.getChildAt(0)).getChildAt(0);
		View wrapper = llWrapper.getChildAt(0);
		wrapper.setVisibility(View.GONE);
		if(mDefaultDate != null){
			// DateTime months run from 1 to 12 and DatePicker months from 0 to 11, so March (3)
			// becomes 2.
			setDatePicker(mDefaultDate.getYear(), mDefaultDate.getMonth()-1, mDefaultDate.getDay());
			setTimePicker(mDefaultDate.getHour(), mDefaultDate.getMinute());
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(mTitle).setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Listeners receive the picker's own year, month and day.
				if (mPositiveListener != null) {
					// Only flag 1 means start date; any other value takes the end-date path.
					if(mFlag == 1){
						mPositiveListener.onStartDatePositiveClick(mDatePicker, mTimePicker);
					}else{
						mPositiveListener.onEndDatePositiveClick(mDatePicker, mTimePicker);
					}
				}
				dismiss();
			}
		}).setView(view);
		return builder.create();
	}

	/**
	 * Usable only after onCreateDialog has assigned the pickers. Earlier callers should use
	 * setmDefaultDate instead.
	 */
	public void setDatePicker(int year, int monthOfYear, int dayOfMonth) {
		mDatePicker.init(year, monthOfYear, dayOfMonth, null);
	}

	public void setOnPositiveButtonClickListener(OnPositiveButtonClickListener listener) {
		this.mPositiveListener = listener;
	}

	public void setTimePicker(int hour, int minute) {
		mTimePicker.setCurrentHour(hour);
		mTimePicker.setCurrentMinute(minute);
	}
	
	public interface OnPositiveButtonClickListener {
		void onStartDatePositiveClick(DatePicker view, TimePicker timePicker);

		void onEndDatePositiveClick(DatePicker view, TimePicker timePicker);
	}

	/**
	 * Must be called before the dialog is created to have any effect, since it is read only in
	 * onCreateDialog.
	 */
	public void setmDefaultDate(DateTime mDefaultDate) {
		this.mDefaultDate = mDefaultDate;
	}
}
