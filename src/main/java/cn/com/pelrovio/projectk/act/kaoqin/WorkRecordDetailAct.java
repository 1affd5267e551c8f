/*
 * Shows the detail of one attendance request identified by an action id passed in the launching
 * Intent. onCreate binds the views, then initVariable reads the id and time and creates the AQuery
 * instance, which initData needs before loadData posts the token and id to the detail endpoint. On
 * HTTP 200 with JSON code 0 the callback stores the response's "data" object in mJsonObject and
 * calls setView. setView fills the title, date, remark, status badge and refusal reason, and
 * builds the approval flow as names joined by arrows with one name in red.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.service.ActivityManager;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkRecordDetailAct extends Activity{
	private static final String TAG = "zj";
	private static final boolean DEBUG = true;
	private static final String CONTENT_LIST = "content_list";
	private static final String ACTION_INFO = "action_info";
	private static final String FLOW = "flow";
	private static final String AUDIT_INFO = "audit_info";
	private static final String FLOW_NUM = "flow_num"; 
	
	/**
	 * These view fields are null until ViewUtils.inject runs in onCreate.
	 */
	@ViewInject(R.id.title_text) private TextView mTitle;
    @ViewInject(R.id.workrecord_detail_btn_state) private TextView mBtnStatus;
    @ViewInject(R.id.workrecord_detail_txt_title) private TextView mRecordTitle;
    @ViewInject(R.id.workrecord_detail_txt_refuse) private TextView mTxtRefuse;
    @ViewInject(R.id.workrecord_detail_txt_remark) private TextView mTxtRemark;
    @ViewInject(R.id.workrecord_detail_time) private TextView mAppealTime;
	@ViewInject(R.id.workrecord_detail_refuse_wrapper) private View mRefuseWrapper;
	@ViewInject(R.id.workrecord_detail_status_txt_content) private TextView mTxtStatus;
	@ViewInject(R.id.workrecord_detail_progressbar_wrapper) private View mProgressBarWrapper;
	/**
	 * Stays 0 when the Intent has no extras, and the request is then sent with action_id "0".
	 */
	private int mActionId;
	private AQuery mAQuery;
	/**
	 * Becomes the prefix of the record title in setView; it is read only when the action id is
	 * nonzero.
	 */
	private String mTime;
	/**
	 * Set only by the ajax callback, right before setView reads it.
	 */
	private JSONObject mJsonObject;
	//////////////////////  Debug ////////////////////////////////////
	void debug(final String msg) {
		if (DEBUG) {
			if(msg != null)
				Log.i(TAG, msg);
		}
	}
	
	///////////////////  life cycle ////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workrecord_detail);
		ViewUtils.inject(this);
		ActivityManager.getInstant().saveActivity(this);
		
		// Order matters: initVariable must create mAQuery and read mActionId before initData calls
		// loadData.
		initVariable();
		initData();
		initListener();
		
	}
	
	/**
	 * 初始化变量   
	 */
	@SuppressLint("NewApi")
	private void initVariable() {
		mAQuery = new AQuery(this);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			mActionId = bundle.getInt("action_id", 0);
			if(mActionId != 0) {
				mTime = bundle.getString("time", null);
				if(mTime != null) {
					debug("actionId = " + mActionId);
				}
			}
		}
	}
	
	/**
	 * 初始化数据    
	 */
	private void initData() {
		mTitle.setText("补卡详情");
		loadData();
	}
	
	/**
	 * 加载数据    
	 */
	private void loadData() {
		Map<String, String> params = new HashMap<String,String>();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("action_id", String.valueOf(mActionId));
		mAQuery.ajax(HttpAddress.KAOQIN_RECORD_DETAIL, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String result, AjaxStatus status) {
				debug("result = " + result);
				debug("status = " + status.getCode());
				
				try {
					// Any status other than 200 only shows the "servers busy" toast.
					if(status.getCode() == 200) {
						JSONObject jRet = null;
						try {
							jRet = new JSONObject(result);
						} catch (JSONException e) {
							// skip a leading character the server may prepend
							jRet = new JSONObject(result.substring(1)); 
						}
						// Code 0 means success; any other code is passed as a string to
						// ShowServiceMessage.
						if(jRet != null && jRet.getInt("code") == 0) {
							mJsonObject = jRet.getJSONObject("data");
							setView();
						} else {
						    ShowServiceMessage.Show(WorkRecordDetailAct.this,jRet.getString("code"));
						}
					} else {
						Toast.makeText(WorkRecordDetailAct.this, getResources().getString(R.string.toast_servers_busy), Toast.LENGTH_LONG).show();
					}
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 初始化事件    
	 */
	private void initListener() {
	}
		
	
	@OnClick(R.id.title_img_back) 
	public void onClick(View v){
		finish();
	}
	
	void setView() throws JSONException {
		/* 补卡类型，补卡时间，备注，审核状态，审核人，审批流程 */
		JSONObject jActionInfo = mJsonObject.getJSONObject(ACTION_INFO);
		StringBuilder sb = new StringBuilder();
		sb.append(mTime);
		// Type ids 1, 2 and 3 append a label after the time; any other id leaves the title as the
		// time alone.
		switch(jActionInfo.getInt("action_type_id")) {
		case 1: 
			sb.append("请假申请");
			break;
		case 2:
			sb.append("加班申请");
			break;
		case 3:
			sb.append("忘记打卡");
			break;
		}
		mRecordTitle.setText(sb.toString());
		mAppealTime.setText(jActionInfo.getString("add_date"));
		
		JSONArray jContentList = mJsonObject.getJSONArray(CONTENT_LIST);
		// The remark is the first content entry. A refusal reason is the last entry, so with a
		// single entry both texts would match.
		mTxtRemark.setText(jContentList.getJSONObject(0).getString("content"));
		// Active 0 is pending, 1 approved, 2 refused. Other values hide the refusal area and keep
		// the layout's default badge.
		switch(jActionInfo.getInt("active")) {
		case 0:
			// 审核中

			mBtnStatus.setText("审核中");
			mBtnStatus.setBackgroundResource(R.drawable.button_blue_corner_xml);
			mRefuseWrapper.setVisibility(View.GONE);
			break;
		case 1:
			mBtnStatus.setText("已通过");
			mBtnStatus.setBackgroundResource(R.drawable.botton_tongyi);
			mRefuseWrapper.setVisibility(View.GONE);
			break;
		case 2:
			mBtnStatus.setText("被拒绝");
			mBtnStatus.setBackgroundResource(R.drawable.botton_jujue);
			mRefuseWrapper.setVisibility(View.VISIBLE);
			mTxtRefuse.setText(jContentList.getJSONObject(jContentList.length()-1).getString("content"));
			break;
		default:
			mRefuseWrapper.setVisibility(View.GONE);
			break;
		}
		ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.parseColor("#333333"));
		// One redSpan object is reused. Calling setSpan again with the same object moves it rather
		// than copying it, so only the last range marked keeps the red color.
		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#ff081d"));
		SpannableStringBuilder spannable = new SpannableStringBuilder();
	    
		JSONArray jFlowList = mJsonObject.getJSONArray(FLOW);
		int auditorID = 0;
		// The server sends audit_info as the literal "[]" when there is no auditor, so auditorID
		// then stays 0.
		if(!"[]".equals(mJsonObject.getString(AUDIT_INFO)))
			auditorID = mJsonObject.getJSONObject(AUDIT_INFO).getInt("audit_member_id");
		
		for(int i = 0; i < jFlowList.length(); ++i) {
			JSONObject member = jFlowList.getJSONObject(i);
			JSONObject memberIDInfo = member.getJSONObject("member_id_info");
			int memID = member.getInt("member_id");
			String memberName = memberIDInfo.getString("member_name");
			// Offsets are taken before appending, so the span covers only this name. For example,
			// after "Li→" the length is 3, so the next name "Wang" spans 3 to 7.
			int start = spannable.length();
			int end = start + memberName.length();
			
			spannable.append(memberName);
			// For a pending request, the member whose id equals the current auditor's id is
			// marked.
			if(jActionInfo.getInt("active") == 0) {
				if(auditorID == memID) {
					spannable.setSpan(redSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			} else if(jActionInfo.getInt("active") == 1){
				// For an approved request, the last flow member is marked. The loop ends there,
				// which also skips the trailing arrow.
				if(i == jFlowList.length() -1) {
					spannable.setSpan(redSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					break;
				}
			} else if(jActionInfo.getInt("active") == 2) {
				// For a refused request, the member who wrote the last content entry is marked,
				// but only when there is more than one entry, because the first entry is the
				// remark.
				if(jContentList.length() > 1) {
					JSONObject jLastOne = jContentList.getJSONObject(jContentList.length() - 1);
					if(jLastOne.getInt("member_id") == memID) {
						spannable.setSpan(redSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}
			// The arrow goes between names, never after the last one.
			if(i != jFlowList.length() - 1)
				spannable.append("→");
		}
		mTxtStatus.setText(spannable);
		// The progress overlay is hidden only after every field has been filled.
		mProgressBarWrapper.setVisibility(View.GONE);
	}
}
