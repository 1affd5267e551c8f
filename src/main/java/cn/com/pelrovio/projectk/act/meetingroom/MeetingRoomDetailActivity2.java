/*
 * Hosts DayFragment2 for one meeting room and relays calendar events to it. onCreate registers
 * with the shared CalendarController and the Otto bus, unregistering from the bus in onDestroy,
 * reads the room id, room name, room list and scroll target from the Intent, and places a new
 * DayFragment2 in R.id.sliding_content. handleEvent and refreshData then reload the fragment's
 * data, guarded by the progress dialog so that a load already in progress is not started again.
 */
package cn.com.pelrovio.projectk.act.meetingroom;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.Time;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.act.schedule.CalendarController;
import cn.com.pelrovio.projectk.act.schedule.DayFragment2;
import cn.com.pelrovio.projectk.util.ProgressDialogUtils;

import com.google.common.collect.Lists;
import com.squareup.otto.Subscribe;

import java.util.List;

public class MeetingRoomDetailActivity2 extends FragmentActivity implements CalendarController.EventHandler {
    public Fragment mDayFrag;
    public long mScrollToDateMillis;
    private CalendarController mController;
    public String meeting_room_id;
    public List<MeetingRoom> mRooms = Lists.newArrayList();
    public String meeting_name;
    /**
     * Static, so its value is shared by every instance and outlives this activity; handleEvent
     * sets it back to true on event type 32.
     */
    public static boolean ISADD = true;
    public List<MeetingDetail> mMeetingDetails = Lists.newArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_content_replace);
        mController = CalendarController.getInstance(this);
        mController.registerEventHandler(R.id.cal_frame, this);
        mController.registerFirstEventHandler(0, this);
        BusProvider.getInstance().register(this);
        meeting_room_id = getIntent().getStringExtra("meeting_room_id");
        meeting_name = getIntent().getStringExtra("meeting_room");
        // Unchecked cast: the extra must have been put as a serializable list of MeetingRoom.
        mRooms = (List<MeetingRoom>) getIntent().getSerializableExtra("rooms");
        // Falls back to 0 when the caller passes no scroll target.
        mScrollToDateMillis = getIntent().getLongExtra("scroll_to_millis", 0);
        mDayFrag = new DayFragment2(System.currentTimeMillis(), 1);
        getSupportFragmentManager().beginTransaction().replace(R.id.sliding_content, mDayFrag).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void eventsChanged() {

    }

    @Override
    public long getSupportedEventTypes() {
        // Fixed value reported to CalendarController as the event types this handler takes.
        return 1058L;
    }

    @Override
    public void handleEvent(CalendarController.EventInfo event) {
        // Type 2 is ignored, type 99 moves the fragment to the controller's current time and
        // reloads, and type 999 lets the fragment resume; other types do nothing.
        if (event.eventType == 32L) {
            if (!ISADD)
                ISADD = true;
        } else if (event.eventType != 2L) {
            if (event.eventType == 99L) {
                long checkTime = mController.getTime();

                Time t = new Time();
                t.set(checkTime);

                if (mDayFrag != null) {
                    ((DayFragment2) mDayFrag).mSelectedDay = t;
                    ((DayFragment2) mDayFrag).mTxtSelectDate.setText(t.format("%Y-%m-%d"));
                    ((DayFragment2) mDayFrag).initWeekView();
                    // A showing dialog means a load is already running, so none is started.
                    if (!ProgressDialogUtils.isShowing()) {
                        ProgressDialogUtils.showProgress("加载中...", false, this);
                        ((DayFragment2) mDayFrag).loadData();
                    }
                }
            } else if (event.eventType == 999L) {
                ((DayFragment2) mDayFrag).resumeDoEvent();
            }
        }
    }

    @Subscribe
    public void refreshData(Object con) {
        if (!ProgressDialogUtils.isShowing()) {
            ProgressDialogUtils.showProgress("加载中...", false, this);
            ((DayFragment2) mDayFrag).loadData();
        }
    }

    public void go() {
        if (mDayFrag != null) {
            Time t = new Time();
            t.set(System.currentTimeMillis());
            ((DayFragment2) mDayFrag).mSelectedDay = t;
            ((DayFragment2) mDayFrag).initWeekView();
            ((DayFragment2) mDayFrag).goToZJ(t, false, true);
        }
    }
}
