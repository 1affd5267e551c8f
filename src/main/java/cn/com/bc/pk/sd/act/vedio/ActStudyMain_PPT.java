/*
 * PPT version of the study screen. Instead of a web page, it parses data.learning_config as a JSON
 * array of page image paths and shows them in a ViewPager, one ImageView per page. A label shows
 * the current page number out of the total. The layout, the local fallback and the buttons are
 * inherited from ActStudyMain.
 */
package cn.com.bc.pk.sd.act.vedio;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelrovio.mobileoffice.act.R;
import cn.com.bc.pk.sd.http.HttpAddress;

import com.androidquery.callback.ImageOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PPT 课件学习界面：data.learning_config 为各页图片的地址（JSON 数组），左右滑动翻页。
 */
public class ActStudyMain_PPT extends ActStudyMain {

	/**
	 * Starts empty, so the page count is 0 until showCourseware runs.
	 */
	private JSONArray mPages = new JSONArray();
	private TextView mTxtPage;

	@Override
	protected int getContentLayout() {
		return R.layout.study_main_ppt;
	}

	@Override
	protected void showCourseware(JSONObject data) throws JSONException {
		// learning_config holds JSON array text that is parsed a second time; text that is not an
		// array throws, and ActStudyMain's onCreate then shows the error toast and finishes.
		mPages = new JSONArray(data.getString("learning_config"));
		mTxtPage = (TextView) findViewById(R.id.study_ppt_page);
		ViewPager pager = (ViewPager) findViewById(R.id.study_ppt_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mPages.length();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(getActivity());
				ImageOptions options = new ImageOptions();
				// Memory and file caching let swiping back to a page reuse its image instead of
				// fetching it again.
				options.memCache = true;
				options.fileCache = true;
				mAQuery.id(image).image(HttpAddress.GL_ADDRESS + mPages.optString(position), options);
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// The pager calls this for pages it drops, and they are rebuilt in instantiateItem
				// when needed.
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		// Set here for the first page, because the listener fires only when the page changes; ten
		// pages show "1/10".
		showPage(0);
	}

	private void showPage(int position) {
		// Positions count from 0 but are shown from 1.
		mTxtPage.setText((position + 1) + "/" + mPages.length());
	}
}
