/*
 * Runs the second step of a check-in: it shows the chosen place, the user's name and the current
 * time, and can take a photo. When submitted, it gets a fresh location fix and posts the check-in.
 * Step one passes the place, a photo flag and a location time as extras. onCreate reads them, and
 * the right title button starts the shared location client. onReceiveLocation then compares the
 * new fix time with the passed-in time and calls submit() only if the gap is small. The server
 * reply leads on to CheckInStepThree. The photo path is saved in onSaveInstanceState and read back
 * in onCreate, so it survives recreation while the camera app is open.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.Basic_Util;
import cn.com.pelrovio.projectk.util.DateTools;
import cn.com.pelrovio.projectk.util.ImageUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import hirondelle.date4j.DateTime;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckInStepTwo extends Activity implements BDLocationListener {
	/**
	 * Largest gap in whole minutes between the step-one location time and the new fix time that
	 * still allows a submit.
	 */
	private final static int INTERVAL_MIN = 10;
	private final static int REQUEST_CODE_CAMERA = 2;
	private final static String FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ProjectK/check_in/";
	/**
	 * Pattern in date4j tokens, because it is passed to date4j's DateTime.format rather than to
	 * SimpleDateFormat.
	 */
	private static final String HOUR_FORMAT = "YYYY-MM-DD hh:mm";

	/**Variable**/
	private AQuery  mAQuery;
	private BaseApplication mApplication;
	private Address.Place mPlace;
	/**
	 * True when step one asked for a photo; it makes a photo mandatory before submitting and keeps
	 * the image view visible.
	 */
	private boolean mIsPhoto;
	private double mLatitude, mLongitude;
	private String  mImagePath;
	private File mImageFile;
	/**
	 * Location time handed over by step one; checkTime compares it with mLastLocationTime from the
	 * new fix.
	 */
	private String  mLocationTime;
	private String mLastLocationTime;

	/**View**/
	@ViewInject(R.id.title_left) private ImageButton mImgLeftBtn;
	@ViewInject(R.id.title_right) private ImageButton mImgRightBtn;
	@ViewInject(R.id.check_in_step_two_userhead) private ImageView mImageView;
	@ViewInject(R.id.check_in_step_two_membername) private TextView mTxtMembername;
	@ViewInject(R.id.check_in_step_two_time) private TextView mTxtTime;
	@ViewInject(R.id.check_in_step_two_address) private TextView mTxtAddress;

	/*        
	 * 初始化变量
	 */
	public void initVariable() {
		mAQuery = new AQuery(this);
		mApplication = (BaseApplication) getApplication();
	}


	/*        
	 * 读取传入参数
	 */
	private void initData(Bundle extras){
		mPlace = (Address.Place) extras.getSerializable("place");
		mIsPhoto = extras.getBoolean("photo", false);
		mLocationTime = extras.getString("location_time");
	}


	/*        
	 * 初始化点击事件
	 */
	private void initListener(){
		mImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActionCamer();
			}
		});

		mImgLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				finish();
			}
		});

		mImgRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Checks run in order: a required photo must exist and be non-empty, then the
				// network must be connected, and only then does locating start. The result arrives
				// later in onReceiveLocation.
				if(mIsPhoto &&(mImageFile == null || mImageFile.length() == 0)){
					Toast.makeText(CheckInStepTwo.this, "请拍照后再打卡", Toast.LENGTH_LONG).show();

				}else if(!Basic_Util.isNetworkConnected(CheckInStepTwo.this)){
					Toast.makeText(CheckInStepTwo.this, "网络未连接!", Toast.LENGTH_LONG).show();

				}else{
					ProgressBar_util.startProgressDialog(CheckInStepTwo.this);
					//开启定位
					mApplication.mLocationClient.registerLocationListener(CheckInStepTwo.this);   
					mApplication.mLocationClient.start(); // 启动定位服务 
					if(mApplication.mLocationClient.isStarted()){
						mApplication.mLocationClient.requestLocation();
					}
				}
			}
		});


	}


	/*        
	 * 设置控件属性
	 */
	private void setView(){
		mTxtMembername.setText(""+GlobalVar.UserInfo.member_name);
		// mPlace is non-null here because onCreate returns early without calling setView when the
		// "place" extra is missing.
		mTxtAddress.setText("打卡位置:" + mPlace.getAddress());
		DateTime time = DateTime.now(TimeZone.getDefault());
		mTxtTime.setText("拍照时间:" + time.format(HOUR_FORMAT, Locale.getDefault()));
		if(!mIsPhoto){
			mImageView.setVisibility(View.GONE);
		}
	}

	/*        
	 * 拍照
	 */
	private void startActionCamer() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The file name carries a timestamp down to the second, so each capture gets a new file in
		// FILE_SAVEPATH; the camera app writes straight to that file through EXTRA_OUTPUT.
		String currentTime = DateTools.getFormatDateTime(new Date(), "yyyyMMddHHmmss");
		String pictureName = "check_int_" + currentTime + ".jpg";
		mImagePath = FILE_SAVEPATH + pictureName;
		mImageFile = new File(mImagePath);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mImageFile));
		startActivityForResult(intent, REQUEST_CODE_CAMERA);
	}

	/**
	 * 打卡
	 */
	private void submit(){
		// Builds the request parameters. The photo File is added only when the photo is required
		// and the file is non-empty, so a stale file from a flag-off run is not sent.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", Login_util.getInstance().getToken(this));
		map.put("checkin_place_id", mPlace.getCheckin_place_id());
		map.put("longitude", String.valueOf(mLongitude));
		map.put("latitude", String.valueOf(mLatitude));
		map.put("sn", Basic_Util.getSN(this));
		if(mImageFile != null && mImageFile.length() != 0 && mIsPhoto){
			map.put("imgFile", mImageFile);
		}
		mAQuery.ajax(HttpAddress.KAOQIN_CHECK_IN, map, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String result,AjaxStatus status) {
				ProgressBar_util.stopProgressDialog();
				JSONObject obResult = null;
				Log.i("zj", "result = " + result);
				Log.i("zj", "code = " + status.getCode());
				try
				{
					if ( status.getCode() == 200 ){
						try {
							// If the body does not parse, it is parsed again without its first
							// character; a second failure falls through to the outer JSONException
							// handler and shows the "servers busy" toast.
							obResult = new JSONObject(result);
						} catch (JSONException e) {
							obResult = new JSONObject(result.substring(1));
							e.printStackTrace();
						}
						if(obResult != null && obResult.getInt("code") == 0){
							String  data = obResult.getString("data");
							// Success needs code 0 and a "data" value that is not empty and not
							// "[]"; with code 0 but empty data, the screen just stays as it is.
							if(data != null && !data.equals("") && !data.equals("[]")){
								Intent intent = new Intent(CheckInStepTwo.this, CheckInStepThree.class);
								intent.putExtra("checkin_time", obResult.getJSONObject("data").getString("checkin_time"));
								startActivity(intent);
								finish();
							}
						}else{
							ShowServiceMessage.Show(CheckInStepTwo.this, obResult.getString("code"));
						}
					}else{
						Toast.makeText(CheckInStepTwo.this, CheckInStepTwo.this.getResources().getString( R.string.toast_servers_busy ),Toast.LENGTH_LONG).show();
					}
				}
				catch (Resources.NotFoundException e)
				{
					e.printStackTrace();
					Toast.makeText(CheckInStepTwo.this, CheckInStepTwo.this.getResources().getString( R.string.toast_servers_busy ),Toast.LENGTH_LONG).show();
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					Toast.makeText(CheckInStepTwo.this, CheckInStepTwo.this.getResources().getString( R.string.toast_servers_busy ),Toast.LENGTH_LONG).show();
				}
			}
		});
	};

	/**
	 * 验证定位与打卡时间间隔是否小于 INTERVAL_MIN 分钟
	 */
	private boolean checkTime(String locationTime, String checkTime){
		DateTime time1 = new DateTime(locationTime);
		DateTime time2 = new DateTime(checkTime);
		long first = time1.getMilliseconds(TimeZone.getDefault()) / 1000;
		long second = time2.getMilliseconds(TimeZone.getDefault()) / 1000;
		// Both times are turned into whole seconds and then whole minutes, each by integer
		// division. Example: 10:00:00 to 10:09:59 gives 599 s, which is 9 min, so it returns true;
		// 10:10:00 gives 10 min, so it returns false. A fix time earlier than the location time
		// gives a negative gap, which also returns true.
		long interval = (second - first) / 60;
		if(interval < INTERVAL_MIN){
			return true;
		}
		return false;
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK){
			switch (requestCode) {
			case REQUEST_CODE_CAMERA:
				if(mImageFile.exists()){
					mImagePath = mImageFile.getPath();
					// The rotation is read before createImageThumbnail rewrites the file in place
					// at its own path. The decoded bitmap is then turned by that angle for
					// display.
					int degree = ImageUtils.readPictureDegree(mImagePath);//读取图片角度
					try {
						ImageUtils.createImageThumbnail(this, mImagePath, mImagePath, Basic_Util.getScreenWidth(this), 90);
					} catch (IOException e2) {
						e2.printStackTrace();
					}
					Bitmap bitmap = BitmapFactory.decodeFile(mImagePath);
					bitmap = ImageUtils.rotaingImageView(degree, bitmap);
					mImageView.setImageBitmap(bitmap);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_in_step_two);
		ViewUtils.inject(this);
		initVariable();
		// Restores the photo path after recreation so that mImageFile points at the file the
		// camera app is writing. Without it, onActivityResult would find a null mImageFile.
		if(savedInstanceState != null && savedInstanceState.getString("image_path") != null){
			mImagePath = savedInstanceState.getString("image_path");
			mImageFile = new File(mImagePath);
		}

		Bundle extras = getIntent().getExtras();
		// Without a "place" extra the screen stays unfilled and no listeners are attached, so
		// neither photo nor submit can be triggered.
		if(extras == null || extras.getSerializable("place") == null){
			return;
		}
		//初始化界面参数
		initData(extras);
		//设置界面显示
		setView();
		//监听
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			File savePath=new File(FILE_SAVEPATH);
			if(!savePath.exists()){
				savePath.mkdirs();
			}
			if(!mIsPhoto){
				mImageView.setVisibility(View.GONE);
			}
			initListener();
		}else{
			Toast.makeText(CheckInStepTwo.this, "无法保存上传的图片，请检查SD卡是否挂载", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("image_path", mImagePath);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches from the application-wide location client so that later fixes are not delivered
		// to this finished activity.
		if (mApplication.mLocationClient != null){
			mApplication.mLocationClient.unRegisterLocationListener(this);
		}
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location != null) {
			//161：网络定位结果
			Log.i("zj", "locType = " + location.getLocType());
			// Network and satellite fixes are acted on. Any other location type stops the client
			// and closes the progress dialog.
			if (location.getLocType() == BDLocation.TypeNetWorkLocation || location.getLocType() == BDLocation.TypeGpsLocation){
				mLastLocationTime = location.getTime();
				mLatitude = location.getLatitude();
				mLongitude = location.getLongitude();
				//接收完数据后关闭定位服务
				if(mApplication.mLocationClient.isStarted()){
					mApplication.mLocationClient.stop();
				}
				if(checkTime(mLocationTime, mLastLocationTime)){
					//请求打卡接口
					submit();
				}else{
					ProgressBar_util.stopProgressDialog();
					Intent intent = new Intent(this, ConfirmDialog.class);
					intent.putExtra("distance", "抱歉！由于定位和打卡时间间隔太久,请返回上一步刷新定位地址");
					startActivity(intent);
				}
			}else{
				if(mApplication.mLocationClient.isStarted()){
					mApplication.mLocationClient.stop();
				}
				ProgressBar_util.stopProgressDialog();
				Toast.makeText(this, "定位失败，请重试", Toast.LENGTH_LONG).show();
			}
		}
	}
	@Override
	public void onReceivePoi(BDLocation arg0) {
	}
}
