// Stand-in for xUtils 2's com.lidroid.xutils.HttpUtils (no registry serves xUtils): sends requests over HttpURLConnection on
// its own threads and calls the RequestCallBack on the main looper; GET replies are kept for the current cache expiry.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpUtils {

	private static final int DEFAULT_TIMEOUT = 15 * 1000;
	private static final long DEFAULT_CACHE_EXPIRY = 60 * 1000;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ThreadPoolExecutor executor;
	private final int timeout;
	/**
	 * Each HttpUtils here keeps its own reply cache, so a new instance never sees earlier GET
	 * replies, while xUtils 2 shares one static cache across all instances.
	 */
	private final Map<String, Object[]> cache = new ConcurrentHashMap<String, Object[]>();
	private volatile long currentCacheExpiry = DEFAULT_CACHE_EXPIRY;

	public HttpUtils() {
		this(DEFAULT_TIMEOUT);
	}

	public HttpUtils(int connTimeout) {
		timeout = connTimeout;
		// Each instance gets its own pool here, while xUtils 2 runs every HttpUtils on one static
		// executor that configRequestThreadPoolSize resizes for all of them.
		executor = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), r -> {
			Thread t = new Thread(r, "HttpUtils");
			t.setDaemon(true);
			return t;
		});
		executor.allowCoreThreadTimeOut(true);
	}

	public HttpUtils configCurrentHttpCacheExpiry(long expiryMillis) {
		currentCacheExpiry = expiryMillis;
		return this;
	}

	public synchronized HttpUtils configRequestThreadPoolSize(int size) {
		if (size > executor.getMaximumPoolSize()) {
			executor.setMaximumPoolSize(size);
			executor.setCorePoolSize(size);
		} else {
			executor.setCorePoolSize(size);
			executor.setMaximumPoolSize(size);
		}
		return this;
	}

	public <T> HttpHandler<T> send(final HttpMethod method, String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		final HttpHandler<T> handler = new HttpHandler<T>();
		final String fullUrl = withQuery(url, params, method == HttpMethod.GET);
		final long expiry = currentCacheExpiry;
		onMain(callBack::onStart, true);
		executor.execute(() -> {
			handler.setState(HttpHandler.State.STARTED);
			if (method == HttpMethod.GET && expiry > 0) {
				Object[] hit = cache.get(fullUrl);
				if (hit != null && (Long) hit[1] > System.currentTimeMillis()) {
					deliver(handler, callBack, new ResponseInfo<Object>(hit[0], true, 200, "OK"));
					return;
				}
			}
			// Each request is tried once here, while xUtils 2 retries a failed request, three
			// times by default.
			try {
				HttpURLConnection conn = open(fullUrl, method.name(), handler);
				if (method == HttpMethod.POST && params != null) {
					writeBody(conn, params, handler, callBack);
				}
				int code = conn.getResponseCode();
				InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				if (in != null) {
					copy(in, bytes, conn.getContentLength(), handler, callBack);
				}
				String body = new String(bytes.toByteArray(), charsetOf(conn));
				String reason = conn.getResponseMessage();
				conn.disconnect();
				if (code >= 300) {
					fail(handler, callBack, new HttpException(code, reason), body.length() > 0 ? body : reason);
					return;
				}
				if (method == HttpMethod.GET && expiry > 0) {
					cache.put(fullUrl, new Object[] { body, System.currentTimeMillis() + expiry });
				}
				deliver(handler, callBack, new ResponseInfo<Object>(body, false, code, reason));
			} catch (IOException e) {
				fail(handler, callBack, new HttpException(e), String.valueOf(e.getMessage() != null ? e.getMessage() : e));
			}
		});
		return handler;
	}

	public HttpHandler<File> download(final String url, final String target, final boolean autoResume,
			final boolean autoRename, final RequestCallBack<File> callBack) {
		final HttpHandler<File> handler = new HttpHandler<File>();
		onMain(callBack::onStart, true);
		executor.execute(() -> {
			handler.setState(HttpHandler.State.STARTED);
			try {
				File file = new File(target);
				long have = autoResume && file.exists() ? file.length() : 0;
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				handler.setConnection(conn);
				conn.setConnectTimeout(timeout);
				conn.setReadTimeout(timeout);
				if (have > 0) {
					conn.setRequestProperty("Range", "bytes=" + have + "-");
				}
				int code = conn.getResponseCode();
				if (code >= 300) {
					String reason = conn.getResponseMessage();
					conn.disconnect();
					fail(handler, callBack, new HttpException(code, reason), reason);
					return;
				}
				if (autoRename) {
					String name = fileNameOf(conn, url);
					if (name != null) {
						file = new File(file.getParentFile(), name);
					}
				}
				String reason = conn.getResponseMessage();
				boolean append = code == HttpURLConnection.HTTP_PARTIAL && have > 0;
				if (file.getParentFile() != null) {
					file.getParentFile().mkdirs();
				}
				OutputStream out = new FileOutputStream(file, append);
				try {
					long total = conn.getContentLength();
					copy(conn.getInputStream(), out, total < 0 ? -1 : total + (append ? have : 0), handler, callBack,
							append ? have : 0);
				} finally {
					out.close();
				}
				conn.disconnect();
				deliver(handler, callBack, new ResponseInfo<Object>(file, false, code, reason));
			} catch (IOException e) {
				fail(handler, callBack, new HttpException(e), String.valueOf(e.getMessage() != null ? e.getMessage() : e));
			}
		});
		return handler;
	}

	private HttpURLConnection open(String url, String method, HttpHandler<?> handler) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		handler.setConnection(conn);
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		conn.setRequestMethod(method);
		conn.setUseCaches(false);
		return conn;
	}

	private static String withQuery(String url, RequestParams params, boolean bodyToo) {
		if (params == null) {
			return url;
		}
		StringBuilder sb = new StringBuilder();
		appendEncoded(sb, params.getQueryParams());
		if (bodyToo) {
			appendEncoded(sb, params.getBodyParams());
		}
		if (sb.length() == 0) {
			return url;
		}
		return url + (url.contains("?") ? "&" : "?") + sb;
	}

	private static void appendEncoded(StringBuilder sb, List<String[]> pairs) {
		for (String[] p : pairs) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(p[0], StandardCharsets.UTF_8)).append('=')
					.append(URLEncoder.encode(p[1] == null ? "" : p[1], StandardCharsets.UTF_8));
		}
	}

	private <T> void writeBody(HttpURLConnection conn, RequestParams params, HttpHandler<T> handler,
			RequestCallBack<T> callBack) throws IOException {
		conn.setDoOutput(true);
		if (params.getFileParams().isEmpty()) {
			StringBuilder sb = new StringBuilder();
			appendEncoded(sb, params.getBodyParams());
			byte[] body = sb.toString().getBytes(StandardCharsets.UTF_8);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			return;
		}
		String boundary = "----HttpUtils" + System.nanoTime();
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		conn.setChunkedStreamingMode(16 * 1024);
		long total = 0;
		for (Object[] f : params.getFileParams()) {
			total += ((File) f[1]).length();
		}
		OutputStream out = conn.getOutputStream();
		for (String[] p : params.getBodyParams()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0]
					+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.write((p[1] == null ? "" : p[1]).getBytes(StandardCharsets.UTF_8));
			out.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		long sent = 0;
		byte[] buf = new byte[16 * 1024];
		for (Object[] f : params.getFileParams()) {
			File file = (File) f[1];
			String type = URLConnection.guessContentTypeFromName(file.getName());
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: " + (type == null ? "application/octet-stream" : type)
					+ "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			InputStream in = new FileInputStream(file);
			try {
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					sent += n;
					final long t = total, c = sent;
					onMain(() -> callBack.onLoading(t, c, true), false);
				}
			} finally {
				in.close();
			}
			out.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		out.close();
	}

	private <T> void copy(InputStream in, OutputStream out, long total, HttpHandler<T> handler, RequestCallBack<T> callBack)
			throws IOException {
		copy(in, out, total, handler, callBack, 0);
	}

	private <T> void copy(InputStream in, OutputStream out, long total, HttpHandler<T> handler, RequestCallBack<T> callBack,
			long done) throws IOException {
		handler.setState(HttpHandler.State.LOADING);
		byte[] buf = new byte[16 * 1024];
		try {
			int n;
			while ((n = in.read(buf)) != -1) {
				if (handler.isCancelled()) {
					throw new IOException("cancelled");
				}
				out.write(buf, 0, n);
				done += n;
				final long t = total, c = done;
				// A progress callback is posted for every chunk read, while xUtils 2 limits
				// onLoading calls to the callback's rate, one second by default.
				onMain(() -> callBack.onLoading(t, c, false), false);
			}
		} finally {
			in.close();
		}
	}

	private static String charsetOf(HttpURLConnection conn) {
		String type = conn.getContentType();
		if (type != null) {
			for (String part : type.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					return part.substring(8).replace("\"", "");
				}
			}
		}
		return "UTF-8";
	}

	private static String fileNameOf(HttpURLConnection conn, String url) {
		String disposition = conn.getHeaderField("Content-Disposition");
		if (disposition != null) {
			int i = disposition.indexOf("filename=");
			if (i >= 0) {
				String name = disposition.substring(i + 9).split(";")[0].replace("\"", "").trim();
				if (name.length() > 0) {
					return name;
				}
			}
		}
		String path = conn.getURL().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		return name.length() > 0 ? name : null;
	}

	@SuppressWarnings("unchecked")
	private <T> void deliver(final HttpHandler<T> handler, final RequestCallBack<T> callBack, final ResponseInfo<?> info) {
		onMain(() -> {
			if (handler.isCancelled()) {
				handler.setState(HttpHandler.State.CANCELLED);
				callBack.onCancelled();
				return;
			}
			handler.setState(HttpHandler.State.SUCCESS);
			callBack.onSuccess((ResponseInfo<T>) info);
		}, false);
	}

	private <T> void fail(final HttpHandler<T> handler, final RequestCallBack<T> callBack, final HttpException error,
			final String msg) {
		onMain(() -> {
			if (handler.isCancelled()) {
				handler.setState(HttpHandler.State.CANCELLED);
				callBack.onCancelled();
				return;
			}
			handler.setState(HttpHandler.State.FAILURE);
			callBack.onFailure(error, msg);
		}, false);
	}

	private void onMain(Runnable r, boolean nowIfMain) {
		if (nowIfMain && Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mainHandler.post(r);
		}
	}
}
