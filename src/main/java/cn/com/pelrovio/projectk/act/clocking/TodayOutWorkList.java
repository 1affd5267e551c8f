/*
 * Fetches today's leave list from the server and shows it as a list of people, each with an
 * avatar, a leave type and start and end times. onViewCreated runs the steps in a fixed order:
 * initVariable sets up the host activity and AQuery, init_widget finds the views, and getDatas
 * starts the asynchronous request. The response callback fills the shared listDatas and then
 * either attaches an Addapter or switches to the no-data view. Addapter reads listDatas directly,
 * so the rows always show whatever the last successful response put there.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

public class TodayOutWorkList extends Fragment{
	TextView  outWorkTile ;
	  View  back ; 
     ListView  listview ;
     private AQuery mAQuery;
     private ClockingAct        mClockingAct ; 
     /**
      * Shared by the response callback, which writes it, and Addapter, which reads it; each
      * successful response replaces its whole contents.
      */
     List<OutWorkBean>   listDatas  = new ArrayList<TodayOutWorkList.OutWorkBean>() ; 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	// The layout is inflated without a parent, so it is not attached here; the fragment
    	// manager adds it to the container.
    	return inflater.inflate(R.layout.clocking_today, null);
    }

    private void  initVariable (){
    	// The host activity must be a ClockingAct, or this cast throws ClassCastException;
    	// getDatas needs mAQuery, so this must run before it.
    	mClockingAct = (ClockingAct) getActivity() ; 
    	 mAQuery = new AQuery(getActivity());
    }
    
    private  void  init_widget (){
    	// The views are looked up in the host activity's hierarchy rather than the fragment's own
    	// view, so these ids must resolve there.
    	listview =  (ListView)   mClockingAct.findViewById( R.id.clocking_outworklist_list);
    	outWorkTile = (TextView) mClockingAct.findViewById( R.id.clocking_outworklist_text);
    }
    
    
    private  void   getDatas (){
		// The request carries the saved login token and a fixed source value of "3".
		Map<String, Object> params = new HashMap<String, Object>() ; 
		params.put("token", Login_util.getInstance().getToken( getActivity()));
		params.put("source", "3");
		mAQuery.ajax(HttpAddress.GET_NOW_LEAVE_LIST,
				params, String.class, new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						// The progress view is hidden on every response, including failed ones,
						// before anything else is checked.
						mAQuery.id(R.id.pub_progress).visibility(View.GONE);
						// A null body means the request gave no content; the user sees a
						// connection-error toast, and the list keeps what it showed before.
						if(object ==null){
							Toast.makeText(getActivity(),R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
							return ;
						}
						Log.i("====ANNOUCE_LIST===", object.toString());
						try {
							JSONObject     jsonObject;
							try {
									 jsonObject = new JSONObject(object);
							} catch (JSONException e) {
									 // the response may carry one leading character before the JSON body
									 jsonObject = new JSONObject( object.substring(1));
							}
							// A missing "code" or "data" key throws JSONException, which the outer
							// catch swallows, so the screen stays unchanged.
							if(jsonObject.getInt("code") == 0){			
								JSONObject data = jsonObject.getJSONObject("data");
								String listStr = data.getString("today_leave_list");
								// Gson turns the "today_leave_list" string into beans by matching
								// JSON keys to OutWorkBean field names; the TypeToken keeps the
								// List element type.
								List <OutWorkBean>  listBeans   = new Gson().fromJson(listStr, new TypeToken<List<OutWorkBean>>(){}.getType()) ;
								// Clearing before adding means repeated responses replace rows
								// instead of duplicating them.
								listDatas.clear();
								listDatas.addAll(listBeans);
								// An empty result hides both the list and its wrapper and shows
								// the no-data view instead.
								if(listDatas.size() == 0 ){
									listview.setVisibility(View.GONE);
									mAQuery.id(R.id.nodata).getView().setVisibility(View.VISIBLE);
									mAQuery.id(R.id.listview_wrapper).getView().setVisibility(View.GONE);
								}else{
									// A new adapter is attached on each non-empty response, which
									// also makes the list redraw.
									Addapter  addapter =  new Addapter ();
									listview.setAdapter(addapter);
								}
							}else{
								// Any non-zero code is passed as a string to ShowServiceMessage,
								// and the empty state is shown, the same as for no data.
								ShowServiceMessage.Show(getActivity(), ""+jsonObject.getInt("code"));
								listview.setVisibility(View.GONE);
								mAQuery.id(R.id.nodata).getView().setVisibility(View.VISIBLE);
								mAQuery.id(R.id.listview_wrapper).getView().setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							// malformed responses are ignored
						}
					}
				});
    
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	initVariable() ;
    	init_widget() ; 
    	getDatas() ; 
		// The title becomes the current date followed by a fixed label.
		String currentDate = DateTools.getCurrentDate();
    	mAQuery.id(R.id.clocking_outworklist_text).text(currentDate+" 缺勤名单");
    }
    
    
    
    /**
     * Reads the outer listDatas on every call, so it has no copy to keep in sync; item ids are
     * just positions.
     */
    class Addapter    extends BaseAdapter{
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
    		return position;
    	}

    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    	
    		if (convertView == null) {
    			// Recycled rows are reused as they are; each inflates only when the list has no
    			// view to recycle.
    			convertView = LayoutInflater.from(getActivity()).inflate(R.layout.clocking_outworklist_addapter , null);
    		}
    		OutWorkBean  bean  = listDatas.get(position);
    		// A new AQuery per call binds to this row's view, so the ids below resolve inside the
    		// row.
    		AQuery    aq  = new AQuery(convertView);
    		// relative avatar paths are resolved against the server address, absolute ones are used as given
    		String avatarUrl = bean.getAvatar();
    		if (avatarUrl != null && !avatarUrl.startsWith("http")) {
    			avatarUrl = HttpAddress.GL_ADDRESS + bean.getAvatar();
    		}
    		// Loads the image without the memory cache but with the file cache, scaled to a target
    		// width of 50, and falls back to the default avatar drawable.
    		aq.id(R.id.clocking_outwork_adp_avator).image(avatarUrl, false, true, 50, R.drawable.user_default_avator);
    		aq.id(R.id.clocking_outwork_adp_name).text(bean.getMember_name());
    		aq.id(R.id.clocking_outwork_adp_categary).text(bean.getLeave_type_name());
    		aq.id(R.id.clocking_outwork_adp_time).text(bean.getAction_start_date());
    		aq.id(R.id.clocking_outwork_adp_backtime).text(bean.getAction_end_date());
    		return convertView;
    	}
    	
    	
    }
    
    
    
    /**
     * Gson fills these fields by name from the JSON keys, so renaming a field breaks the mapping.
     */
    class OutWorkBean {
    	String    avatar; 
    	String    leave_type_name;
    	int       member_id;
    	String    member_name;
    	String    action_end_date;
    	String    action_start_date;
		public String getAvatar() {
			return avatar;
		}
		public String getLeave_type_name() {
			return leave_type_name;
		}
		public int getMember_id() {
			return member_id;
		}
		public String getMember_name() {
			return member_name;
		}
		public String getAction_end_date() {
			return action_end_date;
		}
		public String getAction_start_date() {
			return action_start_date;
		}
		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}
		public void setLeave_type_name(String leave_type_name) {
			this.leave_type_name = leave_type_name;
		}
		public void setMember_id(int member_id) {
			this.member_id = member_id;
		}
		public void setMember_name(String member_name) {
			this.member_name = member_name;
		}
		public void setAction_end_date(String action_end_date) {
			this.action_end_date = action_end_date;
		}
		public void setAction_start_date(String action_start_date) {
			this.action_start_date = action_start_date;
		}
    }
}
