/*
 * Hosts the task screens in a sliding-menu layout, where a two-entry menu switches the content
 * area between a MyTaskFrg and an AllocationTaskFrg. Each of those fragments is created lazily and
 * then reused. onCreate builds the menu, wires its click handling, shows the user's avatar and
 * opens the my-task fragment first. Returning from any started activity reloads the avatar, since
 * PersonInfoAct is opened for a result from the avatar.
 */
package cn.com.pelrovio.projectk.act.task;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.pelrovio.projectk.BaseFragActivity;
import cn.com.pelrovio.projectk.Menu_Adapter;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.person.PersonInfoAct;
import cn.com.pelrovio.projectk.domain.SlideMenuBean;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.util.NotificationUtil;

import com.androidquery.AQuery;
import com.example.androidwidgetlibrary.imageview.Effect_shade_ImageView;

import java.util.List;

public class TaskAct extends BaseFragActivity {
	/**
	 * Assigned to the inherited mAppId in onCreate.
	 */
	public static final int APP_ID_TASK = 12;
	/**
	 * 我的任务
	 */
	public static final int TYPE_MY_TASK = 4;
	/**
	 * 我分配的任务
	 */
	public static final int TYPE_ALLOCATED_TASK = 5;

	MyTaskFrg mytask;
	AllocationTaskFrg allocationtask;
	/**
	 * Registered in onCreate; its onReceive does nothing.
	 */
	BaseFragActivity.FragmentActivityCallBack callBack = new BaseFragActivity.FragmentActivityCallBack() {

		@Override
		public void onReceive() {
		}
	};
	private ListView menuListView;
	AQuery aq;
	Effect_shade_ImageView userimage;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, so any result reloads the avatar. A path containing sdcard
		// is decoded from the file; otherwise only the AQuery cache is read, and a missing entry
		// leaves the current image in place.
		if (GlobalVar.UserInfo.avatar.contains("sdcard")) {
			userimage.setImageBitmap(BitmapFactory.decodeFile(GlobalVar.UserInfo.avatar));
		} else {
			final Bitmap bt = aq.getCachedImage(GlobalVar.UserInfo.avatar);
			if (bt != null) {
				userimage.setImageBitmap(bt);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slidingmenu_content);
		mAppId = APP_ID_TASK;
		setFragmentActivityCallBack(callBack);
		aq = new AQuery(this);
		// The slide menu must exist before initMenuList and the avatar lookup read its child
		// views. initMenuList must run before initListener, which uses menuListView.
		initSlidMenu();
		initMenuList();
		initListener();
		userimage = (Effect_shade_ImageView) getSlidChildView(R.id.contact_main_user);

		final Bitmap bt = aq.getCachedImage(GlobalVar.UserInfo.avatar);
		// The avatar click opens PersonInfoAct only when a cached image was found at startup.
		if (bt != null) {
			userimage.setImageBitmap(bt);
			userimage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(TaskAct.this, PersonInfoAct.class);
					intent.putExtra("isME", true);
					TaskAct.this.startActivityForResult(intent, 0);
				}
			});
		}

		mytask = new MyTaskFrg(getString(R.string.mytask));
		changeFragment(R.id.sliding_content, mytask);
		NotificationUtil.getInstance(this).clearNotification(13);
	}

	private void initListener() {
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				menuAdapter.setSelectedItem(position);

				SlideMenuBean bean = (SlideMenuBean) parent.getAdapter().getItem(position);
				// Entries are matched by their localized label, so these labels must equal the
				// ones set in getMenuBeans.
				if (getString(R.string.mytask).equals(bean.getContent())) {
					if (mytask == null) {
						mytask = new MyTaskFrg(getString(R.string.mytask));
					}
					changeFragment(R.id.sliding_content, mytask);
				} else if (getString(R.string.myallocationtask).equals(bean.getContent())) {
					if (allocationtask == null) {
						allocationtask = new AllocationTaskFrg(getString(R.string.myallocationtask));
					}
					changeFragment(R.id.sliding_content, allocationtask);
				}
				showSlidmenuContent(true);
			}
		});

	}

	private void initMenuList() {
		menuListView = (ListView) getSlidChildView(R.id.menu_list);
		menuAdapter = new Menu_Adapter(this, getMenuBeans());
		menuListView.setAdapter(menuAdapter);
	}

	/**
	 * Appends to the inherited menuBeans list and returns it, so a second call would add both
	 * entries again.
	 */
	public List<SlideMenuBean> getMenuBeans() {
		SlideMenuBean mybean = new SlideMenuBean();
		mybean.setContent(getString(R.string.mytask));
		mybean.setDrawable(getResources().getDrawable(R.drawable.document_mydoc));
		menuBeans.add(mybean);

		SlideMenuBean allbean = new SlideMenuBean();
		allbean.setContent(getResources().getString(R.string.myallocationtask));
		allbean.setDrawable(getResources().getDrawable(R.drawable.clock_kaoqinjilu));
		menuBeans.add(allbean);
		return menuBeans;
	}
}
