/*
 * Periodic location reporter. onStartCommand starts a Handler loop that checks TrackUtils.isUpload
 * every UPLOAD_INTERVAL and, when due, registers this service with the shared mLocationClient and
 * requests one fix. onReceiveLocation accepts only network or GPS fixes, unregisters, and sends
 * the address and coordinates through HttpRequestService. onDestroy stops the loop and
 * unregisters.
 */
package cn.com.pelrovio.projectk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.legwork.HttpRequestCallBackCommon;
import cn.com.pelrovio.projectk.act.legwork.HttpRequestService;
import cn.com.pelrovio.projectk.act.legwork.JsonEntity;
import cn.com.pelrovio.projectk.util.TrackUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

/**
 * 外勤人员的轨迹上报：TrackUtils.checkSettingFromServer 取到设置后启动本服务。
 * 每隔 UPLOAD_INTERVAL 检查一次，处在设置的考核日和时段内（TrackUtils.isUpload）就定位一次，
 * 把位置通过 HttpRequestService.uploadTrackData 上传到 TRACK_UPLOAD。
 */
public class TrackLocationService extends Service implements BDLocationListener {

	private static final String TAG = "TrackLocationService";
	/** 两次上报之间的间隔，10 分钟 */
	private static final long UPLOAD_INTERVAL = 10 * 60 * 1000L;

	/**
	 * Created when the service object is constructed on the main thread, so the checks run there.
	 */
	private Handler mHandler = new Handler();
	private HttpRequestService mRequestService;
	/**
	 * Stops a second loop from starting when onStartCommand is called again. Reset in onDestroy.
	 */
	private boolean mIsRunning = false;

	private Runnable mCheckRunnable = new Runnable() {
		@Override
		public void run() {
			if (TrackUtils.isUpload(TrackLocationService.this)) {
				BaseApplication application = BaseApplication.getInstance();
				// Registered on every due check. The listener is removed only after an accepted
				// fix, so a cycle without one leaves it registered into the next.
				application.mLocationClient.registerLocationListener(TrackLocationService.this);
				if (!application.mLocationClient.isStarted()) {
					application.mLocationClient.start();
				}
				// Asks for a single fix. The result arrives later in onReceiveLocation.
				application.mLocationClient.requestLocation();
			}
			// Rescheduled whether or not a fix was requested, so the loop runs until onDestroy
			// removes it. The first run happens at once through post.
			mHandler.postDelayed(this, UPLOAD_INTERVAL);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mRequestService = new HttpRequestService(this, BaseApplication.getInstance().getHttpUtils());
	}

	/**
	 * 重复启动（每次取到设置）只保留一个检查循环
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!mIsRunning) {
			mIsRunning = true;
			mHandler.post(mCheckRunnable);
		}
		// START_STICKY asks the system to restart the service after it is killed. onStartCommand
		// then starts the loop again, and it never reads the intent, which can be null on restart.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacks(mCheckRunnable);
		BaseApplication.getInstance().mLocationClient.unRegisterLocationListener(this);
		mIsRunning = false;
	}

	/**
	 * 161 为网络定位成功，61 为 GPS 定位成功；拿到一次位置就上传并停止监听
	 */
	public void onReceiveLocation(BDLocation location) {
		if (location == null) {
			return;
		}
		// Any other location type is ignored, and the listener stays registered for later
		// callbacks.
		if (location.getLocType() != BDLocation.TypeNetWorkLocation && location.getLocType() != BDLocation.TypeGpsLocation) {
			return;
		}
		BaseApplication application = BaseApplication.getInstance();
		application.mLocationClient.unRegisterLocationListener(this);
		mRequestService.uploadTrackData(this, location.getAddrStr(), location.getLongitude(),
				location.getLatitude(), new HttpRequestCallBackCommon<JsonEntity>() {
					@Override
					public void onSuccess(JsonEntity jsonEntity) {
						// Success only logs. No failure handling is given here.
						Log.i(TAG, "track uploaded");
					}
				});
	}

	/**
	 * POI callbacks are ignored.
	 */
	public void onReceivePoi(BDLocation location) {
	}
}
