/*
 * Shows the user's meetings in a pull-to-refresh list, fetched by a POST to the meeting index
 * address with the login token. The base activity's hooks build the adapter over meetingList, find
 * the views, attach the refresh and click listeners, and then start the first load. loadData fills
 * meetingList in place and notifies the adapter, or falls back to an inflated empty view. Tapping
 * a row opens the detail screen with that meeting's id, and the right action-bar button opens the
 * new-meeting screen. Events from the shared bus put the list back into its refreshing state.
 */
package cn.com.pelrovio.projectk.act.meeting;

import cn.com.pelrovio.projectk.act.meetingmanager.MeetingDetialAct;

import android.content.Intent;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.act.legwork.LegWorkBaseActivity;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.NotificationUtil;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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

public class MeetingActivity extends LegWorkBaseActivity
{
    /**
     * Id of the notification that is cleared when this screen loads its data.
     */
    public static final int APPID = 14;
    private static final String TAG = "NoticesFragment";
    private MeetingAdapter mAdapter;
    /**
     * Set once the empty-view stub has been inflated, because a ViewStub can be inflated only
     * once.
     */
    protected boolean mIsInflate;

    protected PullToRefreshListView mListView;
    private View mNoDataView;

    private View mProgressView;
    private ViewStub mStubNoData;

    /**
     * Shared with the adapter, so it is cleared and refilled in place rather than replaced.
     */
    private ArrayList<Meeting> meetingList = new ArrayList<Meeting>();

    private void loadData()
    {
        RequestParams params = new RequestParams();
        // The token from Login_util identifies the user; source is always sent as 3.
        params.addBodyParameter("token", Login_util.getInstance().getToken(MeetingActivity.this));
        params.addBodyParameter("source", "3");
        BaseApplication.getInstance().getHttpUtils()
                .send(HttpRequest.HttpMethod.POST, HttpAddress.MEETING_INDEX, params, new RequestCallBack<String>()
                {

                    @Override
                    public void onFailure(HttpException arg0, String arg1)
                    {
                        // Both outcomes first stop the pull animation and hide the progress view.
                        onLoadFinish();
                        showNoDataView();
                        Toast.makeText(MeetingActivity.this, getResources().getString(R.string.error_connect),
                                Toast.LENGTH_LONG).show();
                    }

                    private void onLoadFinish()
                    {
                        mListView.onRefreshComplete();
                        mProgressView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo)
                    {
                        onLoadFinish();
                        // A non-200 status only shows a toast; the previous list stays on screen.
                        if (responseInfo.statusCode != 200)
                        {
                            Toast.makeText(MeetingActivity.this, R.string.error_connect, Toast.LENGTH_LONG).show();
                            return;
                        }
                        try
                        {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            Log.i("zj", "meeting result=" + responseInfo.result);

                            // Any code other than the text 0 is passed to ShowServiceMessage, and
                            // the list is left unchanged.
                            if (!jsonObject.getString("code").equals("0"))
                            {
                                ShowServiceMessage.Show(MeetingActivity.this, jsonObject.getString("code"));
                                return;
                            }
                            // 成功
                            meetingList.clear();
                            // The list is emptied before the data is read, so a missing data key
                            // or an empty result leaves only the empty view showing.
                            mAdapter.notifyDataSetChanged();
                            List<Meeting> meetings = Meeting.json2List(jsonObject.getString("data"));
                            // json2List returns null for empty data; both null and an empty list
                            // lead to the empty view.
                            if (meetings == null || meetings.size() == 0)
                            {
                                showNoDataView();
                                return;
                            }
                            // The empty view exists only after an earlier empty result; it is
                            // hidden once data arrives.
                            if (mNoDataView != null)
                            {
                                mNoDataView.setVisibility(View.GONE);
                            }
                            meetingList.addAll(meetings);
                            mAdapter.notifyDataSetChanged();
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                            showNoDataView();
                        }

                    }

                });
    }

    @Override
    protected int getActionBarLeftImageResource()
    {
        return R.drawable.pub_back;
    }

    @Override
    protected int getActionBarRightImageResource()
    {
        return R.drawable.icon_huiyiyaoqing_selector;
    }

    @Override
    protected int getContentView()
    {
        return R.layout.meeting_layout;
    }

    @Override
    protected void initData()
    {
        // Needs mListView and mAdapter, which initView and initVariable create; the first load
        // starts right after.
        mListView.setAdapter(mAdapter);
        loadData();
        NotificationUtil.getInstance(this).clearNotification(APPID);
    }

    @Override
    protected void initListener()
    {
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // Labels the pull header with the current date and time as the last update.
                String label = DateUtils.formatDateTime(MeetingActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                mListView.setRefreshing();
                loadData();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Example: tapping the first meeting gives position 1, which maps to index 0 of
                // meetingList.
                Intent intent = new Intent(MeetingActivity.this, MeetingDetialAct.class);
                // 列表含下拉刷新头部，位置需减一
                intent.putExtra("meeting_id", meetingList.get(position - 1).getMeeting_id());
                startActivity(intent);

            }
        });
    }

    @Override
    protected void initVariable()
    {
        // Registered here and unregistered in onDestroy, so bus events reach onRefreshEvent only
        // while this activity exists.
        BusProvider.getInstance().register(this);
        mAdapter = new MeetingAdapter(this, meetingList);
    }

    @Override
    protected void initView()
    {
        mListView = (PullToRefreshListView) getView(R.id.listview);
        mProgressView = (View) getView(R.id.progress);
        mStubNoData = (ViewStub) getView(R.id.stub_nodata);
    }

    @Override
    protected void onActionBarLeftClick()
    {
        finish();
    }

    @Override
    protected void onActionBarRightClick()
    {
        Intent addMeetingIntent = new Intent(MeetingActivity.this, NewMeetingActivity.class);
        startActivity(addMeetingIntent);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void onRefreshEvent(Object event)
    {
        // mNoDataView is non-null only after an empty result; in that case it is swapped for the
        // progress view before refreshing.
        if (mNoDataView != null)
        {
            mNoDataView.setVisibility(View.GONE);
            mProgressView.setVisibility(View.VISIBLE);
        }
        mListView.setRefreshing();
    }

    @Override
    protected void setActionBarTitle(TextView titleView)
    {
        titleView.setText(R.string.meeting);
    }

    protected void showNoDataView()
    {
        // The first call inflates the stub, which also shows it; later calls only make the
        // inflated view visible again.
        if (!mIsInflate)
        {
            mNoDataView = mStubNoData.inflate();
            mIsInflate = true;
        } else if (mNoDataView != null)
        {
            mNoDataView.setVisibility(View.VISIBLE);
        }
    }
}
