/*
 * Shows the user's devices in a pull-to-refresh list, fetching the whole list through
 * mRequestService.loadMyDevices when data is initialized and on each refresh. There is no paging:
 * each success replaces mDevices, the list the adapter wraps, and each failure empties it. Ending
 * the refresh and hiding the progress view happen only in onLoadFinish, not in the success or
 * failure branches.
 */
package cn.com.pelrovio.projectk.act.assets.fragment;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.assets.AssetsActivity;
import cn.com.pelrovio.projectk.act.assets.Device;
import cn.com.pelrovio.projectk.act.assets.MyDeviceAdapter;
import cn.com.pelrovio.projectk.act.legwork.HttpRequestCallBackCommon;
import cn.com.pelrovio.projectk.act.legwork.HttpRequestError;
import cn.com.pelrovio.projectk.act.legwork.LegWorkBaseFragment;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.google.common.collect.Lists;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class MyDeviceFragment extends LegWorkBaseFragment{
	private static final String TAG = "MyDeviceFragment";
	private PullToRefreshListView mListView;
	private View mProgressView;
	private View mNoDataView;
	private MyDeviceAdapter mAdapter;
	/**
	 * Shared with MyDeviceAdapter and changed only inside the load callbacks, each change followed
	 * by notifyDataSetChanged.
	 */
	private List<Device> mDevices = Lists.newArrayList();;
	@Override
	protected int getContentView() {
		return R.layout.mydevice_layout;
	}

	@Override
	protected void initVariable() {
	}

	@Override
	protected void initView() {
		mListView = (PullToRefreshListView) getView(R.id.listview, mRootView);
		mProgressView = (View) getView(R.id.progress, mRootView);
		mNoDataView = (View) getView(R.id.nodata_wrapper, mRootView);
	}

	@Override
	protected void initData() {
		mAdapter = new MyDeviceAdapter(mActivity, mDevices);
		mListView.setAdapter(mAdapter);
		loadData();
	}

	@Override
	protected void initListener() {
		// A single-direction listener: every refresh reloads the full device list rather than a
		// page.
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE	| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				mListView.setRefreshing();
				loadData();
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
		tv.setText(getResources().getString(R.string.my_device));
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
		mRequestService.loadMyDevices(mActivity, new HttpRequestCallBackCommon<List<Device>>() {

			@Override
			public void onSuccess(List<Device> request) {
				// Cleared first, so a null or empty result leaves an empty list behind the no-data
				// view instead of stale devices.
				mDevices.clear();
				if (request == null || request.size() == 0) {
					mNoDataView.setVisibility(View.VISIBLE);
				} else {
					mNoDataView.setVisibility(View.GONE);
					mDevices.addAll(request);
				}
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onLoadFinish() {
				mListView.onRefreshComplete();
				mProgressView.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(HttpRequestError error, String msg) {
				mNoDataView.setVisibility(View.VISIBLE);
				mDevices.clear();
				mAdapter.notifyDataSetChanged();
				// For onCodeError, msg is handed to ShowServiceMessage; every other error shows
				// the generic connection-error toast.
				if (error == HttpRequestError.onCodeError) {
					ShowServiceMessage.Show(getActivity(), msg);
				} else {
					Toast.makeText(mActivity, getResources().getString(R.string.error_connect), Toast.LENGTH_LONG).show();
				}
			}
			
		});
	}


	
}
