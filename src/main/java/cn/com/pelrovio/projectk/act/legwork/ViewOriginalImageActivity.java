/*
 * Shows one image, loaded from the URL in the "img_url" intent extra, in an ImageView that can be
 * pinch-zoomed. onCreate reads the extra first; with no URL it only shows a toast and leaves the
 * layout empty. Otherwise it finds the view, builds the loader and the zoom attacher on that view,
 * and starts the load, whose callback sets the bitmap and refreshes the attacher.
 */
package cn.com.pelrovio.projectk.act.legwork;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ViewOriginalImageActivity extends Activity {

	private ImageView mImageView;
	private BitmapUtils mBitmapUtils;
	private String mImgUrl;
	private PhotoViewAttacher mAttacher;

	private void initData() {
		mBitmapUtils.display(mImageView, mImgUrl,
				new BitmapLoadCallBack<ImageView>() {

					@Override
					public void onLoadCompleted(ImageView container,
							String uri, Bitmap bitmap,
							BitmapDisplayConfig config, BitmapLoadFrom from) {
						container.setImageBitmap(bitmap);
						// The attacher must be refreshed after a new bitmap is set, so that zoom
						// and bounds are worked out for its size rather than the earlier
						// drawable's.
						mAttacher.update();
					}

					@Override
					public void onLoadFailed(ImageView container, String uri,
							Drawable drawable) {
						if (mImgUrl != null) {
							Toast.makeText(ViewOriginalImageActivity.this,
									"查看图片失败,请刷新列表后重试",
									Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	private void initVairable() {
		mBitmapUtils = new BitmapUtils(this);
		// The attacher wraps mImageView, so initview must already have run; that is why onCreate
		// calls the init methods in this order. Zoom is capped at 8x, with a middle step at 3x.
		mAttacher = new PhotoViewAttacher(mImageView);
		mAttacher.setMaximumScale(8f);
		mAttacher.setMediumScale(3f);
	}

	private void initview() {
		mImageView = (ImageView) findViewById(R.id.img);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_original_image_layout);

		mImgUrl = getIntent().getStringExtra("img_url");
		// A missing extra is the only case checked here; an empty string still goes on to a load
		// attempt.
		if (mImgUrl == null) {
			Toast.makeText(ViewOriginalImageActivity.this,
					"查看图片失败,请刷新列表后重试", Toast.LENGTH_LONG).show();
		} else {
			initview();
			initVairable();
			initData();
		}

	}
}
