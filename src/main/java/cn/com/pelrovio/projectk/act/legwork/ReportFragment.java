/*
 * Shows the user's reports in a pull-to-refresh list with cursor-based paging. initData wraps
 * mReports in a ReportAdapter and loads the first page. Pulling down resets the cursor to 0 and
 * reloads. Pulling up asks for more only when the list holds a multiple of 10 reports, using the
 * last report's id as the cursor. onSuccess replaces the list when the cursor is 0 and appends
 * otherwise. The fragment registers with the event bus while attached, and a new-report event
 * resets the cursor.
 */
package cn.com.pelrovio.projectk.act.legwork;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class ReportFragment extends LegWorkBaseFragment {

	private static final String TAG = "ReportFragment";
	private PullToRefreshListView mListView;
	private ReportAdapter mAdapter;
	private View mProgressView;
	private List<Report> mReports = new ArrayList<Report>();
	/**
	 * Paging cursor passed to loadReports: 0 means a fresh first page, otherwise it holds the id
	 * of the last report already shown.
	 */
	private int min_report_id;
	/**
	 * Message 0 only ends the refresh animation; pull-up sends it when there is nothing to fetch,
	 * so the call runs on a later pass of the message queue rather than inside the listener.
	 */
	private Handler mHandler = new Handler() {
		@Override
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

		return R.layout.report_layout;
	}

	@Override
	protected void initView() {
		mListView = (PullToRefreshListView) getView(R.id.listview, mRootView);
		mProgressView = (View) getView(R.id.progress, mRootView);
		mStubNoData = (ViewStub) getView(R.id.stub_nodata, mRootView);

	}

	@Override
	protected void initVariable() {
	}

	@Override
	protected void initData() {
		// Needs mListView from initView. The adapter shares mReports, so loadData only has to
		// change this list and notify the adapter.
		mAdapter = new ReportAdapter(mActivity, mReports);
		mListView.setAdapter(mAdapter);
		loadData();
	}

	@Override
	protected void initListener() {

		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A cursor of 0 makes onSuccess clear the list before adding, so pull-down
						// replaces the content instead of appending to it.
						min_report_id = 0;
						String label = DateUtils.formatDateTime(getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						mListView.setRefreshing();
						loadData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// For example, 20 reports loaded gives 20 % 10 == 0, so the last report's
						// id becomes the cursor and the next page is requested. With 13 reports
						// the last page was partial, and only the refresh animation is ended.
						if (mReports == null || mReports.size() == 0) {
							mHandler.sendEmptyMessage(0);
						} else if (mReports.size() % 10 == 0) {
							// a full page was loaded, so more may follow
							min_report_id = mReports.get(mReports.size() - 1)
									.getReport_id();
							loadData();
						} else {
							mHandler.sendEmptyMessage(0);
						}

					}
				});
	}

	private void loadData() {
		mRequestService.loadReports(mActivity, min_report_id,
				new HttpRequestCallBackCommon<List<Report>>() {

					@Override
					public void onLoadFinish() {
						// Hides the initial progress view and ends any pull gesture once the
						// request is done.
						mListView.onRefreshComplete();
						mProgressView.setVisibility(View.GONE);
					}

					@Override
					public void onFailure(HttpRequestError error,
							String message) {
						// Both branches show the no-data view. A code error shows the server's
						// message, while any other error shows the generic connection-error toast.
						if (error == HttpRequestError.onCodeError) {
							showNoDataView();
							ShowServiceMessage.Show(getActivity(), message);
						} else {
							showNoDataView();
							Toast toast = Toast.makeText(
									mActivity,
									getResources().getString(
											R.string.error_connect),
									Toast.LENGTH_LONG);
							toast.show();
						}
					}

					@Override
					public void onSuccess(List<Report> reports) {
						// An empty first page shows the no-data view. An empty later page changes
						// nothing, so the reports already shown stay.
						if (reports == null || reports.size() == 0) {
							if (min_report_id == 0) {
								showNoDataView();
							}
						} else {
							// Null until the no-data view has been inflated, so there is nothing
							// to hide before then.
							if (mNoDataView != null) {
								mNoDataView.setVisibility(View.GONE);
							}
							// Clearing only for cursor 0 is what separates a refresh (replace)
							// from paging (append).
							if (min_report_id == 0) {
								mReports.clear();
							}

							mReports.addAll(reports);
							mAdapter.notifyDataSetChanged();
						}
					}
				});
	}

	@Override
	protected int getActionBarLeftImageResource() {
		return R.drawable.icon_menu_xml;
	}

	@Override
	protected int getActionBarRightImageResource() {
		return R.drawable.icon_xie_xml;
	}

	@Override
	protected void setActionBarTitle(TextView actionBarTitle) {
		actionBarTitle
				.setText(getResources().getString(R.string.report));

	}

	@Override
	protected int getSubId() {
		return 0;
	}

	/**
	 * The cast requires the host activity to be a LegWorkActivity; any other host throws
	 * ClassCastException here.
	 */
	@Override
	protected void onActionBarLeftClick() {
		((LegWorkActivity) mActivity).showMenu();
	}

	@Override
	protected void onActionBarRightClick() {
		startActivity(new Intent(mActivity, NewReportActivity.class));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registering on attach and unregistering on detach means bus events reach only an
		// attached fragment.
		BusProvider.getInstance().register(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		BusProvider.getInstance().unregister(this);
	}

	/**
	 * Because the parameter type is Object, Otto delivers every event posted on this bus to this
	 * method, not only new-report events.
	 */
	@Subscribe
	public void onNewReportEvent(Object data) {

		min_report_id = 0;
		// Resetting the cursor first means the next load replaces the list rather than appending
		// to it.
		mListView.setRefreshing();
	}

}
