/*
 * Shows a paged list of audit records fetched by POST from HttpAddress.GET_AUDIT_RECORD with
 * status "0", requesting page 1 when data is initialized and more pages as the user pulls. The
 * pull listeners, the event-bus handler and the HTTP callback all share mPageIndex and
 * mAssetRecords. The listeners move the page number, loadData posts it, and the callback either
 * replaces the rows (page 1) or appends them. The adapter wraps mAssetRecords itself, so each
 * change to that list is followed by notifyDataSetChanged. initView must have run before initData
 * and initListener, because both use the views it looks up.
 */
package cn.com.pelrovio.projectk.act.assets.fragment;

import android.app.Activity;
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
import cn.com.pelrovio.projectk.act.assets.AuditRecordAdapter;
import cn.com.pelrovio.projectk.act.assets.AuditRecordDetailActivity;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AuditRecordFragment extends LegWorkBaseFragment{
	private static final String TAG = "AuditRecordFragment";
	private PullToRefreshListView mListView;
	/**
	 * Next page to request, starting at 1. Pull-up moves it up and a failure moves it back down.
	 * Pull-down, bus events, server error codes and parse exceptions reset it to 1.
	 */
	private int mPageIndex = 1;
	private View mProgressView;
	private View mNoDataView;
	private AuditRecordAdapter mAdapter;
	private HttpUtils mHttpUtils;
	private Gson mGson= new Gson();
	/**
	 * Backs the adapter directly. Rows are cleared only for page 1 or on errors; later pages are
	 * appended.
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
		mAdapter = new AuditRecordAdapter(mActivity,mAssetRecords);
		mListView.setAdapter(mAdapter);
		loadData(mPageIndex);
	}

	@Override
	protected void initListener() {
		mListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int postion, long id) {
				Intent intent = new Intent(mActivity, AuditRecordDetailActivity.class);
				// The click position is one ahead of the record index, so position 1 opens
				// mAssetRecords index 0. The whole record is passed as a Serializable extra under
				// "extra".
				intent.putExtra("extra", (Serializable) mAssetRecords.get(postion - 1));
				mActivity.startActivity(intent);
			}
		});
		
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Reset before loading so the response counts as page 1 and replaces the existing
				// rows instead of appending to them.
				mPageIndex= 1;
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
						 DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadData(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
						 DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The page is advanced before the request is sent. On failure it drops back to
				// the previous page, so the next pull-up asks for the same page again.
				mPageIndex ++;
				loadData(mPageIndex);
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
		tv.setText(getResources().getString(R.string.audit_record));
	}

	/**
	 * Assumes the host activity is an AssetsActivity; with any other host this cast throws.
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

	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registering here and unregistering in onDetach limit bus delivery to the time the
		// fragment is attached.
		BusProvider.getInstance().register(this);//注册事件总线
	}

	@Override
	public void onDetach() {
		super.onDetach();
		BusProvider.getInstance().unregister(this);//解绑事件总线
	}
	
	/**
	 * Any event routed here restarts the list: rows are cleared and shown empty at once, then page
	 * 1 is requested. mAdapter is null-checked because registration happens in onAttach, while the
	 * adapter exists only after initData.
	 */
	@Subscribe
	public void onRefreshListView(Object obj){
		mPageIndex = 1;
		mAssetRecords.clear();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		loadData(mPageIndex);
	}
	
	
	/**
	 * pageIndex is the page sent with this request. The callback also reads mPageIndex, which may
	 * have changed while the request was in flight.
	 */
	private void loadData(final int pageIndex){
		String token = Login_util.getInstance().getToken(mActivity);
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("token", token);
		rp.addBodyParameter("page", String.valueOf(pageIndex));
		rp.addBodyParameter("status", "0");
		// Sets the cache expiry to zero for this request, so a stored response is not reused.
		mHttpUtils.configCurrentHttpCacheExpiry(0);
		mHttpUtils.send(HttpRequest.HttpMethod.POST, HttpAddress.GET_AUDIT_RECORD, rp, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				mProgressView.setVisibility(View.GONE);
				mNoDataView.setVisibility(View.VISIBLE);
				mListView.onRefreshComplete();
				// Existing rows are kept; paging drops back to the previous page.
				if (mPageIndex > 1) {
					mPageIndex--;
				}
				Toast.makeText(mActivity, R.string.error_connect, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> rsp) {
				mListView.onRefreshComplete();
				mProgressView.setVisibility(View.GONE);
				try {
					if (rsp.statusCode == 200) {
						Log.i("zj", "auditrecord result=" +rsp.result);
						// Malformed JSON, a null code or null data throw here or just below and
						// land in the catch. That catch only resets the page and leaves the rows
						// and the no-data view as they were.
						AssetRecordWrapper recordWrapper = mGson.fromJson(rsp.result, AssetRecordWrapper.class);
						if (recordWrapper.getCode().equals("0")) {
							ArrayList<AssetRecord> audit_list = recordWrapper.getData().audit_list;
							// An empty or missing list on page 1 means there are no records at
							// all. On later pages it appends nothing and leaves mPageIndex
							// advanced. For example, with two pages, a pull-up requests page 3,
							// gets an empty list, and the next pull-up asks for page 4.
							if (mPageIndex == 1 && (audit_list == null || audit_list.size() == 0)) {
								mNoDataView.setVisibility(View.VISIBLE);
								mAssetRecords.clear();
								mAdapter.notifyDataSetChanged();
							} else {
								if (mPageIndex == 1) {
									mAssetRecords.clear();
								}
								// A page-1 request resets the field to 1, even if a pull-up moved
								// it while that request was pending.
								if (pageIndex == 1) {
									mPageIndex = 1;
								}
								mNoDataView.setVisibility(View.GONE);
								if (audit_list != null) {
									mAssetRecords.addAll(audit_list);
								}
								mAdapter.notifyDataSetChanged();
							}
						} else {
							// A non-"0" code clears the rows, restarts paging and passes the code
							// to ShowServiceMessage for display.
							mNoDataView.setVisibility(View.VISIBLE);
							mAssetRecords.clear();
							mAdapter.notifyDataSetChanged();
							mPageIndex = 1;
							ShowServiceMessage.Show(mActivity, recordWrapper.getCode());
						}
					} else {
						// A non-200 status clears the rows but leaves mPageIndex unchanged.
						mNoDataView.setVisibility(View.VISIBLE);
						mAssetRecords.clear();
						mAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
					mPageIndex = 1;
				}
			}
		});
	}

	
}
