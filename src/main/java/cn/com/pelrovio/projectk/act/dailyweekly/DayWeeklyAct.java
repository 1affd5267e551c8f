/*
 * Switches one container among six DayWeeklyFragment instances, one per sub id, chosen from a
 * slide menu. onCreate builds the menu from getMenuBeans, attaches the item-click listener, then
 * picks the first fragment from an optional "subId" extra. Both the startup path and the click
 * path create each fragment lazily and keep it in a field, so later selections reuse the same
 * instance. The inherited menuBeans list and menuAdapter are shared by the menu, the highlight and
 * onResume, which refreshes notification counts on those same beans.
 */
package cn.com.pelrovio.projectk.act.dailyweekly;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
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
import cn.com.pelrovio.projectk.service.ActivityManager;
import cn.com.pelrovio.projectk.util.NotificationUtil;

import com.androidquery.AQuery;
import com.example.androidwidgetlibrary.dialog.M_Dialog;
import com.example.androidwidgetlibrary.imageview.Effect_shade_ImageView;

import java.io.File;
import java.util.List;

public class DayWeeklyAct extends BaseFragActivity
{

	/**
	 * MY_DOCUMENT_ID is both the fallback subId and menu position 0, and COM_DOCUMENT_ID is added
	 * to a sub id in initData to reach a menu position.
	 */
	public static final int MY_DOCUMENT_ID = 0;
	public static final int COM_DOCUMENT_ID = 1;
	public static final int MY_SAVE = 0;
	/**
	 * Sub ids do not equal menu positions (month is 5 but sits at position 2), so initData maps
	 * each id to its position explicitly.
	 */
	public static final int SUB_ID_DAY = 0;
	public static final int SUB_ID_SUBDAY = 1;
	public static final int SUB_ID_WEEK = 2;
	public static final int SUB_ID_SUBWEEK = 3;
	public static final int SUB_ID_MONTH = 5;
	public static final int SUB_ID_SUBMONTH = 4;
	/**
	 * Stored in mAppId, which onResume passes to the notification counter, and used in onCreate to
	 * clear this screen's notification.
	 */
	public static final int APP_ID_DOCUEMNT = 10;
	
	/**
	 * Each fragment field stays null until its report is first shown, then is reused.
	 */
	private DayWeeklyFragment mDayFragment;
	private DayWeeklyFragment mSubDayFragment;
	private DayWeeklyFragment mWeekFragment;
	private DayWeeklyFragment mSubWeekFragment;
	private DayWeeklyFragment mMonthFragment;
	private DayWeeklyFragment mSubMonthFragment;
	private ListView menuListView;
	private Effect_shade_ImageView userimage;
	private AQuery aq;
	

	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		mAppId = APP_ID_DOCUEMNT;
		setContentView(R.layout.document_home);
		// Paired with removeActivity in onDestroy so the manager drops this instance when it is
		// destroyed.
		ActivityManager.getInstant().saveActivity(this);
		aq = new AQuery(this);
		// Order matters: initMenuList creates menuListView and menuAdapter, which initListener and
		// initData both dereference.
		initSlidMenu();
		initMenuList();
		initListener();
		initData();
		NotificationUtil.getInstance(this).clearNotification(APP_ID_DOCUEMNT);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.getInstant().removeActivity(this);
	}
	/**
	 * Recurses into directories and calls delete on each regular file it reaches; the result is
	 * true in every case, whatever the deletes returned.
	 */
	public boolean deleteFoder(File file) 
	{
		if (file.exists()) 
		{
			if (file.isFile()) 
			{
				file.delete();
			}else if (file.isDirectory()) 
			{
				File[] files = file.listFiles();
				if (files != null) 
				{
					for (int i = 0; i < files.length; i++) 
					{
						deleteFoder(files[i]);
					}
				}
			}
		}
		return true;
	}
	
	private void Popup_dialog()
	{
		M_Dialog dialog = new M_Dialog(this);
		dialog.setTitle(getString(R.string.prompt));
		dialog.setMessage(getString(R.string.clear_cache_tishi));
		dialog.setOK(R.string.determine, new M_Dialog.M_DialogClick()
		{
			
			@Override
			public void click(Dialog dialog, View v) 
			{
			
			}
		});
		// The cancel button closes the dialog through the Dialog handed to the callback.
		dialog.setCancel(R.string.cancel, new M_Dialog.M_DialogClick() 
		{
			
			@Override
			public void click(Dialog dialog, View v) 
			{
				dialog.cancel();
			}
		});
		dialog.show();
	}
	private void initMenuList()
	{
	    userimage = (Effect_shade_ImageView) getSlidChildView(R.id.contact_main_user);
		// Avatar image and its click handler are set only when AQuery already has the bitmap
		// cached; otherwise the view keeps its default and is not clickable from here.
		Bitmap cachedImage = aq.getCachedImage(GlobalVar.UserInfo.avatar);
		if (null != cachedImage ) 
		{
			userimage.setImageBitmap(cachedImage);
			userimage.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Intent intent = new Intent(DayWeeklyAct.this, PersonInfoAct.class);
					// Request code 0 with "isME" true opens the person screen for the current
					// user.
					intent.putExtra("isME", true);
					startActivityForResult(intent, 0);
				}
			});
		}

		menuListView = (ListView) getSlidChildView(R.id.menu_list);
		// getMenuBeans appends to the inherited menuBeans, so calling it again would add six
		// duplicate items.
		menuAdapter = new Menu_Adapter(this, getMenuBeans());
		menuListView.setAdapter(menuAdapter);
	}
	private void initData() 
	{
		Bundle extras = getIntent().getExtras();
		if (null != extras) 
		{
			// Extras present without "subId" fall back to MY_DOCUMENT_ID, which equals SUB_ID_DAY
			// and opens the day report.
			int subId = extras.getInt("subId",MY_DOCUMENT_ID);
			// Incoming values 21 and 22 are remapped to SUB_ID_SUBDAY and SUB_ID_SUBWEEK before
			// the switch.
			if (21 == subId) 
			{
				subId = SUB_ID_SUBDAY;
			}else if (22 == subId) 
			{
				subId = SUB_ID_SUBWEEK;
			}
			// Example: subId 22 becomes 3, shows mSubWeekFragment and highlights position
			// COM_DOCUMENT_ID + 3 = 4, the fifth menu item.
			switch (subId) 
			{
				case SUB_ID_DAY:
				if (null == mDayFragment) 
				{
					mDayFragment = new DayWeeklyFragment(SUB_ID_DAY);
				}
				changeFragment(R.id.document_id, mDayFragment);
				menuAdapter.setSelectedItem(MY_DOCUMENT_ID);
				break;
				case SUB_ID_SUBDAY:
				if (null == mSubDayFragment) 
				{
					mSubDayFragment = new DayWeeklyFragment(SUB_ID_SUBDAY);
				}
				changeFragment(R.id.document_id, mSubDayFragment);
				menuAdapter.setSelectedItem(3);
				break;
				case SUB_ID_WEEK:
				if (null == mWeekFragment) 
				{
					mWeekFragment = new DayWeeklyFragment(SUB_ID_WEEK);
				}
				changeFragment(R.id.document_id, mWeekFragment);
				menuAdapter.setSelectedItem(1);
				break;
				case SUB_ID_SUBWEEK:
				if (null == mSubWeekFragment) 
				{
					mSubWeekFragment = new DayWeeklyFragment(SUB_ID_SUBWEEK);
				}
				changeFragment(R.id.document_id, mSubWeekFragment);
				menuAdapter.setSelectedItem(COM_DOCUMENT_ID+SUB_ID_SUBWEEK);
				break;
				case SUB_ID_MONTH:
				if (null == mMonthFragment) 
				{
					mMonthFragment = new DayWeeklyFragment(SUB_ID_MONTH);
				}
				changeFragment(R.id.document_id, mMonthFragment);
				menuAdapter.setSelectedItem(2);
				break;
				case SUB_ID_SUBMONTH:
				if (null == mSubMonthFragment) 
				{
					mSubMonthFragment = new DayWeeklyFragment(SUB_ID_SUBMONTH);
				}
				changeFragment(R.id.document_id, mSubMonthFragment);
				// 1 + SUB_ID_SUBMONTH (4) gives position 5, the last menu item.
				menuAdapter.setSelectedItem(COM_DOCUMENT_ID+SUB_ID_SUBMONTH);
				break;
				// Any other subId leaves the container unchanged and sets no highlight.
				default:
				break;
			}
		}else
		{
			// Without extras the day report is shown, but no menu item is highlighted.
			if (null == mDayFragment) 
			{
				mDayFragment = new DayWeeklyFragment(SUB_ID_DAY);
			}
			changeFragment(R.id.document_id, mDayFragment);
		}
		
	}

	private void initListener() 
	{
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) 
			{
				SlideMenuBean item = (SlideMenuBean) parent.getItemAtPosition(position);
				// Items are matched by their display text against the same string resources
				// getMenuBeans used, not by position, so renaming a resource keeps both in step.
				if (getString(R.string.report_myday).equals(item.getContent())) 
				{
					if(mDayFragment == null)
					{
						mDayFragment = new DayWeeklyFragment(SUB_ID_DAY);
					}
					changeFragment(R.id.document_id, mDayFragment);
				}else if (getString(R.string.report_myweek).equals(item.getContent())) 
				{
					if(mWeekFragment == null)
					{
						mWeekFragment = new DayWeeklyFragment(SUB_ID_WEEK);
					}
					changeFragment(R.id.document_id, mWeekFragment);
				}else if (getString(R.string.accept_subday).equals(item.getContent())) 
				{
					if(mSubDayFragment == null)
					{
						mSubDayFragment = new DayWeeklyFragment(SUB_ID_SUBDAY);
					}
					changeFragment(R.id.document_id, mSubDayFragment);
				}else if(getString(R.string.accept_subweek).equals(item.getContent()))
				{
					if(mSubWeekFragment == null)
					{
						mSubWeekFragment = new DayWeeklyFragment(SUB_ID_SUBWEEK);
					}
					changeFragment(R.id.document_id, mSubWeekFragment);
				}else if(getString(R.string.report_mymonth).equals(item.getContent()))
				{
					if(mMonthFragment == null)
					{
						mMonthFragment = new DayWeeklyFragment(SUB_ID_MONTH);
					}
					changeFragment(R.id.document_id, mMonthFragment);
				}else if(getString(R.string.accept_submonth).equals(item.getContent()))
				{
					if(mSubMonthFragment == null)
					{
						mSubMonthFragment = new DayWeeklyFragment(SUB_ID_SUBMONTH);
					}
					changeFragment(R.id.document_id, mSubMonthFragment);
				}
				// Highlight follows the clicked position even when no text branch matched.
				menuAdapter.setSelectedItem(position);
				showSlidmenuContent(true);
			}

		});
	}
	public List<SlideMenuBean> getMenuBeans() 
	{
		
		// Insertion order fixes the menu positions 0 to 5: my day, week, month, then the three
		// accept items.
		SlideMenuBean item = new SlideMenuBean();
		item.setContent( getString(R.string.report_myday));
		item.setDrawable(getResources().getDrawable(R.drawable.icon_woderibao));
		// The sub id is stored as a string; setNotificationCount in onResume receives these beans.
		item.setMessageAppID(SUB_ID_DAY + "");
		menuBeans.add(item);
		
		item = new SlideMenuBean();
		item.setContent(getString( R.string.report_myweek));
		item.setDrawable(getResources().getDrawable(R.drawable.icon_wodezhoubao));
		item.setMessageAppID(SUB_ID_WEEK + "");
		menuBeans.add(item);
		
		item = new SlideMenuBean();
		item.setContent(getString( R.string.report_mymonth));
		item.setDrawable(getResources().getDrawable(R.drawable.icon_woderibao));
		item.setMessageAppID(SUB_ID_WEEK + "");
		menuBeans.add(item);
		
		item = new SlideMenuBean();
		item.setContent( getString(R.string.accept_subday));
		item.setDrawable(getResources().getDrawable(R.drawable.icon_xiashuribao));
		item.setMessageAppID(SUB_ID_SUBDAY + "");
		menuBeans.add(item);

		item = new SlideMenuBean();
		item.setContent( getString(R.string.accept_subweek));
		item.setDrawable(getResources().getDrawable(R.drawable.icon_xiashuzhoubao));
		item.setMessageAppID(SUB_ID_SUBWEEK + "");
		menuBeans.add(item);

		item = new SlideMenuBean();
		item.setContent( getString(R.string.accept_submonth));
		item.setDrawable(getResources().getDrawable(R.drawable.icon_xiashuribao));
		item.setMessageAppID(SUB_ID_WEEK + "");
		menuBeans.add(item);
		
		return menuBeans;
	}
	@Override
	protected void onResume()
	{
		// Counts are written into menuBeans first, then notifyDataSetChanged makes the list redraw
		// with them before the superclass resume runs.
		mNotificationUtil.setNotificationCount(mAppId, menuBeans);
		menuAdapter.notifyDataSetChanged();
		super.onResume();
	}
}
