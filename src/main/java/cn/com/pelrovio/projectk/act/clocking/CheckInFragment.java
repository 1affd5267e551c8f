/*
 * Runs the check-in (clocking) screen: loads the allowed check-in places, gets a location fix,
 * shows the distance to each place, optionally takes a photo, and submits the check-in.
 * onViewCreated starts loadData, whose callback fills mAddress and the list, then calls location()
 * to register this fragment with the application's shared location client. onReceiveLocation
 * stores the coordinates, stops the client and writes a distance onto every place. List taps set
 * mPlace, camera results fill mImageFile, and submit() posts the token, the chosen place id, the
 * coordinates and the photo if there is one.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources.NotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.kaoqin.Address.Place;
import cn.com.pelrovio.projectk.act.kaoqin.CheckInStepOneListAdapter;
import cn.com.pelrovio.projectk.act.kaoqin.ListViewUtility;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.AMapUtil;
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

public class CheckInFragment extends Fragment implements OnClickListener, BDLocationListener {

	private final static boolean DEBUG = true;
	private final static String TAG = "zj";// 日志标记
	/**
	 * date4j pattern tokens, used with DateTime.format in onActivityResult rather than with
	 * SimpleDateFormat.
	 */
	private final static String HOUR_FORMAT = "YYYY-MM-DD hh:mm";
	/**
	 * Resolved once when the class loads; the trailing slash lets startActionCamer append a file
	 * name directly.
	 */
	private final static String FILE_SAVEPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/ProjectK/check_in/";
	/**
	 * Matched against requestCode in onActivityResult to recognise the camera's reply.
	 */
	private final static int REQUEST_CODE_CAMERA = 2;
	private final static int INTERVAL_MIN = 10;
	@ViewInject(R.id.check_in_step_listview)
	private ListView mListView;
	@ViewInject(R.id.check_in_current_distance)
	private TextView mTxtDistance;
	@ViewInject(R.id.check_in_step_two_address)
	private TextView mTxtAddress;
	@ViewInject(R.id.check_in_step_one_location_wrapper)
	private View mLocationWrapper;
	@ViewInject(R.id.check_in_step_one_txt_location)
	private TextView mTxtLocation;
	@ViewInject(R.id.check_in_location_progressbar)
	private View mLocationProgressBar;
	@ViewInject(R.id.check_in_img_location_arrow)
	private ImageView mImgLocationArrow;
	@ViewInject(R.id.check_in_range)
	private TextView mTxtRange;
	@ViewInject(R.id.check_in_step_two_time)
	private TextView mTxtTime;
	@ViewInject(R.id.check_in_step_two_userhead)
	private ImageView mImageView;
	@ViewInject(R.id.check_in_step_two_membername)
	private TextView mTxtMembername;
	@ViewInject(R.id.checkk_in_step_one_progress_wrapper)
	private View mProgressWrapper;
	@ViewInject(R.id.check_in_txt_refresh)
	private TextView mTxtRefreshLoc;

	/**
	 * Built in the loadData callback, so it stays null until the place list has loaded.
	 */
	private CheckInStepOneListAdapter mAdapter;
	/**
	 * Place the user last tapped; null until a tap, in which case submit sends place id "0".
	 */
	protected Place mPlace;
	/**
	 * Set true by an accepted network or GPS fix and reset to false by a refresh tap.
	 */
	protected boolean IS_LOCATION_SUCCESS = false;

	/**
	 * Parsed place data from the server; null until loadData succeeds, yet the click handler,
	 * calculateDistance and location() dereference it.
	 */
	public Address mAddress;
	/**
	 * Stays 0.0 until the first accepted fix, and submit sends it regardless.
	 */
	private double mLatitude;
	private double mLongitude;
	private String mAddressValue;
	public String mLocationTime;
	private AQuery mAQuery;
	private BaseApplication mApplication;
	private String mImagePath;
	/**
	 * Target file for the camera output; set before the camera starts so onActivityResult can find
	 * it.
	 */
	public File mImageFile;
	private String mLastLocationTime;

	/**
	 * 计算距离
	 */
	private void calculateDistance() {
		// Stores on each Place its distance from the current fix, which the click handler and
		// onReceiveLocation later read through getDistance.
		for (int i = 0; i < mAddress.getPlace_list().size(); i++) {
			Place place = mAddress.getPlace_list().get(i);
			float distance = AMapUtil.computeDistanceAndBearing(mLatitude,
					mLongitude, place.getLatitude(), place.getLongitude());
			place.setmDistance(distance);
			debug("address = " + place.getAddress() + " ,距离 = " + distance);
		}

	}

	private int double2Int(double num) {
		// Drops the decimal point and parses what is left, e.g. 12.5 becomes "125" and then 125,
		// while 3.0 becomes 30.
		return Integer.valueOf(String.valueOf(num).replace(".", ""));
	}

	private void initData() {
		loadData();
	}

	private void initListener() {
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clears every selection flag first so that only the tapped row stays selected.
				for (int i = 0; i < mAdapter.getCount(); i++) {
					mAdapter.getItem(i).setSelected(false);
				}
				mPlace = mAdapter.getItem(position);
				mPlace.setSelected(true);
				mAdapter.notifyDataSetChanged();
				// A distance of exactly 0.0 counts as not yet computed, so the label is left as it
				// is until a fix has arrived.
				if (mPlace.getDistance() != 0.0f) {
					mTxtDistance.setText("当前距离:" + mPlace.getDistance());
					// 判断当前距离与有效距离的比较
					if (mPlace.getDistance() > mAddress.getCheckin_distance()) {
						mTxtDistance.setTextColor(getActivity().getResources()
								.getColor(R.color.red));
					} else {
						mTxtDistance.setTextColor(getActivity().getResources()
								.getColor(R.color.clocking_font_color_black));
					}
				}
			}
		});
		mImageView.setOnClickListener(this);
		mTxtRefreshLoc.setOnClickListener(this);
	}

	private void initVariable() {
		mAQuery = new AQuery(getActivity());
		mApplication = (BaseApplication) getActivity().getApplication();
	}

	private void loadData() {
		// The token is the only parameter; the server works out the places from it.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		mAQuery.ajax(HttpAddress.CLOCKING_CHECK_IN_PLACE, params,
				String.class, new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						// Hidden on every outcome, including errors, so the spinner never stays
						// up.
						mProgressWrapper.setVisibility(View.GONE);
						debug("url = " + url);
						debug("status = " + status.getCode());
						debug("object = " + object);
						try {
							if (status.getCode() == 200) {
								JSONObject jsonResult = null;
								// If parsing fails, it tries once more without the first
								// character; a second failure reaches the outer JSONException
								// handler, which only prints the trace.
								try {
									jsonResult = new JSONObject(object);
								} catch (JSONException e) {
									jsonResult = new JSONObject(
											object.substring(1));
								}
								// Here the code is compared as the string "0", while submit reads
								// it with getInt.
								if (jsonResult != null
										&& "0"
												.equals(jsonResult
														.getString("code"))) {
									mAddress = Address.json2Obj(jsonResult
											.getString("data"));
									mAdapter = new CheckInStepOneListAdapter(
											getActivity(), mAddress
													.getPlace_list());
									mListView.setAdapter(mAdapter);
									ListViewUtility
											.setListviewHeightBasedOnChildren(mListView);
									// An empty list only hides the range label; location() still
									// runs.
									if (mAddress.getPlace_list().size() == 0) {
										mTxtRange.setVisibility(View.GONE);
									}
									// Called only after mAddress is set, so the location callback
									// can use it for distance work.
									location();
								} else {
									ShowServiceMessage.Show(getActivity(),
											jsonResult.getString("code"));
								}
							} else {
								Toast.makeText(
										getActivity(),
										getResources().getString(
												R.string.toast_servers_busy),
										Toast.LENGTH_LONG).show();
							}
						} catch (NotFoundException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	private void location() {
		mTxtMembername.setText("" + GlobalVar.UserInfo.member_name);
		mTxtRange.setText("有效范围:" + mAddress.getCheckin_distance() + "米");
		// 判断是否需要拍照
		if (mAddress.getNeed_take_photo() == 0) {
			mImageView.setVisibility(View.GONE);
			mTxtTime.setVisibility(View.GONE);
		}
		mLocationWrapper.setVisibility(View.VISIBLE);
		mLocationProgressBar.setVisibility(View.VISIBLE);
		// The listener stays registered until onDestroy, so later refresh taps only need to
		// restart the client.
		mApplication.mLocationClient.registerLocationListener(this);
		mApplication.mLocationClient.start();
		if (mApplication.mLocationClient.isStarted()) {
			mApplication.mLocationClient.requestLocation();
		}
	}

	private void startActionCamer() {
		File file = new File(FILE_SAVEPATH);
		if (!file.exists() || !file.isDirectory()) {
			file.mkdirs();
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The timestamp goes down to the second, so two shots taken within the same second share
		// one path.
		String fileName = "check_int_"
				+ DateTools.getFormatDateTime(new Date(), "yyyyMMddHHmmss")
				+ ".jpg";
		mImagePath = FILE_SAVEPATH + fileName;
		mImageFile = new File(mImagePath);
		// The camera writes to this URI, which is why onActivityResult ignores the returned Intent
		// and reads mImageFile.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mImageFile));
		startActivityForResult(intent, REQUEST_CODE_CAMERA);
	}

	void debug(String msg) {
		if (DEBUG) {
			Log.i(TAG, msg);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "CheckInFragment onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		int degree = 0;
		// Cancelled captures give no RESULT_OK and leave the view unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_CAMERA:
				// The file may not exist if the camera never wrote it.
				if (mImageFile != null && mImageFile.exists()) {
					mImagePath = mImageFile.getPath();
					// The orientation is read before createImageThumbnail overwrites the same path
					// with the scaled image.
					degree = ImageUtils.readPictureDegree(mImagePath);
					try {
						// Source and destination are the same path, with half the screen width and
						// 80 passed as the size arguments.
						ImageUtils.createImageThumbnail(getActivity(),
								mImagePath, mImagePath,
								Basic_Util.getScreenWidth(getActivity()) / 2,
								80);
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Decodes the rewritten file and applies the rotation read earlier before
					// showing it.
					Bitmap bitmap = ImageUtils.rotaingImageView(degree,
							BitmapFactory.decodeFile(mImagePath));
					mImageView.setImageBitmap(bitmap);
					DateTime dateTime = DateTime.now(TimeZone.getDefault());
					mTxtTime.setText("拍照时间:" + dateTime.format(HOUR_FORMAT, Locale.getDefault()));
				}
				break;
			}
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		debug("CheckInFragment onAttach");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.check_in_step_two_userhead:// 用户头像
			// The camera is offered only while external storage is mounted, because the photo is
			// saved there.
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				File file = new File(FILE_SAVEPATH);
				if (!file.exists()) {
					file.mkdirs();
				}
				startActionCamer();
			} else {
				Toast.makeText(getActivity(), "无法保存上传的图片，请检查SD卡是否挂载", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.check_in_txt_refresh: // 刷新位置
			// Puts the location area back into its loading state and restarts the client; the
			// listener registered in location() receives the result.
			IS_LOCATION_SUCCESS = false;
			mImgLocationArrow.setVisibility(View.GONE);
			mLocationWrapper.setVisibility(View.VISIBLE);
			mLocationProgressBar.setVisibility(View.VISIBLE);
			mTxtLocation.setText(getResources().getString(
					R.string.micro_new_get_location));
			mApplication.mLocationClient.start();
			if (mApplication.mLocationClient.isStarted()) {
				mApplication.mLocationClient.requestLocation();
			}
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.check_in_step_one, container,
				false);
		ViewUtils.inject(this, root);
		debug("CheckInFragment onCreateView");
		return root;
	}

	@Override
	public void onDestroy() {
		// mApplication is set in initVariable, which runs from onViewCreated.
		if (mApplication.mLocationClient != null) {
			mApplication.mLocationClient.unRegisterLocationListener(this);
		}
		super.onDestroy();
		debug("CheckInFragment onDestroy");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		debug("CheckInFragment onDetach");
	}

	@Override
	public void onPause() {
		super.onPause();
		debug("CheckInFragment onPause");
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null) {
			return;
		}
		Log.i(TAG, "locType = " + location.getLocType());
		// Only satellite and network fixes update the screen. Any other type leaves the
		// progress bar spinning and IS_LOCATION_SUCCESS false.
		if (location.getLocType() == BDLocation.TypeNetWorkLocation// 表示网络定位结果
				|| location.getLocType() == BDLocation.TypeGpsLocation) {
			// Only a network or GPS fix gets past the check above and reaches this block.
			IS_LOCATION_SUCCESS = true;
			mTxtRefreshLoc.setVisibility(View.VISIBLE);
			mLocationProgressBar.setVisibility(View.GONE);
			mImgLocationArrow.setVisibility(View.VISIBLE);
			mLatitude = location.getLatitude();
			mLongitude = location.getLongitude();
			mAddressValue = location.getAddrStr();
			mLocationTime = location.getTime();
			mTxtLocation.setText("当前位置：" + mAddressValue);
			mTxtLocation.setCompoundDrawables(getResources().getDrawable(
					R.drawable.location_arrows), null, null, null);
			debug("地址1 ---------> " + mAddressValue + " 时间");
			// Stopping after the first good fix freezes the coordinates until the user taps
			// refresh.
			if (mApplication.mLocationClient.isStarted()) {
				mApplication.mLocationClient.stop();
			}
			// Safe to use mAddress here because the listener is registered only from location(),
			// after mAddress is set.
			calculateDistance();
			mTxtAddress.setText("打卡位置:" + mAddressValue);
			// Updates the label for a place chosen before this fix; unlike the click handler, it
			// does not skip a distance of 0.0.
			if (mPlace != null) {
				mTxtDistance.setText("当前距离:" + mPlace.getDistance());
				// 判断当前距离与有效距离的比较
				if (mPlace.getDistance() > mAddress.getCheckin_distance()) {
					mTxtDistance.setTextColor(getActivity().getResources()
							.getColor(R.color.red));
				} else {
					mTxtDistance
							.setTextColor(getActivity().getResources()
									.getColor(
											R.color.clocking_font_color_black));
				}

			}
		}
	}

	@Override
	public void onReceivePoi(BDLocation arg0) {

	}

	@Override
	public void onResume() {
		super.onResume();
		debug("CheckInFragment onResume");
	}

	@Override
	public void onStart() {
		super.onStart();
		debug("CheckInFragment onStart");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		debug("CheckInFragment onViewCreated");
		// initVariable must come first because loadData uses mAQuery and initListener needs the
		// injected views.
		initVariable();
		initData();
		initListener();
	}

	/**
	 * 提交打卡
	 */
	public void submit( ) {
		// Dismissed at the start of the callback whatever the outcome.
		ProgressBar_util.startProgressDialog(getActivity()); 
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("token", Login_util.getInstance().getToken(getActivity()));
		// With no place selected, the place id is "0". The device's own coordinates are sent
		// either way.
		if (mPlace == null) {
			param.put("checkin_place_id", "0");
			param.put("longitude", mLongitude + "");
			param.put("latitude", mLatitude + "");
		} else {
			param.put("checkin_place_id", mPlace.getCheckin_place_id());
			param.put("longitude", mLongitude + "");
			param.put("latitude", mLatitude + "");
		}
		 // Device serial sent with every check-in.
		 param.put("sn", Basic_Util.getSN(getActivity()));
		// mAddress is dereferenced only when a non-empty photo exists, thanks to short-circuit
		// evaluation.
		if (mImageFile != null && mImageFile.length() != 0
				&& mAddress.getNeed_take_photo()==1) {
			param.put("imgFile", mImageFile);
		}
		mAQuery.ajax(HttpAddress.CLOCKING_CHECK_IN, param, String.class,
				new AjaxCallback<String>() {

					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						ProgressBar_util.stopProgressDialog();
						Log.i(TAG, "result = " + object);
						Log.i(TAG, "code = " + status.getCode());
						try {
							if (status.getCode() == 200) {
								JSONObject jsonResult = null;
								try {
									jsonResult = new JSONObject(object);
								} catch (JSONException e) {
									jsonResult = new JSONObject(
											object.substring(1));
									e.printStackTrace();
								}
								if (jsonResult != null
										&& jsonResult.getInt("code") == 0) {
									String dataStr = jsonResult
											.getString("data");
									// Success with empty data, or data of "[]", ends silently with
									// no navigation.
									if (dataStr != null && !dataStr.equals("")
											&& !dataStr.equals("[]")) {
										// data must be an object holding checkin_time, or
										// getJSONObject throws and the busy toast appears.
										Intent intent = new Intent(
												getActivity(),
												CheckInStepThree.class);
										intent.putExtra("checkin_time",
												jsonResult.getJSONObject(
														"data").getString(
														"checkin_time"));
										startActivity(intent);
									}

								} else {
									ShowServiceMessage.Show(getActivity(),
											jsonResult.getString("code"));
								}
							} else {
								// Any HTTP status other than 200 shows the generic busy toast.
								Toast.makeText(
										getActivity(),
										getResources().getString(
												R.string.toast_servers_busy),
										Toast.LENGTH_LONG).show();
							}
						} catch (NotFoundException e) {
							// Unlike loadData, parsing failures here also show the busy toast.
							e.printStackTrace();
							Toast.makeText(
									getActivity(),
									getResources().getString(
											R.string.toast_servers_busy),
									Toast.LENGTH_LONG).show();
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(
									getActivity(),
									getResources().getString(
											R.string.toast_servers_busy),
									Toast.LENGTH_LONG).show();
						}

					}
				});
	}
}
