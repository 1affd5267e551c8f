/*
 * Shows one member's wage-change history behind a password check. onCreateView inflates
 * personel_frag_wagechange and binds a PersonelPositionChangeAdapter to listDatas, but sends no
 * request. Tapping bt_ok hides the keyboard, hashes the text in edt_psd with
 * Basic_Util.MD5_Encryption and compares the result with the static
 * PersonelCardFrag.Profile_view_password, read at tap time. On a match, showProgress hides
 * linlay_psd and getWageChangeData loads the wage_change_record array. Its callback fills
 * listDatas, adds a heading and refreshes the list.
 */
package cn.com.pelrovio.projectk.act.person.personelmanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.Basic_Util;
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
 * 人事档案 工资变动
 */
@SuppressLint("ValidFragment")
public class PersonelWageChangeFrag extends Fragment {
	/**
	 * Reuses the position-change adapter, so each wage record is drawn with its change_value as
	 * the date text and a span of change_date values as the title.
	 */
	private PersonelPositionChangeAdapter mAdapter;
	private View mRootView;
	
	private View mProgressView;
	private ListView mListView;
	AQuery mAq;
	private String member_id;
	/**
	 * Shared with mAdapter and filled in place by the callback as {change_value, change_date}
	 * pairs.
	 */
	private List<String[]> listDatas = new ArrayList<String[]>();
	public PersonelWageChangeFrag() {
	}
	public PersonelWageChangeFrag(String member_id) {
		super();
		this.member_id = member_id;
	}
	private void getWageChangeData(){
		Map<String, String>map =new HashMap<String, String>();
		map.put("token", Login_util.getInstance().getToken(getActivity()));
		map.put("source", "3");
		map.put("version", "21");
		// The member to view goes out as view_member_id, alongside the login token and the same
		// fixed source and version values used for position changes.
		map.put("view_member_id", member_id);
		mAq.ajax(HttpAddress.PERSONELMANAGER_WAGECHANGE, map, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				// Skips all view work when the fragment is no longer attached, since getActivity()
				// then returns null.
				if (getActivity() == null) {
					return;
				}
				// The progress view is hidden whatever the outcome, before the body is checked.
				mProgressView.setVisibility(View.GONE);
				if (object == null) {
					Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
				} else {
					JSONObject obj = null;
					Log.e("========PERSONELMANAGER_WAGECHANGE=========", object);
					// Byte-order-mark characters are stripped anywhere in the body before parsing.
					String str = object.replace("\ufeff", "");
					try {
						obj = new JSONObject(str);
						if (obj.getInt("code") == 0) {
							JSONArray mJSONArray =obj.getJSONObject("data").getJSONArray("wage_change_record");
							// Cleared first, so a second successful unlock replaces the rows
							// instead of duplicating them.
							listDatas.clear();
							for (int i = 0; i < mJSONArray.length(); i++) {
								JSONObject item = mJSONArray.getJSONObject(i);
								String[] record = {item.getString("change_value"),
										item.getString("change_date")
								};
								listDatas.add(record);
							}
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
	 * Adds a heading as the first child of linlay_lay, padded by 10 times GlobalVar.getPx on each
	 * side; for example, a factor of 2.0 gives 20 pixels.
	 */
	private void showListView(){
		TextView textView = new TextView(getActivity());
		textView.setTextColor(Color.parseColor("#333333"));
		textView.setTextSize(16);
		float PX = GlobalVar.getPx(getActivity());
		textView.setPadding((int)(10*PX), (int)(10*PX), (int)(10*PX), (int)(10*PX));
		if (listDatas.size() == 0) {
			textView.setText("暂无薪资变动记录");
		}else {
			textView.setText("工资变动历史记录");
		}
		((LinearLayout)mRootView.findViewById(R.id.linlay_lay)).addView(textView,0);
	}
	private void showProgress() {
		// Hides the linlay_psd view before the progress view shows, so it leaves the screen once
		// the password is accepted.
		mAq.id(R.id.linlay_psd).visibility(View.GONE);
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
		mRootView =inflater.inflate(R.layout.personel_frag_wagechange, null);
		mProgressView = mRootView.findViewById(R.id.progress);
		mListView = (ListView) mRootView.findViewById(R.id.listview);
		mAdapter = new PersonelPositionChangeAdapter(getActivity(), listDatas);
		mListView.setAdapter(mAdapter);
		mListView.setAdapter(mAdapter);
		mAq = new AQuery(mRootView);
		mAq.id(R.id.bt_ok).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//隐藏键盘
				 InputMethodManager manager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	    		 // The keyboard is dismissed using the password field's window token before the
	    		 // check, whatever its outcome.
	    		 manager.hideSoftInputFromWindow(mAq.id(R.id.edt_psd).getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    		 // An empty stored value shows a try-later toast and sends nothing. A hash that
	    		 // differs from it does nothing at all, leaving the form in place.
	    		 if(PersonelCardFrag.Profile_view_password.equals("")){
	    		    	Toast.makeText(getActivity(), "数据加载失败,请稍后再试...", Toast.LENGTH_SHORT).show();
	    		    }else if(Basic_Util.getInstance().MD5_Encryption(mAq.id(R.id.edt_psd).getText().toString()).equals(PersonelCardFrag.Profile_view_password)){
	    		    	showProgress();
	    		    	getWageChangeData();
	    		    }
			}
		});
		
		// No request is made here; the list stays empty until the password is accepted.
		return mRootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("member_id", member_id);
	}
   

}
