/*
 * Full-screen image pager for a list of image URLs passed in the "img_list" extra. Each page is a
 * fresh ImageView that AQuery loads, with a prefix added to relative paths. A text label tracks
 * the one-based position as "n/total". Pages are created and removed by the PagerAdapter as the
 * user swipes.
 */
package cn.com.pelrovio.projectk.act.gallery;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.http.HttpAddress;

import com.androidquery.AQuery;

import java.util.ArrayList;

/**
 * 多图浏览：左右滑动查看 "img_list" 中的图片。地址不以 http 开头时按服务器相对路径处理，
 * 前面加 HttpAddress.GL_ADDRESS。
 */
public class GalleryActivity extends Activity {

	private ArrayList<String> mImgList;
	private TextView mIndexText;
	private AQuery mAQuery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_layout);
		mAQuery = new AQuery(this);
		// A missing extra becomes an empty list, so the pager has no pages and the index label
		// stays blank instead of failing.
		mImgList = getIntent().getStringArrayListExtra("img_list");
		if (mImgList == null) {
			mImgList = new ArrayList<String>();
		}
		mIndexText = (TextView) findViewById(R.id.gallery_index);
		ViewPager viewPager = (ViewPager) findViewById(R.id.gallery_viewpager);
		viewPager.setAdapter(new GalleryAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setIndex(position);
			}
		});
		// The listener does not fire for the first page, so the label is set once by hand. With
		// three images it reads "1/3".
		setIndex(0);
	}

	private void setIndex(int position) {
		// Position is zero-based, so the label adds one. Position 2 of 5 shows "3/5".
		mIndexText.setText(mImgList.isEmpty() ? "" : (position + 1) + "/" + mImgList.size());
	}

	private class GalleryAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImgList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its own ImageView, as returned by instantiateItem.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(GalleryActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			String url = mImgList.get(position);
			// Any string starting with "http" is used as is, including https. Anything else, such
			// as "upload/a.jpg", gets HttpAddress.GL_ADDRESS put in front.
			if (!url.startsWith("http")) {
				url = HttpAddress.GL_ADDRESS + url;
			}
			// Arguments are memory cache on, file cache on, target width 0 (no downsampling) and
			// defalt_bg as the fallback image.
			mAQuery.id(imageView).image(url, true, true, 0, R.drawable.defalt_bg);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page's view when the pager drops it, which keeps only the pages near the
			// current one in the container.
			container.removeView((View) object);
		}
	}
}
