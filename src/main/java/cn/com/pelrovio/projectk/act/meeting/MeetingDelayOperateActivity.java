/*
 * Lets the user pick a new start and end time for a meeting, enter a reason and submit the delay
 * to the server. Two DateTimePicker dialogs share one listener. Confirming either one builds a
 * Time from the pickers, shows it in the matching text view and stores it as the start or end. The
 * action-bar confirm runs checkForm, which relies on those text views being filled only together
 * with the stored times, and then delay posts both times as year-month-day hour:minute. Success
 * posts a refresh event on the Otto bus and closes the screen.
 */
package cn.com.pelrovio.projectk.act.meeting;

import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.clocking.DateTimePicker;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.act.legwork.LegWorkBaseActivity;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.otto.Produce;

import hirondelle.date4j.DateTime;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会议延期
 */

public class MeetingDelayOperateActivity extends LegWorkBaseActivity {

    /**
     * Shared by the on-screen text and the request, so the server receives exactly what the user
     * sees, e.g. hour 9 minute 5 as 09:05 after the date.
     */
    private static final String TIME_FORMAT = "%Y-%m-%d %H:%M";

    private EditText mEditContent;
    private DateTimePicker mDateTimePickerForStartTime, mDateTimePickerForEndTime;
    /**
     * Captured once at creation; used for the default start date.
     */
    private Calendar mCalendar = Calendar.getInstance(TimeZone.getDefault());
    /**
     * Each stays null until its picker is confirmed, and each confirmation replaces the object.
     */
    private Time mStartTime, mEndTime;
    private TextView mTxtStartTime, mTxtEndTime;
    private long meetingId;
    private View mStartTimeView, mEndTimeView;

    /**
     * One listener serves both pickers; each callback passes the text view that identifies which
     * time is being set.
     */
    DateTimePicker.OnPositiveButtonClickListener mPositivelistener = new DateTimePicker.OnPositiveButtonClickListener() {

        // The year comes from the picker. DatePicker.getMonth() and
        // Time.month are both 0-based, so no adjustment is needed. Seconds stay 0.
        private void setView(DatePicker datePicker, TimePicker timePicker, TextView textView) {
            // A new Time per confirmation, in the default time zone, so a previously stored value
            // is not altered.
            Time time = new Time();
            time.year = datePicker.getYear();
            time.month = datePicker.getMonth();
            time.monthDay = datePicker.getDayOfMonth();
            time.hour = timePicker.getCurrentHour();
            time.minute = timePicker.getCurrentMinute();
            textView.setText(time.format(TIME_FORMAT));

            // A reference comparison against the start text view decides the target field; any
            // other view's value is stored as the end.
            if(textView == mTxtStartTime)
                mStartTime = time;
            else
                mEndTime = time;
        }

        @Override
        public void onStartDatePositiveClick(DatePicker picker, TimePicker timepicker) {
            setView(picker, timepicker, mTxtStartTime);
        }

        @Override
        public void onEndDatePositiveClick(DatePicker picker, TimePicker timepicker) {
            setView(picker, timepicker, mTxtEndTime);
        }
    };

    /**
     * Both times are set when this runs, because checkForm rejects empty text views; the reason is
     * sent untrimmed.
     */
    private void delay() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", Login_util.getInstance().getToken(this));
        params.addBodyParameter("meeting_id", String.valueOf(meetingId));
        params.addBodyParameter("start", mStartTime.format(TIME_FORMAT));
        params.addBodyParameter("end", mEndTime.format(TIME_FORMAT));
        params.addBodyParameter("delay_content", mEditContent.getText().toString());

        BaseApplication.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.POST, HttpAddress.MEETING_DELAY_DO, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                showProgress("操作中...");
            }

            // Not a library callback; both outcome handlers call it first so the progress dialog
            // closes either way.
            public void onLoadFinish() {
                hideProgress();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                onLoadFinish();
                Toast.makeText(MeetingDelayOperateActivity.this, getResources().getString(R.string.error_connect), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                onLoadFinish();
                if (responseInfo.statusCode != 200) {
                    Toast.makeText(MeetingDelayOperateActivity.this, R.string.error_connect, Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    JSONObject mJson = new JSONObject(responseInfo.result);
                    // Only code "0" counts as success; other codes go to ShowServiceMessage, and a
                    // body that fails to parse is just logged.
                    if (mJson.getString("code").equals("0")) {
                        Toast.makeText(MeetingDelayOperateActivity.this, "操作成功", Toast.LENGTH_LONG).show();
                        BusProvider.getInstance().post(getRefreshEvent());
                        finish();
                    } else {
                        ShowServiceMessage.Show(MeetingDelayOperateActivity.this, mJson.getString("code"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });



    }

    @Override
    protected void setActionBarTitle(TextView pTextView) {
        pTextView.setText(R.string.extensionmeeting);
    }

    /**
     * The checks run in order and stop at the first failure, so a press shows at most one toast.
     */
    private boolean checkForm() {
        boolean b = true;

        /**
         * 开始时间
         */
        if (TextUtils.isEmpty(mTxtStartTime.getText().toString().trim())) {
            Toast.makeText(this, "亲,请选择延期开始时间", Toast.LENGTH_LONG).show();
            b = false;
        }
        /**
         * 结束时间
         */
        else if (TextUtils.isEmpty(mTxtEndTime.getText().toString().trim())) {
            Toast.makeText(this, "亲,请选择延期结束时间", Toast.LENGTH_LONG).show();
            b = false;
        }
        /**
         * 时间大小判断
         */
        else if(mStartTime.toMillis(true)>= mEndTime.toMillis(true)) {
            Toast.makeText(this, "亲,开始时间不能大于结束时间", Toast.LENGTH_LONG).show();
            b = false;
        }
        /**
         * 延期理由
         */
        else if(TextUtils.isEmpty(mEditContent.getText().toString())) {
            Toast.makeText(this, "亲,请填写延迟说明", Toast.LENGTH_LONG).show();
            b = false;
        }

        return b;
    }

    @Override
    protected int getActionBarLeftImageResource() {
        return R.drawable.pub_back;
    }

    @Override
    protected int getActionBarRightImageResource() {
        return R.drawable.icon_btn_confrim_btn_selector;
    }

    @Override
    protected int getContentView() {
        return R.layout.meeting_delay_operate_layout;
    }

    @Override
    protected void onActionBarLeftClick() {
        finish();
    }

    @Override
    protected void onActionBarRightClick() {
        if(checkForm())
            delay();
    }

    /**
     * Otto producer of a plain Object, also called directly to build the refresh event posted
     * after success.
     */
    @Produce
    public Object getRefreshEvent() {
        return new Object();
    }

    @Override
    protected void initVariable() {
        // Defaults to 0 when the intent has no meeting_id.
        meetingId = getIntent().getLongExtra("meeting_id", 0);

        // 1: 开始时间选择器, 2: 结束时间选择器
        mDateTimePickerForStartTime = new DateTimePicker(this, "选择开始时间", mPositivelistener, 1);
        // Calendar.MONTH is 0-based and date4j months are 1-based, hence +1: Calendar month 0
        // becomes DateTime month 1. The default hour and minute are the user's work start time
        // with seconds and nanoseconds 0, and the end picker gets no default here.
        mDateTimePickerForStartTime.setmDefaultDate(new DateTime(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH) +1, mCalendar.get(Calendar.DAY_OF_MONTH),
                GlobalVar.UserInfo.work_start_time_hour, GlobalVar.UserInfo.work_start_time_minute, 0, 0));
        mDateTimePickerForEndTime = new DateTimePicker(this, "选择结束时间", mPositivelistener, 2);
    }

    @Override
    protected void initView() {
        mEditContent = (EditText) getView(R.id.edit_content);
        mStartTimeView = (View) getView(R.id.meeting_starttime);
        mEndTimeView = (View) getView(R.id.meeting_endtime);
        mTxtStartTime = (TextView) getView(R.id.meeting_txt_starttime);
        mTxtEndTime = (TextView) getView(R.id.meeting_txt_endtime);
    }

    @Override
    protected void initData() {

    }

    /**
     * Tapping either row opens its picker as a dialog on a new fragment transaction, both under
     * the tag "picker".
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.meeting_starttime:
                    mDateTimePickerForStartTime.show(getSupportFragmentManager().beginTransaction(), "picker");
                    break;
                case R.id.meeting_endtime:
                    mDateTimePickerForEndTime.show(getSupportFragmentManager().beginTransaction(), "picker");
                    break;
            }
        }
    };

    @Override
    protected void initListener() {
        // The listeners go on the row containers rather than on the text views that show the
        // chosen times.
        mStartTimeView.setOnClickListener(mOnClickListener);
        mEndTimeView.setOnClickListener(mOnClickListener);
    }
}
