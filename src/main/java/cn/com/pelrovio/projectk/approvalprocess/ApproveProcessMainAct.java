/*
 * Hosts the approval-process pages in a sliding-menu activity whose four-entry side menu switches
 * the content area between fragments. onCreate sets the layout, registers the activity with
 * ActivityManager, builds the avatar and menu, wires menu clicks, and then opens a first page
 * chosen by the "subId" extra. initMenuList must run before initListener and before any
 * changeFragment(int) call, because it assigns menuListView and menuAdapter, which both of them
 * use.
 */
package cn.com.pelrovio.projectk.approvalprocess;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.pelrovio.mobileoffice.act.R;
import cn.com.pelrovio.projectk.BaseFragActivity;
import cn.com.pelrovio.projectk.Menu_Adapter;
import cn.com.pelrovio.projectk.act.person.PersonInfoAct;
import cn.com.pelrovio.projectk.domain.SlideMenuBean;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.service.ActivityManager;

import com.androidquery.AQuery;
import com.example.androidwidgetlibrary.imageview.Effect_shade_ImageView;

import java.util.List;

/**
 * 审批流程主界面
 * 
 */
public class ApproveProcessMainAct extends BaseFragActivity {
	private Effect_shade_ImageView userimage;
	private ListView menuListView;
	/**
	 * Each stays null until its page is first selected; changeFragment(int) then creates it once
	 * and reuses that instance on later selections.
	 */
	private Fragment processesStartNew, myApproves, approveByMe, approvedByMe;

	AQuery mAq;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slidingmenu_content);
		ActivityManager.getInstant().saveActivity(this);
		mAq = new AQuery(this);

		initSlidMenu();
		initMenuList();
		initListener();

		// 根据入口的 subId 决定首先显示的页面
		int subId = getIntent().getIntExtra("subId", 0);
		// For example, subId 23 or 24 opens position 1 and 25 or 68 opens position 2. Any other
		// value, including the default 0 when the extra is missing, takes the default branch.
		switch (subId) {
		case 23:
		case 24:
			changeFragment(1);
			break;
		case 25 :
		case 68:
			changeFragment(2);
			break;
		// This calls the two-argument changeFragment directly, so it neither marks a menu item
		// selected nor calls showSlidmenuContent.
		default:
			processesStartNew = new ProcessesStartNewFg();
			changeFragment(R.id.sliding_content, processesStartNew);
			break;
		}
	}

	private void initListener() {
		// 菜单监听器
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				changeFragment(position);
			}
		});
	}

	/**
	 * 初始化左菜单
	 */
	private void initMenuList() {
		userimage = (Effect_shade_ImageView) getSlidChildView(R.id.contact_main_user);
		Bitmap bm_head = mAq
				.getCachedImage(GlobalVar.UserInfo.avatar);
		// The click handler is set only when getCachedImage returns a bitmap; otherwise no
		// listener is attached here.
		if (bm_head != null) {
			userimage.setImageBitmap(bm_head);
			userimage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent in = new Intent(ApproveProcessMainAct.this,
							PersonInfoAct.class);
					in.putExtra("isME", true);
					startActivityForResult(in, 0);
				}
			});
		}

		menuListView = (ListView) getSlidChildView(R.id.menu_list);
		menuAdapter = new Menu_Adapter(this, getMenuBeans());
		menuListView.setAdapter(menuAdapter);
	}

	/**
	 * 根据选择的菜单项切换界面
	 * 
	 * @param position
	 */
	public void changeFragment(int position) {
		// Positions follow the order built in getMenuBeans. An unknown position switches no page
		// but still sets the selected item and shows the content.
		switch (position) {
		case 0:
			// Opened from a feed entry, the start page was not made yet.
			if (processesStartNew == null) {
				processesStartNew = new ProcessesStartNewFg();
			}
			changeFragment(R.id.sliding_content, processesStartNew);
			break;
		case 1:
			if (myApproves == null) {
				myApproves = new ApproveListFg(0,
						R.string.approveprocess_start_record);
			}
			changeFragment(R.id.sliding_content, myApproves);
			break;
		case 2:
			if (approveByMe == null) {
				approveByMe = new ApproveListFg(
						1,
						R.string.approveprocess_approve_by_me);
			}
			changeFragment(R.id.sliding_content, approveByMe);
			break;
		case 3:
			if (approvedByMe == null) {
				approvedByMe = new ApproveListFg(
						2,
						R.string.approveprocess_approved_record);
			}
			changeFragment(R.id.sliding_content, approvedByMe);
			break;
		default:
			break;
		}
		menuAdapter.setSelectedItem(position);
		showSlidmenuContent(true);
	}

	/**
	 * Adds four entries to menuBeans and returns that same list. Their order must match the
	 * positions handled in changeFragment(int).
	 */
	public List<SlideMenuBean> getMenuBeans() {
		SlideMenuBean bean1 = new SlideMenuBean();
		bean1.setContent(getString(R.string.approveprocess_start_new));
		bean1.setDrawable(getResources().getDrawable(R.drawable.clock_daiwopifu));
		menuBeans.add(bean1);
		SlideMenuBean bean2 = new SlideMenuBean();
		bean2.setContent(getString(R.string.approveprocess_start_record));
		bean2.setDrawable(getResources().getDrawable(R.drawable.clock_recording));
		menuBeans.add(bean2);
		SlideMenuBean bean3 = new SlideMenuBean();
		bean3.setContent(getString(R.string.approveprocess_approve_by_me));
		bean3.setDrawable(getResources().getDrawable(R.drawable.clock_daiwopifu));
		menuBeans.add(bean3);
		SlideMenuBean bean4 = new SlideMenuBean();
		bean4.setContent(getString(R.string.approveprocess_approved_record));
		bean4.setDrawable(getResources().getDrawable(R.drawable.clock_woyipifu));
		menuBeans.add(bean4);
		return menuBeans;
	}
}
