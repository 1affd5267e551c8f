/*
 * Plain data holder for one event in a week view: an id, a name, start and end times as Calendar
 * objects, and a color. Events are built either from separate date fields or from ready Calendars,
 * and setters can change them afterwards. Nothing checks that the end lies after the start.
 */
package com.alamkanak.view;

import java.util.Calendar;

/**
 * Event object class
 */
public class WeekViewEvent {

    private long mId;
    private Calendar mStartTime;
    private Calendar mEndTime;
    private String mName;
    /**
     * No constructor sets this, so it stays 0 until setColor is called.
     */
    private int mColor;

    /**
     * Leaves the times and name null and the id and color 0 until the setters fill them.
     */
    public WeekViewEvent() {
    }

    /**
     * Initializes the event for week view.
     * @param id The id of the event.
     * @param name Name of the event.
     * @param startYear Year when the event starts.
     * @param startMonth Month when the event starts.
     * @param startDay Day when the event starts.
     * @param startHour Hour (in 24-hour format) when the event starts.
     * @param startMinute Minute when the event starts.
     * @param endYear Year when the event ends.
     * @param endMonth Month when the event ends.
     * @param endDay Day when the event ends.
     * @param endHour Hour (in 24-hour format) when the event ends.
     * @param endMinute Minute when the event ends.
     */
    public WeekViewEvent(long id, String name, int startYear, int startMonth, int startDay, int startHour, int startMinute, int endYear, int endMonth, int endDay, int endHour, int endMinute) {
        // Months are taken 1-based and shifted to Calendar's 0-based field, so startMonth 3 sets
        // MONTH 2, which is March. Each Calendar starts from the current time, so its seconds and
        // milliseconds keep the values from the moment of construction.
        this.mId = id;

        this.mStartTime = Calendar.getInstance();
        // Calendar is lenient by default, so out-of-range values roll over when its fields are
        // next computed; startDay 32 in January becomes February 1.
        this.mStartTime.set(Calendar.YEAR, startYear);
        this.mStartTime.set(Calendar.MONTH, startMonth - 1);
        this.mStartTime.set(Calendar.DAY_OF_MONTH, startDay);
        this.mStartTime.set(Calendar.HOUR_OF_DAY, startHour);
        this.mStartTime.set(Calendar.MINUTE, startMinute);

        this.mEndTime = Calendar.getInstance();
        this.mEndTime.set(Calendar.YEAR, endYear);
        this.mEndTime.set(Calendar.MONTH, endMonth - 1);
        this.mEndTime.set(Calendar.DAY_OF_MONTH, endDay);
        this.mEndTime.set(Calendar.HOUR_OF_DAY, endHour);
        this.mEndTime.set(Calendar.MINUTE, endMinute);
        this.mName = name;
    }

    /**
     * Initializes the event for week view.
     * @param id The id of the event.
     * @param name Name of the event.
     * @param startDate The start date of the event.
     * @param endDate The end date of the event.
     */
    public WeekViewEvent(long id, String name, Calendar startDate, Calendar endDate) {
        this.mId = id;
        this.mName = name;
        // The passed Calendars are stored as they are, not copied, so later changes made to them
        // by the caller also move this event.
        this.mStartTime = startDate;
        this.mEndTime = endDate;
    }

    /**
     * Returns the color of the event.
     * @return The color of the event.
     */
    public int getColor() {
        return mColor;
    }

    /**
     * Returns the time when the event ends.
     * @return The time when the event ends.
     */
    public Calendar getEndTime() {
        // Returns the stored Calendar itself, so changing the returned object changes the event's
        // end time.
        return mEndTime;
    }

    /**
     * Returns the id of the event.
     * @return The id of the event.
     */
    public long getId() {
        return mId;
    }

    /**
     * Returns the name of the event.
     * @return The name of the event.
     */
    public String getName() {
        return mName;
    }

    /**
     * Returns the time when the event starts.
     * @return The time when the event starts.
     */
    public Calendar getStartTime() {
        // Returns the stored Calendar itself, so changing the returned object changes the event's
        // start time.
        return mStartTime;
    }

    /**
     * Sets the color of the event.
     * @param color The color of the event.
     */
    public void setColor(int color) {
        this.mColor = color;
    }

    /**
     * Sets the time when the event ends.
     * @param endTime The time when the event ends.
     */
    public void setEndTime(Calendar endTime) {
        this.mEndTime = endTime;
    }

    /**
     * Set the id of the event.
     * @param id The id of the event.
     */
    public void setId(long id) {
        this.mId = id;
    }

    /**
     * Sets the name of the event.
     * @param name The name of the event.
     */
    public void setName(String name) {
        this.mName = name;
    }

    /**
     * Sets the time when the event starts.
     * @param startTime The time when the event starts.
     */
    public void setStartTime(Calendar startTime) {
        this.mStartTime = startTime;
    }
}
