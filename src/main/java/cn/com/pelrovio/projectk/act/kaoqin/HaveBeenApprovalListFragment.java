/*
 * Lists ClockingApply records fetched from the KAOQIN_HAVE_BEEN_LIST endpoint with the login
 * token, in a pull-to-refresh list with progress and empty-state views. Setup runs in
 * onViewCreated: the host activity, which must be a ClockingAct, supplies the shared AQuery and
 * the views, then listeners and the adapter are wired and a first load starts. A pull gesture or
 * the adapter's submit callback each trigger another load.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HaveBeenApprovalListFragment extends Fragment {
	private static final String TAG = "zj";
	private static final boolean DEBUG = true;
	void debug(String str) {
		if (DEBUG) {
			Log.i(TAG, str);
		}
	}
	private View mProgressWrapper;
	private PullToRefreshListView mListView;
	private AQuery mAQuery;
	private ClockingAct mClockingAct;
	private HaveBeenApprovalListAdapter mAdapter;
	/**
	 * The adapter gets this same list, so it is cleared and refilled in place and never replaced;
	 * after each change the adapter must be notified.
	 */
	private ArrayList<ClockingApply> mApplies = new ArrayList<ClockingApply>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.have_been_approval_list, null);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Order matters: initView reads views through mClockingAct, which initVariable sets, and
		// initListViewListener needs those views.
		initVariable();
		initView();
		initListViewListener();
	}
	
	private void initListViewListener() {
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Update the LastUpdatedLabel
				String label = DateUtils.formatDateTime(mClockingAct,
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadData();
			}
			
		});
		
		mAdapter = new HaveBeenApprovalListAdapter(mClockingAct,mApplies, new HaveBeenApprovalListAdapter.SubmitCallBack() {
			@Override
			public void onRefresh() {
				debug("HaveBeenList onRefresh");
				// Swaps the list for the progress view until the reload's callback shows the list
				// again.
				mProgressWrapper.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				mApplies.clear();
				loadData();
			}
		});
		mListView.setAdapter(mAdapter);
		// The first load runs only after mAdapter exists, because the response callback calls
		// notifyDataSetChanged on it.
		loadData();
	}
	@Override
	public void onStart() {
		debug("WaitMeApprovalListFragment onStart");
		super.onStart();
	}
	



	private void initVariable() {
		mClockingAct = (ClockingAct)getActivity();
		mAQuery = mClockingAct.mAQuery;
	}

	private void initView() {
		// Looked up on the activity rather than on the inflated view, so these ids must resolve
		// from the activity's hierarchy when this runs.
		mProgressWrapper = mClockingAct.findViewById(R.id.have_been_list_progress_wrapper);
		mListView = (PullToRefreshListView)mClockingAct.findViewById(R.id.have_been_list_listview);
	}
	
	public void loadData() {
		Map<String, Object>	params = new HashMap<String, Object>() ;
		params.put("token", Login_util.getInstance().getToken(mClockingAct));
		debug("token set");
		mAQuery.ajax(HttpAddress.KAOQIN_HAVE_BEEN_LIST, params, String.class, new AjaxCallback<String>()
		{
			@Override
			public void callback(String url, String object, final AjaxStatus status) {
				// Every response first resets the screen: empty state hidden, progress hidden,
				// list shown and emptied, refresh indicator stopped; the branches below re-show
				// the empty state when needed.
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
						if (object == null || "".equals(object)) {
							mAQuery.id(R.id.have_been_nodata_wrapper).getView().setVisibility(View.VISIBLE);
						}else {
							JSONObject json = null;
							try {
								json = new JSONObject(object);
							} catch (JSONException e) {
								// Retry without the leading character
								json = new JSONObject(object.substring(1));
								e.printStackTrace();
							}
							if (json != null && json.getInt("code") == 0) {
								String data = json.getString("data");
								// An empty string or "[]" counts as no records, e.g.
								// {"code":0,"data":"[]"} shows the empty state.
								if (data == null || data.equals("") || data.equals("[]")) {
									mAQuery.id(R.id.have_been_nodata_wrapper).getView().setVisibility(View.VISIBLE);
								}else {
									ArrayList<ClockingApply> applies = ClockingApply.json2List(data);
									// A list that parses as null or empty also falls back to the
									// empty state.
									if (applies != null && applies.size() != 0 ) {
										mApplies.addAll(applies);
									}else {
										mAQuery.id(R.id.have_been_nodata_wrapper).getView().setVisibility(View.VISIBLE);
									}
								}
								mAdapter.notifyDataSetChanged();
							}else {
								mAQuery.id(R.id.have_been_nodata_wrapper).getView().setVisibility(View.VISIBLE);
								// A non-zero code shows the empty state and passes the code, as a
								// string, to ShowServiceMessage.
								ShowServiceMessage.Show(mClockingAct,json.getString("code"));
							}
						}
					}else {
						// Any status other than 200 shows the empty state plus a connection-error
						// toast.
						mAQuery.id(R.id.have_been_nodata_wrapper).getView().setVisibility(View.VISIBLE);
						Toast.makeText(mClockingAct, mClockingAct.getResources().getString(R.string.toast_public_connecterror), Toast.LENGTH_LONG).show();
					}
				}catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
