/*
 * Entry screen for the mail feature. Three box rows start the list screen with an EmailType extra
 * of 0, 1 or 2, and the title bar's right button starts the compose screen. Each time the screen
 * resumes, it reads the pending notification count for the mail app id and shows it as a badge on
 * the inbox row. Opening the inbox marks those messages as updated and clears the mail
 * notification before the list starts.
 */
package cn.com.pelrovio.projectk.act.email;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.util.MessageUpdateUtil;
import cn.com.pelrovio.projectk.util.NotificationUtil;

import com.androidquery.AQuery;

/**
 * 微邮入口：收件箱、发件箱、草稿箱各自打开Act_EmailList（EmailType 0/1/2），写邮件打开Act_EmailNew。
 */
public class Act_EmailEntrance extends BaseActivity {

	private AQuery aq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so anything the base class does in onCreate
		// already sees this content view.
		setContentView(R.layout.email_entrance);
		super.onCreate(savedInstanceState);
		setTitle(R.string.wei_email);
		aq = new AQuery(this);
		// Right title button with the write icon always opens a new, empty compose screen.
		this.setRightButtonListener(R.drawable.icon_xie_xml,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								Act_EmailNew.class);
						startActivity(intent);
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 收件箱后面显示未读的微邮推送条数
		int count = NotificationUtil.getInstance(this).getAppNotificationCount(
				Act_EmailList.APP_ID_EMAIL);
		// A count of 0 or less hides the badge entirely instead of showing "0".
		if (count > 0) {
			aq.id(R.id.email_entrance_inbox_num).text("" + count).visibility(View.VISIBLE);
		} else {
			aq.id(R.id.email_entrance_inbox_num).visibility(View.GONE);
		}
	}

	/**
	 * click is the shared handler for the three box rows.
	 */
	public void click(View v) {
		// The intent targets the list screen for every branch. An id outside the switch still
		// starts it, just without an EmailType extra.
		Intent intent = new Intent(this, Act_EmailList.class);
		switch (v.getId()) {
		case R.id.email_entrance_inbox:
			// 打开收件箱即视为已读微邮消息
			MessageUpdateUtil.getInstance(this).update(Act_EmailList.APP_ID_EMAIL,
					Act_EmailList.APP_ID_SUB_ID);
			NotificationUtil.getInstance(this).clearEmailNotification();
			intent.putExtra("EmailType", 0);
			break;
		case R.id.email_entrance_sendbox:
			intent.putExtra("EmailType", 1);
			break;
		case R.id.email_entrance_draftbox:
			intent.putExtra("EmailType", 2);
			break;
		}
		startActivity(intent);
	}
}
