/*
 * Lets the user check in at a place: it fetches the allowed places from the server, gets one
 * location fix from the shared client, measures the distance to each place and preselects the
 * nearest. Control runs from onViewCreated through loadData; a successful load starts location,
 * and an accepted fix triggers calculateDistance and then autoSelectPlace. mAddress, mPlace, the
 * coordinates and mImageFile are shared fields filled by these steps and by callbacks. submit
 * sends them with the token and device serial, then opens CheckInStepThree on success.
 * onFragmentResult swaps in a place picked from the list.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.schedule2.AddressListActivity;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.AMapUtil;
import cn.com.pelrovio.projectk.util.Basic_Util;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckInFragment2 extends Fragment implements
		View.OnClickListener,
		BDLocationListener,
		ImageChooserListener {
	private static final boolean DEBUG = true;
	private static final String FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/ProjectK/check_in/";

	private static final String HOUR_FORMAT = "YYYY-MM-DD hh:mm";

	/**
	 * log标签
	 */
	private static final String TAG = "zj";

	/**
	 * 请求码 -> 拍照
	 */
	private static final int REQUEST_CODE_CAMERA = 2;
	/**
	 * Set from the small thumbnail in onImageChosen; submit attaches it only if the file is
	 * non-empty and a photo is required.
	 */
	public File mImageFile;

	/**
	 * Time string of the last accepted fix.
	 */
	public String mLocationTime;

	private AQuery mAQuery;

	private ClockingAct mClockingAct;

	private BaseApplication mApplication;
	private String mAddressValue;

	@ViewInject(R.id.txt_location)
	private TextView mTxtLocation;
	@ViewInject(R.id.txt_select_address)
	private TextView mTxtAdress;
	@ViewInject(R.id.txt_distance)
	private TextView mTxtDistance;
	@ViewInject(R.id.txt_range)
	private TextView mTxtRange;
	@ViewInject(R.id.txt_membername)
	private TextView mTxtMemberName;
	@ViewInject(R.id.imageViewThumb)
	private ImageView mImgPrevious;
	@ViewInject(R.id.img_camera)
	private ImageView mImgCamera;
	private String mImagePath;

	/**
	 * 布局view
	 */
	private View mRootView;

	/**
	 * Assigned only in onReceiveLocation, once an accepted fix arrives; nothing in this class
	 * resets it.
	 */
	protected boolean IS_LOCATION_SUCCESS = false;

	/**
	 * Coordinates of the last accepted fix; they stay 0.0 until then, and submit sends whatever
	 * they hold.
	 */
	private double mLatitude;
	private double mLongitude;

	@ViewInject(R.id.location_wrapper)
	private View mLocationWrapper;

	@ViewInject(R.id.progress_wrapper)
	private View mProgressWrapper;

	/**
	 * Parsed place settings from loadData; null until the first successful load, which is why the
	 * camera click checks it.
	 */
	public Address mAddress;

	/**
	 * 选中的打卡点
	 */
	protected Address.Place mPlace;

	/**
	 * Must run after calculateDistance, which fills each place's distance. With distances 120, 80,
	 * 95 the first seeds 120, 80 replaces it and 95 does not, so the 80 place is chosen. The label
	 * truncates to int, so 80.7 shows as "当前距离:80米".
	 */
	private void autoSelectPlace() {
		if (mAddress.getPlace_list().size() == 0) {
			return;
		}

		float minDistance = 0;
		for (Address.Place place : mAddress.getPlace_list()) {
			// A minDistance of 0 means no place has been taken yet, so the first place seeds the
			// minimum.
			if (minDistance == 0) {
				minDistance = place.getDistance();
				mPlace = place;
			} else {
				// Same as distance < minDistance, so on a tie the earlier place is kept.
				if (!(place.getDistance() >= minDistance)) {
					mPlace = place;
					minDistance = place.getDistance();
				}
			}
		}
		mTxtDistance.setText("当前距离:" + (int) mPlace.getDistance() + "米");
		mTxtAdress.setText(mPlace.getAddress());
	}

	/**
	 * Stores on each Place its distance from the current fix, so the list screen and
	 * onFragmentResult can read it later.
	 */
	private void calculateDistance() {
		for (int i = 0; i < mAddress.getPlace_list().size(); i ++) {
			Address.Place place = mAddress.getPlace_list().get(i);
			float distance = AMapUtil.computeDistanceAndBearing(mLatitude, mLongitude, place.getLatitude(),
					place.getLongitude());
			place.setmDistance(distance);
			debug("address = " + place.getAddress() + " ,距离 = " + distance);
		}
	}

	private void initData() {
		loadData();
	}

	private void initListener() {
		mTxtAdress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), AddressListActivity.class);
				// The place list goes out under "place"; onFragmentResult reads the chosen Place
				// from an extra of the same name.
				intent.putExtra("place", mAddress.getPlace_list());
				startActivityForResult(intent, 8888);
			}
		});
		mImgCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: places loaded, photo required, storage mounted; only then
				// is capture handed to the hosting activity.
				if (mAddress == null) {
					Toast.makeText(getActivity(), "请等待地址加载完成", Toast.LENGTH_LONG).show();
					return;
				}
				
				if (mAddress.getNeed_take_photo() == 0) {
					Toast.makeText(getActivity(), "管理员设置不需要上传照片,可以直接提交", Toast.LENGTH_LONG).show();
					return;
				}
				
				String status = Environment.getExternalStorageState();
				if (!status.equals(Environment.MEDIA_MOUNTED)) {
					Toast.makeText(getActivity(), "没有找到sd卡,不能上传图片", Toast.LENGTH_LONG).show();
					return;
				}
				
				mClockingAct.takePicture1();
			}

		});
	}

	private void initVariable() {
		mAQuery = new AQuery(getActivity());
		// The host must be a ClockingAct, or this cast throws ClassCastException.
		mClockingAct = (ClockingAct) getActivity();
		// The location client is shared through the application object, so this fragment must
		// register and unregister its own listener.
		mApplication = (BaseApplication) getActivity().getApplication();
	}

	private void loadData() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		// Location is started only from this callback, so mAddress is always set before any fix
		// reaches calculateDistance.
		mAQuery.ajax(HttpAddress.CLOCKING_CHECK_IN_PLACE, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				debug("url = " + url);
				debug("object = " + object);
				try {
					if (status.getCode() == 200) {
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(object);
						} catch (JSONException e) {
							// Retries parsing with the first character removed when the body does
							// not parse as JSON.
							jsonObject = new JSONObject(object.substring(1));
						}

						if ("0".equals(jsonObject.getString("code"))) {
							mAddress = Address.json2Obj(jsonObject.getString("data"));
							// No places means any position is accepted; the picker is disabled,
							// since there is nothing to choose.
							if (mAddress.getPlace_list().size() == 0) {
								mTxtRange.setText("任何位置");
								mTxtDistance.setText("无");
								mTxtAdress.setEnabled(false);
								mTxtAdress.setText("管理员没设置打卡地点,可以直接打卡");
							} else {
								mTxtRange.setText("有效范围:" + mAddress.getCheckin_distance() + "米");
							}
							
							// String concatenation shows "null" when member_name is null.
							mTxtMemberName.setText("" + GlobalVar.UserInfo.member_name);
							location();
						} else {
							ShowServiceMessage.Show(getActivity(), jsonObject.getString("code"));
						}
					} else {
						Toast.makeText(getActivity(),
								getResources().getString(R.string.toast_servers_busy), Toast.LENGTH_LONG).show();
					}
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void location() {
		
		if (mAddress.getNeed_take_photo() == 0) {
		}
		
		mLocationWrapper.setVisibility(View.VISIBLE);
		// The listener is registered before start so the first fix is not missed; requestLocation
		// is only sent to a running client.
		mApplication.mLocationClient.registerLocationListener(this);
		mApplication.mLocationClient.start();
		if (mApplication.mLocationClient.isStarted()) {
			mApplication.mLocationClient.requestLocation();
		}
	}

	void debug(String info) {
		Log.i(TAG, info);
	}

	@Override
	public void onDestroyView() {
		// Removes this fragment from the shared client so no fix is delivered to views that are
		// gone.
		mApplication.mLocationClient.unRegisterLocationListener(this);
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// ViewUtils.inject fills every @ViewInject field here; the other methods rely on those
		// views, so injection must precede onViewCreated.
		mRootView = inflater.inflate(R.layout.checkin_fragment_2_layout, null);

		ViewUtils.inject(this, mRootView);
		return mRootView;
	}

	@Override
	public void onError(final String reason) {
		// Runs the toast on the UI thread, since this callback may arrive on another thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getActivity(), reason, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Replaces the auto-selected place with the one returned in the intent, showing the distance
	 * already stored on it.
	 */
	public void onFragmentResult(Intent intent) {
		this.mPlace = (Address.Place) intent.getSerializableExtra("place");
		mTxtDistance.setText("当前距离:" + (int) this.mPlace.getDistance() + "米");
		mTxtAdress.setText(this.mPlace.getAddress());
	}

	@Override
	public void onImageChosen(final ChosenImage image) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (image != null) {
					// The small thumbnail, not the full image, becomes the upload file.
					mImagePath = image.getFileThumbnailSmall().toString();
					mImageFile = new File(mImagePath);
					Toast.makeText(getActivity(), "拍照成功, 点击右上方按钮提交", Toast.LENGTH_LONG).show();
					mImgPrevious.setImageURI(Uri.parse(mImageFile.toString()));
					mImgPrevious.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location != null) {
			Log.i(TAG, "locType = " + location.getLocType());
			// Only network (161) and satellite fixes are accepted. Any other type leaves the
			// progress view shown and the client running.
			if (location.getLocType() == BDLocation.TypeNetWorkLocation || location.getLocType() == BDLocation.TypeGpsLocation) {
				// An accepted fix is treated as final: the client is stopped, then distances are
				// recomputed and the nearest place is reselected.
				IS_LOCATION_SUCCESS = true;
				mLatitude = location.getLatitude();
				mLongitude = location.getLongitude();
				mAddressValue = location.getAddrStr();
				mLocationTime = location.getTime();
				mTxtLocation.setText(mAddressValue);
				mProgressWrapper.setVisibility(View.GONE);
				if (mApplication.mLocationClient.isStarted()) {
					mApplication.mLocationClient.stop();
				}
				calculateDistance();
				autoSelectPlace();
			}

		}
	}

	@Override
	public void onReceivePoi(BDLocation location) {

	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// initVariable must come first: loadData needs mAQuery and location needs mApplication.
		initVariable();

		initData();

		initListener();
	}

	/**
	 * 提交数据
	 */
	public void submit() {
		// The dialog is closed at the start of the callback, whatever the outcome.
		ProgressBar_util.startProgressDialog(getActivity());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		if (mPlace == null) {
			// With no place selected, id "0" is sent; the coordinates go in both cases.
			params.put("checkin_place_id", "0");
			params.put("longitude", String.valueOf(mLongitude));
			params.put("latitude", String.valueOf(mLatitude));
		} else {
			params.put("checkin_place_id", mPlace.getCheckin_place_id());
			params.put("longitude", String.valueOf(mLongitude));
			params.put("latitude", String.valueOf(mLatitude));
		}

		params.put("sn", Basic_Util.getSN(getActivity()));
		
		// 判断是否需要发照片(1:需要)
		if (mImageFile != null && mImageFile.length() != 0 && mAddress.getNeed_take_photo() == 1) {
			params.put("imgFile", mImageFile);
		}

		mAQuery.ajax(HttpAddress.CLOCKING_CHECK_IN, params, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String result, AjaxStatus status) {
				ProgressBar_util.stopProgressDialog();
				Log.i(TAG, "result = " + result);
				Log.i(TAG, "code = " + status.getCode());
				JSONObject jsonObject = null;
				try {
					if (status.getCode() == 200) {
						try {
							jsonObject = new JSONObject(result);
						} catch (JSONException e) {
							jsonObject = new JSONObject(result.substring(1));
							e.printStackTrace();
						}

						if (jsonObject == null) {
							return;
						}

						// Here the code is read as an int, while loadData compares it as the
						// string "0".
						if (jsonObject.getInt("code") == 0) {
							String data = jsonObject.getString("data");

							// An empty or "[]" data ends the flow silently, without navigation or
							// a message.
							if (data == null || data.equals("") || data.equals("[]")) {
								return;
							}

							Intent intent = new Intent(getActivity(), CheckInStepThree.class);
							// data is parsed again as an object to take checkin_time for the
							// result screen.
							intent.putExtra("checkin_time", jsonObject.getJSONObject("data").getString("checkin_time"));
							startActivity(intent);
						} else {
							ShowServiceMessage.Show(getActivity(), jsonObject.getString("code"));
						}
					} else {
						Toast.makeText(getActivity(),
								getResources().getString(R.string.toast_servers_busy), Toast.LENGTH_LONG).show();
					}
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
					// Resource and JSON failures both end in the same server-busy toast.
					Toast.makeText(getActivity(),
							getResources().getString(R.string.toast_servers_busy), Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(),
							getResources().getString(R.string.toast_servers_busy), Toast.LENGTH_LONG).show();
				}
			}
		});
	}
}
