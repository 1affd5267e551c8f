/*
 * A dialog fragment that wraps a date picker and a 24-hour time picker in an AlertDialog. On
 * confirm it passes both pickers to a listener, and mFlag decides whether the start or the end
 * callback is used.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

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

	private DatePicker mDatePicker;
	private TimePicker mTimePicker;
	private Context mContext;
	private String mTitle;
	private OnPositiveButtonClickListener mPositiveListener;
	/**
	 * 1 selects onStartDatePositiveClick; any other value selects onEndDatePositiveClick.
	 */
	private int mFlag;
	/**
	 * Must be set before onCreateDialog runs, because it is applied only there.
	 */
	private DateTime mDefaultDate;
	
	/**
	 * With the no-argument constructor the title and listener are null and the flag is 0, so
	 * confirming calls nothing and closes the dialog.
	 */
	public DateTimePicker(){
	}

	public DateTimePicker(Context context, String title,OnPositiveButtonClickListener listener, int flag){
		mContext = context;
		mTitle = title;
		mPositiveListener = listener;
		mFlag = flag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Uses the context given to the constructor, or the host activity when the fragment was
		// made without one.
		View contentView = LayoutInflater.from(mContext != null ? mContext : getActivity()).inflate(R.layout.datetime_picker, null);
		mDatePicker = (DatePicker) contentView.findViewById(R.id.datePicker);
		mTimePicker = (TimePicker) contentView.findViewById(R.id.timePicker);
		mTimePicker.setIs24HourView(true);

		// 隐藏日期选择器里的第一个子控件
		LinearLayout v = (LinearLayout) ((ViewGroup) mDatePicker.getChildAt(0)).getChildAt(0);
		View v1 = v.getChildAt(0);
		v1.setVisibility(View.GONE);
		
		//设置默认的时间
		if (mDefaultDate != null) {
			// date4j months run from 1 to 12 and DatePicker months from 0 to 11, so March (3)
			// becomes 2.
			setDatePicker(mDefaultDate.getYear(), mDefaultDate.getMonth()-1, mDefaultDate.getDay());
			setTimePicker(mDefaultDate.getHour(), mDefaultDate.getMinute());
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(mTitle)
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// The listener reads the picker's own year, month and day.
						if (mPositiveListener != null) {
							if (mFlag == 1) {
								mPositiveListener.onStartDatePositiveClick(mDatePicker, mTimePicker);
							}else{
								mPositiveListener.onEndDatePositiveClick(mDatePicker, mTimePicker);
							}
						}
						// The dialog closes after the listener returns. The negative button has no
						// listener and just closes it.
						dismiss();
					}
				}).setView(contentView);

		return builder.create();
	}
	
	/***
	 * 设置日期选择器里的时间
	 */
	public void setDatePicker(int year, int month, int day) {
		// Works only after onCreateDialog, because the pickers are null before then. Passing a
		// null listener means date changes are not reported.
		mDatePicker.init(year, month, day, null);
	}

	/***
	 * 设置Positive按钮点击监听
	 * @param listener
	 */
	public void setOnPositiveButtonClickListener(OnPositiveButtonClickListener listener) {
		mPositiveListener = listener;
	}

	/**
	 * 设置时间选择器里的时间
	 */
	public void setTimePicker(int hour, int minute) {
		// Also valid only after onCreateDialog has set mTimePicker.
		mTimePicker.setCurrentHour(hour);
		mTimePicker.setCurrentMinute(minute);
	}
	
	/***
	 * 设置默认时间
	 * @param dateTime
	 */
	public void setmDefaultDate(DateTime dateTime) {
		mDefaultDate = dateTime;	
	}
	
	/**
	 * 确定按钮的点击监听
	 *
	 */
	public interface OnPositiveButtonClickListener {
		/***
		 * 开始日期选择的确认按钮
		 * @param datePicker
		 * @param timePicker
		 */
		public void onStartDatePositiveClick(DatePicker datePicker, TimePicker timePicker);
		
		/***
		 * 结束日期选择的确认按钮
		 * @param datePicker
		 * @param timePicker
		 */
		public void onEndDatePositiveClick(DatePicker datePicker, TimePicker timePicker);
	}
}
