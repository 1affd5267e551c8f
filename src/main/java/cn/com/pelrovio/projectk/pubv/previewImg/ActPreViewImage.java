/*
 * Full-screen viewer. AQuery loads the "bmp_big" URL into preview_image while preview_progress is
 * shown, and uses the cached "bmp_thumb" bitmap as the placeholder. Any tap on the image finishes
 * the activity.
 */
package cn.com.pelrovio.projectk.pubv.previewImg;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import cn.com.pelrovio.projectk.act.R;

import com.androidquery.AQuery;

/**
 * 看大图：先显示已缓存的缩略图（extra "bmp_thumb"），同时下载原图（extra "bmp_big"）替换它。
 * 点图片关闭。
 */
public class ActPreViewImage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_preview_image);
		String thumb = getIntent().getStringExtra("bmp_thumb");
		String big = getIntent().getStringExtra("bmp_big");
		AQuery aq = new AQuery(this);
		// If the thumb URL is missing or not in AQuery's cache, preset is null and only the
		// progress view shows until the big image arrives.
		Bitmap preset = thumb == null ? null : aq.getCachedImage(thumb);
		// The two true values enable memory and file caching. The zeros mean no target width and
		// no fallback image.
		aq.id(R.id.preview_image).progress(R.id.preview_progress).image(big, true, true, 0, 0, preset, AQuery.FADE_IN);
		aq.id(R.id.preview_image).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
