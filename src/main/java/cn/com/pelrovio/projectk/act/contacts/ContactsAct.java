/*
 * Contacts screen with a sliding menu whose eight entries swap fragments inside the
 * R.id.sliding_content container. onCreate clears any fragments restored into that container, adds
 * the all-people fragment, builds the menu entries, wires the widgets and may offer a contact
 * upload dialog. Each menu click creates the fragment for that position the first time only, hides
 * whichever fragment public_fragment points at, shows the chosen one and records it in
 * public_fragment. The user's cached avatar opens the own-profile screen, and on return the avatar
 * is reloaded from a local file or the image cache.
 */
package cn.com.pelrovio.projectk.act.contacts;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import cn.com.pelrovio.projectk.act.memberselect.Cakecontrol;
import cn.com.pelrovio.projectk.act.person.PersonInfoAct;
import cn.com.pelrovio.projectk.domain.SlideMenuBean;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.pubv.dialog.UploadContactDialog;

import com.androidquery.AQuery;
import com.example.androidwidgetlibrary.imageview.Effect_shade_ImageView;

import java.util.ArrayList;
import java.util.List;

/****
 * 聯系人頁面
 */
public class ContactsAct extends BaseFragActivity
{
	AQuery aq;
	Effect_shade_ImageView userimage;
	ListView	listview;
	Menu_Adapter adapter;
	FragmentTransaction	fragmentTransaction;
	/**
	 * Each fragment field below stays null until its menu position is first clicked; after that
	 * the same instance is hidden and shown, never re-added, so it keeps its state. contact_all is
	 * the exception, created in onCreate.
	 */
	Contact_Allpeople contact_all;
	Groups_Interest g_i;
	Groups_I_Join	g_i_j;
	Groups_MyDepartment	g_mdt;
	Groups_Pro g_p;
	Groups_TopContacts g_tct;
	Organization org;
	/**
	 * Fragment currently visible in the content container; every menu click hides it before
	 * showing the new one, so it must always point at a fragment already added there.
	 */
	private Fragment	public_fragment;
	/**
	 * Menu entries shown by the adapter; their order fixes the click positions handled in
	 * initWidget.
	 */
	private List<SlideMenuBean> contastslist = new ArrayList<SlideMenuBean>();
	ContactExternalFragment contactExternal;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slidingmenu_content);
		aq = new AQuery(this);
		
		// After a restore the system re-adds the old fragments itself, but none of the fields
		// point at them, so they could never be hidden and would overlap the new fragment; they
		// are removed in the same transaction that adds Contact_Allpeople.
		this.fragmentTransaction = this.getSupportFragmentManager()
				.beginTransaction();
		if (savedInstanceState != null && getSupportFragmentManager().getFragments() != null)
		{
			for (Fragment f : getSupportFragmentManager().getFragments())
			{
				if (f != null && f.getId() == R.id.sliding_content)
				{
					this.fragmentTransaction.remove(f);
				}
			}
		}

		contact_all = new Contact_Allpeople();
		this.fragmentTransaction.add(R.id.sliding_content, contact_all);
		this.fragmentTransaction.commit();
		public_fragment = contact_all;
		// adddatas must run before initWidget: the adapter is built on contastslist there, and
		// entries added later would not appear without a data-change notification.
		adddatas();
		initWidget();
		checkUploadContact();
	}

	private void checkUploadContact()
	{
		int count= Cakecontrol.getContactCount(this);
		// A count of -1 or 0 both open the upload dialog, e.g. a fresh install reporting 0
		// contacts; any positive count skips it.
		if(count==-1||count==0)
		{
			new UploadContactDialog().show(getSupportFragmentManager(), "contact");
		}
	
		
	}

	private void initWidget()
	{
		initSlidMenu();
		showSlidmenuContent(true);
		listview = (ListView)getSlidChildView(R.id.menu_list);
		userimage = (Effect_shade_ImageView) findViewById(R.id.contact_main_user);
		// The avatar becomes clickable only when AQuery already holds it in cache; if the lookup
		// returns null, the image keeps its layout default and has no click listener.
		Bitmap bitmap = aq.getCachedImage(GlobalVar.UserInfo.avatar);
		if(bitmap!=null){
			userimage.setImageBitmap(bitmap);
			userimage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ContactsAct.this,
							PersonInfoAct.class);
					intent.putExtra("isME", true);

					// Request code 0 is not checked later: onActivityResult reloads the avatar for
					// any result, so edits made on the profile screen show up here.
					startActivityForResult(intent, 0);
				}
			});
		}
		
		adapter = new Menu_Adapter(this, contastslist);
		listview.setAdapter(adapter);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id)
			{
				adapter.setSelectedItem(position);
				FragmentManager manager = getSupportFragmentManager();
				// A committed transaction cannot be reused, so each click starts a new one.
				fragmentTransaction = manager.beginTransaction();
				fragmentTransaction.setCustomAnimations(
						android.R.anim.fade_in,
						android.R.anim.fade_out);
				// Positions follow the order in adddatas: 0 all people, 1 external, 2
				// Groups_TopContacts, 3 Groups_MyDepartment, 4 Groups_I_Join, 5 Organization, 6
				// Groups_Pro, 7 Groups_Interest. Every branch repeats the same add-once,
				// hide-current, show, remember steps.
				if (position == 5)
				{
					if (org == null)
					{
						org = new Organization();

						fragmentTransaction.add(R.id.sliding_content, org);
					}
					// Clicking the entry already shown skips the hide, so the transaction only
					// re-shows it.
					if (public_fragment != org)
					{
						fragmentTransaction.hide(public_fragment);
					}
					fragmentTransaction.show(org);
					fragmentTransaction.commit();
					public_fragment = org;
				}else if(position == 6){
					if (g_p == null)
					{
						g_p = new Groups_Pro();

						fragmentTransaction.add(R.id.sliding_content, g_p);
					}
					if (public_fragment != g_p)
					{
						fragmentTransaction.hide(public_fragment);
					}
					fragmentTransaction.show(g_p);
					fragmentTransaction.commit();
					public_fragment = g_p;
				}else if(position == 7){
					if (g_i == null)
					{
						g_i = new Groups_Interest();

						fragmentTransaction.add(R.id.sliding_content, g_i);
					}
					if (public_fragment != g_i)
					{
						fragmentTransaction.hide(public_fragment);
					}
					fragmentTransaction.show(g_i);
					fragmentTransaction.commit();
					public_fragment = g_i;
				}else if(position == 4){
					if (g_i_j == null)
					{
						g_i_j = new Groups_I_Join();

						fragmentTransaction.add(R.id.sliding_content, g_i_j);
					}
					if (public_fragment != g_i_j)
					{
						fragmentTransaction.hide(public_fragment);
					}
					fragmentTransaction.show(g_i_j);
					fragmentTransaction.commit();
					public_fragment = g_i_j;
				}else if(position == 3)
				{
					if(g_mdt == null)
					{
						g_mdt=new Groups_MyDepartment();
						
						fragmentTransaction.add(R.id.sliding_content, g_mdt);
					}
					if (public_fragment != g_mdt)
					{
						fragmentTransaction.hide(public_fragment);
					}
					fragmentTransaction.show(g_mdt);
					fragmentTransaction.commit();
					public_fragment = g_mdt;
				}else if(position == 2){
					if(g_tct == null)
					{
						g_tct=new Groups_TopContacts();
						
						fragmentTransaction.add(R.id.sliding_content, g_tct);
					}
					if (public_fragment != g_tct)
					{
						fragmentTransaction.hide(public_fragment);
					}
					fragmentTransaction.show(g_tct);
					fragmentTransaction.commit();
					public_fragment = g_tct;
				}else if(position == 0){
					if(contact_all == null)
					{
						contact_all=new Contact_Allpeople();
						
						fragmentTransaction.add(R.id.sliding_content, contact_all);
					}
					if (public_fragment != contact_all)
					{
						fragmentTransaction.hide(public_fragment);
					}
					fragmentTransaction.show(contact_all);
					fragmentTransaction.commit();
					public_fragment = contact_all;
				}else if(position==1){
					if(contactExternal==null)
					{
						contactExternal=new ContactExternalFragment();
						fragmentTransaction.add(R.id.sliding_content, contactExternal);
					}
					if (public_fragment != contactExternal)
					{
						fragmentTransaction.hide(public_fragment);
					}
					fragmentTransaction.show(contactExternal);
					fragmentTransaction.commit();
					public_fragment = contactExternal;
				}
				ContactsAct.this.showSlidmenuContent(true);
			}
		});
	}

	/**
	 * Builds the eight menu entries, each a title string and icon; only the structure entry sets
	 * isbackgroud. They are created in one order but appended in another, and the append order is
	 * what decides click positions.
	 */
	public void adddatas()
	{
		SlideMenuBean zz = new SlideMenuBean();
		zz.setContent(getString(R.string.contact_structure));
		zz.setDrawable(getResources().getDrawable(R.drawable.linkbook_construct));
		zz.setIsbackgroud(true);
		
		SlideMenuBean sdd = new SlideMenuBean();
		sdd.setContent(getResources().getString(R.string.contact_progectteam));
		sdd.setDrawable(getResources().getDrawable(R.drawable.linkbook_project));
		
		SlideMenuBean addft = new SlideMenuBean();
		addft.setContent(getResources().getString(R.string.contact_groups));
		addft.setDrawable(getResources().getDrawable(R.drawable.linkbook_intrest));
		
		SlideMenuBean ii = new SlideMenuBean();
		ii.setContent(getResources().getString(R.string.contact_addgroups));
		ii.setDrawable(getResources().getDrawable(R.drawable.linkbook_group));
		
		SlideMenuBean cc = new SlideMenuBean();
		cc.setContent(getResources().getString(R.string.contact_creategroups));
		cc.setDrawable(getResources().getDrawable(R.drawable.linkbook_department));
		

		SlideMenuBean ww = new SlideMenuBean();
		ww.setContent(getResources().getString(R.string.contact_contastslist));
		ww.setDrawable(getResources().getDrawable(R.drawable.linkbook_people));

		SlideMenuBean co = new SlideMenuBean();
		co.setContent(getResources().getString(R.string.contact_allpeople));
		co.setDrawable(getResources().getDrawable(R.drawable.linkbook_group));
		
		SlideMenuBean external = new SlideMenuBean();
		external.setContent(getResources().getString(R.string.contact_external));
		external.setDrawable(getResources().getDrawable(R.drawable.linkbook_group));
		
		contastslist.add(co);
		contastslist.add(external);
		contastslist.add(ww);
		contastslist.add(cc);
		contastslist.add(ii);
		contastslist.add(zz);
		contastslist.add(sdd);
		contastslist.add(addft);
	}

	/**
	 * Opens the profile of the given user through the "UserID" extra; it starts without a result,
	 * so the avatar refresh in onActivityResult does not follow it.
	 */
	public void starttoPersonInfo(String userId)
	{
		Intent intent = new Intent(ContactsAct.this, PersonInfoAct.class);
		intent.putExtra("UserID", userId);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A path containing "sdcard" is decoded straight from the device file; any other value is
		// looked up in the AQuery cache, and a cache miss leaves the current image in place.
		if(GlobalVar.UserInfo.avatar.contains("sdcard")){
			Bitmap bitmap = BitmapFactory.decodeFile(GlobalVar.UserInfo.avatar);
			userimage.setImageBitmap(bitmap);
		}else{
			Bitmap bitmap  = aq.getCachedImage(GlobalVar.UserInfo.avatar);
			if(bitmap!=null)
			{
				userimage.setImageBitmap(bitmap);
			}
		}
		
	}

}
