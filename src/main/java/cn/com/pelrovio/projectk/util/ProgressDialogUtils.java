/*
 * Shows and hides one app-wide spinner progress dialog held in a static field, so only the most
 * recently shown dialog can be hidden or queried. showProgress replaces any dialog still showing,
 * hideProgress dismisses it and isShowing reports its state.
 */
package cn.com.pelrovio.projectk.util;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogUtils {
	
	private static ProgressDialog mProgressDialog;

	/**
	 * 显示进度条（默认可以取消）
	 */
	public static void showProgress(String message,Context context){
		// A dialog still showing from an earlier call is dismissed before its reference is
		// overwritten, because once replaced it could no longer be closed here.
		if(mProgressDialog!=null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		mProgressDialog = new ProgressDialog(context);	
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage(message);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setCancelable(true);
		if(mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		mProgressDialog.setMessage(message);;
		mProgressDialog.show();
	}
	
	/**
	 * 显示进度条  boolean true为可取消，false反之
	 */
	public static void showProgress(String message,boolean b,Context context){
		if(mProgressDialog!=null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		mProgressDialog = new ProgressDialog(context);	
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage(message);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setCancelable(b);
		if(mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		mProgressDialog.setMessage(message);;
		mProgressDialog.show();
	}
	/**
	 * 关闭showProgress()方法显示的进度条
	 */
	public static void hideProgress(){
		// The reference is kept after dismissal, so isShowing then returns false.
		if(mProgressDialog!=null)
		mProgressDialog.dismiss();
	}
	public static boolean isShowing(){
		return mProgressDialog==null?false:mProgressDialog.isShowing();
	}
}
