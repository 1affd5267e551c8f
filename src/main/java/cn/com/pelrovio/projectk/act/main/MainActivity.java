/*
 * The main screen, hosting four tab fragments switched by a RadioGroup and starting the app's
 * background work. onCreate registers the activity with ActivityManager, builds the fragments and
 * shows the first. It then fires requests that use the stored login token to load user info,
 * message config and calendar members, checks the version and may ask to upload contacts. A
 * successful message config reply registers two broadcast receivers and binds the remote push
 * service, which onDestroy undoes.
 */
package cn.com.pelrovio.projectk.act.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.memberselect.Cakecontrol;
import cn.com.pelrovio.projectk.act.person.PersonMessageAct;
import cn.com.pelrovio.projectk.act.person.PersonMessageList;
import cn.com.pelrovio.projectk.domain.Member_id_info;
import cn.com.pelrovio.projectk.domain.MessageConfig;
import cn.com.pelrovio.projectk.domain.PmNotification;
import cn.com.pelrovio.projectk.domain.PushNotification;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.dialog.UploadContactDialog;
import cn.com.pelrovio.projectk.service.ActivityManager;
import cn.com.pelrovio.projectk.service.IRemotePushService;
import cn.com.pelrovio.projectk.service.PmPushReceiver;
import cn.com.pelrovio.projectk.service.PushReceiver;
import cn.com.pelrovio.projectk.util.NotificationUtil;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;
import cn.com.pelrovio.projectk.util.TrackUtils;
import cn.com.pelrovio.projectk.util.UserPreferenceUtil;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.M_Dialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {
	private FragmentManager mFragmentManager;
	private RadioGroup mRadioGroup;

	private int[] tabIcons = { R.drawable.tab_homepage_selector,
			R.drawable.tab_recommend_selector,
			R.drawable.tab_schedule_selector, R.drawable.tab_more_selector };
	protected String[] mTabTags;
	private String[] mTabNames;

	/**
	 * A fragment's index in this list is also its tag in the FragmentManager ("0" to "3") and the
	 * number selectItem receives. The order is home, schedule, recommend, more.
	 */
	public ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
	private FragmentTransaction mTransaction;
	private PushReceiver mReceiver;
	private PmPushReceiver mPmReceiver;
	private AQuery mAq;
	/**
	 * Set when cached user info was loaded. The server callback then overwrites it with
	 * insertData's result and uses it to decide whether to init the home page.
	 */
	private boolean hasUserInfoCake = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered before anything else so other code can look this activity up through
		// ActivityManager.
		ActivityManager.getInstant().saveActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout_2);
		initVariable();
		initView();
		requestServer();

	}

	private void initVariable() {
		mAq = new AQuery(this);
		mFragmentManager = getSupportFragmentManager();
		// This order must match the tab ids in mOnCheckedChangeListener and the tags used in
		// selectItem.
		mFragments.add(new HomePageFragment());
		mFragments.add(new ScheduleFragment());
		mFragments.add(new RecommendFragment());
		mFragments.add(new MoreFragment());
	}

	private void initView() {
		mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		mTabNames = getResources().getStringArray(R.array.main_tab_name);
		mTabTags = getResources().getStringArray(R.array.main_tab_tag);
		mRadioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
		// Only the home fragment is added at start; the others are added the first time their tab
		// is picked.
		mFragmentManager
				.beginTransaction()
				.add(R.id.content_frame, mFragments.get(0), "0")
				.commit();
	}

	private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.rb_home:
				selectItem(0);
				break;
			case R.id.rb_schedule:
				selectItem(1);
				break;
			case R.id.rb_recommend:
				selectItem(2);
				break;
			case R.id.rb_more:
				selectItem(3);
				break;
			}
		}
	};

	/**
	 * Hides every other fragment already added and shows the chosen one, adding it under its index
	 * tag the first time. For example, picking 2 for the first time hides "0" and adds
	 * RecommendFragment as "2". All steps go into one transaction, so the switch commits at once.
	 */
	private void selectItem(int position) {
		mTransaction = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < mFragments.size(); i++) {
			if (i != position) {
				Fragment fragment = mFragmentManager.findFragmentByTag(String
						.valueOf(i));
				if (fragment != null) {
					mTransaction.hide(fragment);
				}
			}
		}

		Fragment fragment = mFragmentManager.findFragmentByTag(String
				.valueOf(position));
		if (fragment == null) {
			mTransaction
					.add(R.id.content_frame, mFragments.get(position),
							String.valueOf(position)).commit();
		} else {
			mTransaction.show(fragment).commit();
		}
	}

	@Override
	protected void onDestroy() {
		// unbindService throws IllegalArgumentException when the connection was never bound, which
		// happens if the message config request did not succeed. The catch lets super.onDestroy
		// still run.
		try {
			if (mReceiver != null) {
				unregisterReceiver(mReceiver);
			}
			if (mPmReceiver != null) {
				unregisterReceiver(mPmReceiver);
			}
			unbindService(mSerrviceConnection);
		} catch (IllegalArgumentException e) {
		}
		super.onDestroy();
	}

	/**
	 * Fires these startup calls together; the ajax ones complete asynchronously in any order, and
	 * each writes its own result.
	 */
	private void requestServer() {
		setUserInfo2GlobalVal();
		VersionCheack.getInstance().cheackVersion(MainActivity.this, 0);
		loadMessageConfig();
		getCalendarAuthMember();
		checkUploadContact();
	}

	private void setUserInfo2GlobalVal() {
		// Cached user info, if any, is loaded into GlobalVar right away and the progress view is
		// hidden, so the screen can show before the network answers.
		String userInfo = UserPreferenceUtil.getInstance().getUserInfo(this);
		if (userInfo != null) {
			hasUserInfoCake = true;
			try {
				JSONObject obj = new JSONObject(userInfo);
				GlobalVar.UserInfo.insertData(obj);
				if (GlobalVar.UserInfo.IS_OUTWROK == 1) {
					TrackUtils.checkSettingFromServer(this);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mAq.id(R.id.main_progress).visibility(View.GONE);
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("source", "3");
		params.put("version", "21");
		// The request is sent even when a cache exists, so GlobalVar and the stored copy are
		// refreshed from the server.
		mAq.ajax(HttpAddress.GET_USERINFO, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String jsonstring,
							AjaxStatus status) {
						if (jsonstring != null) {

							// Strips any byte order mark before the JSON, which would otherwise
							// stop JSONObject from parsing it.
							jsonstring = jsonstring.replace("\ufeff", "");
							try {
								JSONObject jobj = new JSONObject(jsonstring);
								int result = jobj.getInt("code");
								if (result == 0) {
									JSONObject obj = jobj
											.getJSONObject("data");
									hasUserInfoCake = GlobalVar.UserInfo
											.insertData(obj);
									UserPreferenceUtil.getInstance()
											.setUserInfo(MainActivity.this,
													jobj.getString("data"));
									// When insertData returns false, the home fragment is told to
									// load its data and the progress view is hidden here.
									if (!hasUserInfoCake) {
										((HomePageFragment) mFragments.get(0))
												.initData();
										mAq.id(R.id.main_progress).visibility(
												View.GONE);
										if (GlobalVar.UserInfo.IS_OUTWROK == 1) {
											TrackUtils.checkSettingFromServer(MainActivity.this);
										}
									}
								} else if (result != 0) {
									ShowServiceMessage.Show(MainActivity.this,
											jobj.getString("code"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				});
	}

	private PushReceiver.ReceiveCallBack mReceiveCallBack = new PushReceiver.ReceiveCallBack() {
		@Override
		public void onReceiverCallBackListener(PushNotification pushNotification) {
			NotificationUtil.getInstance(MainActivity.this)
					.addPushNotification(pushNotification);
		}
	};

	/**
	 * Back sends the whole task to the background instead of finishing, so the activity and its
	 * receivers stay alive. Menu opens the exit dialog and is still passed to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(true);
		} else {
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				showExitDialog();
			}
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Confirming finishes the activity, which leads to onDestroy unregistering the receivers and
	 * unbinding the push service.
	 */
	private void showExitDialog() {
		M_Dialog dialog = new M_Dialog(this);
		dialog.setTitle("退出应用");
		dialog.setMessage("您将无法收到及时消息,确定退出应用？");
		dialog.setOK(R.string.determine, new M_Dialog.M_DialogClick() {
			@Override
			public void click(Dialog dialog, View view) {
				dialog.dismiss();
				MainActivity.this.finish();
			}
		});
		dialog.setCancel(R.string.cancel, new M_Dialog.M_DialogClick() {
			@Override
			public void click(Dialog dialog, View view) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	void loadMessageConfig() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", Login_util.getInstance().getToken(this));
		mAq.ajax(HttpAddress.MESSAGE_CONFIG, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String json,
							AjaxStatus status) {
						// Push starts only for a 200 reply whose data is neither empty nor "[]"
						// and parses into a MessageConfig. Both receivers are then registered, and
						// the push service is bound with the config as the "message_config" extra.
						// A reply without data but with a code shows a server message instead.
						if (status.getCode() == 200) {
							if (json != null) {
								json = json.replace("\ufeff", "");
								JSONObject jobj;
								try {
									jobj = new JSONObject(json);
									if (jobj.getString("data") != null
											&& !jobj.getString("data").equals(
													"")) {
										String data = jobj.getString("data");
										if (data != null && !"".equals(data)
												&& !"[]".equals(data)) {
											MessageConfig entity = MessageConfig
													.json2Obj(data);
											if (entity != null) {
												Intent mIntent = new Intent(
														"cn.com.pelrovio.projectk.service.PushServiceRemote");
												// The explicit package makes the action-only intent
												// bind only to a service in this app.
												mIntent.setPackage(getPackageName());
												mIntent.putExtra(
														"message_config",
														entity);
												registerPushReiceiver();
												registerPmReiceiver();
												bindService(
														mIntent,
														mSerrviceConnection,
														Context.BIND_AUTO_CREATE);
											}
										}
									} else if (jobj != null
											&& jobj.getString("code") != null) {
										ShowServiceMessage
												.Show(MainActivity.this,
														jobj.getString("code"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
				});
	}

	/**
	 * For each private message, a system notification is posted only when no PersonMessageAct is
	 * registered in ActivityManager; tapping it opens PersonMessageList with CLEAR_TOP. The
	 * message is also recorded through NotificationUtil as a PushNotification with app and sub ids
	 * of 999, carrying the send date and sender id.
	 */
	private void registerPmReiceiver() {
		mPmReceiver = new PmPushReceiver();
		mPmReceiver.setReceiveCallBack(new PmPushReceiver.ReceiveCallBack() {
			@SuppressLint("NewApi")
			@Override
			public void onReceiveCallBack(PmNotification pmNotification) {
				if (pmNotification != null) {
					if (ActivityManager.getInstant().getActivity(
							PersonMessageAct.class) == null) {
						Intent intent = new Intent(MainActivity.this,
								PersonMessageList.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Notification notification = new Notification.Builder(
								MainActivity.this)
								.setTicker("你有一条新消息")
								.setContentTitle("新私信")
								.setContentText(
										pmNotification.getFrom_member_name()
												+ "给你发了一条私信")
								.setSmallIcon(R.drawable.androidicon)
								.setWhen(System.currentTimeMillis())
								.setAutoCancel(true)
								.setContentIntent(
										PendingIntent.getActivity(
												MainActivity.this, 0, intent,
												PendingIntent.FLAG_UPDATE_CURRENT))
								.getNotification();
						NotificationUtil.notify(MainActivity.this, notification);
						PushNotification pushNotification = new PushNotification();
						pushNotification.setApp_id(999);
						pushNotification.setSub_id(999);
						pushNotification.getMessage().setSend_date(
								pmNotification.getSend_date());
						pushNotification.getMessage().setFrom_member_id(
								pmNotification.getFrom_member_id());
						NotificationUtil.getInstance(MainActivity.this)
								.addPushNotification(pushNotification);
					}
				}
			}
		});
		IntentFilter filter = new IntentFilter(
				"cn.com.pelrovio.projectk.service.PmPushReceiver");
		registerReceiver(mPmReceiver, filter);
	}

	/**
	 * Each broadcast on this action goes to mReceiveCallBack, which hands the PushNotification to
	 * NotificationUtil.
	 */
	private void registerPushReiceiver() {
		mReceiver = new PushReceiver(mReceiveCallBack);
		IntentFilter filter = new IntentFilter(
				"cn.com.pelrovio.projectk.service.PushReceiver");
		registerReceiver(mReceiver, filter);
	}

	/**
	 * Once bound, the remote binder is wrapped as IRemotePushService and stored on the application
	 * object, where other code can reach it.
	 */
	ServiceConnection mSerrviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName componentName) {

		}

		@Override
		public void onServiceConnected(ComponentName componentNname,
				IBinder service) {
			((BaseApplication) getApplication())
					.setmPushService(IRemotePushService.Stub
							.asInterface(service));
		}
	};

	private void getCalendarAuthMember() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", Login_util.getInstance().getToken(this));
		mAq.ajax(HttpAddress.GET_CALENDAR_AUTH_MEMBER, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String jsonstring,
							AjaxStatus status) {
						if (status.getCode() == 200) {
							jsonstring = jsonstring.replace("\ufeff", "");
							try {
								JSONObject obj = new JSONObject(jsonstring);
								if (obj.getInt("code") == 0) {
									String data = obj.getString("data");
									ArrayList<Member_id_info> calendarAuthMembers = (ArrayList<Member_id_info>) Member_id_info
											.json2List(data);
									// A null or empty list leaves any earlier
									// GlobalVar.calendarAuthMembers in place.
									if (calendarAuthMembers != null
											&& calendarAuthMembers.size() != 0) {
										GlobalVar.calendarAuthMembers = calendarAuthMembers;
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}
				});
	}

	/**
	 * A count of -1 from Cakecontrol.getContactCount opens UploadContactDialog tagged "contact";
	 * any other value shows nothing.
	 */
	private void checkUploadContact() {
		int contactCount = Cakecontrol.getContactCount(this);
		if (contactCount == -1) {
			UploadContactDialog contactDialog = new UploadContactDialog();
			contactDialog.show(getSupportFragmentManager(), "contact");
		}
	}
}
