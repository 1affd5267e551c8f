/*
 * Lists the user's fixed-asset transfer requests in a pull-to-refresh list backed by
 * mAssetRecords. initView finds the views. initData binds a TransferRecordAdapter to that list and
 * makes the first request. Each pull gesture runs loadData again. The request callbacks refill or
 * empty the list in place and notify the adapter, and every reply hides the progress view and
 * stops the spinner. A reply with a non-zero service code also clears the rows, so the list shows
 * only the latest successful response.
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
import cn.com.pelrovio.projectk.act.assets.TransferRecordAdapter;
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

/**
 * 固定资产转让申请记录
 */
public class TransferFragment extends LegWorkBaseFragment {
    private static final String      TAG   = "TransferFragment";
    private PullToRefreshListView    mListView;
    private TransferRecordAdapter    mAdapter;
    private Gson                     mGson = new Gson();
    /**
     * Given to the adapter in initData; loadData's callbacks clear and refill this instance before
     * each notifyDataSetChanged.
     */
    private List<AssetRecord>        mAssetRecords = Lists.newArrayList();
    private View                     mNoDataView;
    private View                     mProgressView;

    /**
     * Set up in initVariable and used by every loadData call.
     */
    private HttpUtils                mHttpUtils;

    @Override
    protected void initVariable() {
        mHttpUtils = new HttpUtils();
    }

    @Override
    protected void initView() {
        // These lookups must succeed before initData and initListener run, since both use these
        // fields without null checks.
        mListView = getView(R.id.listview, mRootView);
        mProgressView = getView(R.id.progress, mRootView);
        mNoDataView = getView(R.id.nodata_wrapper, mRootView);
    }

    @Override
    protected void initData() {
        mAdapter = new TransferRecordAdapter(mActivity, mAssetRecords);
        mListView.setAdapter(mAdapter);
        loadData();
    }

    /**
     * Posts the login token to the transfer-record address and puts the reply's flow_list into
     * mAssetRecords.
     */
    private void loadData() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", Login_util.getInstance().getToken(mActivity));
        // Expiry 0 stops a repeated pull from returning a cached reply.
        mHttpUtils.configCurrentHttpCacheExpiry(0);
        mHttpUtils.send(HttpRequest.HttpMethod.POST, HttpAddress.GET_TRANSFER_RECORD, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Done first on every success so the spinner and progress view clear before any
                // parsing that could fail.
                mListView.onRefreshComplete();
                mProgressView.setVisibility(View.GONE);

                // Non-200 statuses skip parsing and fall to the else branch, which empties the
                // list.
                if (responseInfo.statusCode == 200) {
                    try {
                        AssetRecordWrapper wrapper = mGson.fromJson(responseInfo.result, AssetRecordWrapper.class);
                        // Code "0" fills the list from data.flow_list; any other code empties it
                        // and is passed to ShowServiceMessage.
                        if (wrapper.getCode().equals("0")) {
                            ArrayList<AssetRecord> list = wrapper.getData().flow_list;
                            // Example: 2 records hide the no-data view and the adapter shows 2
                            // rows; 0 records show the no-data view and leave the list empty after
                            // the clear.
                            if (list == null || list.size() == 0) {
                                mNoDataView.setVisibility(View.VISIBLE);
                            } else {
                                mNoDataView.setVisibility(View.GONE);
                            }
                            mAssetRecords.clear();
                            mAssetRecords.addAll(list);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // Unlike the success path, old rows are cleared here, so a service
                            // error leaves an empty list behind the message.
                            mNoDataView.setVisibility(View.VISIBLE);
                            mAssetRecords.clear();
                            mAdapter.notifyDataSetChanged();
                            ShowServiceMessage.Show(mActivity, wrapper.getCode());
                        }
                    } catch (Exception e) {
                        // Malformed JSON or a missing data object ends here. The list is emptied
                        // and no message is shown.
                        e.printStackTrace();
                        mNoDataView.setVisibility(View.VISIBLE);
                        mAssetRecords.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    mNoDataView.setVisibility(View.VISIBLE);
                    mAssetRecords.clear();
                    mAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Same end state as a non-200 reply: progress hidden, no-data view shown, rows
                // cleared.
                mProgressView.setVisibility(View.GONE);
                mNoDataView.setVisibility(View.VISIBLE);
                mListView.onRefreshComplete();
                mAssetRecords.clear();
                mAdapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    protected void initListener() {
        // Each pull stamps the header with the current date and time, then reloads. loadData's
        // callbacks call onRefreshComplete to end the refreshing state.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_ABBREV_ALL
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);

                // 更新显示的label
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                mListView.setRefreshing();
                loadData();

            }
        });

    }

    /**
     * The cast requires the host activity to be an AssetsActivity.
     */
    @Override
    protected void onActionBarLeftClick() {
        ((AssetsActivity) mActivity).showMenu();
    }

    @Override
    protected void onActionBarRightClick() {

    }

    @Override
    protected void setActionBarTitle(TextView title) {
        title.setText(getResources().getString(R.string.transfer_record));

    }

    @Override
    protected int getContentView() {
        // Same layout as the scrap list; it must contain the ids looked up in initView.
        return R.layout.apply_record_layout;
    }

    @Override
    protected int getActionBarLeftImageResource() {
        return R.drawable.icon_menu_xml;
    }

    @Override
    protected int getActionBarRightImageResource() {
        return 0;
    }

    @Override
    protected int getSubId() {
        return 0;
    }
}
