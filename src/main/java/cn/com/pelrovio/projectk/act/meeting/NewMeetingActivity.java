/*
 * Collects a meeting booking form and sends it to the server. The user fills in subject, content
 * and address, picks start and end through two date-time picker dialogs whose confirm callbacks
 * store mStartTime and mEndTime, and chooses a meeting type with a radio group. Four member groups
 * are each filled through MemberListActivity, started for a result with its own request code and
 * shown in a MyEditText. The right action-bar button runs checkForm and then submit only if every
 * check passes; a reply code of "0" posts a refresh event on the Otto bus and closes the screen.
 */
package cn.com.pelrovio.projectk.act.meeting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.clocking.DateTimePicker;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.act.legwork.HttpRequestCallBackCommon;
import cn.com.pelrovio.projectk.act.legwork.HttpRequestError;
import cn.com.pelrovio.projectk.act.legwork.HttpRequestService;
import cn.com.pelrovio.projectk.act.legwork.JsonEntity;
import cn.com.pelrovio.projectk.act.legwork.LegWorkBaseActivity;
import cn.com.pelrovio.projectk.act.schedule.MemberListActivity;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.util.NetworkUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.example.androidwidgetlibrary.sortlistview.SortModel;
import com.squareup.otto.Produce;

import hirondelle.date4j.DateTime;

import java.util.Calendar;
import java.util.HashSet;
import java.util.TimeZone;

/**
 * 新建会议预约
 */
public class NewMeetingActivity extends LegWorkBaseActivity
{
    /**
     * Request codes tie each member picker result to its group: 1 to mMembers1 and mEditMember1,
     * and so on through 4 to mMembers4 and mEditMember4.
     */
    private static final int REQUEST_CODE_MEMBER_LIST_1 = 1;
    private static final int REQUEST_CODE_MEMBER_LIST_2 = 2;
    private static final int REQUEST_CODE_MEMBER_LIST_3 = 3;
    private static final int REQUEST_CODE_MEMBER_LIST_4 = 4;
    /**
     * A strftime-style pattern used both for the times shown on screen and for the strings sent in
     * submit, giving year-month-day hour:minute.
     */
    private static final String TIME_FORMAT = "%Y-%m-%d %H:%M";
    private RadioGroup mRadioGroup;
    private View mEndTimeView;
    private TextView mTxtEndTime;
    private View mStartTimeView;
    private TextView mTxtStartTime;
    private DateTimePicker mDateTimePickerForStartTime;
    private DateTimePicker mDateTimePickerForEndTime;
    private EditText mEditSubject;
    private EditText mEditContent;
    /**
     * Null until the matching picker is confirmed; checkForm rejects the form while either one is
     * null.
     */
    private Time mStartTime;
    private Time mEndTime;
    /**
     * Captured once, when the activity is created, and reused for every default date.
     */
    private Calendar mCalendar = Calendar.getInstance(TimeZone.getDefault());
    private HttpRequestService mHttpRequestService;
    private EditText mEditAddress;
    /**
     * Set only by the radio listener, to 0, 1 or 2. It stays 0 until a radio button changes, but
     * checkForm requires a checked button.
     */
    private int meetingType;
    /**
     * Members chosen for each group. Once a set is handed to its MyEditText through setItems, the
     * editor and the activity share the same set object.
     */
    private HashSet<SortModel> mMembers1 = new HashSet<SortModel>();
    private HashSet<SortModel> mMembers2 = new HashSet<SortModel>();
    private HashSet<SortModel> mMembers3 = new HashSet<SortModel>();
    private HashSet<SortModel> mMembers4 = new HashSet<SortModel>();
    private ImageView mImgChoose1;
    private ImageView mImgChoose2;
    private ImageView mImgChoose3;
    private ImageView mImgChoose4;
    private MyEditText mEditMember1;
    private MyEditText mEditMember2;
    private MyEditText mEditMember3;
    private MyEditText mEditMember4;

    public NewMeetingActivity()
    {
        super();
        // Built in the constructor, before any lifecycle callback, with this activity as its
        // context.
        mHttpRequestService = new HttpRequestService(this, BaseApplication.getInstance().getHttpUtils());
    }

    /**
     * Receives the confirm clicks of both picker dialogs and sends each to setView with the text
     * field to update.
     */
    DateTimePicker.OnPositiveButtonClickListener mPositivelistener = new DateTimePicker.OnPositiveButtonClickListener()
    {

        @Override
        public void onStartDatePositiveClick(DatePicker startDatePicker, TimePicker startTimePicker)
        {
            setView(startDatePicker, startTimePicker, mTxtStartTime);
        }

        @Override
        public void onEndDatePositiveClick(DatePicker endDatePicker, TimePicker endTimePicker)
        {
            setView(endDatePicker, endTimePicker, mTxtEndTime);
        }

        private void setView(DatePicker startDatePicker, TimePicker startTimePicker, TextView textView)
        {
            Time time = new Time();
            // Year, month and day come from the date picker.
            time.year = startDatePicker.getYear();
            time.month = startDatePicker.getMonth();
            time.monthDay = startDatePicker.getDayOfMonth();
            // getCurrentHour reports a 24-hour value, so no AM/PM adjustment is needed.
            time.hour = startTimePicker.getCurrentHour();
            time.minute = startTimePicker.getCurrentMinute();
            textView.setText(time.format(TIME_FORMAT));
            // The text view passed in tells which picker fired.
            if (textView == mTxtStartTime)
            {
                mStartTime = time;
                // Time and DatePicker months start at 0 while DateTime months start at 1, hence
                // the +1: month index 4 becomes 5. The end picker then opens on the start day at
                // the user's work end time.
                mDateTimePickerForEndTime.setmDefaultDate(new DateTime(time.year, time.month + 1, time.monthDay,
                        GlobalVar.UserInfo.work_end_time_hour, GlobalVar.UserInfo.work_end_time_minute, 0, 0));
            }
            else
            {
                mEndTime = time;
            }
        }
    };

    @Override
    protected int getActionBarLeftImageResource()
    {
        return R.drawable.pub_back;
    }

    @Override
    protected int getActionBarRightImageResource()
    {
        return R.drawable.icon_btn_confrim_btn_selector;
    }

    @Override
    protected int getContentView()
    {
        return R.layout.new_meeting_layout;
    }

    @Override
    protected void initData()
    {

    }

    @Override
    protected void initListener()
    {
        mStartTimeView.setOnClickListener(mOnClickListener);
        mEndTimeView.setOnClickListener(mOnClickListener);
        mRadioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mImgChoose1.setOnClickListener(mOnClickListener);
        mImgChoose2.setOnClickListener(mOnClickListener);
        mImgChoose3.setOnClickListener(mOnClickListener);
        mImgChoose4.setOnClickListener(mOnClickListener);

    }

    @Override
    protected void initVariable()
    {

        // The start picker opens on the current day at the user's work start time. The end picker
        // gets no default until a start time is confirmed.
        mDateTimePickerForStartTime = new DateTimePicker(this, "选择开始时间", mPositivelistener, 1);
        mDateTimePickerForStartTime.setmDefaultDate(new DateTime(mCalendar.get(Calendar.YEAR), mCalendar
                .get(Calendar.MONTH) + 1, mCalendar.get(Calendar.DAY_OF_MONTH),
                GlobalVar.UserInfo.work_start_time_hour, GlobalVar.UserInfo.work_start_time_minute, 0, 0));
        mDateTimePickerForEndTime = new DateTimePicker(this, "选择结束时间", mPositivelistener, 2);
    }

    @Override
    protected void initView()
    {
        mEditSubject = getView(R.id.new_meeting_subject);
        mEditContent = getView(R.id.new_meeting_content);
        mEditAddress = getView(R.id.new_meeting_address);
        mStartTimeView = this.<View> getView(R.id.new_meeting_starttime);
        mEndTimeView = this.<View> getView(R.id.new_meeting_endtime);
        mTxtStartTime = getView(R.id.new_meeting_txt_starttime);
        mTxtEndTime = getView(R.id.new_meeting_txt_endtime);
        mRadioGroup = getView(R.id.new_meeting_radio_group);

        mImgChoose1 = getView(R.id.new_meeting_img_1);
        mImgChoose2 = getView(R.id.new_meeting_img_2);
        mImgChoose3 = getView(R.id.new_meeting_img_3);
        mImgChoose4 = getView(R.id.new_meeting_img_4);

        mEditMember1 = getView(R.id.new_meeting_member_edit);
        mEditMember2 = getView(R.id.new_meeting_member_edit2);
        mEditMember3 = getView(R.id.new_meeting_member_edit3);
        mEditMember4 = getView(R.id.new_meeting_member_edit4);

    }

    @Override
    protected void onActionBarLeftClick()
    {
        finish();
    }

    @Override
    protected void onActionBarRightClick()
    {
        // submit runs only after every check passes; otherwise checkForm has already shown the
        // reason.
        if (checkForm())
        {
            submit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled pick leaves the groups unchanged.
        if (resultCode == Activity.RESULT_OK)
        {
            Bundle extras = data.getExtras();
            // The picker returns its choice as a serializable HashSet under the selectMembers key.
            HashSet<SortModel> selectMembers = (HashSet<SortModel>) extras.getSerializable("selectMembers");
            switch (requestCode)
            {
                case REQUEST_CODE_MEMBER_LIST_1:
                    // New picks are merged into the existing group instead of replacing it.
                    // setItems then keeps only members flagged as selected and removes the rest
                    // from this same set.
                    mMembers1.addAll(selectMembers);
                    mEditMember1.setItems(mMembers1);
                    break;
                case REQUEST_CODE_MEMBER_LIST_2:
                    mMembers2.addAll(selectMembers);
                    mEditMember2.setItems(mMembers2);
                    break;
                case REQUEST_CODE_MEMBER_LIST_3:
                    mMembers3.addAll(selectMembers);
                    mEditMember3.setItems(mMembers3);
                    break;
                case REQUEST_CODE_MEMBER_LIST_4:
                    mMembers4.addAll(selectMembers);
                    mEditMember4.setItems(mMembers4);
                    break;
            }
        }
    }

    @Override
    protected void setActionBarTitle(TextView tv)
    {
        tv.setText(R.string.meetingappointment);
    }

    private void selectMember(int requestCode)
    {
        // The same member list screen serves all four groups; only the request code differs.
        Intent intent = new Intent(NewMeetingActivity.this, MemberListActivity.class);
        startActivityForResult(intent, requestCode);
    }

    private boolean checkForm()
    {
        // The checks run in a fixed order and stop at the first failure, which is reported in a
        // toast; the result is true only when none fails. Network comes first, then the text
        // fields, times, address, type and the first two member groups. Groups 3 and 4 may stay
        // empty.
        boolean result = false;
        if (NetworkUtils.isNetworkConnected(this) == false)
        {
            Toast.makeText(this, R.string.network_unconnected, Toast.LENGTH_LONG).show();
        }
        else if (TextUtils.isEmpty(mEditSubject.getText().toString()))
        {
            Toast.makeText(this, "请填写会议主题", Toast.LENGTH_LONG).show();
        }
        else if (TextUtils.isEmpty(mEditContent.getText().toString()))
        {
            Toast.makeText(this, "请填写会议内容", Toast.LENGTH_LONG).show();
        }
        else if (mStartTime == null)
        {
            Toast.makeText(this, "请填写开始时间", Toast.LENGTH_LONG).show();
        }
        else if (mEndTime == null)
        {
            Toast.makeText(this, "请填写结束时间", Toast.LENGTH_LONG).show();
        }
        else if (mStartTime.toMillis(true) >= mEndTime.toMillis(true))
        {
            Toast.makeText(this, "结束时间须大于开始时间", Toast.LENGTH_LONG).show();
        }
        else if (mStartTime.toMillis(true) <= System.currentTimeMillis())
        {
        	 Toast.makeText(this, "会议开始时间必须大于当前时间", Toast.LENGTH_LONG).show();
        }
        else if (TextUtils.isEmpty(mEditAddress.getText().toString()))
        {
            Toast.makeText(this, "请填写会议地址或会议号码", Toast.LENGTH_LONG).show();
        }
        else if (mRadioGroup.getCheckedRadioButtonId() == -1)
        {
            Toast.makeText(this, "请选择会议类型", Toast.LENGTH_LONG).show();
        }
        else if (mMembers1.size() == 0)
        {
            Toast.makeText(this, "请选择与会人员", Toast.LENGTH_LONG).show();
        }
        else if (mMembers2.size() == 0)
        {
            Toast.makeText(this, "请选择会议主持", Toast.LENGTH_LONG).show();
        }
        else
        {
            result = true;
        }
        return result;
    }

    private void submit()
    {
        // Times go out in TIME_FORMAT, and all four groups are sent, including empty ones.
        mHttpRequestService.submitMeeting(this, mEditSubject.getText().toString(), mEditContent.getText().toString(),
                mStartTime.format(TIME_FORMAT), mEndTime.format(TIME_FORMAT), mMembers1, mMembers2, mMembers3, mMembers4,
                meetingType, mEditAddress.getText().toString(), new HttpRequestCallBackCommon<JsonEntity>()
                {
                    @Override
                    public void onStart()
                    {
                        showProgress("上传中...");
                    }

                    @Override
                    public void onSuccess(JsonEntity t)
                    {
                        // Only code "0" counts as success; any other code is passed to
                        // ShowServiceMessage for display.
                        if ("0".equals(t.getCode()))
                        {
                            Toast.makeText(NewMeetingActivity.this, "预约成功", Toast.LENGTH_LONG).show();
                            // Posting before finish lets bus subscribers refresh while this screen
                            // closes.
                            BusProvider.getInstance().post(getRefreshEvent());
                            finish();
                        }
                        else
                        {
                            ShowServiceMessage.Show(NewMeetingActivity.this, t.getCode());
                        }
                    }

                    @Override
                    public void onFailure(HttpRequestError error, String message)
                    {
                        // A server-side code error shows the returned message; any other failure
                        // shows the generic connection error.
                        if (error == HttpRequestError.onCodeError)
                        {
                            ShowServiceMessage.Show(NewMeetingActivity.this, message);
                        }
                        else
                        {
                            Toast.makeText(NewMeetingActivity.this, getResources().getString(R.string.error_connect),
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onLoadFinish()
                    {
                        // Closes the progress display opened in onStart.
                        hideProgress();
                    }
                });
    }

    private OnClickListener mOnClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.new_meeting_starttime:
                    // Both pickers are shown with the same fragment tag, each in a new
                    // transaction.
                    mDateTimePickerForStartTime.show(getSupportFragmentManager().beginTransaction(), "picker");
                    break;
                case R.id.new_meeting_endtime:
                    mDateTimePickerForEndTime.show(getSupportFragmentManager().beginTransaction(), "picker");
                    break;

                case R.id.new_meeting_img_1:
                    selectMember(REQUEST_CODE_MEMBER_LIST_1);
                    break;
                case R.id.new_meeting_img_2:
                    selectMember(REQUEST_CODE_MEMBER_LIST_2);
                    break;
                case R.id.new_meeting_img_3:
                    selectMember(REQUEST_CODE_MEMBER_LIST_3);
                    break;
                case R.id.new_meeting_img_4:
                    selectMember(REQUEST_CODE_MEMBER_LIST_4);
                    break;
            }
        }
    };

    private OnCheckedChangeListener mOnCheckedChangeListener = new OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            // Depending on the type, the field holds an address, a phone-conference number or a
            // video-conference number, so any earlier entry is cleared on each change.
            mEditAddress.setText("");
            switch (checkedId)
            {
                case R.id.radiobtn_1:
                    Log.i("NewMeetingActivity", "1");
                    // Type codes sent to the server: 0 for an address, 1 for phone, 2 for video.
                    meetingType = 0;
                    mEditAddress.setHint("请输入会议地址");
                    break;
                case R.id.radiobtn_2:
                    meetingType = 1;
                    mEditAddress.setHint("请输入电话会议号码");
                    break;
                case R.id.radiobtn_3:
                    meetingType = 2;
                    mEditAddress.setHint("请输入视频会议号码");
                    break;
            }
        }
    };

    /**
     * Otto producer: while this activity is registered on the bus, new subscribers for Object
     * receive a fresh event. onSuccess also calls it to build the event it posts.
     */
    @Produce
    public Object getRefreshEvent()
    {
        return new Object();
    }

}
