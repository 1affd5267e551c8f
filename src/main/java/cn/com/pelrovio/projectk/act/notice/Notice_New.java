/*
 * Composes and publishes a new notice. The right title button calls publishNotice. That method
 * reads the title and content fields and requires both to be non-empty. It then sends them with
 * the token and source "3" to ANNOUCE_PUBLISH. On code 0 it shows a success toast, sets RESULT_OK
 * and finishes, so the calling screen learns a notice was added.
 */
package cn.com.pelrovio.projectk.act.notice;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Notice_New extends BaseActivity {

	private AQuery mAQuery;

	private void publishNotice() {
		String noticeTitle = mAQuery.id(R.id.notice_publish_title).getText()
				.toString();
		String noticeContent = mAQuery.id(R.id.notice_publish_content).getText()
				.toString();
		// Only empty strings are rejected; a title or content made only of spaces passes and is
		// sent.
		if (noticeTitle != null && noticeContent != null
				&& !noticeTitle.equals("") && !noticeContent.equals("")) {
			showProgreessDialog(null);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("token", Login_util.getInstance().getToken(this));
			map.put("source", "3");
			map.put("title", noticeTitle);
			map.put("content", noticeContent);
			mAQuery.ajax(HttpAddress.ANNOUCE_PUBLISH, map, String.class,
					new AjaxCallback<String>() {
						@Override
						public void callback(String url, String object,
								AjaxStatus status) {
							// Dismissed first so the dialog closes on every path: no reply, error
							// code, success or parse failure.
							dismissProgressDialog();
							if (object == null) {
								Toast.makeText(getActivity(),
										R.string.toast_public_connecterror,
										Toast.LENGTH_SHORT).show();
							} else {
								Log.i("====ANNOUCE_PUBLISH===", object.toString());
								JSONObject json;
								try {
									try {
										json = new JSONObject(object);
									} catch (JSONException e) {
										// Same fallback as the detail screen: a reply that fails
										// to parse is retried without its first character.
										json = new JSONObject(object.substring(1));

									}
									// On a non-zero code the screen stays open with the fields
									// intact, so pressing the button again resends them.
									if (json.getInt("code") != 0) {
										ShowServiceMessage.Show(getActivity(),
												json.getInt("code") + "");
										return;
									} else {
										Toast.makeText(getActivity(), "公告发布成功",
												Toast.LENGTH_SHORT).show();
										setResult(RESULT_OK);
										finish();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						}
					});

		} else {
			Toast.makeText(getActivity(), "请填写公告信息！", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.notice_new);
		super.onCreate(savedInstanceState);
		setTitle(R.string.main_center_notice_new);
		mAQuery = new AQuery(this);
		// The only trigger for publishing; each press starts a new request, even while one is
		// running.
		setRightButtonListener(R.drawable.button_ensure_xml,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						publishNotice();
					}
				});
	}
}
