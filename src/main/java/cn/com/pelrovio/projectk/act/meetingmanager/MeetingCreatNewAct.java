/*
 * Collects a meeting form, validates it, and posts it to the server to create a meeting, or to
 * update one when the edit helper reports isTheUpdate. The presenter, recorder and participant
 * sets and the room id are filled in onActivityResult from picker screens; the type, join way,
 * project, loop and reminder values are read from MeetingCreatNewUtil at submit time. The confirm
 * button in the title bar calls submitMeeting, and a success response closes the activity with
 * RESULT_OK.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ProgressDialogUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.sortlistview.SortModel;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingCreatNewAct extends BaseActivity{

	AQuery mAq;
	MeetingCreatNewUtil MeetingCreatNewActUtil;
	MeetingCreatNewEditUtil meetingCreatNewEditUtil;
	/**
	 * These sets are written by onActivityResult and read by submitMeeting; an empty set blocks
	 * submission.
	 */
	protected 		HashSet<SortModel> presenter = new HashSet<SortModel>();
	protected 	HashSet<SortModel> recordder = new HashSet<SortModel>();
	protected 	HashSet<SortModel> joinPeople = new HashSet<SortModel>();
	/**
	 * Stays 0 until a room is picked, and 0 is then sent as meeting_room_id.
	 */
	int roomAddressID = 0;
 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.meetingmanager_creatnew);
		super.onCreate(savedInstanceState);
		
		mAq = new AQuery(this);
		// Both helpers share this activity and its AQuery.
		MeetingCreatNewActUtil = new MeetingCreatNewUtil(this,mAq);
		meetingCreatNewEditUtil =new MeetingCreatNewEditUtil(this,mAq);
		
		setTitle(R.string.create_meeting); 
		
		initWidget();
	}
	
	private void initWidget()
	{ 
		
		setRightButtonListener(R.drawable.button_ensure_xml, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitMeeting();
			}
		});
	}
	
	/**
	 * Forwards clicks to MeetingCreatNewUtil, which decides what each view does.
	 */
	public void onclick(View v) {
		MeetingCreatNewActUtil.onclick(v);
	}
	
	private void submitMeeting()
	{
		String subject = mAq.id(R.id.edit_subject).getText().toString(); 
		String startDate = mAq.id(R.id.txt_startdate).getText().toString(); 
		String endDate = mAq.id(R.id.txt_enddate).getText().toString(); 
		String content = mAq.id(R.id.edit_meettingstate).getText().toString(); 
		// -1 from these getters means nothing was chosen; the checks below reject that for type
		// and join way, but projectID is sent as returned.
		int meettingTypeID = MeetingCreatNewActUtil.getMeettingTypeID(); 
    	
		int meettingJoinWayID = MeetingCreatNewActUtil.getMeettingJoinWayID(); 
    	int projectID = MeetingCreatNewActUtil.getProjectID();
    	
    	// Checks run in order and only the first failure is shown. The address is required only
    	// when the join-way label contains 现场会议.
    	if (subject.equals(""))
		{
			Toast.makeText(getActivity(), "会议主题不能为空", Toast.LENGTH_SHORT).show();
		}
    	else if (content.equals(""))
    	{
    		Toast.makeText(getActivity(), "会议说明不能为空", Toast.LENGTH_SHORT).show();
    	}
    	else if(meettingJoinWayID == -1)
    	{
    		Toast.makeText(getActivity(), "参会方式不能为空", Toast.LENGTH_SHORT).show();
    	}
    	else if (meettingTypeID == -1)
    	{
    		Toast.makeText(getActivity(), "会议类型不能为空", Toast.LENGTH_SHORT).show();
    	}
    	else if (mAq.id(R.id.txt_room_name).getText().toString().contains("现场会议") &&
    			mAq.id(R.id.txt_metting_address).getText().toString().equals("") )
    	{
    		Toast.makeText(getActivity(), "会议地址不能为空", Toast.LENGTH_SHORT).show();
    	}
    	else if(presenter.size() == 0)
    	{ 
			Toast.makeText(getActivity(), "请选择会议主持人", Toast.LENGTH_SHORT).show();  
    	}
    	
    	else if(joinPeople.size() == 0)
    	{ 
			Toast.makeText(getActivity(), "请添加参会人员", Toast.LENGTH_SHORT).show();  
    	}
    	else if(recordder.size() == 0)
    	{
			Toast.makeText(getActivity(), "请添加记录人员", Toast.LENGTH_SHORT).show(); 
    	}
    	
    	else 
    	{
    		
    		Map<String, Object> params = new HashMap<String, Object>();
			params.put("token", Login_util.getInstance().getToken(getActivity()));
			params.put("source", "3");
			params.put("version", "21");
			params.put("title", subject);
			params.put("content", content);
			params.put("start_time", startDate);
			params.put("end_time", endDate);
			// The set is known to be non-empty here; with several presenters, HashSet iteration
			// order decides which one is sent.
			params.put("emcee_id", presenter.iterator().next().getMember_id());
			// noter_id is left out when more than one recorder was picked; zero recorders were
			// already rejected above.
			if (recordder.size() == 1)
			{
				params.put("noter_id", recordder.iterator().next().getMember_id());
			}
			params.put("type_id", meettingTypeID);
	    	String peopleJoined = "";
			for (SortModel model : joinPeople)
			{
				// Builds a comma-separated id list: for ids 5 and 9 the loop gives "5,9," and the
				// substring below trims it to "5,9", in HashSet iteration order. joinPeople is
				// non-empty here, so the substring end is never -1.
				peopleJoined += model.getMember_id()+",";
			}
	    	params.put("meeting_members", peopleJoined.substring(0, peopleJoined.length()-1)); 
	    	
	    	params.put("meeting_room_id", roomAddressID); 
	    	params.put("meeting_address", mAq.id(R.id.txt_metting_address).getText().toString()); 
			
	    	params.put("meeting_code", mAq.id(R.id.edit_meettingid).getText().toString()); 
	    	params.put("project_id", projectID); 
	    	params.put("meeting_type", meettingJoinWayID); //参会方式
	    	
			// The loop setting is turned into JSON text with Gson before sending.
			params.put("loop", new Gson().toJson(MeetingCreatNewActUtil.getLoop()));
			params.put("remind", MeetingCreatNewActUtil.getRemind_typeID());
			
			ProgressDialogUtils.showProgress("提交会议中 ...", getActivity());
			 
			String requestURL =  HttpAddress.MEETING_ADD_DO; 
			// The same params go to the update endpoint, plus meeting_id from the edit helper.
			if(meetingCreatNewEditUtil.isTheUpdate)
			{
				params.put("meeting_id", meetingCreatNewEditUtil.getMeettingID());
				requestURL =  HttpAddress.MEETING_UPDATE_DO; 
			}
			mAq.ajax(requestURL, params, String.class,new AjaxCallback<String>(){
				
				@Override
				public void callback(String url, String json, AjaxStatus status) 
				{
					Log.i("======MEETING_ADD_DO========", String.valueOf(json));
					// The dialog is hidden before any parsing, so it closes even when the response
					// is null or malformed; in those cases nothing else is shown and the form
					// stays open.
					ProgressDialogUtils.hideProgress();
					if (json != null) 
					{
						// A leading byte order mark would stop JSONObject from parsing the text.
						json = json.replace("\uFEFF", "");//去掉BOM头
						JSONObject json_object ;  
						try {
							json_object = new JSONObject(json); 
							int c = json_object.getInt("code");
							if (c != 0)
							{
								// Any nonzero code is passed as a string to ShowServiceMessage,
								// and the activity stays open for another try.
								ShowServiceMessage.Show(getActivity(), json_object.getString("code"));
							}
							else 
							{
								if(meetingCreatNewEditUtil.isTheUpdate)
								{
									Toast.makeText(getActivity(), "会议修改成功", Toast.LENGTH_SHORT).show();

								}
								else
								{
									Toast.makeText(getActivity(), "会议创建成功", Toast.LENGTH_SHORT).show();
									
								}
								// RESULT_OK tells the launching screen the meeting was saved.
								MeetingCreatNewAct.this.setResult(RESULT_OK);
								MeetingCreatNewAct.this.finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} 
						
					}
				}

			});
    	}
	
	}
	
	
	
	

	
	
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	if (resultCode == RESULT_OK) 
    	{ 
    		if (requestCode == MeetingCreatNewUtil.SELECTED_MENBER_CODE_01)
    		{
        		// Presenter and recorder picks replace the previous selection before the new data
        		// is parsed in.
        		presenter.clear();
        		MeetingCreatNewActUtil.paseSelectPeople(presenter,data,mAq.id(R.id.txt_selecte_meeting_presenter).getTextView());

    		}
    		else  if (requestCode == MeetingCreatNewUtil.SELECTED_MENBER_CODE_02)
    		{
    			recordder.clear();
    			MeetingCreatNewActUtil.paseSelectPeople(recordder,data,mAq.id(R.id.txt_selecte_meeting_recordder).getTextView());
    		}
    		else if (requestCode == MeetingCreatNewUtil.SELECTED_MENBER_CODE_03)
    		{
    			// Participants are not cleared first, so each pick adds to the current set.
    			MeetingCreatNewActUtil.paseSelectPeople(joinPeople,data,mAq.id(R.id.txt_meeting_joinedpeoples).getTextView());
    		} 
    		else if (requestCode == MeetingCreatNewUtil.SELECTED_ROOM_CODE)
    		{
    			// Falls back to 0 when the extra is missing; the address text set here is what
    			// submitMeeting sends as meeting_address.
    			roomAddressID = data.getIntExtra("meeting_room_id", 0);
    			mAq.id(R.id.txt_metting_address).text(data.getStringExtra("meeting_address"));
    		} 
		}
	}
	

}
