/*
 * Fetches the outwork check-in settings from the server, then starts location lookups on the
 * application's shared location client. Each network or GPS fix that is accepted is stored and
 * shown. A photo is taken through the host ClockingAct, and the chosen image comes back through
 * onImageChosen. submit() posts the stored fix, the device serial and, when the settings ask for a
 * photo, the image file. A success reply opens CheckInStepThree with the returned check-in time.
 * The order matters: initVariable must run before loadData, and location() needs mAddress, which
 * only the loadData reply sets.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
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

import hirondelle.date4j.DateTime;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click handler, location listener and image-chooser listener, so all three kinds
 * of result update the fields below.
 */
public class OutworkCheckInFragment extends Fragment implements View.OnClickListener,
		BDLocationListener, ImageChooserListener {
	private static final String TAG = "zj";
	private static final boolean DEBUG = true;
	private static final String HOUR_FORMAT = "YYYY-MM-DD hh:mm";
	private static final int REQUEST_CODE_CAMERA = 2;
	/**
	 * The directory is made in onClick before a photo is requested, if it does not already exist.
	 */
	private final static String FILE_SAVEPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/ProjectK/check_in/";

	private static final int INTERVAL_MIN = 10;

	/**
	 * Check-in place settings parsed from the loadData reply. It stays null until a reply with
	 * code "0" arrives, and location() and submit() read its photo flag.
	 */
	public Address mAddress;

	/**
	 * Only an accepted fix in onReceiveLocation sets this to true, and the refresh action resets
	 * it to false.
	 */
	protected boolean IS_LOCATION_SUCCESS = false;
	private ClockingAct mClockingAct;
	private BaseApplication mApplication;
	/**
	 * These hold the last accepted fix and are sent by submit(). Before any fix they hold 0.0, 0.0
	 * and null.
	 */
	private double mLongitude;
	private double mLatitude;
	private String mAddressValue;

	@ViewInject(R.id.check_in_step_two_userhead)
	private ImageView mImageView;

	@ViewInject(R.id.check_in_step_two_membername)
	private TextView mTxtMembername;
	@ViewInject(R.id.check_in_step_two_time)
	private TextView mTxtTime;
	@ViewInject(R.id.check_in_step_two_address)
	private TextView mTxtAddress;
	@ViewInject(R.id.check_in_step_one_txt_location)
	private TextView mTxtLocation;

	@ViewInject(R.id.checkk_in_step_one_progress_wrapper)
	private View mProgressWrapper;

	@ViewInject(R.id.check_in_img_location_arrow)
	private ImageView mImgLocationArrow;
	@ViewInject(R.id.check_in_location_progressbar)
	private View mLocationProgressBar;
	@ViewInject(R.id.check_in_step_one_location_wrapper)
	private View mLocationWrapper;
	private AQuery mAQuery;
	private String mLastLocationTime;
	public String mLocationTime;

	@Override
	public void onDetach() {
		super.onDetach();
		debug("OutWorkCheckInFragment onDetach");
		// The location client belongs to the application and outlives this fragment, so the
		// listener is removed here to stop fixes reaching a detached fragment.
		if (mApplication.mLocationClient != null)
			mApplication.mLocationClient.unRegisterLocationListener(this);
	}

	void debug(String msg) {
		if (DEBUG)
			Log.i(TAG, msg);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		debug("OutWorkCheckInFragment onCreateView");

		View main = inflater.inflate(R.layout.check_in_outwork, container,
				false);
		// Fills every @ViewInject field from the inflated tree, so it must run before any of those
		// views is touched.
		ViewUtils.inject(this, main);

		return main;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		debug("OutWorkCheckInFragment onViewCreated");

		// initVariable sets mAQuery, mClockingAct and mApplication, which loadData and its
		// callback need, so it must come first.
		initVariable();
		initListener();
		loadData();
	}

	private void initVariable() {
		mAQuery = new AQuery(getActivity());
		mClockingAct = (ClockingAct) getActivity();
		mApplication = (BaseApplication) getActivity().getApplication();
	}

	private void loadData() {

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));

		mAQuery.ajax(HttpAddress.CLOCKING_CHECK_IN_PLACE, params, String.class,
				new AjaxCallback<String>() {

					@Override
					public void callback(String url, String object,
							AjaxStatus status) {

						// The loading wrapper is hidden on every reply, whether it is a success or
						// a failure.
						mProgressWrapper.setVisibility(View.GONE);

						debug("url = " + url);
						debug("status = " + status.getCode());
						debug("object = " + object);

						try {
							// Only HTTP 200 is parsed. Any other status shows the busy toast.
							if (status.getCode() == 200) {

								JSONObject obj = null;
								// If the body does not parse, its first character is dropped and
								// parsing is tried again. For example, a body with one stray
								// character before the opening brace parses on the retry. A second
								// failure falls to the outer JSONException catch, which only
								// prints the trace.
								try {
									obj = new JSONObject(object);
								} catch (JSONException e) {
									// retry without the leading character
									obj = new JSONObject(object.substring(1));
								}
								// The code is compared as the string "0". On success the data
								// string becomes mAddress and the location lookup starts. Any
								// other code is passed to ShowServiceMessage.
								if (obj != null
										&& "0".equals(obj.getString("code"))) {
									mAddress = Address.json2Obj(obj.getString("data"));

									location();
								} else {
									ShowServiceMessage.Show(getActivity(),
											obj.getString("code"));

								}
							} else {
								Toast.makeText(
										getActivity(),
										getResources().getString(
												R.string.toast_servers_busy),
										Toast.LENGTH_LONG).show();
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
		mTxtMembername.setText("" + GlobalVar.UserInfo.member_name);
		// When the photo flag is 0, the photo view and the time are hidden, so no photo can be
		// tapped for. submit() also skips the image in that case.
		if (mAddress.getOutwork_need_take_photo() == 0) {
			mImageView.setVisibility(View.GONE);
			mTxtTime.setVisibility(View.GONE);
		}

		mLocationWrapper.setVisibility(View.VISIBLE);
		mLocationProgressBar.setVisibility(View.VISIBLE);

		// The listener is registered before start() so that the first fix reaches this fragment.
		// requestLocation() is only called once the client reports that it has started.
		mApplication.mLocationClient.registerLocationListener(this);
		mApplication.mLocationClient.start();

		if (mApplication.mLocationClient.isStarted())
			mApplication.mLocationClient.requestLocation();
	}

	private void initListener() {
		mImageView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_in_step_two_userhead:

			// A photo is only allowed while external storage is mounted. Otherwise a fixed toast
			// is shown.
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {

				File fileDir = new File(FILE_SAVEPATH);
				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}

				// The host activity performs the capture, and the result comes back through
				// onImageChosen.
				mClockingAct.takePicture2();
			} else {
				Toast.makeText(getActivity(), "\u65e0\u6cd5\u4fdd\u5b58\u4e0a\u4f20\u7684\u56fe\u7247\uff0c\u8bf7\u68c0\u67e5SD\u5361\u662f\u5426\u6302\u8f7d",
						Toast.LENGTH_LONG).show();
			}

			break;
		case R.id.check_in_txt_refresh:

			// Clears the success flag, shows the spinner again and restarts the client.
			// onReceiveLocation stopped the client after the previous fix.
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

	public void submit() {

		// The dialog is stopped at the top of the callback, whatever the status.
		ProgressBar_util.startProgressDialog(getActivity());
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		// These come from the last accepted fix. If no fix has arrived yet, the defaults are sent.
		params.put("longitude", mLongitude);
		params.put("latitude", mLatitude);
		params.put("sn", Basic_Util.getSN(getActivity()));
		params.put("address", mAddressValue);

		// The image is attached only when the file has a non-zero length and the settings flag is
		// 1. File.length() returns 0 for a file that does not exist, so a missing file is skipped.
		if (mImageFile != null && mImageFile.length() != 0) {
			if (mAddress.getOutwork_need_take_photo() == 1)
				params.put("imgFile", mImageFile);
		}

		mAQuery.ajax(HttpAddress.CLOCKING_CHECK_IN_OUTWORK, params,
				String.class, new AjaxCallback<String>() {

					@Override
					public void callback(String url, String result,
							AjaxStatus status) {
						ProgressBar_util.stopProgressDialog();
						Log.i(TAG, "result = " + result);
						try {
							if (status.getCode() == 200) {
								JSONObject resultObj = null;
								try {
									// Uses the same drop-first-character retry as loadData.
									resultObj = new JSONObject(result);
								} catch (JSONException e) {
									resultObj = new JSONObject(result
											.substring(1));
									e.printStackTrace();
								}
								// Here the code is read as an int, so both 0 and "0" count as
								// success.
								if (resultObj != null
										&& resultObj.getInt("code") == 0) {
									String data = resultObj.getString("data");

									// Only data that is not empty and not "[]" opens the next
									// screen. That data must be an object with checkin_time,
									// otherwise getJSONObject throws and the busy toast is shown.
									// A success with empty data shows nothing.
									if (data != null && !data.equals("")
											&& !data.equals("[]")) {
										Intent intent = new Intent(
												getActivity(),
												CheckInStepThree.class);
										JSONObject dataObject = resultObj
												.getJSONObject("data");
										intent.putExtra("checkin_time",
												dataObject
														.getString("checkin_time"));
										startActivity(intent);
									}
								} else {
									ShowServiceMessage.Show(getActivity(),
											resultObj.getString("code"));
								}
							} else {
								Toast.makeText(
										getActivity(),
										getResources().getString(
												R.string.toast_servers_busy),
										Toast.LENGTH_LONG).show();
							}
						} catch (Resources.NotFoundException e) {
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

	/**
	 * Only network and satellite fixes are accepted. Other types and a null location are ignored,
	 * so the progress bar keeps spinning.
	 */
	@Override
	public void onReceiveLocation(BDLocation location) {

		if (location != null) {

			Log.i(TAG, "locType = " + location.getLocType());

			if (location.getLocType() == BDLocation.TypeNetWorkLocation
					|| location.getLocType() == BDLocation.TypeGpsLocation) {

				// Only the two accepted fix types reach this block. Every other type leaves the
				// flag and views as they were.
				IS_LOCATION_SUCCESS = true;

				mLocationProgressBar.setVisibility(View.GONE);
				mImgLocationArrow.setVisibility(View.VISIBLE);

				mLatitude = location.getLatitude();
				mLongitude = location.getLongitude();
				mAddressValue = location.getAddrStr();
				mLocationTime = location.getTime();
				mTxtLocation.setText("\u5f53\u524d\u4f4d\u7f6e\uff1a" + mAddressValue);
				mTxtLocation.setCompoundDrawables(getResources().getDrawable(
						R.drawable.location_arrows), null, null, null);

				// The client is stopped after the first accepted fix, so later updates arrive only
				// after a refresh restarts it.
				if (mApplication.mLocationClient.isStarted())
					mApplication.mLocationClient.stop();

				mTxtAddress.setText("\u6253\u5361\u4f4d\u7f6e:" + mAddressValue);
				// Builds a log-only summary. Speed and satellite count are added for GPS fixes,
				// and the address for network fixes.
				StringBuffer sb = new StringBuffer(256);
				sb.append("time : ");
				sb.append(location.getTime());
				sb.append("\nerror code : ");
				sb.append(location.getLocType());
				sb.append("\nlatitude : ");
				sb.append(location.getLatitude());
				sb.append("\nlontitude : ");
				sb.append(location.getLongitude());
				sb.append("\nradius : ");
				sb.append(location.getRadius());
				if (location.getLocType() == BDLocation.TypeGpsLocation) {
					sb.append("\nspeed : ");
					sb.append(location.getSpeed());
					sb.append("\nsatellite : ");
					sb.append(location.getSatelliteNumber());
				} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
					sb.append("\naddr : ");
					sb.append(location.getAddrStr());
				}
				Log.i(TAG, "-->" + sb.toString());
			}
		}
	}

	@Override
	public void onReceivePoi(BDLocation location) {

	}

	@Override
	public void onError(final String reason) {
		// The client may call this off the main thread, so the toast is posted to the UI thread.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(getActivity(), reason, Toast.LENGTH_LONG).show();

			}
		});

	}

	public File mImageTempFile;
	private String mImagePath;
	public File mImageFile;

	@Override
	public void onImageChosen(final ChosenImage image) {

		// Posted to the UI thread because the chooser may deliver its result on another thread,
		// and the views below are updated here.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (image != null) {
					// The small thumbnail serves both as the file that submit() uploads and as the
					// preview image.
					mImagePath = image.getFileThumbnailSmall().toString();

					mImageFile = new File(mImagePath);

					Toast.makeText(getActivity(), "\u62cd\u7167\u6210\u529f, \u70b9\u51fb\u53f3\u4e0a\u65b9\u6309\u94ae\u63d0\u4ea4",
							Toast.LENGTH_LONG).show();

					// Captures the current time in the default time zone and formats it with
					// HOUR_FORMAT.
					DateTime time = DateTime.now(TimeZone.getDefault());
					mTxtTime.setText("\u62cd\u7167\u65f6\u95f4:"
							+ time.format(HOUR_FORMAT, Locale.getDefault()));

					mImageView.setImageURI(Uri.parse(mImagePath));
				}
			}
		});

	}
}
