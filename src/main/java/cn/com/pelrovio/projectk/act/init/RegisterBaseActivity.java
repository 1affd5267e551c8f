/*
 * Gives registration screens an exit prompt. The toolbar back button and the hardware back key
 * show the same two-choice dialog: one choice logs in with um and pw through Login_util, and the
 * other calls finish_all.
 */
package cn.com.pelrovio.projectk.act.init;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;

import com.example.androidwidgetlibrary.dialog.M_Dialog;

/**
 * 注册基础类
 */
public class RegisterBaseActivity extends BaseActivity {

	/**
	 * Title and message shared by both exit dialogs.
	 */
	String dialogTitle = "提示", dialogMessage = "你是否要退出当前注册页面?你现在可以选择直接进入应用!";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setLeftButtonListener(R.drawable.pub_back_xml,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// isDefault defaults to true, so the dialog appears unless the starting
						// intent passes false; in that case this button does nothing.
						if (getIntent().getBooleanExtra("isDefault", true)) {
							M_Dialog mD = new M_Dialog(getActivity());
							mD.setTitle(dialogTitle);
							mD.setMessage(dialogMessage);
							mD.setOK("进入应用", new M_Dialog.M_DialogClick() {

								@Override
								public void click(Dialog dialog, View v) {
									Login_util.getInstance().login(um, pw, "",
											getActivity(), false);
									finish_all(getActivity());
								}
							});
							mD.setCancel("退出注册", new M_Dialog.M_DialogClick() {

								@Override
								public void click(Dialog dialog, View v) {
									dialog.dismiss();
									finish_all();
								}
							});
							mD.show();
						}

					}
				});
	}

	String um, pw;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the back key once the dialog is shown; with isDefault false
			// the key falls through to the default handling.
			if (getIntent().getBooleanExtra("isDefault", true)) {
				M_Dialog mD = new M_Dialog(getActivity());
				mD.setTitle(dialogTitle);
				mD.setMessage(dialogMessage);
				mD.setOK("进入首页", new M_Dialog.M_DialogClick() {

					@Override
					public void click(Dialog dialog, View v) {
						Login_util.getInstance().login(um, pw, "",
								getActivity(), false);
						finish_all(getActivity());
					}
				});
				mD.setCancel("退出注册", new M_Dialog.M_DialogClick() {

					@Override
					public void click(Dialog dialog, View v) {
						dialog.dismiss();
						finish_all();
					}
				});
				mD.show();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

}
