/*
 * Offers the meeting actions as one static call each. Accepting posts straight to the server;
 * postponing, cancelling and refusing only open an activity with the meeting id. Cancelling and
 * refusing share MeetingCancelActivity and differ only in the cancel_type extra, chosen from the
 * three constants. A successful accept posts a plain Object on the shared bus.
 */
package cn.com.pelrovio.projectk.act.meeting;

import android.content.Intent;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.act.legwork.LegWorkBaseActivity;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会议操作：接受邀请、会议延期、取消会议/取消参会、拒绝邀请
 */
public class MeetingOptUtils
{
    /**
     * cancel_type 取消自己的会议
     */
    private static final int CANCEL_TYPE_MEETING = 1;
    /**
     * cancel_type 拒绝邀请
     */
    private static final int CANCEL_TYPE_REFUSE = 2;
    /**
     * cancel_type 取消参会
     */
    private static final int CANCEL_TYPE_ATTEND = 3;

    /**
     * 接受邀请
     */
    public static void accept(final LegWorkBaseActivity activity, long meetingId)
    {
        // The reply carries token, meeting_id and status "1", the only status this class sends.
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", Login_util.getInstance().getToken(activity));
        params.addBodyParameter("meeting_id", String.valueOf(meetingId));
        params.addBodyParameter("status", "1");

        // onStart shows the progress, and each of the two outcomes hides it before doing anything
        // else.
        BaseApplication.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.POST, HttpAddress.MEETING_INVITE_DO, params, new RequestCallBack<String>()
        {
            @Override
            public void onStart()
            {
                activity.showProgress("操作中...");
            }

            @Override
            public void onFailure(HttpException error, String msg)
            {
                activity.hideProgress();
                Toast.makeText(activity, activity.getResources().getString(R.string.error_connect), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                activity.hideProgress();
                // A reply can arrive with a status other than 200, and that is treated like a
                // connection error.
                if (responseInfo.statusCode != 200)
                {
                    Toast.makeText(activity, R.string.error_connect, Toast.LENGTH_LONG).show();
                    return;
                }
                try
                {
                    JSONObject mJson = new JSONObject(responseInfo.result);
                    // The code is compared as a string; only "0" counts as success, and any other
                    // code goes to ShowServiceMessage.
                    if (mJson.getString("code").equals("0"))
                    {
                        Toast.makeText(activity, "操作成功", Toast.LENGTH_LONG).show();
                        // A bare Object is posted, so only subscribers that take Object receive
                        // it.
                        BusProvider.getInstance().post(new Object()); //刷新列表
                    }
                    else
                    {
                        ShowServiceMessage.Show(activity, mJson.getString("code"));
                    }
                } catch (JSONException e)
                {
                    // A bad body only prints the trace; the progress has already been hidden
                    // above.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 会议延期
     */
    public static void delayMeeting(LegWorkBaseActivity activity, long meetingId)
    {
        // The id goes as a long extra under meeting_id, and MeetingDelayOperateActivity does the
        // rest.
        Intent intent = new Intent(activity, MeetingDelayOperateActivity.class);
        intent.putExtra("meeting_id", meetingId);
        activity.startActivity(intent);
    }

    /**
     * 自己的会议(invite_member_id 为 0)取消会议，别人邀请的会议取消参会
     */
    public static void cancelMeeting(LegWorkBaseActivity activity, Meeting meeting)
    {
        // Example: invite_member_id 0 sends cancel_type 1, and any other value sends 3.
        startCancel(activity, meeting.getMeeting_id(), meeting.getInvite_member_id() == 0 ? CANCEL_TYPE_MEETING : CANCEL_TYPE_ATTEND);
    }

    /**
     * 拒绝邀请
     */
    public static void refuseMeeting(LegWorkBaseActivity activity, long meetingId)
    {
        // Refusing uses the same cancel screen with cancel_type 2.
        startCancel(activity, meetingId, CANCEL_TYPE_REFUSE);
    }

    /**
     * meeting_id goes as a long and cancel_type as an int, so MeetingCancelActivity must read them
     * with those types.
     */
    private static void startCancel(LegWorkBaseActivity activity, long meetingId, int cancelType)
    {
        Intent intent = new Intent(activity, MeetingCancelActivity.class);
        intent.putExtra("meeting_id", meetingId);
        intent.putExtra("cancel_type", cancelType);
        activity.startActivity(intent);
    }
}
