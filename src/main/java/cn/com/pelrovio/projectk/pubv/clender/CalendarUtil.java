/*
 * Wraps one CaldroidFragment, created in the constructor, and drives it for a hosting fragment.
 * showCalendar first stores the month to open and the swipe settings as arguments, then places the
 * fragment into the host's container with a child fragment transaction. The other methods pass a
 * listener, per-date background resources and month moves on to that same fragment, the only state
 * kept here. setOnClickListener and setBackgroundResourceForDates create a new fragment when the
 * field is null, while the two clear methods then do nothing.
 */
package cn.com.pelrovio.projectk.pubv.clender;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import hirondelle.date4j.DateTime;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 日历控件显示处理
 */
public class CalendarUtil {

    public CaldroidFragment caldroidFragment;

    public CalendarUtil()
    {
        caldroidFragment = new CaldroidFragment();
    }


    /**
     * 显示日历控件
     * 
     * @param fragment
     * @param containerId
     */
    public void showCalendar(Fragment fragment, int containerId, DateTime calendar) {
        // Arguments are set before the transaction adds the fragment, because Android fragments
        // refuse setArguments once they are active.
        setArgment(caldroidFragment, calendar);
        // The child fragment manager scopes the calendar to the hosting fragment's lifecycle.
        // containerId is the container view id that is replaced.
        FragmentTransaction t = fragment.getChildFragmentManager().beginTransaction();
        t.replace(containerId, caldroidFragment);
        t.commit();
    }

    /**
     * Setup args 设置日历传送的参数
     * 
     * @param caldroidFragment
     */
    public void setArgment(CaldroidFragment caldroidFragment, DateTime calendar) {
        Calendar cal = Calendar.getInstance();
        Bundle args = new Bundle();
        if (calendar != null)
        {
            args.putInt("year", calendar.getYear());
            args.putInt("month", calendar.getMonth());
        } else
        {
            // Calendar.MONTH counts from 0 while date4j months count from 1, so one is added. In
            // March Calendar gives 2 and 3 is stored, which matches the other branch.
            args.putInt("month", cal.get(Calendar.MONTH) + 1);
            args.putInt("year", cal.get(Calendar.YEAR));
        }
        args.putBoolean("enableSwipe", true);
        args.putBoolean("sixWeeksInCalendar", true);

        caldroidFragment.setArguments(args);
    }

    /**
     * 设置日历的listener
     * 
     * @param listener
     */

    public void setOnClickListener(final CaldroidListener listener) {
        if(caldroidFragment==null)
        {
            caldroidFragment = new CaldroidFragment();
        }
        caldroidFragment.setCaldroidListener(listener);
    }

    /**
     * 清空所有有背景颜色的日期
     */

    public synchronized void clearBackgroundDates() {
        if (caldroidFragment != null) {
            // The fragment's map is cleared in place, and unlike setBackgroundResourceForDates no
            // refresh is requested here.
            caldroidFragment.getBackgroundForDateTimeMap().clear();
        }
    }

    /**
     * 清空有点击效果的日期
     */

    public synchronized void clearClickBackground() {
        if (caldroidFragment != null) {
            caldroidFragment.clearclickBackground();
        }
    }

    public void setBackgroundResourceForDates(HashMap<Date, Integer> backgroundForDateDates) {
        if (caldroidFragment == null) {
            caldroidFragment = new CaldroidFragment();
        }
        // A null map leaves the fragment's dates and display untouched. Otherwise a refresh is
        // requested right after the map is set.
        if (backgroundForDateDates != null) {
            caldroidFragment.setBackgroundResourceForDates(backgroundForDateDates);
            caldroidFragment.notifyDataChange();
        }
    }


    public void moveToDateTime(DateTime dateTime)
    {
        caldroidFragment.moveToDateTime(dateTime);
        caldroidFragment.notifyDataChange();
    }

    public void moveToDate(Date date)
    {
        // Unlike moveToDateTime, no notifyDataChange follows this move.
        caldroidFragment.moveToDate(date);

    }
}
