/*
 * Runs the check-in screen: it loads the allowed check-in places from the server, gets one
 * location fix, shows how far the device is from each place, optionally takes a photo, and posts
 * the check-in. onViewCreated calls loadData, whose success callback stores mAddress, fills the
 * list and then starts locating. Each usable fix fills mLatitude and mLongitude and recomputes
 * every place's distance. submit sends the selected place (mPlace), those coordinates and, when
 * the server asked for one, the photo in mImageFile; a successful reply opens CheckInStepThree.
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
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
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

/**
 * Listens both for view clicks (photo and refresh) and for fixes from the location client held by
 * BaseApplication, which is shared application-wide rather than owned here.
 */
public class CheckInFragment extends Fragment implements View.OnClickListener, BDLocationListener {
    private static final int    REQUEST_CODE_CAMERA = 2;
    /**
     * Built once when the class loads, from the external storage root; photos from
     * startActionCamer are written here.
     */
    private static final String FILE_SAVEPATH       = Environment.getExternalStorageDirectory()
                                                            .getAbsolutePath() + "/ProjectK/check_in/";
    /**
     * A date4j pattern, used with DateTime.format for the photo-time label.
     */
    private static final String HOUR_FORMAT         = "YYYY-MM-DD hh:mm";

    @ViewInject(R.id.check_in_step_listview)
    private ListView            mListView;
    @ViewInject(R.id.check_in_step_one_txt_location)
    private TextView             mTxtLocation;
    @ViewInject(R.id.check_in_step_one_location_wrapper)
    private View                 mLocationWrapper;
    @ViewInject(R.id.check_in_location_progressbar)
    private View                 mLocationProgressBar;
    @ViewInject(R.id.check_in_img_location_arrow)
    private ImageView            mImgLocationArrow;
    @ViewInject(R.id.checkk_in_step_one_progress_wrapper)
    private View                 mProgressWrapper;
    @ViewInject(R.id.check_in_step_two_membername)
    private TextView             mTxtMembername;
    @ViewInject(R.id.check_in_step_two_address)
    private TextView             mTxtAddress;
    @ViewInject(R.id.check_in_step_two_userhead)
    private ImageView mImageView;
    @ViewInject(R.id.check_in_range)
    private TextView mTxtRange;
    @ViewInject(R.id.check_in_current_distance)
    private TextView mTxtDistance;
    @ViewInject(R.id.check_in_txt_refresh)
    private TextView            mTxtRefreshLoc;
    @ViewInject(R.id.check_in_step_two_time)
    private TextView            mTxtTime;
    private static final boolean DEBUG              = true;
    private static final String TAG = "zj";
    private static final int INTERVAL_MIN = 10;

    private String              mImagePath;

    /**
     * The place the user tapped in the list; it stays null until a tap, and submit then sends
     * place id "0".
     */
    protected Address.Place mPlace;

    private BaseApplication      mApplication;
    /**
     * Becomes true only in onReceiveLocation after a usable fix, and is reset to false when the
     * user presses refresh.
     */
    protected boolean IS_LOCATION_SUCCESS = false;
    
    /**定位得到的经纬度，未选择打卡地点时发送给服务器*/
    private double mLongitude;
    private double mLatitude;
    /**
     * 定位的地址
     */
    private String mAddressValue;
    public String mLocationTime;
    private AQuery mAQuery;
    private CheckInStepOneListAdapter mAdapter;
    /**
     * Set only in loadData's success branch; calculateDistance, location, the list click handler
     * and submit all read it.
     */
    public Address mAddress;
    private String mLastLocationTime;
    /**
     * Target file passed to the camera; a non-null value does not mean a photo was taken, so
     * readers also check exists() or length().
     */
    public File mImageFile;

    /**
     * Writes a distance from the current fix (mLatitude, mLongitude) into each place of mAddress,
     * so the list and mPlace both see the new values; needs mAddress loaded, which holds because
     * the listener is only registered after loadData succeeds.
     */
    private void calculateDistance() {
        for (int i = 0; i < mAddress.getPlace_list().size(); i++) {
            Address.Place place = mAddress.getPlace_list().get(i);
            float distance = AMapUtil.computeDistanceAndBearing(mLatitude, mLongitude,
                    place.getLatitude(), place.getLongitude());
            place.setmDistance(distance);
            debug("address = " + place.getAddress() + " ,距离 = " + distance);
        }
    }

    private int double2Int(double d) {
        String des = String.valueOf(d);
        String val = des.replace(".", "");
        return Integer.valueOf(val);
    }

    private void initData() {
        loadData();
    }

    private void initListener() {
        // Single selection: every item is cleared first, so only the tapped place is marked
        // selected and stored as mPlace.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3) {
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    mAdapter.getItem(i).setSelected(false);
                }
                mPlace = mAdapter.getItem(pos);
                mPlace.setSelected(true);
                mAdapter.notifyDataSetChanged();
                // A distance of 0 leaves the distance label untouched.
                if (mPlace.getDistance() != 0) {
                    mTxtDistance.setText("当前距离:" + mPlace.getDistance());
                    // Red when outside the allowed radius, e.g. distance 350.5 with
                    // checkin_distance 200 turns red, while 120 shows black.
                    if (mPlace.getDistance() > mAddress.getCheckin_distance()) {
                        mTxtDistance.setTextColor(getActivity().getResources().getColor(R.color.red));
                    } else {
                        mTxtDistance.setTextColor(getActivity().getResources().getColor(R.color.clocking_font_color_black));
                    }
                }
            }
        });
        mImageView.setOnClickListener(this);
        mTxtRefreshLoc.setOnClickListener(this);
    }

    /**
     * Must run before loadData and location, which use mAQuery and mApplication.
     */
    private void initVariable() {
        mAQuery = new AQuery(getActivity());
        mApplication = (BaseApplication) getActivity().getApplication();
    }

    /**
     * Asks the server for the check-in places using the login token; the loading panel is hidden
     * as soon as any reply arrives, success or not.
     */
    private void loadData() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(getActivity()));
        mAQuery.ajax(HttpAddress.KAOQIN_CHECK_IN_PLACE, params, String.class,
                new AjaxCallback<String>() {
                    @Override
                    public void callback(String url, String object, AjaxStatus status) {
                        mProgressWrapper.setVisibility(View.GONE);
                        debug("url = " + url);
                        debug("status = " + status.getCode());
                        debug("object = " + object);
                        try {
                            if (status.getCode() == 200) {
                                JSONObject jsonObject;
                                try {
                                    // If the body does not parse, it is parsed again with its
                                    // first character dropped; if that also fails, the outer
                                    // JSONException catch only prints the trace.
                                    jsonObject = new JSONObject(object);
                                } catch (JSONException e) {
                                    jsonObject = new JSONObject(object.substring(1));
                                }
                                if (jsonObject != null) {
                                    String code = jsonObject.getString("code");
                                    if ("0".equals(code)) {
                                        String data = jsonObject.getString("data");
                                        mAddress = Address.json2Obj(data);
                                        mAdapter = new CheckInStepOneListAdapter(getActivity(),
                                                mAddress.getPlace_list());
                                        mListView.setAdapter(mAdapter);
                                        // Sizes the ListView to fit all its rows.
                                        ListViewUtility.setListviewHeightBasedOnChildren(mListView);
                                        // With no places there is no radius to show, so the range
                                        // label is hidden.
                                        if(mAddress.getPlace_list().size()==0){
                                            mTxtRange.setVisibility(View.GONE);
                                        }
                                        // Locating starts only after the places are loaded, so
                                        // every fix finds a place list to measure against.
                                        location();
                                    } else {
                                        ShowServiceMessage.Show(getActivity(),
                                                jsonObject.getString("code"));
                                    }

                                }
                            } else {
                                Toast.makeText(getActivity(),
                                        getResources()
                                                .getString(R.string.toast_servers_busy), Toast.LENGTH_LONG).show();
                            }
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Fills the member name and radius, hides the photo and photo-time views when need_take_photo
     * is 0, shows the spinner, and starts the location client.
     */
    private void location() {
        mTxtMembername.setText(""+GlobalVar.UserInfo.member_name);
        mTxtRange.setText("有效范围:"+mAddress.getCheckin_distance()+"米");
        if(mAddress.getNeed_take_photo()==0){
            mImageView.setVisibility(View.GONE);
            mTxtTime.setVisibility(View.GONE);
        }
        mLocationWrapper.setVisibility(View.VISIBLE);
        mLocationProgressBar.setVisibility(View.VISIBLE);
        // The listener is registered before start() so the first fix is delivered to
        // onReceiveLocation.
        mApplication.mLocationClient.registerLocationListener(this);
        // 启动定位
        mApplication.mLocationClient.start();
        // requestLocation is only called on a client that reports itself started.
        if (mApplication.mLocationClient.isStarted()) {
            mApplication.mLocationClient.requestLocation();
        }

    }

    /**
     * Creates the photo directory if needed, picks a new file name and hands the camera that file
     * as its output; the result comes back to onActivityResult.
     */
    private void startActionCamer() {
        File file = new File(FILE_SAVEPATH);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Timestamp resolution is one second, so two photos taken within the same second get the
        // same path.
        String filename = "check_int_" + DateTools.getFormatDateTime(new Date(), "yyyyMMddHHmmss")
                + ".jpg";
        mImagePath = FILE_SAVEPATH + filename;
        mImageFile = new File(mImagePath);
        Uri uri = Uri.fromFile(mImageFile);
        // With EXTRA_OUTPUT set, the camera writes the full image to mImageFile instead of
        // returning it in the Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    void debug(String msg) {
        if (DEBUG) Log.i(TAG, msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "CheckInFragment onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CAMERA:
                    // Cancelled or failed captures leave no file, so nothing is shown then.
                    if (mImageFile != null && mImageFile.exists()) {
                        mImagePath = mImageFile.getPath();
                        // The rotation is read before createImageThumbnail rewrites the file at
                        // the same path.
                        int degree = ImageUtils.readPictureDegree(mImagePath);
                        try {
                            // Target width is half the screen width, e.g. 540 on a 1080-pixel-wide
                            // screen, and the result overwrites the original file.
                            ImageUtils.createImageThumbnail(getActivity(), mImagePath, mImagePath,
                                    Basic_Util.getScreenWidth(getActivity()) / 2, 80);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Bitmap bitmap = BitmapFactory.decodeFile(mImagePath);
                        // Rotates the decoded image by the degree read above before it is shown.
                        Bitmap rotatedBitmap = ImageUtils.rotaingImageView(degree, bitmap);
                        mImageView.setImageBitmap(rotatedBitmap);
                        DateTime now = DateTime.now(TimeZone.getDefault());
                        mTxtTime.setText("拍照时间:"+now.format(HOUR_FORMAT, Locale.getDefault()));
                    }
                    break;

                default:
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
        switch (v.getId()) {
            case R.id.check_in_step_two_userhead:
                // Taking a photo needs mounted external storage, since the file goes under
                // FILE_SAVEPATH; otherwise only a toast is shown.
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    File file = new File(FILE_SAVEPATH);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    startActionCamer();
                } else {
                    Toast.makeText(getActivity(), "无法保存上传的图片，请检查SD卡是否挂载", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.check_in_txt_refresh:
                // Refresh puts the UI back into the locating state and restarts the client;
                // onReceiveLocation stops it again after the next usable fix.
                IS_LOCATION_SUCCESS = false;
                mImgLocationArrow.setVisibility(View.GONE);
                mLocationWrapper.setVisibility(View.VISIBLE);
                mLocationProgressBar.setVisibility(View.VISIBLE);
                mTxtLocation.setText(getResources().getString(R.string.micro_new_get_location));
                mApplication.mLocationClient.start();
                if (mApplication.mLocationClient.isStarted()) {
                    mApplication.mLocationClient.requestLocation();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.check_in_step_one, container,false);
        ViewUtils.inject(this, contentView);
        debug("CheckInFragment onCreateView");
        return contentView;
    }

    @Override
    public void onDestroy() {
        // Unregisters from the shared client so it no longer calls back into this destroyed
        // fragment.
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
        if (location != null) {
            Log.i(TAG, "locType = " + location.getLocType());
            // Only network (161) and satellite fixes count as usable. Any other value leaves the
            // spinner showing and IS_LOCATION_SUCCESS false, so the user has to press refresh.
            if (location != null && (location.getLocType() == BDLocation.TypeNetWorkLocation
                    || location.getLocType() == BDLocation.TypeGpsLocation)) {
                IS_LOCATION_SUCCESS = true;
                mTxtRefreshLoc.setVisibility(View.VISIBLE);
                mLocationProgressBar.setVisibility(View.GONE);
                mImgLocationArrow.setVisibility(View.VISIBLE);
                mLatitude = location.getLatitude();
                mLongitude = location.getLongitude();
                mAddressValue = location.getAddrStr();
                mLocationTime = location.getTime();
                mTxtLocation.setText("当前位置：" + mAddressValue);
                mTxtLocation.setCompoundDrawables(getResources().getDrawable(R.drawable.location_arrows),
                        null, null, null);
                debug("地址1 ---------> " + mAddressValue + " 时间");
                if (mApplication.mLocationClient.isStarted()) {
                    mApplication.mLocationClient.stop();
                }
                // Distances must be recomputed before mPlace is read below, because mPlace is one
                // of the places updated here.
                calculateDistance();
                mTxtAddress.setText("打卡位置:"+mAddressValue);
                // With no selection yet, the distance label stays as it was until the user taps a
                // place.
                if(mPlace!=null){
                    mTxtDistance.setText("当前距离:"+mPlace.getDistance());
                    if (mPlace.getDistance() > mAddress.getCheckin_distance()) {
                        mTxtDistance.setTextColor(getActivity().getResources().getColor(R.color.red));
                    } else {
                        mTxtDistance.setTextColor(getActivity().getResources().getColor(R.color.clocking_font_color_black));
                    }
                }
                
            }
        }
    }

    @Override
    public void onReceivePoi(BDLocation location) {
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
        // Views are already injected in onCreateView; initVariable must come before initData,
        // which calls loadData and needs mAQuery.
        initVariable();
        initData();
        initListener();
    }

    /**
     * Posts the check-in under a modal progress dialog, which the callback closes before handling
     * the reply.
     */
    public void submit() {
        ProgressBar_util.startProgressDialog(getActivity());
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(getActivity()));
        // With no place selected, the place id is "0". The device fix is sent either way.
        if(mPlace==null){
            params.put("checkin_place_id", "0");
            params.put("longitude", String.valueOf(mLongitude));
            params.put("latitude", String.valueOf(mLatitude));
        }else{
        params.put("checkin_place_id", mPlace.getCheckin_place_id());
        params.put("longitude", String.valueOf(mLongitude));
        params.put("latitude", String.valueOf(mLatitude));
        }
        params.put("sn", Basic_Util.getSN(getActivity()));
        // The photo is attached only when a non-empty file exists and mAddress says a photo is
        // required (need_take_photo 1).
        if (mImageFile != null && mImageFile.length() != 0 && mAddress.getNeed_take_photo()==1) {
            params.put("imgFile", mImageFile);
        }
        mAQuery.ajax(HttpAddress.KAOQIN_CHECK_IN, params, String.class,
                new AjaxCallback<String>() {
                    @Override
                    public void callback(String url, String object, AjaxStatus status) {
                        ProgressBar_util.stopProgressDialog();
                        Log.i(TAG, "result = " + object);
                        Log.i(TAG, "code = " + status.getCode());
                        try {
                            if (status.getCode() == 200) {
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(object);
                                } catch (JSONException e) {
                                    // Same fallback as in loadData: the body is parsed again
                                    // without its first character.
                                    jsonObject = new JSONObject(object.substring(1));
                                    e.printStackTrace();
                                }
                                if (jsonObject != null) {
                                    // Here "code" is read as an int, so a non-numeric code throws
                                    // JSONException and ends in the busy toast.
                                    int code = jsonObject.getInt("code");
                                    if (code == 0) {
                                        String data = jsonObject.getString("data");
                                        // Only a non-empty data value ("" and "[]" excluded) opens
                                        // the result screen; a code 0 without data gives no
                                        // feedback.
                                        if (data != null && !data.equals("") && !data.equals("[]")) {
                                            Intent intent = new Intent(getActivity(),CheckInStepThree.class);
                                            // CheckInStepThree reads this "checkin_time" extra.
                                            intent.putExtra("checkin_time", jsonObject.getJSONObject("data").getString("checkin_time"));
                                            startActivity(intent);
                                        }
                                    } else {
                                        ShowServiceMessage.Show(getActivity(),
                                                jsonObject.getString("code"));
                                    }
                                }

                            } else {
                                Toast.makeText(getActivity(),
                                        getResources()
                                                .getString(R.string.toast_servers_busy), Toast.LENGTH_LONG).show();
                            }
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), getResources().getString(R.string.toast_servers_busy), Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), getResources().getString(R.string.toast_servers_busy), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }
}
