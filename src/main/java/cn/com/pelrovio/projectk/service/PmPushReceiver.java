/*
 * BroadcastReceiver that passes each private-message broadcast to the most recently set callback.
 * With no callback the message is dropped.
 */
package cn.com.pelrovio.projectk.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.pelrovio.projectk.domain.PmNotification;

/**
 * 接收 PushServiceRemote 广播的私信（action "cn.com.pelrovio.projectk.service.PmPushReceiver"，
 * extra "pm_notification"），交给 setReceiveCallBack 设的回调。
 */
public class PmPushReceiver extends BroadcastReceiver {

	private ReceiveCallBack mCallBack;

	/**
	 * May be called after the receiver is registered. Broadcasts that arrive before then are
	 * dropped.
	 */
	public void setReceiveCallBack(ReceiveCallBack callBack) {
		mCallBack = callBack;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Read as a Parcelable. If the extra is missing, the callback receives null.
		PmNotification pmNotification = intent.getParcelableExtra("pm_notification");
		if (mCallBack != null) {
			mCallBack.onReceiveCallBack(pmNotification);
		}
	}

	public interface ReceiveCallBack {
		void onReceiveCallBack(PmNotification pmNotification);
	}
}
