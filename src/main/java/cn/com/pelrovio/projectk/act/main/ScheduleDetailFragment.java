/*
 * A page that shows one list of schedule items together with a progress view and a no-data view,
 * switching between them when its adapter asks.
 */
package cn.com.pelrovio.projectk.act.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;

public class ScheduleDetailFragment extends Fragment
{
	private View mRootView;

	private View mNoDataView, mProgressView;
	private ListView mListView;
	private TextView mTxtTitle;

	private ScheduleDetailsListAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mRootView = inflater.inflate(R.layout.detail_layout, null);

		mNoDataView = mRootView.findViewById(R.id.nodata);
		mProgressView = mRootView.findViewById(R.id.progress);
		mListView = (ListView) mRootView.findViewById(R.id.listview);

		// An adapter set through setAdapter before the view exists is attached here. One set later
		// is only stored and is not attached to the list.
		if (mAdapter != null)
			mListView.setAdapter(mAdapter);

		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
	}

	public void setAdapter(ScheduleDetailsListAdapter adapter)
	{
		mAdapter = adapter;
	}

	/**
	 * The show methods do nothing until onCreateView has found the views, because mProgressView is
	 * null before then. Each one only toggles the two overlay views and never changes the list's
	 * own visibility.
	 */
	protected void showListView()
	{
		if (mProgressView != null)
		{
			mProgressView.setVisibility(View.GONE);
			mNoDataView.setVisibility(View.GONE);
		}
	}

	protected void showNoData()
	{
		if (mProgressView != null)
		{
			mProgressView.setVisibility(View.GONE);
			mNoDataView.setVisibility(View.VISIBLE);
		}
	}

	protected void showProgress()
	{
		if (mProgressView != null)
		{
			mProgressView.setVisibility(View.VISIBLE);
			mNoDataView.setVisibility(View.GONE);
		}
	}
}
