/*
 * Shows the details of one request picked by the action_id extra: a title made from the passed-in
 * time plus a type label, the submission date, the remark, a status badge, an optional refusal
 * reason and the chain of approvers. onCreate sets the layout, injects the annotated views, reads
 * the extras, sets the page title and sends the detail request. A successful response is kept in
 * mJsonObject, and setView then fills every view from it, hiding the progress wrapper last.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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

public class WorkRecordDetailAct extends Activity {

	private static final String TAG = "zj";
	private static final boolean DEBUG = true;
	@ViewInject(R.id.title_text)
	private TextView mTitle;
	@ViewInject(R.id.workrecord_detail_progressbar_wrapper)
	private View mProgressBarWrapper;
	@ViewInject(R.id.workrecord_detail_txt_title)
	private TextView mRecordTitle;
	@ViewInject(R.id.workrecord_detail_btn_state)
	private TextView mBtnStatus;
	@ViewInject(R.id.workrecord_detail_time)
	private TextView mAppealTime;
	/**
	 * Time text from the launching extras, used as the start of the record title; it is read only
	 * when action_id is nonzero.
	 */
	private String mTime;
	@ViewInject(R.id.workrecord_detail_txt_remark)
	private TextView mTxtRemark;
	@ViewInject(R.id.workrecord_detail_status_txt_content)
	private TextView mTxtStatus;
	@ViewInject(R.id.workrecord_detail_refuse_wrapper)
	private View mRefuseWrapper;
	@ViewInject(R.id.workrecord_detail_txt_refuse)
	private TextView mTxtRefuse;

	private AQuery mAQuery;
	private JSONObject mJsonObject;

	/**
	 * Defaults to 0 when the extra is missing; the request is still sent with "0".
	 */
	private int mActionId;

	private void initData() {
		mTitle.setText("补卡详情");
		loadData();
	}

	private void initListener() {

	}

	@SuppressLint("NewApi")
	private void initVariable() {
		mAQuery = new AQuery(this);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mActionId = bundle.getInt("action_id", 0);
			if (mActionId != 0) {
				mTime = bundle.getString("time", null);
				if (mTime != null) {
					debug("actionId = " + mActionId);
				}
			}
		}
	}

	private static final String ACTION_INFO = "action_info";
	private static final String CONTENT_LIST = "content_list";
	private static final String AUDIT_INFO = "audit_info";
	private static final String FLOW_NUM = "flow_num";
	private static final String FLOW = "flow";

	private void loadData() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("token", Login_util.getInstance().getToken(this));
		param.put("action_id", String.valueOf(mActionId));
		mAQuery.ajax(HttpAddress.CLOCKING_RECORD_DETAIL, param, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String object, AjaxStatus status) {
				debug("result = " + object);
				debug("status = " + status.getCode());
				try {
					if (status.getCode() == 200) {
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(object);
						} catch (JSONException err) {
							// An unparsable body is retried without its first character; a second
							// failure falls to the JSONException catch, so no view is filled and
							// the progress wrapper stays visible.
							jsonObject = new JSONObject(object.substring(1));
						}
						if (jsonObject != null && jsonObject.getInt("code") == 0) {
							// Kept in a field because setView takes no arguments and reads
							// everything from it.
							mJsonObject = jsonObject.getJSONObject("data");
							setView();
						} else {
							ShowServiceMessage.Show(WorkRecordDetailAct.this, jsonObject.getString("code"));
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

	void debug(String msg) {
		if (msg != null) {
			if (DEBUG) {
				Log.i(TAG, msg);
			}
		}
	}

	@OnClick(R.id.title_left_ImageView)
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.workrecord_detail);

		// Must follow setContentView so the ViewInject ids resolve against the inflated layout;
		// the annotated fields stay null until then.
		ViewUtils.inject(this);

		ActivityManager.getInstant().saveActivity(this);

		initVariable();

		initData();

		initListener();
	}

	void setView() throws JSONException {
		JSONObject actionInfo = mJsonObject.getJSONObject(ACTION_INFO);
		StringBuilder sb = new StringBuilder();
		sb.append(mTime);
		// Types 1, 2 and 3 append the labels for a leave request, an overtime request and a
		// forgotten clock-in; any other type leaves the title as the time alone.
		int type = actionInfo.getInt("action_type_id");
		switch (type) {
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
		mAppealTime.setText(actionInfo.getString("add_date"));

		JSONArray contentList = mJsonObject.getJSONArray(CONTENT_LIST);
		// The first content entry is the remark; an empty list makes getJSONObject throw, which
		// the response callback catches.
		mTxtRemark.setText(contentList.getJSONObject(0).getString("content"));

		int active = actionInfo.getInt("active");
		// 0 is pending, 1 approved and 2 refused, each with its own badge text and background.
		// Only refused shows the refusal wrapper; an unknown value hides it and leaves the badge
		// as laid out.
		switch (active) {
		case 0:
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
			// The last content entry holds the refusal reason; with a single entry this is the
			// remark again.
			int pos = contentList.length() - 1;
			mTxtRefuse.setText(contentList.getJSONObject(pos).getString("content"));
			break;
		default:
			mRefuseWrapper.setVisibility(View.GONE);
			break;
		}

		// A single span object marks at most one range in a builder, so setting span_red again
		// moves it rather than adding a second red name.
		ForegroundColorSpan span_black = new ForegroundColorSpan(Color.parseColor("#333333"));
		ForegroundColorSpan span_red = new ForegroundColorSpan(Color.parseColor("#ff081d"));

		SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
		// 审批节点
		JSONArray flow = mJsonObject.getJSONArray(FLOW);
		int audit_member_id = 0;
		// audit_info arrives as the text "[]" when empty, and then audit_member_id stays 0.
		if (!"[]".equals(mJsonObject.getString(AUDIT_INFO))) {
			audit_member_id = mJsonObject.getJSONObject(AUDIT_INFO).getInt("audit_member_id");
		}

		for (int i = 0; i < flow.length(); i++) {

			JSONObject obj = flow.getJSONObject(i);
			JSONObject member_id_info = obj.getJSONObject("member_id_info");

			int member_id = obj.getInt("member_id");
			// 审批人名
			String name = member_id_info.getString("member_name");
			// s and e bound this name in the growing text; for names "Li" then "Wang", the first
			// gets 0..2, the arrow takes offset 2, and the second gets 3..7.
			int s = spannableBuilder.length();
			int e = s + name.length();

			spannableBuilder.append(name);

			// Which name turns red depends on the status. While pending, it is the member matching
			// audit_info's audit_member_id. Once approved, it is the last approver. Once refused,
			// it is the member who wrote the last content entry, checked only when there is more
			// than one entry.
			if (actionInfo.getInt("active") == 0) {
				// 进行中
				if (audit_member_id == member_id) {
					spannableBuilder.setSpan(span_red, s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			} else if (actionInfo.getInt("active") == 1) {
				// 已通过
				if (i == flow.length() - 1) {
					spannableBuilder.setSpan(span_red, s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					break;
				}
			} else if (actionInfo.getInt("active") == 2) {
				// 被拒绝
				if (contentList.length() > 1) {
					int content_member_id = contentList.getJSONObject(contentList.length() - 1).getInt("member_id");
					if (content_member_id == member_id) {
						spannableBuilder.setSpan(span_red, s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}

			// 最末尾不显示箭头
			if (i != flow.length() - 1) {

				spannableBuilder.append("→");
			}
		}
		mTxtStatus.setText(spannableBuilder);
		// Hidden only after every field is filled, so a failed lookup above leaves the spinner
		// showing.
		mProgressBarWrapper.setVisibility(View.GONE);
	}

}
