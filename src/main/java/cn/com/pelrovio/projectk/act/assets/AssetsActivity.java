/*
 * Hosts the asset screens behind a slide-out menu. Eight menu entries map by position to eight
 * fragments, and picking an entry swaps the matching fragment into the content area and closes the
 * menu. onCreate runs setup in a fixed order, because initData needs the menu adapter built in
 * initView and initListener needs the menu list view. An "action" intent extra picks the first
 * screen, and opening the activity clears this app's notification. The menu, the adapter and
 * fragment switching are inherited from the base activity.
 */
package cn.com.pelrovio.projectk.act.assets;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.pelrovio.projectk.BaseFragActivity;
import cn.com.pelrovio.projectk.Menu_Adapter;
import cn.com.pelrovio.projectk.act.BuildConfig;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.assets.fragment.ApplyRecordFragment;
import cn.com.pelrovio.projectk.act.assets.fragment.AuditRecordFragment;
import cn.com.pelrovio.projectk.act.assets.fragment.AuditedRecordFragment;
import cn.com.pelrovio.projectk.act.assets.fragment.MyDeviceFragment;
import cn.com.pelrovio.projectk.act.assets.fragment.MyUnderlingFragment;
import cn.com.pelrovio.projectk.act.assets.fragment.ReturnRecordFragment;
import cn.com.pelrovio.projectk.act.assets.fragment.ScrapRecordFragment;
import cn.com.pelrovio.projectk.act.assets.fragment.TransferFragment;
import cn.com.pelrovio.projectk.act.person.PersonInfoAct;
import cn.com.pelrovio.projectk.domain.SlideMenuBean;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.util.NotificationUtil;

import com.androidquery.AQuery;
import com.example.androidwidgetlibrary.imageview.Effect_shade_ImageView;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

public class AssetsActivity extends BaseFragActivity {

	/**
	 * Notification id passed to clearNotification in initData.
	 */
	public static final int ASSET_APP_ID = 22;
	private ArrayList<Fragment> mFragments = Lists.newArrayList();
	private static final String TAG = "AssetsActivity";
	private static final boolean DEBUG = BuildConfig.DEBUG;
	private ListView menuListView;
	Effect_shade_ImageView userimage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.legwork_layout);
		initVariable();
		initView();
		initData();
		initListener();
	}

	/**
	 * Entry order must match the fragment order in initData, since both the highlight and the
	 * startup selection use the same index.
	 */
	private List<SlideMenuBean> getMenuBeans() {
		List<SlideMenuBean> menuList = new ArrayList<SlideMenuBean>();
		SlideMenuBean menuBean = new SlideMenuBean();
		menuBean.setContent(getString(R.string.my_device));
		menuBean.setDrawable(getResources().getDrawable(R.drawable.icon_wodeshebei));
		menuList.add(menuBean);

		menuBean = new SlideMenuBean();
		menuBean.setContent(getString(R.string.apply_record));
		menuBean.setDrawable(getResources().getDrawable(R.drawable.clock_kaoqinjilu));
		menuList.add(menuBean);

		menuBean = new SlideMenuBean();
		menuBean.setContent(getString(R.string.return_record));
		menuBean.setDrawable(getResources().getDrawable(R.drawable.clock_recording));
		menuList.add(menuBean);

		menuBean = new SlideMenuBean();
		menuBean.setContent(getString(R.string.scrap_record));
		menuBean.setDrawable(getResources().getDrawable(R.drawable.clock_recording));
		menuList.add(menuBean);

		menuBean = new SlideMenuBean();
		menuBean.setContent(getString(R.string.transfer_record));
		menuBean.setDrawable(getResources().getDrawable(R.drawable.document_mydoc));
		menuList.add(menuBean);

		menuBean = new SlideMenuBean();
		menuBean.setContent(getString(R.string.audit_record));
		menuBean.setDrawable(getResources().getDrawable(R.drawable.clock_daiwopifu));
		menuList.add(menuBean);

		menuBean = new SlideMenuBean();
		menuBean.setContent(getString(R.string.audited_record));
		menuBean.setDrawable(getResources().getDrawable(R.drawable.clock_woyipifu));
		menuList.add(menuBean);

		menuBean = new SlideMenuBean();
		menuBean.setContent(getString(R.string.my_underling));
		menuBean.setDrawable(getResources().getDrawable(R.drawable.linkbook_people));
		menuList.add(menuBean);
		return menuList;
	}

	private void initData() {
		mFragments.add(new MyDeviceFragment());
		mFragments.add(new ApplyRecordFragment());
		mFragments.add(new ReturnRecordFragment());
		mFragments.add(new ScrapRecordFragment());
		mFragments.add(new TransferFragment());
		mFragments.add(new AuditRecordFragment());
		mFragments.add(new AuditedRecordFragment());
		mFragments.add(new MyUnderlingFragment());

		// Values 1 to 5 open the fragment at that index and highlight the same entry. Any other
		// value, including a missing extra (0), 6 or 7, opens the device screen at 0. For example,
		// action 3 shows the scrap record screen.
		int actionNumber = getIntent().getIntExtra("action", 0);
		switch (actionNumber) {
		case 1:
			changeFragment(R.id.content_place, mFragments.get(1));
			menuAdapter.setSelectedItem(1);
			break;
		case 2:
			changeFragment(R.id.content_place, mFragments.get(2));
			menuAdapter.setSelectedItem(2);
			break;
		case 3:
			changeFragment(R.id.content_place, mFragments.get(3));
			menuAdapter.setSelectedItem(3);
			break;
		case 4:
			changeFragment(R.id.content_place, mFragments.get(4));
			menuAdapter.setSelectedItem(4);
			break;
		case 5:
			changeFragment(R.id.content_place, mFragments.get(5));
			menuAdapter.setSelectedItem(5);
			break;
		default:
			changeFragment(R.id.content_place, mFragments.get(0));
			menuAdapter.setSelectedItem(0);
			break;
		}
		// Clears the notification with id 22 after the first screen is chosen.
		NotificationUtil.getInstance(this).clearNotification(ASSET_APP_ID);
	}

	private void initListener() {
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The highlight follows the position, while the fragment is chosen by matching the
				// entry's text to the same string resources used in getMenuBeans.
				menuAdapter.setSelectedItem(position);
				String content = ((SlideMenuBean) parent.getAdapter().getItem(position)).getContent();

				if (getString(R.string.my_device).equals(content)) {
					changeFragment(R.id.content_place, mFragments.get(0));
				} else if (getString(R.string.apply_record).equals(content)) {
					changeFragment(R.id.content_place, mFragments.get(1));
				} else if (getString(R.string.return_record).equals(content)) {
					changeFragment(R.id.content_place, mFragments.get(2));
				} else if (getString(R.string.scrap_record).equals(content)) {
					changeFragment(R.id.content_place, mFragments.get(3));
				} else if (getString(R.string.transfer_record).equals(content)) {
					changeFragment(R.id.content_place, mFragments.get(4));
				} else if (getString(R.string.audit_record).equals(content)) {
					changeFragment(R.id.content_place, mFragments.get(5));
				} else if (getString(R.string.audited_record).equals(content)) {
					changeFragment(R.id.content_place, mFragments.get(6));
				} else if (getString(R.string.my_underling).equals(content)) {
					changeFragment(R.id.content_place, mFragments.get(7));
				}

				// Closes the menu after every click, even when no entry text matched.
				showContent();
			}
		});
	}

	/**
	 * Creates menuListView and the inherited menuAdapter, which initData and initListener use
	 * later.
	 */
	private void initMenuList() {
		initSlidMenu();
		menuListView = (ListView) getSlidChildView(R.id.menu_list);
		menuAdapter = new Menu_Adapter(this, getMenuBeans());
		menuListView.setAdapter(menuAdapter);

	}

	private void initUserImage() {
		// 左边图像
		userimage = (Effect_shade_ImageView) getSlidChildView(R.id.contact_main_user);
		// Looks only in AQuery's cache for the avatar URL. With no cached bitmap, the image keeps
		// its layout default and gets no click listener.
		Bitmap avatar = new AQuery(this).getCachedImage(GlobalVar.UserInfo.avatar);
		if (avatar != null) {
			userimage.setImageBitmap(avatar);
			userimage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AssetsActivity.this, PersonInfoAct.class);
					// Opens the profile screen with isME set to true, using request code 0.
					intent.putExtra("isME", true);
					startActivityForResult(intent, 0);
				}
			});
		}
	}

	private void initVariable() {

	}

	private void initView() {
		initMenuList();
		initUserImage();
	}

	/**
	 * Opens the slide menu; showContent below closes it back to the content area.
	 */
	public void showMenu() {
		menu.showMenu(true);
	}

	public void showContent() {

		menu.showContent(true);
	}

}
