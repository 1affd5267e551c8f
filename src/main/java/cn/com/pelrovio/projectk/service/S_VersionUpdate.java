/*
 * Started-only Service: onBind returns null, so clients cannot bind. Other code reads the static
 * isDloading flag.
 */
package cn.com.pelrovio.projectk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 新版本安装包的下载服务。isDloading 为 true 时正在下载，设置页据此提示而不再检查版本。
 */
public class S_VersionUpdate extends Service {

	public static boolean isDloading = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
