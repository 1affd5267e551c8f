/*
 * Builds a two-button AlertDialog from the message and callback kept in fields. Only the positive
 * button runs code.
 */
package cn.com.pelrovio.projectk.pubv.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * 带确定和取消的提示框：确定时调用 PositiveCallBack，取消只关闭。
 * 消息和回调经构造方法传入，不经 arguments。
 */
@SuppressLint("ValidFragment")
public class ConfirmAndCancelDialog extends DialogFragment {

	private String mMessage;
	private PositiveCallBack mCallBack;

	/**
	 * Either argument may be null. A null callback makes 确定 behave like 取消.
	 */
	public ConfirmAndCancelDialog(String message, PositiveCallBack callBack) {
		mMessage = message;
		mCallBack = callBack;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The negative button has a null listener, so 取消 only dismisses. AlertDialog closes itself
		// after either button.
		return new AlertDialog.Builder(getActivity()).setMessage(mMessage)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mCallBack != null) {
							mCallBack.positiveOnClick();
						}
					}
				}).setNegativeButton("取消", null).create();
	}

	public interface PositiveCallBack {
		void positiveOnClick();
	}
}
