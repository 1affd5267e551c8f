/*
 * Shows one calendar event passed in the launching Intent under the "event" extra: its title, its
 * formatted date/time range and the names it is shared with. onCreate runs four setup steps in a
 * fixed order because later steps read fields set by earlier ones. The trash button asks for
 * confirmation, then posts a delete request to the server; only when the server reports success is
 * the local Event row removed and the screen closed. The edit button hands the event's fields to
 * EditEventActivity and closes this screen. A single reusable progress dialog covers the network
 * request.
 */
package cn.com.pelrovio.projectk.act.schedule;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lidroid.xutils.exception.DbException;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDetailActivity extends Activity implements View.OnClickListener {
    private TextView mTxtHeadTitle;
    private TextView mTxtTitle;
    private TextView mTxtTime;
    private TextView mTxtShare;
    private Button mBtnEditEvent;
    private View mShareView;

    private ImageButton mBtnDelete;
    private ImageButton mBtnBack;

    private Event mEvent;

    private String mTimeZone;

    private ProgressDialog mProgressDialog;

    private BaseApplication mApplication;

    private static final String TAG = "EventDetailActivity";
    private static final boolean DEBUG = true;

    /**
     * Logs to TAG only while the compile-time DEBUG flag is true.
     */
    void debug(String content) {
        if (DEBUG) {
            Log.i(TAG, content);
        }
    }

    private AQuery mAQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_detail_layout);
        Bundle bundle = getIntent().getExtras();
        // Without extras none of the setup runs, so no views are bound and no click listeners are
        // attached.
        if (bundle != null) {
            mEvent = (Event) bundle.getSerializable("event");

            // initVariable must come first because initView hides mBtnDelete, which initVariable
            // looks up, and initData needs both the views and mTimeZone.
            initVariable();
            initView();
            initData();
            initListener();
        }
    }

    private void initListener() {
        mBtnDelete.setOnClickListener(this);
        mBtnBack.setOnClickListener(this);
        mBtnEditEvent.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left:
            finish();
            break;
        case R.id.title_right:
            showDeleteDialog();
            break;
        case R.id.event_detail_btn_editevent:
            // The event's fields are copied into extras one by one instead of passing the Event
            // object itself, and this screen finishes so it does not stay under the editor.
            Intent intent = new Intent(this, EditEventActivity.class);
            intent.putExtra("beginTime", mEvent.startMillis);
            intent.putExtra("endTime", mEvent.endMillis);
            intent.putExtra("allDay", mEvent.allDay);
            // The cast turns the event id into a long, so the editor has to read "calendar_id" as
            // a long extra.
            intent.putExtra("calendar_id", (long) mEvent.id);
            intent.putExtra("title", mEvent.title);
            intent.putExtra("share_member_ids", mEvent.share_member_ids);
            startActivity(intent);
            finish();
            break;

        default:
            break;
        }
    }

    private void initData() {
        mTxtHeadTitle.setText("日程详情");
        mBtnDelete.setImageResource(R.drawable.ic_menu_trash_holo_dark);

        mTxtTitle.setText(mEvent.title);
        // share_member_ids is a comma-separated list of entries, each of which must contain a '|'
        // with a name after it; only that second field is shown, so "3|A,7|B" displays "A,B". The
        // share row stays hidden when the field is null or empty.
        if (mEvent.share_member_ids != null && !"".equals(mEvent.share_member_ids)) {
            String[] shareIds;
            if (mEvent.share_member_ids.contains(",")) {
                shareIds = mEvent.share_member_ids.split(",");
            } else {
                shareIds = new String[] { mEvent.share_member_ids };
            }
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < shareIds.length; i++) {
                builder.append(shareIds[i].split("\\|")[1]);
                if (i < shareIds.length - 1) {
                    builder.append(",");
                }
            }
            mTxtShare.setText(builder.toString());
            mShareView.setVisibility(View.VISIBLE);
        }

        // Date flags give an abbreviated weekday and month; the time flags add 24-hour output only
        // when the device is set to 24-hour time.
        int flag = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY
                | DateUtils.FORMAT_ABBREV_MONTH;
        int timeFlag = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_CAP_NOON | DateUtils.FORMAT_CAP_MIDNIGHT;
        if (DateFormat.is24HourFormat(this)) {
            timeFlag = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_CAP_NOON | DateUtils.FORMAT_CAP_MIDNIGHT
                    | DateUtils.FORMAT_24HOUR;
        }

        // The process default time zone is switched to the zone from Utils.getTimeZone while
        // formatting, so DateUtils renders times in that zone; the lock on TimeZone.class
        // serialises this with any other code that locks the same object while changing the
        // default.
        synchronized (TimeZone.class) {
            TimeZone.setDefault(TimeZone.getTimeZone(mTimeZone));
            String start_date = DateUtils.formatDateTime(this, mEvent.startMillis, flag);
            String end_date = DateUtils.formatDateTime(this, mEvent.endMillis, flag);

            String start_time = DateUtils.formatDateTime(this, mEvent.startMillis, timeFlag);
            String end_time = DateUtils.formatDateTime(this, mEvent.endMillis, timeFlag);
            // Timed events on a single day show one date followed by the start and end times;
            // events spanning days repeat the date on both sides. All-day events show only dates
            // plus the all-day label.
            if (!mEvent.allDay) {
                if (start_date.equals(end_date)) {
                    mTxtTime.setText(start_date + ", " + start_time + " - " + end_time);
                } else {
                    mTxtTime.setText(start_date + " " + start_time + " - " + end_date + " " + end_time);
                }
            } else {
                if (start_date.equals(end_date)) {
                    mTxtTime.setText(start_date + ", " + "全天");
                } else {
                    mTxtTime.setText(start_date + " - " + end_date + ", " + "全天");
                }
            }
            // Passing null resets the default so the next lookup reads the system zone again.
            TimeZone.setDefault(null);
        }
    }

    private void initVariable() {
        mApplication = (BaseApplication) getApplication();
        mTimeZone = Utils.getTimeZone(this, null);
        mAQuery = new AQuery(this);
        mBtnDelete = (ImageButton) findViewById(R.id.title_right);
        mBtnBack = (ImageButton) findViewById(R.id.title_left);
        mTxtHeadTitle = (TextView) findViewById(R.id.title_text);

    }

    private void initView() {
        mTxtTitle = (TextView) findViewById(R.id.event_detail_txt_title);
        mTxtTime = (TextView) findViewById(R.id.event_detail_txt_time);
        mBtnEditEvent = (Button) findViewById(R.id.event_detail_btn_editevent);
        mShareView = findViewById(R.id.event_detail_share_wrapper);
        mTxtShare = (TextView) findViewById(R.id.event_detail_txt_share);
        // Non-editable events hide both the edit and delete buttons, so neither action can be
        // started from this screen.
        if (!mEvent.editable) {
            mBtnEditEvent.setVisibility(View.GONE);
            mBtnDelete.setVisibility(View.GONE);
        }
    }

    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("要删除此日程吗?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteEvent();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * Sends the login token and the event id to the delete endpoint; the callback always hides the
     * progress dialog first.
     */
    private void deleteEvent() {
        showProgress("刪除中");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(EventDetailActivity.this));
        params.put("calendar_id", mEvent.id);
        mAQuery.ajax(HttpAddress.DEL_SCHEDULE, params, String.class, new AjaxCallback<String>() {
            public void callback(String url, String json, AjaxStatus status) {
                hideProgress();
                debug(json);
                // Anything other than HTTP 200 with a body ends here with only the dialog hidden
                // and no message; a body whose "code" is not 0 shows the failure toast.
                if (status.getCode() == 200 && json != null) {
                    try {
                        JSONObject obj = new JSONObject(json);
                        if (obj.getInt("code") == 0) {
                            // The local row is deleted only after the server confirms, so a failed
                            // request leaves the cached event in place.
                            DbHelper.deleteEvent(mApplication.mSchedulUtils, mEvent.id);
                            Toast.makeText(EventDetailActivity.this, "删除成功", Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            Toast.makeText(EventDetailActivity.this, "删除失败", Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * One dialog is created lazily and then reused; its message is updated on every call, and a
     * dialog that is already showing is dismissed before it is shown again.
     */
    private void showProgress(String m) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(m);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCancelable(true);
        }
        mProgressDialog.setMessage(m);
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog.show();
    }

    /**
     * Safe to call before showProgress has ever run, because the dialog may still be null.
     */
    private void hideProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
}
