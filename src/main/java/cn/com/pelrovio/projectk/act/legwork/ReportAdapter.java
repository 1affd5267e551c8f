/*
 * Binds a list of Report objects to list rows. Each row shows the report's content, date and
 * address, plus one image per attached file. Images load asynchronously through xUtils BitmapUtils
 * and fade in from transparent over 300 ms. Image views are found by reflection on generated id
 * names, and tapping any image opens GalleryActivity with all of that report's file URLs. The
 * adapter keeps the caller's list object itself, so the owner changes it and then calls
 * notifyDataSetChanged.
 */
package cn.com.pelrovio.projectk.act.legwork;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.gallery.GalleryActivity;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ViewHolderUtils;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.ArrayList;
import java.util.List;

public class ReportAdapter extends BaseAdapter {

	/**
	 * Static, so one instance is the starting layer of every fade TransitionDrawable built by this
	 * adapter.
	 */
	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
			android.R.color.transparent);
	private Context mContext;
	/**
	 * Same reference the constructor received; additions or clears made by the owner appear here
	 * without copying.
	 */
	private List<Report> mReports;
	private BitmapUtils mBitmapUtils;

	public ReportAdapter(Context context, List<Report> reports) {
		this.mContext = context;
		this.mReports = reports;
		mBitmapUtils = new BitmapUtils(context);

	}

	/**
	 * The TransitionDrawable starts on its first layer (transparent) and crossfades to the loaded
	 * bitmap over 300 ms.
	 */
	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
		final TransitionDrawable transitionDrawable = new TransitionDrawable(
				new Drawable[] {
						TRANSPARENT_DRAWABLE,
						new BitmapDrawable(imageView.getResources(), bitmap) });
		imageView.setImageDrawable(transitionDrawable);
		transitionDrawable.startTransition(300);
	}

	/**
	 * Loading runs asynchronously, so the view is made visible and clickable before its bitmap
	 * arrives. A completed load is shown through fadeInDisplay instead of being set directly, and
	 * a failed load leaves the view with whatever drawable it already had.
	 */
	private void setImageview(ImageView imageView, String url, int position) {
		mBitmapUtils.display(imageView, url,
				new BitmapLoadCallBack<ImageView>() {

					@Override
					public void onLoadFailed(ImageView container, String uri,
							Drawable drawable) {
					}

					@Override
					public void onLoadCompleted(ImageView container, String uri,
							Bitmap bitmap, BitmapDisplayConfig config,
							BitmapLoadFrom from) {

						fadeInDisplay(container, bitmap);
					}
				});
		imageView.setVisibility(View.VISIBLE);

		viewOriginalImage(imageView, url, position);
	}

	/**
	 * The listener keeps the row position, and its onClick reads that report's files again at
	 * click time.
	 */
	private void viewOriginalImage(View imageView, String url,
			int position) {
		imageView.setOnClickListener(new ViewOriginalImageListener(url,
				position));
	}

	@Override
	public int getCount() {

		return mReports.size();
	}

	@Override
	public Report getItem(int position) {
		return mReports.get(position);
	}

	/**
	 * Positions double as ids, so an id is only meaningful for the current order of the list.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A new row is inflated on every call, so image visibility or listeners set for an earlier
	 * position are never carried into this row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(mContext).inflate(
				R.layout.report_list_item, null);
		TextView reportContent = (TextView) ViewHolderUtils.get(convertView,
				R.id.report_content);
		TextView reportDate = (TextView) ViewHolderUtils.get(convertView,
				R.id.report_date);
		TextView reportAddress = (TextView) ViewHolderUtils.get(convertView,
				R.id.report_address);
		Report report = getItem(position);
		reportContent.setText(report.getContent());
		reportDate.setText(report.getAdd_date());
		reportAddress.setText(report.getAddress());
		ImageView img;
		Report.Image[] images = report.getFiles();
		// With null or empty files no image view is touched, and the row keeps the layout's
		// defaults.
		if (images != null && images.length != 0) {

			// File i goes to the view named report_img(i+1); for example, the third file (i = 2)
			// uses report_img3. If no field has that name, NoSuchFieldException is caught and
			// printed, and the loop moves on to the next index.
			for (int i = 0; i < images.length; i++) {
				try {

					// image views are looked up by name: report_img1, report_img2, ...
					img = (ImageView) ViewHolderUtils.get(convertView,
							cn.pelrovio.mobileoffice.act.R.id.class.getField("report_img" + (i + 1))
									.getInt(null));

					// file_url is relative, so the row loads it with GL_ADDRESS prepended.
					setImageview(img, HttpAddress.GL_ADDRESS
							+ images[i].file_url, position);

				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}

		}

		return convertView;
	}

	/**
	 * Built per image view with the row position, so every image in one row opens the same gallery
	 * list.
	 */
	class ViewOriginalImageListener implements View.OnClickListener {

		String url;
		int position;

		public ViewOriginalImageListener(String url, int position) {
			this.url = url;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, GalleryActivity.class);
			// Unlike the row thumbnails, the gallery receives the file_url values without the
			// GL_ADDRESS prefix.
			Report.Image[] imgs = mReports.get(position).getFiles();
			ArrayList<String> imgList = new ArrayList<String>();
			for (int i = 0; i < imgs.length; i++) {
				imgList.add(imgs[i].file_url);
			}
			// An ArrayList is Serializable, so this resolves to the putExtra(String, Serializable)
			// overload.
			intent.putExtra("img_list", imgList);
			mContext.startActivity(intent);
		}

	}

}
