/*
 * Fills the meeting create/edit screen and decides from the launching intent whether it starts
 * blank or preloaded. If the intent carries a MeetingDetailBean extra, it is shown at once.
 * Otherwise a nonzero meeting_id extra starts a detail request whose parsed reply is shown the
 * same way, and a zero or absent id leaves a new meeting with default times. initDatas writes the
 * record into the views and appends people to the activity's presenter, recordder and joinPeople
 * lists. It also hands type, join way, project, remind and loop values to the activity's
 * MeetingCreatNewActUtil, so those lists and that helper must exist before this class is
 * constructed.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.email.RichText_Namelist;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.meetingroom.MeetingDetail;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.DateTools;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.sortlistview.SortModel;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingCreatNewEditUtil {

	/**
	 * Weekday labels starting with Monday; a weekly loop entry with id 1 maps to index 0 and id 7
	 * maps to index 6.
	 */
	private String [] mWeeks = new String[]{"星期一","星期二","星期三","星期四","星期五","星期六","星期日"}; 
	/**
	 * Set only by initDatas, so it stays false while the screen is creating a new meeting.
	 */
	boolean isTheUpdate = false;
	/**
	 * Zero means there is no existing meeting; it becomes the loaded meeting's id once initDatas
	 * runs.
	 */
	private int meettingID = 0 ;
	private AQuery mAq;
	MeetingDetailBean bean  ;
	private MeetingCreatNewAct meetingCreatThiz;
	
	public MeetingCreatNewEditUtil(MeetingCreatNewAct meetingCreatNewAct,AQuery aq) {
		meetingCreatThiz = meetingCreatNewAct;
		 this.mAq = aq;
		 bean = (MeetingDetailBean) meetingCreatThiz.getIntent().getSerializableExtra("MeetingDetailBean");
		 if(bean == null){
			 meettingID = meetingCreatThiz.getIntent().getIntExtra("meeting_id", 0);
			//没有带bean 也没有带id 就是新建会议
			 if (meettingID == 0) {
				 // The default start is one hour ahead (3600*1000 = 3,600,000 ms) and the default
				 // end is two hours ahead (3600*2000 = 7,200,000 ms); both products fit in an int
				 // before being added to the long clock value.
				 aq.id(R.id.txt_startdate).text(DateTools.getFormatDate( System.currentTimeMillis()+3600*1000, "yyyy-MM-dd HH:mm"));
				 aq.id(R.id.txt_enddate).text(DateTools.getFormatDate( System.currentTimeMillis()+3600*2000, "yyyy-MM-dd HH:mm"));
			}else{
				//带了id 但是没有带bean 找后台获取该会议数据
				getDetailDatas();
			}
		 }else{
			 //带了bean 来自页面传递过来的
			try {
				  initDatas();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	private Activity getActivity(){
		return meetingCreatThiz;
	}
	/**
	 * Requests the meeting's details asynchronously; the progress indicator shown here is hidden
	 * first thing in the callback, whatever the outcome.
	 */
	private void getDetailDatas() {
		HashMap<String, Object> parag = new HashMap<String, Object>();
		parag.put("token", Login_util.getInstance().getToken(getActivity()));
		parag.put("source", "3");
		parag.put("version", "21");
		parag.put("meeting_id", meettingID);
		mAq.id(R.id.pub_progress).visibility(View.VISIBLE);
		mAq.ajax(HttpAddress.MEETING_DETIAL, parag, String.class, new AjaxCallback<String>(){

			@Override
			public void callback(String url, String object,
					AjaxStatus status) {
				Log.i("=---MEETING_DETIAL----", String.valueOf(object));
				mAq.id(R.id.pub_progress).visibility(View.GONE);
			try{
				// A null body means no usable reply arrived, so the screen is closed rather than
				// left unfilled.
				if (object == null) {
					Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
					meetingCreatThiz.finish();
				} else {
				  // Drops any byte order mark characters, which would otherwise stop JSONObject
				  // from parsing the text.
				  object = object.replace("\ufeff", "");
					JSONObject jsonObject = new JSONObject(object);
					// Only code 0 loads the record; any other code is shown through
					// ShowServiceMessage, and the screen stays open with its fields unfilled.
					if (jsonObject.getInt("code") == 0) {
						  Gson gson = new Gson();
						 bean = gson.fromJson(jsonObject.getString("data"), MeetingDetailBean.class);
						 initDatas();
					} else {
						ShowServiceMessage.Show(getActivity(),
								jsonObject.getString("code"));
					}
				}
			}catch(JSONException e1){
				// Malformed JSON, or a missing code or data key, lands here and closes the screen.
				Toast.makeText(getActivity(), "数据解析错误", Toast.LENGTH_SHORT).show();
				meetingCreatThiz.finish();
				e1.printStackTrace();
			}
			}
		});
		
	}
	/**
	 * Needs bean to be set; the constructor calls it for an intent-supplied bean, and the detail
	 * callback calls it after parsing the reply.
	 */
	private void initDatas() throws JSONException {
	          /*判断 bean 就做修改
	           * ----------*/
		      isTheUpdate = true;
			 meettingID = bean.getMeeting_id();
			 
			 mAq.id(R.id.edit_subject).text(bean.getTitle());
			 mAq.id(R.id.edit_meettingstate).text(bean.getContent());
			 // Timestamps are in seconds, so they are multiplied by 1000 to give the milliseconds
			 // the formatter is given elsewhere in this class.
			 mAq.id(R.id.txt_startdate).text(DateTools.getFormatDate(bean.getStart_timetamp()*1000	, "yyyy-MM-dd HH:mm"));
			 mAq.id(R.id.txt_enddate).text(DateTools.getFormatDate(bean.getEnd_timetamp()*1000,  "yyyy-MM-dd HH:mm"));
			
				 Gson gson = new Gson();
				 if (bean.getEmcee_info() != null) {
					 // The member object is round-tripped through Gson into a JSONObject so its
					 // fields can be read with optString and optInt, which give "" and 0 when a
					 // key is missing.
					 JSONObject jsonObject = new JSONObject(gson.toJson(bean.getEmcee_info() ));
					 SortModel sortModel = new SortModel();
					 sortModel.setMember_name(jsonObject.optString("member_name"));
					 sortModel.setMember_id(jsonObject.optInt("member_id")+"");
					 // Appends to the activity's list rather than replacing it.
					 meetingCreatThiz.presenter.add(sortModel);
					 
					 RichText_Namelist.PaseNameList
					 (mAq.id(R.id.txt_selecte_meeting_presenter).getTextView(), 
							 meetingCreatThiz.presenter, true);
					}
				 if (bean.getNoter_info() != null) {
					 JSONObject jsonObject = new JSONObject(gson.toJson(bean.getNoter_info() ));
					 SortModel sortModel = new SortModel();
					 sortModel.setMember_name(jsonObject.optString("member_name"));
					 sortModel.setMember_id(jsonObject.optInt("member_id")+"");
					 
					 meetingCreatThiz.recordder.add(sortModel);
					 
					  RichText_Namelist.PaseNameList
					 (mAq.id(R.id.txt_selecte_meeting_recordder).getTextView(), 
							 meetingCreatThiz.recordder, true) ;
					
				}
				 if (bean.getMeeting_members_info() != null) {
					List<MeetingListItemBean.Members_info> list =  bean.getMeeting_members_info();
					 for (MeetingListItemBean.Members_info info : list) {
						 SortModel sortModel = new SortModel();
						 sortModel.setMember_name(info.getMember_name());
						 sortModel.setMember_id(info.getMember_id()+"");
						 
						 meetingCreatThiz.joinPeople.add(sortModel);
						  // The name list view is redrawn on each pass with the list built so far,
						  // so the last pass shows every member.
						  RichText_Namelist.PaseNameList
						 (mAq.id(R.id.txt_meeting_joinedpeoples).getTextView(),
								 meetingCreatThiz.joinPeople, true);
						
					}
					
				}
				meetingCreatThiz.MeetingCreatNewActUtil.setMeettingTypeID(bean.getType_id());
				mAq.id(R.id.txt_meettingtype).text(bean.getType_name());
				
				meetingCreatThiz.MeetingCreatNewActUtil.setMeettingJoinWayID(bean.getMeeting_type());
				mAq.id(R.id.txt_room_name).text(bean.getMeeting_type_name());
				mAq.id(R.id.edit_meettingid).text(bean.getMeeting_code());
				
				
				meetingCreatThiz.MeetingCreatNewActUtil.setProjectID(bean.getProject_id());
				mAq.id(R.id.txt_relevance_progjct).text(bean.getProject());
				
				// remind is kept as text and must hold a decimal integer for parseInt here.
				meetingCreatThiz.MeetingCreatNewActUtil.setRemind_typeID(Integer.parseInt(bean.getRemind()));
				mAq.id(R.id.txt_meeting_remind).text(bean.getRemind_name());
				mAq.id(R.id.txt_metting_address).text(bean.getMeeting_address());
				meetingCreatThiz.roomAddressID = bean.getMeeting_room_id();
				
			//if显示重复信息
				 if(bean.getMeeting_loop() != null){
					 
				 MeetingDetail.Loop aLoop= bean.getMeeting_loop();
					
					// A missing or empty loop_type means no repetition, so the repeat view and the
					// helper's loop are left untouched; loop_type 1 reads loop_day, 2 reads
					// loop_week and 3 reads loop_month.
					if (bean != null && aLoop.loop_type!= null&& !aLoop.loop_type.equals("" )) {
						
						switch (Integer.valueOf(aLoop.loop_type)) {
						case 1:
								// day_value 2 shows the every-workday label, and 1 shows every N
								// days with N taken from day_data; other values leave the view as
								// it was.
								if(aLoop.loop_day.day_value == 2){
									mAq.id(R.id.txt_repeat).text("每个工作日");
								}else if (aLoop.loop_day.day_value == 1) {
									mAq.id(R.id.txt_repeat).text("每"+aLoop.loop_day.day_data+"天重复");
								}
							
							break;
						case 2:
							StringBuffer buffer = new StringBuffer();
							// Example: week_value 2 with week_data ids 1 and 3 builds 每2周,星期一,星期三,
							// then the trailing comma is removed and 重复 appended, giving
							// 每2周,星期一,星期三重复.
							buffer.append("每").append(aLoop.loop_week.week_value+"").append("周,");
							for (MeetingDetail.Loop.LoopWeek.LoopWeekData data : aLoop.loop_week.week_data) {
								buffer.append(mWeeks[data.id-1]).append(",");
							}
							buffer.deleteCharAt(buffer.length()-1);
							buffer.append("重复");
							mAq.id(R.id.txt_repeat).text(buffer.toString());
							break;
						case 3:
								StringBuffer buffer1 = new StringBuffer();
								buffer1.append("每");
								// month_type 1 builds every N months on day D from the day fields;
								// any other value builds every N months on the Wth week plus
								// month_data from the week fields.
								if(aLoop.loop_month.month_type == 1){
								     //每个几个月的第几日
									buffer1.append(aLoop.loop_month.month_day_value);
									buffer1.append("个月的").append("第").append(aLoop.loop_month.month_day_data).append("日");
								}else {
									//month_week
									buffer1.append(aLoop.loop_month.month_week_value);
									buffer1.append("个月的").append("第"+aLoop.loop_month.month_week_data.month_value).append("个星期").append(aLoop.loop_month.month_week_data.month_data);
							     //4个月的 第几个星期 第几天
								}
								mAq.id(R.id.txt_repeat).text(buffer1.toString());
							break;
						default:
							break;
						}
						// Runs for every non-empty loop_type, including values the switch does not
						// label.
						meetingCreatThiz.MeetingCreatNewActUtil.setLoop(bean.getMeeting_loop());
					}
			}
		
	}

	/**
	 * Returns 0 for a new meeting, or the loaded meeting's id once initDatas has run; before a
	 * fetched reply arrives, it is the id taken from the intent.
	 */
	int getMeettingID() {
		return meettingID;
	}
	
}
