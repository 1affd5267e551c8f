/*
 * Binds a list of Meeting objects to list rows. Each row shows a title, the invitees, a time
 * range, a type-specific label and a set of action buttons. getView fills each row, which may be
 * recycled, from scratch on every call. It picks the labels and the visible button group from
 * whether the meeting is the user's own or an invitation, from the meeting status and from the
 * invitation status. Each row gets its own click listener bound to its Meeting, which forwards the
 * chosen action to MeetingOptUtils with the hosting activity as context.
 */
package cn.com.pelrovio.projectk.act.meeting;

import android.graphics.Color;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.legwork.LegWorkBaseActivity;
import cn.com.pelrovio.projectk.util.ViewHolderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议
 */
public class MeetingAdapter extends BaseAdapter{
    private LegWorkBaseActivity mContext;
    /**
     * Holds the caller's list itself, not a copy, so later changes to that list appear once the
     * adapter is told its data changed.
     */
    private List<Meeting> meetings = new ArrayList<Meeting>();
    /**
     * Time.format pattern of month-day plus 24-hour time; hour 14 and minute 5 show as 14:05 after
     * the month and day.
     */
    private static final String TIME_FORMAT = "%m-%d %H:%M";

    public MeetingAdapter(LegWorkBaseActivity context, List<Meeting> data) {
        mContext = context;
        meetings = data;
    }

    /**
     * True only for the final row; it drives the extra footer view shown under the last item.
     */
    private boolean isLast(int position) {
        return (position == meetings.size() - 1);
    }

    @Override
    public int getCount() {
        return meetings.size();
    }

    @Override
    public Meeting getItem(int position) {
        return meetings.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Rows are inflated without a parent and reused when Android passes back an old row, so
        // every view below must be set again on each call or it keeps the previous meeting's
        // state.
        if (convertView == null)
            convertView = LayoutInflater.from(mContext).inflate(R.layout.meeting_item_layout, null);

        // The buttons come in a two-button group and a one-button group, and the status logic
        // below shows exactly one of them.
        View btnWrapperDetail = ViewHolderUtils.get(convertView, R.id.meeting_detail_btn_wrapper);
        View btnWrapperCanel = ViewHolderUtils.get(convertView, R.id.btn_cancel_wrapper);
        View lastItem = ViewHolderUtils.get(convertView, R.id.last_item);
        Button btn_delayOrAccept = ViewHolderUtils.get(convertView, R.id.btn_delay_or_accept);
        Button btn_cancelOrRefuse = ViewHolderUtils.get(convertView, R.id.btn_cancel_refuse);
        Button btn_cancelOne = ViewHolderUtils.get(convertView, R.id.btn_cancel);
        TextView txt_tiltle = ViewHolderUtils.get(convertView, R.id.meeting_item_title);
        TextView txt_member = ViewHolderUtils.get(convertView, R.id.txt_invite_member);
        TextView txt_date = ViewHolderUtils.get(convertView, R.id.txt_date);
        TextView txt_type_title = ViewHolderUtils.get(convertView, R.id.txt_type_title);
        TextView txt_type_value = ViewHolderUtils.get(convertView, R.id.txt_type_value);

        final Meeting meeting = meetings.get(position);
        //关联点击事件
        MyOnClickListener clickListener = new MyOnClickListener(meeting);
        btn_delayOrAccept.setOnClickListener(clickListener);
        btn_cancelOrRefuse.setOnClickListener(clickListener);
        btn_cancelOne.setOnClickListener(clickListener);

        /**
         * 设置会议内容
         */
        txt_tiltle.setText(meeting.getTitle());
        txt_member.setText(meeting.getInvite_member_name());
        txt_type_value.setText(meeting.getMeeting_type_content());
        Time start = new Time(), end = new Time();
        // Start and end are stored in seconds; multiplying by 1000L yields milliseconds as a long,
        // e.g. 1500 s becomes 1,500,000 ms.
        start.set(meeting.getStart_time() * 1000L);
        end.set(meeting.getEnd_time() * 1000L);
        txt_date.setText(start.format(TIME_FORMAT) + " 至 " + end.format(TIME_FORMAT));
        // The meeting type picks the label placed before the value set above: 0 place, 1 phone
        // number, 2 video number.
        switch (meeting.getMeeting_type()){
            case 0:
                txt_type_title.setText("地　点:");
                break;
            case 1:
                txt_type_title.setText("电话号码:");
                break;
            case 2:
                txt_type_title.setText("视频号码:");
                break;
        }

        /**
         *  同意会议按钮文本   接受邀请/会议延期
         *  拒绝会议按钮文本   拒绝邀请/取消会议
         */

        if(meeting.getInvite_member_id()==0){ //不是邀请的
            btn_delayOrAccept.setText("会议延期");
            btn_cancelOrRefuse.setText("取消会议");
        }else {
            btn_delayOrAccept.setText("接受邀请");
            btn_cancelOrRefuse.setText("拒绝邀请");
        }

        /**
         * 根据会议状态(-1 已取消)和邀请状态(0/1/2)设置按钮
         */
        if(meeting.getMeeting_status()==-1){
            btnWrapperDetail.setVisibility(View.GONE);
            btnWrapperCanel.setVisibility(View.VISIBLE);
            btn_cancelOne.setTextColor(Color.RED);
            btn_cancelOne.setEnabled(false);
            if(meeting.getInvite_member_id()==0){
                btn_cancelOne.setText("会议已取消");
            }else {
                btn_cancelOne.setText("已取消参会");
            }
        }else {
            // For a live meeting, pending (0) shows the two-button group, while a refused
            // invitation (2) or an approved invitation the user did not create (1) switches to the
            // single button.
            switch (meeting.getStatus()){
                case 0: //等待审批状态
                    btnWrapperDetail.setVisibility(View.VISIBLE);
                    btnWrapperCanel.setVisibility(View.GONE);
                    break;
                case 1://通过状态
                    //我能取消自己会议，但不能取消别人的
                    if(meeting.getInvite_member_id()==0){
                        btnWrapperDetail.setVisibility(View.VISIBLE);
                        btnWrapperCanel.setVisibility(View.GONE);
                    }else {
                        btnWrapperDetail.setVisibility(View.GONE);
                        btnWrapperCanel.setVisibility(View.VISIBLE);
                        btn_cancelOne.setText("取消参会");
                        // Colour and enabled state are restored here because a recycled row may
                        // still be red and disabled from a cancelled or refused meeting.
                        btn_cancelOne.setTextColor(mContext.getResources().getColor(R.color.clocking_font_color_black_deep));
                        btn_cancelOne.setEnabled(true);
                    }
                    break;
                case 2:
                    btnWrapperDetail.setVisibility(View.GONE);
                    btnWrapperCanel.setVisibility(View.VISIBLE);
                    btn_cancelOne.setText("已拒绝");
                    btn_cancelOne.setTextColor(Color.RED);
                    btn_cancelOne.setEnabled(false);
                    break;
            }
        }

        // The footer is toggled both ways because a reused row may have shown it before.
        if (isLast(position))
            lastItem.setVisibility(View.VISIBLE);
        else
            lastItem.setVisibility(View.GONE);

        return convertView;
    }


    /**
     * Keeps the Meeting of the row it was created for and dispatches on the id of the clicked
     * button.
     */
    private class MyOnClickListener implements View.OnClickListener {
        private Meeting meeting;

        public MyOnClickListener(Meeting meeting) {
            this.meeting = meeting;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_delay_or_accept: { //会议延期/接受邀请
                    //invite_member_id!=0则是接受邀请,==0则是会议延期
                    if(meeting.getInvite_member_id()!=0){
                        // Accept, delay and refuse pass only the meeting id, while both cancel
                        // paths pass the whole Meeting.
                        MeetingOptUtils.accept(mContext, meeting.getMeeting_id());
                    } else {
                        MeetingOptUtils.delayMeeting(mContext,meeting.getMeeting_id());
                    }
                    break;
                }
                case R.id.btn_cancel_refuse: //拒绝邀请/取消会议
                    if (meeting.getInvite_member_id()==0){
                        MeetingOptUtils.cancelMeeting(mContext, meeting);
                    } else {
                        MeetingOptUtils.refuseMeeting(mContext, meeting.getMeeting_id());
                    }
                    break;
                // The binding code enables the single button only for an approved invitation,
                // where it cancels attendance.
                case R.id.btn_cancel:
                    MeetingOptUtils.cancelMeeting(mContext, meeting);
                    break;
                default:
                    break;
            }
        }

    }



}
