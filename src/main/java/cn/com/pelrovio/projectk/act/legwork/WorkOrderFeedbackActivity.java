/*
 * Screen where a ticket is closed with written feedback. The ticket id comes from the "ticket_id"
 * intent extra. The right action bar button checks the network, the text and the id, then posts
 * status ACTIVE_COMPLETE with the trimmed text to the operate endpoint. On server code 0 it posts
 * a WorkOrderActiveChangeEvent on the bus and closes. On any failure it stays open with a message
 * so the user can retry. The remaining overrides only supply the layout, the action bar images and
 * the title.
 */
package cn.com.pelrovio.projectk.act.legwork;

import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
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

public class WorkOrderFeedbackActivity extends LegWorkBaseActivity {
	private HttpUtils mHttpUtils;
	/**
	 * Must stay a compile-time constant, because WorkOrderAdapter uses it as a switch case label
	 * for completed tickets.
	 */
	protected static final int ACTIVE_COMPLETE = 2;
	private int mTicketId;
	private EditText mEditText;

	@Override
	protected int getActionBarLeftImageResource() {
		return R.drawable.pub_back;
	}

	@Override
	protected int getActionBarRightImageResource() {
		return R.drawable.icon_btn_confrim_btn_selector;
	}

	@Override
	protected int getContentView() {
		return R.layout.work_order_feedback;
	}

	@Override
	protected void initData() {
		// A missing extra gives 0, which checkForm then rejects.
		mTicketId = getIntent().getIntExtra("ticket_id", 0);
	}

	@Override
	protected void initListener() {

	}

	@Override
	protected void initVariable() {
		mHttpUtils = BaseApplication.getInstance().getHttpUtils();
	}

	@Override
	protected void initView() {
		mEditText = (EditText) getView(R.id.work_order_feedback_edit_content);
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

	/**
	 * Runs the checks in order (network, non-blank text, non-zero id); only the first failure
	 * shows a toast, and only a full pass returns true.
	 */
	private boolean checkForm() {
		boolean valid = false;
		if (!NetworkUtils.isNetworkConnected(this)) {
			Toast.makeText(this, R.string.network_unconnected,
					Toast.LENGTH_LONG).show();

		} else if (TextUtils.isEmpty(mEditText.getText().toString().trim())) {
			Toast.makeText(this, "请填写反馈内容", Toast.LENGTH_LONG).show();
		} else if (mTicketId == 0) {
			Toast.makeText(this, "亲,工单id错误,新刷新列表再试", Toast.LENGTH_LONG).show();
		} else {
			valid = true;
		}
		return valid;
	}

	private void submit() {
		showProgress("提交中...");
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", Login_util.getInstance()
				.getToken(this));
		params.addBodyParameter("ticket_id", String.valueOf(mTicketId));
		// This screen always sends the completed status. Marking as read is done by the adapter
		// instead.
		params.addBodyParameter("active", String.valueOf(ACTIVE_COMPLETE));
		// The text is trimmed exactly as checkForm checked it, so whitespace-only feedback never
		// reaches the server.
		params.addBodyParameter("content", mEditText.getText().toString()
				.trim());

		mHttpUtils.configCurrentHttpCacheExpiry(0);// 不缓存
		mHttpUtils.send(HttpRequest.HttpMethod.POST, HttpAddress.WORK_ORDER_OPERATE,
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(WorkOrderFeedbackActivity.this,
								R.string.error_connect, Toast.LENGTH_LONG)
								.show();
						hideProgress();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						// The spinner is hidden before parsing, so it closes even when the body is
						// not valid JSON.
						hideProgress();
						if (info != null && info.statusCode == 200) {
							Log.i("zj", "WORK_ORDER_OPERATE result="
									+ info.result);
							try {
								JSONObject json = new JSONObject(info.result);
								if (json.getInt("code") == 0) {
									Toast.makeText(
											WorkOrderFeedbackActivity.this,
											"提交成功", Toast.LENGTH_LONG).show();
									// Tells bus subscribers that this ticket is now complete
									// before the screen closes.
									BusProvider.getInstance().post(
											activeChangeEvent());

									finish();
								} else {
									ShowServiceMessage.Show(
											WorkOrderFeedbackActivity.this,
											json.getString("code"));
								}

							} catch (JSONException e) {
								// On a parse failure the screen stays open with no message shown.
								e.printStackTrace();
							}

						} else {
							Toast.makeText(
									WorkOrderFeedbackActivity.this,
									getResources().getString(
											R.string.error_connect),
									Toast.LENGTH_LONG).show();
						}
					}

				});
	}

	/**
	 * Builds the event from the current ticket id and the completed status. If this activity is
	 * registered on the Otto bus, Otto also calls this to give a newly registered subscriber the
	 * current value.
	 */
	@Produce
	public WorkOrderActiveChangeEvent activeChangeEvent() {
		return new WorkOrderActiveChangeEvent(mTicketId, ACTIVE_COMPLETE);
	}

	@Override
	protected void setActionBarTitle(TextView titleView) {
		titleView.setText("工单反馈");
	}

}
