/*
 * Dialog that lists leave types and reports the tapped one to a listener before closing. The types
 * come from the arguments when newInstance is given a non-empty list; otherwise the dialog shows a
 * progress view and fetches them from the server. The list adapter reads mTypes directly, so the
 * fetched list appears after notifyDataSetChanged.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.LeaveType;
import cn.com.pelrovio.projectk.http.HttpAddress;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectTypeDialog extends DialogFragment {
    private static final String TAG = "SelectTypeDialog";
    private static final boolean DEBUG = true;
    private ListView mListView;
    private ListAdapter mAdapter;
    private View mProgress;
    private ArrayList<LeaveType> mTypes = new ArrayList<LeaveType>();
    private AQuery mAQuery;

    /**
     * Without a types list, onCreateDialog always fetches the types from the server.
     */
    static SelectTypeDialog newInstance(String title) {
        SelectTypeDialog f = new SelectTypeDialog();
        // Supply title input as an argument.
        Bundle args = new Bundle();
        args.putString("title", title);
        f.setArguments(args);
        return f;
    }

    static SelectTypeDialog newInstance(ArrayList<LeaveType> types, String title) {
        SelectTypeDialog f = new SelectTypeDialog();
        // Supply title input as an argument.
        Bundle args = new Bundle();
        args.putString("title", title);
        // The list travels as a Serializable argument and is restored with the dialog, so
        // LeaveType must be serializable.
        args.putSerializable("types", types);
        f.setArguments(args);
        return f;
    }

    void debug(String message) {
        if (DEBUG) {
            Log.i(TAG, message);
        }
    }

    @SuppressLint("NewApi") @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        // Only a missing argument is logged; an empty list is kept and still leads to a server
        // load below.
        if (getArguments().getSerializable("types") != null) {
            mTypes = (ArrayList<LeaveType>) getArguments().getSerializable("types");
        }
        else {
            debug("types == null");
        }
        // Created here, so loadData can run only after this point.
        mAQuery = new AQuery(getActivity());
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.select_type_list, null);
        mListView = (ListView) layout.findViewById(R.id.select_type_list_listview);
        mProgress = layout.findViewById(R.id.select_type_list_progress_wrapper);
        mAdapter = new ListAdapter();
        mListView.setAdapter(mAdapter);
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(title).setView(layout).create();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is set before any item is clicked; without one (a restored dialog)
                // the click only closes the dialog.
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.itemClick(parent, view, position);
                }
                dismiss();
            }
        });
        // The progress view stays visible until the load callback hides it; a list that was passed
        // in hides it at once.
        if (mTypes == null || mTypes.size() == 0) {
            loadData();
        }
        else {
            mProgress.setVisibility(View.GONE);
        }

        return dialog;
    }

    public OnItemSelectedListener onItemSelectedListener;

    public void setOnItemSelectedListener(OnItemSelectedListener l) {
        onItemSelectedListener = l;
    }

    /**
     * Receives the list position; parent.getItemAtPosition(position) returns the LeaveType through
     * ListAdapter.getItem.
     */
    public interface OnItemSelectedListener {
        public void itemClick(AdapterView<?> parent, View view, int position);
    }

    /**
     * Reads the mTypes field on every call instead of holding its own list, so replacing mTypes in
     * loadData is enough for the new list to show.
     */
    class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mTypes.size();
        }

        @Override
        public Object getItem(int position) {
            return mTypes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LeaveType type = (LeaveType) getItem(position);
            // A new row is inflated on every call, and convertView is not reused.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.select_type_list_item, null);
            TextView title = (TextView) view.findViewById(R.id.extra_work_apply_type_item_typename);
            title.setText(type.getName());
            return view;
        }

    }

    /**
     * Fetches the leave types with the login token. Any response hides the progress view, but the
     * list changes only when the status is 200, the code is "0" and data is non-empty; otherwise
     * it stays as it was.
     */
    private void loadData() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(getActivity()));
        params.put("source", "3");
        mAQuery.ajax(HttpAddress.CLOCKING_LEAVE_WORK_APPLY_TYPE, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                debug("getType = " + object);
                mProgress.setVisibility(View.GONE);
                try {
                    if (status.getCode() == 200) {
                        JSONObject job = null;
                        try {
                            job = new JSONObject(object);
                        } catch (JSONException e) {
                            // A body that fails to parse is tried again without its first
                            // character; a second failure ends in the outer catch.
                            job = new JSONObject(object.substring(1));
                        }
                        if (job != null && "0".equals(job.getString("code"))) {
                            String jsonStr = job.getString("data");
                            if (jsonStr != null && !jsonStr.equals("")) {
                                // Replaces the list reference instead of filling the old list,
                                // which may be the one passed in the arguments.
                                mTypes = LeaveType.json2List(jsonStr);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
