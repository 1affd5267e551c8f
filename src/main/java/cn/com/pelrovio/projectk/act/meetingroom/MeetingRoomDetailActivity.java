/*
 * Shows a WeekView calendar grid and answers its callbacks. initListener registers this activity
 * as the click, long-press and month-change listener, and the grid calls onMonthChange when the
 * month changes, drawing the returned events. The events built there are fixed sample bookings at
 * hard-coded hours, not meetings read from any data, and clicks or long presses only show a toast
 * with the event name. The back button in the action bar finishes the activity.
 */
package cn.com.pelrovio.projectk.act.meetingroom;

import android.graphics.RectF;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.legwork.LegWorkBaseActivity;

import com.alamkanak.view.WeekView;
import com.alamkanak.view.WeekViewEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MeetingRoomDetailActivity extends LegWorkBaseActivity implements WeekView.MonthChangeListener,
        WeekView.EventClickListener, WeekView.EventLongPressListener {

    private static final int TYPE_DAY_VIEW = 1;
    private static final int TYPE_THREE_DAY_VIEW = 2;
    private static final int TYPE_WEEK_VIEW = 3;
    private int mWeekViewType = TYPE_DAY_VIEW;
    private WeekView mWeekView;


    @Override
    protected int getActionBarLeftImageResource() {
        return R.drawable.pub_back_xml;
    }

    @Override
    protected int getActionBarRightImageResource() {
        return 0;
    }

    @Override
    protected void setActionBarTitle(TextView view) {

    }

    @Override
    protected void onActionBarLeftClick() {
        finish();
    }

    @Override
    protected void onActionBarRightClick() {

    }

    @Override
    protected int getContentView() {
        return R.layout.meeting_room_detail;
    }

    @Override
    protected void initVariable() {

    }

    @Override
    protected void initView() {
        mWeekView = (WeekView) getView(R.id.weekView);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

        // Set an action when any event is clicked.
        mWeekView.setOnEventClickListener(this);
        // The week view has infinite scrolling horizontally. We have to provide the events of a
        // month every time the month changes on the week view.
        mWeekView.setMonthChangeListener(this);
        // Set long press listener for events.
        mWeekView.setEventLongPressListener(this);

    }

    /**
     * Builds the events for one month. newMonth is 1-based while Calendar.MONTH is 0-based, hence
     * newMonth - 1 everywhere: for newMonth 3 the calendars get MONTH 2. Each start comes from
     * Calendar.getInstance, so any field not set, such as the day of month for the first five
     * events, keeps today's value; seconds and milliseconds are also left at the current time.
     */
    @Override
    public List<WeekViewEvent> onMonthChange(int newYear, int newMonth) {
        // Populate the week view with some events.
        Log.i("zj", "newYear=" + newYear + " ,newMonth=" + newMonth);
        List<WeekViewEvent> events = new ArrayList<WeekViewEvent>();
        Calendar startTime = Calendar.getInstance();
        startTime.set(Calendar.HOUR_OF_DAY, 3);
        startTime.set(Calendar.MINUTE, 0);
        startTime.set(Calendar.MONTH, newMonth - 1);
        startTime.set(Calendar.YEAR, newYear);
        // Cloning keeps the end on the same day as the start; adding one hour turns the 03:00
        // start into a 04:00 end.
        Calendar endTime = (Calendar) startTime.clone();
        endTime.add(Calendar.HOUR, 1);
        endTime.set(Calendar.MONTH, newMonth - 1);
        WeekViewEvent event = new WeekViewEvent(1, getEventTitle(startTime), startTime, endTime);
        event.setColor(getResources().getColor(R.color.event_color_01));
        events.add(event);
        Calendar startTime2 = Calendar.getInstance();
        startTime2.set(Calendar.HOUR_OF_DAY, 3);
        startTime2.set(Calendar.MINUTE, 30);
        startTime2.set(Calendar.MONTH, newMonth - 1);
        startTime2.set(Calendar.YEAR, newYear);
        Calendar endTime2 = (Calendar) startTime2.clone();
        // Here the end is set by absolute fields rather than added, giving 03:30 to 04:30.
        endTime2.set(Calendar.HOUR_OF_DAY, 4);
        endTime2.set(Calendar.MINUTE, 30);
        endTime2.set(Calendar.MONTH, newMonth - 1);
        WeekViewEvent event2 = new WeekViewEvent(10, getEventTitle(startTime2), startTime2, endTime2);
        event2.setColor(getResources().getColor(R.color.event_color_02));
        events.add(event2);
        Calendar startTime3 = Calendar.getInstance();
        startTime3.set(Calendar.HOUR_OF_DAY, 4);
        startTime3.set(Calendar.MINUTE, 20);
        startTime3.set(Calendar.MONTH, newMonth - 1);
        startTime3.set(Calendar.YEAR, newYear);
        // This event runs 04:20 to 05:00 and overlaps the 03:30 to 04:30 one, so the grid has
        // overlapping bookings to lay out.
        Calendar endTime3 = (Calendar) startTime3.clone();
        endTime3.set(Calendar.HOUR_OF_DAY, 5);
        endTime3.set(Calendar.MINUTE, 0);
        WeekViewEvent event3 = new WeekViewEvent(10, getEventTitle(startTime3), startTime3, endTime3);
        event3.setColor(getResources().getColor(R.color.event_color_03));
        events.add(event3);
        Calendar startTime4 = Calendar.getInstance();
        startTime4.set(Calendar.HOUR_OF_DAY, 5);
        startTime4.set(Calendar.MINUTE, 30);
        startTime4.set(Calendar.MONTH, newMonth - 1);
        startTime4.set(Calendar.YEAR, newYear);
        Calendar endTime4 = (Calendar) startTime4.clone();
        // 05:30 plus two hours gives a 07:30 end.
        endTime4.add(Calendar.HOUR_OF_DAY, 2);
        endTime4.set(Calendar.MONTH, newMonth - 1);
        WeekViewEvent event4 = new WeekViewEvent(2, getEventTitle(startTime4), startTime4, endTime4);
        event4.setColor(getResources().getColor(R.color.event_color_02));
        events.add(event4);
        Calendar startTime5 = Calendar.getInstance();
        startTime5.set(Calendar.HOUR_OF_DAY, 5);
        startTime5.set(Calendar.MINUTE, 0);
        startTime5.set(Calendar.MONTH, newMonth - 1);
        startTime5.set(Calendar.YEAR, newYear);
        // Moving one day forward after MONTH and YEAR are set puts this 05:00 to 08:00 event on
        // the next day, rolling into the following month when the day reached is the last of the
        // requested month.
        startTime5.add(Calendar.DATE, 1);
        Calendar endTime5 = (Calendar) startTime5.clone();
        endTime5.add(Calendar.HOUR_OF_DAY, 3);
        endTime5.set(Calendar.MONTH, newMonth - 1);
        WeekViewEvent event5 = new WeekViewEvent(3, getEventTitle(startTime5), startTime5, endTime5);
        event5.setColor(getResources().getColor(R.color.event_color_03));
        events.add(event5);

        Calendar startTime6 = Calendar.getInstance();
        // Day 15 is fixed, so this 03:00 to 06:00 event lands mid-month whatever today is.
        startTime6.set(Calendar.DAY_OF_MONTH, 15);
        startTime6.set(Calendar.HOUR_OF_DAY, 3);
        startTime6.set(Calendar.MINUTE, 0);
        startTime6.set(Calendar.MONTH, newMonth - 1);
        startTime6.set(Calendar.YEAR, newYear);
        Calendar endTime6 = (Calendar) startTime6.clone();
        endTime6.add(Calendar.HOUR_OF_DAY, 3);
        WeekViewEvent event6 = new WeekViewEvent(4, getEventTitle(startTime6), startTime6, endTime6);
        event6.setColor(getResources().getColor(R.color.event_color_04));
        events.add(event6);
        Calendar startTime7 = Calendar.getInstance();
        // Day 1 places this event on the first of the requested month.
        startTime7.set(Calendar.DAY_OF_MONTH, 1);
        startTime7.set(Calendar.HOUR_OF_DAY, 3);
        startTime7.set(Calendar.MINUTE, 0);
        startTime7.set(Calendar.MONTH, newMonth - 1);
        startTime7.set(Calendar.YEAR, newYear);
        Calendar endTime7 = (Calendar) startTime7.clone();
        endTime7.add(Calendar.HOUR_OF_DAY, 3);
        WeekViewEvent event7 = new WeekViewEvent(5, getEventTitle(startTime7), startTime7, endTime7);
        event7.setColor(getResources().getColor(R.color.event_color_01));
        events.add(event7);
        Calendar startTime8 = Calendar.getInstance();
        // getActualMaximum is read before MONTH and YEAR change, so the day used is the last day
        // of the current month, not necessarily of the requested one; the event runs 15:00 to
        // 18:00.
        startTime8.set(Calendar.DAY_OF_MONTH, startTime8.getActualMaximum(Calendar.DAY_OF_MONTH));
        startTime8.set(Calendar.HOUR_OF_DAY, 15);
        startTime8.set(Calendar.MINUTE, 0);
        startTime8.set(Calendar.MONTH, newMonth - 1);
        startTime8.set(Calendar.YEAR, newYear);
        Calendar endTime8 = (Calendar) startTime8.clone();
        endTime8.add(Calendar.HOUR_OF_DAY, 3);
        WeekViewEvent event8 = new WeekViewEvent(5, getEventTitle(startTime8), startTime8, endTime8);
        event8.setColor(getResources().getColor(R.color.event_color_02));
        events.add(event8);

        return events;
    }

    private String getEventTitle(Calendar time) {
        // Formats hour and minute with two digits and adds 1 to the 0-based month, so 3:05 prints
        // as 03:05.
        return String.format("Event of %02d:%02d %s/%d", time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), time.get(Calendar.MONTH) + 1, time.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Only shows a short toast with the event name; the long-press handler below does the same
     * with different text.
     */
    @Override
    public void onEventClick(WeekViewEvent event, RectF eventRect) {
        Toast.makeText(this, "Clicked " + event.getName(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onEventLongPress(WeekViewEvent event, RectF eventRect) {
        Toast.makeText(this, "Long pressed event: " + event.getName(), Toast.LENGTH_SHORT).show();
    }
}
