/*
 * Keeps a Socket.IO connection, whose host, port and channel names come from a MessageConfig
 * passed in the bind intent, and turns pushed events into user-visible notifications and in-app
 * broadcasts. onBind stores the config and connects when the user's push setting is on. Connecting
 * registers a MessagePushCallBack on the message channel and a PmPushCallBack on the PM channel.
 * Message events are mapped by app_id and sub_id or type to a text and a target screen, then
 * posted as a system notification and rebroadcast inside the package; PM events are only
 * rebroadcast. Bound clients drive the connection through PushBinder, and mClient and
 * mPushCallBackMap are shared by all of these paths.
 */
package cn.com.pelrovio.projectk.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import cn.pelrovio.mobileoffice.act.R;
import cn.com.pelrovio.projectk.act.assets.AssetsActivity;
import cn.com.pelrovio.projectk.act.clocking.ClockingAct;
import cn.com.pelrovio.projectk.act.contacts.ContactsAct;
import cn.com.pelrovio.projectk.act.dailyweekly.DayWeekReportDetial;
import cn.com.pelrovio.projectk.act.document_center.DcumentAct;
import cn.com.pelrovio.projectk.act.email.Act_EmailDetial;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.LegWorkActivity;
import cn.com.pelrovio.projectk.act.meetingmanager.MeetingDetialAct;
import cn.com.pelrovio.projectk.act.micro_chat.Micro_chatAct;
import cn.com.pelrovio.projectk.act.notice.NoticeDetialAct;
import cn.com.pelrovio.projectk.act.notice.SalarysheetDetialAct;
import cn.com.pelrovio.projectk.act.schedule2.Schedule2Activity;
import cn.com.pelrovio.projectk.act.task.TaskAct;
import cn.com.pelrovio.projectk.act.todo.ToDoListAct;
import cn.com.pelrovio.projectk.domain.MessageConfig;
import cn.com.pelrovio.projectk.domain.Noticeslist_bean;
import cn.com.pelrovio.projectk.domain.PmNotification;
import cn.com.pelrovio.projectk.domain.PushNotification;
import cn.com.pelrovio.projectk.domain.PushNotification.Message;
import cn.com.pelrovio.projectk.util.NotificationUtil;
import cn.com.pelrovio.projectk.util.UserPreferenceUtil;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.socketio.Acknowledge;
import com.koushikdutta.async.http.socketio.ConnectCallback;
import com.koushikdutta.async.http.socketio.EventCallback;
import com.koushikdutta.async.http.socketio.JSONCallback;
import com.koushikdutta.async.http.socketio.SocketIOClient;
import com.koushikdutta.async.http.socketio.SocketIORequest;
import com.koushikdutta.async.http.socketio.StringCallback;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支持远程调用的push service
 * 
 */
public class PushServiceRemote extends Service {

	private static final String TAG = "PushServiceRemote";
	/**
	 * Assigned only inside the connect completion callback, so it stays null until the first
	 * successful connection; every binder method checks it before use.
	 */
	private SocketIOClient mClient;
	/**
	 * Set only in onBind from the "message_config" extra; connect does nothing while it is null.
	 */
	private MessageConfig messageConfig;
	private static final boolean DEBUG = false;
	/**
	 * Maps each channel name to the callback instance registered on it, so disconnect and onUnbind
	 * can pass the same instance to removeListener; putting the same channel again replaces the
	 * older entry.
	 */
	private HashMap<String, EventCallback> mPushCallBackMap = new HashMap<String, EventCallback>();
	/**
	 * One binder instance, handed to every client that binds.
	 */
	private IBinder pushBinder = new PushBinder();

	/**
	 * Posts one system notification whose tap opens the given intent, then broadcasts the parsed
	 * notification to receivers in this package only. The PendingIntent uses request code 0 with
	 * FLAG_UPDATE_CURRENT, so when an equal intent (same target component) already has one, its
	 * extras are replaced with the newest message's.
	 */
	@SuppressLint("NewApi")
	private void popupMessage(PushNotification pushNotification, String msg, Intent intent) {
		Notification.Builder builder = new Notification.Builder(this);
		Notification notify = builder.setTicker("你有一条新消息")
				.setContentTitle("你有一条新消息").setContentText(msg).setSmallIcon(R.drawable.androidicon)
				.setWhen(System.currentTimeMillis()).setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
				.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
				.setVibrate(new long[] { 300, 500 })
				.setLights(0xff00ff00, 300, 1000).getNotification();
		// Overwrites the combined defaults set on the builder, so only the default sound stays;
		// vibration and lights come from the explicit pattern and colour set above.
		notify.defaults = Notification.DEFAULT_SOUND;
		NotificationUtil.notify(this, notify);
		Intent mIntent = new Intent("cn.com.pelrovio.projectk.service.PushReceiver");
		mIntent.setPackage(getPackageName());
		mIntent.putExtra("notification", pushNotification);
		PushServiceRemote.this.sendBroadcast(mIntent);
	}

	/**
	 * Starts an asynchronous connection only when there is no live client and a config is present;
	 * it returns before the connection exists, and mClient is filled in later by the callback.
	 */
	void connect() {
		if (mClient == null || !mClient.isConnected()) {

			if (messageConfig != null) {
				SocketIORequest request = new SocketIORequest(messageConfig.getHost() + ":"
						+ messageConfig.getPort());
				// The login token is sent as a request header so the server can identify the user
				// on the handshake.
				request.setHeader("token", Login_util.getInstance().getToken(PushServiceRemote.this));
				SocketIOClient.connect(AsyncHttpClient.getDefaultInstance(), request, new ConnectCallback() {

					@Override
					public void onConnectCompleted(Exception ex, SocketIOClient client) {
						// On failure the error is only logged; mClient keeps its old value and
						// nothing retries here.
						if (ex != null) {
							ex.printStackTrace();
							debug("ex = " + ex.getMessage());
							return;
						}
						debug("onConnectCompleted callback isConnected = "
								+ client.isConnected());
						mClient = client;
						// The string and JSON callbacks below only log; push data is handled by
						// the channel listeners.
						client.setStringCallback(new StringCallback() {
							@Override
							public void onString(String string, Acknowledge acknowledge) {
								Log.i("zj", "onstring = " + string);
							}
						});
						client.setJSONCallback(new JSONCallback() {
							@Override
							public void onJSON(JSONObject json, Acknowledge acknowledge) {
								Log.i("zj", "json = " + json.toString());
							}
						});
						// A null or empty channel name registers no listener, so a config with
						// only one channel gets only that one.
						if (messageConfig.getMessage_channel() != null
								&& !"".equals(messageConfig.getMessage_channel())) {
							MessagePushCallBack messagePushCallBack = new MessagePushCallBack();
							client.addListener(messageConfig.getMessage_channel(), messagePushCallBack);
							mPushCallBackMap.put(messageConfig.getMessage_channel(), messagePushCallBack);
						}
						if (messageConfig.getPm_channel() != null
								&& !"".equals(messageConfig.getPm_channel())) {
							PmPushCallBack pmPushCallBack = new PmPushCallBack();
							client.addListener(messageConfig.getPm_channel(), pmPushCallBack);
							mPushCallBackMap.put(messageConfig.getPm_channel(), pmPushCallBack);
						}
					}
				});
			}
		}

	}

	/**
	 * Handles one message-channel event. Every early return drops the message with no notification
	 * and no broadcast; leaving the outer switch by break reaches popupMessage. For example app_id
	 * 6 with micromail_inbox_id 42 and member name "Li" gives the text "Li给你发了微邮" and opens
	 * Act_EmailDetial with emailID "42" and emailTYPE 0.
	 */
	class MessagePushCallBack implements EventCallback {

		@SuppressLint("NewApi")
		@Override
		public void onEvent(JSONArray args, Acknowledge acknowledge) {
			try {
				// An event with no arguments makes get(0) throw JSONException, which the catch
				// below logs, so such an event is ignored.
				String json = args.get(0).toString();
				debug("-----------MessagePushCallBack json = " + json);
				PushNotification notification = PushNotification.json2Obj(json);
				// 默认给个 提示
				String noticeMessage = "你有一条新消息";
				if (notification != null) {

					Intent intent = new Intent();
					// If the target screen is already in the task, the screens above it are
					// finished instead of stacking a new copy on top.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					switch (notification.getApp_id()) {
					case 0:
						Message msg0 = notification.getMessage();
						switch (notification.getSub_id()) {
						case 15:
							// 公告
							if (msg0.getTitle() == null) {
								return;
							}
							// The app_id is rewritten before the broadcast, so PushReceiver
							// listeners see 1000 for announcements rather than 0.
							notification.setApp_id(1000);
							noticeMessage = msg0.getSend_member_name() + "发布了公告";
							Noticeslist_bean noticeBean = new Noticeslist_bean();
							noticeBean.setAnnounce_id(String.valueOf(msg0.getAnnounce_id()));
							noticeBean.setCreate_date(msg0.getAdd_date());
							noticeBean.setTitle(msg0.getTitle());
							intent.putExtra("NoticeBean", noticeBean);
							intent.putExtra("sendMemberName", msg0.getSend_member_name());
							intent.setClass(PushServiceRemote.this, NoticeDetialAct.class);
							break;
						case 16:
							// 加入群组的消息不弹出通知
							if (msg0 != null && msg0.getMember_name() != null) {
								noticeMessage = msg0.getMember_name() + "将你加入了群组" + msg0.getGroup_name();
								intent.setClass(PushServiceRemote.this, ContactsAct.class);
							}
							// The text and target set just above are never used because this
							// sub_id always returns.
							return;
						case 26:
							// 协同日程
							notification.setApp_id(998);
							switch (msg0.getType()) {
							case 1:// 分享日程
								noticeMessage = msg0.getMember_name() + "给你分享了一个日程";
								break;
							case 2:// 取消分享日程
								noticeMessage = msg0.getMember_name() + "取消了給你分享的日程";
								break;
							case 3:// 修改 分享给我的日程
								noticeMessage = msg0.getMember_name() + "修改了給你分享的日程";
								break;
							case 4:// 删除 分享给我的日程
								noticeMessage = msg0.getMember_name() + "刪除了給你分享的日程";
								break;
							case 5:// 共享
								noticeMessage = msg0.getMember_name() + "給你共享了全部日程";
								break;
							case 6:// 取消共享
								noticeMessage = msg0.getMember_name() + "取消给你共享自己全部日程";
								break;
							case 7: // 修改日程
								noticeMessage = msg0.getMember_name() + "修改了你的日程";
								break;
							case 8:// 删除日程
								noticeMessage = msg0.getMember_name() + "删除了你的日程";
								break;
							case 9:// 添加日程
								noticeMessage = msg0.getMember_name() + "添加了你的日程";
								break;
							default:
								return;
							}
							intent.setClass(PushServiceRemote.this, Schedule2Activity.class);
							break;
						default:
							return;
						}
						break;
					case 3:
						// 考勤消息
						Message message3 = notification.getMessage();
						if (message3 != null) {
							// A missing leave_member_name drops the whole attendance message.
							if (message3.getLeave_member_name() != null) {
								// app_id = 3(员工考勤), sub_id=12(离职补卡申请),
								// 发送的消息type=1.
								// （1:最终审核通过,已通过 2: 拒绝,已被拒绝 3:审批中,正在审核 4:审批通过,转交 5:
								// 考勤待审批消息,只需要显示message_content）,
								switch (notification.getSub_id()) {
								// Sub_ids 10 and 11 share one text table; 12 uses the same texts
								// and only adds SINGLE_TOP.
								case 10:// 请假
								case 11:// 请加班
									switch (message3.getType()) {
									case 1:
										noticeMessage = "您的" + message3.getLeave_name() + "申请已被"
												+ message3.getLeave_member_name() + "最终审核通过";
										break;
									case 2:
										noticeMessage = "您的" + message3.getLeave_name() + "申请已被"
												+ message3.getLeave_member_name() + "拒绝";
										break;
									case 3:
										noticeMessage = "您的" + message3.getLeave_name() + "申请正在被"
												+ message3.getLeave_member_name() + "审核中";
										break;
									case 4:
										noticeMessage = "您的" + message3.getLeave_name() + "申请已被"
												+ message3.getLeave_member_name() + "审核通过";
										break;
									case 5:
										noticeMessage = "您有一条考勤待审批消息";
										break;
									default:
										return;
									}
									break;
								case 12:// 离职补卡
									// With CLEAR_TOP, SINGLE_TOP lets an existing ClockingAct
									// receive the intent through onNewIntent instead of being
									// recreated.
									intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
									switch (message3.getType()) {
									case 1:
										noticeMessage = "您的" + message3.getLeave_name() + "申请已被"
												+ message3.getLeave_member_name() + "最终审核通过";
										break;
									case 2:
										noticeMessage = "您的" + message3.getLeave_name() + "申请已被"
												+ message3.getLeave_member_name() + "拒绝";
										break;
									case 3:
										noticeMessage = "您的" + message3.getLeave_name() + "申请正在被"
												+ message3.getLeave_member_name() + "审核中";
										break;
									case 4:
										noticeMessage = "您的" + message3.getLeave_name() + "申请已被"
												+ message3.getLeave_member_name() + "审核通过";
										break;
									case 5:
										noticeMessage = "您有一条考勤待审批消息";
										break;
									default:
										return;
									}
									break;
								// Sub_id 14 does not look at the type, so every type gives the
								// "applied for" text.
								case 14:
									noticeMessage = message3.getLeave_member_name() + "申请了"
											+ message3.getLeave_name();
									break;
								default:
									return;
								}
								// 设置intent 的各项 参数
								intent.setClass(PushServiceRemote.this, ClockingAct.class);
								// ClockingAct receives the raw sub_id, and the date only when the
								// message carries one.
								intent.putExtra("subId", notification.getSub_id());
								if (notification.getMessage().getChecking_unusual_apply_date() != null) {
									intent.putExtra("date", notification.getMessage()
											.getChecking_unusual_apply_date());
								}
							} else {
								return;
							}

						} else {
							return;
						}
						break;
					case 4:
						// 文档消息
						Message message4 = notification.getMessage();
						if (message4 != null) {
							if (message4.getMember_name() != null) {
								switch (notification.getSub_id()) {
								case 16:
									// For sub_id 16 both branches give the same text, so is_folder
									// does not change it.
									if (message4.getIs_folder() == 1) {
										noticeMessage = message4.getMember_name() + "共享了文档:"
												+ message4.getDocuments_name();
									} else {
										noticeMessage = message4.getMember_name() + "共享了文档:"
												+ message4.getDocuments_name();
									}
									break;
								case 17:
									if (message4.getIs_folder() == 1) {
										noticeMessage = message4.getMember_name() + "共享了公司文件夹:"
												+ message4.getDocuments_name();
									} else {
										noticeMessage = message4.getMember_name() + "共享了公司文档:"
												+ message4.getDocuments_name();
									}
									break;
								case 18:
									if (message4.getIs_folder() == 1) {
										noticeMessage = message4.getMember_name() + "给你共享了文件夹"
												+ message4.getDocuments_name();
									} else {
										noticeMessage = message4.getMember_name() + "给你共享了文件"
												+ message4.getDocuments_name();
									}
									break;
								default:
									return;
								}
								intent.setClass(PushServiceRemote.this, DcumentAct.class);
								// The subId extra is always 18, whatever the message's own sub_id
								// (16, 17 or 18).
								intent.putExtra("subId", 18);
							} else {
								return;
							}

						} else {
							return;
						}
						break;
					case 5:
						// 微聊消息
						Message message = notification.getMessage();
						if (message != null && message.getMember_name() != null) {
							switch (notification.getSub_id()) {
							case 5:
								noticeMessage = message.getMember_name() + "评论了你的微聊";
								break;
							case 6:
								noticeMessage = message.getMember_name() + "回复了我";
								break;
							case 7:
								noticeMessage = message.getMember_name() + "@了我";
								break;
							case 8:
								noticeMessage = message.getMember_name() + "转发了我的微聊";
								break;
							default:
								return;
							}
							intent.setClass(PushServiceRemote.this, Micro_chatAct.class);
							break;
						}
						// 没有发送人时继续按微邮消息处理
					case 6:
						// 微邮消息
						Message msg = notification.getMessage();
						// An inbox id of 0 counts as absent and drops the message.
						if (msg == null || msg.getMicromail_inbox_id() == 0) {
							return;
						}
						noticeMessage = msg.getMember_name() + "给你发了微邮";
						intent.setClass(PushServiceRemote.this, Act_EmailDetial.class);
						intent.putExtra("emailID", "" + msg.getMicromail_inbox_id());
						intent.putExtra("emailTYPE", 0);
						break;
					case 9:
						// 工资条消息通知
						Message msg9 = notification.getMessage();
						// All four fields must be present; a wage_id of 0 drops the message.
						if (msg9 != null && msg9.getMember_name() != null && msg9.getWage_id() != 0
								&& msg9.getContent() != null) {
							noticeMessage = msg9.getMember_name() + "向你发送了" + msg9.getContent();
							intent.setClass(PushServiceRemote.this, SalarysheetDetialAct.class);
							intent.putExtra("wage_id", String.valueOf(msg9.getWage_id()));
						} else {
							return;
						}
						break;
					case 10:
						// 日报、周报 消息提醒
						Message msg10 = notification.getMessage();
						if (msg10 == null || msg10.getContent() == null)
							return;
						// Sub_ids 21, 22 and 82 choose the text and the tab (1, 3 or 4). Sub_ids
						// 50 to 53, 90 and 91 keep the default text and take the tab from the
						// message. Any other sub_id keeps the default text with no tab.
						switch (notification.getSub_id()) {
						case 21:// 日报
							noticeMessage = msg10.getMember_name() + "给你发送日报";
							intent.putExtra("tab", 1);
							break;
						case 22:// 周报
							noticeMessage = msg10.getMember_name() + "给你发送了周报";
							intent.putExtra("tab", 3);
							break;
						case 82:// 个人周报
							noticeMessage = msg10.getMember_name() + "给你发送了周报";
							intent.putExtra("tab", 4);
							break;
						case 50:// 向TA汇报
						case 51:// 只看TA
						case 52:// 我给TA评论
						case 53:// TA评论我
						case 90:// 审批日报通过
						case 91:// 审批日报 拒绝
							intent.putExtra("tab", msg10.getTab());
							intent.putExtra("report_id", msg10.getReport_id());
							intent.putExtra("isShowComment", true);
							intent.setClass(PushServiceRemote.this, DayWeekReportDetial.class);
							break;
						default:
							// 报告通用
							break;
						}
						// Runs for every sub_id, so the report detail screen is always the target;
						// for 50 to 91 this puts the same report_id a second time.
						intent.setClass(PushServiceRemote.this, DayWeekReportDetial.class);
						intent.putExtra("report_id", notification.getMessage().getReport_id());
						break;

					// 任务 发来的消息

					case 13:
						Message msg13 = notification.getMessage();
						if (msg13 == null || msg13.getTask_id() == 0 || msg13.getContent() == null)
							return;
						// There is no default, so an unlisted sub_id keeps the default text and
						// still opens TaskAct.
						switch (notification.getSub_id()) {
						case 34:// 任务取消
							noticeMessage = msg13.getMember_name() + "分配给你的任务" + msg13.getContent()
									+ "已经取消";
							break;
						case 33:// 任务完成
							noticeMessage = msg13.getMember_name() + "完成了任务" + msg13.getContent();
							break;
						case 31:// 给别人任务 通知
							noticeMessage = msg13.getMember_name() + "分配给你了新任务" + msg13.getContent()
									+ "需要在" + msg13.getEnd_date() + "前完成";
							break;
						case 32:// 抄送任务 通知
							noticeMessage = msg13.getMember_name() + "分配给你了新任务" + msg13.getContent();
							break;
						case 29:// 分配给自己的 任务 超期提醒
							noticeMessage = msg13.getMember_name() + "分配给你的任务" + msg13.getContent()
									+ "需要在" + msg13.getEnd_date() + "前完成";
							break;
						}
						intent.setClass(PushServiceRemote.this, TaskAct.class);
						break;
					case 14:
						// 会议消息通知
						Message msg14 = notification.getMessage();
						if (msg14 == null) {
							return;
						}
						// The target and meeting id are set before the type is checked; an unknown
						// type still returns and posts nothing.
						intent.setClass(PushServiceRemote.this, MeetingDetialAct.class);
						// The meeting id is stored as a long extra.
						intent.putExtra("meeting_id", (long) msg14.getMeeting_id());
						switch (msg14.getType()) {
						case 1:// 邀请过来入会议
							noticeMessage = msg14.getMember_name() + "邀请你参加会议";
							break;
						case 2:// 接受会议邀请
							noticeMessage = msg14.getMember_name() + "同意参加你的会议";
							break;
						case 3:// 拒绝参加会议
							noticeMessage = msg14.getMember_name() + "拒绝参加你的会议";
							break;
						case 4:// 延期会议
							noticeMessage = msg14.getMember_name() + "延期了会议";
							break;
						case 5:// 取消会议
							noticeMessage = msg14.getMember_name() + "取消了会议";
							break;
						case 6:// 取消参加会议
							noticeMessage = msg14.getMember_name() + "取消参加你的会议";
							break;
						default:
							return;
						}
						break;
					case 15:
						// 待办事项
						Message msg15 = notification.getMessage();
						if (msg15 == null || msg15.getTodolist_id() == 0 || msg15.getContent() == null)
							return;

						noticeMessage = "您有一个新的待办事项: " + msg15.getContent();
						intent.setClass(PushServiceRemote.this, ToDoListAct.class);
						break;
					case 18:
						// 外勤消息通知
						Message msg18 = notification.getMessage();
						if (msg18 != null) {
							// Only sub_ids 45 and 46 are shown; each passes its own number as the
							// "action" extra.
							switch (notification.getSub_id()) {
							case 45: // 45 发布外勤消息,
								intent.setClass(PushServiceRemote.this, LegWorkActivity.class);
								noticeMessage = msg18.getMember_name() + "给你发了外勤消息";
								intent.putExtra("action", 45);
								break;
							case 46: // 46 安排工单 提醒
								intent.setClass(PushServiceRemote.this, LegWorkActivity.class);
								noticeMessage = msg18.getMember_name() + "给你派发了工单";
								intent.putExtra("action", 46);
								break;
							default:
								return;
							}
						} else {
							return;
						}
						break;
					case 22:
						// 固定资产通知
						Message msg22 = notification.getMessage();
						if (msg22 != null) {
							intent.setClass(PushServiceRemote.this, AssetsActivity.class);
							// Asset messages are selected by type, not sub_id. The "action" extra
							// is 1 for approved or rejected, 5 for approvals to handle, 4 for
							// transfers, 2 for recall and 3 for scrapping; types 60 and 64 put no
							// action.
							switch (msg22.getType()) {
							case 57: // 57 申请已通过
								noticeMessage = msg22.getTitle() + "已通过审核";
								intent.putExtra("action", 1);
								break;
							case 58: // 58 申请已拒绝
								noticeMessage = msg22.getTitle() + "已被拒绝";
								intent.putExtra("action", 1);
								break;
							case 59: // 59 发来审批信息
								noticeMessage = msg22.getCreate_member_name() + "发起的" + msg22.getTitle() + "需要你审批";
								intent.putExtra("action", 5);

								break;
							case 60: // 60 已分配设备通知
								noticeMessage = msg22.getTitle() + "已被分配设备";
								break;
							case 68: // 68 发来归还审批信息
								noticeMessage = msg22.getSend_member_name() + "发起的流程" + msg22.getTitle() + "请您尽快审批";
								intent.putExtra("action", 5);

								break;
							case 63: // 63转移设备通知 发给接收者
								noticeMessage = "你收到了从" + msg22.getMember_name() + "转移的设备" + msg22.getTitle();
								intent.putExtra("action", 4);

								break;
							case 64: // 64新设备分发通知
								noticeMessage = "你收到了新分配的设备" + msg22.getTitle();
								break;
							case 65: // 65回收设备通知
								noticeMessage = "你的设备" + msg22.getTitle() + "已被管理员收回";
								intent.putExtra("action", 2);

								break;
							case 66: // 66报废设备通知
								noticeMessage = "你的设备" + msg22.getTitle() + "已被管理员报废";
								intent.putExtra("action", 3);

								break;
							default:
								return;
							}
						}
						break;
					default:
						return;
					}// end switch
					// Reached only through a break, so every return above means nothing was shown
					// or broadcast.
					popupMessage(notification, noticeMessage, intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Parses the first event argument as a PmNotification and broadcasts it to PmPushReceiver
	 * receivers in this package under "pm_notification"; it posts no system notification itself.
	 */
	class PmPushCallBack implements EventCallback {

		@Override
		public void onEvent(JSONArray args, Acknowledge acknowledge) {
			try {
				String json = args.get(0).toString();
				debug("--------------PmPushCallBack json = " + json);
				// A null string skips parsing and sends no broadcast.
				if (json != null) {
					PmNotification notification = PmNotification.json2Obj(json);
					debug("---------pm image = " + notification.getFile_list());
					if (notification != null) {
						Intent intent = new Intent("cn.com.pelrovio.projectk.service.PmPushReceiver");
						intent.setPackage(getPackageName());
						intent.putExtra("pm_notification", notification);
						PushServiceRemote.this.sendBroadcast(intent);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Logs every non-null string at info level under TAG.
	 */
	void debug(String str) {
		if (str != null) {
			Log.i(TAG, str);
		}
	}

	/**
	 * Android normally calls onBind once per distinct bind intent and reuses the returned binder
	 * for later clients, so messageConfig usually comes from the first bind. When the push setting
	 * is off, no connection is made until a client calls connect through the binder.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		debug("PushService onBind");
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			messageConfig = (MessageConfig) bundle.getParcelable("message_config");
		}
		if (UserPreferenceUtil.getInstance().getPushSetting(this)) {
			connect();
		}
		return pushBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		debug("PushService onCreate");
	}

	@Override
	public void onDestroy() {
		debug("PushServiceRemote onDestroy");
		super.onDestroy();
	}

	/**
	 * Disconnects and removes every listener in mPushCallBackMap, but only while the client
	 * reports itself connected. The map entries are kept, and super's result is returned, so
	 * onRebind is not requested.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		debug("PushServiceRemote onUnbind");
		if (mClient != null && mClient.isConnected()) {
			mClient.disconnect();
			Iterator<String> iterator = mPushCallBackMap.keySet().iterator();
			while (iterator.hasNext()) {
				String channel = iterator.next();
				mClient.removeListener(channel, mPushCallBackMap.get(channel));
				debug("removeListener pushCallBack " + channel);
			}
		}
		return super.onUnbind(intent);
	}

	/**
	 * AIDL implementation handed to bound clients. Calls from another process arrive on binder
	 * threads rather than the main thread.
	 */
	class PushBinder extends IRemotePushService.Stub {

		@Override
		public void connect() throws RemoteException {
			debug("connect");
			PushServiceRemote.this.connect();
		}

		@Override
		public void disconnect() throws RemoteException {
			debug("disconnect");
			if (PushServiceRemote.this.mClient == null) {
				return;
			}
			if (PushServiceRemote.this.mClient.isConnected()) {
				PushServiceRemote.this.mClient.disconnect();
			}
			Iterator<String> iterator = mPushCallBackMap.keySet().iterator();
			while (iterator.hasNext()) {
				String channel = iterator.next();
				PushServiceRemote.this.mClient.removeListener(channel, mPushCallBackMap.get(channel));
				debug("removeListener pushCallBack " + channel);
			}
		}

		@Override
		public void send(String channel_data, String channel_route) throws RemoteException {
			JSONArray arr = new JSONArray();
			JSONObject channelEventData = new JSONObject();
			try {
				// A JSONException here is only logged, and the object, possibly missing keys, is
				// still sent.
				channelEventData.put("channel", channel_route);
				channelEventData.put("message", channel_data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			arr.put(channelEventData);
			if (PushServiceRemote.this.mClient != null) {
				PushServiceRemote.this.mClient.emit("im", arr);
			}
		}

		@Override
		public void addChannel(String channel) throws RemoteException {

			if (PushServiceRemote.this.mClient != null && PushServiceRemote.this.mClient.isConnected()) {
				debug("addChannel mClient != null");
				MessagePushCallBack messagePushCallBack = new MessagePushCallBack();
				PushServiceRemote.this.mClient.addListener(channel, messagePushCallBack);
				mPushCallBackMap.put(channel, messagePushCallBack);
			} else {
				debug("addChannel mClient == null");
			}
		}

	}

}
