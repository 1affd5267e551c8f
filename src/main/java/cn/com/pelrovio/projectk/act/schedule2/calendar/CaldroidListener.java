/*
 * Callback base for a calendar: subclasses must handle date selection, and the other hooks do
 * nothing unless overridden.
 */
package cn.com.pelrovio.projectk.act.schedule2.calendar;

import android.view.View;

import java.util.Date;

public abstract class CaldroidListener {
	// 抽象方法，选择日期时的回调函数
	public abstract void onSelectDate(Date date, View view);

	// 改换月份时的回调函数
	public void onChangeMonth(int month, int year) {}

	// 长按某项时的回调函数
	public void onLongClickDate(Date date, View view) {}

	public void onCaldroidViewCreated() {}
}
