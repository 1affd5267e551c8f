/*
 * BroadcastReceiver whose callback comes only through the constructor. With no no-argument
 * constructor, it can only be created and registered in code.
 */
package cn.com.pelrovio.projectk.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.pelrovio.projectk.domain.PushNotification;

/**
 * 接收 PushServiceRemote 广播的推送消息（action "cn.com.pelrovio.projectk.service.PushReceiver"，
 * extra "notification"），交给注册者的回调。
 */
public class PushReceiver extends BroadcastReceiver {

	private ReceiveCallBack mCallBack;

	public PushReceiver(ReceiveCallBack callBack) {
		mCallBack = callBack;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Unlike PmPushReceiver, this reads a Serializable extra. A missing extra gives null, and
		// an extra of another type throws ClassCastException.
		PushNotification pushNotification = (PushNotification) intent.getSerializableExtra("notification");
		if (mCallBack != null) {
			mCallBack.onReceiverCallBackListener(pushNotification);
		}
	}

	public interface ReceiveCallBack {
		void onReceiverCallBackListener(PushNotification pushNotification);
	}
}
