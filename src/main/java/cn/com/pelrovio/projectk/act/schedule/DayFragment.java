/*
 * Hosts a ViewSwitcher whose child views are DayView2 instances built by makeView, all sharing one
 * EventLoader and the Activity's CalendarController. onResume starts the loader thread and
 * refreshes the current view's clock and events. onPause stops the view's updates and animation,
 * then the thread.
 */
package cn.com.pelrovio.projectk.act.schedule;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ViewSwitcher;

/**
 * 某天起 numDays 天的日视图，显示本地 event.db 中的全部日程。
 */
@SuppressLint("ValidFragment")
public class DayFragment extends Fragment implements ViewSwitcher.ViewFactory {

	private final Time mSelectedDay = new Time();
	private int mNumDays = 1;
	private EventLoader mEventLoader;
	private ViewSwitcher mViewSwitcher;

	public DayFragment() {
		mSelectedDay.set(System.currentTimeMillis());
	}

	/**
	 * A timeMillis of 0 means now; numOfDays becomes the number of day columns, which DayView2
	 * raises to at least 1.
	 */
	public DayFragment(long timeMillis, int numOfDays) {
		mNumDays = numOfDays;
		if (timeMillis == 0) {
			mSelectedDay.set(System.currentTimeMillis());
		} else {
			mSelectedDay.set(timeMillis);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEventLoader = new EventLoader(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mViewSwitcher = new ViewSwitcher(getActivity());
		mViewSwitcher.setFactory(this);
		return mViewSwitcher;
	}

	@Override
	public View makeView() {
		// The ViewSwitcher calls this when the factory is set; the null meeting room id makes the
		// view load events of every room.
		DayView2 view = new DayView2(getActivity(), CalendarController.getInstance(getActivity()), mViewSwitcher,
				mEventLoader, mNumDays, null);
		view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		// Passing false for ignoreTime scrolls the new view to the selected hour.
		view.setSelected(mSelectedDay, false, false);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		mEventLoader.startBackgroundThread();
		DayView2 view = (DayView2) mViewSwitcher.getCurrentView();
		view.handleOnResume();
		view.restartCurrentTimeUpdates();
		view.reloadEvents();
	}

	@Override
	public void onPause() {
		super.onPause();
		DayView2 view = (DayView2) mViewSwitcher.getCurrentView();
		view.cleanup();
		view.stopEventsAnimation();
		mEventLoader.stopBackgroundThread();
	}
}
