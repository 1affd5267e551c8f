/*
 * Downloads a file over HTTP into a fixed folder on external storage, resuming where an earlier
 * attempt stopped, and unpacks zip archives where they were saved. downLoadDoc keeps a byte count
 * for each file in SharedPreferenceUtil and asks the server only for the remaining range. It
 * appends that range to the partial file and replaces the count with the hasDowned marker once the
 * expected length is reached. The two unzip methods work on a local path only and do not touch the
 * download state.
 */
package cn.com.bc.pk.sd.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DownLoadDoc {

	public static final String FileDir = File.separatorChar+"Projeck"+File.separatorChar+"study"+File.separatorChar+"downloads";
	/**
	 * Stored instead of a byte count to mean the file is complete; it is larger than any int-based
	 * length used here can reach.
	 */
	static private final long hasDowned = 10000000000l;// 下载完成标识

	/**
	 * Shared by every call, so only one download may run at a time.
	 */
	static private long downedIndex = 0l;
	static private long fileSize = 0l;
	

	public static boolean downLoadDoc(Context context, String url) {
		FileOutputStream fileOutput = null;
		InputStream inputStream = null;
		FileInputStream fileIS = null;

		String filename = url.substring(url.lastIndexOf("/"));
		downedIndex = SharedPreferenceUtil.getInstance().getDownLoadedSize(context, filename);
		if (downedIndex == hasDowned) {
			return true;
		}

		try {
			HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
			File filedir = new File(Environment.getExternalStorageDirectory()+FileDir);
			if (!filedir.exists()) {
				filedir.mkdirs();
			}
			File download_file = new File(filedir.getPath(), filename);
			if (!download_file.exists()) {
				download_file.createNewFile();
			}
			// Appends when earlier bytes exist, so the ranged response continues the partial file;
			// with a count of zero it truncates the file and starts over.
			fileOutput = new FileOutputStream(download_file, downedIndex > 0);
			fileIS = new FileInputStream(download_file);

			urlConnection.setRequestProperty("User-Agent", "NetFox");
			urlConnection.setRequestProperty("RANGE", "bytes=" + downedIndex + "-");
			inputStream = urlConnection.getInputStream();
			// The expected total is the remaining length plus the bytes already held, e.g. 4096
			// saved and 6000 sent gives 10096.
			fileSize = (int) (urlConnection.getContentLength() + downedIndex);

			if (inputStream == null) {
				return false;
			}
			byte[] buf = new byte[1024];
			int readLength = 0;
			while (readLength != -1) {
				readLength = inputStream.read(buf);
				if (readLength > 0) {
					fileOutput.write(buf, 0, readLength);
					downedIndex += readLength;
				}
			}
			if (downedIndex == fileSize) {
				SharedPreferenceUtil.getInstance().setDownLoadedSize(context, filename, hasDowned);
				// Set so that the finally block, which always saves downedIndex, writes the
				// completion marker rather than a byte count.
				downedIndex = hasDowned;
				return true;
			}
			// When the total was not reached, the count is saved and true is still returned; a
			// later call resumes from this count.
			SharedPreferenceUtil.getInstance().setDownLoadedSize(context, filename, downedIndex);

		} catch (Exception e) {
			e.printStackTrace();
			return false;

		} finally {
			// Runs on every path, so an exception part-way through the transfer still keeps the
			// bytes written so far for the next resume.
			SharedPreferenceUtil.getInstance().setDownLoadedSize(context, filename, downedIndex);

			try {
				if (fileOutput != null) {
					fileOutput.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
				if (fileIS != null) {
					fileIS.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;

	}

	public static void unzipSingleFileHereWithFileName(String filePath) throws IOException {
		final File fileZipped = new File(filePath);
		// For "/d/doc.zip" the output is the single file "/d/unzip_doc"; the file name must
		// contain a dot.
		final File unzipped = new File(fileZipped.getParent() + File.separator + "unzip_"
				+ fileZipped.getName().substring(0, fileZipped.getName().lastIndexOf(".")));
		ZipInputStream zis = null;
		FileOutputStream fos = null;
		try {
			 zis = new ZipInputStream(new FileInputStream(fileZipped));
			 // Only the first entry is read; it must exist, and if it is a directory nothing is
			 // written.
			 ZipEntry ze = zis.getNextEntry();
             if (!ze.isDirectory()) {
                fos = new FileOutputStream(unzipped);
            	 byte[] bytes = new byte[4096];
                 int c;
                 while ((c = zis.read(bytes)) != -1) {
                     fos.write(bytes, 0, c);
                 }
             }
		} finally {
			if (fos != null) {
				fos.close();
			}
			if (zis != null) {
				zis.close();
			}
		}
	}

	public static void Unzip(String zipFile) {
		int BUFFER = 4096;
		String strEntry; // 保存每个zip的条目名称

		// For "/sd/x/book.zip" the entries go under "/sd/x/book/"; the path needs a slash followed
		// later by a dot.
		String targetDir = zipFile.substring(0, zipFile.lastIndexOf("/"));
		targetDir += "/"
				+ zipFile
						.substring(zipFile.lastIndexOf("/") + 1, zipFile.lastIndexOf("."))
				+ "/";
		try {
			BufferedOutputStream dest = null; // 缓冲输出流
			FileInputStream fis = new FileInputStream(zipFile);
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
			ZipEntry entry; // 每个zip条目的实例

			while ((entry = zis.getNextEntry()) != null) {

				try {
					Log.i("Unzip: ", "=" + entry);
					int count;
					byte data[] = new byte[BUFFER];
					strEntry = entry.getName();
					File entryFile = new File(targetDir + strEntry);
					// Entries whose canonical path falls outside the target folder, such as names
					// containing "..", are skipped.
					if (!entryFile.getCanonicalPath().startsWith(new File(targetDir).getCanonicalPath() + File.separator)) {
						continue;
					}
					if (entry.isDirectory()) {
						entryFile.mkdirs();
						continue;
					}
					File entryDir = new File(entryFile.getParent());
					if (!entryDir.exists()) {
						entryDir.mkdirs();
					}
					FileOutputStream fos = new FileOutputStream(entryFile);
					dest = new BufferedOutputStream(fos, BUFFER);
					while ((count = zis.read(data, 0, BUFFER)) != -1) {
						dest.write(data, 0, count);
					}
					dest.flush();
					dest.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			zis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
