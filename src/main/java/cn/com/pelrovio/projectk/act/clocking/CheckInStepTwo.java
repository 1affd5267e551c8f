/*
 * Second check-in screen: it shows the chosen place and the current time, and optionally a photo
 * slot. On confirm it asks the location client held on the application object for a fresh fix,
 * then uploads the check-in. onCreate reads the place, the photo flag and an earlier location time
 * from the intent, then wires the buttons. The title-right button starts locating, and
 * onReceiveLocation calls submit only when the new fix is under INTERVAL_MIN minutes after the
 * earlier time. A successful server reply opens CheckInStepThree with the returned check-in time
 * and closes this screen.
 */
package cn.com.pelrovio.projectk.act.clocking;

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

/**
 * 考勤第二步界面
 */
public class CheckInStepTwo extends Activity implements BDLocationListener {
	private BaseApplication mApplication;
	/**
	 * Place picked in the previous step, read from the "place" extra; its address is shown and its
	 * id is sent by submit.
	 */
	private Address.Place mPlace;
	/**
	 * When true, a photo must be taken before check-in and is uploaded with it; when false, the
	 * photo view is hidden.
	 */
	private boolean mIsPhoto;
	/**
	 * Coordinates of the latest network or GPS fix, written in onReceiveLocation and sent as
	 * strings by submit.
	 */
	private double mLatitude, mLongitude;
	
	@ViewInject(R.id.title_left)
	private ImageButton mImgLeftBtn;
	@ViewInject(R.id.title_right)
	private ImageButton mImgRightBtn;
	@ViewInject(R.id.check_in_step_two_address)
	private TextView mTxtAddress;	// 位置
	@ViewInject(R.id.check_in_step_two_time)
	private TextView mTxtTime;	// 时间
	@ViewInject(R.id.check_in_step_two_userhead)
	private ImageView mImageView;
	@ViewInject(R.id.check_in_step_two_membername)
	private TextView mTxtMembername;
	
	/**
	 * Folder for captured photos on external storage; onCreate creates it only when storage is
	 * mounted.
	 */
	private static final String FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ProjectK/check_in/";
	private static final int REQUEST_CODE_CAMERA = 2;
	private AQuery mAQuery;
	/**
	 * mLocationTime comes from the intent and mLastLocationTime from the new fix; checkTime parses
	 * both.
	 */
	private String mImagePath, mLocationTime, mLastLocationTime;
	private File mImageFile;
	private static final String HOUR_FORMAT = "YYYY-MM-DD hh:mm";
	/**
	 * 验证时间间隔，定义为分钟（min）
	 */
	private static final int INTERVAL_MIN = 10;
	/**
	 * 检查两次定位的时间间隔是否在允许范围内
	 * @param startTime
	 * @param endTime
	 * @return 间隔小于INTERVAL_MIN分钟返回true、否则false
	 */
	private boolean checkTime(String startTime, String endTime) {
		// Both strings are parsed by date4j, so they must be in a form it accepts.
		DateTime startDateHour = new DateTime(startTime);
		DateTime endDateHour = new DateTime(endTime);
		long startSeconds = startDateHour.getMilliseconds(TimeZone.getDefault()) / 1000;
		long endSeconds = endDateHour.getMilliseconds(TimeZone.getDefault()) / 1000;
		// Integer division truncates: a gap of 599 seconds gives 9 minutes and passes, while 600
		// seconds gives 10 and fails. An end earlier than the start gives a negative value, which
		// also passes.
		long min = (endSeconds - startSeconds) / 60;
		return min < INTERVAL_MIN;
	}
	
	private void initData(Bundle bundle) {
		mPlace = (Address.Place) bundle.getSerializable("place");
		// Defaults to false, so a missing flag means no photo is required.
		mIsPhoto = bundle.getBoolean("photo", false);
		mLocationTime = bundle.getString("location_time");
	}
	
	private void initListener() {
		// 设置头像点击事件
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActionCamer();
			}
		});
		
		mImgLeftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mImgRightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// mImageFile is created before the camera opens, so a cancelled capture leaves a
				// File that does not exist; its length() is 0, and the check still blocks.
				if (mIsPhoto && (mImageFile == null || mImageFile.length() == 0)) {
					Toast.makeText(CheckInStepTwo.this, "请拍照后再打卡", Toast.LENGTH_LONG).show();
				}else if (!Basic_Util.isNetworkConnected(CheckInStepTwo.this)) {
					Toast.makeText(CheckInStepTwo.this, "网络未连接!", Toast.LENGTH_LONG).show();
				}else {
					ProgressBar_util.startProgressDialog(CheckInStepTwo.this);
					// The listener is registered on the shared client on each tap;
					// onReceiveLocation then drives submit, and onDestroy unregisters it.
					mApplication.mLocationClient.registerLocationListener(CheckInStepTwo.this);
					mApplication.mLocationClient.start();
					// requestLocation is issued only once the client reports that it has started.
					if (mApplication.mLocationClient.isStarted()) {
						mApplication.mLocationClient.requestLocation();
					}
				}
			}
		});
	}
	
	private void setView() {
		mTxtMembername.setText( "" + GlobalVar.UserInfo.member_name);
		mTxtAddress.setText("打卡位置:" + mPlace.getAddress());	// 设置位置
		DateTime nowDate = DateTime.now(TimeZone.getDefault());
		String txtTime = nowDate.format(HOUR_FORMAT, Locale.getDefault()); // 2011-05-01 10:00
		mTxtTime.setText("拍照时间:" + txtTime);	// 设置时间
		if (!mIsPhoto) {	// 不拍照
			mImageView.setVisibility(View.GONE);
		}
	}

	private void startActionCamer() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The timestamp to the second gives each capture a file name distinct from earlier ones.
		String filename = "check_int_"+DateTools.getFormatDateTime(new Date(), "yyyyMMddHHmmss")+".jpg";//格式化名称
		mImagePath = FILE_SAVEPATH + filename;
		mImageFile = new File(mImagePath);
		// The camera writes straight to this file, so onActivityResult reads the image from
		// mImagePath instead of from the returned Intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mImageFile));
		startActivityForResult(intent, REQUEST_CODE_CAMERA);
	}

	/**
	 * 提交服务器
	 */
	private void submit() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("checkin_place_id", mPlace.getCheckin_place_id());
		params.put("longitude", String.valueOf(mLongitude));	// 打卡地的用户经度坐标
		params.put("latitude", String.valueOf(mLatitude));	// 打卡地的用户的纬度坐标
		params.put("sn", Basic_Util.getSN(this));	// sn为设备标示
		// The file is attached only when a photo is required and a non-empty capture exists.
		if (mImageFile != null && mImageFile.length() != 0 && mIsPhoto) {	// 拍照
			params.put("imgFile", mImageFile);
		}
		mAQuery.ajax(HttpAddress.CLOCKING_CHECK_IN, params, String.class, new AjaxCallback<String>(){
			@Override
			public void callback(String url, String result, AjaxStatus status) {
				// The dialog is closed before any branch, so every reply, success or failure, ends
				// the wait started by the confirm button.
				ProgressBar_util.stopProgressDialog();
				Log.i("zj", "result = " + result);
				Log.i("zj", "code = " + status.getCode());
				try {
					if (status.getCode() == 200) {
						JSONObject jobj = null;
						try {
							jobj = new JSONObject(result);
						} catch (JSONException e) {
							// If the body does not parse, it is retried without its first
							// character; a second failure goes to the outer JSONException catch
							// and shows the busy message.
							jobj = new JSONObject(result.substring(1));
							e.printStackTrace();
						}
						if(jobj != null && jobj.getInt("code") == 0){
							String data = jobj.getString("data");
							// Only a non-empty data value counts as success; code 0 with empty or
							// "[]" data leaves the user on this screen with the dialog closed.
							if (data != null && !data.equals("") && !data.equals("[]")) {	 // 打卡成功
								Intent intent = new Intent(CheckInStepTwo.this, CheckInStepThree.class);
								intent.putExtra("checkin_time",jobj.getJSONObject("data").getString("checkin_time"));
								startActivity(intent);
								finish();
							}
						}else{
							// A non-zero code is passed to ShowServiceMessage as a string, to show
							// the matching server message.
							ShowServiceMessage.Show(CheckInStepTwo.this, jobj.getString("code"));
						}
					} else {
						Toast.makeText(CheckInStepTwo.this, getResources().getString(R.string.toast_servers_busy), Toast.LENGTH_LONG).show();
					}
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
					Toast.makeText(CheckInStepTwo.this, getResources().getString(R.string.toast_servers_busy), Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CheckInStepTwo.this, getResources().getString(R.string.toast_servers_busy), Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	public void initVariable(){
		mAQuery = new AQuery(this);
		mApplication = (BaseApplication) getApplication();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_CAMERA:
					// The file exists only if the camera wrote to it. The thumbnail, scaled to the
					// screen width, overwrites the same path; it is then decoded and rotated by
					// the angle read before that overwrite.
					if(mImageFile.exists()) {
						mImagePath = mImageFile.getPath();
						int degree = ImageUtils.readPictureDegree(mImagePath);//获取相片拍摄角度
						try {
							ImageUtils.createImageThumbnail(this, mImagePath, mImagePath, Basic_Util.getScreenWidth(this), 90);
						} catch (IOException e) {
							e.printStackTrace();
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
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_in_step_two);
		ViewUtils.inject(this);
		initVariable();
		// Restores the photo path saved by onSaveInstanceState, so a recreated activity still
		// finds the capture when onActivityResult arrives.
		if (savedInstanceState != null && savedInstanceState.getString("image_path") != null) {
			mImagePath = savedInstanceState.getString("image_path");
			mImageFile = new File(mImagePath);
		}
		
		Bundle bundle = getIntent().getExtras();
		// Without a place extra nothing is set up, not even the button listeners, so the screen
		// stays inert.
		if (bundle != null && bundle.getSerializable("place") != null) {
			initData(bundle);
			setView();
			// Listeners are attached only when external storage is mounted, since photos are saved
			// there.
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				File dir = new File(FILE_SAVEPATH);
				if(!dir.exists()){
					dir.mkdirs();
				}
				if (!mIsPhoto) {
					mImageView.setVisibility(View.GONE);
				}
				initListener();
			}else {
				Toast.makeText(this, "无法保存上传的图片，请检查SD卡是否挂载", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mImagePath != null) {
			outState.putString("image_path", mImagePath);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The location client lives on the application and outlives this activity, so the listener
		// is removed to stop callbacks into it.
		if (mApplication.mLocationClient != null) {
			mApplication.mLocationClient.unRegisterLocationListener(this);
		}
	}
	
	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null) {
			return;
		}
		Log.i("zj", "locType = " + location.getLocType());
		// Only network and satellite fixes are acted on. Any other fix type stops the client and
		// closes the progress dialog.
		if (location.getLocType() == BDLocation.TypeNetWorkLocation
				|| location.getLocType() == BDLocation.TypeGpsLocation) {
			// The client is stopped so no further fixes arrive during upload; the fix time is then
			// compared with the location time from the previous step.
			mLastLocationTime = location.getTime();
			mLatitude = location.getLatitude();
			mLongitude = location.getLongitude();
			if (mApplication.mLocationClient.isStarted()) {
				mApplication.mLocationClient.stop();
			}
			boolean isInTime = checkTime(mLocationTime, mLastLocationTime);
			if (isInTime) {
				submit();
			}else {
				// Too long a gap: instead of uploading, a dialog asks the user to go back and
				// refresh the location.
				ProgressBar_util.stopProgressDialog();
				Intent intent = new Intent(this, ConfirmDialog.class);
				intent.putExtra("distance", "抱歉！由于定位和打卡时间间隔太久,请返回上一步刷新定位地址");
				startActivity(intent);
			}
		} else {
			if (mApplication.mLocationClient.isStarted()) {
				mApplication.mLocationClient.stop();
			}
			ProgressBar_util.stopProgressDialog();
			Toast.makeText(this, "定位失败，请重试", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onReceivePoi(BDLocation poiLocation) {
		
	}
}
