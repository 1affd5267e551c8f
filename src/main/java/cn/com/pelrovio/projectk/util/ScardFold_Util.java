/*
 * Builds paths under a ProjectK folder on external storage and creates that folder; the string
 * constants are relative sub-paths meant to be passed as fileName.
 */
package cn.com.pelrovio.projectk.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class ScardFold_Util {

	public static String getSdcard_path(String fileName) {
		// Stays null when storage is not mounted, and null is also returned if building the
		// directory throws.
		String path = null;
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			try {
				File sdCardDir = Environment.getExternalStorageDirectory();// 获取跟目录
				// For example, downFile yields the storage root followed by
				// /ProjectK/download/file/.
				path = sdCardDir.getAbsolutePath() + File.separator + "ProjectK"
						+ File.separator + fileName;
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
			} catch (Exception e) {
				Log.e("Sdard_error", e.toString());
				return null;
			}
		}
		return path;
	}

	public static String downFile = "download/file/";
	public static String downFile_audio = "download/file/audio/";
	public static String downFile_approvefile = "download/file/报销附件/";
	public static String Prefer_bg = "download/beijing/";
	public static String Prefer_userIncon = "download/touxiang/";

	public static String imagecake = "imagecakes/";
	public static String checkIn = "check_in/";
}
