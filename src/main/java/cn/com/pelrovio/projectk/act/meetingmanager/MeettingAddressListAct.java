/*
 * Lets the user pick a meeting place and returns it to the calling screen as an activity result.
 * On creation it fills the list from a JSON array cached in shared preferences. It then requests
 * the room list from the server, replaces the cache and rebuilds the list when the reply has code
 * 0. The adapter and the row click handler both read jsonArrays, so they show or return whichever
 * copy, cached or fresh, was stored last. Picking a row returns the room id and a "name-address"
 * label; the confirm button returns the typed text with room id 0.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeettingAddressListAct extends BaseActivity {
	/**
	 * Null until the cache or the server fills it. The adapter is set only after an assignment, so
	 * the list never asks for a length while this is null.
	 */
	JSONArray jsonArrays;
	AQuery mAq;
	ListView listV;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.meetingmanager_creatnew_type);
		super.onCreate(savedInstanceState);
		this.setTitle(R.string.meeting_address);
		mAq = new AQuery(getActivity());
		listV = (ListView)findViewById(R.id.lstv_list);
		//优先加载本地数据
		SharedPreferences sp = getSharedPreferences(MeetingCreatNewUtil.SharedPreferenceCake, MODE_PRIVATE);
		// Without a cached entry the list stays empty until the server reply arrives.
		if(sp.getString(MeetingCreatNewUtil.SHPF_ADDRESS_KEY, null)!=null){
			try {
				jsonArrays = new JSONArray(sp.getString(MeetingCreatNewUtil.SHPF_ADDRESS_KEY, null));
				listV.setAdapter(new RoomListAdapter());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					Intent intent = new Intent();
					intent.putExtra("meeting_room_id", jsonArrays.getJSONObject(position).optInt("meeting_room_id", 0));
					// Builds the label from two keys. For example, room_name "Room 3" and
					// room_address "2F" give "Room 3-2F". optString gives an empty string for a
					// missing key, so a room without an address yields "Room 3-".
					intent.putExtra("meeting_address", jsonArrays.getJSONObject(position).optString("room_name")+"-"+jsonArrays.getJSONObject(position).optString("room_address"));
					setResult(RESULT_OK, intent);
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		mAq.id(R.id.bt_ensure).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String edt_roomaddress = mAq.id(R.id.edt_roomaddress).getText().toString();
				Intent intent = new Intent();
				// Id 0 marks an address typed by hand rather than a room chosen from the list.
				intent.putExtra("meeting_room_id", 0);
				intent.putExtra("meeting_address", edt_roomaddress);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		// Runs after the cached list is shown, so the user sees the stored rooms while the request
		// is in flight.
		getListDatas();
	}
	
	private void getListDatas(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		
		mAq.ajax(HttpAddress.MEETING_ROOM_LIST, params, String.class,new AjaxCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				Log.i("=---MEETING_ROOM_LIST----", String.valueOf(json));
				if (json == null) {
					Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
					return;
				}
				// Removes any byte-order mark U+FEFF, which the JSON parser would otherwise reject
				// as a leading character.
				String newjson = json.replace("\ufeff", "");
				 JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(newjson);
					// getInt throws a JSONException when code is missing or not numeric. That
					// case, like malformed JSON, is only printed and leaves the current list
					// unchanged.
					if (jsonObject.getInt("code") == 0) {
						jsonArrays = jsonObject.getJSONArray("data");
						SharedPreferences sp = getSharedPreferences(MeetingCreatNewUtil.SharedPreferenceCake, MODE_PRIVATE);
						SharedPreferences.Editor edt = sp.edit();
						edt.putString(MeetingCreatNewUtil.SHPF_ADDRESS_KEY, jsonArrays.toString());
						// commit writes synchronously, so the cache is on disk before the list is
						// rebuilt.
						edt.commit();
						// A new adapter is attached rather than notifying the old one, because the
						// array object itself was replaced.
						listV.setAdapter(new RoomListAdapter());
					} else {
						ShowServiceMessage.Show(getActivity(), jsonObject.getString("code"));
					}
				} catch (JSONException e) {
					e.printStackTrace();

				}
			}
		});
	}
	
	class RoomListAdapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			return jsonArrays.length();
		}

		@Override
		public JSONObject getItem(int position) {
			return jsonArrays.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are not used; the click handler looks rows up by position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView txt = null;
			// Rows are plain TextViews built in code. A recycled row is reused and only its text
			// is replaced.
			if(convertView==null){
				txt = new TextView(getActivity());
				txt.setTextColor(getResources().getColor(R.color.black));
				txt.setTextSize(14);
				txt.setPadding(10, 20, 20, 10);
				txt.setGravity(Gravity.CENTER_VERTICAL);
				convertView = txt;
			}else{
				txt = (TextView) convertView;
			}
			
			// Only the room name is shown; the address appears only in the returned label.
			txt.setText(getItem(position).optString("room_name"));
			return txt;
		}
	}

}
