/*
 * Hosts six list fragments behind a sliding menu and swaps them into R.id.sliding_content as menu
 * rows are tapped. onCreate builds the fragment list, then the menu entries, then the widgets, and
 * last shows either the first or the sixth fragment depending on the "subId" extra. A menu row's
 * position indexes straight into mFragments, so the two lists are parallel. The user's avatar is
 * drawn from the AQuery cache and reloaded when a launched activity returns.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

public class MainFragmentAct extends BaseFragActivity{
	
	/**
	 * Indexed by menu row position in the item click handler; its size and order must match menus,
	 * or a tap selects the wrong fragment or goes out of range.
	 */
	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>(); 
	private List<SlideMenuBean> menus = new ArrayList<SlideMenuBean>();
	Menu_Adapter adapter;
	ListView listview;
	AQuery aq;
	Effect_shade_ImageView userimage ;
	
	
	
	/**
	 * Each fragment gets a different int argument; the add order here fixes which menu row opens
	 * which fragment.
	 */
	private void initFragment(){
		MeetingListFragment fragment1 = new MeetingListFragment(2);
		MeetingListFragment fragment2 = new MeetingListFragment(1);
		MeetingListFragment fragment3 = new MeetingListFragment(3);
		SummaryListFragment fragment4 = new SummaryListFragment(0);
		SummaryListFragment fragment5 = new SummaryListFragment(1);
		SummaryListFragment fragment6 = new SummaryListFragment(2);
		mFragments.add(fragment1);
		mFragments.add(fragment2);
		mFragments.add(fragment3);
		mFragments.add(fragment4);
		mFragments.add(fragment5);
		mFragments.add(fragment6);
	}
	private void initWidget() { 
		 
        initSlidMenu();   
		showSlidmenuContent(true);
		listview=(ListView) getSlidChildView(R.id.menu_list);
        userimage=(Effect_shade_ImageView) this.findViewById(R.id.contact_main_user);
        // Reads only the cache; on a miss the view keeps its layout default and gets no click
        // listener, so the profile screen cannot be opened from it.
        Bitmap avatarbitmap = aq.getCachedImage(GlobalVar.UserInfo.avatar);
    	if (avatarbitmap != null){
    		userimage.setImageBitmap(avatarbitmap);
    		userimage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(MainFragmentAct.this,PersonInfoAct.class);
					intent.putExtra("isME", true);
					// Request code 0; the result arrives in onActivityResult, which reloads the
					// avatar.
					startActivityForResult(intent,0);
				} 
			});
    	}
		
		adapter=new Menu_Adapter(this, menus);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
				adapter.setSelectedItem(position);
				// For example, position 0 shows the MeetingListFragment built with 2, and position
				// 3 the SummaryListFragment built with 0.
				changeFragment(R.id.sliding_content, mFragments.get(position));
				showSlidmenuContent(true);
			} 
		});
	}
	private void initmenulist(){
		SlideMenuBean menu1 = new SlideMenuBean();
		menu1.setContent(getString(R.string.create_meetings));
		menu1.setDrawable(getResources().getDrawable(R.drawable.menu_create_meeting)); 
		SlideMenuBean menu2 = new SlideMenuBean();
		menu2.setContent(getString(R.string.join_meetings));
		menu2.setDrawable(getResources().getDrawable(R.drawable.menu_join_meeting)); 
		SlideMenuBean menu3 = new SlideMenuBean();
		menu3.setContent(getString(R.string.share_meetings));
		menu3.setDrawable(getResources().getDrawable(R.drawable.menu_share_meeting)); 
		SlideMenuBean menu4 = new SlideMenuBean();
		menu4.setContent(getString(R.string.submit_summarys));
		menu4.setDrawable(getResources().getDrawable(R.drawable.menu_submit_summary)); 
		SlideMenuBean menu5 = new SlideMenuBean();
		menu5.setContent(getString(R.string.apply_summarys));
		menu5.setDrawable(getResources().getDrawable(R.drawable.menu_submit_summary)); 
		SlideMenuBean menu6 = new SlideMenuBean();
		menu6.setContent(getString(R.string.apply_summarysbyme));
		menu6.setDrawable(getResources().getDrawable(R.drawable.menu_submit_summary)); 
		// Added out of creation order, with menu2 first; row positions follow this add order, not
		// the variable names.
		menus.add(menu2); 
		menus.add(menu1); 
		menus.add(menu3); 
		menus.add(menu4); 
		menus.add(menu5); 
		menus.add(menu6); 
	}
	

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores request and result codes, so the avatar is reloaded after any returning
		// activity. A path containing "sdcard" is decoded from local storage; any other path is
		// looked up in the AQuery cache and the image is left unchanged on a miss.
		if(GlobalVar.UserInfo.avatar.contains("sdcard")){
			Bitmap bmp = BitmapFactory.decodeFile(GlobalVar.UserInfo.avatar);
			userimage.setImageBitmap(bmp);
		}else{
			Bitmap avatarbitmap = aq.getCachedImage(GlobalVar.UserInfo.avatar);
			if (avatarbitmap != null)
				userimage.setImageBitmap(avatarbitmap);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.slidingmenu_content);
		// Created before initWidget, which reads the avatar cache through it.
		aq=new AQuery(this);
		initFragment();
		initmenulist();
		initWidget();
		// A subId of 87 opens the last fragment (index 5); any other value, or no extra at all,
		// opens index 0.
		if(getIntent().getIntExtra("subId", 0)==87)
		{
			changeFragment(R.id.sliding_content, mFragments.get(5));
		}
		else
		{
			changeFragment(R.id.sliding_content, mFragments.get(0));
		}
		
	}
	 
	
	
}
