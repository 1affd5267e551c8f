/*
 * Draws a single day as a vertical timeline with a date header and shows that day's events as
 * rectangles; the user scrolls the hours and swipes between days. Events are fetched per month
 * through MonthChangeListener and cached by month key. Each onDraw then filters the shown day,
 * groups overlapping events and splits each group's width into columns. Every drawn event and its
 * rectangle are recorded in parallel lists, which the tap and long-press handlers search to report
 * the event under the finger. Touches go first to a GestureDetector that updates the scroll
 * offsets, and onTouchEvent settles a horizontal drag when the finger lifts.
 */
package com.alamkanak.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Day grid of events: a date header, the 24 hours of one day down the left, and the day's events as
 * coloured blocks. Swiping up and down scrolls the hours; swiping left or right moves to the next or
 * previous day. The events of a month are asked from the MonthChangeListener the first time a day
 * of that month is shown.
 */
public class WeekView extends View {

    /**
     * Supplies the events of a month; newMonth is 1-based.
     */
    public interface MonthChangeListener {
        /**
         * Called from onDraw, at most once per month until the listener is replaced. A null result
         * counts as no events, and the returned list is copied into the cache.
         */
        List<WeekViewEvent> onMonthChange(int newYear, int newMonth);
    }

    public interface EventClickListener {
        void onEventClick(WeekViewEvent event, RectF eventRect);
    }

    public interface EventLongPressListener {
        void onEventLongPress(WeekViewEvent event, RectF eventRect);
    }

    /**
     * Used for events whose color is 0, so an event never gets a fully transparent colour from
     * that value.
     */
    private static final int DEFAULT_EVENT_COLOR = Color.parseColor("#3c93d9");

    /**
     * The day on screen, starting at today. Only changeDay moves it, and only its date fields
     * matter for filtering.
     */
    private final Calendar mDay = Calendar.getInstance();
    /**
     * Keyed by year * 12 + zero-based month, e.g. year 2000 with month index 2 gives 24002. Months
     * without events hold an empty list, so the listener is not asked for them again.
     */
    private final SparseArray<List<WeekViewEvent>> mMonthEvents = new SparseArray<List<WeekViewEvent>>();
    /**
     * Parallel lists rebuilt on every draw: mDrawnEvents.get(i) was drawn in mDrawnRects.get(i),
     * in drawing order.
     */
    private final List<WeekViewEvent> mDrawnEvents = new ArrayList<WeekViewEvent>();
    private final List<RectF> mDrawnRects = new ArrayList<RectF>();

    private final Paint mLinePaint = new Paint();
    private final Paint mHeaderPaint = new Paint();
    private final Paint mEventPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mTimeTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mHeaderTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mEventTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Pixel sizes fixed at construction from dp values, e.g. each hour is 60dp tall.
     */
    private final float mHourHeight;
    private final float mHeaderHeight;
    private final float mTimeColumnWidth;
    private final float mPadding;

    /**
     * Vertical offset in pixels into the 24-hour column, kept between 0 and maxScrollY().
     */
    private float mScrollY;
    /**
     * Horizontal drag offset in pixels, positive when dragged right. It only shifts events and the
     * title during a drag and is reset to 0 when the finger lifts.
     */
    private float mScrollX;
    /**
     * The first scroll of a gesture locks it to one direction. Both flags are cleared on up or
     * cancel.
     */
    private boolean mScrollingHorizontally;
    private boolean mScrollingVertically;
    /**
     * The initial scroll waits for the first draw because maxScrollY needs the view's height.
     */
    private boolean mFirstDraw = true;

    private final GestureDetector mGestureDetector;
    private MonthChangeListener mMonthChangeListener;
    private EventClickListener mEventClickListener;
    private EventLongPressListener mEventLongPressListener;

    public WeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHourHeight = dp(60);
        mHeaderHeight = dp(40);
        mTimeColumnWidth = dp(52);
        mPadding = dp(4);

        mLinePaint.setColor(Color.parseColor("#dddddd"));
        mLinePaint.setStrokeWidth(1);
        mHeaderPaint.setColor(Color.parseColor("#f5f5f5"));
        mTimeTextPaint.setColor(Color.parseColor("#666666"));
        mTimeTextPaint.setTextSize(sp(12));
        mTimeTextPaint.setTextAlign(Paint.Align.RIGHT);
        mHeaderTextPaint.setColor(Color.parseColor("#333333"));
        mHeaderTextPaint.setTextSize(sp(15));
        mHeaderTextPaint.setTextAlign(Paint.Align.CENTER);
        mEventTextPaint.setColor(Color.WHITE);
        mEventTextPaint.setTextSize(sp(12));

        mGestureDetector = new GestureDetector(context, mGestureListener);
    }

    public void setOnEventClickListener(EventClickListener listener) {
        mEventClickListener = listener;
    }

    /**
     * Clearing the cache makes the new listener be asked for every month again, including the one
     * shown now.
     */
    public void setMonthChangeListener(MonthChangeListener listener) {
        mMonthChangeListener = listener;
        mMonthEvents.clear();
        invalidate();
    }

    public void setEventLongPressListener(EventLongPressListener listener) {
        mEventLongPressListener = listener;
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    /**
     * The full timeline minus the visible part below the header, e.g. 2880px of hours with 920px
     * visible gives 1960. The result is 0 when the whole day fits.
     */
    private float maxScrollY() {
        return Math.max(0, mHourHeight * 24 - (getHeight() - mHeaderHeight));
    }

    /**
     * Events of the month the day falls in, asked from the listener once per month.
     */
    private List<WeekViewEvent> eventsOfMonth(int year, int month) {
        // month is Calendar's zero-based month, which is why the listener receives month + 1.
        int key = year * 12 + month;
        List<WeekViewEvent> events = mMonthEvents.get(key);
        if (events == null) {
            events = new ArrayList<WeekViewEvent>();
            if (mMonthChangeListener != null) {
                List<WeekViewEvent> loaded = mMonthChangeListener.onMonthChange(year, month + 1);
                if (loaded != null)
                    events.addAll(loaded);
            }
            mMonthEvents.put(key, events);
        }
        return events;
    }

    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    private List<WeekViewEvent> eventsOfDay() {
        List<WeekViewEvent> dayEvents = new ArrayList<WeekViewEvent>();
        for (WeekViewEvent event : eventsOfMonth(mDay.get(Calendar.YEAR), mDay.get(Calendar.MONTH))) {
            // Events without both times are skipped. Only the start decides the day, so an event
            // that starts the evening before does not appear on the next day.
            if (event.getStartTime() != null && event.getEndTime() != null && isSameDay(event.getStartTime(), mDay))
                dayEvents.add(event);
        }
        // The grouping in onDraw needs this sort by start, because it ends a group at the first
        // event that starts after all earlier events have ended.
        Collections.sort(dayEvents, new Comparator<WeekViewEvent>() {
            @Override
            public int compare(WeekViewEvent e1, WeekViewEvent e2) {
                return e1.getStartTime().compareTo(e2.getStartTime());
            }
        });
        return dayEvents;
    }

    private static float minutesOfDay(Calendar day, Calendar time) {
        // A time on another day counts as 1440 minutes, the bottom of the timeline, so an event
        // running past midnight stretches to the end of the day. For example, 09:30 on the shown
        // day gives 570.
        if (!isSameDay(day, time))
            return 24 * 60;
        return time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE);
    }

    private void changeDay(int amount) {
        mDay.add(Calendar.DAY_OF_MONTH, amount);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (mFirstDraw) {
            // Opens on the working day, 08:00 at the top.
            mFirstDraw = false;
            // Starts at 8 × mHourHeight, the 08:00 line, but no further than the maximum scroll.
            mScrollY = Math.min(mHourHeight * 8, maxScrollY());
        }

        canvas.save();
        // Clipping below the header keeps hour lines and events from drawing over it as they
        // scroll up.
        canvas.clipRect(0, mHeaderHeight, width, height);
        // top is the y position of 00:00: the header bottom shifted up by the scroll.
        float top = mHeaderHeight - mScrollY;
        for (int hour = 0; hour < 24; hour++) {
            float y = top + hour * mHourHeight;
            canvas.drawLine(mTimeColumnWidth, y, width, y, mLinePaint);
            // Labels are right-aligned just left of the grid. The baseline sits one text size
            // below the hour line, so the text hangs under it.
            canvas.drawText(String.format(Locale.getDefault(), "%02d:00", hour), mTimeColumnWidth - mPadding,
                    y + mTimeTextPaint.getTextSize(), mTimeTextPaint);
        }
        canvas.drawLine(mTimeColumnWidth, top, mTimeColumnWidth, top + 24 * mHourHeight, mLinePaint);

        // Overlapping events share the width of the day in columns.
        mDrawnEvents.clear();
        mDrawnRects.clear();
        List<WeekViewEvent> events = eventsOfDay();
        float left = mTimeColumnWidth + mScrollX;
        float dayWidth = width - mTimeColumnWidth;
        int i = 0;
        // Each pass takes one group: a run of sorted events that chain-overlap. A group ends at
        // the first event starting at or after the latest end seen so far.
        while (i < events.size()) {
            List<List<WeekViewEvent>> columns = new ArrayList<List<WeekViewEvent>>();
            float groupEnd = -1;
            int j = i;
            for (; j < events.size(); j++) {
                WeekViewEvent event = events.get(j);
                float start = minutesOfDay(mDay, event.getStartTime());
                // groupEnd starts at -1, so the first event always joins the group.
                if (groupEnd >= 0 && start >= groupEnd)
                    break;
                groupEnd = Math.max(groupEnd, minutesOfDay(mDay, event.getEndTime()));
                boolean placed = false;
                // An event goes into the first column whose last event has ended by its start;
                // otherwise a new column opens. For example, A 9–10, B 9:30–11 and C 10–10:30 put
                // A and C in column 0 and B in column 1.
                for (List<WeekViewEvent> column : columns) {
                    WeekViewEvent last = column.get(column.size() - 1);
                    if (minutesOfDay(mDay, last.getEndTime()) <= start) {
                        column.add(event);
                        placed = true;
                        break;
                    }
                }
                if (!placed) {
                    List<WeekViewEvent> column = new ArrayList<WeekViewEvent>();
                    column.add(event);
                    columns.add(column);
                }
            }
            // Every group has at least one event, so columns is never empty here. All columns of a
            // group share the day width equally, so the example above gets two half-width columns.
            float columnWidth = dayWidth / columns.size();
            for (int c = 0; c < columns.size(); c++) {
                for (WeekViewEvent event : columns.get(c)) {
                    float startMinutes = minutesOfDay(mDay, event.getStartTime());
                    // Events shorter than 15 minutes, including zero or negative length, are drawn
                    // 15 minutes tall so they stay visible and can be tapped.
                    float endMinutes = Math.max(minutesOfDay(mDay, event.getEndTime()), startMinutes + 15);
                    // A one-pixel inset on each side leaves a gap between neighbouring blocks.
                    RectF rect = new RectF(left + c * columnWidth + 1, top + startMinutes / 60 * mHourHeight + 1,
                            left + (c + 1) * columnWidth - 1, top + endMinutes / 60 * mHourHeight - 1);
                    drawEvent(canvas, event, rect);
                    mDrawnEvents.add(event);
                    mDrawnRects.add(rect);
                }
            }
            // The next group starts at the event that broke this one. j has advanced at least
            // once, so the outer loop always ends.
            i = j;
        }
        canvas.restore();

        // The header is drawn after the clip is restored, so it covers anything scrolled under it.
        canvas.drawRect(0, 0, width, mHeaderHeight, mHeaderPaint);
        canvas.drawLine(0, mHeaderHeight, width, mHeaderHeight, mLinePaint);
        String title = new SimpleDateFormat("yyyy-MM-dd E", Locale.getDefault()).format(mDay.getTime());
        // Centres the text vertically. Ascent is negative, so subtracting half of descent + ascent
        // moves the baseline below the middle by half the glyph height.
        float baseline = mHeaderHeight / 2 - (mHeaderTextPaint.descent() + mHeaderTextPaint.ascent()) / 2;
        // The title moves with the horizontal drag, so the whole day appears to slide.
        canvas.drawText(title, width / 2f + mScrollX, baseline, mHeaderTextPaint);
    }

    private void drawEvent(Canvas canvas, WeekViewEvent event, RectF rect) {
        mEventPaint.setColor(event.getColor() == 0 ? DEFAULT_EVENT_COLOR : event.getColor());
        canvas.drawRoundRect(rect, dp(2), dp(2), mEventPaint);
        if (event.getName() == null)
            return;
        float lineHeight = mEventTextPaint.getFontSpacing();
        float availableWidth = rect.width() - 2 * mPadding;
        // Counts the lines that fit fully in the block's height minus padding. Text is skipped
        // when the block is too short for one line or has no width left after padding.
        int lines = (int) ((rect.height() - 2 * mPadding) / lineHeight);
        if (availableWidth <= 0 || lines <= 0)
            return;
        String text = event.getName();
        // The first baseline sits one ascent below the top padding, since ascent is negative.
        float y = rect.top + mPadding - mEventTextPaint.ascent();
        for (int line = 0; line < lines && text.length() > 0; line++) {
            // breakText returns how many leading characters fit in the width. A result of 0 means
            // not even one character fits, which stops the loop.
            int count = mEventTextPaint.breakText(text, true, availableWidth, null);
            if (count <= 0)
                break;
            String part = text.substring(0, count);
            // On the last line that fits, if text remains, the rest is ellipsized to the width
            // instead of being cut off.
            if (line == lines - 1 && count < text.length())
                part = TextUtils.ellipsize(text, mEventTextPaint, availableWidth, TextUtils.TruncateAt.END).toString();
            canvas.drawText(part, rect.left + mPadding, y, mEventTextPaint);
            text = text.substring(count);
            y += lineHeight;
        }
    }

    private int findEvent(float x, float y) {
        // Searching from the end returns the most recently drawn rect when rects overlap. Touches
        // in the header are ignored because event rects can extend under it.
        for (int i = mDrawnRects.size() - 1; i >= 0; i--) {
            if (y > mHeaderHeight && mDrawnRects.get(i).contains(x, y))
                return i;
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so onFling runs on ACTION_UP before the settling
        // below.
        boolean handled = mGestureDetector.onTouchEvent(event);
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (mScrollingHorizontally) {
                // A drag over a quarter of the width turns the day; a shorter one springs back.
                if (mScrollX < -getWidth() / 4f)
                    changeDay(1);
                else if (mScrollX > getWidth() / 4f)
                    changeDay(-1);
            }
            mScrollX = 0;
            mScrollingHorizontally = false;
            mScrollingVertically = false;
            invalidate();
        }
        // Returns true when the detector consumed the event. Because onDown returns true, the
        // whole gesture keeps being delivered here.
        return handled || super.onTouchEvent(event);
    }

    private final GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down lets the detector receive the rest of the gesture.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!mScrollingHorizontally && !mScrollingVertically) {
                // The axis with the larger first movement wins. Asking the parent not to intercept
                // keeps a scrolling parent from taking over the gesture.
                if (Math.abs(distanceX) > Math.abs(distanceY))
                    mScrollingHorizontally = true;
                else
                    mScrollingVertically = true;
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            if (mScrollingHorizontally) {
                // distanceX is the previous x minus the current x, so a finger moving right gives
                // a negative distance and raises mScrollX.
                mScrollX -= distanceX;
            } else {
                // Moving the finger up gives a positive distanceY and scrolls toward later hours,
                // clamped to the valid range.
                mScrollY = Math.max(0, Math.min(maxScrollY(), mScrollY + distanceY));
            }
            invalidate();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A quick horizontal fling that has not passed a quarter of the width still changes
            // the day. Clearing the flag stops the ACTION_UP handling from changing it a second
            // time. A longer drag is left to that handling.
            if (mScrollingHorizontally && Math.abs(mScrollX) <= getWidth() / 4f && Math.abs(velocityX) > Math.abs(velocityY)) {
                changeDay(velocityX < 0 ? 1 : -1);
                mScrollingHorizontally = false;
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Confirmed taps arrive only after the double-tap timeout. A tap on empty space is
            // left unhandled.
            int index = findEvent(e.getX(), e.getY());
            if (index >= 0 && mEventClickListener != null) {
                mEventClickListener.onEventClick(mDrawnEvents.get(index), mDrawnRects.get(index));
                return true;
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            int index = findEvent(e.getX(), e.getY());
            if (index >= 0 && mEventLongPressListener != null) {
                // Haptic feedback fires only when there is an event under the finger and a
                // listener to receive it.
                performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS);
                mEventLongPressListener.onEventLongPress(mDrawnEvents.get(index), mDrawnRects.get(index));
            }
        }
    };
}
