/*
 * Shows a paged list of audited records fetched by POST from GET_AUDIT_RECORD with status "1",
 * loading when data is initialized and on each pull. loadData reads mPageIndex when it builds the
 * request, so the listeners set that field first. The callback then replaces the rows (page 1) or
 * appends them to mAssetRecords, the list the adapter wraps. Connection failures step the page
 * back, while server error codes and parse exceptions reset it to 1 and empty the list. Tapping a
 * row opens AuditedRecordDetailActivity with that record.
 */
package cn.com.pelrovio.projectk.act.assets.fragment;

import android.content.Intent;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.assets.AssetRecord;
import cn.com.pelrovio.projectk.act.assets.AssetRecordWrapper;
import cn.com.pelrovio.projectk.act.assets.AssetsActivity;
import cn.com.pelrovio.projectk.act.assets.AuditedRecordAdapter;
import cn.com.pelrovio.projectk.act.assets.AuditedRecordDetailActivity;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AuditedRecordFragment extends LegWorkBaseFragment{
	private static final String TAG = "AuditedRecordFragment";
	private PullToRefreshListView mListView;
	/**
	 * Page sent by the next loadData call. A value of 1 makes the response replace the rows rather
	 * than append to them.
	 */
	private int mPageIndex = 1;
	private View mProgressView;
	private View mNoDataView;
	private AuditedRecordAdapter mAdapter;
	private Gson mGson = new Gson();
	private HttpUtils mHttpUtils;
	/**
	 * Shared with the adapter; every mutation in the callback is followed by notifyDataSetChanged.
	 */
	private List<AssetRecord> mAssetRecords = Lists.newArrayList();
	@Override
	protected int getContentView() {
		return R.layout.audit_record_layout;
	}

	@Override
	protected void initVariable() {
		mHttpUtils = new HttpUtils();
	}

	@Override
	protected void initView() {
		mListView = (PullToRefreshListView) getView(R.id.listview, mRootView);
		mProgressView = (View) getView(R.id.progress, mRootView);
		mNoDataView = (View) getView(R.id.nodata_wrapper, mRootView);
	}

	@Override
	protected void initData() {
		mAdapter = new AuditedRecordAdapter(mActivity, mAssetRecords);
		mListView.setAdapter(mAdapter);
		loadData();
	}

	@Override
	protected void initListener() {
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Setting page 1 first makes loadData request the first page and makes the
				// callback replace, not append, the rows.
				mPageIndex= 1;
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
						 DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				mListView.setRefreshing();
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
						 DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The increment must come before loadData, because the request reads mPageIndex. A
				// failure sets it back to the previous page.
				mPageIndex ++;
				loadData();
			}
		});
		
		mListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int postion, long id) {
				Intent intent = new Intent(mActivity, AuditedRecordDetailActivity.class);
				// The position is one ahead of the record index, so position 1 opens the first
				// record, passed as a Serializable extra under "extra".
				intent.putExtra("extra", (Serializable) mAssetRecords.get(postion - 1));
				mActivity.startActivity(intent);
			}
		});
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
	protected void setActionBarTitle(TextView tv) {
		tv.setText(getResources().getString(R.string.audited_record));
	}

	/**
	 * Assumes the host is an AssetsActivity; with any other host this cast throws.
	 */
	@Override
	protected void onActionBarLeftClick() {
		((AssetsActivity) mActivity).showMenu();
	}

	@Override
	protected void onActionBarRightClick() {
		
	}

	@Override
	protected int getSubId() {
		return 0;
	}
	
	private void loadData(){
		// The no-data view is hidden as each request starts and shown again only if the outcome
		// calls for it.
		mNoDataView.setVisibility(View.GONE);
		String token = Login_util.getInstance().getToken(mActivity);
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("token", token);
		// The page value is fixed here at send time. Later changes to mPageIndex still alter how
		// the response is handled, through the page-1 check below.
		rp.addBodyParameter("page", String.valueOf(mPageIndex));
		rp.addBodyParameter("status", "1");
		mHttpUtils.configCurrentHttpCacheExpiry(0);
		mHttpUtils.send(HttpRequest.HttpMethod.POST, HttpAddress.GET_AUDIT_RECORD, rp, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				mProgressView.setVisibility(View.GONE);
				mNoDataView.setVisibility(View.VISIBLE);
				mListView.onRefreshComplete();
				// The page never drops below 1. For example, a failed pull-up from 2 to 3 returns
				// it to 2, so the next pull-up retries page 3.
				if (mPageIndex > 1) {
					mPageIndex--;
				}
				Toast.makeText(mActivity, R.string.error_connect, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> obj) {
				mListView.onRefreshComplete();
				mProgressView.setVisibility(View.GONE);
				try {
					if (obj.statusCode == 200) {
						Log.i("zj", "audited result = " + obj.result);
						// Malformed JSON, a null code or null data throw here or just below and
						// reach the catch.
						AssetRecordWrapper recordWrapper = mGson.fromJson(obj.result, AssetRecordWrapper.class);
						if (recordWrapper.getCode().equals("0")) {
							ArrayList<AssetRecord> audit_list = recordWrapper.getData().audit_list;
							// Past the last page, an empty list on a page above 1 appends nothing
							// and keeps mPageIndex advanced.
							if (mPageIndex==1&&(audit_list == null || audit_list.size() == 0)) {
								mNoDataView.setVisibility(View.VISIBLE);
								mAssetRecords.clear();
								mAdapter.notifyDataSetChanged();
							} else {
								if (mPageIndex==1) {
									mAssetRecords.clear();
								}
								mNoDataView.setVisibility(View.GONE);
								if (audit_list != null) {
									mAssetRecords.addAll(audit_list);
								}
								mAdapter.notifyDataSetChanged();
							}
						} else {
							// A non-"0" code empties the list, restarts paging and hands the code
							// to ShowServiceMessage.
							mNoDataView.setVisibility(View.VISIBLE);
							mAssetRecords.clear();
							mAdapter.notifyDataSetChanged();
							mPageIndex = 1;
							ShowServiceMessage.Show(mActivity, recordWrapper.getCode());
						}
					} else {
						// A non-200 status empties the list but keeps the current page number.
						mNoDataView.setVisibility(View.VISIBLE);
						mAssetRecords.clear();
						mAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception while parsing or applying the response restarts paging and
					// shows an empty list.
					mPageIndex = 1;
					mNoDataView.setVisibility(View.VISIBLE);
					mAssetRecords.clear();
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	
}
