/*
 * Binder interface for the push service with only the local side. Stub registers itself under
 * DESCRIPTOR, and asInterface gets the same object back from the IBinder a bound client receives.
 * asInterface only looks up the local interface, so a binder from another process gives null.
 */
package cn.com.pelrovio.projectk.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * 推送服务 PushServiceRemote 对外的接口：连上或断开推送、发消息、加订阅频道。
 * 服务与界面在同一进程，bindService 得到的就是 Stub 本身。
 */
public interface IRemotePushService extends IInterface {

	void connect() throws RemoteException;

	void disconnect() throws RemoteException;

	void send(String channel_data, String channel_route) throws RemoteException;

	void addChannel(String channel) throws RemoteException;

	public static abstract class Stub extends Binder implements IRemotePushService {

		private static final String DESCRIPTOR = "cn.com.pelrovio.projectk.service.IRemotePushService";

		public Stub() {
			// Registers this object for DESCRIPTOR, so queryLocalInterface on it returns this
			// object rather than null.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * onServiceConnected 收到的 binder 转成接口
		 */
		public static IRemotePushService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// Only an in-process object is found. A binder whose local interface is absent, or is
			// not an IRemotePushService, gives null.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IRemotePushService) {
				return (IRemotePushService) iin;
			}
			return null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
