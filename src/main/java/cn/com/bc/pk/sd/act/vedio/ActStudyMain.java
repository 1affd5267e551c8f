/*
 * Study screen for web courseware, shown either online or from a downloaded package, with links to
 * feedback, discussion and exam. onCreate reads course_id as an int and reads the result extra. A
 * missing or empty result goes to showLocal; otherwise the data object of the result JSON goes to
 * showCourseware, which the PPT subclass overrides. getWebView sets up the WebView on first use.
 * onclick forwards course_id as a string, together with the feedback or exam id; each of those
 * screens is allowed only when its isFeedBack or isExam flag is set.
 */
package cn.com.bc.pk.sd.act.vedio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.pelrovio.mobileoffice.act.R;
import cn.com.bc.pk.sd.BaseActivity;
import cn.com.bc.pk.sd.act.course.DiscussionAct;
import cn.com.bc.pk.sd.act.course.ExamAct;
import cn.com.bc.pk.sd.act.course.FeedbackAct;
import cn.com.bc.pk.sd.download.DownloadService;
import cn.com.bc.pk.sd.http.HttpAddress;
import cn.com.bc.pk.sd.util.DownLoadDoc;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页课件（zip 课件包）学习界面。extra result 为课件播放接口的原始返回，
 * 在线时打开 data.learning_path；result 为空时打开已下载的课件包（解压后的 index.html）。
 * 下方可进入反馈表、讨论和考试。
 */
public class ActStudyMain extends BaseActivity {

	/**
	 * An int here; onclick turns it into a string because the paper screens read course_id with
	 * getStringExtra.
	 */
	protected int mCourse_id;
	private WebView mWebView;

	/**
	 * Subclasses override this to swap the layout; it is read before super.onCreate runs.
	 */
	protected int getContentLayout() {
		return R.layout.study_main_web;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(getContentLayout());
		super.onCreate(savedInstanceState);
		setTitle("课件学习");
		mCourse_id = getIntent().getIntExtra("course_id", 0);
		String result = getIntent().getStringExtra("result");
		if (result == null || "".equals(result)) {
			showLocal();
			return;
		}
		try {
			JSONObject obj;
			// If the first parse fails it is retried without the first character, so a reply with
			// one stray character before the opening brace still loads.
			try {
				obj = new JSONObject(result);
			} catch (JSONException e) {
				obj = new JSONObject(result.substring(1));
			}
			showCourseware(obj.getJSONObject("data"));
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "课件出错无法播放！", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Settings are applied only on the first call, and later calls reuse the same view; the
	 * WebViewClient keeps page navigation inside this WebView.
	 */
	private WebView getWebView() {
		if (mWebView == null) {
			mWebView = (WebView) findViewById(R.id.study_webview);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.setWebViewClient(new WebViewClient());
		}
		return mWebView;
	}

	protected void showCourseware(JSONObject data) throws JSONException {
		getWebView().loadUrl(HttpAddress.GL_ADDRESS + data.getString("learning_path"));
	}

	/** 已下载的课件包：解压到同名目录后打开其中的 index.html */
	private void showLocal() {
		// Local path of the downloaded file for this course, or null if none is recorded.
		final String path = DownloadService.getDownloadManager(this).getVideoLocalPath(mCourse_id);
		if (path == null) {
			Toast.makeText(getActivity(), "课件出错无法播放！", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		showProgreessDialog("");
		// Unzips off the UI thread, and the page loads only after unzipping finishes, through
		// runOnUiThread.
		new Thread() {
			@Override
			public void run() {
				DownLoadDoc.Unzip(path);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						getWebView().loadUrl("file://" + path.substring(0, path.lastIndexOf(".")) + "/index.html");
					}
				});
			}
		}.start();
	}

	public void onclick(View v) {
		Intent intent = new Intent();
		intent.putExtra("course_id", mCourse_id + "");
		switch (v.getId()) {
		case R.id.study_main_reply:
			// The flag defaults to false, so without it the user only sees a toast.
			if (getIntent().getBooleanExtra("isFeedBack", false)) {
				intent.putExtra("feedback_id", getIntent().getStringExtra("feedback_id"));
				intent.setClass(getActivity(), FeedbackAct.class);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "暂不能反馈", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.study_main_comment:
			intent.setClass(getActivity(), DiscussionAct.class);
			startActivity(intent);
			break;
		case R.id.study_main_course:
			if (getIntent().getBooleanExtra("isExam", false)) {
				intent.putExtra("exam_id", getIntent().getStringExtra("exam_id"));
				intent.setClass(getActivity(), ExamAct.class);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "暂不能考试", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
}
