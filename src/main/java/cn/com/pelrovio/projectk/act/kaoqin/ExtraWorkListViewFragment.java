/*
 * Hosts a pull-to-refresh list whose adapter, click listener, long-click listener and refresh
 * callback are handed in through setters. onCreateView applies the adapter and the two click
 * listeners only if they were set before the view was created. A pull stamps the current date and
 * time as the last-updated label and then forwards to OnListviewRefreshListener, and the owner
 * ends the loading state with setRefreshComplete. The show and hide helpers toggle the progress,
 * list and no-record views, and they do nothing while those views are still null.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;

import cn.com.pelrovio.projectk.act.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class ExtraWorkListViewFragment extends Fragment{
	private PullToRefreshListView listView;
	private ExtraWorkListViewAdapter listAdapter;
	private OnItemClickListener onItemClickListener;
	private OnListviewRefreshListener onRefreshListener;
	private OnItemLongClickListener onItemLongClickListener;
	private View mProgress,mNoRecord;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.extra_work_listview_layout, container, false);
		listView = (PullToRefreshListView)view.findViewById(R.id.extra_work_listview);
		// The show and hide methods only work after this runs.
		mProgress = view.findViewById(R.id.extra_work_listview_progress_wrapper);
		mNoRecord = view.findViewById(R.id.extra_work_listview_nodata);
		// A null adapter or null listeners are skipped here, and setting them later through the
		// setters does not reach an already created list.
		if(listAdapter!=null)
			listView.setAdapter(listAdapter);
		if(onItemClickListener!=null)
			listView.setOnItemClickListener(onItemClickListener);
		if(onItemLongClickListener!=null)
			listView.getRefreshableView().setOnItemLongClickListener(onItemLongClickListener);
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Without a registered callback a pull updates nothing here, not even the label.
				if(onRefreshListener != null){
					// Shows both date and time, with month and weekday names abbreviated.
					String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					onRefreshListener.onRefresh();
				}
				
			}
		});
		return view;
	}
	public void setListAdapter(ExtraWorkListViewAdapter listAdapter){
		this.listAdapter = listAdapter;
	}
	public ExtraWorkListViewAdapter getListAdapter(){
		return this.listAdapter;
	}
	
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
	public OnItemClickListener getOnItemClickListener() {
		return onItemClickListener;
	}
	public PullToRefreshListView getListView() {
		return listView;
	}
    public void showProgress(){
    	if(mProgress!=null)
    		mProgress.setVisibility(View.VISIBLE);
    }
    public void hideProgress(){
    	if(mProgress!=null)
    		mProgress.setVisibility(View.GONE);
    }
    public void showListview(){
    	if(listView!=null)
    		listView.setVisibility(View.VISIBLE);
    }
    public void hideListview(){
    	if(listView!=null)
    		listView.setVisibility(View.GONE);
    }
    public void showNoRecord(){
    	if(mNoRecord!=null)
    		mNoRecord.setVisibility(View.VISIBLE);
    }
    public void hideNoRecord(){
    	if(mNoRecord!=null)
    		mNoRecord.setVisibility(View.GONE);
    }
	public void setOnRefreshListener(OnListviewRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}
	public OnListviewRefreshListener getOnRefreshListener() {
		return onRefreshListener;
	}
	/**
	 * Called with no arguments after the last-updated label is set, so the owner can reload the
	 * data.
	 */
	interface OnListviewRefreshListener{
		public void onRefresh();
	}
	/**
	 * Ends the refreshing state started by a pull or by setOnRefreshing; it is a no-op before
	 * onCreateView.
	 */
	public void setRefreshComplete(){
		if(listView!=null)
			listView.onRefreshComplete();
	}
	public void setOnRefreshing(){
		if(listView!=null)
			listView.setRefreshing();
	}
	public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
		this.onItemLongClickListener = onItemLongClickListener;
	}
	public OnItemLongClickListener getOnItemLongClickListener() {
		return onItemLongClickListener;
	}
	int position;

	public void setPosition(int pos) {
		this.position = pos;
	}
}
