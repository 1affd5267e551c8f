/*
 * Lists leave types in a dialog and reports which row the user tapped. Callers create it with
 * newInstance, passing a title and optionally a ready list of types; onCreateDialog builds an
 * AlertDialog around a list and a progress view, and fetches the types from the server only when
 * none were passed. The request callback swaps in the fetched list and refreshes the adapter,
 * which reads mTypes on every call. A tap is forwarded to the registered listener with its
 * position, then the dialog closes.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectTypeDialog extends DialogFragment {

	public OnItemSelectedListener onItemSelectedListener;
	/**
	 * Replaced as a whole by the arguments or the server response; the adapter reads this field
	 * each time, so a new list shows after notifyDataSetChanged.
	 */
	private ArrayList<LeaveType> mTypes = new ArrayList<LeaveType>();
	private ListView mListView;
	private View mProgress;
	private ListAdapter mAdapter;
	private static final String TAG = "SelectTypeDialog";
	private static final boolean DEBUG = true;
	private AQuery mAQuery;

	private void loadData() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		mAQuery.ajax(HttpAddress.KAOQIN_LEAVE_WORK_APPLY_TYPE, params, String.class, new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object, AjaxStatus status) {
						debug("getType = " + object);
						// Hidden as soon as any response arrives, so a failed request leaves an
						// empty list without a spinner.
						mProgress.setVisibility(View.GONE);
						try {
							if (status.getCode() == 200) {
								JSONObject json = null;
								try {
									json = new JSONObject(object);
								} catch (JSONException e) {
									// A body that fails to parse is parsed again without its first
									// character; a second failure is caught below and leaves the
									// list as it was.
									json = new JSONObject(object.substring(1));
								}
								if (json != null && "0".equals(json.getString("code"))) {
									String jsonStr = json.getString("data");
									if (jsonStr != null && !jsonStr.equals("")) {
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

	/**
	 * With no types in the arguments, the dialog loads them from the server when it is created.
	 */
	static SelectTypeDialog newInstance(String title) {
		SelectTypeDialog dialog = new SelectTypeDialog();
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		dialog.setArguments(bundle);
		return dialog;
	}

	static SelectTypeDialog newInstance(ArrayList<LeaveType> types, String title) {
		SelectTypeDialog dialog = new SelectTypeDialog();
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		// Stored in the arguments, where onCreateDialog reads it back.
		bundle.putSerializable("types", types);
		dialog.setArguments(bundle);
		return dialog;
	}

	void debug(String msg) {
		if (DEBUG)
			Log.i(TAG, msg);
	}

	@SuppressLint("NewApi")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String title = getArguments().getString("title");
		if (getArguments().getSerializable("types") != null) {
			mTypes = (ArrayList<LeaveType>) getArguments().getSerializable("types");
		} else {
			debug("types == null");
		}
		// Created here because loadData, which may run below, uses it.
		mAQuery = new AQuery(getActivity());
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.select_type_list, null);
		mListView = (ListView) contentView.findViewById(R.id.select_type_list_listview);
		mProgress = contentView.findViewById(R.id.select_type_list_progress_wrapper);
		mAdapter = new ListAdapter();
		mListView.setAdapter(mAdapter);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(title).setView(contentView);
		AlertDialog dialog = builder.create();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (onItemSelectedListener != null) {
					// Only the position is passed; the listener maps it to a type itself, for
					// example through parent.getItemAtPosition.
					onItemSelectedListener.itemClick(parent, view, position);
				}
				// Closes the dialog on every tap, with or without a listener.
				dismiss();
			}
		});
		// A preset non-empty list is shown at once and no request is made.
		if (mTypes == null || mTypes.size() == 0) {
			loadData();
		} else {
			mProgress.setVisibility(View.GONE);
		}
		return dialog;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
		this.onItemSelectedListener = onItemSelectedListener;
	}

	public interface OnItemSelectedListener {
		public void itemClick(AdapterView<?> parent, View view, int position);
	}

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
			// The row id is just the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LeaveType type = (LeaveType) getItem(position);
			TextView label = null;
			View view = null;
			// Each row shows its type's name.
			view = LayoutInflater.from(getActivity()).inflate(R.layout.select_type_list_item, null);
			label = (TextView) view.findViewById(R.id.extra_work_apply_type_item_typename);
			label.setText(type.getName());
			return view;
		}
	}

}
