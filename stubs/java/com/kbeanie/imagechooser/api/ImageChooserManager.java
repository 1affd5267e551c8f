// Stand-in for com.kbeanie.imagechooser.api.ImageChooserManager (no registry serves it): choose() starts the camera (type 294)
// or the gallery (type 291) for a result with that request code; submit(requestCode, data) takes the picture the result names
// (its Uri, or the camera's "data" bitmap; else the file given to reinitialize), stores it under the external storage folder
// given, makes a small thumbnail when asked and hands a ChosenImage to the listener on a worker thread.
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageChooserManager {

	private static final int CHOOSE_IMAGE = 291;
	private static final int CAPTURE_PICTURE = 294;
	private static final int SMALL_THUMBNAIL = 200;

	private final Activity activity;
	private final int type;
	private final boolean shouldCreateThumbnails;
	private File folder;
	private String filePath;
	private ImageChooserListener listener;

	public ImageChooserManager(Activity activity, int type, String foldername, boolean shouldCreateThumbnails) {
		this.activity = activity;
		this.type = type;
		this.folder = new File(Environment.getExternalStorageDirectory(), foldername);
		this.shouldCreateThumbnails = shouldCreateThumbnails;
	}

	public void setImageChooserListener(ImageChooserListener listener) {
		this.listener = listener;
	}

	/** Picks up after the activity was rebuilt: path is a picture file, or the folder (relative to external storage). */
	public void reinitialize(String path) {
		File f = path.startsWith("/") ? new File(path) : new File(Environment.getExternalStorageDirectory(), path);
		if (f.isDirectory() || !f.getName().contains(".")) {
			folder = f;
		} else {
			filePath = f.getPath();
		}
	}

	/**
	 * Returns nothing here, while the library's choose() returns the path of the file the camera
	 * will write, which callers pass back to reinitialize.
	 */
	public void choose() {
		if (listener == null) {
			throw new IllegalArgumentException("ImageChooserListener not set");
		}
		Intent intent;
		if (type == CAPTURE_PICTURE) {
			// No EXTRA_OUTPUT is put on the intent, unlike the library, so by Android's rule the
			// camera gives back only a small bitmap in the "data" extra, which take() then saves
			// as the picture.
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		} else if (type == CHOOSE_IMAGE) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			throw new IllegalArgumentException("unknown chooser type " + type);
		}
		activity.startActivityForResult(intent, type);
	}

	public void submit(int requestCode, final Intent data) {
		if (requestCode != type) {
			return;
		}
		new Thread(() -> {
			try {
				File original = take(data);
				String small = original.getPath();
				if (shouldCreateThumbnails) {
					small = thumbnail(original, SMALL_THUMBNAIL, "_thumbnail_small").getPath();
				}
				listener.onImageChosen(new ChosenImage(small));
			} catch (IOException e) {
				listener.onError(e.getMessage());
			}
		}, "ImageChooserManager").start();
	}

	private File take(Intent data) throws IOException {
		folder.mkdirs();
		Uri uri = data == null ? null : data.getData();
		if (uri != null && !"file".equals(uri.getScheme())) {
			File target = new File(folder, System.currentTimeMillis() + ".jpg");
			InputStream in = activity.getContentResolver().openInputStream(uri);
			if (in == null) {
				throw new IOException("无法读取图片");
			}
			OutputStream out = new FileOutputStream(target);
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
			return target;
		}
		if (uri != null) {
			return existing(uri.getPath());
		}
		Object bitmap = data == null || data.getExtras() == null ? null : data.getExtras().get("data");
		if (bitmap instanceof Bitmap) {
			File target = new File(folder, System.currentTimeMillis() + ".jpg");
			save((Bitmap) bitmap, target);
			return target;
		}
		return existing(filePath);
	}

	private static File existing(String path) throws IOException {
		if (path == null || !new File(path).isFile()) {
			throw new IOException("没有取到图片");
		}
		return new File(path);
	}

	private static File thumbnail(File original, int size, String suffix) throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(original.getPath(), opts);
		int sample = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= size) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(original.getPath(), opts);
		if (bitmap == null) {
			throw new IOException("图片无法解码");
		}
		String name = original.getName();
		int dot = name.lastIndexOf('.');
		File target = new File(original.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + suffix + ".jpg");
		save(bitmap, target);
		return target;
	}

	private static void save(Bitmap bitmap, File target) throws IOException {
		OutputStream out = new FileOutputStream(target);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
	}
}
