/*
 * Provides the text screen for three actions on project dynamics, picked by the intent's "type":
 * commenting on a dynamic, editing its content, or publishing a new one to a project. A text
 * watcher keeps a running count of remaining words, which the submit button checks along with
 * network state and empty input. submit picks the endpoint and id parameter by type, and after a
 * successful reply it posts an Otto event so other screens can refresh, then closes. onCreate must
 * run initVariable before initView, since setView reads type and the passed DynamicBean.
 */
package cn.com.pelrovio.projectk.act.projectmanager;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.act.person.personelmanager.DynamicBean;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.Basic_Util;
import cn.com.pelrovio.projectk.util.ProgressDialogUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.squareup.otto.Produce;

import java.util.HashMap;

import org.json.JSONObject;

public class ProjectDynamicCommentActivity extends FragmentActivity implements
		View.OnClickListener {
	private int projectId;
	/**
	 * While true, debug writes every message to the log; the watcher logs once per character on
	 * every change.
	 */
	private boolean DEBUG = true;
	private EditText mEditText;
	private AQuery mAQuery;
	private TextView mHeadTitle;
	private final static int COMMENT_TYPE = 1;
	private final static int EDIT_TYPE = 2;
	private final static int PUBLISH_TYPE = 3;
	/**
	 * One of COMMENT_TYPE, EDIT_TYPE or PUBLISH_TYPE; it is read from the intent, with
	 * COMMENT_TYPE as the default.
	 */
	private int type;
	private DynamicBean mDynamicBean;
	private TextView mWordLimit;
	/**
	 * Zero until the first text change, so the limit check in onClick does not block submission
	 * before the user types.
	 */
	private int remainingWordNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.project_dynamic_comment_layout);
		mAQuery = new AQuery(this);
		initVariable();
		initView();
		initListener();
	}

	private void initListener() {
		mEditText.addTextChangedListener(textWatcher);
	}

	/**
	 * Counts each character that Basic_Util.isChinese accepts as two half-units and any other
	 * character as one, then halves the total with integer division. Example: "你好ab" gives 2+2+1+1
	 * = 6, so 3 words and 140 - 3 = 137 remaining; "abc" gives 3, so 1 word and 139 remaining.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		private int wordNum;
		// The limit is in half-units, so 280 allows 140 words.
		private int limit = 280;// 允许的最大输入字数 此处设置为140
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			wordNum = 0;
			for (int index = 0; index < s.length(); index++) {
				if (Basic_Util.isChinese(s.charAt(index))) {
					// 文字按两个记
					debug("是中文");
					wordNum = wordNum + 2;
				} else {
					debug("不是中文");
					wordNum++;
				}
			}
			debug("字数= " + wordNum);
			int current_word_num = wordNum / 2;
			remainingWordNum = limit / 2 - current_word_num;
			debug("current_word_num = " + current_word_num);
			mWordLimit.setText("" + remainingWordNum);
			// A negative count is shown in red and also blocks submission in onClick.
			if (remainingWordNum < 0) {
				mWordLimit.setTextColor(Color.RED);
			} else {
				mWordLimit.setTextColor(getResources().getColor(
						R.color.caldroid_darker_gray));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private void initVariable() {
		// getExtras() must return non-null, so the intent has to carry extras.
		type = getIntent().getExtras().getInt("type", 1);
		projectId = getIntent().getExtras().getInt("project_id");
		// Needed for comment and edit, which read the dynamic id and, for edit, the content.
		mDynamicBean = (DynamicBean) getIntent().getExtras()
				.getSerializable("bean");
	}

	private void initView() {
		mHeadTitle = (TextView) findViewById(R.id.head_title);
		mWordLimit = mAQuery.id(R.id.txt_word_limit).getTextView();

		mEditText = (EditText) findViewById(R.id.micro_chat_forward_edit);
		setView();
	}

	private void setView() {
		switch (type) {
		case COMMENT_TYPE:
			mHeadTitle.setText("评论");
			break;
		case EDIT_TYPE:
			mHeadTitle.setText("编辑");
			// This text is set before initListener attaches the watcher, so the prefilled text
			// does not update the counter until the user changes it.
			mEditText.setText(mDynamicBean.getContent());
			break;
		case PUBLISH_TYPE:
			mHeadTitle.setText("发布动态");
			break;
		}
	}

	@Override
	public void onClick(View v) {
		Basic_Util.getInstance().makeButtonLoseEfficacy(v);
		switch (v.getId()) {
		case R.id.head_left:
			finish();
			break;
		case R.id.head_right:
			// The checks run in order, and the first one that fails shows a toast and stops; the
			// content is trimmed before the empty check.
			if (!Basic_Util.isNetworkConnected(this)) {
				Toast.makeText(this, "网络未连接，请稍后再试!", Toast.LENGTH_SHORT).show();
				return;
			}
			if (Basic_Util.isEmpty(mEditText.getText().toString().trim())) {
				Toast.makeText(this, "你还没有输入任何内容", Toast.LENGTH_SHORT).show();
				return;
			}
			if (remainingWordNum < 0) {
				Toast.makeText(this, "输入字数超出限制", Toast.LENGTH_LONG).show();
				return;
			}

			submit();
			break;
		}
	}

	private void submit() {
		ProgressDialogUtils.showProgress("提交中...", this);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token",
				Login_util.getInstance().getToken(ProjectDynamicCommentActivity.this));
		params.put("source", "3");
		params.put("content", mEditText.getText().toString().trim());
		// Comment and edit send the target dynamic_id, while publish sends project_id instead.
		String url = null;
		switch (type) {
		case COMMENT_TYPE:
			url = HttpAddress.PROJECT_DYNAMIC_COMMENT_SUBMIT;
			params.put("dynamic_id", mDynamicBean.getDynamic_id());
			break;
		case EDIT_TYPE:
			url = HttpAddress.PROJECT_DYNAMIC_EDIT;
			params.put("dynamic_id", mDynamicBean.getDynamic_id());
			break;
		case PUBLISH_TYPE:
			url = HttpAddress.PROJECT_DYNAMIC_ADD;
			params.put("project_id", projectId);
			break;
		}
		mAQuery.ajax(url, params, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String result, AjaxStatus status) {
				ProgressDialogUtils.hideProgress();
				debug("result = " + result);
				// Any non-200 HTTP status shows the servers-busy message and keeps the screen open
				// so the user can retry.
				if (status.getCode() != 200) {
					Toast.makeText(
							ProjectDynamicCommentActivity.this,
							getResources().getString(
									R.string.toast_servers_busy),
							Toast.LENGTH_LONG).show();
				} else {
					try {
						JSONObject obj = new JSONObject(result);
						if (obj.getInt("code") == 0) {
							Toast.makeText(ProjectDynamicCommentActivity.this, "操作成功",
									Toast.LENGTH_LONG).show();
							// Comment and publish post the "refresh" string, and edit posts the
							// trimmed new content. Both are plain Strings, so String subscribers
							// on the bus receive either one and can tell them apart only by value.
							if (ProjectDynamicCommentActivity.this.type == COMMENT_TYPE) {
								BusProvider.getInstance().post(ProjectDynamicCommentActivity.this.refresh());
							} else if (ProjectDynamicCommentActivity.this.type == EDIT_TYPE) {
								BusProvider.getInstance().post(editEvent(mEditText.getText().toString().trim()));
							} else if (ProjectDynamicCommentActivity.this.type == PUBLISH_TYPE) {
								BusProvider.getInstance().post(ProjectDynamicCommentActivity.this.refresh());
							}
							ProjectDynamicCommentActivity.this.finish();
						} else {
							ShowServiceMessage.Show(ProjectDynamicCommentActivity.this, obj
									.getString("code"));
						}
					} catch (Exception e) {
						// Any exception while handling the reply, including a missing "code" key,
						// shows a failure toast and leaves the screen open.
						e.printStackTrace();
						Toast.makeText(ProjectDynamicCommentActivity.this, "操作失败",
								Toast.LENGTH_LONG).show();
					}
				}
			}

		});
	}

	void debug(String msg) {
		if (DEBUG)
			Log.i("zj", msg);
	}
	/**
	 * Returns the constant string posted on the bus after a comment or a publish succeeds.
	 */
	@Produce
	public String refresh(){
		return "refresh";
	}
	/**
	 * Returns the given content unchanged; it is the event posted after an edit.
	 */
	@Produce
	public String editEvent(String content){
		return content;
	}
}
