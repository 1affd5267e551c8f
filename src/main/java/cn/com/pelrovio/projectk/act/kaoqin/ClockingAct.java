/*
 * Hosts the attendance screens: a sliding side menu lists them, and picking one swaps the matching
 * fragment into the sliding_content container and reconfigures the shared ClockingHeadView (title,
 * right button, arrow, member picker). Fragments are created lazily and kept in fields, so
 * returning to a screen reuses the same instance and its state. The launch intent's subId extra
 * chooses the first screen in onCreate, while onNewIntent always lands on the work record screen,
 * optionally carrying a date through mCheckDate to a calendar. The two check-in screens run a
 * chain of checks before calling the fragment's submit.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

import android.annotation.SuppressLint;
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

import hirondelle.date4j.DateTime;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ClockingAct extends BaseFragActivity {
	private static final String TAG = "zj";
	/**
	 * Copied into mAppId in onCreate and later passed with menuBeans to the notification count
	 * update in onResume.
	 */
	public static final int APP_ID = 23;
	private static final boolean DEBUG = true;
	/**
	 * Values matched against the intent's "subId" extra in onCreate; ONE, TWO, THREE and FIVE also
	 * appear as the string message app IDs of the leave, extra work, record and approval menu
	 * items.
	 */
	public static final int SUB_ID_ONE = 75;
	public static final int SUB_ID_TWO = 76;
	public static final int SUB_ID_THREE = 77;
	public static final int SUB_ID_FOUR = 78;
	public static final int SUB_ID_FIVE = 80;
	public static final int SUB_ID_SIX = 79;
	public static final int SUB_ID_SEVEN = 92;

	private ListView menuListView;
	private Fragment mWorkRecordFragment;
	private Fragment mOverviewFragment;
	private Fragment mExtraWorkFragment;
	private Fragment mCheckInFragment;
	private Fragment mTodayOutWorkListFragment;
	private Fragment mWaitMeApprovalListFragment;
	private Fragment mWorkPlanFragment;
	private Fragment mHaveBeenApprovalListFragment;
	public ClockingHeadView mClockingHeadView;
	/**
	 * Stays 0 until a member is picked in the head view; the apply buttons only open a form while
	 * it is still 0.
	 */
	public int mCurrentMemberId;
	/**
	 * Pending date from an intent; showRecord and showWorkPlan move their calendar to it and clear
	 * it, but only once that calendar's caldroidFragment exists.
	 */
	public DateTime mCheckDate;
	public AQuery mAQuery;
	/**
	 * A single-thread executor, so work submitted to it runs one task at a time in submission
	 * order.
	 */
	public ExecutorService mExecutorService;
	/**
	 * Separate helpers for the record and plan calendars, so moving one calendar never shifts the
	 * other.
	 */
	public CalendarUtil mRecordCalendarUtil;
	public CalendarUtil mPlanCalendarUtil;
	private Fragment mOutworkApplyFragment;
	public SlidingMenu menu;
	private Fragment mLeaveRecordFragment;
	private Effect_shade_ImageView userimage;
	private ImageButton mBtnShowMenu;
	private Fragment mCheckInOutwork;

	/**
	 * Must run after initView, because both listeners are attached to views that initView looks
	 * up.
	 */
	private void initListener() {
		mBtnShowMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSlidmenuMenu();
			}
		});

		// Routes by comparing the clicked bean's text with the same string resources getMenuBeans
		// used to build it, so labels and routing stay in step; text matching no branch only
		// changes the highlighted item.
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The highlight is set before dispatch, so it moves even when no branch matches.
				menuAdapter.setSelectedItem(position);
				SlideMenuBean infoBean = (SlideMenuBean) parent.getAdapter()
						.getItem(position);
				if (getString(R.string.clocking_overview).equals(
						infoBean.getContent())) {
					showOverview();
				} else if (getString(R.string.clocking_clocking_recode)
						.equals(infoBean.getContent())) {
					showRecord();
				} else if (getString(R.string.clocking_leave_recode).equals(
						infoBean.getContent())) {
					showLeaveRecord();
				} else if (getString(R.string.clocking_extrawork_recode)
						.equals(infoBean.getContent())) {
					showExtraWork();
				} else if (getString(R.string.clocking_wait_approved).equals(
						infoBean.getContent())) {
					showApprovedList();
				} else if (getString(R.string.clocking_have_been_approved)
						.equals(infoBean.getContent())) {
					showHaveBeenApprrovedList();
				}

				else if (getString(R.string.clocking_today_out_work).equals(
						infoBean.getContent())) {
					showToday();
				} else if (getString(R.string.clocking_check_in).equals(
						infoBean.getContent())) {
					showCheckIn();
				} else if (getString(R.string.clocking_check_in_outwork)
						.equals(infoBean.getContent())) {
					showCheckInOutwork();
				} else if (getString(R.string.clocking_outwork_apply).equals(
						infoBean.getContent())) {
					showOutworkApply();
				} else if (getString(R.string.clocking_work_plan).equals(
						infoBean.getContent())) {
					showWorkPlan();
				}
			}
		});
	}

	/**
	 * menuAdapter is the activity's field, so later calls to setSelectedItem and
	 * notifyDataSetChanged reach the adapter built here.
	 */
	private void initMenuList(ListView menuListView) {
		menuAdapter = new Menu_Adapter(this, getMenuBeans());
		menuListView.setAdapter(menuAdapter);
	}

	/**
	 * initSlidMenu runs first because the menu list is then fetched through getSlidChildView
	 * rather than findViewById.
	 */
	private void initView() {
		mBtnShowMenu = (ImageButton) findViewById(R.id.micro_chat_icon_left);
		mClockingHeadView = (ClockingHeadView) findViewById(R.id.clocking_headview);
		menu = initSlidMenu();
		// Marks the fragment container as ignored by the SlidingMenu, so gestures inside the
		// content don't drag the menu open.
		menu.addIgnoredView(findViewById(R.id.sliding_content));

		menuListView = (ListView) getSlidChildView(R.id.menu_list);
		initMenuList(menuListView);
		// Created here so every onCreate branch that falls back to the record screen has a
		// fragment to pass to changeFragment.
		if (mWorkRecordFragment == null) {
			mWorkRecordFragment = new WorkRecordFragment();
		}
		mClockingHeadView.setMemberNameToTitle();
		mClockingHeadView.hideRightButton();
		mClockingHeadView.hideArrow();
	}

	/** 显示待我审批列表 */
	private void showApprovedList() {
		// Plain list screens like this one set a fixed title, turn the member picker off with
		// setInitVisible(false) and hide the right button and arrow.
		if (mWaitMeApprovalListFragment == null)
			mWaitMeApprovalListFragment = new WaitMeApprovalListFragment();
		mClockingHeadView.setTitleText(getResources().getString(
				R.string.clocking_wait_approved));
		mClockingHeadView.setInitVisible(false);
		mClockingHeadView.hideRightButton();
		mClockingHeadView.hideArrow();
		changeFragment(R.id.sliding_content, mWaitMeApprovalListFragment);
		showSlidmenuContent(true);
	}

	/** 显示打卡 */
	private void showCheckIn() {
		// The right button is rebound on every call, so whichever screen was shown last owns its
		// click handler.
		if (mCheckInFragment == null)
			mCheckInFragment = new CheckInFragment();
		mClockingHeadView.setTitleText(getResources().getString(
				R.string.clocking_check_in));
		mClockingHeadView.setInitVisible(false);
		mClockingHeadView.showRightButton();
		mClockingHeadView.hideArrow();
		mClockingHeadView.mRightIcon
				.setImageResource(R.drawable.icon_btn_confrim_btn_selector);
		mClockingHeadView.mRightIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order and the first failure shows a message and stops: location
				// must have succeeded, mAddress must be loaded, a preset place must be chosen and
				// in range when a place list exists, a photo must be taken when required, and the
				// network must be up.
				CheckInFragment checkInFragment = (CheckInFragment) mCheckInFragment;
				// 没定好位
				if (!checkInFragment.IS_LOCATION_SUCCESS) {
					Toast.makeText(ClockingAct.this, "\u4eb2\uff0c\u5b9a\u4f4d\u6210\u529f\u540e\u624d\u80fd\u6253\u5361",
							Toast.LENGTH_LONG).show();
				}
				// 没获取到默认数据
				else if (checkInFragment.mAddress == null) {
					Toast.makeText(ClockingAct.this, "\u4eb2\uff0c\u8bf7\u7b49\u5f85\u5237\u65b0\u5b8c\u6210",
							Toast.LENGTH_LONG).show();
				} else {
					// 有预设打卡位置列表时需选择位置并在范围内
					if (checkInFragment.mAddress.getPlace_list() != null && checkInFragment.mAddress.getPlace_list().size() != 0) {
						// 没有选择打卡位置
						if (checkInFragment.mPlace == null) {
							Toast.makeText(ClockingAct.this, "\u4eb2\uff0c\u8bf7\u9009\u62e9\u4e00\u4e2a\u6253\u5361\u4f4d\u7f6e\u518d\u6253\u5361",
									Toast.LENGTH_LONG).show();
							return;
						}
						// 不再设置范围内
						if (checkInFragment.mPlace.getDistance() > checkInFragment.mAddress.getCheckin_distance()) {
							Intent intent = new Intent(ClockingAct.this,
									ConfirmDialog.class);
							intent.putExtra("distance", "\u62b1\u6b49\uff01\u8bf7\u5230\u9884\u8bbe\u8303\u56f4"
									+ checkInFragment.mAddress.getCheckin_distance()
									+ "\u7c73\u5185\u91cd\u65b0\u6253\u5361");
							startActivity(intent);
							return;
						}
					}
					// no picture
					if (checkInFragment.mAddress.getNeed_take_photo() == 1
							&& ((checkInFragment.mImageFile == null)|| (checkInFragment.mImageFile.length() == 0))) {
						
						Toast.makeText(ClockingAct.this, "\u4eb2\uff0c\u8bf7\u70b9\u51fb\u4e0b\u65b9\u62cd\u7167\u6309\u94ae\u62cd\u7167\u540e\u518d\u6253\u5361",
								Toast.LENGTH_LONG).show();
					} else {
						if (!Basic_Util.isNetworkConnected(ClockingAct.this)) {
							Toast.makeText(ClockingAct.this, "\u7f51\u7edc\u672a\u8fde\u63a5!",
									Toast.LENGTH_LONG).show();
						} else {
							checkInFragment.submit();
						}
					}
				}
			}
		});
		changeFragment(R.id.sliding_content, mCheckInFragment);
		showSlidmenuContent(true);
	}
	
	// 外勤打卡
	private void showCheckInOutwork() {
		// Same check sequence as showCheckIn, minus the preset place and range step.
		if (mCheckInOutwork == null)
			mCheckInOutwork = new OutworkCheckInFragment();
		mClockingHeadView.setTitleText(getResources().getString(
				R.string.clocking_check_in_outwork));
		mClockingHeadView.setInitVisible(false);
		mClockingHeadView.showRightButton();
		mClockingHeadView.hideArrow();
		mClockingHeadView.mRightIcon
				.setImageResource(R.drawable.icon_btn_confrim_btn_selector);
		mClockingHeadView.mRightIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OutworkCheckInFragment checkInFragment = (OutworkCheckInFragment) mCheckInOutwork;
				// 没定好位
				if (!checkInFragment.IS_LOCATION_SUCCESS) {
					Toast.makeText(ClockingAct.this, "\u4eb2\uff0c\u5b9a\u4f4d\u6210\u529f\u540e\u624d\u80fd\u6253\u5361",
							Toast.LENGTH_LONG).show();
				}
				// no picture
				else if (checkInFragment.mAddress.getNeed_take_photo() == 1
						&& ((checkInFragment.mImageFile == null)|| (checkInFragment.mImageFile.length() == 0))) {
					Toast.makeText(ClockingAct.this, "\u4eb2\uff0c\u8bf7\u70b9\u51fb\u4e0b\u65b9\u62cd\u7167\u6309\u94ae\u62cd\u7167\u540e\u518d\u6253\u5361",
							Toast.LENGTH_LONG).show();
				} else {
					if (!Basic_Util.isNetworkConnected(ClockingAct.this)) {
						Toast.makeText(ClockingAct.this, "\u7f51\u7edc\u672a\u8fde\u63a5!",
								Toast.LENGTH_LONG).show();
					} else {
						checkInFragment.submit();
					}
				}
			}
		});
		changeFragment(R.id.sliding_content, mCheckInOutwork);
		showSlidmenuContent(true);
	}

	/** 显示加班 */
	private void showExtraWork() {
		// Member-based screens show the member name as title, turn the picker on and show the
		// arrow and a write button.
		if (mExtraWorkFragment == null)
			mExtraWorkFragment = new ExtraWorkFragment();
		mClockingHeadView.setMemberNameToTitle();
		mClockingHeadView.setInitVisible(true);
		mClockingHeadView.mRightIcon.setImageResource(R.drawable.icon_xie_xml);
		mClockingHeadView.showRightButton();
		mClockingHeadView.showArrow();
		mClockingHeadView.mRightIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The apply form opens only while mCurrentMemberId is 0; once another member is
				// chosen a toast appears instead.
				if (mCurrentMemberId == 0) {
					startActivity(new Intent(ClockingAct.this,
							ExtraWorkApply.class));
				} else {
					Toast.makeText(ClockingAct.this, "\u4e0d\u80fd\u4ee3\u4eba\u7533\u8bf7\u52a0\u73ed",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		mClockingHeadView
				.setOnMemberListItemClickListener(new ClockingHeadView.OnMemberListItemClickListener() {
					@Override
					public void OnItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Picking a member stores the id, empties the fragment's year and apply
						// lists, then reloads for that id and calls setProgress.
						Person person = (Person) ((ClockingHeadView.Adapter) parent
								.getAdapter()).getItem(position);
						mCurrentMemberId = person.getMember_id();
						ExtraWorkFragment fragment = (ExtraWorkFragment) mExtraWorkFragment;
						fragment.mYears.clear();
						fragment.mApplies.clear();
						fragment.loadData(mCurrentMemberId);
						fragment.setProgress();
					}
				});
		changeFragment(R.id.sliding_content, mExtraWorkFragment);
		showSlidmenuContent(true);
	}

	/** 显示我已审批列表 */
	private void showHaveBeenApprrovedList() {
		// Same fixed-title setup as the other list screens, with no member picker.
		if (mHaveBeenApprovalListFragment == null)
			mHaveBeenApprovalListFragment = new HaveBeenApprovalListFragment();
		mClockingHeadView.setTitleText(getResources().getString(
				R.string.clocking_have_been_approved));
		mClockingHeadView.setInitVisible(false);
		mClockingHeadView.hideRightButton();
		mClockingHeadView.hideArrow();
		changeFragment(R.id.sliding_content, mHaveBeenApprovalListFragment);
		showSlidmenuContent(true);
	}

	/**
	 * Mirrors showExtraWork, but the apply form is opened with "flag" 1 and the picker reloads the
	 * LeaveFragment.
	 */
	private void showLeaveRecord() {
		if (mLeaveRecordFragment == null)
			mLeaveRecordFragment = new LeaveFragment();
		mClockingHeadView.setMemberNameToTitle();
		mClockingHeadView.setInitVisible(true);
		mClockingHeadView.mRightIcon.setImageResource(R.drawable.icon_xie_xml);
		mClockingHeadView.showRightButton();
		mClockingHeadView.showArrow();
		mClockingHeadView.mRightIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCurrentMemberId == 0) {
					Intent intent = new Intent(ClockingAct.this,
							ExtraWorkApply.class);
					// ExtraWorkApply is shared by several screens and told apart by this extra:
					// none for extra work, 1 here, 5 for outwork apply.
					intent.putExtra("flag", 1);
					startActivity(intent);
				} else {
					Toast.makeText(ClockingAct.this, "\u4e0d\u80fd\u4ee3\u4eba\u7533\u8bf7\u8bf7\u5047",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		mClockingHeadView
				.setOnMemberListItemClickListener(new ClockingHeadView.OnMemberListItemClickListener() {
					@Override
					public void OnItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Person person = (Person) ((ClockingHeadView.Adapter) parent
								.getAdapter()).getItem(position);
						mCurrentMemberId = person.getMember_id();
						LeaveFragment fragment = (LeaveFragment) mLeaveRecordFragment;
						fragment.mYears.clear();
						fragment.mApplies.clear();
						fragment.loadData(mCurrentMemberId);
						fragment.setProgress();
					}
				});
		changeFragment(R.id.sliding_content, mLeaveRecordFragment);
		showSlidmenuContent(true);
	}

	/** 显示外勤申请 */
	private void showOutworkApply() {
		// Same member-based pattern as showExtraWork, opening ExtraWorkApply with "flag" 5.
		if (mOutworkApplyFragment == null){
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
					Intent intent = new Intent(ClockingAct.this,
							ExtraWorkApply.class);
					intent.putExtra("flag", 5);
					startActivity(intent);
				} else {
					Toast.makeText(ClockingAct.this, "\u4e0d\u80fd\u4ee3\u4eba\u7533\u8bf7",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		mClockingHeadView
				.setOnMemberListItemClickListener(new ClockingHeadView.OnMemberListItemClickListener() {
					@Override
					public void OnItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Person person = (Person) ((ClockingHeadView.Adapter) parent
								.getAdapter()).getItem(position);
						mCurrentMemberId = person.getMember_id();
						OutworkApplyFragment fragment = (OutworkApplyFragment) mOutworkApplyFragment;
						fragment.mYears.clear();
						fragment.mApplies.clear();
						fragment.loadData(mCurrentMemberId);
						fragment.setProgress();
					}
				});
		changeFragment(R.id.sliding_content, mOutworkApplyFragment);
		showSlidmenuContent(true);
	}

	/** 显示考勤概况 */
	private void showOverview() {
		// Has no right button, so only the member picker is wired; choosing a member clears mYears
		// and mOverviews before reloading.
		if (mOverviewFragment == null)
			mOverviewFragment = new OverviewFragment();
		mClockingHeadView.setMemberNameToTitle();
		mClockingHeadView.hideRightButton();
		mClockingHeadView.setInitVisible(true);
		mClockingHeadView.showArrow();
		mClockingHeadView
				.setOnMemberListItemClickListener(new ClockingHeadView.OnMemberListItemClickListener() {
					@Override
					public void OnItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Person person = (Person) ((ClockingHeadView.Adapter) parent
								.getAdapter()).getItem(position);
						mCurrentMemberId = person.getMember_id();
						OverviewFragment fragment = (OverviewFragment) mOverviewFragment;
						fragment.mYears.clear();
						fragment.mOverviews.clear();
						fragment.loadData(mCurrentMemberId);
						fragment.setProgress();
					}
				});
		changeFragment(R.id.sliding_content, mOverviewFragment);
		showSlidmenuContent(true);
	}

	/**
	 * The record screen takes the member name as title but hides the arrow, so no member picker is
	 * wired here.
	 */
	private void showRecord() {
		if (mWorkRecordFragment == null)
			mWorkRecordFragment = new WorkRecordFragment();
		mClockingHeadView.setMemberNameToTitle();
		mClockingHeadView.hideRightButton();
		mClockingHeadView.hideArrow();
		changeFragment(R.id.sliding_content, mWorkRecordFragment);
		showSlidmenuContent(true);
		// The date is consumed only once the calendar fragment exists; otherwise mCheckDate stays
		// set for a later call.
		if (mCheckDate != null && mRecordCalendarUtil.caldroidFragment != null) {
			mRecordCalendarUtil.moveToDateTime(mCheckDate);
			mCheckDate = null;
		}
	}

	/**
	 * Fixed-title list screen with no right button or member picker.
	 */
	private void showToday() {
		if (mTodayOutWorkListFragment == null)
			mTodayOutWorkListFragment = new TodayOutWorkList();
		mClockingHeadView.setTitleText(getResources().getString(
				R.string.clocking_today_out_work));
		mClockingHeadView.setInitVisible(false);
		mClockingHeadView.hideRightButton();
		mClockingHeadView.hideArrow();
		changeFragment(R.id.sliding_content, mTodayOutWorkListFragment);
		showSlidmenuContent(true);
	}

	/**
	 * Appends to the activity's menuBeans list and returns it; the order of the add calls sets the
	 * positions used by setSelectedItem in onCreate, e.g. record 0, overview 1, extra work 2,
	 * leave 3, approval 4, outwork apply 9.
	 */
	public List<SlideMenuBean> getMenuBeans() {
		SlideMenuBean menuBean_GaiKuang = new SlideMenuBean();
		menuBean_GaiKuang.setContent(getString(R.string.clocking_overview));
		menuBean_GaiKuang.setDrawable(getResources().getDrawable(
				R.drawable.clock_gaikuang));

		SlideMenuBean menuBean_CheckoutinRecode = new SlideMenuBean();
		menuBean_CheckoutinRecode.setContent(getResources().getString(
				R.string.clocking_clocking_recode));
		menuBean_CheckoutinRecode.setDrawable(getResources().getDrawable(
				R.drawable.clock_kaoqinjilu));

		// These string IDs equal the SUB_ID constants for the same screens (77 record, 76 extra
		// work, 75 leave, 80 approval), and the list is handed to setNotificationCount in
		// onResume.
		menuBean_CheckoutinRecode.setMessageAppID("77");

		SlideMenuBean menuBean_ExtraworkRecode = new SlideMenuBean();
		menuBean_ExtraworkRecode.setContent(getResources().getString(
				R.string.clocking_extrawork_recode));
		menuBean_ExtraworkRecode.setDrawable(getResources().getDrawable(
				R.drawable.clock_recording));
		menuBean_ExtraworkRecode.setMessageAppID("76");

		SlideMenuBean menuBean_LeaveRecord = new SlideMenuBean();
		menuBean_LeaveRecord.setContent(getResources().getString(
				R.string.clocking_leave_recode));
		menuBean_LeaveRecord.setDrawable(getResources().getDrawable(
				R.drawable.clock_recording));
		menuBean_LeaveRecord.setMessageAppID("75");

		SlideMenuBean menuBean_Approved = new SlideMenuBean();
		menuBean_Approved.setContent(getResources().getString(
				R.string.clocking_wait_approved));
		menuBean_Approved.setDrawable(getResources().getDrawable(
				R.drawable.clock_daiwopifu));
		menuBean_Approved.setMessageAppID("80");

		SlideMenuBean menuBean_HaveBeenApproved = new SlideMenuBean();
		menuBean_HaveBeenApproved.setContent(getResources().getString(
				R.string.clocking_have_been_approved));
		menuBean_HaveBeenApproved.setDrawable(getResources().getDrawable(
				R.drawable.clock_woyipifu));

		SlideMenuBean menuBean_OutWorkToday = new SlideMenuBean();
		menuBean_OutWorkToday.setContent(getResources().getString(
				R.string.clocking_today_out_work));
		menuBean_OutWorkToday.setDrawable(getResources().getDrawable(
				R.drawable.clock_outwork));

		SlideMenuBean checkIn = new SlideMenuBean();
		checkIn.setContent(getResources().getString(
				R.string.clocking_check_in));
		checkIn.setDrawable(getResources().getDrawable(
				R.drawable.clock_shoujidaka));
		
		SlideMenuBean checkInOutwork = new SlideMenuBean();
		checkInOutwork.setContent(getResources().getString(
				R.string.clocking_check_in_outwork));
		checkInOutwork.setDrawable(getResources().getDrawable(
				R.drawable.clock_shoujidaka));
		
		SlideMenuBean outworkApply = new SlideMenuBean();
		outworkApply.setContent(getResources().getString(
				R.string.clocking_outwork_apply));
		outworkApply.setDrawable(getResources().getDrawable(
				R.drawable.icon_faqiliucheng));

		SlideMenuBean planWork = new SlideMenuBean();
		planWork.setContent(getString(R.string.clocking_work_plan));
		planWork.setDrawable(getResources().getDrawable(R.drawable.icon_paiban));

		menuBeans.add(menuBean_CheckoutinRecode);
		menuBeans.add(menuBean_GaiKuang);
		menuBeans.add(menuBean_ExtraworkRecode);
		menuBeans.add(menuBean_LeaveRecord);
		menuBeans.add(menuBean_Approved);
		menuBeans.add(menuBean_HaveBeenApproved);
		menuBeans.add(menuBean_OutWorkToday);
		menuBeans.add(checkIn);
		menuBeans.add(checkInOutwork);
		menuBeans.add(outworkApply);

		// The work plan item is appended last, at index 10, only when this flag is 1; otherwise
		// the list has ten items.
		if (GlobalVar.UserInfo.IS_KAOQIN_DYNAMICALLY_MEMBER == 1) {
			menuBeans.add(planWork);
		}

		return menuBeans;
	}

	/**
	 * Setup order matters: mAppId is set before super.onCreate, the layout before any
	 * findViewById, and the executor, AQuery and calendar helpers before initView and
	 * initListener.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		debug("ClockingAct onCreate");
		mAppId = APP_ID;
		ActivityManager.getInstant().finishActivity(ClockingAct.class);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kaoqin_content_replace);
		mExecutorService = Executors.newSingleThreadExecutor();
		mAQuery = new AQuery(this);
		mRecordCalendarUtil = new CalendarUtil();
		mPlanCalendarUtil = new CalendarUtil();
		initView();
		initListener();

		userimage = (Effect_shade_ImageView) getSlidChildView(R.id.contact_main_user);
		// Only an already cached avatar is shown, and the avatar opens PersonInfoAct with "isME"
		// true only in that case; with no cached bitmap it stays unclickable.
		Bitmap bm = mAQuery.getCachedImage(GlobalVar.UserInfo.avatar);
		if (bm != null) {
			userimage.setImageBitmap(bm);
		
			userimage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ClockingAct.this, PersonInfoAct.class);
					intent.putExtra("isME", true);
					startActivityForResult(intent, 0);
				}
			});
		}

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// A missing "subId" reads as 0 and takes the default branch, which shows the record
			// fragment without the header setup that showRecord would do.
			int subId = bundle.getInt("subId", 0);
			switch (subId) {
			case 61:
			// Both 61 and SUB_ID_SEVEN open the work plan and highlight index 10, the position the
			// plan item takes when it is present.
			case SUB_ID_SEVEN:
				showWorkPlan();
				menuAdapter.setSelectedItem(10);
				break;
			case SUB_ID_ONE:
				showLeaveRecord();
				menuAdapter.setSelectedItem(3);
				break;
			case SUB_ID_TWO:
				showExtraWork();
				menuAdapter.setSelectedItem(2);
				break;
			case SUB_ID_SIX:
				showOutworkApply();
				menuAdapter.setSelectedItem(9);
				break;
			case SUB_ID_FIVE:
				showApprovedList();
				menuAdapter.setSelectedItem(4);
				break;
			case SUB_ID_THREE:
				// The record fragment is swapped in directly rather than through showRecord, so
				// mCheckDate stays set here and nothing in this branch moves the calendar.
				String date = bundle.getString("date", null);
				// An empty or missing date leaves mCheckDate unchanged, so no calendar move is
				// requested.
				if (date != null && !date.equals("")) {
					mCheckDate = new DateTime(date);
				}
				changeFragment(R.id.sliding_content, mWorkRecordFragment);
				menuAdapter.setSelectedItem(0);
				break;
			default:
				changeFragment(R.id.sliding_content, mWorkRecordFragment);
				break;
			}
		} else {
			changeFragment(R.id.sliding_content, mWorkRecordFragment);
		}

	}

	/**
	 * Only logs after the base teardown; the executor created in onCreate is not touched here.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		debug("ClockingAct onDestroy");
	}

	/**
	 * setIntent makes getIntent return the new intent; whatever subId it carries, the method
	 * always ends on the record screen at index 0, with SUB_ID_THREE only adding a date.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		debug("ClockingAct onNewIntent");
		setIntent(intent);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			int subId = bundle.getInt("subId", 0);
			String date;
			switch (subId) {
			case SUB_ID_THREE:
				date = bundle.getString("date", null);
				if (date != null && !date.equals("")) {
					mCheckDate = new DateTime(date);
				}
				break;
			}

		}
		// With a date from SUB_ID_THREE, showRecord moves the record calendar to it right away if
		// the calendar already exists.
		showRecord();
		menuAdapter.setSelectedItem(0);

	}

	/**
	 * Runs before super.onResume: counts are written into the menu beans, then the adapter is told
	 * to redraw so the changes show.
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
	 * Unlike the other screens this one is protected; like showRecord it applies a pending
	 * mCheckDate, here to the plan calendar, and clears it only once caldroidFragment exists.
	 */
	protected void showWorkPlan() {
		if (mWorkPlanFragment == null)
			mWorkPlanFragment = new WorkPlanFragment();
		mClockingHeadView.setMemberNameToTitle();
		mClockingHeadView.hideRightButton();
		mClockingHeadView.hideArrow();
		changeFragment(R.id.sliding_content, mWorkPlanFragment);
		showSlidmenuContent(true);
		if (mCheckDate != null && mPlanCalendarUtil.caldroidFragment != null) {
			mPlanCalendarUtil.moveToDateTime(mCheckDate);
			mCheckDate = null;
		}

	}

}
