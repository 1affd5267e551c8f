/*
 * A DialogFragment configured by newInstance through plain fields: onCreateDialog puts a
 * RadialPickerLayout into an AlertDialog, and its confirm button reads hour then minute, stores
 * them as the next start time and passes them to the listener. The time and mode flags survive
 * recreation through onSaveInstanceState, while the listener lives only in a field.
 */
package cn.com.pelrovio.projectk.act.schedule;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import cn.com.pelrovio.projectk.act.R;

/**
 * 时间选择框，确定后把小时（0-23）和分钟交给 OnTimeSetListener。
 */
public class TimePickerDialog extends DialogFragment {

	public interface OnTimeSetListener {
		void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
	}

	private OnTimeSetListener mCallback;
	private int mInitialHourOfDay;
	private int mInitialMinute;
	private boolean mIs24HourMode;
	private boolean mVibrate;

	public static TimePickerDialog newInstance(OnTimeSetListener callback, int hourOfDay, int minute,
			boolean is24HourMode, boolean vibrate) {
		TimePickerDialog dialog = new TimePickerDialog();
		dialog.mCallback = callback;
		dialog.mInitialHourOfDay = hourOfDay;
		dialog.mInitialMinute = minute;
		dialog.mIs24HourMode = is24HourMode;
		dialog.mVibrate = vibrate;
		return dialog;
	}

	/**
	 * 下次打开时显示的时间
	 */
	public void setStartTime(int hourOfDay, int minute) {
		mInitialHourOfDay = hourOfDay;
		mInitialMinute = minute;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("hour_of_day", mInitialHourOfDay);
		outState.putInt("minute", mInitialMinute);
		outState.putBoolean("is_24_hour_mode", mIs24HourMode);
		outState.putBoolean("vibrate", mVibrate);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// After recreation the fields hold defaults, so the saved values are restored before the
		// picker is built.
		if (savedInstanceState != null) {
			mInitialHourOfDay = savedInstanceState.getInt("hour_of_day");
			mInitialMinute = savedInstanceState.getInt("minute");
			mIs24HourMode = savedInstanceState.getBoolean("is_24_hour_mode");
			mVibrate = savedInstanceState.getBoolean("vibrate");
		}
		final RadialPickerLayout picker = new RadialPickerLayout(getActivity());
		picker.initialize(mInitialHourOfDay, mInitialMinute, mIs24HourMode, mVibrate);
		return new AlertDialog.Builder(getActivity()).setView(picker)
				.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Writing back makes the picked time the start time if this instance is
						// shown again and the value that onSaveInstanceState saves.
						mInitialHourOfDay = picker.getHours();
						mInitialMinute = picker.getMinutes();
						// The listener is null after recreation or when none was given, and then
						// the result is dropped.
						if (mCallback != null) {
							mCallback.onTimeSet(picker, mInitialHourOfDay, mInitialMinute);
						}
					}
				}).setNegativeButton(R.string.cancel, null).create();
	}
}
