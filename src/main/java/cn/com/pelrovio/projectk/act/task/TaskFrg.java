/*
 * Shows a paged, pull-to-refresh list of tasks fetched from the server, with the concrete subclass
 * supplying the adapter. The subclass also decides which task type is requested. Pulling down
 * resets the offset and reloads, while pulling up appends the next page. On a long press of an
 * open task (status 0), tab 0 offers a feedback dialog that marks the task complete. Tab 1 offers
 * either a reminder or a deadline extension through a date-time picker. Every server call uses the
 * same response handling, and a successful call patches the cached row and redraws the list.
 */
package cn.com.pelrovio.projectk.act.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.clocking.DateTimePicker;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.approvalprocess.ApprovalDialog;
import cn.com.pelrovio.projectk.domain.TaskBean;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.M_Dialog;
import com.example.androidwidgetlibrary.dialog.M_Dialog.M_DialogClick;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor takes arguments, so lint's fragment-constructor check is suppressed; tab, title
 * and type live only in fields.
 */
@SuppressLint("ValidFragment")
public abstract class TaskFrg extends Fragment{
	
	AQuery aq;
	ArrayList<TaskBean> listDatas;
	PullToRefreshListView mListview;
	BaseAdapter adapter;
	TextView title_text;
	private DateTimePicker mDateTimePickerForSetTime;
	
	/**
	 * Row offset of the next page to request: reset to 0 by a pull-down and advanced by pageSize
	 * after each non-empty load.
	 */
	private int offset = 0;
	private final  int pageSize = 15;
    /**
     * Selects the long-press action: 0 opens the completion dialog, 1 opens the remind/extend
     * choice, and any other value does nothing.
     */
    private  int tab;
    private  String title;
    /**
     * Task type sent with every list request; onActivityResult also compares it with
     * TaskAct.TYPE_ALLOCATED_TASK.
     */
    int type;
    /**
     * Raw list position of the last long-pressed row, header row included; the picker callback
     * subtracts one to reach the data index.
     */
    int position = 0;
   public TaskFrg(int tab, String title, int type){
    	this.tab = tab;
    	this.title = title;
    	this.type = type;
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.taskfrg, null);
		// initView has to run first, since it creates mListview, which setAdapter receives.
		initView(view);
		setAdapter(mListview);
		// Triggers the header refresh, which runs the pull-down handler and so loads the first
		// page.
		mListview.setRefreshing();
		return view;
	}
	
	public abstract void setAdapter(PullToRefreshListView lv);
   
	public void initView(View view){
		aq = new AQuery(view);
		aq.id(R.id.public_back_homepage).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				((TaskAct)getActivity()).showSlidmenuMenu();
			}
		});
		title_text = aq.id(R.id.main_settext).getTextView();
		title_text.setText(title);
		mListview = (PullToRefreshListView) aq.id(R.id.task_listview).getView();
		mListview.setOnRefreshListener(new OnRefreshListener2<ListView>(){
			@Override
			public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
	            String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
	            // A pull-down always starts again from the first page; getDatas clears the list
	            // when offset is 0.
	            offset = 0;
				getDatas(type);
			}
			@Override
			public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
	            String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull-up keeps the current offset, so the next page is appended.
				getDatas(type);
			}
		});
		mListview.getRefreshableView().setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The pull-to-refresh list counts its header as row 0, so data index = position -
				// 1. Only tasks whose status is 0 react to a long press.
				if(listDatas.get(position-1).getStatus() == 0){
					TaskFrg.this.position = position;
					// The task's current end time is stored for the extension check in
					// mPositivelistener and also preset in the picker.
					endTime = new DateTime(listDatas.get(position-1).getEnd_datetime());
					mDateTimePickerForSetTime.setmDefaultDate(endTime);
					if(tab == 0){
						getCompleteDialog(position-1);
					}else {
						if(tab == 1){
							ChooseDialog(position-1);
						}
					}
				}
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		// Created once per view; the long-press handler later sets its default date and
		// ChooseDialog shows it.
		mDateTimePickerForSetTime = new DateTimePicker(getActivity(), "将该任务截止日期延至", mPositivelistener, 1);
		aq.id(R.id.public_new).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), Task_newAct.class);
				// Request code 100; onActivityResult does not check it and acts on any RESULT_OK.
				startActivityForResult(intent, 100);
			}
		});
	}
	
  
	M_Dialog chooseDialog;
	/**
	 * position here is already a data index. OK sends a reminder, and Cancel opens the extension
	 * picker.
	 */
	public void ChooseDialog(final int position){
		chooseDialog = new M_Dialog(getActivity());
		chooseDialog.setTitle(R.string.prompt);
		chooseDialog.setMessage(R.string.choose);
		chooseDialog.setOK(R.string.remind, new M_DialogClick() {
			
			@Override
			public void click(Dialog arg0, View arg1) {
				chooseDialog.dismiss();
				Remind(position);
				// The spinner started here is stopped by Remind's callback.
				ProgressBar_util.startProgressDialog(getActivity());	
			}
		});
		chooseDialog.setCancel(R.string.extension , new M_DialogClick() {
			
			@Override
			public void click(Dialog arg0, View arg1) {
				chooseDialog.dismiss();
				mDateTimePickerForSetTime.show(getActivity().getSupportFragmentManager().beginTransaction(), "picker");
			}
		});
		chooseDialog.show();
	}
	
	private DateTime mSetDateTime;
	DateTime endTime;
	/**
	 * date4j pattern that trims a value to minutes, so any seconds are dropped before the times
	 * are compared and sent.
	 */
	private static final String    DATETIME_FORMAT ="YYYY-MM-DD hh:mm";
	/**
	 * Handles the extension picker's confirm. It builds a DateTime from the pickers and rejects
	 * anything not strictly later than endTime.
	 */
	DateTimePicker.OnPositiveButtonClickListener mPositivelistener = new DateTimePicker.OnPositiveButtonClickListener() {
		
		@Override
		public void onStartDatePositiveClick(DatePicker datePicker,
				TimePicker timePicker) {
			int mSetYear = datePicker.getYear();
			// DatePicker months are zero-based, while date4j expects 1 to 12.
			int mSetMonth = datePicker.getMonth()+1;
			int mSetDay = datePicker.getDayOfMonth();		

			int mSetHour = timePicker.getCurrentHour();
			int mSetMinute = timePicker.getCurrentMinute();		
			mSetDateTime = new DateTime(mSetYear, mSetMonth, mSetDay, mSetHour, mSetMinute, 0, 0); 			
			mSetDateTime.format(DATETIME_FORMAT, Locale.getDefault());		
			System.out.println("延长至："+ mSetDateTime.toString());
			System.out.println("原来的完成时间"+ endTime.toString());
			// The chosen time is formatted and parsed again so it compares at minute precision. If
			// it equals the original end time, compareTo returns 0 and only the toast is shown.
			if(endTime.compareTo(new DateTime(mSetDateTime.format(DATETIME_FORMAT, Locale.getDefault()))) >= 0)
				Toast.makeText(getActivity(), "延期之后的时间不能早于或等于原完成时间", Toast.LENGTH_LONG).show();
			else {
				// position still holds the raw list row, so one is subtracted to get the data
				// index that Delay expects.
				Delay(position-1, mSetDateTime.format(DATETIME_FORMAT, Locale.getDefault()));
				ProgressBar_util.startProgressDialog(getActivity());
			}
		}
		
		@Override
		public void onEndDatePositiveClick(DatePicker DatePicker,
				TimePicker TimePicker) {
			
		}
	};
	/**
	 * Sends the completion with the feedback text for the task at data index position. On success,
	 * only the local status is set to 1; the list is not reloaded.
	 */
	public void Complete(final int position, String feedback){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("task_id", listDatas.get(position).getTask_id());
		params.put("feedback", feedback);
		aq.ajax(HttpAddress.TASKSETTING, params, String.class, new AjaxCallback<String>(){

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				ProgressBar_util.stopProgressDialog();
				// A null body means the request itself failed; the error background is shown and
				// the list is left as it was.
				if(json==null){
					Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
					mListview.setFailureLoadBg(R.drawable.pub_connectfailed, "网络请求失败");
					return;
				}
				Log.e("========comple========", json);
				try {
					JSONObject job ;
					// If the body does not parse, it is parsed again without its first character,
					// for responses with one stray leading character. A second failure reaches the
					// outer catch and is only printed.
					try{
						 job = new JSONObject(json);
					}catch(Exception e){
						 job = new JSONObject(json.substring(1));
					}
					// A non-zero code is passed as a string to ShowServiceMessage, which shows the
					// server's message.
					if(job.getInt("code") != 0)
						ShowServiceMessage.Show(getActivity(), job.getString("code"));
					else{
						Toast.makeText(getActivity(), R.string.success, Toast.LENGTH_SHORT).show();
						listDatas.get(position).setStatus(1);
						adapter.notifyDataSetChanged();								
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * end_time is the minute-precision string from the picker. On success it replaces the cached
	 * end_datetime, so the next long press compares against the new deadline.
	 */
	public void Delay(final int position, final String end_time){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("task_id", listDatas.get(position).getTask_id());
		params.put("end_time", end_time);
		System.out.println("token:" + Login_util.getInstance().getToken(getActivity()));
		System.out.println("task_id:" + listDatas.get(position).getTask_id());
		System.out.println("end_time" + end_time);
		aq.ajax(HttpAddress.DELAY, params, String.class, new AjaxCallback<String>(){

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				ProgressBar_util.stopProgressDialog();
				if(json==null){
					Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
					mListview.setFailureLoadBg(R.drawable.pub_connectfailed, "网络请求失败");
					return;
				}
				Log.e("========DELAY========", json);
				try {
					JSONObject job ;
					try{
						 job = new JSONObject(json);
					}catch(Exception e){
						 job = new JSONObject(json.substring(1));
					}
					if(job.getInt("code") != 0)
						ShowServiceMessage.Show(getActivity(), job.getString("code"));
					else{
						Toast.makeText(getActivity(), R.string.delaysuccess, Toast.LENGTH_SHORT).show();
						listDatas.get(position).setEnd_datetime(end_time);
						adapter.notifyDataSetChanged();
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Asks the server to remind the assignee of the task at data index position. The local row is
	 * not changed on success.
	 */
	public void Remind(int position){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("task_id", listDatas.get(position).getTask_id());
		aq.ajax(HttpAddress.SEND_TIP, params, String.class, new AjaxCallback<String>(){

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				ProgressBar_util.stopProgressDialog();
				if(json==null){
					Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
					mListview.setFailureLoadBg(R.drawable.pub_connectfailed, "网络请求失败");
					return;
				}
				Log.e("========SEND_TIP========", json);
				try {
					JSONObject job ;
					try{
						 job = new JSONObject(json);
					}catch(Exception e){
						 job = new JSONObject(json.substring(1));
					}
					if(job.getInt("code") != 0)
						ShowServiceMessage.Show(getActivity(), job.getString("code"));
					else{
						Toast.makeText(getActivity(), R.string.remindsucces, Toast.LENGTH_SHORT).show();						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public void getCompleteDialog(final int position){
		// Confirming passes the dialog's text straight to Complete as the feedback.
		final ApprovalDialog dialog = new ApprovalDialog(getActivity(), true);
		dialog.setConfirmCallBack(new ApprovalDialog.ConfirmCallBack() {
			
			@Override
			public void clickdo(String msg) {
				Complete(position, msg);
			}
		});
		dialog.show();
		dialog.setTitle("设置任务完成");
	}
	
	/**
	 * The parameter shadows the field; callers pass the field itself. The request carries the
	 * current offset and an empty group_id.
	 */
	public void getDatas(int type){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("offset", offset);
		params.put("group_id", "");
		params.put("type", type);
		System.out.println("type:" + type );
		aq.ajax(HttpAddress.TASKINDEX, params, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				// These run first on every response, including failures, so the refresh indicator
				// always stops and both pull directions are enabled again.
				mListview.setMode(Mode.BOTH);
				mListview.onRefreshComplete();
				if(json==null){
					Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
					mListview.setFailureLoadBg(R.drawable.pub_connectfailed, "网络请求失败");
					return;
				}
				Log.e("========Task========", json);
				try {
					JSONObject job ;
					try{
						 job = new JSONObject(json);
					}catch(Exception e){
						 job = new JSONObject(json.substring(1));
					}
					if(job.getInt("code") != 0)
						ShowServiceMessage.Show(getActivity(), job.getString("code"));
					else{
						mListview.setVisibility(View.VISIBLE);
						JSONArray jarray = job.getJSONArray("data");
						// An empty page shows a toast, but rows already loaded are kept unless
						// offset is 0.
						if(jarray.length() == 0) Toast.makeText(getActivity(), "没有更多数据了~", Toast.LENGTH_SHORT).show();
						if(offset == 0){							
							listDatas.clear();
						}
						for(int i=0; i<jarray.length(); i++){
							listDatas.add(getTaskBean(jarray.getJSONObject(i)));
						}
						// After the first load returns 15 rows, offset becomes 15. A pull-up that
						// returns 7 rows gives 22 rows and offset 30. The offset also grows when a
						// page is empty but earlier rows exist. Only an empty list limits pulling
						// to the start.
						if(listDatas.size()==0){
			 				mListview.setMode(Mode.PULL_FROM_START);
							mListview.setFailureLoadBg(R.drawable.pub_fauseload_icon, "没有更多数据");
			 			}else{
			 				offset += pageSize;	    						
			 			}
						System.out.println("listDatas的长度：" + listDatas.size());
						adapter.notifyDataSetChanged();
					}	
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	
	/**
	 * Reads the fields in order. If any key is missing or has the wrong type, the exception is
	 * printed and the later fields keep their defaults, but the partly filled bean is still
	 * returned and listed.
	 */
	public TaskBean getTaskBean(JSONObject object){
		TaskBean taskBean = new TaskBean();
		try {
			taskBean.setCompany_id(object.getLong("company_id"));
			taskBean.setComplete_datetime(object.getString("complete_datetime"));
			taskBean.setComplete_time(object.getLong("complete_time"));
			taskBean.setCreate_time(object.getLong("create_time"));
			taskBean.setEnd_datetime(object.getString("end_datetime"));
			taskBean.setEnd_time(object.getLong("end_time"));
			taskBean.setGroup_id(object.getLong("group_id"));
			taskBean.setMember_id(object.getLong("member_id"));
			taskBean.setMember_name(object.getString("member_name"));			
			taskBean.setStart_datetime(object.getString("start_datetime"));
			taskBean.setStart_time(object.getLong("start_time"));
			taskBean.setStatus(object.getInt("status"));
			taskBean.setSubject(object.getString("subject"));
			taskBean.setTask_id(object.getLong("task_id"));
			taskBean.setTo_member_id(object.getLong("to_member_id"));
			taskBean.setTo_member_name(object.getString("to_member_name"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return taskBean;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the fragment showing TaskAct.TYPE_ALLOCATED_TASK reloads after the new-task screen
		// returns RESULT_OK. The reload goes through the pull-down handler, so offset resets.
		if(resultCode == Activity.RESULT_OK){
			if(type == TaskAct.TYPE_ALLOCATED_TASK){
				mListview.setRefreshing();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
