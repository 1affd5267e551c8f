/*
 * Keeps a byte count per name in the private "study_download" preferences file through one lazily
 * created shared instance; a name never written reads back as 0.
 */
package cn.com.bc.pk.sd.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 学习模块的本地记录：按文件名记下已下载的字节数（续传用）。
 */
public class SharedPreferenceUtil {

	private static final String PREF_DOWNLOAD = "study_download";
	private static SharedPreferenceUtil instance;

	public static synchronized SharedPreferenceUtil getInstance() {
		if (instance == null) {
			instance = new SharedPreferenceUtil();
		}
		return instance;
	}

	public long getDownLoadedSize(Context context, String name) {
		SharedPreferences pre = context.getSharedPreferences(PREF_DOWNLOAD, Context.MODE_PRIVATE);
		return pre.getLong(name, 0l);
	}

	public void setDownLoadedSize(Context context, String name, long size) {
		SharedPreferences.Editor e = context.getSharedPreferences(PREF_DOWNLOAD, Context.MODE_PRIVATE).edit();
		e.putLong(name, size);
		// commit writes synchronously, so this call returns only after the value is saved.
		e.commit();
	}
}
