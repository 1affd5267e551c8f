/*
 * Sends an UploadRequest as a multipart/form-data POST on the calling thread and blocks until the
 * reply arrives. The body is one text part per parameter, then for each file a header, the raw
 * bytes and a CRLF, then a closing boundary. The exact length is computed first for fixed-length
 * streaming, so the write sequence must match that count byte for byte. Callbacks go through a
 * main-looper Handler and may still arrive after startUpload returns.
 */
package cn.com.pelrovio.projectk.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 文件上传：startUpload 在调用者的线程里（调用者自己开线程）把 UploadRequest 以
 * multipart/form-data POST 出去，开始、进度和结束都转到主线程回调。
 */
public class UploadService {

	/**
	 * Separates the parts; it must not appear inside any parameter value or file content.
	 */
	private static final String BOUNDARY = "----ProjectKUploadBoundary7MA4YWxkTrZu0gW";
	private static final String LINE_END = "\r\n";
	private static final int BUFFER_SIZE = 8 * 1024;

	private static UploadService instance;
	/**
	 * Bound to the main looper, so callbacks run on the UI thread whatever thread calls
	 * startUpload.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Synchronized so concurrent first calls still create only one instance.
	 */
	public static synchronized UploadService getInstant() {
		if (instance == null) {
			instance = new UploadService();
		}
		return instance;
	}

	/**
	 * 发出请求并等待回复。连接或读写失败时回调 onStop(0, null) 后抛出 IOException。
	 */
	public void startUpload(UploadRequest request) throws IOException {
		final UploadRequest.UploadProgressUpdate callback = request.getProgressUpdate();
		post(new Runnable() {
			@Override
			public void run() {
				callback.onStart();
			}
		});
		HttpURLConnection conn = null;
		try {
			byte[] head = buildParameterPart(request.getParameters());
			List<byte[]> fileHeads = new ArrayList<byte[]>();
			long contentLength = head.length;
			// 进度按文件内容的字节数算
			long total = 0;
			for (String[] file : request.getFiles()) {
				byte[] fileHead = buildFileHead(file[0], new File(file[1]).getName());
				fileHeads.add(fileHead);
				total += new File(file[1]).length();
				// Each file adds its header, its length on disk and the trailing CRLF, mirroring
				// the writes below.
				contentLength += fileHead.length + new File(file[1]).length() + LINE_END.length();
			}
			byte[] tail = ("--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8");
			contentLength += tail.length;

			conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			// Sends a Content-Length header and streams the body without buffering it all; the
			// bytes written must total contentLength exactly.
			conn.setFixedLengthStreamingMode(contentLength);

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			long sent = 0;
			out.write(head);
			for (int i = 0; i < fileHeads.size(); i++) {
				out.write(fileHeads.get(i));
				// Opened by index, which relies on fileHeads following the order of getFiles.
				InputStream in = new FileInputStream(request.getFiles().get(i)[1]);
				try {
					byte[] buffer = new byte[BUFFER_SIZE];
					int n;
					// Reset for each file, so the first chunk of every file always posts.
					int lastPercent = -1;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						sent += n;
						// Cumulative bytes over the total across all files, posted only when the
						// whole percent changes.
						final int percent = (int) (sent * 100 / total);
						if (percent != lastPercent) {
							lastPercent = percent;
							final long transfered = sent;
							final long size = total;
							post(new Runnable() {
								@Override
								public void run() {
									callback.onProgress(percent, transfered, size);
								}
							});
						}
					}
				} finally {
					in.close();
				}
				out.write(LINE_END.getBytes("UTF-8"));
			}
			out.write(tail);
			out.flush();
			out.close();

			// Blocks until the server answers. At status 400 or above the error stream is read,
			// which may be null and then gives a null response.
			final int statusCode = conn.getResponseCode();
			InputStream responseStream = statusCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
			final String response = responseStream == null ? null : readAll(responseStream);
			post(new Runnable() {
				@Override
				public void run() {
					callback.onStop(statusCode, response);
				}
			});
		} catch (IOException e) {
			post(new Runnable() {
				@Override
				public void run() {
					callback.onStop(0, null);
				}
			});
			throw e;
		} finally {
			// Disconnects on both the success and the failure path.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void post(Runnable runnable) {
		mHandler.post(runnable);
	}

	private static byte[] buildParameterPart(Map<String, String> parameters) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : parameters.entrySet()) {
			sb.append("--").append(BOUNDARY).append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(LINE_END);
			// Each value is appended as-is and declared as UTF-8 plain text.
			sb.append("Content-Type: text/plain; charset=UTF-8").append(LINE_END);
			sb.append(LINE_END);
			sb.append(entry.getValue()).append(LINE_END);
		}
		return sb.toString().getBytes("UTF-8");
	}

	private static byte[] buildFileHead(String paramName, String fileName) throws IOException {
		StringBuilder sb = new StringBuilder();
		sb.append("--").append(BOUNDARY).append(LINE_END);
		// Only the last path element (File.getName) is sent as the filename.
		sb.append("Content-Disposition: form-data; name=\"").append(paramName).append("\"; filename=\"")
				.append(fileName).append("\"").append(LINE_END);
		sb.append("Content-Type: application/octet-stream").append(LINE_END);
		sb.append(LINE_END);
		return sb.toString().getBytes("UTF-8");
	}

	private static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[BUFFER_SIZE];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// Decoded as UTF-8 whatever charset the response declares.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
