/*
 * Shows the application records returned for the login token in a pull-to-refresh list. initData
 * binds an adapter to mApplyRecords and calls loadData. loadData posts the token and, on code "0",
 * replaces that list's contents in place; any other outcome shows the no-data view. It needs
 * mHttpUtils from initVariable and the views from initView to be set first. A pull gesture reloads
 * the list, and any object posted on the bus while the fragment is attached puts the list into its
 * refreshing state.
 */
package cn.com.pelrovio.projectk.act.assets.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.assets.ApplyRecordAdapter;
import cn.com.pelrovio.projectk.act.assets.AssetRecord;
import cn.com.pelrovio.projectk.act.assets.AssetRecordWrapper;
import cn.com.pelrovio.projectk.act.assets.AssetsActivity;
import cn.com.pelrovio.projectk.act.assets.NewApplyActivity;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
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
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class ApplyRecordFragment extends LegWorkBaseFragment {
	private static final String TAG = "ApplyRecordFragment";
	private PullToRefreshListView mListView;
	private View mProgressView;
	private View mNoDataView;
	private ApplyRecordAdapter mAdapter;
	private Gson mGson = new Gson();
	/**
	 * Every mutation of this list in loadData is followed by notifyDataSetChanged on the same list
	 * object.
	 */
	private List<AssetRecord> mApplyRecords = Lists.newArrayList();
	private HttpUtils mHttpUtils;

	@Override
	protected int getActionBarLeftImageResource() {
		return R.drawable.icon_menu_xml;
	}

	@Override
	protected int getActionBarRightImageResource() {
		return R.drawable.icon_xie_xml;
	}

	@Override
	protected int getContentView() {
		return R.layout.apply_record_layout;
	}

	@Override
	protected int getSubId() {
		return 0;
	}

	@Override
	protected void initData() {
		mAdapter = new ApplyRecordAdapter(mActivity, mApplyRecords);
		mListView.setAdapter(mAdapter);
		loadData();
	}

	private void loadData() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token",
				Login_util.getInstance().getToken(mActivity));
		// The cache expiry is set to zero so a repeated refresh is not answered from a cached
		// response.
		mHttpUtils.configCurrentHttpCacheExpiry(0);
		mHttpUtils.send(HttpRequest.HttpMethod.POST, HttpAddress.GET_APPLY_RECORD, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {

						// A network failure ends the refresh and shows the no-data view, but it
						// leaves the previous records in the list.
						mProgressView.setVisibility(View.GONE);
						mNoDataView.setVisibility(View.VISIBLE);
						mListView.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						mListView.onRefreshComplete();
						mProgressView.setVisibility(View.GONE);
						// A non-200 status empties the list; only status 200 goes on to parsing.
						if (responseInfo.statusCode != 200) {
							mNoDataView.setVisibility(View.VISIBLE);
							mApplyRecords.clear();
							mAdapter.notifyDataSetChanged();
						} else {
							try {
								Log.i("zj", "result=" + responseInfo.result);
								AssetRecordWrapper applyRecords = mGson
										.fromJson(responseInfo.result,
												AssetRecordWrapper.class);
								// Code "0" means success. A null code, a null data object or an
								// unparsable body throws here and ends in the catch below, which
								// empties the list.
								if (applyRecords.getCode().equals("0")) {
									ArrayList<AssetRecord> flow_list = applyRecords
											.getData().flow_list;
									// An empty flow_list shows the no-data view, and a non-empty
									// one hides it.
									if (flow_list == null
											|| flow_list.size() == 0) {
										mNoDataView.setVisibility(View.VISIBLE);
									} else {
										mNoDataView.setVisibility(View.GONE);
									}
									mApplyRecords.clear();
									mApplyRecords.addAll(flow_list);
									mAdapter.notifyDataSetChanged();
								} else {
									mNoDataView.setVisibility(View.VISIBLE);
									mApplyRecords.clear();
									mAdapter.notifyDataSetChanged();
									// Any other code empties the list and passes the code to
									// ShowServiceMessage.
									ShowServiceMessage.Show(getActivity(),
											applyRecords.getCode());
								}
							} catch (Exception e) {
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
	protected void initListener() {
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// The label is the current date and time, abbreviated, and is shown as the
						// last-updated text of the pull header.
						String label = DateUtils
								.formatDateTime(
										getActivity(),
										System.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						mListView.setRefreshing();
						loadData();

					}
				});
	}

	@Override
	protected void initVariable() {
		mHttpUtils = new HttpUtils();
	}

	@Override
	protected void initView() {
		mListView = getView(R.id.listview, mRootView);
		mProgressView = getView(R.id.progress, mRootView);
		mNoDataView = getView(R.id.nodata_wrapper, mRootView);
	}

	/**
	 * The host activity must be an AssetsActivity; any other host throws ClassCastException on
	 * this click.
	 */
	@Override
	protected void onActionBarLeftClick() {
		((AssetsActivity) mActivity).showMenu();
	}

	@Override
	protected void onActionBarRightClick() {
		startActivity(new Intent(mActivity, NewApplyActivity.class));
	}

	@Override
	protected void setActionBarTitle(TextView titleView) {
		titleView.setText(getResources().getString(R.string.apply_record));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The fragment is registered only between attach and detach, so bus posts reach
		// onNewRecordEvent only while it has an activity.
		BusProvider.getInstance().register(this);
	}
	@Override
	public void onDetach() {
		super.onDetach();
		BusProvider.getInstance().unregister(this);
	}
	@Subscribe
	public void onNewRecordEvent(Object ob){
		mListView.setRefreshing();
	}
}
