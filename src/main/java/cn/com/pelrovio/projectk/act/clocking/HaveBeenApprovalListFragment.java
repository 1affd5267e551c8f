/*
 * Shows a pull-to-refresh list of clocking applications fetched from the server and rebuilds it
 * after each reply. After the fragment's view is created, it takes the host ClockingAct's shared
 * AQuery and views, builds the adapter over the shared mApplies list, and makes an initial load.
 * loadData posts the login token, and its callback resets the list and view state, parses the JSON
 * reply and refills mApplies, or shows a no-data panel. Pulling the list or the adapter's
 * SubmitCallBack starts a reload.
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
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HaveBeenApprovalListFragment extends Fragment {
	private static final String TAG = "zj";
	private static final boolean DEBUG = true;
	private PullToRefreshListView mListView;
	private HaveBeenApprovalListAdapter mAdapter;
	private ClockingAct mClockingAct;
	private AQuery mAQuery;
	private View mProgressWrapper;
	/**
	 * The adapter is given this same list, so it is cleared and refilled in place; assigning a new
	 * list would leave the adapter showing the old one.
	 */
	private ArrayList<ClockingApply> mApplies = new ArrayList<ClockingApply>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.have_been_approval_list, null);
	}

	@Override
	public void onStart() {
		debug("WaitMeApprovalListFragment onStart");
		super.onStart();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Order matters: initView needs mClockingAct from initVariable, and the listeners need the
		// views found by initView.
		initVariable();
		initView();
		initListViewListener();
	}

	private void initVariable() {
		mClockingAct = (ClockingAct) getActivity();
		mAQuery = mClockingAct.mAQuery;
	}

	private void initView() {
		// Both views are found through the activity, not through the inflated fragment view.
		mProgressWrapper = mClockingAct.findViewById(R.id.have_been_list_progress_wrapper);
		mListView = (PullToRefreshListView) mClockingAct.findViewById(R.id.have_been_list_listview);
	}

	private void initListViewListener() {
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Do work to refresh the list here.
                String label = DateUtils.formatDateTime(mClockingAct, System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // The reply callback calls onRefreshComplete, which ends the pull animation.
                loadData();
            }
        });

		mAdapter = new HaveBeenApprovalListAdapter(mClockingAct, mApplies, new HaveBeenApprovalListAdapter.SubmitCallBack() {

			@Override
			public void onRefresh() {
				debug("HaveBeenList onRefresh");
				// Shows the progress panel in place of the list until the reply callback swaps
				// them back.
				mProgressWrapper.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				mApplies.clear();
				loadData();
			}
		});
		mListView.setAdapter(mAdapter);

		// First load, made once when the view is created.
		loadData();
	}

	void debug(String text) {
		if (!DEBUG) {
			return;
		}
		Log.i(TAG, text);
	}

	public void loadData() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The login token is the only request parameter.
		params.put("token", Login_util.getInstance().getToken(mClockingAct));
		debug("token set");
		mAQuery.ajax(HttpAddress.CLOCKING_HAVE_BEEN_LIST, params, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String object, AjaxStatus status) {
				// Every reply first hides the no-data panel, shows the list, empties it and ends
				// any pull refresh. A failed or empty reply therefore leaves an empty list.
				mAQuery.id(R.id.have_been_nodata_wrapper).getView().setVisibility(View.GONE);
				mProgressWrapper.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				mApplies.clear();
				mAdapter.notifyDataSetChanged();
				mListView.onRefreshComplete();
				debug("url = " + url);
				debug("status = " + status.getCode());
				debug("object = " + object);
				try {
					if (status.getCode() == 200) {
						if (object != null && !"".equals(object)) {
							JSONObject json = null;
							try {
								json = new JSONObject(object);
							} catch (JSONException e) {
								// If parsing fails, it retries with the first character dropped.
								// If that also fails, the JSONException reaches the outer catch
								// and is only printed.
								json = new JSONObject(object.substring(1));
								e.printStackTrace();
							}
							// A body code of 0 means success; any other code shows the no-data
							// panel and a service message for that code.
							if (json != null && json.getInt("code") == 0) {
								String data = json.getString("data");
								// An empty string or "[]" for data counts as no records, like an
								// empty parsed list.
								if (data != null && !data.equals("") && !data.equals("[]")) {
									ArrayList<ClockingApply> applies = ClockingApply.json2List(data);
									if (applies != null && applies.size() != 0) {
										mApplies.addAll(applies);
									} else {
										mAQuery.id(R.id.have_been_nodata_wrapper).getView().setVisibility(View.VISIBLE);
									}
								} else {
									mAQuery.id(R.id.have_been_nodata_wrapper).getView().setVisibility(View.VISIBLE);
								}
								mAdapter.notifyDataSetChanged();
							} else {
								mAQuery.id(R.id.have_been_nodata_wrapper).getView().setVisibility(View.VISIBLE);
								ShowServiceMessage.Show(mClockingAct, json.getString("code"));
							}
						} else {
							mAQuery.id(R.id.have_been_nodata_wrapper).getView().setVisibility(View.VISIBLE);
						}
					} else {
						// Any HTTP status other than 200 shows the no-data panel and a
						// connection-error toast.
						mAQuery.id(R.id.have_been_nodata_wrapper).getView().setVisibility(View.VISIBLE);
						Toast.makeText(mClockingAct, mClockingAct.getResources().getString(R.string.toast_public_connecterror), Toast.LENGTH_LONG).show();
					}
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});

	}

}
