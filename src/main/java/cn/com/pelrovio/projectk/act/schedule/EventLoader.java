/*
 * Runs database reads on one background thread fed by a blocking queue. loadEventsInBackground
 * enqueues a request, LoaderThread takes requests in arrival order, and load filters the events.
 * The result is posted to the main looper, where it replaces the caller's list before the callback
 * runs. stopBackgroundThread enqueues a quit request that ends the thread when it is reached.
 */
package cn.com.pelrovio.projectk.act.schedule;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.com.pelrovio.projectk.BaseApplication;

import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 在后台线程从本地 event.db 读取某几天（可限定会议室）的日程，读完在主线程交回。
 */
public class EventLoader {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final LinkedBlockingQueue<LoadRequest> mLoaderQueue = new LinkedBlockingQueue<LoadRequest>();
	private LoaderThread mLoaderThread;

	/**
	 * One queued load or, with quit set, the signal that ends the loader thread.
	 */
	private static class LoadRequest {
		int startDay;
		int numDays;
		String meetingRoomId;
		ArrayList<Event> results;
		Runnable successCallback;
		boolean quit;
	}

	public EventLoader(Context context) {
	}

	public void startBackgroundThread() {
		if (mLoaderThread == null) {
			mLoaderThread = new LoaderThread();
			mLoaderThread.start();
		}
	}

	public void stopBackgroundThread() {
		if (mLoaderThread != null) {
			LoadRequest quit = new LoadRequest();
			quit.quit = true;
			mLoaderQueue.add(quit);
			// Clearing the reference lets a later startBackgroundThread create a fresh thread;
			// requests queued before the quit are still processed first.
			mLoaderThread = null;
		}
	}

	/**
	 * 读取儒略日 startDay 起 numDays 天内的日程；meetingRoomId 为 null 时不限会议室。
	 * 结果在主线程放入 results 后执行 successCallback。
	 */
	public void loadEventsInBackground(int numDays, ArrayList<Event> results, int startDay,
			String meetingRoomId, Runnable successCallback) {
		LoadRequest request = new LoadRequest();
		request.startDay = startDay;
		request.numDays = numDays;
		request.meetingRoomId = meetingRoomId;
		request.results = results;
		request.successCallback = successCallback;
		mLoaderQueue.add(request);
	}

	private class LoaderThread extends Thread {
		@Override
		public void run() {
			while (true) {
				final LoadRequest request;
				try {
					request = mLoaderQueue.take();
				} catch (InterruptedException e) {
					return;
				}
				if (request.quit) {
					return;
				}
				final List<Event> found = load(request);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The results list is cleared and refilled on the main thread just before
						// the callback, so the callback sees only this request's events.
						request.results.clear();
						request.results.addAll(found);
						request.successCallback.run();
					}
				});
			}
		}
	}

	private List<Event> load(LoadRequest request) {
		List<Event> found = new ArrayList<Event>();
		List<Event> all = null;
		try {
			if (request.meetingRoomId == null) {
				all = DbHelper.loadListDataFromDb(BaseApplication.getInstance().mSchedulUtils, Event.class);
			} else {
				all = DbHelper.loadListDataFromDb(BaseApplication.getInstance().mSchedulUtils, Event.class,
						"meeting_room_id", "=", Integer.valueOf(request.meetingRoomId));
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		// A failed read leaves all null, which yields an empty result.
		if (all == null) {
			return found;
		}
		// Keeps any event that overlaps the range. Example: startDay 100 with 3 days gives lastDay
		// 102; an event from day 98 to 100 is kept, but one starting on day 103 is not.
		int lastDay = request.startDay + request.numDays - 1;
		for (Event event : all) {
			if (event.startDay <= lastDay && event.endDay >= request.startDay) {
				found.add(event);
			}
		}
		return found;
	}
}
