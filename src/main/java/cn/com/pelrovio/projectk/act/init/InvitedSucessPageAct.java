/*
 * Handles the registration step shown after an invitation succeeds, offering three ways on: invite
 * more users, set a leader, or enter the app. The userName, password and token extras it received
 * are passed on to the next screen, or the stored name and password are used to log in.
 */
package cn.com.pelrovio.projectk.act.init;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.com.pelrovio.projectk.act.R;

public class InvitedSucessPageAct extends RegisterBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.init_userinvited_sucessed);
		super.onCreate(savedInstanceState);
		// um and pw are fields declared in RegisterBaseActivity; they are read only here, so the
		// enter-main login uses the values from the creating intent.
		um = getIntent().getStringExtra("userName");
		pw = getIntent().getStringExtra("password");
		setTitle("注册");
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Replacing the stored intent makes the onclick extras come from the newest intent, while
		// um and pw keep their onCreate values.
		setIntent(intent);
	}

	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.invited_bt_contitune:
			Intent intent = new Intent(InvitedSucessPageAct.this.getActivity(), UserInvitedListAct.class);
			intent.putExtra("userName", InvitedSucessPageAct.this.getIntent().getStringExtra("userName"));
			intent.putExtra("password", InvitedSucessPageAct.this.getIntent().getStringExtra("password"));
			intent.putExtra("token", InvitedSucessPageAct.this.getIntent().getStringExtra("token"));
			intent.putExtra("isDefault", false);
			startActivity(intent);
			break;
		
		case R.id.invited_bt_setleader:
			Intent intent2 = new Intent(InvitedSucessPageAct.this.getActivity(), Register_SetLeaderAct.class);
			intent2.putExtra("userName", InvitedSucessPageAct.this.getIntent().getStringExtra("userName"));
			intent2.putExtra("password", InvitedSucessPageAct.this.getIntent().getStringExtra("password"));
			intent2.putExtra("token", InvitedSucessPageAct.this.getIntent().getStringExtra("token"));
			startActivity(intent2);
			break;
		case R.id.register_bt_enterMain:
			// Logs in with an empty company id and isSave false, so enter2App stores a blank
			// username and a blank password in the name list.
			Login_util.getInstance().login(um, pw, "", InvitedSucessPageAct.this.getActivity(), false);
			break;
		default:
			break;
		}
	}

}
