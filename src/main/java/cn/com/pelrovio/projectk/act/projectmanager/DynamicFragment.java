/*
 * Shows a project's activity feed in a pull-to-refresh list, loaded page by page from the server
 * for the project held by the hosting ProjectDetailActivity. onViewCreated sets up the views, the
 * adapter, the first request and the listeners in that order, so getData can rely on mListView,
 * mProgressView and mNoDataView being set. The shared offset field decides how each response is
 * merged: 0 replaces the list and any other value appends to it. The fragment is registered on the
 * event bus while attached, and an incoming event starts a fresh reload.
 */
package cn.com.pelrovio.projectk.act.projectmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.act.person.personelmanager.DynamicBean;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.common.collect.Lists;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 
 * @Description 项目动态
 */
public class DynamicFragment extends Fragment {
	private PullToRefreshListView mListView;
	private View mRootView;
	/**
	 * Changed only in place, through clear and addAll, and never replaced.
	 */
	private List<DynamicBean> mDynamicBeans = Lists.newArrayList();
	private DynamicAdapter mAdapter;
	private View mProgressView;
	private View mNoDataView;
	private AQuery mAquery;
	/**
	 * Number of items already loaded, sent as the request offset. It is 0 for a first page or a
	 * reload, and the current list size when loading more.
	 */
	private int offset = 0;
	private ProjectDetailActivity mActivity;
	private View mHeadLeft;
	private View mHeadRight;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.project_dynamic_layout, null);
		return mRootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registered in onAttach and unregistered in onDetach, so refreshEvent can be delivered
		// only while the fragment is attached.
		BusProvider.getInstance().register(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		BusProvider.getInstance().unregister(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initVariable();
		initView();
		initData();
		initListener();
	}

	private void initVariable() {
		mAquery = new AQuery(getActivity());
		// The host must be a ProjectDetailActivity, because getData reads its bean for the project
		// id and the back button calls its finish().
		mActivity = (ProjectDetailActivity) getActivity();
	}

	private void initView() {
		mProgressView = mRootView.findViewById(R.id.progress);
		mNoDataView = mRootView.findViewById(R.id.nodata);
		mListView = (PullToRefreshListView) mRootView.findViewById(R.id.listview);
		mHeadLeft = mRootView.findViewById(R.id.head_left);
		mHeadRight = mRootView.findViewById(R.id.head_right);
	}

	private void initData() {
		mAdapter = new DynamicAdapter(getActivity(), mDynamicBeans);
		mListView.setAdapter(mAdapter);
		getData();
	}

	private void getData() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(mActivity));
		params.put("project_id", mActivity.bean.getProject_id());
		params.put("offset", offset);
		mAquery.ajax(HttpAddress.PROJECT_DYNAMIC_LIST, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				super.callback(url, json, status);
				// Ends the pull indicator and hides the spinner for every completed response,
				// before the status is checked.
				mListView.onRefreshComplete();
				mProgressView.setVisibility(View.GONE);
				if (status.getCode() != 200) {
					Toast.makeText(mActivity, R.string.error_connect, Toast.LENGTH_LONG).show();
				} else {
					try {
						JSONObject result = new JSONObject(json);
						// A non-zero code is a server-side error. The code is passed to
						// ShowServiceMessage and the list is left unchanged.
						if (result.getInt("code") != 0) {
							ShowServiceMessage.Show(mActivity, result.getString("code"));
						} else {
							List<DynamicBean> datas = DynamicBean.json2List(result.getString("data"));
							// With offset 0 the old rows are cleared first, so a reload replaces
							// them. Otherwise the new page is appended after the existing rows.
							if (offset == 0) {
								mDynamicBeans.clear();
							}
							mDynamicBeans.addAll(datas);
							mAdapter.notifyDataSetChanged();
							if (mDynamicBeans != null && mDynamicBeans.size() != 0) {
								mNoDataView.setVisibility(View.GONE);
							} else {
								mNoDataView.setVisibility(View.VISIBLE);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

			// Hides the spinner, and shows the empty view only when nothing has been loaded yet,
			// so a failed load-more keeps the rows already shown.
			public void failure(int code, String message) {
				super.failure(code, message);
				mProgressView.setVisibility(View.GONE);
				if (mDynamicBeans.size() == 0) {
					mNoDataView.setVisibility(View.VISIBLE);
				}
			};

		});

	}

	private void initListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), DynamicDetailActivity.class);
				// The pull-to-refresh list counts its loading header as position 0, so the data
				// index is position - 1. Tapping the first item (position 1) opens
				// mDynamicBeans.get(0).
				intent.putExtra("bean", (Serializable) mDynamicBeans.get(position - 1));
				startActivity(intent);
			}
		});
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				offset = 0;
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Loading more asks for the items after those already held. With 20 rows loaded,
				// the request is sent with offset 20.
				offset = mDynamicBeans == null ? 0 : mDynamicBeans.size();
				getData();
			}
		});
		mHeadRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, ProjectDynamicCommentActivity.class);
				intent.putExtra("type", 3);
				intent.putExtra("project_id", mActivity.bean.getProject_id());
				startActivity(intent);
			}
		});
		mHeadLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
	}

	@Subscribe
	public void refreshEvent(Object object) {
		// Any non-null event resets offset to 0, so the reload replaces the list instead of
		// appending to it. It then puts the list into the refreshing state.
		if (object != null) {
			offset = 0;
			mListView.setRefreshing(true);
		}
	}
}
