/*
 * Sends to-do changes to the server: marking an item finished or unfinished, deleting it, and
 * saving its flags, repeat interval and reminder time. Each method builds a parameter map with the
 * login token, a source value and the item id, then posts it asynchronously with AQuery. Every
 * callback parses the reply the same way, retrying without the first character when parsing fails.
 * Any nonzero "code" is passed as text to ShowServiceMessage for the user.
 */
package cn.com.pelrovio.projectk.act.todo;

import android.app.Activity;
import android.util.Log;

import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.Todo_DoEvent;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetServerChange {

	/**
	 * 标记完成或者未完成
	 * @param toDoId id
	 * @param markFinish true则标记完成 false为标注未完成
     */
	public static void changeEvent(final Activity activity,int toDoId,boolean markFinish){
	 AQuery aq=new AQuery(activity);
     // The dialog opened here is closed only inside the callback, so it stays up until the server
     // replies.
     ProgressBar_util.startProgressDialog(activity);
     Map<String, Object> params = new HashMap<String, Object>();
     params.put("token", Login_util.getInstance().getToken(activity));
     params.put("source","3");
	 params.put("todolist_id",toDoId);

	 // The finish endpoint is the default; a false flag switches the request to the unfinish
	 // endpoint.
	 String url = HttpAddress.TODOLIST_TOFINISH;
	 if (!markFinish){
		 url = HttpAddress.TODOLIST_TOUNFINISH;
	 }

	  // The request is asynchronous and this method returns at once; the callback runs later with
	  // the raw reply as a string.
	  aq.ajax (url, params, String.class, new AjaxCallback<String>(){
          @Override
          public void callback(String url,String json,AjaxStatus status){
              ProgressBar_util.stopProgressDialog();
              // When json is null the callback does nothing more, so the user sees no message.
              if(json!=null){
                  Log.i("====changeEvent===", json.toString());
                  JSONObject jsonObject = null;
                  try {
                      jsonObject = new JSONObject(json);
                  } catch (JSONException e) {
                      // the response may carry one leading character before the JSON
                      try {
                          jsonObject = new JSONObject(json.substring(1));
                      } catch (JSONException e1) {
                          e1.printStackTrace();
                          // When neither parse works, the reply is dropped without any message to
                          // the user.
                          return;
                      }
                  }
                  try {
                      int code = jsonObject.getInt("code");
                      // Zero counts as success and shows nothing; any other value is shown through
                      // ShowServiceMessage.
                      if (code != 0) {
                          ShowServiceMessage.Show(activity,  "" + code);
                      }
                  } catch (JSONException e) {
                      e.printStackTrace();
                  }
              }
          }
     });
	 }

	/**
	 * 删除待办
     */
	public static void deleteEvent(final Activity activity,int toDoId){
		 // Unlike changeEvent, no progress dialog is opened, and the callback closes none.
		 AQuery aq=new AQuery(activity);
		 Map<String, Object> params = new HashMap<String, Object>();
		 params.put("token", Login_util.getInstance().getToken(activity));
		 params.put("source","3");
		 params.put("todolist_id",toDoId);
		 aq.ajax(HttpAddress.TODOLIST_DELETE, params, String.class, new AjaxCallback<String>(){
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				if(json!=null){
					Log.i("====TODOLIST_DELETE===", json.toString());
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(json);
					} catch (JSONException e) {
						try {
							// Handles a reply with one leading character before the JSON, as in
							// changeEvent.
							jsonObject = new JSONObject(json.substring(1));
						} catch (JSONException e1) {
							e1.printStackTrace();
							return;
						}
					}
					try {
						int code = jsonObject.getInt("code");
						if (code != 0) {
							ShowServiceMessage.Show(activity,  "" + code);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		 });
	 }

	/**
	 * 设置待办
     */
	public static void setEvent(final Activity activity,Todo_DoEvent doEvent){
		AQuery aq=new AQuery(activity);
		// An interval of -1 with a tip time set becomes 0, so that tip_time is sent below; this
		// changes the caller's object.
		if(doEvent.interval_time==-1&&doEvent.getTip_time()!=0){
			doEvent.interval_time=0;
		}
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(activity));
		params.put("source","3");
		params.put("is_important",doEvent.is_important);
		params.put("is_urgent",doEvent.is_urgent);
		params.put("todolist_id",doEvent.todolist_id);
		params.put("interval_time",doEvent.interval_time);
		// After the adjustment above, an interval of -1 can only remain when tip_time is 0, so in
		// effect tip_time is sent whenever it is nonzero.
		if(doEvent.interval_time!=-1&&doEvent.getTip_time()!=0){
			// tip_time is in seconds and Date takes milliseconds; the L suffix keeps the product
			// in long arithmetic.
			Date date=new Date(doEvent.getTip_time()*1000L);
			// Minute precision, so the seconds are dropped; the text uses the device's default
			// time zone.
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
			params.put("tip_time",sdf.format(date));
		}
		aq.ajax(HttpAddress.TODOLIST_SET, params, String.class, new AjaxCallback<String>(){
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				// Closes the progress dialog before the reply is handled, even though this method
				// does not open one.
				ProgressBar_util.stopProgressDialog();
				if(json!=null){
					Log.i("===set_result===", json.toString());
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(json);
					} catch (JSONException e) {
						try {
							jsonObject = new JSONObject(json.substring(1));
						} catch (JSONException e1) {
							e1.printStackTrace();
							return;
						}
					}
					try {
						int code = jsonObject.getInt("code");
						if (code != 0) {
							ShowServiceMessage.Show(activity,  "" + code);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}


}
