/*
 * Hosts a pull-to-refresh list together with a progress view and an empty-state view, and lets the
 * owner toggle all three. The adapter and click listeners are stored by setters and only applied
 * to the list inside onCreateView, so they must be set before the view is created. A pull stamps
 * the current date and time as the last-updated label and forwards to the
 * OnListviewRefreshListener, and the owner then calls setRefreshComplete to end the refresh. The
 * show and hide methods do nothing until onCreateView has found their views.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.pelrovio.projectk.act.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class ExtraWorkListViewFragment extends Fragment {
	private PullToRefreshListView listView;
	private ExtraWorkListViewAdapter listAdapter;
	private AdapterView.OnItemClickListener onItemClickListener;
	private AdapterView.OnItemLongClickListener onItemLongClickListener;
	
	private OnListviewRefreshListener onRefreshListener;
	private View mProgress,mNoRecord;
	int position;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.extra_work_listview_layout, container, false);
		listView = (PullToRefreshListView) view.findViewById(R.id.extra_work_listview);
		mProgress = view.findViewById(R.id.extra_work_listview_progress_wrapper);
		mNoRecord = view.findViewById(R.id.extra_work_listview_nodata);
		// Each of these is applied only if it was set beforehand; setting one after this point
		// does not reach the list built here.
		if(listAdapter != null)
			listView.setAdapter(listAdapter);
		if(onItemClickListener != null)
			listView.setOnItemClickListener(onItemClickListener);
		// The long-click listener goes on the inner ListView from getRefreshableView, while the
		// item-click listener is set on the pull-to-refresh wrapper.
		if(onItemLongClickListener != null)
			listView.getRefreshableView().setOnItemLongClickListener(onItemLongClickListener);
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// With no listener set, a pull neither updates the label nor notifies anyone.
				if(onRefreshListener != null){
					// Combines the current date and time in abbreviated form, formatted with the
					// hosting activity as context.
					String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
					        | DateUtils.FORMAT_SHOW_DATE
					        | DateUtils.FORMAT_ABBREV_ALL);
		
					// Update the LastUpdatedLabel
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					onRefreshListener.onRefresh();
				
				}
			}
		});
		return view;
	}
	
	public ExtraWorkListViewAdapter getListAdapter() {
		return listAdapter;
	}
	/**
	 * Only stores the adapter; it reaches the list the next time onCreateView runs.
	 */
	public void setListAdapter(ExtraWorkListViewAdapter listAdapter) {
		this.listAdapter = listAdapter;
	}
	
	public PullToRefreshListView getListView() {
		return listView;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public AdapterView.OnItemClickListener getOnItemClickListener() {
		return onItemClickListener;
	}

	public void setOnRefreshListener(OnListviewRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public OnListviewRefreshListener getOnRefreshListener() {
		return onRefreshListener;
	}

	/**
	 * listView is null until onCreateView has run, so calling this earlier has no effect; the
	 * other show and hide methods guard their views the same way.
	 */
	public void showListview() {
		if(listView != null)
			listView.setVisibility(View.VISIBLE);
	}

	public void hideListview() {
		if(listView != null)
			listView.setVisibility(View.GONE);
	}
	
	public void showNoRecord() {
		if(mNoRecord != null){
			mNoRecord.setVisibility(View.VISIBLE);
		}
	}

	public void hideNoRecord() {
		if(mNoRecord != null){
			mNoRecord.setVisibility(View.GONE);
		}

	}
	public void showProgress() {
		if(mProgress != null)
			mProgress.setVisibility(View.VISIBLE);

	}

	public void hideProgress() {
		if(mProgress != null)
			mProgress.setVisibility(View.GONE);

	}
	public void setOnItemLongClickListener(
			AdapterView.OnItemLongClickListener onItemLongClickListener) {
		this.onItemLongClickListener = onItemLongClickListener;
	}
	public AdapterView.OnItemLongClickListener getOnItemLongClickListener() {
		return onItemLongClickListener;
	}

	/**
	 * Ends the refreshing state that a pull or setOnRefreshing started; does nothing before the
	 * view exists.
	 */
	public void setRefreshComplete(){
		if(listView != null)
			listView.onRefreshComplete();
		
	}
	
	/**
	 * Puts the list into its refreshing state from code rather than from a user pull.
	 */
	public void setOnRefreshing(){
		if(listView != null)
			listView.setRefreshing();
		
	}
	public void setPosition(int position) {
		this.position = position;
	}
	
	/**
	 * Callback the owner implements to reload data when the user pulls the list.
	 */
	interface OnListviewRefreshListener{
		void onRefresh();
	}
}
