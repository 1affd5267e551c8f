/*
 * Activity that hosts the calendar views. On creation it inflates the layout and puts a
 * month-by-week fragment, starting at the current time, into cal_frame. As the controller's event
 * handler it swaps in a day fragment for type 32 events and, for type 2 events, stores the event
 * and logs its query and time range.
 */
package cn.com.pelrovio.projectk.act.schedule;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import cn.com.pelrovio.projectk.act.R;

public class MainActivity extends FragmentActivity implements CalendarController.EventHandler{
	private CalendarController mController;
	Fragment monthFrag, dayFrag;
	private boolean dayView;
	private CalendarController.EventInfo event;
	boolean eventView;
	private long eventID;
	private long time;
	/**
	 * 1058 sets the bits 1024, 32 and 2; handleEvent acts only on 32 and 2.
	 */
	@Override
	public long getSupportedEventTypes() {
		// bit mask of the event types this handler accepts
		return 1058L;
	}

	@Override
	public void handleEvent(CalendarController.EventInfo event) {
		Log.i("zj", "MainActivity handleEvent = " + event.eventType);
		// go to a day
		if (event.eventType == 32L) {
	    	this.event = event;
	    	 dayView = true;
	    	 FragmentTransaction transaction =
	                 getSupportFragmentManager().beginTransaction();
	    	 // toMillis(true) ignores daylight saving when converting the start time.
	    	 dayFrag = new DayFragment(event.startTime.toMillis(true),1);
	    	 // replace removes whatever fragment is in cal_frame, so the month view is dropped and
	    	 // the day view shows.
	    	 transaction.replace(R.id.cal_frame, dayFrag).commit();
	    }
	    // view an event
	    if (event.eventType == 2L) {
	    	// Both flags change here, so a later day event leaves eventView set.
	    	dayView = false;
	    	eventView = true;
	    	this.event = event;
	    	Log.i("zj", "----------------------------");
	    	Log.i("zj", "event.query = " + event.query);
	    	Log.i("zj", "startMillis = " + event.startTime.toMillis(true));
	    	Log.i("zj", "===============");
	    	Log.i("zj", "endMillis = " + event.endTime.toMillis(true));
	    	Log.i("zj", "----------------------------");
	    } 
	}

	@Override
	public void eventsChanged() {
	}
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		mController = CalendarController.getInstance(this);
		
		setContentView(R.layout.cal_layout);
		FragmentTransaction transaction =
                getSupportFragmentManager().beginTransaction();
		// The month view opens on the week of the current wall-clock time.
		monthFrag = new MonthByWeekFragment(System.currentTimeMillis(), false); 
		 transaction.replace(R.id.cal_frame ,monthFrag).commit();
	}
}
