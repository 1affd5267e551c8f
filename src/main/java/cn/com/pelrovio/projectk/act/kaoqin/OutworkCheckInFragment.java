/*
 * Runs an out-of-office check-in screen whose steps must happen in order. onViewCreated sets up
 * the query helper and the application, then loadData fetches the check-in rules into mAddress.
 * Only on a success code does location() hide the photo views when no photo is required and start
 * the application's shared location client. onReceiveLocation keeps the first accepted fix's
 * coordinates and address and stops the client. Tapping the photo view has the camera write a
 * timestamped file, which onActivityResult shrinks, rotates and shows. submit() posts the stored
 * fix, the address and, when the rules require it, the photo, then opens CheckInStepThree with the
 * returned time.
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
 * 外勤打卡: check-in wherever the user is. Loads the check-in rules (photo or not), waits for a
 * network or satellite location fix, takes the photo with the camera when the rules ask for one;
 * ClockingAct's header button then calls submit().
 */
public class OutworkCheckInFragment extends Fragment implements View.OnClickListener, BDLocationListener {
    /**
     * Passed to startActivityForResult and matched in onActivityResult, so only the camera's
     * result is handled there.
     */
    private static final int    REQUEST_CODE_CAMERA = 2;
    /**
     * Directory on external storage for captured photos; onClick creates it when missing and names
     * each photo inside it with a timestamp.
     */
    private static final String FILE_SAVEPATH       = Environment.getExternalStorageDirectory()
                                                            .getAbsolutePath() + "/ProjectK/check_in/";
    /**
     * A date4j pattern rather than a SimpleDateFormat one, so YYYY, DD and hh follow date4j's
     * tokens; hh is the 24-hour hour, so a capture at five past two in the afternoon shows 14:05.
     */
    private static final String HOUR_FORMAT         = "YYYY-MM-DD hh:mm";
    /**
     * While true, debug() writes raw server responses to the log under TAG.
     */
    private static final boolean DEBUG              = true;
    private static final String TAG = "zj";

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

    /**
     * Check-in rules from loadData, null until that request succeeds; location() and submit() both
     * read getNeed_take_photo() from it.
     */
    public Address mAddress;
    /**
     * Becomes true when onReceiveLocation accepts a network or satellite fix.
     */
    protected boolean IS_LOCATION_SUCCESS = false;
    /**
     * Target file the camera is told to write. Each tap on the photo view replaces it with a new
     * file, so only the last shot is uploaded, and submit() attaches it only when it has content
     * and a photo is required.
     */
    public File mImageFile;
    /**
     * The same path as mImageFile, kept as a string; onActivityResult reads the rotation from it
     * and then writes the thumbnail over it.
     */
    private String mImagePath;
    private BaseApplication mApplication;
    private AQuery mAQuery;
    /**
     * The last accepted fix. These stay 0.0 and null until onReceiveLocation runs, and submit()
     * sends whatever they hold at that moment.
     */
    private double mLongitude;
    private double mLatitude;
    private String mAddressValue;

    /**
     * Logs msg at info level under TAG only while DEBUG is true.
     */
    void debug(String msg) {
        if (DEBUG) Log.i(TAG, msg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to
        // container itself.
        View contentView = inflater.inflate(R.layout.check_in_outwork, container, false);
        // Must run before onViewCreated, which uses the injected views right away.
        ViewUtils.inject(this, contentView);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The helper and the application are set before loadData because its callback and
        // location() use both.
        mAQuery = new AQuery(getActivity());
        mApplication = (BaseApplication) getActivity().getApplication();
        mImageView.setOnClickListener(this);
        loadData();
    }

    @Override
    public void onDestroy() {
        // Removes only this fragment's listener from the application-wide client, so the client
        // stops calling back into a destroyed fragment.
        if (mApplication.mLocationClient != null) {
            mApplication.mLocationClient.unRegisterLocationListener(this);
        }
        super.onDestroy();
    }

    /**
     * The rules come from the same place list as the ordinary check-in; location starts only
     * once they are here.
     */
    private void loadData() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(getActivity()));
        // The request carries only the login token; a success reply holds a code and a data string
        // that Address.json2Obj parses.
        mAQuery.ajax(HttpAddress.KAOQIN_CHECK_IN_PLACE, params, String.class,
                new AjaxCallback<String>() {
                    @Override
                    public void callback(String url, String object, AjaxStatus status) {
                        // Hidden before any check, so the progress also goes away on an error or a
                        // bad body.
                        mProgressWrapper.setVisibility(View.GONE);
                        debug("object = " + object);
                        try {
                            // Any status other than 200 shows the busy toast, and location is not
                            // started.
                            if (status.getCode() == 200) {
                                JSONObject jsonObject;
                                // If the body doesn't parse, its first character is dropped and
                                // parsing is tried once more; a second failure reaches the outer
                                // JSONException catch.
                                try {
                                    jsonObject = new JSONObject(object);
                                } catch (JSONException e) {
                                    jsonObject = new JSONObject(object.substring(1));
                                }
                                // The code is compared as a string. "0" stores the rules and
                                // starts location, and any other code is passed to
                                // ShowServiceMessage.
                                if ("0".equals(jsonObject.getString("code"))) {
                                    mAddress = Address.json2Obj(jsonObject.getString("data"));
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
        // The "" prefix turns the name into a String, so a null member_name shows as the text
        // null.
        mTxtMembername.setText("" + GlobalVar.UserInfo.member_name);
        // With 0 the photo view and its time label are hidden, so the camera can't be opened from
        // this screen.
        if (mAddress.getNeed_take_photo() == 0) {
            mImageView.setVisibility(View.GONE);
            mTxtTime.setVisibility(View.GONE);
        }
        mLocationWrapper.setVisibility(View.VISIBLE);
        mLocationProgressBar.setVisibility(View.VISIBLE);
        // The listener is registered before start so the first fix reaches it; requestLocation is
        // asked for only once isStarted reports the client running.
        mApplication.mLocationClient.registerLocationListener(this);
        mApplication.mLocationClient.start();
        if (mApplication.mLocationClient.isStarted()) {
            mApplication.mLocationClient.requestLocation();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the photo view has this fragment set as its click listener.
        if (v.getId() == R.id.check_in_step_two_userhead) {
            // The camera writes to external storage, so a toast is shown instead when the media is
            // not mounted.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File file = new File(FILE_SAVEPATH);
                if (!file.exists()) {
                    file.mkdirs();
                }
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The name is check_int_ plus the current time down to the second, so two taps
                // within the same second target the same file.
                mImagePath = FILE_SAVEPATH + "check_int_"
                        + DateTools.getFormatDateTime(new Date(), "yyyyMMddHHmmss") + ".jpg";
                mImageFile = new File(mImagePath);
                // EXTRA_OUTPUT makes the camera write the full image to this file instead of
                // returning it in data, which is why onActivityResult never reads data.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mImageFile));
                // The fragment's own startActivityForResult routes the result back to this
                // fragment's onActivityResult.
                startActivityForResult(intent, REQUEST_CODE_CAMERA);
            } else {
                Toast.makeText(getActivity(), "无法保存上传的图片，请检查SD卡是否挂载", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Besides RESULT_OK, the file must exist, so a reported success that wrote nothing is
        // ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_CAMERA
                && mImageFile != null && mImageFile.exists()) {
            // The rotation is read from the original first, because the next step writes over the
            // same path.
            int degree = ImageUtils.readPictureDegree(mImagePath);
            try {
                // Source and target are the same path, so the full photo is replaced by a smaller
                // one sized from half the screen width, and submit() uploads that smaller file.
                ImageUtils.createImageThumbnail(getActivity(), mImagePath, mImagePath,
                        Basic_Util.getScreenWidth(getActivity()) / 2, 80);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Bitmap bitmap = BitmapFactory.decodeFile(mImagePath);
            // The decoded bitmap is turned by the angle read earlier so the preview stands
            // upright.
            mImageView.setImageBitmap(ImageUtils.rotaingImageView(degree, bitmap));
            // The time shown is when the result came back, not the timestamp in the file name.
            DateTime now = DateTime.now(TimeZone.getDefault());
            mTxtTime.setText("拍照时间:" + now.format(HOUR_FORMAT, Locale.getDefault()));
        }
    }

    /**
     * Only a network (161) or satellite fix is taken; the client is stopped after it.
     */
    @Override
    public void onReceiveLocation(BDLocation location) {
        // A null result or any other location type is ignored and the client keeps running, so the
        // progress spinner stays until a usable fix arrives.
        if (location != null && (location.getLocType() == BDLocation.TypeNetWorkLocation
                || location.getLocType() == BDLocation.TypeGpsLocation)) {
            IS_LOCATION_SUCCESS = true;
            mLocationProgressBar.setVisibility(View.GONE);
            mImgLocationArrow.setVisibility(View.VISIBLE);
            mLatitude = location.getLatitude();
            mLongitude = location.getLongitude();
            mAddressValue = location.getAddrStr();
            mTxtLocation.setText("当前位置：" + mAddressValue);
            mTxtAddress.setText("打卡位置:" + mAddressValue);
            // Stopping after the first accepted fix keeps later fixes from changing the values
            // submit() will send.
            if (mApplication.mLocationClient.isStarted()) {
                mApplication.mLocationClient.stop();
            }
        }
    }

    @Override
    public void onReceivePoi(BDLocation location) {
    }

    /**
     * Sends whatever fix and photo are held at the time of the call. Before any fix has arrived,
     * longitude and latitude go out as "0.0" and address as null.
     */
    public void submit() {
        // The dialog opened here is closed first thing in the callback, whatever the status.
        ProgressBar_util.startProgressDialog(getActivity());
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(getActivity()));
        // Coordinates go as text through String.valueOf, so 31.2 is sent as "31.2".
        params.put("longitude", String.valueOf(mLongitude));
        params.put("latitude", String.valueOf(mLatitude));
        params.put("sn", Basic_Util.getSN(getActivity()));
        params.put("address", mAddressValue);
        // The file is sent only when the rules require a photo (1) and its length is non-zero;
        // File.length() is also 0 for a file that was never written.
        if (mImageFile != null && mImageFile.length() != 0 && mAddress.getNeed_take_photo() == 1) {
            params.put("imgFile", mImageFile);
        }
        mAQuery.ajax(HttpAddress.KAOQIN_CHECK_IN_OUTWORK, params, String.class,
                new AjaxCallback<String>() {
                    @Override
                    public void callback(String url, String object, AjaxStatus status) {
                        ProgressBar_util.stopProgressDialog();
                        debug("result = " + object);
                        try {
                            if (status.getCode() == 200) {
                                JSONObject jsonObject;
                                try {
                                    jsonObject = new JSONObject(object);
                                } catch (JSONException e) {
                                    jsonObject = new JSONObject(object.substring(1));
                                }
                                // Here the code is read as an int, while loadData compares it as a
                                // string.
                                if (jsonObject.getInt("code") == 0) {
                                    String data = jsonObject.getString("data");
                                    // A data of "" or "[]" means nothing to show, so nothing
                                    // happens. Otherwise data must be an object with checkin_time,
                                    // which is handed to CheckInStepThree.
                                    if (data != null && !data.equals("") && !data.equals("[]")) {
                                        Intent intent = new Intent(getActivity(), CheckInStepThree.class);
                                        intent.putExtra("checkin_time", jsonObject.getJSONObject("data").getString("checkin_time"));
                                        startActivity(intent);
                                    }
                                } else {
                                    ShowServiceMessage.Show(getActivity(), jsonObject.getString("code"));
                                }
                            } else {
                                Toast.makeText(getActivity(),
                                        getResources().getString(R.string.toast_servers_busy), Toast.LENGTH_LONG).show();
                            }
                        } catch (Resources.NotFoundException e) {
                            // Unlike loadData, a parse or resource error here also shows the busy
                            // toast.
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
