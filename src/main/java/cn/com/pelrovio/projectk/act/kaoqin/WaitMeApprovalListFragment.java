/*
 * Shows the clocking applications waiting for the signed-in user's approval in a pull-to-refresh
 * list, loaded from the server through the host activity's AQuery. After the view is created, the
 * host ClockingAct is cached, the list and progress views are looked up in it, and the adapter is
 * built over mApplies before the first load. Each load replaces the contents of mApplies, which
 * the adapter shares, and switches between the progress, list and no-data views. Reloads come from
 * a pull gesture, the adapter's submit callback, and a global flag checked in onResume.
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

import org.json.JSONException;
import org.json.JSONObject;

public class WaitMeApprovalListFragment extends Fragment {


    private static final String TAG                     = "zj";
    private static final boolean DEBUG                   = true;

    private View                                 mProgressWrapper;
    private PullToRefreshListView                mListView;
    private AQuery                               mAQuery;
    private WaitMeApprovalListAdapter            mAdapter;
    /**
     * The adapter is given this same list instance, so clearing or filling it and then calling
     * notifyDataSetChanged is how the displayed rows change.
     */
    private ArrayList<ClockingApply> mApplies             = new ArrayList<ClockingApply>();
    /**
     * Host activity, cast in initVariable; it supplies the AQuery, the view lookups and the
     * context for toasts and the adapter.
     */
    private ClockingAct mClockingAct;




    /**
     * Must run after initVariable and initView because it uses mClockingAct and mListView; it also
     * creates mAdapter, which onResume and every load callback rely on.
     */
    private void initListViewListener() {
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(mClockingAct, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                loadData();
            }

        });
        // After the adapter reports a submission, the list is hidden behind the progress view and
        // emptied before reloading, so stale rows do not show while the request is pending.
        mAdapter = new WaitMeApprovalListAdapter(mClockingAct,mApplies,new WaitMeApprovalListAdapter.SubmitCallBack() {
            @Override
            public void onRefresh() {
                debug("WaitMeActivity onRefresh");
                mProgressWrapper.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                mApplies.clear();
                loadData();
            }
        });
        mListView.setAdapter(mAdapter);
        loadData();
    }

    private void initVariable() {
        // Throws ClassCastException if the hosting activity is not a ClockingAct.
        mClockingAct = (ClockingAct) getActivity();
        mAQuery = mClockingAct.mAQuery;
    }

    private void initView() {
        // Views are found in the activity's hierarchy, not through the fragment's own root view.
        mProgressWrapper = mClockingAct.findViewById(R.id.wait_me_list_progress_wrapper);
        mListView = (PullToRefreshListView) mClockingAct.findViewById(R.id.wait_me_list_listview);
    }


    void debug(String text) {
        if (DEBUG) {
            Log.i(TAG, text);
        }
    }

    /**
     * Requests type 3 applications with the stored login token; the response is handled
     * asynchronously in the callback below.
     */
    public void loadData() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(mClockingAct));
        params.put("type",3);// 审批类型 (3我的待审批)
        mAQuery.ajax(HttpAddress.KAOQIN_EXTRA_WORK, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                // Every response first resets the screen, whatever its status: progress hidden,
                // list shown, rows cleared and pull-to-refresh ended, so a failed request leaves
                // an empty list rather than the previous rows.
                mAQuery.id(R.id.nodata_wrapper).getView().setVisibility(View.GONE);
                mProgressWrapper.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                mApplies.clear();
                mAdapter.notifyDataSetChanged();
                mListView.onRefreshComplete();
                debug("url = "+url);
                debug("status = "+status.getCode());
                debug("object = "+object);
                try {
                    if (status.getCode() == 200) {
                        if (object != null && !"".equals(object)) {
                            JSONObject dObject;
                            try {
                                dObject = new JSONObject(object);
                            } catch (JSONException e) {
                                // If the body does not parse, it is retried without its first
                                // character; a second failure throws JSONException to the outer
                                // catch, which leaves the list empty and the no-data view hidden.
                                dObject = new JSONObject(object.substring(1));
                                e.printStackTrace();
                            }
                            if (dObject != null && dObject.getInt("code") == 0) {
                                String temp = dObject.getString("data");
                                // An empty or "[]" data string, or one that parses to no items,
                                // shows the no-data view instead of rows.
                                if (temp == null || temp.equals("") || temp.equals("[]")) {
                                    mAQuery.id(R.id.nodata_wrapper).getView().setVisibility(View.VISIBLE);
                                } else {
                                    ArrayList<ClockingApply> list = ClockingApply.json2List(temp);
                                    if (list == null || list.size() == 0) {
                                        mAQuery.id(R.id.nodata_wrapper).getView().setVisibility(View.VISIBLE);
                                    } else {
                                        mApplies.addAll(list);
                                    }
                                }
                                mAdapter.notifyDataSetChanged();
                            } else {
                                mAQuery.id(R.id.nodata_wrapper).getView().setVisibility(View.VISIBLE);
                                // A nonzero code is passed as a string to ShowServiceMessage for
                                // display.
                                ShowServiceMessage.Show(mClockingAct, dObject.getString("code"));
                            }
                        } else {
                            mAQuery.id(R.id.nodata_wrapper).getView().setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Any HTTP status other than 200 only shows a servers-busy toast; the list
                        // stays empty.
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
        // Inflated without a parent, so the container's layout params are not applied to the root
        // here.
        return inflater.inflate(
                R.layout.wait_me_approval_list, null);
    }

    @Override
    public void onResume() {
        debug("WaitMeApprovalListFragment onResume");
        // The flag is a one-shot reload request; it is cleared once loadData has been started so
        // later resumes do not refetch. onResume runs after onViewCreated, so mAdapter already
        // exists here.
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
