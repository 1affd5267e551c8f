/*
 * Builds and clears folders under the ProjectK directory in external storage. The path getters
 * return null when external storage is not mounted; getSDCardFolder and initCheckInFolder also
 * create the folder, while getCheckInFolderPath only builds the path, ending with a separator.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class SDCardUtils {

	public static final String CHECK_IN = "check_in";
	public static final String PROJECT_NAME = "ProjectK";
	/**
	 * Read once when the class loads; the other methods ask Environment again on each call.
	 */
	public static final String ROOT = Environment.getExternalStorageDirectory()
			.getAbsolutePath();

	/**
	 * 获取SDCard下面的指定文件夹的路径
	 * 
	 * @param floderName
	 * @return
	 */
	public static String getSDCardFolder(String floderName) {
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			StringBuffer sb = new StringBuffer(Environment
					.getExternalStorageDirectory().getAbsolutePath());
			sb.append(File.separator);
			sb.append(PROJECT_NAME);
			sb.append(File.separator);
			sb.append(floderName);

			File file = new File(sb.toString());
			if (!file.exists()) {
				// mkdirs also creates the ProjectK folder if it is absent;
				// the path is returned either way.
				file.mkdirs();
			}
			return sb.toString();
		}
		return null;
	}

	/**
	 * 删除一个文件夹
	 * 
	 * @param folderPath
	 */
	public static void delFolder(String folderPath) {
		// The contents go first because File.delete only removes an empty directory; errors are
		// printed and not passed on.
		try {
			delAllFile(folderPath);
			java.io.File myFilePath = new java.io.File(folderPath.toString());
			myFilePath.delete();
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * 删除指定文件夹下所有文件
	 * 
	 * @param path
	 */
	public static void delAllFile(String path) {

		File file = new File(path);
		// A missing path or a plain file is left alone.
		if (!file.exists() || !file.isDirectory()) {
			return;
		}
		String[] tempList = file.list();

		File temp = null;
		for (int i = 0; i < tempList.length; i++) {
			// Joins path and name with exactly one separator, whether or not the path already ends
			// in one.
			if (path.endsWith(File.separator)) {
				temp = new File(path + tempList[i]);
			} else {
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
			if (temp.isDirectory()) {
				delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
				delFolder(path + "/" + tempList[i]);// 再删除空文件夹
			}
		}

	}

	public static void initCheckInFolder(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			StringBuffer sb = new StringBuffer(Environment
					.getExternalStorageDirectory().getAbsolutePath());
			sb.append(File.separator).append(PROJECT_NAME)
					.append(File.separator).append(CHECK_IN);
			File folder = new File(sb.toString());
			if (!folder.exists()) {
				folder.mkdirs();
			}
		}

	}

	public static String getCheckInFolderPath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			StringBuffer sb = new StringBuffer(ROOT).append(File.separator)
					.append(PROJECT_NAME).append(File.separator)
					.append(CHECK_IN).append(File.separator);
			return sb.toString();
		} else {
			return null;
		}
	}

}
