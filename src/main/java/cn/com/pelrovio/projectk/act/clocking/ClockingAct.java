/*
 * Hosts the attendance screens in one activity. A slide-out menu lists ten entries, and picking
 * one lazily creates that screen's fragment, sets up the shared ClockingHeadView (title, right
 * button, member arrow and their listeners) and swaps the fragment into the content area. A subId
 * extra on the launching intent, or on a later intent in onNewIntent, opens a given screen
 * directly, and a date extra waits in mCheckDate until the record calendar can move to it. Photo
 * capture goes through an ImageChooserManager whose results return in onActivityResult and are
 * passed to that manager's listener fragment.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseFragActivity;
import cn.com.pelrovio.projectk.Menu_Adapter;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.person.PersonInfoAct;
import cn.com.pelrovio.projectk.domain.Person;
import cn.com.pelrovio.projectk.domain.SlideMenuBean;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.pubv.clender.CalendarUtil;
import cn.com.pelrovio.projectk.service.ActivityManager;
import cn.com.pelrovio.projectk.util.Basic_Util;

import com.androidquery.AQuery;
import com.example.androidwidgetlibrary.imageview.Effect_shade_ImageView;
import com.example.androidwidgetlibrary.slidingmenu2.SlidingMenu;
import com.kbeanie.imagechooser.api.ImageChooserManager;

import hirondelle.date4j.DateTime;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ClockingAct extends BaseFragActivity {
	private static final String TAG = "zj";
	/**
	 * Built by initSlidMenu in initView; the record calendar and the screens below are shown
	 * inside its content view.
	 */
	public SlidingMenu menu;
	/**
	 * Stored in mAppId during onCreate, so notification counts are looked up for this value.
	 */
	public final static int APP_ID_CLOCKING = 3;
	/**
	 * The SUB_ID values are read from the intent's "subId" extra to pick a starting screen: ONE
	 * opens leave, TWO extra work, THREE the record calendar, FIVE the waiting-approval list.
	 * SUB_ID_FOUR has no case in onCreate.
	 */
	public final static int SUB_ID_ONE = 10;
	public final static int SUB_ID_TWO = 11;
	public final static int SUB_ID_THREE = 12;
	public final static int SUB_ID_FOUR = 13;
	public final static int SUB_ID_FIVE = 14;
	/**
	 * The slide menu's list, filled by initMenuList; item positions follow the add order in
	 * getMenuBeans.
	 */
	private ListView menuListView;
	private ImageButton mBtnShowMenu;
	private Effect_shade_ImageView userimage;
	public AQuery mAQuery;
	public CalendarUtil mCalendarUtil;
	/**
	 * Pending date for the record calendar; set from a "date" extra and cleared by showRecord once
	 * the calendar has moved to it.
	 */
	public DateTime mCheckDate;
	/**
	 * A single-thread executor, so any tasks given to it run one at a time, in the order they were
	 * submitted.
	 */
	public ExecutorService mExecutorService;
	public ClockingHeadView mClockingHeadView;
	/**
	 * Each screen fragment is created on first use and kept for the activity's lifetime, so
	 * returning to a screen reuses the same instance and whatever data it already loaded.
	 */
	private Fragment mWorkRecordFragment,// 打卡记录
			mOverviewFragment,// 概况
			mExtraWorkFragment,// 加班记录
			mLeaveRecordFragment, // 请假记录
			mWaitMeApprovalListFragment,// 待我审批
			mTodayOutWorkListFragment,// 今日外勤
			mCheckInFragment,// 手机打卡
			mHaveBeenApprovalListFragment,// 我已审批的
			mCheckInOutwork,
			mOutworkApplyFragment;
	/**
	 * Member whose data the screens show. It starts at 0, and the apply buttons allow a new
	 * request only while it is still 0; choosing any member from the head view's list changes it.
	 */
	public int mCurrentMemberId;
	/**
	 * Recreated by takePicture1 and takePicture2 on every call, and by reinitializeImageChooser
	 * when a result arrives and none exists.
	 */
	public ImageChooserManager mImageChooserManager;

	/**
	 * Dispatches on resultCode before requestCode. RESULT_OK with request 291 or 294 is treated as
	 * a photo result, and result 999 is passed to the phone check-in fragment. Any other
	 * combination is ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case Activity.RESULT_OK:
			// Both accepted request codes are passed on as 294, the code every chooser in this
			// class is built with, so the manager accepts the result.
			if (requestCode == 291 || requestCode == 294) {
				onTakePictureResult(294, data);
			}
			break;
		// This cast expects mCheckInFragment to be a CheckInFragment2, which is how showCheckIn
		// creates it.
		case 999:
			((CheckInFragment2) mCheckInFragment).onFragmentResult(data);
			break;
		default:
			break;
		}
	}

	/**
	 * Hands a picture result to the chooser, which then reports to whichever fragment was set as
	 * its listener.
	 */
	public void onTakePictureResult(int requestCode, Intent data) {
		// With no chooser in this instance, reinitializeImageChooser builds one that reports to
		// the phone check-in fragment.
		if (mImageChooserManager == null) {
			reinitializeImageChooser();
		}
		mImageChooserManager.submit(requestCode, data);
	}

	/**
	 * mAppId is set and any earlier ClockingAct is passed to ActivityManager.finishActivity before
	 * super.onCreate runs. The views must be bound before initListener attaches handlers to them,
	 * and the intent extras are read last, once the menu adapter exists for setSelectedItem.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		debug("ClockingAct onCreate");
		// onResume passes it to setNotificationCount to fill the menu counts.
		mAppId = APP_ID_CLOCKING;
		// Runs before super.onCreate, so it acts before BaseFragActivity's own onCreate runs for
		// this new instance.
		ActivityManager.getInstant().finishActivity(ClockingAct.class);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clocking_content_replace);
		mExecutorService = Executors.newSingleThreadExecutor();
		mAQuery = new AQuery(this);
		mCalendarUtil = new CalendarUtil();
		// initView creates the menu adapter and the record fragment that the subId branches below
		// rely on, so it must run first.
		initView();
		initListener();
		userimage = (Effect_shade_ImageView) getSlidChildView(R.id.contact_main_user);
		// The avatar is only looked up in AQuery's cache; when it is missing the image is left
		// unchanged and gets no click handler.
		Bitmap userbitmap = mAQuery.getCachedImage(GlobalVar.UserInfo.avatar);
		if (userbitmap != null) {
			userimage.setImageBitmap(userbitmap);
			userimage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ClockingAct.this, PersonInfoAct.class);
					intent.putExtra("isME", true);
					startActivityForResult(intent, 0);
				}
			});
		}
		// The selected menu positions match the add order in getMenuBeans: 0 record, 2 extra work,
		// 3 leave, 4 waiting approval, 5 already approved.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			int subID = bundle.getInt("subId", 0);
			// A bundle whose subId matches none of these cases, including a missing extra (0) or
			// SUB_ID_FOUR, switches in no fragment here.
			switch (subID) {
			case SUB_ID_ONE:
				showLeaveRecord();
				menuAdapter.setSelectedItem(3);
				break;
			case SUB_ID_TWO:
				showExtraWork();
				menuAdapter.setSelectedItem(2);
				break;
			case SUB_ID_THREE:
				// An empty or missing date leaves mCheckDate as it is, so the calendar opens on
				// its own default month.
				String date = bundle.getString("date", null);
				if (date != null && !date.equals("")) {
					mCheckDate = new DateTime(date);
				}
				showRecord();
				menuAdapter.setSelectedItem(0);
				break;
			case SUB_ID_FIVE:
				showApprovedList();
				menuAdapter.setSelectedItem(4);
				break;
			// The value 19 opens the already-approved list; it has no named constant.
			case 19:
				showHaveBeenApprrovedList();
				menuAdapter.setSelectedItem(5);
				break;
			default:
				break;
			}
		} else {
			// With no extras the record fragment is swapped in directly; the head view already
			// shows the record layout because initView set it up.
			changeFragment(R.id.sliding_content, mWorkRecordFragment);
		}
	}

	/**
	 * Both handlers use views found in initView, so this must run after it.
	 */
	private void initListener() {
		mBtnShowMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSlidmenuMenu();
			}
		});
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The highlight follows the list position, but the screen is chosen by matching
				// the item's text against the menu string resources. Reordering getMenuBeans
				// therefore keeps each item routing to its own screen, and an unmatched text only
				// moves the highlight.
				menuAdapter.setSelectedItem(position);
				SlideMenuBean item = (SlideMenuBean) parent.getAdapter().getItem(position);
				if (getString(R.string.clocking_overview).equals(item.getContent())) {
					showOverview();
				} else if (getString(R.string.clocking_clocking_recode).equals(item.getContent())) {
					showRecord();
				} else if (getString(R.string.clocking_leave_recode).equals(item.getContent())) {
					showLeaveRecord();
				} else if (getString(R.string.clocking_extrawork_recode).equals(item.getContent())) {
					showExtraWork();
				} else if (getString(R.string.clocking_wait_approved).equals(item.getContent())) {
					showApprovedList();
				} else if (getString(R.string.clocking_have_been_approved).equals(item.getContent())) {
					showHaveBeenApprrovedList();
				} else if (getString(R.string.clocking_today_out_work).equals(item.getContent())) {
					showToday();
				} else if (getString(R.string.clocking_check_in).equals(item.getContent())) {
					showCheckIn();
				} else if (getString(R.string.clocking_check_in_outwork).equals(item.getContent())) {
					showCheckInOutwork();
				} else if (getString(R.string.clocking_outwork_apply).equals(item.getContent())) {
					showOutworkApply();
				}
			}
		});
	}

	/**
	 * menuAdapter and menuBeans come from BaseFragActivity; getMenuBeans appends to menuBeans, so
	 * it is meant to run once, from here.
	 */
	private void initMenuList(ListView listView) {
		menuAdapter = new Menu_Adapter(this, getMenuBeans());
		listView.setAdapter(menuAdapter);
	}

	private void initView() {
		mBtnShowMenu = (ImageButton) findViewById(R.id.micro_chat_icon_left);
		mClockingHeadView = (ClockingHeadView) findViewById(R.id.clocking_headview);
		menu = initSlidMenu();
		// Marks the content container as an ignored view of the sliding menu, so gestures over the
		// fragments are not taken as menu swipes.
		menu.addIgnoredView(findViewById(R.id.sliding_content));
		menuListView = (ListView) getSlidChildView(R.id.menu_list);
		initMenuList(menuListView);
		// Created here, not lazily in showRecord, because onCreate's no-extras path and the member
		// listener below both use this fragment before any menu click.
		if (mWorkRecordFragment == null) {
			mWorkRecordFragment = new WorkRecordFragment();
		}
		// Sets up the head view the same way showRecord does, for the default record screen.
		mClockingHeadView.setMemberNameToTitle();
		mClockingHeadView.hideRightButton();
		mClockingHeadView.showArrow();
		// Choosing a member clears the record fragment's day, month and point maps and the
		// calendar's background dates, redraws the calendar, and then reloads. Without the
		// clearing, marks from the previous member would stay beside the new member's data.
		mClockingHeadView.setOnMemberListItemClickListener(new ClockingHeadView.OnMemberListItemClickListener() {
			@Override
			public void OnItemClick(AdapterView<?> parent, View view, int position, long id) {
				Person item = (Person) ((ClockingHeadView.Adapter) parent.getAdapter()).getItem(position);
				mCurrentMemberId = item.getMember_id();
				((WorkRecordFragment) mWorkRecordFragment).mWorkRecordMap.clear();
				if (((WorkRecordFragment) mWorkRecordFragment).monthWorkRecordMap != null) {
					((WorkRecordFragment) mWorkRecordFragment).monthWorkRecordMap.clear();
				}
				((WorkRecordFragment) mWorkRecordFragment).mPointMap.clear();
				mCalendarUtil.clearBackgroundDates();
				mCalendarUtil.caldroidFragment.notifyDataChange();
				((WorkRecordFragment) mWorkRecordFragment).loadData();
			}
		});
	}

	/**
	 * Builds a chooser like takePicture1 (request 294, folder "ProjectK/check_in") and calls
	 * reinitialize on that folder, so a result arriving without a chooser is still handled. Its
	 * listener is always the phone check-in fragment, even if takePicture2 started the capture.
	 */
	private void reinitializeImageChooser() {
		mImageChooserManager = new ImageChooserManager(this, 294, "ProjectK/check_in", true);
		mImageChooserManager.setImageChooserListener((CheckInFragment2) mCheckInFragment);
		mImageChooserManager.reinitialize("ProjectK/check_in");
	}

	/**
	 * Same pattern as the other show methods: create the fragment once, set a fixed title with no
	 * member arrow or right button, swap the content and show it.
	 */
	private void showApprovedList() {
		if (mWaitMeApprovalListFragment == null) {
			mWaitMeApprovalListFragment = new WaitMeApprovalListFragment();
		}
		mClockingHeadView.setTitleText(getResources().getString(R.string.clocking_wait_approved));
		mClockingHeadView.setInitVisible(false);
		mClockingHeadView.hideRightButton();
		mClockingHeadView.hideArrow();
		changeFragment(R.id.sliding_content, mWaitMeApprovalListFragment);
		showSlidmenuContent(true);
	}

	/**
	 * The right button becomes a confirm button whose listener replaces any earlier one, and it
	 * checks the fragment's state in order before submitting.
	 */
	private void showCheckIn() {
		if (mCheckInFragment == null) {
			mCheckInFragment = new CheckInFragment2();
		}
		mClockingHeadView.setTitleText(getResources().getString(R.string.clocking_check_in));
		mClockingHeadView.setInitVisible(false);
		mClockingHeadView.showRightButton();
		mClockingHeadView.hideArrow();
		mClockingHeadView.mRightIcon.setImageResource(R.drawable.icon_btn_confrim_btn_selector);
		mClockingHeadView.mRightIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckInFragment2 checkInFragment = (CheckInFragment2) mCheckInFragment;
				// Checks stop at the first failure, each with its own toast: location, then
				// address loaded, then place choice and distance, then photo, then network.
				if (!checkInFragment.IS_LOCATION_SUCCESS) {
					Toast.makeText(ClockingAct.this, "亲，定位成功后才能打卡", Toast.LENGTH_LONG).show();
				} else if (checkInFragment.mAddress == null) {
					Toast.makeText(ClockingAct.this, "亲，请等待加载完成", Toast.LENGTH_LONG).show();
				} else {
					// Place choice and distance are checked only when the address lists check-in
					// places; with an empty or null list the check goes straight to the photo and
					// network tests.
					if (checkInFragment.mAddress.getPlace_list() != null && checkInFragment.mAddress.getPlace_list().size() != 0) {
						if (checkInFragment.mPlace == null) {
							Toast.makeText(ClockingAct.this, "亲，请选择一个打卡位置再打卡", Toast.LENGTH_LONG).show();
						} else if (checkInFragment.mPlace.getDistance() > checkInFragment.mAddress.getCheckin_distance()) {
							Intent intent = new Intent(ClockingAct.this, ConfirmDialog.class);
							intent.putExtra("distance", "抱歉！请到预设范围" + checkInFragment.mAddress.getCheckin_distance() + "米内重新打卡");
							startActivity(intent);
						} else if (checkInFragment.mAddress.getNeed_take_photo() == 1 && (checkInFragment.mImageFile == null || checkInFragment.mImageFile.length() == 0)) {
							Toast.makeText(ClockingAct.this, "亲，请点击上方拍照按钮拍照后再打卡", Toast.LENGTH_LONG).show();
						} else {
							// submit runs only after the network check passes; otherwise a toast
							// is shown and nothing is sent.
							if (Basic_Util.isNetworkConnected(ClockingAct.this)) {
								checkInFragment.submit();
							} else {
								Toast.makeText(ClockingAct.this, "网络未连接!", Toast.LENGTH_LONG).show();
							}
						}
					} else {
						if (checkInFragment.mAddress.getNeed_take_photo() == 1 && (checkInFragment.mImageFile == null || checkInFragment.mImageFile.length() == 0)) {
							Toast.makeText(ClockingAct.this, "亲，请点击上方拍照按钮拍照后再打卡", Toast.LENGTH_LONG).show();
						} else {
							if (Basic_Util.isNetworkConnected(ClockingAct.this)) {
								checkInFragment.submit();
							} else {
								Toast.makeText(ClockingAct.this, "网络未连接!", Toast.LENGTH_LONG).show();
							}
						}
					}
				}
			}
		});
		changeFragment(R.id.sliding_content, mCheckInFragment);
		showSlidmenuContent(true);
	}

	/**
	 * Field check-in screen. Its confirm button checks only location, the outwork photo flag and
	 * the network, with no address, place or distance tests.
	 */
	private void showCheckInOutwork() {
		if (mCheckInOutwork == null) {
			mCheckInOutwork = new OutworkCheckInFragment();
		}
		mClockingHeadView.setTitleText(getResources().getString(R.string.clocking_check_in_outwork));
		mClockingHeadView.setInitVisible(false);
		mClockingHeadView.showRightButton();
		mClockingHeadView.hideArrow();
		mClockingHeadView.mRightIcon.setImageResource(R.drawable.icon_btn_confrim_btn_selector);
		mClockingHeadView.mRightIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OutworkCheckInFragment checkInFragment = (OutworkCheckInFragment) mCheckInOutwork;
				// Unlike showCheckIn, this reads mAddress without first testing it for null.
				if (!checkInFragment.IS_LOCATION_SUCCESS) {
					Toast.makeText(ClockingAct.this, "亲，定位成功后才能打卡", Toast.LENGTH_LONG).show();
				} else if (checkInFragment.mAddress.getOutwork_need_take_photo() == 1 && (checkInFragment.mImageFile == null || checkInFragment.mImageFile.length() == 0)) {
					Toast.makeText(ClockingAct.this, "亲，请点击拍照按钮拍照后再打卡", Toast.LENGTH_LONG).show();
				} else {
					if (Basic_Util.isNetworkConnected(ClockingAct.this)) {
						checkInFragment.submit();
					} else {
						Toast.makeText(ClockingAct.this, "网络未连接!", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		changeFragment(R.id.sliding_content, mCheckInOutwork);
		showSlidmenuContent(true);
	}

	/**
	 * Extra-work screen. The title follows the selected member, the right button opens the apply
	 * form, and the member list reloads this fragment.
	 */
	private void showExtraWork() {
		if (mExtraWorkFragment == null) {
			mExtraWorkFragment = new ExtraWorkFragment();
		}
		mClockingHeadView.setMemberNameToTitle();
		mClockingHeadView.setInitVisible(true);
		mClockingHeadView.mRightIcon.setImageResource(R.drawable.icon_xie_xml);
		mClockingHeadView.showRightButton();
		mClockingHeadView.showArrow();
		mClockingHeadView.mRightIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only while mCurrentMemberId is still 0 may the user apply; once another member
				// is chosen the apply form is refused with a toast.
				if (mCurrentMemberId == 0) {
					Intent intent = new Intent(ClockingAct.this, ExtraWorkApply.class);
					startActivity(intent);
				} else {
					Toast.makeText(ClockingAct.this, "不能代人申请加班", Toast.LENGTH_LONG).show();
				}
			}
		});
		// Replaces the head view's member listener, so member choices now reload this fragment
		// instead of the one shown before.
		mClockingHeadView.setOnMemberListItemClickListener(new ClockingHeadView.OnMemberListItemClickListener() {
			@Override
			public void OnItemClick(AdapterView<?> parent, View view, int position, long id) {
				Person item = (Person) ((ClockingHeadView.Adapter) parent.getAdapter()).getItem(position);
				// The year and apply lists are cleared before loadData, so rows from the previous
				// member are not mixed with the new ones; setProgress is called last.
				mCurrentMemberId = item.getMember_id();
				((ExtraWorkFragment) mExtraWorkFragment).mYears.clear();
				((ExtraWorkFragment) mExtraWorkFragment).mApplies.clear();
				((ExtraWorkFragment) mExtraWorkFragment).loadData(mCurrentMemberId);
				((ExtraWorkFragment) mExtraWorkFragment).setProgress();
			}
		});
		changeFragment(R.id.sliding_content, mExtraWorkFragment);
		showSlidmenuContent(true);
	}

	/**
	 * Already-approved list; set up the same way as the waiting-approval list, with a fixed title.
	 */
	private void showHaveBeenApprrovedList() {
		if (mHaveBeenApprovalListFragment == null) {
			mHaveBeenApprovalListFragment = new HaveBeenApprovalListFragment();
		}
		mClockingHeadView.setTitleText(getResources().getString(R.string.clocking_have_been_approved));
		mClockingHeadView.setInitVisible(false);
		mClockingHeadView.hideRightButton();
		mClockingHeadView.hideArrow();
		changeFragment(R.id.sliding_content, mHaveBeenApprovalListFragment);
		showSlidmenuContent(true);
	}

	/**
	 * Leave screen. It mirrors showExtraWork but uses the leave fragment.
	 */
	private void showLeaveRecord() {
		if (mLeaveRecordFragment == null) {
			mLeaveRecordFragment = new LeaveFragment();
		}
		mClockingHeadView.setMemberNameToTitle();
		mClockingHeadView.setInitVisible(true);
		mClockingHeadView.mRightIcon.setImageResource(R.drawable.icon_xie_xml);
		mClockingHeadView.showRightButton();
		mClockingHeadView.showArrow();
		mClockingHeadView.mRightIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCurrentMemberId == 0) {
					Intent intent = new Intent(ClockingAct.this, ExtraWorkApply.class);
					// The same apply activity as extra work is opened, told apart by the flag
					// extra: 1 here, 5 for outwork apply, and no flag for extra work.
					intent.putExtra("flag", 1);
					startActivity(intent);
				} else {
					Toast.makeText(ClockingAct.this, "不能代人申请请假", Toast.LENGTH_LONG).show();
				}
			}
		});
		mClockingHeadView.setOnMemberListItemClickListener(new ClockingHeadView.OnMemberListItemClickListener() {
			@Override
			public void OnItemClick(AdapterView<?> parent, View view, int position, long id) {
				Person item = (Person) ((ClockingHeadView.Adapter) parent.getAdapter()).getItem(position);
				mCurrentMemberId = item.getMember_id();
				((LeaveFragment) mLeaveRecordFragment).mYears.clear();
				((LeaveFragment) mLeaveRecordFragment).mApplies.clear();
				((LeaveFragment) mLeaveRecordFragment).loadData(mCurrentMemberId);
				((LeaveFragment) mLeaveRecordFragment).setProgress();
			}
		});
		changeFragment(R.id.sliding_content, mLeaveRecordFragment);
		showSlidmenuContent(true);
	}

	/**
	 * Outwork-apply screen. Same layout as leave and extra work, opening the apply activity with
	 * flag 5.
	 */
	private void showOutworkApply() {
		if (mOutworkApplyFragment == null) {
			mOutworkApplyFragment = new OutworkApplyFragment();
		}
		mClockingHeadView.setMemberNameToTitle();
		mClockingHeadView.setInitVisible(true);
		mClockingHeadView.mRightIcon.setImageResource(R.drawable.icon_xie_xml);
		mClockingHeadView.showRightButton();
		mClockingHeadView.showArrow();
		mClockingHeadView.mRightIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCurrentMemberId == 0) {
					Intent intent = new Intent(ClockingAct.this, ExtraWorkApply.class);
					intent.putExtra("flag", 5);
					startActivity(intent);
				} else {
					Toast.makeText(ClockingAct.this, "不能代人申请", Toast.LENGTH_LONG).show();
				}
			}
		});
		mClockingHeadView.setOnMemberListItemClickListener(new ClockingHeadView.OnMemberListItemClickListener() {
			@Override
			public void OnItemClick(AdapterView<?> parent, View view, int position, long id) {
				Person item = (Person) ((ClockingHeadView.Adapter) parent.getAdapter()).getItem(position);
				mCurrentMemberId = item.getMember_id();
				((OutworkApplyFragment) mOutworkApplyFragment).mYears.clear();
				((OutworkApplyFragment) mOutworkApplyFragment).mApplies.clear();
				((OutworkApplyFragment) mOutworkApplyFragment).loadData(mCurrentMemberId);
				((OutworkApplyFragment) mOutworkApplyFragment).setProgress();
			}
		});
		changeFragment(R.id.sliding_content, mOutworkApplyFragment);
		showSlidmenuContent(true);
	}

	/**
	 * Overview screen: member title and arrow, no right button, and a member listener that clears
	 * the year and overview lists before reloading.
	 */
	private void showOverview() {
		if (mOverviewFragment == null) {
			mOverviewFragment = new OverviewFragment();
		}
		mClockingHeadView.setMemberNameToTitle();
		mClockingHeadView.hideRightButton();
		mClockingHeadView.setInitVisible(true);
		mClockingHeadView.showArrow();
		mClockingHeadView.setOnMemberListItemClickListener(new ClockingHeadView.OnMemberListItemClickListener() {
			@Override
			public void OnItemClick(AdapterView<?> parent, View view, int position, long id) {
				Person item = (Person) ((ClockingHeadView.Adapter) parent.getAdapter()).getItem(position);
				mCurrentMemberId = item.getMember_id();
				((OverviewFragment) mOverviewFragment).mYears.clear();
				((OverviewFragment) mOverviewFragment).mOverviews.clear();
				((OverviewFragment) mOverviewFragment).loadData(mCurrentMemberId);
				((OverviewFragment) mOverviewFragment).setProgress();
			}
		});
		changeFragment(R.id.sliding_content, mOverviewFragment);
		showSlidmenuContent(true);
	}

	/**
	 * Record calendar screen. It does not call setInitVisible, so that setting stays as the
	 * previous screen left it.
	 */
	private void showRecord() {
		if (mWorkRecordFragment == null) {
			mWorkRecordFragment = new WorkRecordFragment();
		}
		mClockingHeadView.setMemberNameToTitle();
		mClockingHeadView.hideRightButton();
		mClockingHeadView.showArrow();
		// Same reset-and-reload as the listener set in initView, installed again because other
		// screens replace the head view's member listener.
		mClockingHeadView.setOnMemberListItemClickListener(new ClockingHeadView.OnMemberListItemClickListener() {
			@Override
			public void OnItemClick(AdapterView<?> parent, View view, int position, long id) {
				Person item = (Person) ((ClockingHeadView.Adapter) parent.getAdapter()).getItem(position);
				mCurrentMemberId = item.getMember_id();
				((WorkRecordFragment) mWorkRecordFragment).mWorkRecordMap.clear();
				if (((WorkRecordFragment) mWorkRecordFragment).monthWorkRecordMap != null) {
					((WorkRecordFragment) mWorkRecordFragment).monthWorkRecordMap.clear();
				}
				((WorkRecordFragment) mWorkRecordFragment).mPointMap.clear();
				mCalendarUtil.clearBackgroundDates();
				mCalendarUtil.caldroidFragment.notifyDataChange();
				((WorkRecordFragment) mWorkRecordFragment).loadData();
			}
		});
		changeFragment(R.id.sliding_content, mWorkRecordFragment);
		showSlidmenuContent(true);
		// The date is applied only once the calendar fragment is shown, then cleared so later visits
		// do not jump back. Before that, mCheckDate is kept for the calendar to open on.
		if (mCheckDate != null && mCalendarUtil.caldroidFragment.isAdded()) {
			mCalendarUtil.moveToDateTime(mCheckDate);
			mCheckDate = null;
		}
	}

	/**
	 * Today's-outwork list with a fixed title and no member controls.
	 */
	private void showToday() {
		if (mTodayOutWorkListFragment == null) {
			mTodayOutWorkListFragment = new TodayOutWorkList();
		}
		mClockingHeadView.setTitleText(getResources().getString(R.string.clocking_today_out_work));
		mClockingHeadView.setInitVisible(false);
		mClockingHeadView.hideRightButton();
		mClockingHeadView.hideArrow();
		changeFragment(R.id.sliding_content, mTodayOutWorkListFragment);
		showSlidmenuContent(true);
	}

	/**
	 * Builds the ten menu entries. The add order below, not the creation order, sets their list
	 * positions: record 0, overview 1, extra work 2, leave 3, waiting approval 4, already approved
	 * 5, today's outwork 6, phone check-in 7, outwork check-in 8, outwork apply 9.
	 */
	public List<SlideMenuBean> getMenuBeans() {
		SlideMenuBean overview = new SlideMenuBean();
		overview.setContent(getString(R.string.clocking_overview));
		overview.setDrawable(getResources().getDrawable(R.drawable.clock_gaikuang));
		SlideMenuBean recodeClocking = new SlideMenuBean();
		recodeClocking.setContent(getResources().getString(R.string.clocking_clocking_recode));
		recodeClocking.setDrawable(getResources().getDrawable(R.drawable.clock_kaoqinjilu));
		// The message IDs equal the subId constants of the screens they open: record 12
		// (SUB_ID_THREE), extra work 11, leave 10, waiting approval 14. Entries without one are
		// set to no message ID.
		recodeClocking.setMessageAppID("12");
		SlideMenuBean extraWork = new SlideMenuBean();
		extraWork.setContent(getResources().getString(R.string.clocking_extrawork_recode));
		extraWork.setDrawable(getResources().getDrawable(R.drawable.clock_recording));
		extraWork.setMessageAppID("11");
		SlideMenuBean laeve = new SlideMenuBean();
		laeve.setContent(getResources().getString(R.string.clocking_leave_recode));
		laeve.setDrawable(getResources().getDrawable(R.drawable.clock_recording));
		laeve.setMessageAppID("10");
		SlideMenuBean approved = new SlideMenuBean();
		approved.setContent(getResources().getString(R.string.clocking_wait_approved));
		approved.setDrawable(getResources().getDrawable(R.drawable.clock_daiwopifu));
		approved.setMessageAppID("14");
		SlideMenuBean haveBeenApprove = new SlideMenuBean();
		haveBeenApprove.setContent(getResources().getString(R.string.clocking_have_been_approved));
		haveBeenApprove.setDrawable(getResources().getDrawable(R.drawable.clock_woyipifu));
		SlideMenuBean todayOutwork = new SlideMenuBean();
		todayOutwork.setContent(getResources().getString(R.string.clocking_today_out_work));
		todayOutwork.setDrawable(getResources().getDrawable(R.drawable.clock_outwork));
		SlideMenuBean checkin = new SlideMenuBean();
		checkin.setContent(getResources().getString(R.string.clocking_check_in));
		checkin.setDrawable(getResources().getDrawable(R.drawable.clock_shoujidaka));
		SlideMenuBean checkin2 = new SlideMenuBean();
		checkin2.setContent(getResources().getString(R.string.clocking_check_in_outwork));
		checkin2.setDrawable(getResources().getDrawable(R.drawable.clock_shoujidaka));
		SlideMenuBean apply = new SlideMenuBean();
		apply.setContent(getResources().getString(R.string.clocking_outwork_apply));
		apply.setDrawable(getResources().getDrawable(R.drawable.icon_faqiliucheng));
		menuBeans.add(recodeClocking);
		menuBeans.add(overview);
		menuBeans.add(extraWork);
		menuBeans.add(laeve);
		menuBeans.add(approved);
		menuBeans.add(haveBeenApprove);
		menuBeans.add(todayOutwork);
		menuBeans.add(checkin);
		menuBeans.add(checkin2);
		menuBeans.add(apply);
		return menuBeans;
	}

	/**
	 * Handles a new intent sent to the running activity. setIntent makes getIntent return it, and
	 * its date, if any, is kept for the calendar.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		debug("ClockingAct onNewIntent");
		setIntent(intent);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			int subID = bundle.getInt("subId", 0);
			// Only SUB_ID_THREE is read here; whatever the subId, the record screen is shown and
			// menu position 0 is highlighted.
			switch (subID) {
			case SUB_ID_THREE:
				String date = bundle.getString("date", null);
				if (date != null && !date.equals("")) {
					mCheckDate = new DateTime(date);
				}
				break;

			default:
				break;
			}
		}
		// If the calendar fragment is not yet added, showRecord keeps mCheckDate pending rather
		// than moving now.
		showRecord();
		menuAdapter.setSelectedItem(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		debug("ClockingAct onDestroy");
	}

	/**
	 * Refreshes the menu's notification counts on every resume, then notifies the adapter so the
	 * list redraws them before super.onResume.
	 */
	@Override
	protected void onResume() {
		debug("ClocingAct onResume");
		mNotificationUtil.setNotificationCount(mAppId, menuBeans);
		menuAdapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Starts photo capture for the phone check-in fragment. A new chooser with request code 294 is
	 * built on every call, and its result comes back through onActivityResult.
	 */
	public void takePicture1() {
		mImageChooserManager = new ImageChooserManager(this, 294, "ProjectK/check_in", true);
		mImageChooserManager.setImageChooserListener((CheckInFragment2) mCheckInFragment);
		try {
			// Any exception from choose is only printed, so a failed launch leaves no picture and
			// shows the user nothing.
			mImageChooserManager.choose();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as takePicture1, but the field check-in fragment is the listener that receives the
	 * chosen image.
	 */
	public void takePicture2() {
		mImageChooserManager = new ImageChooserManager(this, 294, "ProjectK/check_in", true);
		mImageChooserManager.setImageChooserListener((OutworkCheckInFragment) mCheckInOutwork);
		try {
			mImageChooserManager.choose();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
