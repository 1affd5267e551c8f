/*
 * A ViewAnimator whose window-state accessibility announcement is replaced by a date, formatted
 * with weekday, date and year from a millisecond value set through setDateMillis.
 */
package cn.com.pelrovio.projectk.act.schedule;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ViewAnimator;

public class AccessibleDateAnimator extends ViewAnimator {
	/**
	 * Stays 0 until setDateMillis is called, and that instant would then be announced.
	 */
	private long mDateMillis;

	public AccessibleDateAnimator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
			// Earlier text is cleared so only the date is spoken; returning true skips the default
			// population for this event.
			event.getText().clear();
			int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY;
			String dateString = DateUtils.formatDateTime(getContext(), mDateMillis, flags);
			event.getText().add(dateString);
			return true;
		}
		return super.dispatchPopulateAccessibilityEvent(event);
	}

	public void setDateMillis(long dateMillis) {
		mDateMillis = dateMillis;
	}
}
