/*
 * Lists the current user's return records in a pull-to-refresh list. loadData posts the login
 * token as a query parameter and parses the reply with Gson into an AssetRecordWrapper. On code
 * "0" it copies data.flow_list into mApplyRecords, the same list the adapter created in initData
 * wraps, and then calls notifyDataSetChanged. Every failure path (transport error, non-200 status,
 * non-zero code, parse exception) shows the no-data view, and all but the transport error also
 * empty the list. initView and initVariable must have run before initData starts the first load.
 */
package cn.com.pelrovio.projectk.act.assets.fragment;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.assets.AssetRecord;
import cn.com.pelrovio.projectk.act.assets.AssetRecordWrapper;
import cn.com.pelrovio.projectk.act.assets.AssetsActivity;
import cn.com.pelrovio.projectk.act.assets.ReturnRecordAdapter;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.LegWorkBaseFragment;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class ReturnRecordFragment extends LegWorkBaseFragment
{

    /**
     * Shared with mAdapter. It is only changed in place (clear, then addAll), so the adapter keeps
     * seeing the current records.
     */
    private List<AssetRecord>       mApplyRecords = Lists.newArrayList();
    private PullToRefreshListView 	mListView;
    private View 					mProgressView;
    private View 					mNoDataView;
    private ReturnRecordAdapter 	mAdapter;
    private HttpUtils 				mHttpUtils;
    private Gson 					mGson = new Gson();

    private static final String 	TAG = "ReturnRecordFragment";

    private void loadData()
    {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", Login_util.getInstance().getToken(mActivity));
        // Sets a zero cache expiry for this request, so a refresh is not answered from the
        // client's cached response.
        mHttpUtils.configCurrentHttpCacheExpiry(0);
        mHttpUtils.send(HttpRequest.HttpMethod.POST, HttpAddress.GET_RETURN_RECORD, params, new RequestCallBack<String>()
        {
            @Override
            public void onFailure(HttpException error, String msg)
            {
                mProgressView.setVisibility(View.GONE);
                mNoDataView.setVisibility(View.VISIBLE);
                mListView.onRefreshComplete();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                // Both branches below stop the refresh indicator and hide the progress view first.
                mListView.onRefreshComplete();
                mProgressView.setVisibility(View.GONE);

                if (!(responseInfo.statusCode == 200))
                {
                    mNoDataView.setVisibility(View.VISIBLE);
                    mApplyRecords.clear();
                    mAdapter.notifyDataSetChanged();
                }
                else
                {
                    try
                    {
                        AssetRecordWrapper wrapper = mGson.fromJson(responseInfo.result, AssetRecordWrapper.class);

                        // A code other than "0" empties the list and then shows the server's
                        // message through ShowServiceMessage.
                        if (!wrapper.getCode().equals("0"))
                        {
                            mNoDataView.setVisibility(View.VISIBLE);
                            mApplyRecords.clear();
                            mAdapter.notifyDataSetChanged();
                            ShowServiceMessage.Show(mActivity, wrapper.getCode());
                        }
                        else
                        {

                            // When flow_list is null, addAll below throws and the catch clause
                            // shows the empty state. An empty flow_list just shows the no-data
                            // view.
                            ArrayList<AssetRecord> flow_list = wrapper.getData().flow_list;

                            if (flow_list == null || flow_list.size() == 0)
                            {
                                mNoDataView.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                mNoDataView.setVisibility(View.GONE);
                            }
                            mApplyRecords.clear();
                            mApplyRecords.addAll(flow_list);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        mNoDataView.setVisibility(View.VISIBLE);
                        mApplyRecords.clear();
                        mAdapter.notifyDataSetChanged();
                    }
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
        return 0;
    }

    @Override
    protected int getContentView()
    {
        return R.layout.apply_record_layout;
    }

    @Override
    protected int getSubId()
    {
        return 0;
    }

    @Override
    protected void initData()
    {
        // Bound before loadData so that the callbacks' notifyDataSetChanged has an adapter to
        // refresh.
        mAdapter = new ReturnRecordAdapter(mActivity, mApplyRecords);
        mListView.setAdapter(mAdapter);
        loadData();
    }

    @Override
    protected void initListener()
    {
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // Labels the pull-to-refresh header with the current abbreviated date and time
                // before reloading.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                mListView.setRefreshing();
                loadData();
            }

        });

    }

    @Override
    protected void initVariable()
    {
        mHttpUtils = new HttpUtils();
    }

    @Override
    protected void initView()
    {
        mListView = getView(R.id.listview, mRootView);
        mProgressView = getView(R.id.progress, mRootView);
        mNoDataView = getView(R.id.nodata_wrapper, mRootView);
    }

    @Override
    protected void onActionBarLeftClick()
    {
        ((AssetsActivity) mActivity).showMenu();
    }

    @Override
    protected void onActionBarRightClick()
    {

    }

    @Override
    protected void setActionBarTitle(TextView textView)
    {
        textView.setText(getResources().getString(R.string.return_record));
    }

}
