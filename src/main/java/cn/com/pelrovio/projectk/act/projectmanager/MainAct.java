/*
 * Hosts the project section: a sliding menu with two entries beside a content area that shows one
 * Frag_ProjectList at a time. onCreate sets up the menu, fills its entries and then shows the
 * user's own projects. A menu tap switches between that fragment and a shared-projects fragment
 * that is built on first use, and each is kept for later taps. Tapping the avatar in the menu
 * opens the user's own profile.
 */
package cn.com.pelrovio.projectk.act.projectmanager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.pelrovio.projectk.BaseFragActivity;
import cn.com.pelrovio.projectk.Menu_Adapter;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.person.PersonInfoAct;
import cn.com.pelrovio.projectk.domain.SlideMenuBean;
import cn.com.pelrovio.projectk.gl.GlobalVar;

import com.androidquery.AQuery;
import com.example.androidwidgetlibrary.imageview.Effect_shade_ImageView;

import java.util.ArrayList;
import java.util.List;

public class MainAct extends BaseFragActivity {
	Effect_shade_ImageView imgUserIcon;
	ListView listview;
	Menu_Adapter adapter;
	AQuery mAq;
	/**
	 * Created once in onCreate and reused each time menu entry 0 is tapped.
	 */
	private Fragment myProjectList;
	/**
	 * Stays null until the second menu entry is first tapped.
	 */
	private Fragment shareToMeList;
	private List<SlideMenuBean> projMenus = new ArrayList<SlideMenuBean>();
	FragmentTransaction fragmentTransaction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slidingmenu_content);
		mAq = new AQuery(this);
		initWidget();
		addMenu();
		myProjectList = new Frag_ProjectList(0);
		changeFragment(R.id.sliding_content, myProjectList);
	}

	/**
	 * Lets the anonymous listeners below build Intents with getActivity() as a fragment would.
	 */
	private Activity getActivity() {
		return this;
	}

	private void initWidget() {
		initSlidMenu();
		showSlidmenuContent(true);
		listview = (ListView) getSlidChildView(R.id.menu_list);
		imgUserIcon = (Effect_shade_ImageView) findViewById(R.id.contact_main_user);
		// The click listener is attached only when the avatar is already in AQuery's cache.
		// Otherwise no listener is set here.
		Bitmap bm = mAq.getCachedImage(GlobalVar.UserInfo.avatar);
		if (bm != null) {
			imgUserIcon.setImageBitmap(bm);
			imgUserIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity(), PersonInfoAct.class);
					i.putExtra("isME", true);
					startActivityForResult(i, 0);
				}
			});
		}
		adapter = new Menu_Adapter(this, projMenus);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.setSelectedItem(position);
				FragmentManager fm = getSupportFragmentManager();
				fragmentTransaction = fm.beginTransaction();
				fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
				// Positions follow the order in which addMenu adds entries: 0 is the own-projects
				// entry and 1 the shared entry. Any other position changes nothing.
				if (position == 0) {
					changeFragment(R.id.sliding_content, myProjectList);
				} else if (position == 1) {
					if (shareToMeList == null) {
						shareToMeList = new Frag_ProjectList(1);
					}
					changeFragment(R.id.sliding_content, shareToMeList);
				}
			}
		});
	}

	/**
	 * The order matters: the first entry added maps to position 0 in the click handler and the
	 * second to position 1. Only the first entry is created with setIsbackgroud(true).
	 */
	public void addMenu() {
		SlideMenuBean emailMenu = new SlideMenuBean();
		emailMenu.setContent(getString(R.string.my_project));
		emailMenu.setDrawable(getResources().getDrawable(R.drawable.clock_recording));
		emailMenu.setIsbackgroud(true);
		SlideMenuBean flowMenu = new SlideMenuBean();
		flowMenu.setContent(getResources().getString(R.string.sharetome_project));
		flowMenu.setDrawable(getResources().getDrawable(R.drawable.document_mydoc));
		projMenus.add(emailMenu);
		projMenus.add(flowMenu);
	}

}
