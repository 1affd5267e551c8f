/*
 * Shows the user's work orders in a pull-to-refresh list that pages by ticket id. Pulling down
 * resets min_ticket_id to 0 and reloads the first page. Pulling up passes the last loaded ticket
 * id to fetch the next page, and onSuccess either replaces or appends to mWorkOrders depending on
 * that id. Bus events update the active state of a listed order for as long as the fragment is
 * attached.
 */
package cn.com.pelrovio.projectk.act.legwork;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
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

public class WorkOrderFragment2 extends LegWorkBaseFragment {

	public static final int SUB_ID = 46;

	private static final String TAG = "WorkOrderFragment2";

	private PullToRefreshListView mListView;
	private View mProgressView;
	private WorkOrderAdapter mAdapter;

	/** 数据集合 */
	private List<WorkOrder> mWorkOrders = new ArrayList<WorkOrder>();

	/**
	 * 上一次加载的最后一条外勤的ticket_id，为0时重新加载第一页
	 */
	private int min_ticket_id;

	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mListView.onRefreshComplete();
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected int getContentView() {
		return R.layout.work_order_layout;
	}

	@Override
	protected int getSubId() {
		return SUB_ID;
	}

	@Override
	protected int getActionBarLeftImageResource() {
		return R.drawable.icon_menu_xml;
	}

	@Override
	protected void setActionBarTitle(TextView actionBarTitle) {
		actionBarTitle.setText(getResources().getString(R.string.work_order));
	}

	@Override
	protected int getActionBarRightImageResource() {
		return 0;
	}

	@Override
	protected void onActionBarLeftClick() {
		((LegWorkActivity) mActivity).showMenu();
	}

	@Override
	protected void onActionBarRightClick() {

	}

	@Override
	protected void initView() {
		mListView = (PullToRefreshListView) getView(R.id.listview, mRootView);
		mProgressView = (View) getView(R.id.progress, mRootView);
		mStubNoData = (ViewStub) getView(R.id.stub_nodata, mRootView);
	}

	@Override
	protected void initData() {
		mAdapter = new WorkOrderAdapter(mActivity, mWorkOrders,
				mListView.getRefreshableView());
		mListView.setAdapter(mAdapter);
		loadData();
	}

	@Override
	protected void initVariable() {

	}

	@Override
	protected void initListener() {
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Zero marks a first-page load, so onSuccess clears the list before adding the
				// result.
				min_ticket_id = 0;

				String currentTime = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),

						DateUtils.FORMAT_ABBREV_ALL
								| DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						currentTime);

				mListView.setRefreshing();
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				String currentTime = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),

						DateUtils.FORMAT_ABBREV_ALL
								| DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						currentTime);
				// 一页10条，若未达整数，则不做加载
				if (mWorkOrders == null || mWorkOrders.size() == 0
						|| mWorkOrders.size() % 10 != 0) {
					// No request is made here, so onLoadFinish will not end the spinner; posting
					// message 0 ends it from the message queue after this callback returns.
					mHandler.sendEmptyMessage(0);
				} else {
					// A list whose size is a multiple of ten is assumed to have more pages. For
					// example, 20 orders fetch the page after the 20th order's ticket id, while 15
					// orders mean the last page has already arrived.
					min_ticket_id = mWorkOrders.get(mWorkOrders.size() - 1)
							.getTicket_id();
					loadData();
				}

			}
		});
	}

	/**
	 * 获取数据
	 */
	private void loadData() {
		// Sends min_ticket_id as it stands at call time, so callers set it first; the call from
		// initData sends the field's default of 0.
		mRequestService.loadWorkOrders(mActivity, min_ticket_id,
				new HttpRequestCallBackCommon<List<WorkOrder>>() {

					@Override
					public void onFailure(HttpRequestError error, String message) {
						// Both failure kinds switch to the no-data view whatever page was
						// requested; a code error shows the server's message, anything else the
						// connection-error toast.
						if (error == HttpRequestError.onCodeError) {
							showNoDataView();
							ShowServiceMessage.Show(getActivity(), message);
						} else {
							showNoDataView();
							Toast.makeText(
									mActivity,
									getResources().getString(
											R.string.error_connect),
									Toast.LENGTH_LONG).show();
						}

					}

					@Override
					public void onLoadFinish() {
						// Called when a request ends; it stops the refresh spinner and hides the
						// initial progress view.
						mListView.onRefreshComplete();
						mProgressView.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(List<WorkOrder> result) {
						if (result != null && result.size() != 0) {
							if (mNoDataView != null) {
								mNoDataView.setVisibility(View.GONE);
							}

							// A first-page load replaces the list; a later page appends to it.
							if (min_ticket_id == 0) {
								mWorkOrders.clear();
							}
							mWorkOrders.addAll(result);
							mAdapter.notifyDataSetChanged();
						} else {
							// An empty later page just means the end was reached, so the existing
							// rows stay.
							if (min_ticket_id == 0) {
								showNoDataView();
							}
						}

					}

				});
	}

	@Subscribe
	public void onActiveChange(WorkOrderActiveChangeEvent event) {
		// Updates only the first order with the event's ticket id; the adapter is notified even
		// when none matches.
		for (WorkOrder workOrder : mWorkOrders) {
			if (workOrder.getTicket_id() == event.ticketId) {
				workOrder.setActive(event.activeId);
				break;
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registration lasts from attach to detach, so events posted while the fragment is
		// detached do not reach onActiveChange.
		BusProvider.getInstance().register(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		BusProvider.getInstance().unregister(this);
	}
}
