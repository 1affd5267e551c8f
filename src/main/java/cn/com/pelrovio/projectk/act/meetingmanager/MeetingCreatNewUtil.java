/*
 * Drives the meeting-creation screen of MeetingCreatNewAct: it routes that activity's clicks to
 * date pickers, list dialogs, a recurrence dialog and member-selection activities, and keeps the
 * ids and repeat rule the user picks. On construction it requests the project list and the meeting
 * settings through AQuery. Settings are cached as JSON text in SharedPreferences and parsed lazily
 * by getMeettingSettingParms, which the join-way, type and reminder dialogs call before they show.
 * Each choice writes both a field here and a label in the activity's layout, and the activity
 * reads the fields back through the package-private getters. paseSelectPeople merges member
 * results returned for the request codes into a set and its label.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import be.billington.calendar.recurrence.RecurrenceDialog;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.email.RichText_Namelist;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.meetingroom.MeetingDetail;
import cn.com.pelrovio.projectk.act.memberselect.ActMemberSelect;
import cn.com.pelrovio.projectk.domain.Contacts_Group;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.dialog.DateTimePicker;
import cn.com.pelrovio.projectk.pubv.dialog.ListItemDialog;
import cn.com.pelrovio.projectk.util.ProgressDialogUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.sortlistview.SortModel;
import com.google.gson.Gson;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingCreatNewUtil{
    
	/**
	 * Projects fetched by getGroups and refilled on each successful reply; showProjectList offers
	 * them plus a trailing no-project entry.
	 */
	private List <Contacts_Group>groups = new ArrayList<Contacts_Group>();
	
	/************************************************************/
	public static final String SharedPreferenceCake = "meettingPramsCake"; // SharedPreference文件名字
	public static final String SHPF_KEY = "pramsKey";                      // 会议设置参数 的key
	public static final String SHPF_ADDRESS_KEY = "addressKey";            // 会议地点 的key
	/****************************************************************************/
	
	public static final int SELECTED_MENBER_CODE_01 = 101;
	public static final int SELECTED_MENBER_CODE_02 = 102;
	public static final int SELECTED_MENBER_CODE_03 = 103;
	
	/**
	 * Request code for the meeting-place list opened from onclick.
	 */
	public static final int SELECTED_ROOM_CODE = 104;
	
	/***************当前点击ID***************/
	private int CurrentClickBtID;
	
	/*************已选择的参数*****************/
	private int projectID=-1;
	/**
	 * Each id stays -1 until its dialog sets it, and projectID goes back to -1 for the no-project
	 * entry, so -1 reads as not chosen through the getters.
	 */
	private int meettingTypeID=-1;
	private int MeettingJoinWayID=-1; 
	private int Remind_typeID=-1; //提醒

	
	/**
	 * One field reused by every list dialog; each item listener dismisses the dialog through it,
	 * which works because a new dialog is created and assigned just before it is shown.
	 */
	private ListItemDialog listDialog;
	private MeetingCreatNewAct meetingCreatThiz;
	private   AQuery mAq;
	/**
	 * Built on first use and then reused; its callback writes to whatever view CurrentClickBtID
	 * names at the moment of confirming.
	 */
	private DateTimePicker mDateTimePicker;
	/**
	 * In-memory copy of the parsed settings; once set it is kept for the life of this object, so
	 * later server refreshes only reach the SharedPreferences cache.
	 */
	private MeettingSeettingBean meetingSetParams;
	/**
	 * Repeat rule built by the recurrence dialog; null until a rule is confirmed, and a cleared
	 * rule leaves an empty Loop.
	 */
	private MeetingDetail.Loop mLoop;
	
	
	/**
	 * Both requests start here and finish asynchronously, so groups and the cached settings may
	 * still be empty at the first click; the dialogs answer that case with a toast.
	 */
	public MeetingCreatNewUtil(MeetingCreatNewAct meetingCreatThiz,AQuery mAq){
		
		this.meetingCreatThiz=meetingCreatThiz;
		this.mAq = mAq;
        
		getGroups();
		getMeeting_setting();
	}
	
	private Activity getActivity(){
		return this.meetingCreatThiz;
	}
	
	/**
	 * Loads the user's project list. The callback hides the approvalprocessitem_progress view
	 * whatever the outcome, and onclick opens the project list only once that view is gone, so the
	 * list cannot open while this request is pending.
	 */
	private void getGroups() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		mAq.ajax(HttpAddress.PROJECT_PROJECTNAMES, params, String.class,
				new AjaxCallback<String>() {

					@Override
					public void callback(String url, String json,
							AjaxStatus status) {
						mAq.id(R.id.approvalprocessitem_progress).visibility(View.GONE);
						if (json != null) {
							// Strips a byte-order mark the reply may start with, since JSONObject
							// would otherwise reject the text.
							json = json.replace("\uFEFF", "");
							try {
								JSONObject jo = new JSONObject(json);
								// The numeric code is compared as text: 0 means success, any other
								// code is passed to ShowServiceMessage. A missing code field or
								// malformed text ends in the catch and is only logged.
								String code = jo.getInt("code") + "";

								if (code.equals("0")) {
									JSONArray array = jo.getJSONArray("data");
									// Cleared only after a successful code, so a failed reply
									// keeps the previous list.
									groups.clear();
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = array
												.getJSONObject(i);
										Contacts_Group group = new Contacts_Group();
										group.setId(obj.getInt("project_id"));
										group.setName(obj
												.getString("project_name"));
										 groups.add(group);
									}
								} else {
									ShowServiceMessage.Show(
											getActivity(),
											jo.getString("code"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
	/**
	 * Fetches a meeting code for a network meeting and writes it into the meeting id field. The
	 * progress dialog shown before the call is hidden first in the callback, also when the reply
	 * is null.
	 */
	private void getMeeting_Code(){
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		ProgressDialogUtils.showProgress("正在获取...", meetingCreatThiz);
		mAq.ajax(HttpAddress.GL_ADDRESS+"api/meeting/meeting_get_netid", params, String.class,
				new AjaxCallback<String>() {

					@Override
					public void callback(String url, String json,
							AjaxStatus status) {
						
						
						Log.i("======meeting_get_netid========",String.valueOf(json));
						ProgressDialogUtils.hideProgress();
						if (json != null) {
							json = json.replace("\uFEFF", "");
							try {
								JSONObject jo = new JSONObject(json);
								String code = jo.getInt("code") + "";

								if (code.equals("0")) {
									JSONObject data = jo.getJSONObject("data");
									mAq.id(R.id.edit_meettingid).text(data.getString("meeting_code"));
								} else {
									ShowServiceMessage.Show(
											getActivity(),
											jo.getString("code"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
	/**
	 * First applies cached settings: the join-way entry whose title contains the on-site literal
	 * becomes the default and marks the address as required; if several titles match, the last one
	 * wins. It then refreshes the cache from the server.
	 */
	private void getMeeting_setting(){
		getMeettingSettingParms(); 
		if(meetingSetParams != null){
			for(MeettingSeettingBean.Meeting_type meeting_type : meetingSetParams.getMeeting_type()){
				Log.e("dddddddddddddddddd", meeting_type.getTitle() +"  "+MeettingJoinWayID +"  "+meeting_type.getId() );
				if (meeting_type.getTitle().contains("现场会议")) {
					mAq.id(R.id.txt_metting_address).getTextView().setHint("（必填）");
					MeettingJoinWayID = meeting_type.getId();
					mAq.id(R.id.txt_room_name).text(meeting_type.getTitle());
				}
			}
		}
		
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		mAq.ajax(HttpAddress.GL_ADDRESS+"api/meeting/meeting_setting", params, String.class,
				new AjaxCallback<String>() {

					@Override
					public void callback(String url, String json,
							AjaxStatus status) {
						
						
						Log.i("======meeting_setting========",String.valueOf(json));
						if (json != null) {
							json = json.replace("\uFEFF", "");
							try {
								JSONObject jo = new JSONObject(json);
								String code = jo.getInt("code") + "";

								if (code.equals("0")) {
									// The data part is stored as raw JSON text under SHPF_KEY for
									// getMeettingSettingParms to parse with Gson. meetingSetParams
									// is not touched here, so the new text is read only while that
									// field is still null, for example on a first run with an
									// empty cache.
									String  data = jo.getString("data");
									SharedPreferences meetingPramsCake = meetingCreatThiz.getSharedPreferences(SharedPreferenceCake, Context.MODE_PRIVATE);
									SharedPreferences.Editor mEdit = meetingPramsCake.edit();
									mEdit.putString(SHPF_KEY, data);
									mEdit.commit();
									
								} else {
									ShowServiceMessage.Show(getActivity(),jo.getString("code"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
	
	/**
	 * Lists the join ways from the settings. The on-site entry clears the meeting id and marks the
	 * address as required, the network entry fetches a fresh meeting code, and any other entry
	 * clears both hint and code. Titles are matched with contains, so the check order decides a
	 * title holding both literals.
	 */
	private void showMeettingJoinWayList(){
		getMeettingSettingParms();
		// Null until the settings reply has been cached at least once.
		if(meetingSetParams==null){
			Toast.makeText(getActivity(), "参会方式尚未初始化，请稍后再试", Toast.LENGTH_SHORT).show();
		}else{
			listDialog = new ListItemDialog(getActivity());
			listDialog.setTitle("请选择参会方式");
			String [] items = new String[meetingSetParams.getMeeting_type().size()];
			for(int i =0;i<meetingSetParams.getMeeting_type().size();i++){
				items[i] = meetingSetParams.getMeeting_type().get(i).getTitle();
			}
			  listDialog.setItems(items , new AdapterView.OnItemClickListener() {
				  @Override
	              public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
	            	  MeettingJoinWayID = meetingSetParams.getMeeting_type().get(position).getId();
	            	  mAq.id(R.id.txt_room_name).text(meetingSetParams.getMeeting_type().get(position).getTitle());
	            	  if(meetingSetParams.getMeeting_type().get(position).getTitle().contains("现场会议")){
	            		  mAq.id(R.id.txt_metting_address).getTextView().setHint("（必填）");
	            		  mAq.id(R.id.edit_meettingid).text("");
	            	  }else if(meetingSetParams.getMeeting_type().get(position).getTitle().contains("网络会议")){
	            		  mAq.id(R.id.txt_metting_address).getTextView().setHint("");
	            		  getMeeting_Code();
	            	  }else{
	            		  mAq.id(R.id.txt_metting_address).getTextView().setHint("");
	            		  mAq.id(R.id.edit_meettingid).text("");
	            	  }
	                  listDialog.dismiss();;
	              }
	              });
			  listDialog.show();
		}
		  
	}
	/**
	 * Same pattern as the join-way list, over the settings' type entries; the stored id is the
	 * entry's type_id, not its position.
	 */
	private void showMeettingTypeList(){
		getMeettingSettingParms();
		if(meetingSetParams==null){
			Toast.makeText(getActivity(), "会议类型尚未初始化，请稍后再试", Toast.LENGTH_SHORT).show();
		}else{
			listDialog = new ListItemDialog(getActivity());
			listDialog.setTitle("请选择会议类型");
			String [] items = new String[meetingSetParams.getType().size()];
			for(int i =0;i<meetingSetParams.getType().size();i++){
				items[i] = meetingSetParams.getType().get(i).getName();
			}
			  listDialog.setItems(items , new AdapterView.OnItemClickListener() {
				  @Override
	              public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
	            	  meettingTypeID = meetingSetParams.getType().get(position).getType_id();
	            	  mAq.id(R.id.txt_meettingtype).text(meetingSetParams.getType().get(position).getName());
	            	  listDialog.dismiss();;
	              }
	              });
			  listDialog.show();
		}
		  
	}
	
	/**
	 * Toggles the optional rows. The current state is read from the first child of
	 * wrapper_selectpeoples: visible means collapse, otherwise expand, and the link text and
	 * colour switch to match.
	 */
	private void showOrdimissMoreItem(){
		ViewGroup ViewParent = (ViewGroup) mAq.id(R.id.wrapper_selectpeoples).getView();
		ViewGroup JoinedViewParent = (ViewGroup) mAq.id(R.id.select_participation_way_wrapper).getView().getParent();
		 
		int ViewState =  View.GONE; //View.GONE; 初始值是GONE
		/******************************************************************/
		if(ViewParent.getChildAt(0).getVisibility() == View.VISIBLE ){ //当前的状态是第一个可见
			ViewState =  View.GONE;
			mAq.id(R.id.txt_showmore).text("更多操作");
			mAq.id(R.id.txt_showmore).textColorId(R.color.orange);
			
		}else{
			ViewState = View.VISIBLE;//当前的状态是第一个 不可见
			mAq.id(R.id.txt_showmore).text("收起");
			mAq.id(R.id.txt_showmore).textColorId(R.color.centry_green);
		}
		/******************************************************************/
		for(int i=0;i<ViewParent.getChildCount()-1;i++){ // 最后一行除外
			ViewParent.getChildAt(i).setVisibility(ViewState);
		}
		for(int i=0;i<JoinedViewParent.getChildCount()-1;i++){
			JoinedViewParent.getChildAt(i).setVisibility(ViewState);
		}
		((View)mAq.id(R.id.relevance_progjct_wrapper).getView().getParent()).setVisibility(ViewState);
		((View)mAq.id(R.id.meeting_remind_wrapper).getView().getParent()).setVisibility(ViewState);
		((View)mAq.id(R.id.repeat_wrapper).getView().getParent()).setVisibility(ViewState);
		
	}
	
	/**
	 * Builds one item more than there are projects: with 3 projects the array has 4 entries, and
	 * position 3 is the trailing no-project item, which resets projectID to -1. onclick only calls
	 * this when groups is non-empty.
	 */
	private void showProjectList() {
		listDialog = new ListItemDialog(getActivity());
		listDialog.setTitle("请选择项目");
		String [] items = new String[groups.size()+1];
		for(int i=0;i<groups.size();i++){
			items[i] = groups.get(i).getName();
		}
		items[items.length-1] = "无项目组";
		listDialog.setItems(items, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				if (position != groups.size()) {
					projectID = groups.get(position).getId();
					mAq.id(R.id.txt_relevance_progjct).text(groups.get(position).getName());
				} else {
					projectID = -1;
					mAq.id(R.id.txt_relevance_progjct).text("无项目组");
				}
				listDialog.dismiss();;
			}
		});
		listDialog.show();
	}
	
	/**
	 * Last rule returned by the dialog, handed back as its bundle_event_rrule argument when the
	 * dialog is opened again.
	 */
	String recurrenceRule ;
	private void showRecurrencepicker() {
		RecurrenceDialog recurrenceDialog = new RecurrenceDialog();
		
	   if (recurrenceRule != null && recurrenceRule.length() > 0) {
	      Bundle args = new Bundle();
	      args.putString("bundle_event_rrule", recurrenceRule);
	      recurrenceDialog.setArguments(args);
	    
	   }
	   recurrenceDialog.setOnRecurrenceSetListener(new RecurrenceDialog.OnRecurrenceSetListener() {
	      @Override
	      public void onRecurrenceSet(String rrule, RecurrenceDialog.RecurrenceModel recurrenceModel) {
	         recurrenceRule = rrule;
	         // An empty rule means no repetition: mLoop becomes a fresh Loop with no type set, and
	         // the label shows the no-repeat text.
	         if(recurrenceRule == null || recurrenceRule.length() == 0){
	        	    mLoop = new MeetingDetail.Loop();
	        		 mAq.id(R.id.txt_repeat).text("无");
	         }else{
	        	
	        	// mLoop is rebuilt on every confirmation, so details of an earlier rule never
	        	// carry over. A freq outside 0 to 2 leaves it with only dates and times and leaves
	        	// the label unchanged.
	        	mLoop = new MeetingDetail.Loop();
	        	// Start and end come from the labels that showTimeDialog fills in the form
	        	// YYYY-MM-DD hh:mm. Splitting on the space puts the date at index 0 and the time
	        	// at index 1, so both labels need a picked value in that form before a rule is
	        	// set.
	        	String start = mAq.id(R.id.txt_startdate).getText().toString();
	        	String end  = mAq.id(R.id.txt_enddate).getText().toString();
	        	mLoop.start_date = start.split(" ")[0];
	        	mLoop.end_date = end.split(" ")[0];
	        	
	        	mLoop.start_time = start.split(" ")[1];
	        	mLoop.end_time = end.split(" ")[1];
	        	
	        	/********************************************/
	        	
	        	switch (recurrenceModel.freq) {
	        	
				// Daily: loop_type 1, with the interval in day_data, so every 3 days gives
				// day_data 3 and a label with 3.
				case 0: //天数重复
					 mLoop.loop_type = "1";
					 mLoop.loop_day.day_value = 1;
					 mLoop.loop_day.day_data = recurrenceModel.interval;
					mAq.id(R.id.txt_repeat).text("每" + recurrenceModel.interval + "天重复");
					break;
                 case 1:  //周重复
                	 StringBuffer text = new StringBuffer();
                	 text.append("每").append(recurrenceModel.interval).append("周");
                	 
                	 // Weekly: loop_type 2, with the interval as week_value; each checked weekday
                	 // adds one entry to week_data.
                	 mLoop.loop_type = "2";
                	 mLoop.loop_week.week_value = recurrenceModel.interval;
                	 boolean [] weeklyByDayOfWeeks = recurrenceModel.weeklyByDayOfWeek;
                	 for(int i=0;i<weeklyByDayOfWeeks.length;i++){
                		 if(weeklyByDayOfWeeks[i]){
                			 MeetingDetail.Loop.LoopWeek.LoopWeekData mLoopWeekData;
                			 // Index 0 is stored as 7 and the rest keep their index, so checking
                			 // indices 0 and 2 adds 7 and 2; the monthly weekday below uses the
                			 // same mapping.
                			 if(i == 0)
                				  mLoopWeekData = new MeetingDetail.Loop.LoopWeek.LoopWeekData(7);
                			 else
                				  mLoopWeekData = new MeetingDetail.Loop.LoopWeek.LoopWeekData(i);
                			 
                			  mLoop.loop_week.week_data.add(mLoopWeekData);
                		 }
                	 }
          			// The label names only the interval, not the chosen weekdays.
          			text.append("重复");
        			mAq.id(R.id.txt_repeat).text(text.toString());
					break;
				// Monthly: loop_type 3, with month_type telling which of the two monthly forms
				// applies.
				case 2: //月重复
					
					mLoop.loop_type = "3";
					
					switch (recurrenceModel.monthlyRepeat) {
					// Same date each month: month_type 1, with the interval in month_day_value.
					case 0: //类型1 ：多少号 每月
						
						 mLoop.loop_month.month_type = 1 ;
						 mLoop.loop_month.month_day_value = recurrenceModel.interval;
						
						mAq.id(R.id.txt_repeat).text("每" + recurrenceModel.interval + "个月的同一天");
						
						break;
					// Nth weekday each month: month_type 2, with the interval in month_week_value,
					// the week ordinal in month_value and the weekday in month_data, where 0
					// becomes 7.
					case 1: //类型2 ：周几 每月
						
						 mLoop.loop_month.month_type = 2 ;
						 mLoop.loop_month.month_week_value = recurrenceModel.interval;
						 mLoop.loop_month.month_week_data.month_value = recurrenceModel.monthlyByNthDayOfWeek;
						 mLoop.loop_month.month_week_data.month_data = recurrenceModel.monthlyByDayOfWeek == 0 ? 7:recurrenceModel.monthlyByDayOfWeek;
						
						StringBuffer sb = new StringBuffer();
						sb.append("每").append(recurrenceModel.interval).append("个月的");
						// An ordinal of 5 gets the last-week wording and other ordinals are shown
						// as 第n; weekday 0 is shown as 日 and the others as their number, so
						// ordinal 2 with weekday 3 ends in 第2个星期3.
						sb.append(String.valueOf(recurrenceModel.monthlyByNthDayOfWeek == 5 ? "最后一":"第"+recurrenceModel.monthlyByNthDayOfWeek));
						sb.append("个星期").append(String.valueOf(recurrenceModel.monthlyByDayOfWeek == 0?"日":recurrenceModel.monthlyByDayOfWeek));
							
						
						mAq.id(R.id.txt_repeat).text(sb.toString());
						break;

					// Any other monthly form keeps loop_type 3 but fills no month details and
					// leaves the label unchanged.
					default:
						break;
					}
					
					break;

				}
	        	
	        	
	        	/********************************************/
	         }
	      }
	   });
	   // Shown through the support fragment manager, so the host activity must be a
	   // FragmentActivity.
	   recurrenceDialog.show(meetingCreatThiz.getSupportFragmentManager(), "recurrencePicker");
	}
	
	/**
	 * Same pattern as the other settings lists, but it also shows the toast when the settings
	 * carry no reminder list.
	 */
	private void showRemind_typeList(){
		getMeettingSettingParms();
		if(meetingSetParams==null || meetingSetParams.getRemind_type() == null  ){
			Toast.makeText(getActivity(), "会议提醒尚未初始化，请稍后再试", Toast.LENGTH_SHORT).show();
		}else{
			listDialog = new ListItemDialog(getActivity());
			listDialog.setTitle("请选择会议提醒时间");
			String [] items = new String[meetingSetParams.getRemind_type().size()];
			for(int i =0;i<meetingSetParams.getRemind_type().size();i++){
				items[i] = meetingSetParams.getRemind_type().get(i).getTitle();
			}
			  listDialog.setItems(items , new AdapterView.OnItemClickListener() {
				  @Override
	              public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
	            	  Remind_typeID = meetingSetParams.getRemind_type().get(position).getId();
	            	  mAq.id(R.id.txt_meeting_remind).text(meetingSetParams.getRemind_type().get(position).getTitle());
	            	  listDialog.dismiss();;
	              }
	              });
			  listDialog.show();
		}
		  
	}
	
	private void showTimeDialog(){
		 if (mDateTimePicker == null) {
             mDateTimePicker = new DateTimePicker(getActivity(), new DateTimePicker.OnPositiveButtonClickListener() {
                 @Override
                 public void onStartDatePositiveClick(DatePicker datePicker, TimePicker timePicker) {
            			 int currentYear = datePicker.getYear();
            		     // DatePicker months start at 0, so one is added for the 1-based DateTime.
            		     int currentMonth = datePicker.getMonth() + 1;
            		     int currentDay = datePicker.getDayOfMonth();
            		     int currentHour = timePicker.getCurrentHour();
            		     int currentMinute = timePicker.getCurrentMinute();
            		     
            		     
            		     DateTime currentDateTime = new DateTime( Integer.valueOf(currentYear),
            		    		 Integer.valueOf(currentMonth), 
            		    		 Integer.valueOf(currentDay), 
            		    		 Integer.valueOf(currentHour), 
            		    		 Integer.valueOf(currentMinute), 
            		    		 Integer.valueOf(0), 
            		    		 Integer.valueOf(0)
            		    		 );
            		     
            		     // In date4j, hh is the 24-hour hour, so 2:05 pm becomes ...14:05; seconds
            		     // and nanoseconds were set to 0 and are not printed.
            		     String dateTimeStr = currentDateTime.format("YYYY-MM-DD hh:mm",Locale.getDefault());
            		     // Written to the view chosen in onclick, so the same picker fills either
            		     // the start label or the end label.
            		     mAq.id(CurrentClickBtID).text(dateTimeStr);
                 }
             }, true);
             
            
         }
         mDateTimePicker.show();
	}
	/*******************************对外方法****************************************/
	/**
	 * 点击事件
	 * @param v
	 */
	public void onclick(View v){
		// Routes clicks from the activity's views; a view with no case here is ignored.
		switch (v.getId()) {
		// The target is set before showing because the shared picker reads CurrentClickBtID only
		// when the user confirms.
		case R.id.startdate_wrapper:{
			CurrentClickBtID = R.id.txt_startdate;
			showTimeDialog();
		}break;
		case R.id.enddate_wrapper:{
			CurrentClickBtID = R.id.txt_enddate;
			showTimeDialog();
		}break;
		case R.id.repeat_wrapper:
				showRecurrencepicker();
			break;
		// The presenter and recorder open the selector with its default extras; the attendee
		// picker allows several choices and external contacts but no departments.
		case R.id.img_selecte_meeting_presenter: {//主持人
			Intent intent = new Intent(meetingCreatThiz, ActMemberSelect.class);
			meetingCreatThiz.startActivityForResult(intent, SELECTED_MENBER_CODE_01);
		}break;
		case R.id.img_selecte_meeting_recordder:{//记录人
			Intent intent = new Intent(meetingCreatThiz, ActMemberSelect.class);
			meetingCreatThiz.startActivityForResult(intent, SELECTED_MENBER_CODE_02);
		}break;
		case R.id.img_meeting_joinedpeoples:{//参会人
			Intent intent = new Intent(meetingCreatThiz, ActMemberSelect.class);
       	    intent.putExtra("isMultiChoice", true);
       	    intent.putExtra("chose_external", true);
       	    intent.putExtra("is_select_depart", false);//只选择人  不选择部门
       	    meetingCreatThiz.startActivityForResult(intent, SELECTED_MENBER_CODE_03);
		}break;
		case R.id.meettingtype_wrapper: //会议类型
			showMeettingTypeList();
			break;
		case R.id.select_participation_way_wrapper: //参会方式
			showMeettingJoinWayList();
			break;
		case R.id.select_address_wrapper:{//参会地点
			Intent intent = new Intent(meetingCreatThiz, MeettingAddressListAct.class);
			meetingCreatThiz.startActivityForResult(intent, SELECTED_ROOM_CODE);
		}break;	
		case R.id.relevance_progjct_wrapper:
			// Clicks are ignored while the progress view is visible, that is, until the getGroups
			// reply has arrived.
			if(mAq.id(R.id.approvalprocessitem_progress).getView().getVisibility() == View.GONE){
				if (groups.size() == 0) {
						Toast.makeText(getActivity(), "暂未找到相应项目组", Toast.LENGTH_SHORT).show();
				}else{
					showProjectList();
				}
			}
			break;
		case R.id.meeting_remind_wrapper: //会议提醒
			showRemind_typeList();
			break;
		case R.id.txt_showmore:
			showOrdimissMoreItem();
			break;
		default:
			break;
		}
	}
	/**
	 * Merges the members returned from ActMemberSelect into memberSet and shows the merged set in the
	 * text view. The intent must carry "selectMembers". A null or empty selection leaves memberSet
	 * unchanged.
	 */
	protected  void paseSelectPeople( HashSet<SortModel> memberSet ,Intent intent,TextView namesView){
		HashSet<SortModel>   selectedMembers  =(HashSet<SortModel>)intent.getExtras().getSerializable("selectMembers");
	       
		if(selectedMembers == null || selectedMembers.size() == 0){
			return;
		}
		// 过滤算法
		for(SortModel existing : memberSet){
   			for(SortModel  selected : selectedMembers){
   				if(existing.getType() == selected.getType()){
   					if(existing.getType() == 0 || existing.getType() == 3){
   						if(existing.getMember_id().equals(selected.getMember_id())){
   							selected.setUserful(false);
   						}
   					}else if (existing.getType() == 1){
   						if(existing.getDepartment_id().equals(selected.getDepartment_id())){
   							selected.setUserful(false);
   						}
   					}else if (existing.getType() == 2){
   						if(existing.getGroup_id().equals(selected.getGroup_id())){
   							selected.setUserful(false);
   						}
   					}
   					
   				}
   			}
   		}
	    // Only entries still flagged as usable are added; the flag was changed on the selected
	    // objects themselves.
	    for(SortModel selected : selectedMembers){
	    	if(selected.isUserful()){
	    		memberSet.add(selected);
	    	}
	    }
	    // The label is rebuilt from the whole merged set, not only from the new picks.
	    RichText_Namelist.PaseNameList(namesView, memberSet, true);
	}
	
	/**
	 * Returns the in-memory settings, or parses the cached JSON once and keeps the result. It
	 * returns null when nothing has been cached yet, which the dialogs treat as not ready.
	 */
	public MeettingSeettingBean getMeettingSettingParms() {
		MeettingSeettingBean mSeettingParams = null;
		if (meetingSetParams != null) {
			mSeettingParams = meetingSetParams;
		} else {
			SharedPreferences mParmsCake = meetingCreatThiz.getSharedPreferences(
					MeetingCreatNewUtil.SharedPreferenceCake,
					Context.MODE_PRIVATE);
			String jsonParmsStr = mParmsCake.getString(
					MeetingCreatNewUtil.SHPF_KEY, null);
			if (jsonParmsStr != null) {
				meetingSetParams = new Gson().fromJson(jsonParmsStr,
						MeettingSeettingBean.class);
				mSeettingParams = meetingSetParams;
			}
		}
		return mSeettingParams;
	}
	/*******************************getter setter*************************************/
	int getProjectID() {
		// Each getter returns -1 for a choice not yet made; the setters let the activity preset a
		// value.
		return projectID;
	}
	void setProjectID(int projectID) {
		this.projectID = projectID;
	}
	
	int getMeettingTypeID() {
		return meettingTypeID;
	}
	void setMeettingTypeID(int meettingTypeID) {
		this.meettingTypeID = meettingTypeID;
	}
	
	int getMeettingJoinWayID() {
		return MeettingJoinWayID;
	}
	void setMeettingJoinWayID(int meettingJoinWayID) {
		MeettingJoinWayID = meettingJoinWayID;
	}
	
	int getRemind_typeID() {
		return Remind_typeID;
	}
	void setRemind_typeID(int remind_typeID) {
		Remind_typeID = remind_typeID;
	}
	
	/**
	 * Null until a recurrence has been confirmed or setLoop is called.
	 */
	MeetingDetail.Loop getLoop() {
		return mLoop;
	}
	void setLoop(MeetingDetail.Loop loop){
		this.mLoop = loop;
	}
}
