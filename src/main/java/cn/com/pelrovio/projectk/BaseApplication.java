/*
 * Application singleton that, on process start, initialises the Baidu map SDK, the check-in
 * folder, the universal image loader, the alarm manager, an HTTP client, the event.db database and
 * a location client, then exposes them through getters. getInstance and getImageLoader return null
 * until onCreate has run. Cached images from BitmapAjaxCallback are cleared at start when a user
 * preference asks for it, and again on low memory.
 */
package cn.com.pelrovio.projectk;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import cn.com.pelrovio.projectk.act.clocking.SDCardUtils;
import cn.com.pelrovio.projectk.service.IRemotePushService;
import cn.com.pelrovio.projectk.util.UserPreferenceUtil;

import com.androidquery.callback.BitmapAjaxCallback;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class BaseApplication extends Application {
	private static ImageLoader mImageLoader;

	public static ImageLoader getImageLoader() {
		return mImageLoader;
	}

	private BitmapDisplayConfig mDisplayConfig;
	private HttpUtils mHttpUtils;
	public LocationClient mLocationClient;
	private IRemotePushService mPushService;
	
	/**
	 * Builds new options on each call, using one drawable resource for the empty-URI, loading and
	 * failure states; RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4 by dropping alpha.
	 */
	public static DisplayImageOptions getImageOptions(int iamge) {
		return new DisplayImageOptions.Builder()
				.showImageForEmptyUri(iamge).showImageOnLoading(iamge)
				.showImageOnFail(iamge).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	private AlarmManager mAlarmManager;

	private static BaseApplication mApplication;

	public static BaseApplication getInstance() {
		return mApplication;
	}

	/**
	 * Only configures the client and does not start it; with these options it requests
	 * high-accuracy fixes every 500 ms in bd09ll coordinates, including address information.
	 */
	private void initLocationOpt() {
		mLocationClient = new LocationClient(this.getApplicationContext());
		LocationClientOption option = new LocationClientOption();

		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
		option.setCoorType("bd09ll");//设置返回的定位结果坐标系
		
		option.setScanSpan(500);//设置发起定位请求的间隔
		
		option.setIsNeedAddress(true);//需要地址信息
		
		option.setNeedDeviceDirect(false);//不需要设备方向结果
		
		mLocationClient.setLocOption(option);
	}

	public AlarmManager getAlarmManager() {
		return mAlarmManager;
	}

	/**
	 * Built lazily on the first call; later calls return the same config and ignore their drawable
	 * arguments.
	 */
	public BitmapDisplayConfig getDisplayConfig(Drawable loadingDrawable,
			Drawable failDrawable) {
		if (mDisplayConfig == null) {
			mDisplayConfig = new BitmapDisplayConfig();
			mDisplayConfig.setLoadingDrawable(loadingDrawable);
			mDisplayConfig.setLoadFailedDrawable(failDrawable);
		}
		return mDisplayConfig;
	}

	public HttpUtils getHttpUtils() {

		return mHttpUtils;
	}

	public IRemotePushService getmPushService() {
		return mPushService;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		SDKInitializer.initialize(this);
		SDCardUtils.initCheckInFolder(this);
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(ImageLoaderConfiguration.createDefault(this));
		mApplication = this;
		mAlarmManager = (AlarmManager) this
				.getSystemService(Context.ALARM_SERVICE);
		// The timeout is 15 seconds, given as 1000 * 15 milliseconds.
		mHttpUtils = new HttpUtils(1000 * 15);
		mSchedulUtils = DbUtils.create(this, "event.db", 1,
				new DbUtils.DbUpgradeListener() {

					@Override
					public void onUpgrade(DbUtils utils, int oldVersion,
							int newVersion) {
						// Any version change drops the whole database, so stored events are lost
						// rather than migrated; a DbException is only printed.
						if (oldVersion != newVersion)

							try {
								utils.dropDb();
							} catch (DbException e) {
								e.printStackTrace();
							}

					}
				});
		if (UserPreferenceUtil.getInstance().isCleanImageCake(getBaseContext())) {
			BitmapAjaxCallback.clearCache();
		}
		initLocationOpt();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		BitmapAjaxCallback.clearCache();
	}

	public void setmPushService(IRemotePushService mPushService) {
		this.mPushService = mPushService;
	}

	/**
	 * Public handle to event.db, assigned in onCreate.
	 */
	public DbUtils mSchedulUtils;
}
