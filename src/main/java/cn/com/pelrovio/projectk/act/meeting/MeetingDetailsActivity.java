package cn.com.pelrovio.projectk.act.meeting;

import cn.com.pelrovio.projectk.act.meetingmanager.MeetingDetialAct;

/**
 * 会议详情：推送和会议列表按 meeting_id 打开的详情页，即 MeetingDetialAct。
 */
public class MeetingDetailsActivity extends MeetingDetialAct
{
}
