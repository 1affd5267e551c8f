/*
 * Shows one kind of meeting list, chosen by `type`, as a pull-to-refresh list that loads pages of
 * 10 from the server and either replaces or appends rows in `listdatas`. The inner adapter draws
 * each row from `listdatas` according to the meeting status, the receipt status and `type`. Its
 * row buttons lead to one of two paths: edit, revoke or delete for type 1, or a receipt reply for
 * the other types. On server success, each path changes `listdatas` in place and calls
 * notifyDataSetChanged rather than reloading. When the create, edit or detail screens return
 * RESULT_OK, the list reloads from offset 0.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseFragActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.meetingmanager.MeetingListItemBean.Members_info;
import cn.com.pelrovio.projectk.approvalprocess.ApprovalDialog;
import cn.com.pelrovio.projectk.approvalprocess.ApprovalDialog.ConfirmCallBack;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.DateTools;
import cn.com.pelrovio.projectk.util.ProgressDialogUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes `type` as a constructor argument. Because the platform recreates fragments through the
 * no-argument constructor, `type` is also saved in onSaveInstanceState and read back in
 * onCreateView.
 */
@SuppressLint("ValidFragment")
public class MeetingListFragment extends Fragment implements  OnClickListener{
	private AQuery mAq;  
    private View mainView;
    private PullToRefreshListView mListView;
	/**
	 * Values 1, 2 and 3 each pick a title, and the request sends `type` to the server. Type 1 rows
	 * manage the meeting; every other value, including the default 0, gets receipt buttons, and
	 * type 3 also hides those buttons.
	 */
	private int type;
	public MeetingListFragment() {
	}
	public MeetingListFragment(int type){
		this.type = type;
	}
	/**
	 * One request code is shared by the create, edit and detail screens, so a RESULT_OK from any
	 * of them triggers a reload in onActivityResult.
	 */
	private final int CREAT_MEETTING = 100;  
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Restores `type` after recreation; otherwise it would be 0 and no title branch below
		// would match.
		if (savedInstanceState != null) {
			type = savedInstanceState.getInt("type");
		}
		// The inflated layout must hold title_text, to_menu, right_button and public_listview,
		// which are looked up here and in initWidget.
		mainView = inflater.inflate(R.layout.approvalprocess_apv_byme, null);
		mAq = new AQuery(mainView);
		if(type == 1){
			mAq.id(R.id.title_text).text(R.string.create_meetings);
		}else if(type == 2){
			mAq.id(R.id.title_text).text(R.string.join_meetings);
		}
		else if(type == 3){
			mAq.id(R.id.title_text).text(R.string.share_meetings);
		}
		initWidget();
		return mainView;
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("type", type);
	}
	
	private void initWidget(){  
		mAq.id(R.id.to_menu).clicked(this);
		mAq.id(R.id.right_button).clicked(this);
		mAq.id(R.id.right_button).visibility(View.VISIBLE);
    	mListView = (PullToRefreshListView) mAq.id(R.id.public_listview).getView();  
    	mListView.setOnRefreshListener(new OnRefreshListener2 () {  
    		@Override  
    		public void onPullDownToRefresh(PullToRefreshBase refreshView) {  
    			// The time of this pull becomes the header's last-updated label.
    			String label = DateUtils.formatDateTime(getActivity(), System  
    					.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME  
    					| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);  
    			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);  
    			// Offset 0 asks for the first page; the old rows are cleared only once its reply
    			// arrives.
    			initDatas(0);  
    		}  
    		@Override  
    		public void onPullUpToRefresh(PullToRefreshBase refreshView) {  
    			// The next page starts after the last loaded row. For example, with 20 rows loaded
    			// the request asks for offset 20 and up to 10 more rows.
    			initDatas(listdatas.size());  
    		}  
    	});  
    	// The adapter must exist before setRefreshing runs below, because the refresh callback
    	// calls notifyDataSetChanged on it.
    	adapter = new Adapter();
    	mListView.setAdapter(adapter);
    	mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), MeetingDetialAct.class);
				// The click position is one higher than the adapter index, so 1 is subtracted to
				// reach the matching row in `listdatas`.
				intent.putExtra("meeting_id", adapter.getItem(position-1).getMeeting_id());
				startActivityForResult(intent, CREAT_MEETTING);
			}
		});
    	// Puts the list into its refreshing state when it opens; the library then calls
    	// onPullDownToRefresh, which loads page 0.
    	mListView.setRefreshing();
	}  
	private Adapter adapter;
	private List<MeetingListItemBean> listdatas = new ArrayList<MeetingListItemBean>();
	
	/**
	 * Reads `listdatas` directly, so every change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	class Adapter extends BaseAdapter{
		@Override
		public int getCount() {
			return listdatas.size();
		}
		@Override
		public MeetingListItemBean getItem(int position) {
			return listdatas.get(position);
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.meetingmanager_meettinglist_item,null);
			}
			MeetingListItemBean bean = getItem(position);
			AQuery aq = new AQuery(convertView);
			aq.id(R.id.meeting_title).text(bean.getTitle());
			// Timestamps are in seconds, as the later multiplication by 1000 shows. A span longer
			// than 86400 seconds shows both full times; a shorter one shows a single date, the
			// weekday and an "HH:mm - HH:mm" range. For example, a start of 3600 and an end of
			// 7200 gives a span of 3600, so the single-day form is used.
			if(((bean.getEnd_timetamp())-(bean.getStart_timetamp()))>86400){
				aq.id(R.id.meeting_date).text(DateTools.getFormatTime(bean.getStart_timetamp())+"  "+DateTools.getFormatTime(bean.getEnd_timetamp()));
			} else {
				Date t1 = new Date(bean.getStart_timetamp()*1000L);
				Date t2 = new Date(bean.getEnd_timetamp()*1000L);
				String dateText = "";
				dateText +=DateTools.getFormatDate(bean.getStart_timetamp()*1000L);
				dateText +="  "+new SimpleDateFormat("E").format(t1);
				dateText +="  "+new SimpleDateFormat("HH:mm").format(t1);
				dateText +=" - " + new SimpleDateFormat("HH:mm").format(t2);
				aq.id(R.id.meeting_date).text(dateText);
			}
			aq.id(R.id.meeting_participation_way).text(bean.getMeeting_type_name());
			aq.id(R.id.meeting_address).text(bean.getMeeting_address());
			aq.id(R.id.meeting_id).text(bean.getMeeting_code());
			StringBuilder sb = new StringBuilder();
			// Joins the member names with "、" and drops the trailing separator. For example,
			// members A and B build "A、B、", which becomes "A、B".
			if(bean.getMeeting_members_info()!=null){
				for (Members_info mi : bean.getMeeting_members_info()) {
					sb.append(mi.getMember_name()+"、");
				}
				if(sb.length()!=0){
					sb.deleteCharAt(sb.length()-1);
				}
				aq.id(R.id.meeting_participation_people).text(sb.toString());
			}
			// If no receipt has been given (0), reply buttons show only for a meeting with status
			// 0. Otherwise the receipt label shows, coloured by the receipt code, and the codes 1,
			// 2 and 3 match those sent by the join, nojoin and undetermined buttons.
			if(bean.getReceipt_status() == 0){
				if(bean.getStatus()==0){
					aq.id(R.id.wrap_meeting_feedback_statue).visibility(View.GONE);
					aq.id(R.id.wrap_meeting_feedback_operate).visibility(View.VISIBLE);
				} else {
					aq.id(R.id.wrap_meeting_feedback_statue).visibility(View.GONE);
					aq.id(R.id.wrap_meeting_feedback_operate).visibility(View.GONE);
				}
			} else {
				aq.id(R.id.wrap_meeting_feedback_statue).visibility(View.VISIBLE);
				aq.id(R.id.wrap_meeting_feedback_operate).visibility(View.GONE);
				if(bean.getReceipt_status() == 1){
					aq.id(R.id.txt_meeting_feedback).textColorId(R.color.centry_green);
				}
				else if(bean.getReceipt_status() == 2){
					aq.id(R.id.txt_meeting_feedback).textColorId(R.color.red_1);
				}
				else if(bean.getReceipt_status() == 3){
					aq.id(R.id.txt_meeting_feedback).textColorId(R.color.light_blue);
				}
				aq.id(R.id.txt_meeting_feedback).text(bean.getReceipt_status_name());
			}
			// Type 1 replaces the receipt layout set above: the three buttons are relabelled
			// delete, revoke and edit. Status 0 shows all three, status 1 hides the whole button
			// bar, and any other status shows delete only. The parents of undetermined and join
			// are toggled, so each button's container is hidden with it.
			if(type == 1){
				aq.id(R.id.wrap_meeting_feedback_statue).visibility(View.GONE);
				aq.id(R.id.wrap_meeting_feedback_operate).visibility(View.VISIBLE);
				aq.id(R.id.nojoin).text(R.string.delete);
				aq.id(R.id.undetermined).text(R.string.revoke);
				aq.id(R.id.join).text(R.string.edit);
				if(bean.getStatus()==0){
					aq.id(R.id.nojoin).visibility(View.VISIBLE);
					((View) aq.id(R.id.undetermined).getView().getParent()).setVisibility(View.VISIBLE);
					((View) aq.id(R.id.join).getView().getParent()).setVisibility(View.VISIBLE);
				} else if(bean.getStatus()==1){
					aq.id(R.id.wrap_meeting_feedback_operate).visibility(View.GONE);
				} else if(bean.getStatus()==2){
					aq.id(R.id.nojoin).visibility(View.VISIBLE);
					((View) aq.id(R.id.undetermined).getView().getParent()).setVisibility(View.GONE);
					((View) aq.id(R.id.join).getView().getParent()).setVisibility(View.GONE);
				} else {
					aq.id(R.id.nojoin).visibility(View.VISIBLE);
					((View) aq.id(R.id.undetermined).getView().getParent()).setVisibility(View.GONE);
					((View) aq.id(R.id.join).getView().getParent()).setVisibility(View.GONE);
				}
			} else if(type == 3){
				aq.id(R.id.wrap_meeting_feedback_statue).visibility(View.GONE);
				aq.id(R.id.wrap_meeting_feedback_operate).visibility(View.GONE);
			}
			// Any status other than 0, 1 or 2 falls to the last badge. This includes the -1 that
			// revokeMeetting sets locally.
			if(bean.getStatus()==0){
				aq.id(R.id.meeting_status).text("未召开");
				aq.id(R.id.meeting_status).backgroundColorId(R.color.light_blue);
			} else if(bean.getStatus()==1){
				aq.id(R.id.meeting_status).text("正在召开");
				aq.id(R.id.meeting_status).backgroundColorId(R.color.orange);
			} else if(bean.getStatus()==2){
				aq.id(R.id.meeting_status).text("已召开");
				aq.id(R.id.meeting_status).backgroundColorId(R.color.centry_green);
			} else {
				aq.id(R.id.meeting_status).text("已撤销");
				aq.id(R.id.meeting_status).backgroundColorId(R.color.red_1);
			}
			// `position` is captured when the row is bound and is used again when the click
			// happens. In type 1 this button opens the editor; otherwise it replies with receipt
			// status 1.
			aq.id(R.id.join).clicked(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(type==1){
						Intent intent = new Intent(getActivity(), MeetingCreatNewAct.class);
						intent.putExtra("meeting_id", listdatas.get(position).getMeeting_id());
						startActivityForResult(intent, CREAT_MEETTING);
					} else {
						feedbackOperate(position,"参加",1);
					}
				}
			});
			// Revokes in type 1; otherwise it replies with receipt status 3.
			aq.id(R.id.undetermined).clicked(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(type==1){
						revokeMeetting(position);
					} else {
						feedbackOperate(position, "待定",3);
					}
				}
			});
			// Deletes in type 1; otherwise it replies with receipt status 2.
			aq.id(R.id.nojoin).clicked(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(type==1){
						deleteMeetting(position);
					} else {
						feedbackOperate(position, "不参加",2);
					}
				}
			});
			return convertView;
		}
	}
	/**初始化数据*/
	private void initDatas(final int offset) {
		// Requests up to 10 meetings of the current `type`, starting at `offset`.
		Map<String, Object> params = new HashMap<String, Object>();  
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		params.put("type", type);
		params.put("offset", offset);
		params.put("per_page", 10);
		mAq.ajax(HttpAddress.MEETING_INDEX, params, String.class, new AjaxCallback<String>(){
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				Log.i("=---MEETING_INDEX----", String.valueOf(json));
				// The refresh indicator stops whatever the outcome, including a null reply.
				mListView.onRefreshComplete();
				if(json == null){
					Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
				} else {
					// Old rows are cleared only on a fresh load and only after a reply arrives. A
					// refresh that gets no reply keeps the list on screen.
					if(offset==0){
						listdatas.clear();
						adapter.notifyDataSetChanged();
					}
					// A leading U+FEFF byte-order mark would make the JSONObject parse fail, so it
					// is removed first.
					json=json.replace("\ufeff", "");
					try {
						JSONObject object = new JSONObject(json);
						if (object.getInt("code") == 0) {
							Gson g = new Gson();
							List<MeetingListItemBean> listbean = g.fromJson(object.getString("data"), new TypeToken<List<MeetingListItemBean>>(){}.getType());
							// An empty page shows the empty-list background when nothing is
							// loaded, and a toast when rows are already on screen, which is the
							// case at the end of paging.
							if(listbean.size()==0){
								if(listdatas.size()==0){
									mListView.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.falseload_text));
								}else{
									Toast.makeText(getActivity(), R.string.falseload_text, Toast.LENGTH_SHORT).show();
								}
							}else {
								listdatas.addAll(listbean);
								adapter.notifyDataSetChanged();
							}
						} else {
							// A non-zero code is passed on as text, and ShowServiceMessage turns
							// it into the message shown to the user.
							ShowServiceMessage.Show(getActivity(), object.getString("code"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
 		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.right_button:
				// Opens the create screen with the shared request code, so saving there reloads
				// this list.
				startActivityForResult(new Intent(getActivity(), MeetingCreatNewAct.class), CREAT_MEETTING);
				break;
			case R.id.to_menu:
				((BaseFragActivity)getActivity()).showSlidmenuMenu();
				break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Activity activity = this.getActivity();
		// A reload happens only for this fragment's request code and an OK result. It goes through
		// setRefreshing, so it again starts from offset 0.
		if(resultCode == activity.RESULT_OK && requestCode == CREAT_MEETTING){
			mListView.setRefreshing();
		}
	}
	/**会议删除*/
	private void deleteMeetting(final int position){
		// Sends the meeting id of the row at `position`. On success the row at that same index is
		// removed locally instead of reloading the list.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		params.put("meeting_id", listdatas.get(position).getMeeting_id());
		ProgressDialogUtils.showProgress("正在删除...", getActivity());
		mAq.ajax(HttpAddress.MEETING_DELETE_DO, params, String.class, new AjaxCallback<String>(){
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				Log.i("=---MEETING_DELETE_DO----", String.valueOf(json));
				ProgressDialogUtils.hideProgress();
				if(json == null){
					Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
				} else {
					json=json.replace("\ufeff", "");
					try {
						JSONObject object = new JSONObject(json);
						if (object.getInt("code") == 0) {
							Toast.makeText(getActivity(), "会议删除成功", Toast.LENGTH_SHORT).show();
							listdatas.remove(position);
							adapter.notifyDataSetChanged();
						} else {
							ShowServiceMessage.Show(getActivity(), object.getString("code"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	/**会议撤销*/
	private void revokeMeetting(final int position){
		// On success the row gets status -1 locally. That status draws the last badge and, in type
		// 1, leaves only the delete button.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		params.put("meeting_id", listdatas.get(position).getMeeting_id());
		ProgressDialogUtils.showProgress("正在撤销...", getActivity());
		mAq.ajax(HttpAddress.MEETING_CANCEL_DO, params, String.class, new AjaxCallback<String>(){
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				Log.i("=---MEETING_CANCEL_DO----", String.valueOf(json));
				ProgressDialogUtils.hideProgress();
				if(json == null){
					Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
				} else {
					json=json.replace("\ufeff", "");
					try {
						JSONObject object = new JSONObject(json);
						if (object.getInt("code") == 0) {
							listdatas.get(position).setStatus(-1);
							Toast.makeText(getActivity(), "会议撤销成功", Toast.LENGTH_SHORT).show();
							adapter.notifyDataSetChanged();
						} else {
							ShowServiceMessage.Show(getActivity(), object.getString("code"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	/**
	 * `t` is the receipt status to send. `title` serves as the dialog title and, on success,
	 * becomes the row's receipt_status_name.
	 */
	private void feedbackOperate(final int position,final String title,final int t){
		ApprovalDialog d = new ApprovalDialog(getActivity(), false);
		d.setConfirmCallBack(new ConfirmCallBack() {
			@Override
			public void clickdo(String content) {
				// The text the user entered in the dialog is sent as the receipt content.
				receiptDo(position, content, t, title);
			}
		});
		d.show();
		d.mEditText.setHint("选填回执意见");
		d.setTitle(title);
	}
	/**会议回执意见*/
	private void receiptDo(final int position,String content,final int receipt_status,final String title_receipt){
		// Sends the row's receipt_id with the chosen status and content. On success the row's
		// status and label are updated in place, so the coloured receipt label appears without a
		// reload.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		params.put("receipt_id", listdatas.get(position).getReceipt_id());
		params.put("status", receipt_status);
		params.put("content", content);
		ProgressDialogUtils.showProgress("正在提交...", getActivity());
		mAq.ajax(HttpAddress.MEETING_INVITE_DO, params, String.class, new AjaxCallback<String>(){
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				Log.i("=---回执意见----", String.valueOf(json));
				ProgressDialogUtils.hideProgress();
				if(json == null){
					Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
				} else {
					json=json.replace("\ufeff", "");
					try {
						JSONObject object = new JSONObject(json);
						if (object.getInt("code") == 0) {
							listdatas.get(position).setReceipt_status_name(title_receipt);
							listdatas.get(position).setReceipt_status(receipt_status);
							adapter.notifyDataSetChanged();
						} else {
							ShowServiceMessage.Show(getActivity(), object.getString("code"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
}
