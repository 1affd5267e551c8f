/*
 * Wraps an AlertDialog holding a DatePicker and a TimePicker inflated from pub_datetime_picker.
 * The constructor builds everything once and show only displays it. The listener reads the chosen
 * values from the pickers themselves rather than receiving numbers.
 */
package cn.com.pelrovio.projectk.pubv.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import cn.com.pelrovio.projectk.act.R;

/**
 * 日期加时间的选择对话框，打开时为当前时间。点确定时把两个选择器交给 listener。
 */
public class DateTimePicker {

	private AlertDialog mDialog;
	private DatePicker mDatePicker;
	private TimePicker mTimePicker;
	private OnPositiveButtonClickListener mListener;

	/**
	 * @param is24HourView 时间是否用 24 小时制
	 */
	public DateTimePicker(Context context, OnPositiveButtonClickListener listener, boolean is24HourView) {
		mListener = listener;
		// Inflated with a null parent because setView on the builder supplies the container.
		View view = LayoutInflater.from(context).inflate(R.layout.pub_datetime_picker, null);
		mDatePicker = (DatePicker) view.findViewById(R.id.pub_datetime_picker_date);
		mTimePicker = (TimePicker) view.findViewById(R.id.pub_datetime_picker_time);
		mTimePicker.setIs24HourView(is24HourView);
		mDialog = new AlertDialog.Builder(context).setTitle("选择时间").setView(view)
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clearing focus commits any value still being typed into a picker's text
						// field. This way the listener sees the edited value, not the previous
						// one.
						mDatePicker.clearFocus();
						mTimePicker.clearFocus();
						if (mListener != null) {
							// Both live pickers are passed, so the listener reads year, month,
							// day, hour and minute itself.
							mListener.onStartDatePositiveClick(mDatePicker, mTimePicker);
						}
					}
				}).create();
	}

	public void show() {
		mDialog.show();
	}

	public interface OnPositiveButtonClickListener {
		void onStartDatePositiveClick(DatePicker datePicker, TimePicker timePicker);
	}
}
