/*
 * Screen for writing a reply to a notice. checkForm requires a network connection, non-empty text
 * and a non-zero message id, and only then does submit post the reply. On code 0 it builds a
 * MessageReply from the time the screen opened, the typed text and the user's name, posts it on
 * the bus so NoticesDetailActivity.addReply can insert it, and then finishes.
 */
package cn.com.pelrovio.projectk.act.legwork;

import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.Member_id_info;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.NetworkUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.otto.Produce;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyNoticesActivity extends LegWorkBaseActivity {

	private EditText mEditText;
	private HttpUtils mHttpUtils;
	private int message_id;
	/**
	 * Set once in initData, so the reply date is the time the screen opened, not the time it was
	 * sent.
	 */
	private Time mCurrentTime;
	/**
	 * Only the member name is set; it is what the reply row displays.
	 */
	private Member_id_info member;
	
	@Override
	protected int getContentView() {
		return R.layout.work_order_feedback;
	}

	@Override
	protected int getActionBarLeftImageResource() {
		return R.drawable.pub_back;
	}

	@Override
	protected int getActionBarRightImageResource() {
		return R.drawable.icon_btn_confrim_btn_selector;
	}

	@Override
	protected void setActionBarTitle(TextView textView) {
		textView.setText("发表评论");
	}

	@Override
	protected void onActionBarLeftClick() {
		finish();
	}

	@Override
	protected void onActionBarRightClick() {
		if (checkForm()) {
			submit();
		}
	}

	@Override
	protected void initView() {
		mEditText = (EditText) getView(R.id.work_order_feedback_edit_content);
	}

	@Override
	protected void initListener() {

	}

	@Override
	protected void initVariable() {
		mHttpUtils = BaseApplication.getInstance().getHttpUtils();
	}

	@Override
	protected void initData() {
		// A missing extra gives 0, which checkForm rejects.
		message_id = getIntent().getIntExtra("message_id", 0);
		
		mCurrentTime = new Time();
		mCurrentTime.setToNow();
		
		member = new Member_id_info();
		member.setMember_name(GlobalVar.UserInfo.member_name);
	}

	private void submit() {
		showProgress("提交中...");
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", Login_util.getInstance().getToken(this));
		params.addBodyParameter("message_id", String.valueOf(message_id));
		params.addBodyParameter("content", mEditText.getText().toString().trim());

		// An expiry of 0 keeps a cached response from being reused for this request.
		mHttpUtils.configCurrentHttpCacheExpiry(0);
		mHttpUtils.send(HttpRequest.HttpMethod.POST, HttpAddress.OUTWORK_MESSAGE_REPLY,
				params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String message) {
						hideProgress();
						Toast.makeText(
								ReplyNoticesActivity.this,
								R.string.error_connect,
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						hideProgress();
						// Only status 200 counts as a response here; a cached result is not
						// accepted.
						if (responseInfo != null
								&& responseInfo.statusCode == 200) {
							Log.i("zj", "NewNoticesActivity result=" + responseInfo.result);
							try {
								JSONObject jsonObject = new JSONObject(responseInfo.result);
								if(jsonObject.getInt("code") == 0){
									Toast.makeText(ReplyNoticesActivity.this, "提交成功",
											Toast.LENGTH_LONG).show();
									// The date uses a year-month-day hour:minute:second pattern.
									// The text is read again from the edit box before finish()
									// closes the screen.
									BusProvider.getInstance().post(replyEvent(mCurrentTime.format("%Y-%m-%d %H:%M:%S"), 
											mEditText.getText().toString().trim(), member));
									finish();
								}else{
									ShowServiceMessage.Show(ReplyNoticesActivity.this, jsonObject.getString("code"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(
									ReplyNoticesActivity.this,
									ReplyNoticesActivity.this.getResources()
											.getString(R.string.error_connect),
									Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	private boolean checkForm() {

		if (!NetworkUtils.isNetworkConnected(this)) {
			Toast.makeText(ReplyNoticesActivity.this,
					R.string.network_unconnected, Toast.LENGTH_LONG).show();
			return false;
		}

		String content = mEditText.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(ReplyNoticesActivity.this, "请填写反馈内容",
					Toast.LENGTH_LONG).show();
			return false;
		}
		// Checked last, so the network and empty-text messages take priority.
		if(message_id == 0){
			Toast.makeText(ReplyNoticesActivity.this, "亲,消息id错误,新刷新列表再试",
					Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}
	
	@Produce
	public MessageReply replyEvent(String add_date, String content, Member_id_info member){
		Log.i("zj", "replyEvent time = " + add_date);
		return new MessageReply(add_date, content, member);
	}
}
