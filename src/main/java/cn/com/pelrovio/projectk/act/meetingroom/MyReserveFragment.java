/*
 * Shows the current user's reservations in a pull-to-refresh list. It reloads the list on a pull,
 * when the adapter calls refresh, and on any event posted to the shared bus while attached.
 * loadData posts the token, refills mMeetingDetails (the same list the adapter was built with in
 * initVariable) and then notifies the adapter. Tapping a row opens that room's detail screen.
 * DBAsyncTask turns the loaded reservations into schedule Event rows, saves them through mDbUtils
 * and then opens the detail screen for the index it was started with.
 */
package cn.com.pelrovio.projectk.act.meetingroom;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.act.legwork.LegWorkBaseFragment;
import cn.com.pelrovio.projectk.act.schedule.DbHelper;
import cn.com.pelrovio.projectk.act.schedule.Event;
import cn.com.pelrovio.projectk.act.schedule.JDCalculator;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ProgressDialogUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.google.common.collect.Lists;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReserveFragment extends LegWorkBaseFragment
{
    private MyReserveAdapter mAdapter;

    /**
     * Shared with the adapter; cleared and refilled in place, never reassigned.
     */
    private List<MeetingDetail> mMeetingDetails = Lists.newArrayList();

    private HttpUtils mHttpUtils;

    private DbUtils mDbUtils;

    private PullToRefreshListView mListView;

    private View mProgressView;

    /**
     * Day-number calculator used by DBAsyncTask.
     */
    private JDCalculator mJD = new JDCalculator();

    /**
     * Sends through the application's shared HttpUtils, not through the mHttpUtils field.
     */
    private void loadData()
    {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", Login_util.getInstance().getToken(getActivity()));

        BaseApplication.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.POST, HttpAddress.MEETING_MY, params, new RequestCallBack<String>()
        {
            @Override
            public void onFailure(HttpException e, String s)
            {
                // Callbacks can arrive after the fragment has left its activity; with no activity
                // the result is dropped and the views are left untouched.
                if (getActivity() == null) return;
                mProgressView.setVisibility(View.GONE);
                // Ends the pull-to-refresh state, whether the request came from a pull or from
                // refresh().
                mListView.onRefreshComplete();
                Toast.makeText(getActivity(),R.string.error_connect,Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                if (getActivity() == null) return;
                mProgressView.setVisibility(View.GONE);
                // The no-data view is hidden first and shown again only when code 0 arrives with
                // no usable data.
                mNoDataView.setVisibility(View.GONE);
                mListView.onRefreshComplete();
                if(responseInfo.statusCode != 200){
                    Toast.makeText(getActivity(),R.string.error_connect,Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    JSONObject jsontext = new JSONObject(responseInfo.result);
                    if(jsontext.getInt("code") == 0)
                    {
                        List<MeetingDetail> mList = MeetingDetail.json2List(jsontext.getString("data"));
                        // A null list keeps the earlier rows and shows the no-data view; the
                        // adapter is notified either way.
                        if(mList!=null){
                            mMeetingDetails.clear();
                            mMeetingDetails.addAll(mList);
                        }else{
                            mNoDataView.setVisibility(View.VISIBLE);
                        }
                        mAdapter.notifyDataSetChanged();
                    }else{
                        ShowServiceMessage.Show(getActivity(),jsontext.getString("code"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected int getActionBarLeftImageResource()
    {
        return R.drawable.icon_menu_xml;
    }

    @Override
    protected int getActionBarRightImageResource()
    {
        return R.drawable.icon_jia;
    }

    @Override
    protected int getContentView()
    {
        return R.layout.all_room_fragment_layout;
    }

    @Override
    protected int getSubId()
    {
        return 0;
    }

    /**
     * Relies on initVariable having built mAdapter and initView having found mListView.
     */
    @Override
    protected void initData()
    {
        mListView.setAdapter(mAdapter);

        loadData();
    }

    @Override
    protected void initListener()
    {
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Stamps the pull header with the current date and time in abbreviated form.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Keeps the list in its refreshing state until loadData's callbacks call
                // onRefreshComplete.
                mListView.setRefreshing();
                loadData();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent i = new Intent(getActivity(), MeetingRoomDetailActivity2.class);
                // The index is position-1 because the pull-to-refresh ListView counts a header row
                // before the data. The extras carry the room id as a string, the room name, and
                // the raw start_time value under "scroll_to_millis".
                i.putExtra("meeting_room_id",String.valueOf(mMeetingDetails.get(position-1).meeting_room_id));
                i.putExtra("meeting_room",mMeetingDetails.get(position-1).room_name);

                i.putExtra("scroll_to_millis",mMeetingDetails.get(position-1).start_time);
                startActivity(i);
            }
        });
    }

    @Override
    protected void initVariable()
    {
        mAdapter = new MyReserveAdapter(getActivity(),this, mMeetingDetails);
        mHttpUtils = BaseApplication.getInstance().getHttpUtils();
        // Database handle DBAsyncTask uses to save events.
        mDbUtils = BaseApplication.getInstance().mSchedulUtils;
    }

    @Override
    protected void initView()
    {
        mListView = getView(R.id.listview,mRootView);
        mNoDataView = getView(R.id.nodata_wrapper,mRootView);
        mProgressView = getView(R.id.progress,mRootView);
    }

    /**
     * Assumes the hosting activity is a MeetingRoomActivity; the cast throws otherwise.
     */
    @Override
    protected void onActionBarLeftClick()
    {
        ((MeetingRoomActivity)getActivity()).showMenu();
    }

    @Override
    protected void onActionBarRightClick()
    {
        // Opens the create screen with no extras, unlike the adapter's edit action, which passes a
        // "meetingdetail".
        Intent i = new Intent(getActivity(), CreateRoomActivity.class);
        startActivity(i);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Registered only while attached, so bus events reach this fragment only between onAttach
        // and onDetach.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Only puts the list into its refreshing state; the reload itself runs through the refresh
     * listener set in initListener, which calls loadData.
     */
    public void refresh(){
        mListView.setRefreshing();
    }

    /**
     * Otto delivers an event to handlers of any of its supertypes, so an Object parameter makes
     * every event posted on this bus trigger a refresh.
     */
    @Subscribe
    public void refreshData(Object any){
        refresh();
    }

    @Override
    protected void setActionBarTitle(TextView title)
    {
        title.setText("我的预约");
    }

    /**
     * Runs off the main thread. params[0] must be an Integer index into mMeetingDetails; it is
     * returned and then used by onPostExecute.
     */
    class DBAsyncTask extends AsyncTask<Object,Integer,Integer>{

        @Override
        protected Integer doInBackground(Object... params)
        {
            List<Event> eventList = new ArrayList<>();
            long current = System.currentTimeMillis();
            for (int i=0;i<mMeetingDetails.size();i++){

                MeetingDetail dateInfo = mMeetingDetails.get(i);

                Time start = new Time();
                Time end = new Time();
                // start_time and end_time are in seconds; multiplying by 1000L gives the
                // milliseconds Time.set expects and keeps the product a long.
                start.set(dateInfo.start_time * 1000L);
                end.set(dateInfo.end_time * 1000L);
                Event event = new Event();
                event.id = dateInfo.id;
                event.allDay = dateInfo.allDay;
                // Only reservations with a non-zero id are editable, the same rule the adapter
                // uses to show its buttons.
                event.editable = dateInfo.id != 0;
                event.title = dateInfo.title;
                event.meeting_room_id= dateInfo.meeting_room_id;
                if (dateInfo.className!=null&&dateInfo.className.equals("mine")) {

                    // Entries whose className is "mine" get one color, and all others (including a
                    // null className) get the other.
                    event.color = Color.parseColor("#f89757");
                } else {
                    event.color = Color.parseColor("#4dc885");
                }
                event.startMillis = start.toMillis(true);
                event.endMillis = end.toMillis(true);
                // Minutes since midnight: 09:30 gives 9*60+30 = 570.
                event.startTime = start.hour*60+start.minute;
                event.endTime = end.hour*60+end.minute;
                // Time.month counts from 0, so 1 is added before the day number is computed; the
                // result is cast to int.
                int startJuldate = (int) mJD.getJDN(start.year, start.month + 1,
                        start.monthDay, false, false);
                int endJuldate = (int) mJD.getJDN(end.year, end.month + 1,
                        end.monthDay, false, false);
                event.startDay = startJuldate;
                event.endDay = endJuldate;
                eventList.add(event);

                if(dateInfo.start_time != 0 ){
                }
            }
            // An empty list skips the database write; a DbException is only printed, and the task
            // still returns its index.
            if(eventList.size() != 0)
            {
                try {
                    DbHelper.saveOrUpdateData2Db(mDbUtils,eventList);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
            Log.i("zj","execute duration = " + (System.currentTimeMillis()-current));
            Log.i("zj","save success");
            return (Integer) params[0];
        }

        @Override
        protected void onPostExecute(Integer integer)
        {
            super.onPostExecute(integer);
            // Closes the progress dialog, then opens the detail screen with the room id and name
            // of the reservation at the returned index.
            ProgressDialogUtils.hideProgress();
            Intent i = new Intent(getActivity(), MeetingRoomDetailActivity2.class);
            i.putExtra("meeting_room_id",String.valueOf(mMeetingDetails.get(integer).meeting_room_id));
            i.putExtra("meeting_room",mMeetingDetails.get(integer).room_name);
            MeetingRoom room = new MeetingRoom();
            room.setRoom_name(mMeetingDetails.get(integer).room_name);
            room.setMeeting_room_id(mMeetingDetails.get(integer).meeting_room_id);
            Lists.newArrayList(room);
            startActivity(i);
        }
    }
}
