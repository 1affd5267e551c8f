/*
 * Base activity for screens made of fragments in one container plus a sliding side menu.
 * changeFragment adds each fragment only once and switches by hiding the current fragment and
 * showing the new one, so fragments keep their state instead of being replaced. Both fragment
 * switches and push broadcasts update unread counts: NotificationUtil stores the push, recomputes
 * the counts for mAppId into menuBeans, and then the menu adapter refreshes. A subclass must set
 * menuAdapter before any push or badge-clearing switch arrives, because both paths call it.
 */
package cn.com.pelrovio.projectk;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.pelrovio.mobileoffice.act.R;
import cn.com.pelrovio.projectk.act.clocking.ExtraWorkFragment;
import cn.com.pelrovio.projectk.act.clocking.LeaveFragment;
import cn.com.pelrovio.projectk.act.clocking.WaitMeApprovalListFragment;
import cn.com.pelrovio.projectk.act.clocking.WorkRecordFragment;
import cn.com.pelrovio.projectk.act.document_center.Document_list;
import cn.com.pelrovio.projectk.act.micro_chat.Micro_chatAct;
import cn.com.pelrovio.projectk.domain.PushNotification;
import cn.com.pelrovio.projectk.domain.SlideMenuBean;
import cn.com.pelrovio.projectk.service.ActivityManager;
import cn.com.pelrovio.projectk.service.PushReceiver;
import cn.com.pelrovio.projectk.util.MessageUpdateUtil;
import cn.com.pelrovio.projectk.util.NotificationUtil;

import com.androidquery.AQuery;
import com.example.androidwidgetlibrary.slidingmenu2.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

public class BaseFragActivity extends FragmentActivity {
	public interface FragmentActivityCallBack {
		void onReceive();
	}
	public static final boolean DEBUG = false;
	public static final String TAG = "zj";
	public FragmentActivityCallBack fragmentActivityCallBack;
	public AQuery mAQuery;
	public int mAppId;
	/**
	 * Fragments already added to the container, compared by identity.
	 */
	private List<Fragment> addedFrags;
	public List<SlideMenuBean> menuBeans = new ArrayList<SlideMenuBean>();
	public Menu_Adapter menuAdapter;
	public NotificationUtil mNotificationUtil;
	/**
	 * The fragment currently shown; null until the first changeFragment.
	 */
	private Fragment pub_fg;
	private PushReceiver mReceiver;
	/**
	 * Runs for each push broadcast: stores the notification, recomputes the menu badge counts,
	 * redraws the menu, then notifies the optional fragment callback.
	 */
	private PushReceiver.ReceiveCallBack mReceiveCallBack = new PushReceiver.ReceiveCallBack() {
		
		@Override
		public void onReceiverCallBackListener(PushNotification pushNotification) {
			mNotificationUtil.addPushNotification(pushNotification);
			mNotificationUtil.setNotificationCount(mAppId, menuBeans);
			menuAdapter.notifyDataSetChanged();
			if(fragmentActivityCallBack!=null){
				fragmentActivityCallBack.onReceive();
			}
		}
	};
	public SlidingMenu menu;

	/**
	 * Listens for the broadcast action named after PushReceiver's class; onDestroy unregisters it.
	 */
	private void registerPushReceiver() {
		mReceiver = new PushReceiver(mReceiveCallBack);
		IntentFilter intentFilter = new IntentFilter("cn.com.pelrovio.projectk.service.PushReceiver");
		registerReceiver(mReceiver, intentFilter);
	}

	// 根据当前显示的页面，更新并清除对应模块的未读消息
	private void updateMessageNum(Fragment fragment) {
		// Maps the shown fragment to a (module type, message type) pair; for example,
		// LeaveFragment gives (3, 10). If either value stays 0, the clearing step below is
		// skipped.
		int type = 0;
		int messageType = 0;
		// The chat home page marks message types 1 to 9 of module 5 as updated directly and leaves
		// type at 0, so no notification is cleared and no badge is recomputed here.
		if (fragment.getClass().equals(Micro_chatAct.HomePage.class)) {
			MessageUpdateUtil.getInstance(this).update(5, 1);
			MessageUpdateUtil.getInstance(this).update(5, 2);
			MessageUpdateUtil.getInstance(this).update(5, 3);
			MessageUpdateUtil.getInstance(this).update(5, 4);
			MessageUpdateUtil.getInstance(this).update(5, 5);
			MessageUpdateUtil.getInstance(this).update(5, 6);
			MessageUpdateUtil.getInstance(this).update(5, 7);
			MessageUpdateUtil.getInstance(this).update(5, 8);
			MessageUpdateUtil.getInstance(this).update(5, 9);
		} else if (fragment.getClass().equals(Micro_chatAct.ReferToMe.class)) {
			type = 5;
			messageType = 7;
		} else if (fragment.getClass().equals(Micro_chatAct.CommentToMe.class)) {
			type = 5;
			messageType = 5;
		} else if (fragment.getClass().equals(ExtraWorkFragment.class)) {
			type = 3;
			messageType = 11;
		} else if (fragment.getClass().equals(LeaveFragment.class)) {
			type = 3;
			messageType = 10;
		} else if (fragment.getClass().equals(WorkRecordFragment.class)) {
			type = 3;
			messageType = 12;
		} else if (fragment.getClass().equals(
				WaitMeApprovalListFragment.class)) {
			type = 3;
			messageType = 14;
		} else if (fragment.getClass().equals(Document_list.class)) {
			type = 4;
			// Document subtype 0, 1 or 3 maps to 16, 17 or 18; any other subtype leaves
			// messageType at 0, so nothing is cleared.
			int document_type = ((Document_list) fragment).getType();
			switch (document_type) {
			case 0:
				messageType = 16;
				break;
			case 1:
				messageType = 17;
				break;
			case 3:
				messageType = 18;
				break;
			default:
				break;
			}
		}
		if (type != 0 && messageType != 0) {
			MessageUpdateUtil.getInstance(this).update(type, messageType);
			NotificationUtil.getInstance(this).clearNotification(type,
					messageType);
			// Viewing the ReferToMe page (5, 7) also clears notifications of type (5, 6).
			if (type == 5 && messageType == 7) {
				NotificationUtil.getInstance(this).clearNotification(5, 6);
			}
			mNotificationUtil.setNotificationCount(mAppId, menuBeans);
			menuAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Example: the first call with A adds and shows A; a call with B adds B, hides A and shows B;
	 * calling with A again only hides B and shows A. Calling with the fragment already shown
	 * commits nothing, but updateMessageNum still runs.
	 */
	protected void changeFragment(int res, Fragment fg) {
		if (addedFrags == null)
			addedFrags = new ArrayList<Fragment>();
		boolean isContainFlag = false;
		for (Fragment f : addedFrags) {
			if (f == fg) isContainFlag = true;
		}

		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		if (!isContainFlag) {
			transaction.add(res, fg);
			addedFrags.add(fg);
		}
		// First fragment ever shown: there is nothing to hide.
		if (pub_fg == null) {
			pub_fg = fg;
			transaction.show(pub_fg);
			transaction.commit();
		} else if (pub_fg != fg) {
			transaction.hide(pub_fg);
			transaction.show(fg);
			transaction.commit();
			pub_fg = fg;
		}
		updateMessageNum(fg);
	}

	public void debug(String content) {
	}

	public View getSlidChildView(int res) {
		// Returns null until initSlidMenu has created the menu.
		if (menu != null) return menu.findViewById(res);
		return null;
	}

	protected Fragment getTopShowFrag() {
		return pub_fg;
	}

	/**
	 * Left-side menu over the whole content area, using the fixed slidlingmenu_menu layout and
	 * opening on the content.
	 */
	protected SlidingMenu initSlidMenu() {
		menu = new SlidingMenu(this);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);

		menu.setMode(SlidingMenu.LEFT);
		menu.setFadeDegree(0.0f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

		menu.setMenu(R.layout.slidlingmenu_menu);
		menu.showContent();
		return menu;
	}

	/**
	 * Same setup with the caller's layout and no explicit mode; it opens on the menu, without
	 * animation.
	 */
	protected SlidingMenu initSlidMenu(int layoutId) {
		menu = new SlidingMenu(this);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.0f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(layoutId);
		menu.showMenu(false);
		return menu;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAQuery = new AQuery(this);
		mNotificationUtil = NotificationUtil.getInstance(BaseFragActivity.this);
		ActivityManager.getInstant().saveActivity(this);
		registerPushReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.getInstant().removeActivity(this);
		// mReceiver is null only if registerPushReceiver never ran.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}

	public void setFragmentActivityCallBack(
			FragmentActivityCallBack fragmentActivityCallBack) {
		this.fragmentActivityCallBack = fragmentActivityCallBack;
	}

	/**
	 * isamine is passed to showContent as its animate flag.
	 */
	public void showSlidmenuContent(boolean isamine) {
		if (menu != null) menu.showContent(isamine);
	}

	public void showSlidmenuMenu() {
		if (menu != null) menu.showMenu();
	}

}
