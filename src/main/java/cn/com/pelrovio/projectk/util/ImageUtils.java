/*
 * Image helpers built on BitmapFactory, Matrix and ThumbnailUtils: scaling, JPEG compression to a
 * file, EXIF-based rotation, and thumbnails from images, audio covers and video frames. The
 * file-based thumbnail methods decode in two passes. The first reads only the bounds to pick a
 * power-of-two inSampleSize, and the second decodes the reduced bitmap, so large photos are never
 * loaded at full size. saveImage is the single writer; it always writes JPEG and is used both for
 * thumbnails and for rotating a file in place.
 */
package cn.com.pelrovio.projectk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片的缩放、压缩、旋转和缩略图
 */
public class ImageUtils {

	/**
	 * 把 bitmap 缩放到 width × height
	 */
	public static Bitmap reSizeBitmap(Bitmap bitmap, float width, float height) {
		if (bitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		// The scale factor on each axis is target size over current size, so a 200 × 100 bitmap
		// scaled to 100 × 100 gets 0.5 and 1.0, and the aspect ratio is not kept.
		matrix.postScale(width / bitmap.getWidth(), height / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static Bitmap getBitmapByFile(File file) {
		return BitmapFactory.decodeFile(file.getPath());
	}

	/**
	 * 宽高按比例缩到宽度不超过 maxWidth，如 {880, 600} 和 440 得 {440, 300}
	 */
	public static int[] scaleImageSize(int[] img_size, int maxWidth) {
		// When no scaling is needed, the returned array is the same instance as img_size;
		// otherwise it is a new array.
		if (img_size[0] <= maxWidth) {
			return img_size;
		}
		// The height is scaled in long arithmetic, so the product cannot overflow int before the
		// division.
		return new int[] { maxWidth, (int) ((long) img_size[1] * maxWidth / img_size[0]) };
	}

	/**
	 * 把 srcPath 的图片缩到宽度不超过 width，按 quality 压成 JPEG 写到 destPath（两者可以相同）
	 */
	public static void createImageThumbnail(Context context, String srcPath, String destPath, int width, int quality)
			throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, opts);
		int sample = 1;
		// Doubles the sample while halving again would still leave at least width pixels. For
		// example, a 4000-wide image and width 800: 2000 and 1000 pass and 500 does not, so sample
		// is 4 and the decode is about 1000 wide.
		while (opts.outWidth / (sample * 2) >= width) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		// decodeFile returns null when the file is missing or is not an image, which becomes an
		// IOException here.
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
		if (bitmap == null) {
			throw new IOException("cannot decode " + srcPath);
		}
		// The sampled bitmap is then scaled down exactly to width, keeping the aspect ratio, e.g.
		// 1000 × 750 becomes 800 × 600.
		if (bitmap.getWidth() > width) {
			int height = (int) ((long) bitmap.getHeight() * width / bitmap.getWidth());
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
			// createScaledBitmap can return the same object. Recycling only when the objects
			// differ avoids recycling the bitmap that is about to be saved.
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		saveImage(bitmap, destPath, quality);
		// The bitmap is recycled after saving, so it must not be used afterwards.
		bitmap.recycle();
	}

	private static void saveImage(Bitmap bitmap, String path, int quality) throws IOException {
		File file = new File(path);
		// Missing parent directories are created first so the stream can open. If they still
		// cannot be created, opening the stream throws FileNotFoundException, which is an
		// IOException.
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			// The output is always JPEG, whatever the file name, with quality from 0 to 100. The
			// stream is closed in finally even when compress or flush throws.
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
		} finally {
			out.close();
		}
	}

	/**
	 * 照片的拍摄角度（EXIF），0、90、180 或 270
	 */
	public static int readPictureDegree(String path) {
		// Any orientation other than the three rotations gives 0. This includes a missing tag,
		// mirrored orientations, and an IOException while reading the file.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 把 bitmap 顺时针转 angle 度，返回新图
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// A null bitmap or a zero angle returns the input itself, not a copy, so callers must not
		// recycle one bitmap without checking whether it is the other.
		if (bitmap == null || angle == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		// Positive angles rotate clockwise on screen. createBitmap sizes the result to hold the
		// rotated image, so 90 degrees swaps width and height.
		matrix.postRotate(angle);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 把 path 的图片顺时针转 degree 度（负数为逆时针）后写回原文件
	 */
	public static void rotateImage(String path, int degree) {
		// The full-size image is decoded without sampling. An unreadable file leaves the original
		// untouched.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return;
		}
		Bitmap rotated = rotaingImageView(degree, bitmap);
		try {
			// Saving at quality 100 rewrites the file as JPEG under the same path. An IOException
			// is only printed.
			saveImage(rotated, path, 100);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读出 path 的图片并裁成 width × height 的缩略图
	 */
	public static Bitmap loadImgThumbnail(String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Unlike createImageThumbnail, both sides must stay at least the target size after
		// halving, so the decoded bitmap can still cover width × height before cropping.
		while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			return null;
		}
		// extractThumbnail scales and centre-crops to exactly width × height. The recycle option
		// lets it recycle the decoded bitmap once it is no longer needed.
		return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/**
	 * 音频文件取专辑封面，视频取一帧画面；都没有时为 null
	 */
	public static Bitmap createAlbumThumbnail(String filePath) {
		// For audio, the embedded cover art wins. Otherwise a representative frame is taken, which
		// is null for files without video.
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(filePath);
			byte[] art = retriever.getEmbeddedPicture();
			if (art != null) {
				return BitmapFactory.decodeByteArray(art, 0, art.length);
			}
			return retriever.getFrameAtTime();
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		} finally {
			// The retriever is released in every case, including the early returns above. Errors
			// from release are only printed.
			try {
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
