/*
 * Builds a centred loading dialog from a fixed style and layout, and only through the static
 * factories, because the constructor is private. The dimming factory first calls the plain one and
 * then adds a half-strength dim behind the dialog. setMessage fills the layout's message TextView
 * and returns the dialog, so calls can be chained.
 */
package com.example.androidwidgetlibrary.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.androidwidgetlibrary.R;

/**
 * 加载中的转圈对话框，下方可带一行文字（setMessage，空串时不显示）
 */
public class CustomProgressDialog extends Dialog {

	private CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

	/**
	 * @param dimBehind 为 true 时背后的界面变暗
	 */
	public static CustomProgressDialog createDialog(Context context, boolean dimBehind) {
		CustomProgressDialog dialog = createDialog(context);
		if (dimBehind) {
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialog.getWindow().setDimAmount(0.5f);
		}
		return dialog;
	}

	public CustomProgressDialog setMessage(String strMessage) {
		TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
		if (tvMsg != null) {
			tvMsg.setText(strMessage);
			// The view's visibility follows the text, so a null or empty message leaves no blank
			// gap under the spinner. If the layout has no such view, the call does nothing and
			// still returns the dialog.
			tvMsg.setVisibility(strMessage == null || strMessage.length() == 0 ? View.GONE : View.VISIBLE);
		}
		return this;
	}
}
