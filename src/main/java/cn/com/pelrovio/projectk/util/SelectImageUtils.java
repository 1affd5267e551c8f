/*
 * Lets the user take a photo or pick one from the gallery, and turns the result into a compressed,
 * upright file path. showSelectImageDialog starts one of three activities for result: the camera
 * with REQUEST_CODE_CAMERA, the system picker with REQUEST_CODE_GALLERY, or ImgSelectorActivity
 * with code 8080 when several images are allowed. The calling activity's result handler then
 * passes the returned Intent to getCameraImagePath or getPhotoImagePath. Camera capture shares its
 * target Uri with getCameraImagePath through the static mImageUri, so selectImageFromCamera must
 * run before the camera result is read.
 */
package cn.com.pelrovio.projectk.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.pubv.dialog.ListItemDialog;
import cn.com.pelrovio.projectk.pubv.imgselector.ImgSelectorActivity;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class SelectImageUtils {

	public final static int REQUEST_CODE_CAMERA = 0x02;
	public final static int REQUEST_CODE_GALLERY = 0x04;

	/**
	 * Set by selectImageFromCamera to the MediaStore row the camera writes into;
	 * getCameraImagePath falls back to the result Intent's data only when it is null.
	 */
	public static  Uri mImageUri;
	public static File mImgfile;
	
	public static final String SAVE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/ProjectK/upload/";;

	/**
	 * 压缩图片
	 * 
	 * @param srcPath
	 * @param destPath
	 * @param heightSize
	 * @throws IOException
	 */
	private static void compressImage(Context context, String srcPath,
			String destPath, int heightSize) throws IOException {
		// Delegates with a fixed quality argument of 85; both callers pass the same path as source
		// and destination, so the output goes to the source path.
		ImageUtils.createImageThumbnail(context, srcPath, destPath, heightSize,
				85);
	}

	/**
	 * 获取相机图片路径
	 * 
	 * @param activity
	 * @param data
	 * @param heightSize
	 * @return
	 */
	public static String getCameraImagePath(Context activity, Intent data, int heightSize) {
		String imagePath = null;
		if(mImageUri==null)
			mImageUri = data.getData();
		ContentResolver contentResolver = activity.getContentResolver();
		// The file path comes from the MediaStore DATA column of the first row; a null cursor or
		// no row returns null.
		Cursor cursor = contentResolver.query(mImageUri, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				// The rotation is read before compression writes over the file and applied
				// afterwards when non-zero; an IOException from either step is printed and the
				// path is still returned.
				int degree = ImageUtils.readPictureDegree(imagePath);
				try {
					compressImage(activity, imagePath, imagePath, heightSize);
					if (degree != 0) {
						ImageUtils.rotateImage(imagePath, degree);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return imagePath;
	}

	/**
	 * 选择相册的图片路径
	 * 
	 * @param activity
	 * @param data
	 * @param heightSize
	 * @return
	 */
	public static String getPhotoImagePath(Context activity, Intent data, int heightSize) {
		String imagePath = null;
		Uri selectedImage=data.getData();
		ContentResolver cr = activity.getContentResolver();
		Cursor cursor = cr.query(selectedImage, null, null, null, null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);				
				imagePath = cursor.getString(column_index);
				// Here the rotation comes from the MediaStore ORIENTATION column rather than from
				// the file, and is applied after compression when non-zero.
				int orientation = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
				try {
					compressImage(activity,imagePath,imagePath,heightSize);
				} catch (IOException e) {
					e.printStackTrace();
				}
				cursor.close();
				if(imagePath!=null&&orientation!=0)
				ImageUtils .rotateImage(imagePath, orientation);
			}
		}
		return imagePath;
	}

	/**
	 * 从相机获取
	 * 
	 * @param activity
	 */
	public static void selectImageFromCamera(Activity activity) {
		// The current time, to the second, becomes the display name of the new MediaStore row.
		String fileName = DateTools.getFormatDateTime(new Date(), "yyyyMMddHHmmss");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		ContentValues values = new ContentValues(3);
		values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
		// Inserting a row first gives the camera a content Uri to write into through EXTRA_OUTPUT,
		// and the Uri is kept for the result handler.
		mImageUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
		activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);

	}

	/**
	 * 从相册获取
	 * 
	 * @param activity
	 */
	public static void selectImageFromPhoto(Activity activity) {
		Intent intent = new Intent();
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		intent.setAction(Intent.ACTION_PICK);
		activity.startActivityForResult(intent, REQUEST_CODE_GALLERY);

	}

	/**
	 * 显示选择图片的对话框
	 * 
	 * @param activity
	 */
	public static void showSelectImageDialog(final Activity activity,boolean moreImg,int maxselectNUm) {
		final boolean isMoreImgs = moreImg;
		 final int maxSelect = maxselectNUm;
		final ListItemDialog listDialog = new ListItemDialog(activity);
		listDialog.setNoTitle();
		String[] items = new String[] { "拍照", "相册" };
		listDialog.setItems(items, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				switch (position) {
				case 0:
					// The camera path needs mounted external storage; otherwise a toast is shown
					// and the dialog stays open, because the return skips dismiss.
					if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
						Toast.makeText(activity, "没有检测到sd卡,请插入sd卡后再拍照!", Toast.LENGTH_LONG).show();
						return;
					}
					selectImageFromCamera(activity);
					break;
				case 1:
					// Multi-select passes the limit under the extra key MAX_SELECTNUM_STRING,
					// while single-select uses the system picker.
					if(isMoreImgs){
						 Intent intent = new Intent();
						 intent.setClass(activity, ImgSelectorActivity.class);
						 intent.putExtra("MAX_SELECTNUM_STRING", maxSelect);
						 activity.startActivityForResult(intent, 8080);

					}else{
						selectImageFromPhoto(activity);
					}
					break;
				default:
					break;
				}
				listDialog.dismiss();
			}
		});

		listDialog.show();

	}
}
