/*
 * Turns a server message, given as an integer message id plus a JSON payload string, into either
 * an Android Intent for a detail screen or a one-line Chinese notification text. Both static
 * methods parse the payload the same way before branching on msgId. A null or empty payload leaves
 * the JSONObject null, and a non-empty one is parsed at once, so malformed text fails before any
 * branch runs. The two methods share no state, and neither depends on the other being called
 * first.
 */
package cn.com.pelrovio.projectk.gl;

import android.app.Activity;
import android.content.Intent;

import cn.com.pelrovio.projectk.act.assets.AssetsActivity;
import cn.com.pelrovio.projectk.act.clocking.ClockingAct;
import cn.com.pelrovio.projectk.act.contacts.ContactsAct;
import cn.com.pelrovio.projectk.act.dailyweekly.DayWeekReportDetial;
import cn.com.pelrovio.projectk.act.document_center.DcumentAct;
import cn.com.pelrovio.projectk.act.email.Act_EmailDetial;
import cn.com.pelrovio.projectk.act.legwork.LegWorkActivity;
import cn.com.pelrovio.projectk.act.meetingmanager.MainFragmentAct;
import cn.com.pelrovio.projectk.act.meetingmanager.MeetingDetialAct;
import cn.com.pelrovio.projectk.act.micro_chat.Micro_VoteDetail;
import cn.com.pelrovio.projectk.act.micro_chat.Micro_chat_detail;
import cn.com.pelrovio.projectk.act.notice.NoticeDetialAct;
import cn.com.pelrovio.projectk.act.notice.SalarysheetDetialAct;
import cn.com.pelrovio.projectk.act.projectmanager.ProjectDetailActivity;
import cn.com.pelrovio.projectk.act.schedule2.Schedule2Activity;
import cn.com.pelrovio.projectk.act.task.TaskAct;
import cn.com.pelrovio.projectk.act.todo.ToDoListAct;
import cn.com.pelrovio.projectk.approvalprocess.ApproveProcessMainAct;
import cn.com.pelrovio.projectk.domain.Micro_Chat_bean;
import cn.com.pelrovio.projectk.domain.Noticeslist_bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and declares no fields, so calls keep no state between them and
 * concurrent calls do not interfere.
 */
public class AppMessageID2Str {

    /**
     * Builds the intent that opens the detail screen for one message type. The first matching
     * branch wins, so ids listed in two branches only follow the earlier one. An id with no
     * branch returns an intent with no target class and no extras. Malformed JSON throws
     * JSONException from the constructor.
     */
    public static Intent enterToDetial(Activity mContext, int appId, int msgId, String content) throws Exception {

        // json stays null when content is null or empty. Every branch below that reads json,
        // except the id 77 branch, therefore needs a non-empty content, or its first json call
        // throws NullPointerException.
        JSONObject json = null;
        if (content != null && !content.equals("")) {
            json = new JSONObject(content);
        }
        // This one Intent is filled by whichever branch matches, and the range check after the
        // chain can still set its class. The object is shared by the chain and that final step.
        Intent intent = new Intent();

        // Ids 5 to 8 all open the same chat detail screen; getMessage words them as comment,
        // reply, mention and forward notices. Only ichat_id travels, wrapped in a fresh bean, and
        // optInt gives 0 when the key is absent.
        if (msgId >= 5 && msgId < 9) {
            Micro_Chat_bean microChatBean = new Micro_Chat_bean();
            microChatBean.setIchat_id(json.optInt("ichat_id"));
            intent.putExtra("microChatBean", microChatBean);
            intent.putExtra("WEILIAO_TYPE", 1);
            intent.setClass(mContext, Micro_chat_detail.class);

        } else if (msgId == 9) {
            // optString yields an empty string rather than an exception when micromail_inbox_id is
            // missing. The type extra is the string "0", not an int.
            intent.putExtra("emailID", json.optString("micromail_inbox_id"));
            intent.putExtra("emailTYPE", "0");
            intent.setClass(mContext, Act_EmailDetial.class);
        } else if (msgId >= 10 && msgId <= 14) {
            // Ids 10 to 14 open the attendance screen from the act.clocking package and pass the
            // raw msgId as subId, so the screen receives 10, 11, 12, 13 or 14.
            intent.setClass(mContext, ClockingAct.class);
            intent.putExtra("subId", msgId);
        } else if (msgId == 15) {
            Noticeslist_bean noticeBean = new Noticeslist_bean();
            // getString throws JSONException when any of announce_id, add_date, title or
            // send_member_name is absent, so a notice payload must carry all four. add_date is
            // stored as the bean's create date.
            noticeBean.setAnnounce_id(json.getString("announce_id"));
            noticeBean.setCreate_date(json.getString("add_date"));
            noticeBean.setTitle(json.getString("title"));
            intent.putExtra("NoticeBean", noticeBean);
            intent.putExtra("sendMemberName", json.getString("send_member_name"));
            intent.setClass(mContext, NoticeDetialAct.class);
        } else if (msgId == 16) {
            intent.setClass(mContext, ContactsAct.class);
        } else if (msgId == 17 || msgId == 18) {
            // Ids 17 and 18 share this branch and both pass subId 18.
            intent.setClass(mContext, DcumentAct.class);
            intent.putExtra("subId", 18);
        } else if (msgId == 19) {// 考勤申请已撤销
            // Same screen and subId scheme as the 10 to 14 branch; 19 gets its own branch because
            // it falls outside that range.
            intent.setClass(mContext, ClockingAct.class);
            intent.putExtra("subId", msgId);
        } else if (msgId == 20) {
            intent.setClass(mContext, SalarysheetDetialAct.class);
            // wage_id is read with getString, so a payload without it throws instead of returning
            // an intent.
            intent.putExtra("wage_id", json.getString("wage_id"));
        } else if (msgId == 21 || msgId == 22 || msgId == 82) {// 21日报,22周报,82月报
            intent.setClass(mContext, DayWeekReportDetial.class);
            // The tab extra is fixed per report kind: 21 gives 1, 22 gives 3 and 82 gives 4.
            // report_id falls back to 0 when absent.
            if (msgId == 21) {
                intent.putExtra("tab", 1);
            } else if (msgId == 22) {
                intent.putExtra("tab", 3);
            } else {
                intent.putExtra("tab", 4);// 月报
            }
            intent.putExtra("report_id", json.optInt("report_id"));
        } else if ((msgId >= 23 && msgId <= 25) || msgId == 28 || msgId == 56 || msgId == 68) {
            intent.putExtra("subId", msgId);
            intent.setClass(mContext, ApproveProcessMainAct.class);
        } else if (msgId == 26) {// 日程分享
            // Ids 26, 30 and the task ids in the next two branches set only a target class and
            // never touch json, so they also work when content is empty.
            intent.setClass(mContext, Schedule2Activity.class);
        } else if (msgId == 30) {
            intent.setClass(mContext, ToDoListAct.class);
        } else if (msgId == 29 || msgId == 31 || msgId == 32 || msgId == 62) {
            intent.setClass(mContext, TaskAct.class);
        } else if (msgId == 35) {// 投票
            // Vote notices (35) build the same chat bean and WEILIAO_TYPE as ids 5 to 8, but
            // target the vote detail screen.
            Micro_Chat_bean microChatBean = new Micro_Chat_bean();
            microChatBean.setIchat_id(json.optInt("ichat_id"));
            intent.putExtra("WEILIAO_TYPE", 1);
            intent.putExtra("microChatBean", microChatBean);
            intent.setClass(mContext, Micro_VoteDetail.class);
        } else if (msgId == 45) {// 外勤
            // 45 and 46 open the same screen and differ only in the action extra, which echoes the
            // msgId.
            intent.setClass(mContext, LegWorkActivity.class);
            intent.putExtra("action", 45);
        } else if (msgId == 46) {// 外勤
            intent.setClass(mContext, LegWorkActivity.class);
            intent.putExtra("action", 46);
        } else if ((msgId >= 50 && msgId <= 53) || msgId == 90 || msgId == 91) {// 评论，回复日报
            // Comment and reply notices take the tab from the payload rather than from the id,
            // unlike the 21/22/82 branch. A missing tab gives 0, and isShowComment is set to true
            // for every id in this branch.
            intent.putExtra("tab", json.optInt("tab"));
            intent.putExtra("report_id", json.optInt("report_id"));
            intent.putExtra("isShowComment", true);
            intent.setClass(mContext, DayWeekReportDetial.class);
        } else if (msgId == 54 || msgId == 55) {
            // 54 and 55 pass only project_id, which is 0 if missing.
            intent.putExtra("project_id", json.optInt("project_id"));
            intent.setClass(mContext, ProjectDetailActivity.class);
        } else if (msgId == 57 || msgId == 58) {
            // The assets branches choose the action extra per id: 57 and 58 give 1, 65 gives 2, 66
            // gives 3, 63 gives 4 and 59 gives 5. 60 and 64 send no action extra at all.
            intent.putExtra("action", 1);
            intent.setClass(mContext, AssetsActivity.class);
        } else if (msgId == 59 || msgId == 68) {
            intent.putExtra("action", 5);
            intent.setClass(mContext, AssetsActivity.class);
        } else if (msgId == 60 || msgId == 64) {
            intent.setClass(mContext, AssetsActivity.class);
        } else if (msgId == 63) {
            intent.putExtra("action", 4);
            intent.setClass(mContext, AssetsActivity.class);

        } else if (msgId == 65) {
            intent.putExtra("action", 2);
            intent.setClass(mContext, AssetsActivity.class);

        } else if (msgId == 66) {
            intent.putExtra("action", 3);
            intent.setClass(mContext, AssetsActivity.class);

        } else if (msgId == 80) {// 申请待审批
            // 75 to 80 open the advanced attendance screen below; the branches for 81, 84 and 86
            // only add extras and never call setClass, so the caller has to supply a target.
            intent.putExtra("subId", 80);
        } else if (msgId == 81) {// 撤销
            intent.putExtra("subId", 81);
        } else if (msgId == 75) {
            intent.putExtra("subId", 75);
        } else if (msgId == 76) {
            intent.putExtra("subId", 76);
        } else if (msgId == 77) {
            intent.putExtra("subId", 77);
            // 77 is the only attendance branch that checks json for null. With empty content it
            // still returns the intent, just without the date extra.
            if (json != null) {
                intent.putExtra("date", json.optString("date"));
            }
        } else if (msgId == 78) {
            intent.putExtra("subId", 78);
        } else if (msgId == 79) {
            intent.putExtra("subId", 79);
        } else if (msgId == 61 || msgId == 92) {// 更新排班记录
            // 61 and 92 both send subId 92. The target is named by its full kaoqin package path,
            // which is a different class from the act.clocking ClockingAct imported above.
            intent.putExtra("subId", 92);
            intent.setClass(mContext, cn.com.pelrovio.projectk.act.kaoqin.ClockingAct.class);
        } else if (msgId == 83 || msgId == 85 || msgId == 88 || msgId == 89) {
            // Meeting notices 83, 85, 88 and 89 open the meeting detail with meeting_id, which is
            // 0 when absent. 87 goes to the meeting main screen with its id as subId instead.
            intent.putExtra("meeting_id", json.optInt("meeting_id"));
            intent.setClass(mContext, MeetingDetialAct.class);
        } else if (msgId == 87) {
            intent.putExtra("subId", msgId);
            intent.setClass(mContext, MainFragmentAct.class);
        } else if (msgId == 84 || msgId == 86) {
            intent.putExtra("isTheSetNoStart", true);
        }
        // Runs after the whole chain, whichever branch matched. The 75 to 80 branches set no class
        // themselves, so their target is fixed here, and this would override any class an earlier
        // branch had set for those ids.
        if (msgId >= 75 && msgId <= 80) {
            intent.setClass(mContext, cn.com.pelrovio.projectk.act.kaoqin.ClockingAct.class);
        }
        return intent;
    }

    /**
     * Builds the notification text for msgId from payload fields. Cases built with optString turn
     * a missing key into empty text, while getString, getInt and get throw JSONException for it.
     * An id without a case returns the empty string, and so does a case whose inner type or active
     * value matches nothing.
     */
    public static String getMessage(int appId, int msgId, String content) throws JSONException {
        // With null or empty content, every case that reads json throws NullPointerException; only
        // an id without a case returns normally.
        JSONObject json = null;
        if (content != null && !content.equals("")) {
            json = new JSONObject(content);
        }
        // Starts empty so an unmatched id or sub-type returns "" rather than null.
        String message = "";
        switch (msgId) {
            case 5: // (5,"%1$s评论了我的微聊");
                // Ids 5 to 9 prefix the sender name from member_name, and optString turns a
                // missing name into an empty prefix rather than an error. The id 5 text keeps a
                // trailing space.
                message = json.optString("member_name") + "评论了我的微聊 ";
                break;
            case 6: // (6,"%1$s在微聊中回复了我");
                message = json.optString("member_name") + "在微聊中回复了我";
                break;
            case 7: // (7,"%1$s在微聊中提到了我");
                message = json.optString("member_name") + "在微聊中提到了我";
                break;
            case 8: // (8,"%1$s转发了我的微聊");
                message = json.optString("member_name") + "转发了我的微聊";
                break;
            case 9: // (9,"%1$s给我发了微邮");
                message = json.optString("member_name") + "给我发了微邮";
                break;
            case 10:// ("我的请假申请已被@1$s@3$s")
                // Ids 10 to 13 share one pattern: a fixed prefix for the request kind, then the
                // approver and a status chosen by type (1 final approval, 2 refused, 3 in review,
                // 4 approved). With type 2 and leave_member_name "A", id 10 yields 我的请假申请已被A拒绝. A
                // missing or other type leaves only the prefix, because optInt returns 0 and
                // default appends nothing.
                message = "我的请假申请已被";
                switch (json.optInt("type")) {
                    case 1:
                        message = message + json.optString("leave_member_name") + "最终审核通过";
                        break;
                    case 2:
                        message = message + json.optString("leave_member_name") + "拒绝";
                        break;
                    case 3:
                        message = message + json.optString("leave_member_name") + "审核中";
                        break;
                    case 4:
                        message = message + json.optString("leave_member_name") + "审核通过";
                        break;
                    default:
                        break;
                }
                break;
            case 11:
                message = "我的加班申请已被";
                switch (json.optInt("type")) {
                    case 1:
                        message = message + json.optString("leave_member_name") + "最终审核通过";
                        break;
                    case 2:
                        message = message + json.optString("leave_member_name") + "拒绝";
                        break;
                    case 3:
                        message = message + json.optString("leave_member_name") + "审核中";
                        break;
                    case 4:
                        message = message + json.optString("leave_member_name") + "审核通过";
                        break;
                    default:
                        break;
                }
                break;
            case 12:
                message = "我的补卡申请已被";
                switch (json.optInt("type")) {
                    case 1:
                        message = message + json.optString("leave_member_name") + "最终审核通过";
                        break;
                    case 2:
                        message = message + json.optString("leave_member_name") + "拒绝";
                        break;
                    case 3:
                        message = message + json.optString("leave_member_name") + "审核中";
                        break;
                    case 4:
                        message = message + json.optString("leave_member_name") + "审核通过";
                        break;
                    default:
                        break;
                }
                break;
            case 13:
                message = "我的出差申请已被";
                switch (json.optInt("type")) {
                    case 1:
                        message = message + json.optString("leave_member_name") + "最终审核通过";
                        break;
                    case 2:
                        message = message + json.optString("leave_member_name") + "拒绝";
                        break;
                    case 3:
                        message = message + json.optString("leave_member_name") + "审核中";
                        break;
                    case 4:
                        message = message + json.optString("leave_member_name") + "审核通过";
                        break;
                    default:
                        break;
                }
                break;
            case 14:
                // 申请需要我审批
                switch (json.optInt("type")) {
                    // Only type 5 produces text for id 14; any other type returns the empty
                    // string.
                    case 5:
                        message = json.optString("leave_member_name") + "的" + json.optString("leave_name") + "申请申请需要我审批";
                        break;
                }
                break;
            case 15: // ("%1$s于%2$s发布公告：%3$s")
                message = json.optString("send_member_name") + "于" + json.optString("add_date") + "发布公告：" + json.optString("title");
                break;
            case 16: // ("%1$s于%2$s邀请您加入%3$s")
                // get returns the raw value, so a numeric add_date or group_name is appended
                // through its toString form. A missing add_date or group_name throws, whereas a
                // missing member_name read with optString does not.
                message = json.optString("member_name") + "于" + json.get("add_date") + "邀请您加入" + json.get("group_name");
                break;
            case 17:

                // is_folde equal to 1 selects folder wording. Any other value, including a missing
                // key (optInt gives 0), selects document wording. Id 18 repeats this for company
                // files, and both ids require member_name and documents_name.
                if (json.optInt("is_folde") == 1) {
                    message = json.getString("member_name") + "给你共享了个人文件夹：" + json.getString("documents_name");
                } else {
                    message = json.getString("member_name") + "给你共享了个人文档：" + json.getString("documents_name");

                }
                break;
            case 18:
                if (json.optInt("is_folde") == 1) {
                    message = json.getString("member_name") + "给你共享了公司文件夹：" + json.getString("documents_name");
                } else {
                    message = json.getString("member_name") + "给你共享了公司文档：" + json.getString("documents_name");
                }
                break;
            case 19:// (19,"%1$s在%2$s申请的%3$s%4$s至%5$s共%6$s小时已撤销")
                // Six payload fields fill the revocation text in order. Each uses optString, so
                // missing ones collapse to empty text without failing.
                message = json.optString("send_member_name") + "在" + json.optString("add_time") + "申请的" + json.optString("leave_type_name")
                        + json.optString("action_start_time") + "至" + json.optString("action_end_time") + "共" + json.optString("action_run_time")
                        + "小时已撤销";
                break;
            case 20: // ("%1$s给你发送了%2$s（工资条）");
                message = json.getString("member_name") + "给你发送了" + json.getString("content") + "（工资条）";
                break;
            case 21: // ("%1$s给你发送了%2$s的日报") ;
                message = json.getString("member_name") + "给你发送了" + json.getString("content") + "的日报";
                break;
            case 22: // ("%1$s给你发送了周报") ;
                message = json.getString("member_name") + "给你发送了周报";
                break;
            case 82: // ("%1$s给你发送了月报") ;
                message = json.getString("member_name") + "给你发送了月报";
                break;
            case 23: // ("你在%1$s发起的%2$s已通过审核")
                // Ids 23, 24, 25, 28 and 56 format their text with getString. add_date and title
                // must be present, plus create_member_name for 25 and 28.
                message = "你在" + json.getString("add_date") + "发起的" + json.getString("title") + "已通过审核";
                switch (appId) {
                    case 0:// 业务审批：发起的审批已处理的,所有类都要加以判断。

                        break;

                    default:

                        break;
                }
                break;
            case 24: // ("你在%1$s发起的%2$s已被拒绝");
                message = "你在" + json.getString("add_date") + "发起的" + json.getString("title") + "已被拒绝";
                switch (appId) {
                    case 0:// 业务审批：发起的审批被拒绝的,所有类都要加以判断。

                        break;

                    default:

                        break;
                }

                break;
            case 25: // ("%1$s在%2$s发起的%3$s需要你审批")
                message = json.getString("create_member_name") + "在" + json.getString("add_date") + "发起的" + json.getString("title") + "需要你审批";
                switch (appId) {
                    case 0:// 业务审批：需要你审批的,所有类都要加以判断。

                        break;

                    default:

                        break;
                }

                break;
            case 26:// 日程
                // Schedule notices choose wording by type 1 to 10. Types 5 and 6 need only
                // member_name, and type 10 needs no member_name but requires title, start_time and
                // end_time. Any other type returns "".
                switch (json.optInt("type")) {
                    case 1:
                        message = json.getString("member_name") + "给你分享了日程" + json.getString("title");
                        break;
                    case 2:
                        message = json.getString("member_name") + "取消给你分享的日程" + json.getString("title");
                        break;
                    case 3:
                        message = json.getString("member_name") + "修改给你分享的日程" + json.getString("title");
                        break;
                    case 4:
                        message = json.getString("member_name") + "删除给你分享的日程" + json.getString("title");
                        break;
                    case 5:
                        message = json.getString("member_name") + "给你共享了自己全部日程 ";
                        break;
                    case 6:
                        message = json.getString("member_name") + "取消给你共享自己全部日程";
                        break;
                    case 7:
                        message = json.getString("member_name") + "修改了你的日程" + json.getString("title");
                        break;
                    case 8:
                        message = json.getString("member_name") + "删除了你的日程" + json.getString("title");
                        break;
                    case 9:
                        message = json.getString("member_name") + "添加了你的日程" + json.getString("title");
                        break;
                    case 10:
                        message = "日程提醒" + json.getString("title") + "(时间：" + json.getString("start_time") + "到" + json.getString("end_time") + ")";
                        break;
                    default:
                        break;
                }
                break;
            case 27:// 会议
                // Meeting notices of id 27 choose text by type 1 to 6. Types 4 to 6 append content
                // through optString, so a missing reason leaves that part empty. A type outside 1
                // to 6 returns "".
                switch (json.optInt("type")) {
                    case 1:
                        message = "会议邀请：" + json.getString("member_name") + "邀请你参加会议：" + json.getString("title");
                        break;
                    case 2:
                        message = "同意邀请：" + json.getString("member_name") + "同意参加你的会议：" + json.getString("title");
                        break;
                    case 3:
                        message = "会议延期：" + json.getString("member_name") + "拒绝参加你的会议：" + json.getString("title");
                        break;
                    case 4:
                        message = "会议取消：" + json.getString("member_name") + "会议：" + json.getString("title") + "延期举行，延期理由:"
                                + json.optString("content");
                        break;
                    case 5:
                        message = "会议取消：" + json.getString("member_name") + "会议：" + json.getString("title") + "取消举行，取消理由"
                                + json.optString("content");
                        break;
                    case 6:
                        message = "会议取消：" + json.getString("member_name") + "取消参加你的会议，取消理由" + json.getString("title")
                                + json.optString("content");
                        break;
                    default:
                        break;
                }
                break;
            // Ids 84 to 88 each need member_name and title through getString, while 89 reads only
            // title.
            case 84:
                message = json.getString("member_name") + "发起的会议: " + json.getString("title") + "  你已无需参加";
                break;
            case 85:
                message = json.getString("member_name") + "给你分享了：会议" + json.getString("title");
                break;
            case 86:
                message = json.getString("member_name") + "发起的会议: " + json.getString("title") + "  已撤销";
                break;
            case 87:
                message = json.getString("member_name") + "提交的: " + json.getString("title") + "  会议纪要需要你审批";
                break;
            case 88:
                message = "你提交的: " + json.getString("title") + "  会议纪要已被" + json.getString("member_name") + "审批";
                break;
            case 89:
                message = "你参加的会议: " + json.getString("title") + "  即将召开,请提前做好准备";
                break;
            case 28: // ("%1$s在%2$s发起的%3$s已撤销")
                message = json.getString("create_member_name") + "在" + json.getString("add_date") + "发起的" + json.getString("title") + "已撤销";
                switch (appId) {
                    case 0:// 业务审批：发起的审批已撤销的,所有类都要加以判断。

                        break;

                    default:

                        break;
                }

                break;
            case 29: // ("%s提醒您，分配给您的任务 %s 需要在 %s 前完成 ")
                // The task reminder 29 uses getString and fails on a missing field, while the task
                // notices 30 to 34 use optString and tolerate gaps.
                message = json.getString("member_name") + "提醒您，分配给您的任务" + json.getString("content") + "需要在" + json.getString("end_date")
                        + "前完成 ";
                break;
            case 30: // ("你有待办事项%s")
                message = "你有待办事项" + json.optString("content");
                break;
            case 31: // ("%1$s给您分配了新任务 %2$s 需要在 %3$s 前完成")
                message = json.optString("member_name") + "给您分配了新任务" + json.optString("content") + "需要在" + json.optString("end_date") + "前完成";
                break;
            case 32: // ("%1$s給你分配的任务 %2$s 完成时间已经从 %3$s 延时到 %4$s 请按时完成")
                message = json.optString("member_name") + "給你分配的任务" + json.optString("content") + "完成时间已经从" + json.optString("old_end_date")
                        + "延时到" + json.optString("new_end_date") + "请按时完成";
                break;
            case 33: // ("%1$s完成了任务 %2$s")
                message = json.optString("member_name") + "完成了任务" + json.optString("content");
                break;
            case 34: // ("%1$s给你分配的任务 %2$s 已经取消")
                message = json.optString("member_name") + "给你分配的任务" + json.optString("content") + "已经取消";
                break;
            case 39:
                // The Q&A notices 36 to 40 and the vote notice 35 rely on optString only, so none
                // of them throws for a missing field.
                message = json.optString("member_name") + "评论了你的回答";
                break;
            case 40:
                message = json.optString("member_name") + "在有问有答评论中提到了你";
                break;
            case 36: // ("%1$s在提问%2$s提到了你")
                message = json.optString("member_name") + "在提问" + json.optString("content") + "提到了你";
                break;
            case 37: // ("%1$s在回答%2$s中提到了你")
                message = json.optString("member_name") + "在回答" + json.optString("content") + "中提到了你";
                break;
            case 38:// ("%1$s回答了你的提问%2$s"), // 回答
                message = json.optString("member_name") + "回答了你的提问" + json.optString("content");
                break;
            case 35:// ("%1$s发起了投票"), // 投票
                message = json.optString("member_name") + "发起了投票";
                break;
            case 48:
                message = json.optString("member_name") + json.optString("delete_date") + "删除了给你发的消息" + json.optString("content");
                break;
            case 45:// ("%1$s在%2$s给你发了消息")
                message = json.optString("member_name") + "在" + json.optString("add_date") + "给你发了消息";
                break;
            case 46:// ("%1$s在%2$s给你派发了工单")
                message = json.optString("member_name") + "在" + json.optString("add_date") + "给你派发了工单";
                break;
            case 47:
                // active 1 reports a read work order and 2 a completed one. Any other value,
                // including a missing key, returns the empty string.
                if (json.optInt("active") == 1) {
                    message = json.optString("member_name") + "在" + json.optString("add_date") + "阅读了你派发的工单" + json.optString("ticket_id");
                } else if (json.optInt("active") == 2) {
                    message = json.optString("member_name") + "在" + json.optString("add_date") + "完成了你派发的工单" + json.optString("ticket_id");
                }
                break;
            case 49:
                // Id 49 repeats the four-status pattern of ids 10 to 13 for field work, but writes
                // the prefix inside each case. An unknown type therefore returns "" rather than
                // the bare prefix.
                switch (json.optInt("type")) {
                    case 1:
                        message = ("我的外勤申请已被") + json.optString("leave_member_name") + "最终审核通过";
                        break;
                    case 2:
                        message = ("我的外勤申请已被") + json.optString("leave_member_name") + "拒绝";
                        break;
                    case 3:
                        message = ("我的外勤申请已被") + json.optString("leave_member_name") + "审核中";
                        break;
                    case 4:
                        message = ("我的外勤申请已被") + json.optString("leave_member_name") + "审核通过";
                        break;
                    default:
                        break;
                }
                break;
            case 50:
                message = json.optString("member_name") + "评论了你的日报";
                break;
            case 51:
                message = json.optString("member_name") + "评论了你的周报";
                break;
            case 52:
                // Replies 52 and 53 name the sender from report_member_name, whereas comments 50
                // and 51 use member_name.
                message = json.optString("report_member_name") + "在日报中回复了你";
                break;
            case 53:
                message = json.optString("report_member_name") + "在周报中回复了你";
                break;
            case 90: // ("%1$s评论了%2$s的月报: %3$s"),// 评论月报
                // The monthly report comment and reply (90, 91) need member_name,
                // report_member_name and content, all read through getString.
                message = json.getString("member_name") + "评论了" + json.getString("report_member_name") + "的月报: " + json.getString("content");
                break;
            case 91: // ("%1$s在%2$s的月报中回复了你:%3$s"),// 回复月报
                message = json.getString("member_name") + "在" + json.getString("report_member_name") + "的月报中回复了你:" + json.getString("content");
                break;
            case 92: // ("%1$s更新了%2$s至%3$s的排班记录")
                message = json.getString("send_member_name") + "更新了" + json.getString("start_date") + "至" + json.getString("end_date") + "的排班记录";
                break;
            case 93: // ("%1$s申请的%2$s%3$s至%4$s已撤销")
                message = json.getString("send_member_name") + "申请的" + json.getString("leave_type_name") + json.getString("action_start_time") + "至"
                        + json.getString("action_end_time") + "已撤销";
                break;
            case 54:// ("%1$s在%2$s项目中给你分配了任务:%3$s")
                // The name is set first and each type appends its phrase, so an unknown type
                // leaves only member_name. The project name is read from the key projcet_name,
                // here and in id 55.
                message = json.optString("member_name");
                switch (json.optInt("type")) {
                    case 1:
                        message += "在" + json.optString("projcet_name") + "项目中给你分配了任务：" + json.optString("title");
                        break;
                    case 2:
                        message += "修改了" + json.optString("projcet_name") + "项目中给你分配的任务：" + json.optString("title");
                        break;
                    case 3:
                        message += "删除了" + json.optString("projcet_name") + "项目中给你分配的任务：" + json.optString("title");
                        break;
                    case 4:
                        message += "完成了" + json.optString("projcet_name") + "项目中你分配的任务：" + json.optString("title");
                        break;
                    case 5:
                        message += "在" + json.optString("projcet_name") + "项目中发布了项目动态：" + json.optString("title");
                        break;
                    case 6:
                        message += "在" + json.optString("projcet_name") + "项目评论了项目动态：" + json.optString("title");
                        break;
                    default:
                        break;
                }
                break;
            case 55:// ("%1$s给你共享了项目:%2$s")
                message = json.optString("member_name") + "给你共享了项目：" + json.optString("projcet_name");
                break;
            case 56:
                message = "你在" + json.getString("add_date") + "发起的" + json.getString("title") + "已被退回，需要重新编辑";
                switch (appId) {
                    case 0:// 业务审批：发起的审批被退回的,所有类都要加以判断。

                        break;

                    default:

                        break;
                }

                break;
            case 57:
                // The fixed-asset texts 57, 58, 60 and 63 to 66 begin with the literal marker
                // *固定资产*+ ahead of the sentence.
                message = "*固定资产*+你在" + json.getString("add_date") + "发起的" + json.getString("title") + "已通过审核";
                break;
            case 58:
                message = "*固定资产*+你在" + json.getString("add_date") + "发起的" + json.getString("title") + "已被拒绝";
                break;
            case 59:
                message = json.getString("create_member_name") + "*在" + json.getString("add_date") + "发起的" + json.getString("title") + "需要你审批";
                break;
            case 60:
                message = "*固定资产*+你在" + json.getString("add_date") + "发起的" + json.getString("title") + "已被分配设备";
                break;
            case 61:
                message = json.getString("send_member_name") + "*在" + json.getString("add_date") + "更新了" + json.getString("start_date") + "至"
                        + json.getString("end_date") + "的排班记录";
                break;
            case 62:
                message = json.getString("member_name") + "已查看了您分配的他的任务" + json.getString("content");
                break;
            case 63:
                message = "*固定资产*+你收到了从" + json.getString("member_name") + "转移的设备" + json.getString("title");
                break;
            case 64:
                message = "*固定资产*+你收到了新分配的设备" + json.getString("title");
                break;
            case 65:
                message = "*固定资产*+你的设备" + json.getString("title") + "已被管理员收回";
                break;
            case 66:
                message = "*固定资产*+你的设备" + json.getString("title") + "已被管理员报废";
                break;
            case 67:
                message = "*人事每日提醒*" + json.getString("send_date") + "人事提醒：" + json.getString("remind_body");
                break;
            case 68:
                message = "*催促财务报销提醒*" + json.getString("send_member_name") + "于" + json.getString("add_date") + "发起的" + json.getString("title")
                        + "请您尽快审批";
                break;
            case 69:
                message = "你在" + json.getString("add_date") + "发起的" + json.getString("title") + "已通过审核";
                break;
            case 70:
                message = "你在" + json.getString("add_date") + "发起的" + json.getString("title") + "已被拒绝";
                break;
            case 71:
                message = "你在" + json.getString("add_date") + "发起的" + json.getString("title") + "已通过审核";
                break;
            case 72:
                message = "你在" + json.getString("add_date") + "发起的" + json.getString("title") + "已被拒绝";
                break;
            case 73:
                message = "你在" + json.getString("add_date") + "发起的" + json.getString("title") + "已通过审核";
                break;
            case 74:
                message = "你在" + json.getString("add_date") + "发起的" + json.getString("title") + "已被拒绝";
                break;
            case 75:// ("我的请假申请已被@1$s@3$s")
                message = ("我的请假申请已被") + json.getString("leave_member_name");
                // Ids 75 to 79 read type with getInt, so unlike 10 to 13 a missing type throws
                // JSONException. A present type outside 1 to 4 leaves just the prefix plus name.
                // With leave_member_name "A" and type 3, id 75 yields 我的请假申请已被A审核中.
                switch (json.getInt("type")) {
                    case 1:
                        message = message + ("最终审核通过");
                        break;
                    case 2:
                        message = message + ("拒绝");
                        break;
                    case 3:
                        message = message + ("审核中");
                        break;
                    case 4:
                        message = message + ("审核通过");
                        break;
                }
                break;
            case 76:
                // From 76 onward the prefix carries no 已被. With name "A" and type 4, id 76 yields
                // 我的加班申请A审核通过.
                message = ("我的加班申请") + json.getString("leave_member_name");
                switch (json.getInt("type")) {
                    case 1:
                        message = message + ("最终审核通过");
                        break;
                    case 2:
                        message = message + ("拒绝");
                        break;
                    case 3:
                        message = message + ("审核中");
                        break;
                    case 4:
                        message = message + ("审核通过");
                        break;
                }
                break;
            case 77:
                message = ("我的补卡申请") + json.getString("leave_member_name");
                switch (json.getInt("type")) {
                    case 1:
                        message = message + ("最终审核通过");
                        break;
                    case 2:
                        message = message + ("拒绝");
                        break;
                    case 3:
                        message = message + ("审核中");
                        break;
                    case 4:
                        message = message + ("审核通过");
                        break;
                }
                break;
            case 78:
                message = ("我的出差申请") + json.getString("leave_member_name");
                switch (json.getInt("type")) {
                    case 1:
                        message = message + ("最终审核通过");
                        break;
                    case 2:
                        message = message + ("拒绝");
                        break;
                    case 3:
                        message = message + ("审核中");
                        break;
                    case 4:
                        message = message + ("审核通过");
                        break;
                }
                break;
            case 79:
                message = ("我的外勤申请") + json.getString("leave_member_name");
                switch (json.getInt("type")) {
                    case 1:
                        message = message + ("最终审核通过");
                        break;
                    case 2:
                        message = message + ("拒绝");
                        break;
                    case 3:
                        message = message + ("审核中");
                        break;
                    case 4:
                        message = message + ("审核通过");
                        break;
                }
                break;
            case 80:
                // 申请需要我审批
                message = json.getString("leave_member_name") + "的" + json.getString("leave_name") + "申请需要我审批";
                break;
            case 81:
                message = json.getString("leave_member_name") + "在" + json.getString("add_time") + "申请的" + json.getString("leave_type_name") + "已撤销";
                break;
            case 83: // (83,"%1$s邀请你参加会议:%2$s")
                // 83 needs member_name and title; missing either throws JSONException.
                message = json.getString("member_name") + "邀请你参加会议:" + json.getString("title");
                break;

            // Ids without a case, among them 41 to 44, return the empty string set above.
            default:
                break;
        }

        return message;
    }
}
