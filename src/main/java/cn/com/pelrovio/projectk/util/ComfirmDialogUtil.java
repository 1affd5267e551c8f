/*
 * Shows a confirmation alert with a fixed title; the confirm button runs the caller's listener,
 * while the cancel button has no listener and only closes the dialog.
 */
package cn.com.pelrovio.projectk.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 确认对话框：确定时调用 listener，取消只关闭
 */
public class ComfirmDialogUtil {

	public static void showDialogListener(Context context, String message, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage(message)
				.setPositiveButton("确定", listener).setNegativeButton("取消", null).show();
	}
}
