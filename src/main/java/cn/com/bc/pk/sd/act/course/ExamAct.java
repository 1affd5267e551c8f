/*
 * Exam version of PaperAct. It supplies the title, the exam paper and answer endpoints, and the
 * exam_id extra, which PaperAct adds to both the load and the submit request. After a successful
 * submit it shows a dialog with the score read from data.score, and the dialog's OK button closes
 * both the dialog and the activity.
 */
package cn.com.bc.pk.sd.act.course;

import android.app.Dialog;
import android.view.View;

import cn.com.bc.pk.sd.http.HttpAddress;

import com.example.androidwidgetlibrary.dialog.M_Dialog;

import java.util.Map;

import org.json.JSONObject;

/**
 * 课程考试（extra exam_id）；交卷后显示得分。
 */
public class ExamAct extends PaperAct {

	@Override
	protected String getPaperName() {
		return "考试";
	}

	@Override
	protected String getPaperUrl() {
		return HttpAddress.EXAMINFO;
	}

	@Override
	protected String getAnswerUrl() {
		return HttpAddress.EXAM_ANSWER;
	}

	@Override
	protected void putPaperParams(Map<String, Object> params) {
		params.put("exam_id", getIntent().getStringExtra("exam_id"));
	}

	@Override
	protected void onSubmitted(JSONObject result) {
		JSONObject data = result.optJSONObject("data");
		M_Dialog dialog = new M_Dialog(getActivity());
		dialog.setTitle("考试完成");
		// If data is absent the score shows as empty instead of throwing.
		dialog.setMessage("得分：" + (data == null ? "" : data.optString("score")));
		dialog.setOK("确定", new M_Dialog.M_DialogClick() {
			@Override
			public void click(Dialog dialog, View v) {
				dialog.dismiss();
				finish();
			}
		});
		// Not cancelable, so OK is the only way out, and it always runs finish.
		dialog.setCancelable(false);
		dialog.show();
	}
}
