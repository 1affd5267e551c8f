/*
 * Shows today's absence list for the logged-in user. On creation the activity sets its layout,
 * looks up its views, starts an asynchronous request carrying the stored token and source "3", and
 * writes the current date into the header. The request callback parses the JSON reply, copies the
 * "today_leave_list" entries into listDatas and attaches an Addapter. listDatas is the state the
 * two share: the callback refills it and the adapter reads it by position.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.DateTools;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OutWorkListAct extends BaseActivity {
	ListView listview;
	TextView outWorkTile;
	AQuery aq;
	/**
	 * Cleared and refilled on each successful reply rather than replaced, so the adapter always
	 * reads this one list instance.
	 */
	List<OutWorkBean> listDatas = new ArrayList<OutWorkBean>();
	View back;

	private void getDatas() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", Login_util.getInstance().getToken(getActivity()));
		map.put("source", "3");
		aq.ajax(HttpAddress.GET_NOW_LEAVE_LIST, map, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String json,
							AjaxStatus status) {
						// The progress view is hidden before any outcome is checked, so it also
						// disappears on a connection error or a parse failure.
						aq.id(R.id.pub_progress).visibility(View.GONE);
						if (json == null) {
							Toast.makeText(getActivity(),
									R.string.toast_public_connecterror,
									Toast.LENGTH_SHORT).show();
							return;
						}
						Log.i("====ANNOUCE_LIST===", json.toString());
						JSONObject object = null;
						try {
							object = new JSONObject(json);
						} catch (JSONException e) {
							// retry without the first character of the response
							try {
								// Fallback parse that skips the first character of the reply; if
								// that also fails, the callback returns with no message to the
								// user.
								object = new JSONObject(json.substring(1));
							} catch (JSONException e1) {
								return;
							}
						}
						try {
							// A non-zero code is passed as text to ShowServiceMessage, and the
							// list is left unchanged.
							if (object.getInt("code") != 0) {
								ShowServiceMessage.Show(getActivity(),
										object.getInt("code") + "");
							} else {
								Gson gson = new Gson();
								JSONObject data = object.getJSONObject("data");
								// "today_leave_list" is read as a string and then parsed by Gson
								// into a typed list through the TypeToken.
								List<OutWorkBean> list = gson
										.fromJson(
												data.getString("today_leave_list"),
												new TypeToken<List<OutWorkBean>>() {
												}.getType());
								listDatas.clear();
								listDatas.addAll(list);
								// With no entries the ListView is hidden and no adapter is
								// attached.
								if (listDatas.size() == 0) {
									listview.setVisibility(View.GONE);
								} else {

									// A new adapter is built on each successful reply; it holds no
									// copy of the data and reads listDatas directly.
									Addapter addapter = new Addapter();
									listview.setAdapter(addapter);
								}
							}
						} catch (JSONException e) {
							// malformed response is ignored
						}
					}
				});
	}

	/**
	 * Gson fills these fields by name, so the field names must match the JSON keys of each list
	 * entry.
	 */
	class OutWorkBean {
		String avatar;
		int member_id;
		String member_name;
		String leave_type_name;
		String action_start_date;
		String action_end_date;

		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		public int getMember_id() {
			return member_id;
		}

		public void setMember_id(int member_id) {
			this.member_id = member_id;
		}

		public String getMember_name() {
			return member_name;
		}

		public void setMember_name(String member_name) {
			this.member_name = member_name;
		}

		public String getLeave_type_name() {
			return leave_type_name;
		}

		public void setLeave_type_name(String leave_type_name) {
			this.leave_type_name = leave_type_name;
		}

		public String getAction_start_date() {
			return action_start_date;
		}

		public void setAction_start_date(String action_start_date) {
			this.action_start_date = action_start_date;
		}

		public String getAction_end_date() {
			return action_end_date;
		}

		public void setAction_end_date(String action_end_date) {
			this.action_end_date = action_end_date;
		}
	}

	class Addapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return listDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			// A recycled row is reused, and a new row is inflated only when none is passed in.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.clocking_outworklist_addapter, null);
			}
			OutWorkBean outworkBean = listDatas.get(position);
			AQuery aq = new AQuery(convertView);
			String url = "";
			// A null avatar becomes "", and because that does not start with "http" the URL
			// becomes GL_ADDRESS alone. A relative path such as "/a.png" becomes GL_ADDRESS +
			// "/a.png", while a value starting with "http" is used unchanged.
			String avatar = outworkBean.getAvatar() == null ? "" : outworkBean.getAvatar();
			if (!avatar.startsWith("http")) {
				url = HttpAddress.GL_ADDRESS + avatar;
			} else {
				url = avatar;
			}
			// AQuery loads the image without the memory cache but with the file cache, at a target
			// width of 50, and uses user_default_avator as the fallback.
			aq.id(R.id.clocking_outwork_adp_avator).image(url, false, true, 50,
					R.drawable.user_default_avator);
			aq.id(R.id.clocking_outwork_adp_name).text(
					outworkBean.getMember_name());
			aq.id(R.id.clocking_outwork_adp_categary).text(
					outworkBean.getLeave_type_name());
			aq.id(R.id.clocking_outwork_adp_time).text(
					outworkBean.getAction_start_date());
			aq.id(R.id.clocking_outwork_adp_backtime).text(
					outworkBean.getAction_end_date());
			return convertView;
		}
	}


	private void init_widget() {
		listview = (ListView) findViewById(R.id.clocking_outworklist_list);
		outWorkTile = (TextView) findViewById(R.id.clocking_outworklist_text);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.clocking_outworklist);
		super.onCreate(savedInstanceState);
		setTitle(R.string.clocking_outworklist);
		aq = new AQuery(this);
		// Must run after setContentView so that findViewById can find the list and the header.
		init_widget();
		// Runs after init_widget because the callback uses listview.
		getDatas();
		String currDate = DateTools.getCurrentDate();
		// The header is set right away from the device date, independent of the request's result.
		aq.id(R.id.clocking_outworklist_text).text(currDate + " 缺勤名单");
	}
}
