/*
 * Draws a grid of one or more consecutive days and keeps the selection and scroll state. Events
 * arrive through EventLoader in reloadEvents, and computeEventRects turns timed events into
 * rectangles in grid coordinates. onDraw paints those rectangles after shifting the canvas by the
 * all-day row height and the scroll offset mViewStartY. Taps go through select, which hit-tests
 * the rectangles or picks a day and hour cell, and swipes become scrolling or a day-switch
 * request. mFirstJulianDay is the leftmost column, and every column index is a Julian-day
 * difference from it.
 */
package cn.com.pelrovio.projectk.act.schedule;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;
import android.widget.ViewSwitcher;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * 日视图：左侧为小时刻度，右侧按 numDays 列画出本地 event.db 中的日程（可限定会议室），
 * 全天日程在顶部一栏。上下拖动查看其他时段；左右滑动换到前/后 numDays 天（发出事件 99）；
 * 点日程选中并发出查看事件 2，点空白处选中该小时。
 * 换页由宿主的 ViewSwitcher 完成，本视图不直接操作 viewSwitcher。
 */
public class DayView2 extends View {

	private static final int MINUTES_PER_DAY = 24 * 60;
	private static final long UPDATE_CURRENT_TIME_DELAY = DateUtils.MINUTE_IN_MILLIS;

	private final CalendarController mController;
	private final EventLoader mEventLoader;
	private final int mNumDays;
	/**
	 * Kept as a string and passed straight to EventLoader; null means no room filter.
	 */
	private String mMeetingRoomId;

	private final Time mBaseDate;
	private final Time mCurrentTime;
	/**
	 * Julian day of the leftmost column; column i shows day mFirstJulianDay + i.
	 */
	private int mFirstJulianDay;
	private int mTodayJulianDay;
	/**
	 * mSelectionDay and mSelectionHour name the highlighted hour cell, which is drawn only while
	 * no event is selected.
	 */
	private int mSelectionDay;
	private int mSelectionHour;
	private Event mSelectedEvent;
	private boolean mIs24HourFormat;

	/**
	 * Replaced as a whole when a load finishes, never filled in place, so drawing always sees a
	 * complete list.
	 */
	private ArrayList<Event> mEvents = new ArrayList<Event>();
	/**
	 * EventLoader fills this on the main thread before the reload callback runs, and the callback
	 * then copies it into mEvents.
	 */
	private final ArrayList<Event> mLoadedEvents = new ArrayList<Event>();
	/**
	 * Holds one rectangle per timed event; for an event spanning several visible days, it keeps
	 * the rectangle of the last day it covers.
	 */
	private final Map<Event, RectF> mEventRects = new HashMap<Event, RectF>();
	/** 定时日程在每一天的位置，跨天的日程每天一项 */
	private final ArrayList<Map.Entry<Event, RectF>> mEventRectList = new ArrayList<Map.Entry<Event, RectF>>();
	/** 全天日程的位置（视图坐标），供点击判断 */
	private final Map<Event, RectF> mAllDayRects = new HashMap<Event, RectF>();

	private final int mHourHeight;
	private final int mHoursWidth;
	private final int mAllDayRowHeight;
	private final float mPadding;
	/**
	 * Scroll offset in pixels from midnight at the top of the grid, kept between 0 and maxScroll
	 * once the view has a height.
	 */
	private int mViewStartY;
	/**
	 * Pending first visible hour, applied in onSizeChanged; it is set to -1 once the user scrolls
	 * or flings, so a later size change keeps the current offset.
	 */
	private int mFirstHour = -1;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mEventsAlpha = 255;
	private ValueAnimator mEventsAnimator;
	private ValueAnimator mScrollAnimator;

	private final GestureDetector mGestureDetector;
	private final OverScroller mScroller;

	/**
	 * Ticks once a minute to move the current-time line and update today's column; it reposts
	 * itself, so one chain runs until removeCallbacks stops it.
	 */
	private final Runnable mUpdateCurrentTime = new Runnable() {
		@Override
		public void run() {
			mCurrentTime.set(System.currentTimeMillis());
			mTodayJulianDay = Time.getJulianDay(System.currentTimeMillis(), mCurrentTime.gmtoff);
			invalidate();
			postDelayed(this, UPDATE_CURRENT_TIME_DELAY);
		}
	};

	public DayView2(Context context, CalendarController controller, ViewSwitcher viewSwitcher,
			EventLoader eventLoader, int numDays, String meetingRoomId) {
		super(context);
		mController = controller;
		mEventLoader = eventLoader;
		// Counts below 1 are raised to 1, so there is always at least one column to divide the
		// width by.
		mNumDays = numDays < 1 ? 1 : numDays;
		mMeetingRoomId = meetingRoomId;

		String tz = Utils.getTimeZone(context, null);
		mBaseDate = new Time(tz);
		mBaseDate.set(System.currentTimeMillis());
		mCurrentTime = new Time(tz);
		mCurrentTime.set(System.currentTimeMillis());
		mTodayJulianDay = Time.getJulianDay(System.currentTimeMillis(), mCurrentTime.gmtoff);
		mFirstJulianDay = mTodayJulianDay;
		mSelectionDay = mTodayJulianDay;
		mSelectionHour = mCurrentTime.hour;
		mIs24HourFormat = DateFormat.is24HourFormat(context);

		mHourHeight = dp(56);
		mHoursWidth = dp(48);
		mAllDayRowHeight = dp(26);
		mPadding = dp(2);
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics()));

		mScroller = new OverScroller(context);
		mGestureDetector = new GestureDetector(context, new GestureListener());
		setFocusable(true);
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	/**
	 * Passing true to toMillis ignores the daylight-saving flag, so the day number depends only on
	 * the date and time fields.
	 */
	private int julianDay(Time time) {
		return Time.getJulianDay(time.toMillis(true), time.gmtoff);
	}

	/**
	 * 之后只显示这个会议室的日程（reloadEvents 时生效）
	 */
	public void setMeetingRoomId(String meetingRoomId) {
		mMeetingRoomId = meetingRoomId;
	}

	/**
	 * 0：time 在当前显示的日期内；-1：在之前；1：在之后
	 */
	public int compareToVisibleTimeRange(Time time) {
		// Example: with mFirstJulianDay 2457000 and three days, days 2457000 to 2457002 return 0
		// and day 2457003 returns 1.
		int day = julianDay(time);
		if (day < mFirstJulianDay) {
			return -1;
		}
		if (day > mFirstJulianDay + mNumDays - 1) {
			return 1;
		}
		return 0;
	}

	/**
	 * 显示 time 所在的日期并选中它；ignoreTime 为 false 时滚动到 time 的小时
	 */
	public void setSelected(Time time, boolean ignoreTime, boolean animate) {
		mBaseDate.set(time);
		mSelectionDay = julianDay(time);
		// The selected day always becomes the leftmost column, even when it was already visible.
		mFirstJulianDay = mSelectionDay;
		mSelectionHour = time.hour;
		mSelectedEvent = null;
		if (!ignoreTime) {
			// Animating needs a measured height to clamp the target; before layout, the hour is
			// stored and applied by onSizeChanged.
			if (animate && getHeight() != 0) {
				animateScrollTo(time.hour * mHourHeight);
			} else {
				setFirstVisibleHour(time.hour);
			}
		}
		invalidate();
	}

	private void animateScrollTo(int y) {
		if (mScrollAnimator != null) {
			mScrollAnimator.cancel();
		}
		mScrollAnimator = ValueAnimator.ofInt(mViewStartY, clampScroll(y));
		mScrollAnimator.setDuration(300);
		mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mViewStartY = (Integer) animation.getAnimatedValue();
				invalidate();
			}
		});
		mScrollAnimator.start();
	}

	public int getFirstVisibleHour() {
		// Before layout, this reports the pending hour; afterwards it derives the hour from the
		// scroll offset, so with mHourHeight 112 a mViewStartY of 600 gives hour 5.
		if (getHeight() == 0 && mFirstHour >= 0) {
			return mFirstHour;
		}
		return mViewStartY / mHourHeight;
	}

	public void setFirstVisibleHour(int firstHour) {
		mFirstHour = firstHour;
		mViewStartY = clampScroll(firstHour * mHourHeight);
		invalidate();
	}

	/**
	 * The all-day row appears only when some loaded event is all-day, and it pushes the grid down
	 * by its height.
	 */
	private int gridTop() {
		return hasAllDayEvents() ? mAllDayRowHeight : 0;
	}

	private int maxScroll() {
		// Example: hours 112 px high make a 2688 px grid; a 1000 px view with a 52 px all-day row
		// shows 948 px, leaving 2688 - 948 = 1740 px of scroll.
		return Math.max(0, 24 * mHourHeight - (getHeight() - gridTop()));
	}

	private int clampScroll(int y) {
		// With no height yet, only the lower bound can be applied.
		if (getHeight() == 0) {
			return Math.max(0, y);
		}
		return Math.max(0, Math.min(y, maxScroll()));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mFirstHour >= 0) {
			mViewStartY = clampScroll(mFirstHour * mHourHeight);
		} else {
			mViewStartY = clampScroll(mViewStartY);
		}
		// Column widths depend on the view width, so the rectangles are rebuilt here.
		computeEventRects();
	}

	/**
	 * 重新从本地读取显示日期内的日程，读完后淡入
	 */
	public void reloadEvents() {
		mSelectedEvent = null;
		mEventLoader.loadEventsInBackground(mNumDays, mLoadedEvents, mFirstJulianDay, mMeetingRoomId,
				new Runnable() {
					@Override
					public void run() {
						// Runs on the main thread; copying keeps mEvents independent of the list
						// that the loader refills on the next load.
						mEvents = new ArrayList<Event>(mLoadedEvents);
						computeEventRects();
						// The all-day row may have appeared or vanished, which changes maxScroll,
						// so the offset is clamped again.
						mViewStartY = clampScroll(mViewStartY);
						startEventsAnimation();
					}
				});
	}

	public void clearCachedEvents() {
		mEvents = new ArrayList<Event>();
		mEventRects.clear();
		mEventRectList.clear();
		mAllDayRects.clear();
		invalidate();
	}

	private void startEventsAnimation() {
		stopEventsAnimation();
		mEventsAnimator = ValueAnimator.ofInt(0, 255);
		mEventsAnimator.setDuration(400);
		mEventsAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mEventsAlpha = (Integer) animation.getAnimatedValue();
				invalidate();
			}
		});
		mEventsAnimator.start();
	}

	public void stopEventsAnimation() {
		if (mEventsAnimator != null) {
			mEventsAnimator.cancel();
			mEventsAnimator = null;
		}
		// Resets alpha to fully opaque, so a cancelled fade never leaves events half visible.
		mEventsAlpha = 255;
		invalidate();
	}

	/**
	 * 通知标题更新（事件 1024），带上显示的起止日期
	 */
	public void updateTitle() {
		Time start = new Time(mBaseDate);
		start.hour = 0;
		start.minute = 0;
		start.second = 0;
		// normalize rolls overflowing days into the next month; for example, 30 January with three
		// days ends on 1 February.
		start.normalize(true);
		Time end = new Time(start);
		end.monthDay += mNumDays - 1;
		end.normalize(true);
		mController.sendEvent(this, 1024L, start, end, -1, 0);
	}

	public void restartCurrentTimeUpdates() {
		// Removing first keeps a single update chain even if this is called twice.
		removeCallbacks(mUpdateCurrentTime);
		post(mUpdateCurrentTime);
	}

	public void handleOnResume() {
		mIs24HourFormat = DateFormat.is24HourFormat(getContext());
		mCurrentTime.timezone = Utils.getTimeZone(getContext(), null);
		mCurrentTime.set(System.currentTimeMillis());
		mTodayJulianDay = Time.getJulianDay(System.currentTimeMillis(), mCurrentTime.gmtoff);
	}

	public void cleanup() {
		removeCallbacks(mUpdateCurrentTime);
		mScroller.forceFinished(true);
		if (mScrollAnimator != null) {
			mScrollAnimator.cancel();
		}
	}

	public long getSelectedTimeInMillis() {
		Time time = new Time(mBaseDate);
		// setJulianDay resets the time of day to midnight, so only the hour is set afterwards and
		// the minutes stay 0.
		time.setJulianDay(mSelectionDay);
		time.hour = mSelectionHour;
		return time.normalize(true);
	}

	public boolean isEventSelected() {
		return mSelectedEvent != null;
	}

	public Event getSelectedEvent() {
		return mSelectedEvent;
	}

	/**
	 * 在选中的日期和小时新建一个一小时的日程
	 */
	public Event getNewEvent() {
		Time start = new Time(mBaseDate);
		start.setJulianDay(mSelectionDay);
		start.hour = mSelectionHour;
		long startMillis = start.normalize(true);
		Event event = new Event();
		event.startDay = mSelectionDay;
		event.endDay = mSelectionDay;
		event.startTime = mSelectionHour * 60;
		event.endTime = event.startTime + 60;
		event.startMillis = startMillis;
		event.endMillis = startMillis + DateUtils.HOUR_IN_MILLIS;
		// Example: hour 23 gives startTime 1380 and endTime 1440, which wraps to minute 0 of the
		// next day.
		if (event.endTime >= MINUTES_PER_DAY) {
			event.endDay++;
			event.endTime -= MINUTES_PER_DAY;
		}
		return event;
	}

	/**
	 * Scans all loaded events, not only those that overlap a visible column.
	 */
	private boolean hasAllDayEvents() {
		for (Event event : mEvents) {
			if (event.allDay) {
				return true;
			}
		}
		return false;
	}

	private float columnWidth() {
		// Width of one day column in pixels, after the hour labels; mNumDays is at least 1.
		return (getWidth() - mHoursWidth) / (float) mNumDays;
	}

	/**
	 * 算出每个定时日程在网格中的位置（y 为不含滚动的网格坐标），同一天重叠的日程平分列宽
	 */
	private void computeEventRects() {
		mEventRects.clear();
		mEventRectList.clear();
		float colWidth = columnWidth();
		float minuteHeight = mHourHeight / 60f;
		for (int i = 0; i < mNumDays; i++) {
			int day = mFirstJulianDay + i;
			ArrayList<Event> dayEvents = new ArrayList<Event>();
			for (Event event : mEvents) {
				if (!event.allDay && event.startDay <= day && event.endDay >= day) {
					dayEvents.add(event);
				}
			}
			Collections.sort(dayEvents, new Comparator<Event>() {
				@Override
				public int compare(Event a, Event b) {
					return a.startMillis < b.startMillis ? -1 : (a.startMillis == b.startMillis ? 0 : 1);
				}
			});
			ArrayList<Integer> columnEnds = new ArrayList<Integer>();
			HashMap<Event, Integer> columns = new HashMap<Event, Integer>();
			for (Event event : dayEvents) {
				// A multi-day event fills from midnight on its later days and runs to the end of
				// the day on its earlier days.
				int top = event.startDay < day ? 0 : event.startTime;
				int bottom = event.endDay > day ? MINUTES_PER_DAY : event.endTime;
				int column = 0;
				// Greedy packing: an event takes the first column whose last end is at or before
				// its start. Example: 9:00-10:00 gets column 0, 9:30-11:00 gets column 1, and
				// 10:30-11:00 reuses column 0.
				while (column < columnEnds.size() && columnEnds.get(column) > top) {
					column++;
				}
				if (column == columnEnds.size()) {
					columnEnds.add(bottom);
				} else {
					columnEnds.set(column, bottom);
				}
				columns.put(event, column);
				// Only top and bottom are set here, with a minimum height of 15 minutes so very
				// short events stay visible; left and right wait until the day's column count is
				// known.
				mEventRects.put(event, new RectF(0, top * minuteHeight, 0, Math.max(bottom, top + 15) * minuteHeight));
			}
			// Every event on a day gets the same width, set by the most columns used that day, so
			// in the example above each event takes half the day column.
			float width = colWidth / Math.max(1, columnEnds.size());
			float left = mHoursWidth + i * colWidth;
			for (Event event : dayEvents) {
				RectF rect = mEventRects.get(event);
				rect.left = left + columns.get(event) * width + mPadding;
				rect.right = rect.left + width - mPadding * 2;
				// One entry per event per visible day, so an event spanning two visible days is
				// drawn and hit-tested twice.
				mEventRectList.add(new AbstractMap.SimpleEntry<Event, RectF>(event, rect));
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		int gridTop = gridTop();
		float colWidth = columnWidth();
		float minuteHeight = mHourHeight / 60f;

		canvas.drawColor(Color.WHITE);

		canvas.save();
		// Clipping and shifting here make grid coordinates from computeEventRects land under the
		// all-day row and move with the scroll offset.
		canvas.clipRect(0, gridTop, width, height);
		canvas.translate(0, gridTop - mViewStartY);

		// 选中的小时
		int selectedColumn = mSelectionDay - mFirstJulianDay;
		// The hour highlight is hidden while an event is selected or while the selected day is off
		// screen.
		if (mSelectedEvent == null && selectedColumn >= 0 && selectedColumn < mNumDays) {
			mPaint.setColor(0xFFDCEBFA);
			mPaint.setStyle(Paint.Style.FILL);
			float left = mHoursWidth + selectedColumn * colWidth;
			canvas.drawRect(left, mSelectionHour * mHourHeight, left + colWidth,
					(mSelectionHour + 1) * mHourHeight, mPaint);
		}

		// 小时线和刻度
		mPaint.setColor(0xFFDDDDDD);
		mPaint.setStrokeWidth(1);
		mTextPaint.setColor(0xFF999999);
		mTextPaint.setAlpha(255);
		mTextPaint.setTextAlign(Paint.Align.RIGHT);
		for (int hour = 0; hour <= 24; hour++) {
			float y = hour * mHourHeight;
			canvas.drawLine(mHoursWidth, y, width, y, mPaint);
			if (hour < 24) {
				canvas.drawText(hourLabel(hour), mHoursWidth - mPadding * 2, y + mTextPaint.getTextSize(),
						mTextPaint);
			}
		}
		for (int i = 0; i < mNumDays; i++) {
			float x = mHoursWidth + i * colWidth;
			canvas.drawLine(x, 0, x, 24 * mHourHeight, mPaint);
		}

		// 定时日程
		mTextPaint.setTextAlign(Paint.Align.LEFT);
		for (Map.Entry<Event, RectF> entry : mEventRectList) {
			drawEvent(canvas, entry.getKey(), entry.getValue());
		}

		// 当前时间
		int todayColumn = mTodayJulianDay - mFirstJulianDay;
		// The current-time line is drawn only when today is one of the visible columns.
		if (todayColumn >= 0 && todayColumn < mNumDays) {
			float y = (mCurrentTime.hour * 60 + mCurrentTime.minute) * minuteHeight;
			float left = mHoursWidth + todayColumn * colWidth;
			mPaint.setColor(0xFFFB6A59);
			mPaint.setStrokeWidth(dp(2));
			canvas.drawLine(left, y, left + colWidth, y, mPaint);
			mPaint.setStrokeWidth(1);
		}
		canvas.restore();

		// 全天日程
		mAllDayRects.clear();
		if (gridTop > 0) {
			mPaint.setColor(0xFFF5F5F5);
			mPaint.setStyle(Paint.Style.FILL);
			canvas.drawRect(0, 0, width, gridTop, mPaint);
			mTextPaint.setColor(0xFF999999);
			mTextPaint.setAlpha(255);
			canvas.drawText("全天", mPadding * 2, gridTop / 2f + mTextPaint.getTextSize() / 3, mTextPaint);
			for (int i = 0; i < mNumDays; i++) {
				int day = mFirstJulianDay + i;
				ArrayList<Event> allDay = new ArrayList<Event>();
				for (Event event : mEvents) {
					if (event.allDay && event.startDay <= day && event.endDay >= day) {
						allDay.add(event);
					}
				}
				if (allDay.isEmpty()) {
					continue;
				}
				// All-day events of one day share its column equally, in the order they appear in
				// mEvents.
				float width1 = colWidth / allDay.size();
				for (int j = 0; j < allDay.size(); j++) {
					float left = mHoursWidth + i * colWidth + j * width1 + mPadding;
					RectF rect = new RectF(left, mPadding, left + width1 - mPadding * 2, gridTop - mPadding);
					drawEvent(canvas, allDay.get(j), rect);
					mAllDayRects.put(allDay.get(j), rect);
				}
			}
		}
	}

	private String hourLabel(int hour) {
		if (mIs24HourFormat) {
			return (hour < 10 ? "0" : "") + hour + ":00";
		}
		// In 12-hour mode, hour 0 shows as 上午12, 12 as 下午12 and 13 as 下午1; in 24-hour mode, hour 9
		// shows as 09:00.
		int h = hour % 12 == 0 ? 12 : hour % 12;
		return (hour < 12 ? "上午" : "下午") + h;
	}

	private void drawEvent(Canvas canvas, Event event, RectF rect) {
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(event.color == 0 ? 0xFF4DC885 : event.color);
		// setColor also replaces the alpha, so the fade alpha has to be applied after it.
		mPaint.setAlpha(mEventsAlpha);
		canvas.drawRoundRect(rect, mPadding, mPadding, mPaint);
		if (event == mSelectedEvent) {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(dp(2));
			mPaint.setColor(0xFF333333);
			canvas.drawRoundRect(rect, mPadding, mPadding, mPaint);
			mPaint.setStrokeWidth(1);
			mPaint.setStyle(Paint.Style.FILL);
		}
		mPaint.setAlpha(255);
		if (!TextUtils.isEmpty(event.title)) {
			mTextPaint.setColor(Color.WHITE);
			mTextPaint.setAlpha(mEventsAlpha);
			canvas.save();
			// Titles are clipped to the event rectangle, so long text cannot spill into
			// neighbouring events.
			canvas.clipRect(rect);
			canvas.drawText(event.title, rect.left + mPadding * 2, rect.top + mPadding + mTextPaint.getTextSize(),
					mTextPaint);
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mGestureDetector.onTouchEvent(event)) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			mViewStartY = clampScroll(mScroller.getCurrY());
			invalidate();
		}
	}

	private void select(float x, float y) {
		int gridTop = gridTop();
		// Converts the touch y to grid coordinates by undoing the all-day row and scroll shift
		// that onDraw applies.
		float gridY = y - gridTop + mViewStartY;
		Event hit = null;
		if (y < gridTop) {
			for (Map.Entry<Event, RectF> entry : mAllDayRects.entrySet()) {
				if (entry.getValue().contains(x, y)) {
					hit = entry.getKey();
				}
			}
		} else {
			// Later matches overwrite earlier ones, so the entry drawn last, and therefore on top,
			// wins.
			for (Map.Entry<Event, RectF> entry : mEventRectList) {
				if (entry.getValue().contains(x, gridY)) {
					hit = entry.getKey();
				}
			}
		}
		mSelectedEvent = hit;
		if (hit != null) {
			Time start = new Time(mBaseDate);
			start.set(hit.startMillis);
			Time end = new Time(mBaseDate);
			end.set(hit.endMillis);
			mController.sendEvent(this, 2L, start, end, hit.id, 0);
		} else if (x >= mHoursWidth && y >= gridTop) {
			int column = (int) ((x - mHoursWidth) / columnWidth());
			mSelectionDay = mFirstJulianDay + Math.min(column, mNumDays - 1);
			mSelectionHour = Math.min(23, (int) (gridY / mHourHeight));
		}
		invalidate();
	}

	/**
	 * 换到前/后 numDays 天：记下新日期并发出事件 99，由宿主加载那天的数据后切换页面
	 */
	private void switchDays(boolean forward) {
		Time time = new Time(mBaseDate);
		// This view's own dates are not changed here; the host reacts to event 99 and supplies the
		// new day.
		time.monthDay += forward ? mNumDays : -mNumDays;
		time.normalize(true);
		mController.sendEvent(this, 99L, time, time, -1, 0);
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			// Touching the view stops a running fling at once.
			mScroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			select(e.getX(), e.getY());
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Only mostly vertical drags scroll; the pending first hour is dropped so
			// onSizeChanged does not jump back to it.
			if (Math.abs(distanceY) >= Math.abs(distanceX)) {
				mViewStartY = clampScroll(mViewStartY + (int) distanceY);
				mFirstHour = -1;
				invalidate();
			}
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// A day switch needs a mainly horizontal fling that travelled farther than the hour
			// column, and swiping left moves forward. Anything else becomes a vertical fling,
			// which computeScroll applies frame by frame.
			if (e1 != null && Math.abs(velocityX) > Math.abs(velocityY)
					&& Math.abs(e2.getX() - e1.getX()) > mHoursWidth) {
				switchDays(velocityX < 0);
			} else {
				mScroller.fling(0, mViewStartY, 0, (int) -velocityY, 0, 0, 0, maxScroll());
				mFirstHour = -1;
				invalidate();
			}
			return true;
		}
	}
}
