/*
 * Hosts the document center, where a slide menu lists my documents, company documents, saved
 * documents and documents shared to me, and picking an entry swaps the matching Document_list
 * fragment into R.id.document_id. Each fragment is created on first use and then kept in a field,
 * so going back to an entry reuses the same instance. The opening fragment comes from the subId
 * extra. Menu entries carry message app ids whose notification counts are refreshed on resume, and
 * a confirmation dialog can empty the PDF cache folder.
 */
package cn.com.pelrovio.projectk.act.document_center;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseFragActivity;
import cn.com.pelrovio.projectk.Menu_Adapter;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.person.PersonInfoAct;
import cn.com.pelrovio.projectk.domain.SlideMenuBean;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.service.ActivityManager;

import com.androidquery.AQuery;
import com.example.androidwidgetlibrary.dialog.M_Dialog;
import com.example.androidwidgetlibrary.imageview.Effect_shade_ImageView;

import java.io.File;
import java.util.List;

/**
 * 我的文档主页
 */
public class DcumentAct extends BaseFragActivity {
	/**
	 * Cached fragments, one per menu entry, each created on its first selection.
	 */
	private Document_list my_document;
	private Document_list com_document;
	private Document_list sharetome_document;
	private Document_list collect_document;
	private ListView menuListView;
	private Effect_shade_ImageView userimage;
	private AQuery aq;
	/**
	 * List type for saved documents; it has the same value as MY_DOCUMENT_ID, and the saved list
	 * differs only in passing "1" as the second Document_list argument.
	 */
	public static final int MY_SAVE = 0;
	public static final int MY_DOCUMENT_ID = 0;
	public static final int COM_DOCUMENT_ID = 1;
	public static final int APP_ID_DOCUEMNT = 4;
	/**
	 * Sub ids 16 to 18 are both the subId values read in initData and the message app ids set on
	 * the menu entries.
	 */
	public static final int SUB_ID_ONE = 16;
	public static final int SUB_ID_TWO = 17;
	public static final int SUB_ID_THREE = 18;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before setup so that onResume looks up notification counts for the document app.
		mAppId = APP_ID_DOCUEMNT;
		setContentView(R.layout.document_home);
		ActivityManager.getInstant().saveActivity(DcumentAct.this);
		aq = new AQuery(DcumentAct.this);
		initSlidMenu();
		// Order matters: initMenuList creates menuListView and menuAdapter, which initListener and
		// initData then use.
		initMenuList();
		initListener();
		initData();
	}

	@Override
	protected void onResume() {
		// Counts are written into the shared menuBeans first, then the adapter is told to redraw,
		// so the menu shows current counts each time the screen resumes.
		mNotificationUtil.setNotificationCount(mAppId, menuBeans);
		/**
		 * 更新动作
		 */
		menuAdapter.notifyDataSetChanged();

		super.onResume();
	}

	private void initMenuList() {
		userimage = (Effect_shade_ImageView) getSlidChildView(R.id.contact_main_user);
		// The avatar is set, and made clickable to open the profile screen, only when AQuery
		// already holds the image in its cache.
		Bitmap mbitmap = aq.getCachedImage(GlobalVar.UserInfo.avatar);
		if (mbitmap != null) {
			userimage.setImageBitmap(mbitmap);
			userimage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(DcumentAct.this,
							PersonInfoAct.class);
					// Flags the profile screen as showing the current user's own info.
					intent.putExtra("isME", true);
					startActivityForResult(intent, 0);

				}
			});
		}
		menuListView = (ListView) getSlidChildView(R.id.menu_list);
		// getMenuBeans appends to the inherited menuBeans list, which the adapter and onResume
		// share; calling it again would add all four entries a second time.
		List<SlideMenuBean> beans = getMenuBeans();
		menuAdapter = new Menu_Adapter(this, beans);
		menuListView.setAdapter(menuAdapter);
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// A missing subId reads as 0, and for that or any value other than 16, 17 or 18 no
			// fragment is switched in.
			int appid = bundle.getInt("subId", 0);
			switch (appid) {
			case SUB_ID_ONE:
				if (my_document == null)
					my_document = new Document_list(MY_DOCUMENT_ID,null);
				changeFragment(R.id.document_id, my_document);
				// Selected indices follow the order entries are added in getMenuBeans: 0 my
				// documents, 1 company, 2 saved, 3 shared.
				menuAdapter.setSelectedItem(0);
				break;
			case SUB_ID_TWO:
				if (com_document == null)
					com_document = new Document_list(COM_DOCUMENT_ID,null);
				changeFragment(R.id.document_id, com_document);
				menuAdapter.setSelectedItem(1);
				break;
			case SUB_ID_THREE:
				if (sharetome_document == null)
					sharetome_document = new Document_list(3,null);
				changeFragment(R.id.document_id, sharetome_document);
				menuAdapter.setSelectedItem(3);
			default:
				break;
			}
		} else {
			// Without extras the screen opens on company documents.
			if (com_document == null)
				com_document = new Document_list(COM_DOCUMENT_ID,null);
			changeFragment(R.id.document_id, com_document);
			menuAdapter.setSelectedItem(1);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.getInstant().removeActivity(DcumentAct.this);
	}

	public List<SlideMenuBean> getMenuBeans() {
		SlideMenuBean bean = new SlideMenuBean();

		// The order of the adds below fixes the list positions that setSelectedItem relies on.
		bean.setContent(getString(R.string.mydocument));
		bean.setDrawable(getResources().getDrawable(R.drawable.document_mydoc));
		bean.setMessageAppID(SUB_ID_ONE + "");
		menuBeans.add(bean);

		bean = new SlideMenuBean();
		bean.setContent(getString(R.string.company_document));
		bean.setDrawable(getResources().getDrawable(
				R.drawable.document_companydoc));
		bean.setMessageAppID(SUB_ID_TWO + "");
		menuBeans.add(bean);

		bean = new SlideMenuBean();
		bean.setContent(getString(R.string.my_save_document));
		// The saved entry is given no message app id.
		bean.setDrawable(getResources().getDrawable(R.drawable.document_collect));
		menuBeans.add(bean);

		bean = new SlideMenuBean();
		bean.setContent(getString(R.string.sharetome
				));
		bean.setDrawable(getResources().getDrawable(R.drawable.document_shared));
		bean.setMessageAppID(SUB_ID_THREE + "");
		menuBeans.add(bean);

		return menuBeans;
	}

	private void initListener() {
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Entries are matched by their displayed text, not by position, comparing against
				// the same string resources used in getMenuBeans.
				SlideMenuBean menuBean = (SlideMenuBean) parent.getAdapter()
						.getItem(position);
				if (getString(R.string.mydocument).equals(menuBean.getContent())) {
					if (my_document == null)
						my_document = new Document_list(MY_DOCUMENT_ID,null);
					changeFragment(R.id.document_id, my_document);
				} else if (getString(R.string.company_document).equals(
						menuBean.getContent())) {
					if (com_document == null)
						com_document = new Document_list(COM_DOCUMENT_ID,null);
					changeFragment(R.id.document_id, com_document);
				}else if(getString(R.string.my_save_document).equals(menuBean.getContent())) {
					if(collect_document==null)
						collect_document = new Document_list(MY_SAVE, "1");
					changeFragment(R.id.document_id, collect_document);
				}else if(getString(R.string.clear_cache).equals(menuBean.getContent())) {
					// Clearing the cache only opens the confirmation dialog and returns early,
					// skipping the setSelectedItem and showSlidmenuContent calls.
					Popup_dialog();
					return;
				}
				else if (getString(R.string.company_document).equals(menuBean.getContent())) {
					if (com_document == null)
						com_document = new Document_list(COM_DOCUMENT_ID,null);
					changeFragment(R.id.document_id, com_document);
				}
				else if (getString(R.string.sharetome).equals(menuBean.getContent())) {
					if (sharetome_document == null)
						sharetome_document = new Document_list(3,null);
					changeFragment(R.id.document_id, sharetome_document);
				}
				// An entry that matches no branch still becomes the selected item.
				menuAdapter.setSelectedItem(position);
				showSlidmenuContent(true);

			}
		});
	}
	private void Popup_dialog() {
		final M_Dialog m_Dialog = new M_Dialog(DcumentAct.this);
		m_Dialog.setTitle(getString(R.string.prompt));
		m_Dialog.setMessage(getString(R.string.clear_cache_tishi));
		m_Dialog.setOK(R.string.determine, new M_Dialog.M_DialogClick() {
			@Override
			public void click(Dialog dialog, View v) {
				// Runs only after the user confirms; the files under the PDF viewer's storage
				// location are removed before the toast appears.
				deleteFoder(new File(ShowPDF.file_Location));
				Toast.makeText(DcumentAct.this,"清理完成",Toast.LENGTH_SHORT).show();
				dialog.cancel();
			}
		});
		m_Dialog.setCancel(R.string.cancel, new M_Dialog.M_DialogClick() {
			@Override
			public void click(Dialog dialog, View v) {
				dialog.cancel();
			}
		});
		m_Dialog.show();
	}
	/**
	 * Walks the tree depth-first, deleting each regular file and descending into each directory;
	 * listFiles can return null when a directory cannot be read, hence the check, and a path that
	 * does not exist is left alone.
	 */
	public boolean deleteFoder(File foder){
		if(foder.exists()){
			if(foder.isFile()){
				foder.delete();
			}else if(foder.isDirectory()){
				File[] files = foder.listFiles();
				if(files != null) {
					for (int i = 0; i < files.length; i++) {
						deleteFoder(files[i]);
					}
				}
			}
		}
		return true;
	}
}
