/*
 * Feedback-form version of PaperAct. It names the screen, gives the feedback paper and answer
 * endpoints, adds the feedback_id extra to both requests, and on success shows a toast and closes.
 */
package cn.com.bc.pk.sd.act.course;

import android.widget.Toast;

import cn.com.bc.pk.sd.http.HttpAddress;

import java.util.Map;

import org.json.JSONObject;

/**
 * 课程反馈表（extra feedback_id）。
 */
public class FeedbackAct extends PaperAct {

	@Override
	protected String getPaperName() {
		return "反馈表";
	}

	@Override
	protected String getPaperUrl() {
		return HttpAddress.FEEDBACK;
	}

	@Override
	protected String getAnswerUrl() {
		return HttpAddress.FEEDBACK_ANSWER;
	}

	@Override
	protected void putPaperParams(Map<String, Object> params) {
		// Read from the intent on every call, so the load and the submit carry the same id.
		params.put("feedback_id", getIntent().getStringExtra("feedback_id"));
	}

	@Override
	protected void onSubmitted(JSONObject result) {
		Toast.makeText(getActivity(), "反馈提交成功", Toast.LENGTH_SHORT).show();
		finish();
	}
}
