/*
 * Holds the process-wide DownloadManager and starts this Service the first time it is requested;
 * the service itself does no work and returns no binder.
 */
package cn.com.bc.pk.sd.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * 持有课件下载管理器；首次取用时启动本服务，使下载在离开界面后继续。
 */
public class DownloadService extends Service {

	private static DownloadManager DOWNLOAD_MANAGER;

	/**
	 * Synchronized so two first callers cannot build two managers; only the application context
	 * reaches the static field.
	 */
	public static synchronized DownloadManager getDownloadManager(Context context) {
		if (DOWNLOAD_MANAGER == null) {
			Context appContext = context.getApplicationContext();
			DOWNLOAD_MANAGER = new DownloadManager(appContext);
			appContext.startService(new Intent(appContext, DownloadService.class));
		}
		return DOWNLOAD_MANAGER;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
