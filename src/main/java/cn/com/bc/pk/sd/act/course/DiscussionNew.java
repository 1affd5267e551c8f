/*
 * Lets the user post a new course discussion or a reply, chosen by the parent_id extra. onCreate
 * reads course_id and parent_id from the launching intent and sets the title from them. The submit
 * button calls submit, which rejects blank text, shows a progress dialog and posts token, source,
 * course_id, parent_id and content to the answer endpoint. The callback closes the dialog first,
 * then shows a connection error on a null body, the server message on a nonzero code, or returns
 * result 10002 and finishes on code 0.
 */
package cn.com.bc.pk.sd.act.course;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.pelrovio.mobileoffice.act.R;
import cn.com.bc.pk.sd.BaseActivity;
import cn.com.bc.pk.sd.http.HttpAddress;
import cn.com.bc.pk.sd.util.ShowServiceMessage;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发起课程讨论（parent_id 为 0）或回复一个讨论（parent_id 为该讨论的 question_id）。
 * 发表成功后以结果码 10002 返回，调用方据此刷新。
 */
public class DiscussionNew extends BaseActivity {

	/**
	 * Kept as the raw string extra and sent unchanged in the request.
	 */
	private String mCourse_id;
	private long mParent_id;
	private EditText mEdtContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.discussion_new);
		super.onCreate(savedInstanceState);
		mCourse_id = getIntent().getStringExtra("course_id");
		// A missing extra gives 0, so the screen posts a new discussion rather than a reply.
		mParent_id = getIntent().getLongExtra("parent_id", 0);
		setTitle(mParent_id == 0 ? "发起讨论" : "回复");
		mEdtContent = (EditText) findViewById(R.id.discussion_new_content);
		findViewById(R.id.discussion_new_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void submit() {
		// Trimmed, so text that is only whitespace counts as empty and is refused below.
		String content = mEdtContent.getText().toString().trim();
		if ("".equals(content)) {
			Toast.makeText(getActivity(), "请填写内容", Toast.LENGTH_SHORT).show();
			return;
		}
		showProgreessDialog("发表中");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", HttpAddress.TOKEN);
		params.put("source", HttpAddress.SOURSE);
		params.put("course_id", mCourse_id);
		params.put("parent_id", mParent_id);
		params.put("content", content);
		mAQuery.ajax(HttpAddress.ANSWER_QUESTION_DO, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				// Dismissed before any branch, so no outcome leaves the dialog on screen.
				dismissProgressDialog();
				if (object == null) {
					Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					JSONObject json = new JSONObject(object);
					if (json.getInt("code") != 0) {
						ShowServiceMessage.Show(getActivity(), json.getString("code"));
					} else {
						Toast.makeText(getActivity(), "发表成功", Toast.LENGTH_SHORT).show();
						setResult(10002);
						finish();
					}
				} catch (JSONException e) {
					// A malformed reply is only logged, and the screen stays open so the user can
					// submit again.
					e.printStackTrace();
				}
			}
		});
	}
}
