/*
 * Routes calendar events between views that share one Context. getInstance gives every caller in
 * that Context the same controller, and handlers register under integer keys. sendEvent builds an
 * EventInfo and offers it to every handler whose supported-type mask overlaps the event type. The
 * controller also keeps the last non-null start time sent, which getTime reports.
 */
package cn.com.pelrovio.projectk.act.schedule;

import android.content.Context;
import android.text.format.Time;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 日历界面之间的事件分发：每个 Context 一个实例，事件按类型位掩码交给登记的处理者。
 * 事件类型：2 查看日程，32 跳转到日期，128 日程已变化，1024 更新标题；
 * 99 选中日期已改变（时间见 getTime），999 重新加载。
 */
public class CalendarController {

	/**
	 * Keyed weakly by Context, so a controller is dropped once its Context is no longer referenced
	 * elsewhere; lookups and inserts are synchronized on the map itself.
	 */
	private static final WeakHashMap<Context, CalendarController> sInstances = new WeakHashMap<Context, CalendarController>();

	/**
	 * LinkedHashMap keeps registration order for dispatch; registering again with the same key
	 * replaces the earlier handler.
	 */
	private final Map<Integer, EventHandler> mEventHandlers = new LinkedHashMap<Integer, EventHandler>();
	private EventHandler mFirstEventHandler;
	private final Time mTime = new Time();

	public interface EventHandler {
		long getSupportedEventTypes();

		void handleEvent(EventInfo event);

		void eventsChanged();
	}

	public static class EventInfo {
		public long eventType;
		public long id;
		public int viewType;
		public Time startTime;
		public Time endTime;
		public Time selectedTime;
		public String query;
		/** 位 1：忽略时刻只看日期；位 8：动画 */
		public long extraLong;
	}

	private CalendarController() {
		mTime.set(System.currentTimeMillis());
	}

	public static CalendarController getInstance(Context context) {
		synchronized (sInstances) {
			CalendarController controller = sInstances.get(context);
			if (controller == null) {
				controller = new CalendarController();
				sInstances.put(context, controller);
			}
			return controller;
		}
	}

	public void registerEventHandler(int key, EventHandler eventHandler) {
		mEventHandlers.put(key, eventHandler);
	}

	/**
	 * 该处理者先于其他处理者收到事件，且每个事件只收到一次
	 */
	public void registerFirstEventHandler(int key, EventHandler eventHandler) {
		mFirstEventHandler = eventHandler;
		registerEventHandler(key, eventHandler);
	}

	/**
	 * 当前选中的时间（毫秒）
	 */
	public long getTime() {
		return mTime.toMillis(false);
	}

	public void sendEvent(Object sender, long eventType, Time start, Time end, long eventId, int viewType) {
		EventInfo info = new EventInfo();
		info.eventType = eventType;
		info.startTime = start;
		info.endTime = end;
		info.selectedTime = start;
		info.id = eventId;
		info.viewType = viewType;
		// A null start leaves the selected time unchanged; otherwise it is updated before
		// dispatch, so handlers calling getTime already see the new value.
		if (start != null) {
			mTime.set(start);
		}
		if (mFirstEventHandler != null && (mFirstEventHandler.getSupportedEventTypes() & eventType) != 0) {
			mFirstEventHandler.handleEvent(info);
		}
		// Iterates over an array snapshot, so a handler may register another handler while
		// handling without disturbing this loop; the first handler is skipped here because it
		// already ran above.
		for (EventHandler handler : mEventHandlers.values().toArray(new EventHandler[0])) {
			if (handler != mFirstEventHandler && (handler.getSupportedEventTypes() & eventType) != 0) {
				handler.handleEvent(info);
			}
		}
	}
}
