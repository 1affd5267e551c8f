/*
 * An Android screen for sending a make-up clock-in request for one day. onCreate reads type_id,
 * start_time and an optional checkin_point from the intent extras. When no checkin_point is
 * passed, getCheckinPoint asks the server for that day's points, and setKaoQinPoint turns them
 * into text that is both shown and stored as mCheckinPoint. The submit button runs checkForm, then
 * posts the form to the apply endpoint; on code "0" it sets a global refresh flag and closes. Both
 * requests parse the reply the same way, and the activity registers with ActivityManager in
 * onCreate and unregisters in onDestroy.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.service.ActivityManager;
import cn.com.pelrovio.projectk.util.ProgressDialogUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.google.common.collect.Lists;

import hirondelle.date4j.DateTime;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BuKaSubmitAct extends Activity {

    private static final String DATETIME_FORMAT = "YYYY-MM-DD hh:mm";
    private View mPointWrapperView;
    private TextView mTxtPoint;
    private ImageButton mSubmit;
    private ImageButton mBtnBack;
    private AQuery mAQuery;
    private EditText mEditContent;


    /**
     * Comes from the "type_id" extra, defaulting to 1 when that key is absent, and is sent
     * unchanged as type_id on submit.
     */
    private int mTypeId;
    /**
     * Replaced in onCreate by the "start_time" extra, which Bundle.getString returns as null if
     * absent; it is sent as "day" when fetching points and as "start_time" on submit.
     */
    private String mStartTime = "";
    private DateTime mStartDateTime;
    /**
     * Exact text posted as checkin_point: either passed in by the caller or built by
     * setKaoQinPoint; while it is null, checkForm refuses to submit.
     */
    private String mCheckinPoint;
    private static final String TAG = "zj";
    private static final boolean DEBUG = true;

    /**
     * Filled only by addAll after a successful fetch, so a second successful fetch would append to
     * the earlier points rather than replace them.
     */
    private List<Point> mPoints = Lists.newArrayList();


    /**
     * Stops at the first failing rule and shows a toast for it: first a missing check-in point,
     * then content that is empty after trimming, so whitespace-only text counts as empty.
     */
    private boolean checkForm() {
        boolean regular = true;

        if (mCheckinPoint == null) {
            Toast.makeText(this, "没有获取到考勤点,不能补卡", Toast.LENGTH_SHORT).show();
            return false;
        }

        if ("".equals(mEditContent.getText().toString().trim())) {
            Toast.makeText(this, getResources().getString(R.string.clocking_check_content), Toast.LENGTH_LONG).show();
            return false;
        }

        return regular;
    }


    /**
     * Posts the token and day; the callback dismisses the progress dialog that onCreate opened
     * before calling this, on every outcome.
     */
    private void getCheckinPoint() {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(BuKaSubmitAct.this));
        params.put("day", mStartTime);
        String url = HttpAddress.KAOQIN_GET_CHECKIN_POINT;

        AjaxCallback<String> cb = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                ProgressDialogUtils.hideProgress();
                debug("status=" + status.getCode());
                debug("object = " + object);
                // A non-200 status and a null body get the same connection-error toast and leave
                // the screen open with no points.
                if (status.getCode() != 200) {
                    Toast.makeText(BuKaSubmitAct.this, R.string.error_connect, Toast.LENGTH_LONG).show();

                } else if (object == null) {
                    Toast.makeText(BuKaSubmitAct.this, R.string.error_connect, Toast.LENGTH_LONG).show();

                } else {
                    JSONObject jobj;
                    try {
                        jobj = new JSONObject(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The retry drops the first character, so a body with one stray leading
                        // character before the JSON object still parses; if that also fails, jobj
                        // becomes null.
                        try {
                            jobj = new JSONObject(object.substring(1));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            jobj = null;
                        }
                    }
                    if (jobj == null) {

                        Toast.makeText(BuKaSubmitAct.this, getResources().getString(R.string.toast_service_error), Toast.LENGTH_LONG).show();

                    } else {

                        try {
                            // getString throws JSONException when "code" is missing, which the
                            // catch below only prints, so the user then sees nothing.
                            if (jobj.getString("code") != null) {

                                if ("0".equals(jobj.getString("code"))) {
                                    final List<Point> points = Point.json2List(jobj.getJSONObject("data").getString("checkin_point"));
                                    // With no points there is nothing valid to submit, so the
                                    // dialog's only button closes the activity instead of leaving
                                    // an unusable form.
                                    if (points == null || points.size() == 0) {
                                        new AlertDialog.Builder(BuKaSubmitAct.this).setTitle("提示").setMessage("当前不能补卡!\n\n1.可能是未找到考勤点\n2.周末不需要打卡\n\n详细情况请咨询管理员.")
                                                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        finish();
                                                    }
                                                })
                                                .show();
                                    } else {
                                        mPoints.addAll(points);
                                        // Builds the display text and mCheckinPoint from the
                                        // points just added.
                                        setKaoQinPoint();
                                    }


                                } else {
                                    // Any non-"0" code is handed to ShowServiceMessage together
                                    // with the code string.
                                    ShowServiceMessage.Show(getBaseContext(), jobj.getString("code"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        };

        mAQuery.ajax(url, params, String.class, cb);
    }

    private void initListener() {
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();

            }
        });
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
    }

    private void initVariable() {
        mAQuery = new AQuery(this);
    }

    private void initView() {

        mPointWrapperView = findViewById(R.id.point_wrapper);
        mTxtPoint = (TextView) findViewById(R.id.txt_point_list);

        mEditContent = (EditText) findViewById(R.id.clocking_submit_apply_edit);
        mSubmit = (ImageButton) findViewById(R.id.title_right);
        mBtnBack = (ImageButton) findViewById(R.id.title_left);
    }


    private void setKaoQinPoint() {
        // Returning here leaves mCheckinPoint untouched, so checkForm keeps blocking submit.
        if (mPoints.size() == 0) {
            return;
        }
        // Lines are joined with "\n" and no trailing newline, so two points give "A\nB"; the same
        // string is displayed and posted, so the server receives exactly what the user saw.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < mPoints.size(); i++) {
            sb.append(getPointTime(mPoints.get(i)));

            if (i != mPoints.size() - 1) {
                sb.append("\n");
            }
        }


        mTxtPoint.setText(sb.toString());
        mCheckinPoint = sb.toString();
        // The wrapper is only revealed here, so when checkin_point arrives as an extra the point
        // list stays in its layout default state.
        mPointWrapperView.setVisibility(View.VISIBLE);
    }


    //获取打卡信息
    private String getPointTime(Point point) {
        // Produces "title[签到]：H:M" for type "1" and "title[签退]：H:M" for any other type, reading
        // time as seconds: 30600 gives hour 8 and min 1800/60 = 30, so "8:30"; 32400 has remainder
        // 0, so "9:00".
        StringBuffer sb = new StringBuffer();
        sb.append(point.getTitle());
        sb.append("[");
        if (point.getType().equals("1")) {
            sb.append("签到");

        } else {
            sb.append("签退");
        }
        sb.append("]");
        sb.append("：");
        int time = point.getTime();
        int hour = time / 3600;
        int min = time % 3600 / 60;
        // Only an exact hour is padded to "00"; other minutes are printed unpadded, so 29100
        // seconds gives "8:5".
        sb.append(hour).append(":").append(time % 3600 == 0 ? "00" : min);


        return sb.toString();
    }

    private void submit() {


        // Nothing is sent and no dialog is shown unless validation passes; the progress dialog
        // started next is stopped in the callback.
        if (checkForm()) {

            //show progressbar
            ProgressBar_util.startProgressDialog(BuKaSubmitAct.this);

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("token", Login_util.getInstance().getToken(BuKaSubmitAct.this));
            params.put("start_time", mStartTime);
            params.put("action_type_id", 3);
            params.put("type_id", mTypeId);
            // The content is sent as typed, including surrounding spaces, even though checkForm
            // only tested its trimmed form.
            params.put("content", mEditContent.getText().toString());
            params.put("checkin_point", mCheckinPoint);
            params.put("source", "3");
            debug("start_time =" + mStartTime);
            debug("content = " + mEditContent.getText().toString());
            String url = HttpAddress.KAOQIN_APPLY;

            AjaxCallback<String> cb = new AjaxCallback<String>() {
                @Override
                public void callback(String url, String object, AjaxStatus status) {
                    ProgressBar_util.stopProgressDialog();

                    debug("status=" + status.getCode());
                    debug("object = " + object);
                    if (status.getCode() != 200) {
                        // Non-200 and null bodies share this toast, and the form stays open so the
                        // user can retry.
                        Toast.makeText(BuKaSubmitAct.this, "服务器接口异常,暂时不能申诉。", Toast.LENGTH_LONG).show();

                    } else if (object == null) {
                        Toast.makeText(BuKaSubmitAct.this, "服务器接口异常,暂时不能申诉。", Toast.LENGTH_LONG).show();

                    } else {
                        JSONObject jobj;
                        try {
                            jobj = new JSONObject(object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            try {
                                // Same leading-character retry as in getCheckinPoint, so both
                                // endpoints accept the same reply shapes.
                                jobj = new JSONObject(object.substring(1));
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                jobj = null;
                            }
                        }
                        if (jobj == null) {

                            Toast.makeText(BuKaSubmitAct.this, getResources().getString(R.string.toast_service_error), Toast.LENGTH_LONG).show();

                        } else {

                            try {
                                if (jobj.getString("code") != null) {

                                    if ("0".equals(jobj.getString("code"))) {

                                        // The shared refresh flag is set before finish so it is
                                        // already true once this screen closes.
                                        GlobalVar.CLOCKING_WORK_RECORD_REFRESH = true;
                                        Toast.makeText(BuKaSubmitAct.this, "补卡成功", Toast.LENGTH_LONG).show();
                                        finish();


                                    } else {
                                        // Failure codes keep the screen open with the user's text
                                        // intact.
                                        ShowServiceMessage.Show(getBaseContext(), jobj.getString("code"));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
            };

            mAQuery.ajax(url, params, String.class, cb);
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buka_submit_layout);
        // Registration here is paired with removeActivity in onDestroy.
        ActivityManager.getInstant().saveActivity(this);
        Bundle bundle = getIntent().getExtras();
        // Without extras there is no day or type to work with, so the activity closes and returns
        // before any views, listeners or requests are set up.
        if (bundle == null) {
            finish();
            return;
        }
        mTypeId = bundle.getInt("type_id", 1);
        mStartTime = bundle.getString("start_time");
        if (bundle.containsKey("checkin_point")) {
            mCheckinPoint = bundle.getString("checkin_point");
        }


        debug("mTypeId = " + mTypeId);
        debug("start_time = " + mStartTime);


        initVariable();
        initView();
        initListener();

        // A caller-supplied point skips the network fetch entirely; otherwise the progress dialog
        // shown here stays up until getCheckinPoint's callback hides it.
        if (mCheckinPoint == null) {
            ProgressDialogUtils.showProgress("正在获取考勤点", this);
            getCheckinPoint();
        }


    }


    /**
     * Logs at info level under the tag "zj" whenever DEBUG is true, which the constant fixes at
     * compile time.
     */
    void debug(String msg) {
        if (DEBUG) {
            Log.i(TAG, msg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters after the superclass has finished its own teardown.
        ActivityManager.getInstant().removeActivity(this);
    }
}
