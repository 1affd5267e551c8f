/*
 * Keeps an in-memory record of pushed notifications, grouped first by app id and then by sub id
 * into sets, so screens and menus can show unread counts. Callers get the one shared instance
 * through getInstance, which also stores the system NotificationManager in a static field.
 * addPushNotification fills the two-level map, the clear methods empty buckets or remove
 * chat-matching entries, and the count methods read bucket sizes. Every instance method is
 * synchronized on that single instance. The static notify posts a system notification without
 * touching the map.
 */
package cn.com.pelrovio.projectk.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import cn.com.pelrovio.projectk.act.clocking.ClockingAct;
import cn.com.pelrovio.projectk.act.email.Act_EmailList;
import cn.com.pelrovio.projectk.act.micro_chat.Micro_chatAct;
import cn.com.pelrovio.projectk.act.notice.NoticeDetialAct;
import cn.com.pelrovio.projectk.domain.PushNotification;
import cn.com.pelrovio.projectk.domain.SlideMenuBean;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NotificationUtil {

	private static NotificationUtil mNotificationUtil = new NotificationUtil();
	/**
	 * Outer key is app id and inner key is sub id, and each set holds the notifications of that
	 * pair; the per-app and per-sub clear methods empty a map or set but keep its outer entry, so
	 * counts then read 0.
	 */
	private HashMap<Integer, HashMap<Integer, HashSet<PushNotification>>> mPushNotificationMap;
	/**
	 * Refreshed on every getInstance call, and notify also fills it when still null;
	 * clearAllNotifications relies on it having been set.
	 */
	private static NotificationManager manager;

	/**
	 * Removes from one app/sub bucket each notification whose message has ichat_id or
	 * micromail_inbox_id equal to chatID; notifications without a message are kept, and a missing
	 * level returns early.
	 */
	private synchronized void clearNotification(int app_id, int sub_id, int chatID ) {

		HashMap<Integer, HashSet<PushNotification>> appHashMap = mPushNotificationMap.get(app_id);
		if(appHashMap==null)
			return;
		HashSet<PushNotification> subNotifications = appHashMap.get(sub_id);
		if (subNotifications == null || subNotifications.size() == 0)
			return;
		// Matches are gathered first and removed after the loop, since removing from a HashSet
		// while iterating it with for-each throws ConcurrentModificationException.
		HashSet<PushNotification> removedNotifications = new HashSet<PushNotification>();
		for (PushNotification notification : subNotifications) {
			if (notification.getMessage()!=null&&notification.getMessage().getIchat_id()==chatID) {
				removedNotifications.add(notification);
			}else if(notification.getMessage()!=null&&notification.getMessage().getMicromail_inbox_id()==chatID){
				removedNotifications.add(notification);
			}
		}
		if (removedNotifications.size() == 0)
			return;
		subNotifications.removeAll(removedNotifications);
	}

	public static synchronized NotificationUtil getInstance(Context context) {
		manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return mNotificationUtil;
	}

	private NotificationUtil() {
		this.mPushNotificationMap = new HashMap<Integer, HashMap<Integer, HashSet<PushNotification>>>();
	}

	/**
	 * 添加一条前台通知
	 * 
	 * @param pushNotification
	 */
	public synchronized void addPushNotification(
			PushNotification pushNotification) {
		Log.i("zj", "addPushNotification");
		int app_id = 0;
		int sub_id = 0;
		// Null input is ignored before any map is touched.
		if (pushNotification == null)
			return;
		app_id = pushNotification.getApp_id();
		sub_id = pushNotification.getSub_id();
		HashMap<Integer, HashSet<PushNotification>> appHashMap = mPushNotificationMap
				.get(app_id);
		// Missing levels are created and put back below, so on an empty map adding one
		// notification for app 3 and sub 2 logs sizes 1, 1 and 1.
		if (appHashMap == null) {
			appHashMap = new HashMap<Integer, HashSet<PushNotification>>();
		}
		HashSet<PushNotification> subNotifications = appHashMap.get(sub_id);
		if (subNotifications == null) {
			subNotifications = new HashSet<PushNotification>();
		}
		// Duplicates are decided by PushNotification's equals and hashCode, so an equal
		// notification is not stored twice.
		subNotifications.add(pushNotification);
		appHashMap.put(sub_id, subNotifications);
		mPushNotificationMap.put(app_id, appHashMap);
		Log.i("zj", "subNotifications.size = " + subNotifications.size());
		Log.i("zj", "appHashMap.size = " + appHashMap.size());
		Log.i("zj", "mPushNotifications.size = " + mPushNotificationMap.size());
	}

	/**
	 * 清空所有notification
	 */
	public synchronized void clearAllNotifications() {
		if (mPushNotificationMap != null) {
			mPushNotificationMap.clear();
		}
		// Unlike the other clear methods, this also cancels this app's notifications shown by the
		// system.
		manager.cancelAll();
	}

	/**
	 * 清空打卡提醒的所有notification
	 */
	public synchronized void clearClockingNotification(int clocking_type) {
		clearNotification(ClockingAct.APP_ID_CLOCKING, clocking_type);
	}

	/**
	 * 清空email的所有notification
	 */
	public synchronized void clearEmailNotification() {
		clearNotification(Act_EmailList.APP_ID_EMAIL);
	}

	/**
	 * 清空公告的所有notification
	 */
	public synchronized void clearGongGaoNotification() {
		clearNotification(NoticeDetialAct.NOTICE_DETIAL_APP_ID);
	}
	/**
	 * 清空微聊回复的notification
	 */
	public synchronized void clearMicroChatReplyNotification(int ichatID) {
		// Runs the chat-id filter over every sub id listed for the micro chat app.
		for(int i=0;i<Micro_chatAct.SUB_ID_ARRAYS.length;i++){
			clearNotification(Micro_chatAct.APP_ID_MICRO_CHAT, Micro_chatAct.SUB_ID_ARRAYS[i],ichatID);
		}
	}

	
	/**
	 * 清空app中子类的所有notification
	 */
	public synchronized void clearNotification(int app_id) {
		HashMap<Integer, HashSet<PushNotification>> appHashMap = mPushNotificationMap
				.get(app_id);
		if (appHashMap == null || appHashMap.size() == 0)
			return;
		// Empties the sub-id map but keeps the app entry, so later adds for this app reuse it.
		appHashMap.clear();
	}

	/**
	 * 清空sub的所有notification
	 */
	public synchronized void clearNotification(int app_id, int sub_id) {
		HashMap<Integer, HashSet<PushNotification>> appHashMap = mPushNotificationMap
				.get(app_id);
		if (appHashMap == null || appHashMap.size() == 0)
			return;
		HashSet<PushNotification> subNotifications = appHashMap.get(sub_id);
		if (subNotifications == null)
			return;
		subNotifications.clear();
	}

	/**
	 * 清空PM的所有notification
	 */
	public synchronized void clearPMNotification() {
		// Clears the bucket stored under app id 999 and sub id 999.
		clearNotification(999, 999);
	}

	/**
	 * 获得app中有多少条notification
	 */
	public synchronized int getAppNotificationCount(int app_id) {
		int count = 0;
		HashMap<Integer, HashSet<PushNotification>> appHashMap = mPushNotificationMap
				.get(app_id);
		if (appHashMap == null || appHashMap.size() == 0)
			return count;
		Set<Integer> keySet = appHashMap.keySet();
		if (keySet != null) {
			// Sums the set sizes of every sub bucket: subs holding 2 and 3 notifications give 5.
			for (Integer key : keySet) {
				HashSet<PushNotification> value = appHashMap.get(key);
				count += value.size();
			}
		}
		return count;
	}

	/**
	 * 获得微聊的信息有多少条notification
	 */
	public synchronized int getMicroNotificationCount(int ichatID) {
		int count = 0;
		// Reads only the bucket under app id 5 and counts, across all its subs, notifications
		// whose message ichat_id equals ichatID.
		HashMap<Integer, HashSet<PushNotification>> appHashMap = mPushNotificationMap
				.get(5);
		if (appHashMap == null)
			return count;
		Set<Integer> keySet = appHashMap.keySet();
		if (keySet != null) {
			for (Integer key : keySet) {
				HashSet<PushNotification> value = appHashMap.get(key);
				for (PushNotification pushNotification : value) {
					if(pushNotification.getMessage()!=null&&pushNotification.getMessage().getIchat_id()==ichatID){
						count++;
					}
				}
			}
		}
		return count;
	}

	/**
	 * 获得app中sub的notification条数
	 */
	public synchronized int getSubNotificationCount(int app_id, int sub_id) {
		int count = 0;
		HashMap<Integer, HashSet<PushNotification>> appHashMap = mPushNotificationMap
				.get(app_id);
		if (appHashMap == null || appHashMap.size() == 0)
			return count;
		HashSet<PushNotification> subNotifications = appHashMap.get(sub_id);
		if (subNotifications == null)
			return count;
		return subNotifications.size();
	}

	/**
	 * 设置菜单的信息提醒数量
	 * 
	 * @param app_id
	 * @param menuList
	 */
	public synchronized void setNotificationCount(int app_id,
			List<SlideMenuBean> menuList) {
		for (int i = 0; i < menuList.size(); i++) {
			SlideMenuBean bean = menuList.get(i);
			if (bean.getMessageAppID() != null) {
				// The menu item's messageAppID string is parsed as the sub id, so it must be
				// numeric; a missing bucket gives 0 and the badge text becomes "0".
				int count = getSubNotificationCount(app_id,
						Integer.parseInt(bean.getMessageAppID()));
				Log.e("zj", "setNotificationCount count = " + count);
				bean.setMessage(count + "");
			}
		}
	}
	
	
	public static void notify(Context context, Notification notification) {
		if (manager == null) {
			manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		// Assigning replaces any flags already set on the notification with auto-cancel alone.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// Cancelling everything before posting under id 0 leaves at most one notification from
		// this app visible.
		manager.cancelAll();// remove 1st.
		manager.notify(0, notification);
	}
}
