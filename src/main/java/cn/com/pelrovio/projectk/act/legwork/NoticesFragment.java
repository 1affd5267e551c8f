/*
 * Lists notices in a pull-to-refresh list, loading them through mRequestService.loadLegWorkMessage
 * with min_message_id as the paging cursor. Pulling down resets the cursor and reloads. Pulling up
 * asks for the next page only when the loaded count is a non-zero multiple of 10. Tapping a row
 * opens NoticesDetailActivity with that notice's message id, and the right action opens
 * NoticesCreateActivity. Failures, and an empty first page, show the no-data view.
 */
package cn.com.pelrovio.projectk.act.legwork;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class NoticesFragment extends LegWorkBaseFragment {
	
	private static final String TAG = "NoticesFragment";
	public static final int SUB_ID = 45;
	
	/**
	 * Holds 0 for the first page; otherwise it holds the message id of the last loaded notice.
	 */
	private int min_message_id;
	private ArrayList<Notice> mNotices = new ArrayList<Notice>();
	private NoticesAdapter mAdapter;
	
	private PullToRefreshListView mListView;
	private View mProgressView;
	
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mListView.onRefreshComplete();
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	protected int getContentView() {
		return R.layout.notices_layout;
	}

	@Override
	protected void setActionBarTitle(TextView textView) {
		textView.setText(getResources().getString(R.string.notices));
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
	protected void onActionBarLeftClick() {
		((LegWorkActivity)mActivity).showMenu();
	}

	@Override
	protected void onActionBarRightClick() {
		Intent intent = new Intent(mActivity, NoticesCreateActivity.class);
		startActivity(intent);
	}

	@Override
	protected int getSubId() {
		return SUB_ID;
	}
	
	@Override
	protected void initView() {
		mListView = (PullToRefreshListView) getView(R.id.notices_listview, mRootView);
		mProgressView = (View) getView(R.id.progress, mRootView);
		mStubNoData = (ViewStub) getView(R.id.stub_nodata, mRootView);
	}

	@Override
	protected void initListener() {
		mListView.setOnItemClickListener(onNoticesItemClickListener);
		mListView.setOnRefreshListener(onListviewPullListener);
	}

	@Override
	protected void initVariable() {
		mAdapter = new NoticesAdapter(mActivity, mNotices);
	}

	@Override
	protected void initData() {
		mListView.setAdapter(mAdapter);
		loadData();
	}
	
	private void loadData(){
		mRequestService.loadLegWorkMessage(mActivity, min_message_id, new HttpRequestCallBackCommon<List<Notice>>() {

			@Override
			public void onFailure(HttpRequestError error, String message) {
				if(error == HttpRequestError.onCodeError){
					showNoDataView();
					ShowServiceMessage.Show(getActivity(),message);
				}else {
					showNoDataView();
					Toast.makeText(mActivity,
							getResources().getString(R.string.error_connect),
							Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onLoadFinish() {
				mListView.onRefreshComplete();
				mProgressView.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(List<Notice> result) {
				if(result != null && result.size() != 0){
					if(mNoDataView != null){
						mNoDataView.setVisibility(View.GONE);
					}
					// The first page replaces the list; later pages append to it.
					if(min_message_id == 0){
						mNotices.clear();
					}
					mNotices.addAll(result);
					mAdapter.notifyDataSetChanged();
				}else{
					// An empty later page changes nothing. An empty first page shows the no-data
					// view but leaves the old notices in the list.
					if(min_message_id == 0){
						showNoDataView();
					}
				}
			}
		});
	}
	
	private AdapterView.OnItemClickListener onNoticesItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = new Intent(mActivity, NoticesDetailActivity.class);
			// Position counts the list's own header row, so notice n sits at position n + 1.
			intent.putExtra("message_id", mNotices.get(position-1).getMessage_id());
			startActivity(intent);
		}
	};
	
	private PullToRefreshBase.OnRefreshListener2<ListView> onListviewPullListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// A cursor of 0 makes onSuccess clear the list before adding the new notices.
			min_message_id = 0;
			String label = DateUtils.formatDateTime(getActivity(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
					label);
			mListView.setRefreshing();
			loadData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(getActivity(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
					label);
			// With 20 notices loaded, the next request starts after the 20th notice's id. With 15
			// loaded, no request is sent and only the animation ends.
			if(mNotices != null && mNotices.size() != 0 && mNotices.size() % 10 == 0){
				min_message_id = mNotices.get(mNotices.size() -1 ).getMessage_id();
				loadData();
			}else{
				mHandler.sendEmptyMessage(0);
			}
		}

	};
}
