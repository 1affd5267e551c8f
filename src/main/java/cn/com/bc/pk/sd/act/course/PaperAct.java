/*
 * Shared screen for feedback forms and exams: it loads a question paper, draws it through
 * PaperForm and submits the answers. Subclasses supply the title, both endpoints, the id parameter
 * and what to do on success. paperParams combines token, course_id and that id, so the load and
 * the submit send the same set. onCreate binds the views and starts loadPaper at once. The submit
 * button is shown only after a paper loads, and submit asks PaperForm for the answer JSON, refuses
 * while any question is blank, and passes a code-0 reply to onSubmitted.
 */
package cn.com.bc.pk.sd.act.course;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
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
 * 反馈表和考试共用的界面：取题目 {title, questions[]}，作答后提交 answers。
 */
abstract class PaperAct extends BaseActivity {

	/**
	 * Protected so subclasses can read it; taken as a string extra.
	 */
	protected String mCourse_id;
	private PaperForm mForm;
	private TextView mTxtTitle;
	/**
	 * mProgress is hidden on every load outcome, mNoData is shown on any load failure, and mSubmit
	 * is made visible only after the questions are drawn.
	 */
	private View mProgress, mNoData, mSubmit;

	/** 标题栏文字 */
	protected abstract String getPaperName();

	/** 取题目的地址 */
	protected abstract String getPaperUrl();

	/** 提交作答的地址 */
	protected abstract String getAnswerUrl();

	/** 两个请求都带的参数（反馈表 id 或考试 id） */
	protected abstract void putPaperParams(Map<String, Object> params);

	/** 提交成功后 */
	protected abstract void onSubmitted(JSONObject result);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.study_paper);
		super.onCreate(savedInstanceState);
		setTitle(getPaperName());
		mCourse_id = getIntent().getStringExtra("course_id");
		mTxtTitle = (TextView) findViewById(R.id.study_paper_title);
		mProgress = findViewById(R.id.progress);
		mNoData = findViewById(R.id.nodata);
		mSubmit = findViewById(R.id.study_paper_submit);
		// The form draws into this container and keeps question ids between show and getAnswers.
		mForm = new PaperForm(this, (LinearLayout) findViewById(R.id.study_paper_container));
		mSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		loadPaper();
	}

	/**
	 * Builds a new map on each call, so submit can add answers without touching the map used for
	 * loading; an exam sends token, course_id and exam_id.
	 */
	private Map<String, Object> paperParams() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", HttpAddress.TOKEN);
		params.put("course_id", mCourse_id);
		putPaperParams(params);
		return params;
	}

	private void loadPaper() {
		mAQuery.ajax(getPaperUrl(), paperParams(), String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				mProgress.setVisibility(View.GONE);
				if (object == null) {
					mNoData.setVisibility(View.VISIBLE);
					Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_SHORT).show();
					return;
				}
				debug("result = " + object);
				try {
					JSONObject json = new JSONObject(object);
					if (json.getInt("code") != 0) {
						mNoData.setVisibility(View.VISIBLE);
						ShowServiceMessage.Show(getActivity(), json.getString("code"));
						return;
					}
					JSONObject data = json.getJSONObject("data");
					mTxtTitle.setText(data.optString("title"));
					// A malformed question throws here and the catch below shows the no-data view,
					// even if the title is already set.
					mForm.show(data.getJSONArray("questions"));
					mSubmit.setVisibility(View.VISIBLE);
				} catch (JSONException e) {
					e.printStackTrace();
					mNoData.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void submit() {
		// Null means some question has no answer, or the JSON could not be built.
		String answers = mForm.getAnswers();
		if (answers == null) {
			Toast.makeText(getActivity(), "请完成所有题目", Toast.LENGTH_SHORT).show();
			return;
		}
		showProgreessDialog("提交中");
		// The submit sends the load parameters plus answers.
		Map<String, Object> params = paperParams();
		params.put("answers", answers);
		mAQuery.ajax(getAnswerUrl(), params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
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
						// Subclasses receive the whole reply, not only its data object.
						onSubmitted(json);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
