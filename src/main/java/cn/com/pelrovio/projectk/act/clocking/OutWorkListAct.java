/*
 * Shows today's absence list. On creation the activity posts the login token and a source value to
 * a leave-list endpoint and parses the JSON reply. Gson decodes the "today_leave_list" array into
 * beans, and the beans are stored in the shared listDatas. The inner adapter then binds them to
 * the list view, reading listDatas for every row, so the list must be filled before the adapter is
 * set. The title view shows the current date as a heading.
 */
package cn.com.pelrovio.projectk.act.clocking;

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
	View back;
	AQuery aq;
	TextView outWorkTile;
	/**
	 * The network callback replaces the contents of this list, and the adapter reads it for counts
	 * and rows.
	 */
	List<OutWorkBean> listDatas=new ArrayList<OutWorkListAct.OutWorkBean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.clocking_outworklist);
		super.onCreate(savedInstanceState);
		setTitle(R.string.clocking_outworklist);
		aq = new AQuery(this);
		// Assigns listview before the request is sent, because the callback uses it when the reply
		// arrives.
		init_widget();
		getDatas();
		String date = DateTools.getCurrentDate();
		aq.id(R.id.clocking_outworklist_text).text(date + " 缺勤名单");
	}
	private void init_widget() {
		listview = (ListView) findViewById(R.id.clocking_outworklist_list);
		outWorkTile=(TextView)findViewById(R.id.clocking_outworklist_text);
	}
	private void getDatas()
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		aq.ajax(HttpAddress.GET_NOW_LEAVE_LIST, params, String.class,
				new AjaxCallback<String>() {

					@Override
					public void callback(String url, String json,
							AjaxStatus status) {
						// Hides the progress indicator on every reply, including failed ones,
						// before any parsing.
						aq.id(R.id.pub_progress).visibility(View.GONE);
						// A null body means no response came back, so a toast is shown and the
						// current list is left unchanged.
						if (json == null) {
							Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
						} else {
							Log.i("====ANNOUCE_LIST===",json.toString());
							JSONObject jso;
							try {
								jso = new JSONObject(json);
							} catch (JSONException e) {
								// retry without the leading character
								try {
									// If the body fails to parse, the first character is dropped
									// and parsing is tried once more. If that also fails, the
									// callback returns with no message.
									jso = new JSONObject(json.substring(1));
								} catch (JSONException e1) {
									return;
								}
							}
							try {
								// Only code 0 goes on to read the data. Any other code is turned
								// into a string and passed to ShowServiceMessage.
								if (jso.getInt("code")!= 0) {
									ShowServiceMessage.Show(getActivity(), jso.getInt("code")+"");
								} else {
									JSONObject data=jso.getJSONObject("data");
									Gson gson=new Gson();
									List<OutWorkBean> tempLists=gson.fromJson(data.getString("today_leave_list"), new TypeToken<List<OutWorkBean>>(){}.getType());
									// Clearing before addAll replaces the rows instead of
									// appending to them, so a repeated reply does not duplicate
									// entries.
									listDatas.clear();
									listDatas.addAll(tempLists);
									// An empty result hides the list view, and in that case no
									// adapter is set.
									if (listDatas.size()==0) {
										listview.setVisibility(View.GONE);
									}
									else{
									Addapter addapter = new Addapter(); 
									listview.setAdapter(addapter);
									}
								}
							} catch (JSONException e) {
							}
						}

					}});
	}
	
	/**
	 * Reads listDatas directly, so counts and positions always follow its current contents.
	 */
	class Addapter extends BaseAdapter
	{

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
			// The row id is just the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled view is passed in; a recycled view is
			// refilled with the new bean's values.
			if(convertView==null)
			{
				convertView=LayoutInflater.from(getActivity()).inflate(R.layout.clocking_outworklist_addapter,
						null);
			}
			OutWorkBean outworkBean= listDatas.get(position);
			AQuery aq=new AQuery(convertView);
			String head="";
			// A null avatar becomes an empty string, so the prefix check cannot throw. Values
			// starting with "http" are used as they are; others are appended to GL_ADDRESS, so
			// "/a.png" becomes GL_ADDRESS + "/a.png".
			String avatar = outworkBean.getAvatar() == null ? "" : outworkBean.getAvatar();
			if (avatar.startsWith("http")) {
				head = avatar;
			} else {
				head =HttpAddress.GL_ADDRESS + avatar;
			}
			// Loads the image with the memory cache off, the file cache on and a target width of
			// 50, and falls back to the default avatar.
			aq.id(R.id.clocking_outwork_adp_avator).image(head, false, true, 50, R.drawable.user_default_avator);
			aq.id(R.id.clocking_outwork_adp_name).text(outworkBean.getMember_name());
			aq.id(R.id.clocking_outwork_adp_categary).text(outworkBean.getLeave_type_name());
			aq.id(R.id.clocking_outwork_adp_time).text(outworkBean.getAction_start_date());
			aq.id(R.id.clocking_outwork_adp_backtime).text(outworkBean.getAction_end_date());
			return convertView;
		}
		
	}
	/**
	 * Gson fills these fields by matching their names to the JSON keys. member_id is parsed but
	 * never shown in a row.
	 */
	class OutWorkBean{
		

		 public String getAction_end_date() {
			return action_end_date;
		}
		public void setAction_end_date(String action_end_date) {
			this.action_end_date = action_end_date;
		}
		public String getAction_start_date() {
			return action_start_date;
		}
		public void setAction_start_date(String action_start_date) {
			this.action_start_date = action_start_date;
		}
		public String getAvatar() {
			return avatar;
		}
		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}
		public String getLeave_type_name() {
			return leave_type_name;
		}
		public void setLeave_type_name(String leave_type_name) {
			this.leave_type_name = leave_type_name;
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
		 String action_end_date; 
		    String action_start_date; 
		    String avatar; 
		    String leave_type_name; 
		    int member_id; 
		    String member_name; 
		    
		    
		 
	}
}
