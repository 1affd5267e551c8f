/*
 * Loads and lists one member's position-change history as a fragment page. onCreateView inflates
 * detail_layout, binds a PersonelPositionChangeAdapter to listDatas, shows the progress view and
 * sends the PERSONELMANAGER_POSITIONCHANGE request at once. The callback fills listDatas, adds a
 * heading above the list and notifies the adapter. member_id comes from the constructor and is
 * saved in onSaveInstanceState, so a fragment rebuilt through the no-argument constructor can read
 * it back.
 */
package cn.com.pelrovio.projectk.act.person.personelmanager;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人事档案 岗位变动
 */
@SuppressLint("ValidFragment")
public class PersonelPositionChangeFrag extends Fragment {
	private PersonelPositionChangeAdapter mAdapter;
	private LinearLayout mRootView;
	private View mNoDataView;
	private View mProgressView;
	private ListView mListView;
	AQuery mAq;
	private String member_id;
	/**
	 * Each entry is {change_value, change_date}. The adapter shares this list, so it must be
	 * changed in place rather than replaced.
	 */
	private List<String[]> listDatas = new ArrayList<String[]>();
	public PersonelPositionChangeFrag() {
	}
	public PersonelPositionChangeFrag(String member_id) {
		super();
		this.member_id = member_id;
	}
	/**
	 * Sends the member to view as view_member_id, together with the login token and fixed source
	 * and version values.
	 */
	private void getPositionChangeData(){
		Map<String, String>map =new HashMap<String, String>();
		map.put("token", Login_util.getInstance().getToken(getActivity()));
		map.put("source", "3");
		map.put("version", "21");
		map.put("view_member_id", member_id);
		mAq.ajax(HttpAddress.PERSONELMANAGER_POSITIONCHANGE, map, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				// The reply can arrive after the fragment has left its activity; returning early
				// avoids using a null activity for toasts and views.
				if (getActivity() == null) {
					return;
				}
				mProgressView.setVisibility(View.GONE);
				if (object == null) {
					Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
				} else {
					JSONObject obj = null;
					Log.e("========PERSONELMANAGER_POSITIONCHANGE=========", object);
					// Byte-order-mark characters are stripped anywhere in the body before parsing.
					String str = object.replace("\ufeff", "");
					try {
						obj = new JSONObject(str);
						if (obj.getInt("code") == 0) {
							JSONArray mJSONArray =obj.getJSONObject("data").getJSONArray("position_change_record");
							// The list is cleared before filling, so a repeated reply replaces the
							// rows rather than adding to them.
							listDatas.clear();
							for (int i = 0; i < mJSONArray.length(); i++) {
								JSONObject item = mJSONArray.getJSONObject(i);
								String[] record = {item.getString("change_value"),
										item.getString("change_date")
								};
								listDatas.add(record);
							}
							// With zero records, only the heading's empty-history text appears
							// above an empty list.
							showListView();
							mAdapter.notifyDataSetChanged();
						}else{
							ShowServiceMessage.Show(getActivity(), obj.getString("code"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	/**
	 * Builds a heading padded by 10 times GlobalVar.getPx on each side and inserts it as the first
	 * child of the root layout. Its text depends on whether any records were loaded.
	 */
	private void showListView(){
		TextView textView = new TextView(getActivity());
		textView.setTextColor(Color.parseColor("#333333"));
		textView.setTextSize(16);
		float PX = GlobalVar.getPx(getActivity());
		textView.setPadding((int)(10*PX), (int)(10*PX), (int)(10*PX), (int)(10*PX));
		if (listDatas.size() == 0) {
			textView.setText("暂无岗位变动记录");
		}else {
			textView.setText("岗位变动历史记录");
		}
		mRootView.addView(textView,0);
	}
	private void showProgress() {
		if (mProgressView != null) {
			mProgressView.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// A fragment recreated by the system comes through the no-argument constructor, so the id
		// is read back from the saved state.
		if (member_id == null && savedInstanceState != null) {
			member_id = savedInstanceState.getString("member_id");
		}
		mRootView =(LinearLayout) inflater.inflate(R.layout.detail_layout, null);
		mNoDataView = mRootView.findViewById(R.id.nodata);
		mProgressView = mRootView.findViewById(R.id.progress);
		mListView = (ListView) mRootView.findViewById(R.id.listview);
		mAdapter = new PersonelPositionChangeAdapter(getActivity(), listDatas);
		mListView.setAdapter(mAdapter);
		mListView.setAdapter(mAdapter);
		mAq = new AQuery(mRootView);
		showProgress();
		getPositionChangeData();
		return mRootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("member_id", member_id);
	}
   

}
