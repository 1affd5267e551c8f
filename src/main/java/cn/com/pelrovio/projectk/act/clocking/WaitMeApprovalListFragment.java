/*
 * Fetches a list of ClockingApply records from the server and shows them in a pull-to-refresh list
 * inside the host ClockingAct. onViewCreated runs three setup steps in order: take the host
 * activity and its shared AQuery, look up the progress wrapper and list view through that
 * activity, then wire the listeners, build the adapter over mApplies and start the first load.
 * Every load ends in one callback that resets the views, empties mApplies, and then either refills
 * it or shows the no-data view. A pull gesture, the adapter's SubmitCallBack and a set GlobalVar
 * refresh flag seen in onResume each start another load.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.ClockingApply;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WaitMeApprovalListFragment extends Fragment {

	private static final String TAG = "zj";
	private static final boolean DEBUG = true;
	private AQuery mAQuery;
	private ClockingAct mClockingAct;
	private View mProgressWrapper;
	private PullToRefreshListView mListView;
	/**
	 * The same list object is handed to the adapter, so it is only cleared and refilled in place;
	 * reassigning it would leave the adapter showing an old list.
	 */
	private ArrayList<ClockingApply> mApplies = new ArrayList<ClockingApply>();
	private WaitMeApprovalListAdapter mAdapter;

	private void initListViewListener() {
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stamps the pull header with the current date and time in abbreviated form before
				// reloading.
				String label = DateUtils.formatDateTime(mClockingAct, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadData();
			}
		});
		// When the adapter asks for a refresh, the progress wrapper replaces the list until the
		// load's callback swaps them back.
		mAdapter = new WaitMeApprovalListAdapter(mClockingAct, mApplies, new WaitMeApprovalListAdapter.SubmitCallBack() {

			@Override
			public void onRefresh() {
				WaitMeApprovalListFragment.this.debug("WaitMeActivity onRefresh");
				mProgressWrapper.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				mApplies.clear();
				loadData();
			}
		});
		mListView.setAdapter(mAdapter);
		// The first load runs only after mAdapter exists, since the callback calls
		// notifyDataSetChanged on it.
		loadData();
	}

	private void initVariable() {
		mClockingAct = (ClockingAct) getActivity();
		mAQuery = mClockingAct.mAQuery;
	}

	private void initView() {
		mProgressWrapper = mClockingAct.findViewById(R.id.wait_me_list_progress_wrapper);
		mListView = (PullToRefreshListView) mClockingAct.findViewById(R.id.wait_me_list_listview);
	}

	void debug(String msg) {
		if (DEBUG) {
			Log.i(TAG, msg);
		}
	}

	/**
	 * 加班数据加载
	 */
	public void loadData() {
		// The request carries the login token and a fixed type of 3.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("token", Login_util.getInstance().getToken(mClockingAct));
		debug("token set");
		param.put("type", 3);
		mAQuery.ajax(HttpAddress.CLOCKING_EXTRA_WORK, param, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String object, AjaxStatus status) {

				// These resets run on every response, whether or not it succeeded: the no-data
				// view and spinner are hidden, the list is shown and emptied, and the pull header
				// is told the refresh is done.
				mAQuery.id(R.id.nodata_wrapper).getView().setVisibility(View.GONE);
				mProgressWrapper.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				mApplies.clear();
				mAdapter.notifyDataSetChanged();
				mListView.onRefreshComplete();
				debug("url = " + url);
				debug("status = " + status.getCode());
				debug("object = " + object);

				// A non-200 status shows a servers-busy toast. The no-data view is shown for an
				// empty body, a nonzero code, a data value that is empty or "[]", or a null or
				// empty result from ClockingApply.json2List. Otherwise the records are appended
				// and the adapter is notified. A nonzero code is also passed as text to
				// ShowServiceMessage.
				try {
					if (status.getCode() == 200) {
						if (object != null && !"".equals(object)) {
							JSONObject jsonObject = null;
							try {
								jsonObject = new JSONObject(object);
							} catch (JSONException err) {
								// If the body does not parse, a second try drops its first
								// character; if that also fails, the JSONException reaches the
								// outer catch and is only printed, leaving the list empty.
								jsonObject = new JSONObject(object.substring(1));
								err.printStackTrace();
							}

							if (jsonObject != null && jsonObject.getInt("code") == 0) {
								String content = jsonObject.getString("data");
								if (content != null && !content.equals("") && !content.equals("[]")) {
									ArrayList<ClockingApply> temp = ClockingApply.json2List(content);
									if (temp != null && temp.size() != 0) {
										mApplies.addAll(temp);
									} else {
										mAQuery.id(R.id.nodata_wrapper).getView().setVisibility(View.VISIBLE);
									}
								} else {
									mAQuery.id(R.id.nodata_wrapper).getView().setVisibility(View.VISIBLE);
								}

								mAdapter.notifyDataSetChanged();
							} else {
								mAQuery.id(R.id.nodata_wrapper).getView().setVisibility(View.VISIBLE);
								ShowServiceMessage.Show(mClockingAct, jsonObject.getString("code"));
							}

						} else {
							mAQuery.id(R.id.nodata_wrapper).getView().setVisibility(View.VISIBLE);
						}
					} else {
						Toast.makeText(mClockingAct, mClockingAct.getResources().getString(R.string.toast_servers_busy), Toast.LENGTH_LONG).show();
					}
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.wait_me_approval_list, null);
	}

	@Override
	public void onResume() {
		debug("WaitMeApprovalListFragment onResume");
		// The shared flag is cleared after the reload starts, so each setting of it causes one
		// reload on the next resume.
		if (GlobalVar.CLOCKING_WAIT_ME_APPROVAL_LIST_REFRESH) {
			debug("CLOCKING_WAIT_ME_APPROVAL_LIST_REFRESH");
			mApplies.clear();
			mAdapter.notifyDataSetChanged();
			loadData();
			GlobalVar.CLOCKING_WAIT_ME_APPROVAL_LIST_REFRESH = false;
		}
		super.onResume();
	}

	@Override
	public void onStart() {
		debug("WaitMeApprovalListFragment onStart");
		super.onStart();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initVariable();
		initView();
		initListViewListener();
	}
}
