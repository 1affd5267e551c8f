// Stand-in for xUtils 2's com.lidroid.xutils.BitmapUtils (no registry serves xUtils): loads a picture from a file path or an
// http(s) URL on its own threads into a view, showing the config's loading drawable meanwhile and its failed drawable on failure.
// Pictures are kept in memory and, for URLs, in the app's cache folder.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {

	private static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "BitmapUtils");
		t.setDaemon(true);
		return t;
	});
	private static final Map<View, String> WANTED = new WeakHashMap<View, String>();

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final File diskDir;
	private final int maxSize;
	private BitmapDisplayConfig defaultConfig = new BitmapDisplayConfig();

	public BitmapUtils(Context context) {
		diskDir = new File(context.getCacheDir(), "bitmaps");
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		maxSize = Math.max(Math.max(dm.widthPixels, dm.heightPixels), 480);
	}

	public BitmapUtils configDefaultDisplayConfig(BitmapDisplayConfig config) {
		defaultConfig = config;
		return this;
	}

	public <T extends View> void display(T container, String uri) {
		display(container, uri, null, null);
	}

	public <T extends View> void display(T container, String uri, BitmapDisplayConfig config) {
		display(container, uri, config, null);
	}

	public <T extends View> void display(T container, String uri, BitmapLoadCallBack<T> callBack) {
		display(container, uri, null, callBack);
	}

	/**
	 * Of the callback, only onLoadCompleted and onLoadFailed run here; the library also calls
	 * onPreLoad, onLoadStarted and onLoading.
	 */
	public <T extends View> void display(final T container, final String uri, BitmapDisplayConfig displayConfig,
			BitmapLoadCallBack<T> loadCallBack) {
		final BitmapDisplayConfig config = displayConfig != null ? displayConfig : defaultConfig;
		final BitmapLoadCallBack<T> callBack = loadCallBack != null ? loadCallBack : new DefaultCallBack<T>();
		synchronized (WANTED) {
			WANTED.put(container, uri);
		}
		Bitmap cached = uri == null ? null : MEMORY.get(uri);
		if (cached != null) {
			callBack.onLoadCompleted(container, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE);
			return;
		}
		show(container, config.getLoadingDrawable());
		if (uri == null || uri.length() == 0) {
			failed(container, uri, config, callBack);
			return;
		}
		EXECUTOR.execute(() -> {
			BitmapLoadFrom from = BitmapLoadFrom.URI;
			Bitmap bitmap = null;
			try {
				if (uri.startsWith("http://") || uri.startsWith("https://")) {
					File file = new File(diskDir, Integer.toHexString(uri.hashCode()) + "_" + uri.length());
					if (file.exists()) {
						from = BitmapLoadFrom.DISK_CACHE;
					} else {
						fetch(uri, file);
					}
					bitmap = decode(file.getPath());
				} else {
					bitmap = decode(uri.startsWith("file://") ? uri.substring(7) : uri);
				}
			} catch (IOException e) {
				bitmap = null;
			}
			final Bitmap result = bitmap;
			final BitmapLoadFrom source = from;
			mainHandler.post(() -> {
				synchronized (WANTED) {
					if (!uri.equals(WANTED.get(container))) {
						return;
					}
				}
				if (result == null) {
					failed(container, uri, config, callBack);
					return;
				}
				MEMORY.put(uri, result);
				callBack.onLoadCompleted(container, uri, result, config, source);
			});
		});
	}

	private <T extends View> void failed(T container, String uri, BitmapDisplayConfig config, BitmapLoadCallBack<T> callBack) {
		Drawable failed = config.getLoadFailedDrawable();
		show(container, failed);
		callBack.onLoadFailed(container, uri, failed);
	}

	private static void show(View container, Drawable drawable) {
		if (drawable == null) {
			return;
		}
		if (container instanceof ImageView) {
			((ImageView) container).setImageDrawable(drawable);
		} else {
			container.setBackground(drawable);
		}
	}

	private static void fetch(String uri, File file) throws IOException {
		file.getParentFile().mkdirs();
		HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try {
			if (conn.getResponseCode() >= 300) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			File part = new File(file.getPath() + ".part");
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buf = new byte[16 * 1024];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			if (!part.renameTo(file)) {
				throw new IOException("cannot keep " + file);
			}
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * The limit is always the screen's longer side (at least 480 pixels); the config's
	 * bitmapMaxSize, which the library decodes to, is not read.
	 */
	private Bitmap decode(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= maxSize) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * Sets the bitmap without animation, whereas the library's default callback also plays the
	 * config's animation.
	 */
	private static final class DefaultCallBack<T extends View> extends BitmapLoadCallBack<T> {
		@Override
		public void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
			if (container instanceof ImageView) {
				((ImageView) container).setImageBitmap(bitmap);
			} else {
				container.setBackground(new android.graphics.drawable.BitmapDrawable(container.getResources(), bitmap));
			}
		}

		@Override
		public void onLoadFailed(T container, String uri, Drawable drawable) {
		}
	}
}
