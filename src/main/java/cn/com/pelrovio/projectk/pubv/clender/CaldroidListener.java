package cn.com.pelrovio.projectk.pubv.clender;

import android.view.View;

import java.util.Date;

/**
 * Only onSelectDate must be implemented. The other callbacks default to doing nothing, so a
 * subclass overrides just the events it needs.
 */
public abstract class CaldroidListener {

    /**
     * Override the method if you want to do something with dateTime
     *
     * @param date
     * @param view
     */
    public abstract void onSelectDate(Date date, View view);

    /**
     * Override the method if you want to do something on change month
     *
     * @param month
     * @param year
     */
    public void onChangeMonth(int month, int year) {
    }

    /**
     * Override the method if you want to do something on long click date
     *
     * @param date
     * @param view
     */
    public void onLongClickDate(Date date, View view) {

    }

    /**
     * When caldroidmfragment view was created
     */
    public void onCaldroidViewCreated() {
    }
}
