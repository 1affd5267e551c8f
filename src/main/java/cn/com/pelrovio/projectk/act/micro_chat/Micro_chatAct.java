/*
 * Hosts the micro-chat section as a slide menu. Each of its eight entries opens one list screen in
 * the sliding content area. onCreate builds the menu and shows the home screen. A menu click
 * matches the entry's text against string resources, creates that screen on first use and swaps it
 * in. Created screens are kept in fields and reused, so the notification callback and onResume
 * reach only the screens opened so far. onResume reads and clears the public static flags
 * IS_HAS_NEWCHART and IS_HAS_FORWARD_CHATS to reload lists.
 */
package cn.com.pelrovio.projectk.act.micro_chat;

import android.annotation.SuppressLint;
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

import com.androidquery.AQuery;
import com.example.androidwidgetlibrary.imageview.Effect_shade_ImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class Micro_chatAct extends BaseFragActivity{
	
	/**
	 * The section's app id is stored in mAppId in onCreate and passed with the menu entries to
	 * mNotificationUtil in onResume. Of the sub ids, only SUB_ID_THREE and SUB_ID_ONE are attached
	 * to menu entries here.
	 */
	public static final int APP_ID_MICRO_CHAT = 5;
	public static final int SUB_ID_ONE = 5;
	public static final int SUB_ID_TWO = 6;
	public static final int SUB_ID_THREE = 7;
	public static final int SUB_ID_FOUR = 8;
	public static final int[] SUB_ID_ARRAYS = {SUB_ID_ONE, SUB_ID_TWO, SUB_ID_THREE, SUB_ID_FOUR};
	public static boolean IS_HAS_NEWCHART = false;
	public static boolean IS_HAS_FORWARD_CHATS = false;
	public static Map<String, String> USER_IDS = new HashMap<String, String>();
	/**
	 * Registered in onCreate through setFragmentActivityCallBack. onReceive asks every screen
	 * created so far to redraw its counts. Each field stays null until its menu entry is first
	 * clicked, except homepage, which onCreate sets, hence the null checks.
	 */
	FragmentActivityCallBack callBack = new FragmentActivityCallBack() {
		
		@Override
		public void onReceive() {
			if (homepage != null) {
				homepage.refreshNotificationCount();
			}
			if (hotChat != null) {
				hotChat.refreshNotificationCount();
			}
			if (refertome != null) {
				refertome.refreshNotificationCount();
			} 
			if (ipublish != null) {
				ipublish.refreshNotificationCount();
			}
			if (forwarded_Chats != null) {
				forwarded_Chats.refreshNotificationCount();
			}
			if (commentstome != null) {
				commentstome.refreshNotificationCount();
			}
			if (mycomments != null) {
				mycomments.refreshNotificationCount();
			} 
			if (mycollects != null) {
				mycollects.refreshNotificationCount();
			}
		}
	};
	private ListView menuListView;
	 AQuery aq;
	private Micro_chat_Parent homepage;
	private Micro_chat_Parent hotChat;
	private Micro_chat_Parent refertome;
	private Micro_chat_Parent ipublish;
	private Micro_chat_Parent forwarded_Chats;
	private Micro_chat_Parent commentstome;
	private Micro_chat_Parent mycomments;
	private Micro_chat_Parent mycollects;
	/**
	 * Matches the clicked entry by its text rather than its position, so it depends on
	 * getMenuBeans using the same string resources. An entry whose text matches no branch swaps
	 * nothing but still shows the content pane. Each screen is built on its first click, and that
	 * same instance is reused on later clicks.
	 */
	private void initListener() {
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				menuAdapter.setSelectedItem(position);
				SlideMenuBean bean = (SlideMenuBean) parent.getAdapter().getItem(position);
				if( getString(R.string.homepage).equals(bean.getContent())){
					if (homepage == null) {
						homepage = new HomePage(getString(R.string.homepage));
					}
					changeFragment(R.id.sliding_content, homepage);
				} else if(getString(R.string.mycollection).equals(bean.getContent())){
					if (mycollects == null) {
						mycollects = new MyCollects(getString(R.string.mycollection));
					}
					changeFragment(R.id.sliding_content, mycollects);
				} else if (getString(R.string.commentstome).equals(bean.getContent())) {
					if (commentstome == null) {
						commentstome = new CommentToMe(getString(R.string.commentstome));
					}
					changeFragment(R.id.sliding_content, commentstome);
				} else if( getString(R.string.myforward).equals(bean.getContent())){
					if (forwarded_Chats == null) {
						forwarded_Chats = new Forwarded_Chats(getString(R.string.myforward));
					}
					changeFragment(R.id.sliding_content, forwarded_Chats);
				} else if (getString(R.string.refertome).equals(bean.getContent())) {
					if (refertome == null) {
						refertome = new ReferToMe(getString(R.string.refertome));
					}
					changeFragment(R.id.sliding_content, refertome);
				} else if (getString(R.string.hotdiscuss).equals(bean.getContent())) {
					if (hotChat == null) {
						hotChat = new HotChats(getString(R.string.hotdiscuss));
					}
					changeFragment(R.id.sliding_content, hotChat);
				} else if (getString(R.string.ipublished).equals(bean.getContent())) {
					if (ipublish == null) {
						ipublish = new Ipublish(getString(R.string.ipublished));
					}
					changeFragment(R.id.sliding_content, ipublish);
				} else if (getString(R.string.mycomments).equals(bean.getContent())) {
					if (mycomments == null) {
						mycomments = new MyComments(getString(R.string.mycomments));
					}
					changeFragment(R.id.sliding_content, mycomments);
				}
				// Runs after every click, matched or not, to bring the content pane into view.
				showSlidmenuContent(true);
			}
		});
	}
	
	/**
	 * Must run before initListener, which dereferences menuListView and would fail if it were
	 * still null.
	 */
	private void initMenuList() {
		menuListView = (ListView) getSlidChildView(R.id.menu_list);
		menuAdapter = new Menu_Adapter(this, getMenuBeans());
		menuListView.setAdapter(menuAdapter);
	}
	
	/**
	 * Appends to the inherited menuBeans list and returns that same list, so each call adds eight
	 * more entries; it runs once, from initMenuList. Rows end up in this order: homepage,
	 * hotdiscuss, refertome, ipublished, myforward, commentstome, mycomments, mycollection.
	 */
	public List<SlideMenuBean> getMenuBeans() {
		SlideMenuBean bean1 = new SlideMenuBean();
		bean1.setContent(getString(R.string.homepage));
		bean1.setDrawable(getResources().getDrawable(R.drawable.micro_menu_home));
		menuBeans.add(bean1);
		
		SlideMenuBean bean2 = new SlideMenuBean();
		bean2.setContent(getResources().getString(R.string.hotdiscuss));
		bean2.setDrawable(getResources().getDrawable(R.drawable.micro_menu_hot));
		menuBeans.add(bean2);
		
		SlideMenuBean bean3 = new SlideMenuBean();
		bean3.setContent(getResources().getString(R.string.refertome));
		// Only this entry and bean6 get a message app id, 7 and 5 respectively; the other entries
		// have none set.
		bean3.setMessageAppID(SUB_ID_THREE + "");
		bean3.setDrawable(getResources().getDrawable(R.drawable.micro_menu_alt));
		menuBeans.add(bean3);
		
		SlideMenuBean bean4 = new SlideMenuBean();
		bean4.setContent(getResources().getString(R.string.ipublished));
		bean4.setDrawable(getResources().getDrawable(R.drawable.micro_menu_ipublish));
		menuBeans.add(bean4);
		
		SlideMenuBean bean5 = new SlideMenuBean();
		bean5.setContent(getResources().getString(R.string.myforward));
		bean5.setDrawable(getResources().getDrawable(R.drawable.micro_menu_zhuanfa));
		menuBeans.add(bean5);
		
		SlideMenuBean bean6 = new SlideMenuBean();
		bean6.setContent(getResources().getString(R.string.commentstome));
		bean6.setMessageAppID(SUB_ID_ONE + "");
		bean6.setDrawable(getResources().getDrawable(R.drawable.micro_menu_commented));
		menuBeans.add(bean6);
		
		SlideMenuBean bean7 = new SlideMenuBean();
		bean7.setContent(getResources().getString(R.string.mycollection));
		bean7.setDrawable(getResources().getDrawable(R.drawable.document_collect));
		
		SlideMenuBean bean8 = new SlideMenuBean();
		bean8.setContent(getResources().getString(R.string.mycomments));
		bean8.setDrawable(getResources().getDrawable(R.drawable.micro_menu_icomment));
		menuBeans.add(bean8);
		// bean7 is built before bean8 but added after it, so the collection entry becomes the
		// eighth and last row.
		menuBeans.add(bean7);
		
		return menuBeans;
	}
	
	Effect_shade_ImageView userimage;
	/**
	 * Ignores the request and result codes, so it reloads the avatar after any returned activity,
	 * including PersonInfoAct opened from the avatar click. A path containing "sdcard" is decoded
	 * from that file. Any other value is looked up in AQuery's cache, and a cache miss leaves the
	 * current image in place.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			if (GlobalVar.UserInfo.avatar.contains("sdcard")) {
				userimage.setImageBitmap(BitmapFactory
						.decodeFile(GlobalVar.UserInfo.avatar));
			} else {
				Bitmap bitmap = aq.getCachedImage(GlobalVar.UserInfo.avatar);
				if (bitmap != null) {
					userimage.setImageBitmap(bitmap);
				}
			}
	}
	
	/**
	 * initMenuList must precede initListener, which sets the listener on menuListView. The avatar
	 * click handler is attached only when a cached avatar bitmap exists; otherwise the avatar view
	 * is neither filled nor made clickable here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slidingmenu_content);
		mAppId = APP_ID_MICRO_CHAT;
		setFragmentActivityCallBack(callBack);
		aq = new AQuery(this);
		initSlidMenu();
		initMenuList();
		initListener();
		userimage = (Effect_shade_ImageView) getSlidChildView(R.id.contact_main_user);
		Bitmap bitmap = aq.getCachedImage(GlobalVar.UserInfo.avatar);
		if (bitmap != null) {
			userimage.setImageBitmap(bitmap);
			userimage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(Micro_chatAct.this, PersonInfoAct.class);
					intent.putExtra("isME", true);
					startActivityForResult(intent, 0);
				}
			});
		}
		// A new home screen is always created here and shown first, replacing any instance already
		// in the field.
		homepage = new HomePage(getString(R.string.homepage));
		changeFragment(R.id.sliding_content, homepage);
	}
	
	/**
	 * Reopening the activity with a new intent only shows the slide menu; the intent itself is not
	 * read or stored.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		debug("Micro_chatAct onNewIntent");
		showSlidmenuMenu();
	}
	
	/**
	 * Pushes notification counts for this app id into the menu entries, then redraws the menu so
	 * the counts appear.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mNotificationUtil.setNotificationCount(mAppId,menuBeans);
		menuAdapter.notifyDataSetChanged();
		// When set, the home and published screens refresh if they exist, and the flag is cleared
		// inside this block.
		if (IS_HAS_NEWCHART) {
			if (homepage != null) {
				homepage.notifyDataSetChanged();
			} 
			if (ipublish != null) {
				ipublish.notifyDataSetChanged();
			}
			IS_HAS_NEWCHART = false;
		}
		// Reloads the home list from offset 0 and refreshes the forwarded screen. The flag below
		// is cleared whether or not it was set.
		if (IS_HAS_FORWARD_CHATS) {
			if (homepage != null) {
				homepage.getMicro_Chats(0);
			}	
			if (forwarded_Chats != null) {
				forwarded_Chats.notifyDataSetChanged();
			}
		}
		IS_HAS_FORWARD_CHATS = false;
	}
	
	/**
	 * Screen type numbers passed to the parent are 0, 1, 3, 4, 5, 6, 7 and 8. Each is a static class
	 * with a public no-argument constructor, so the system can recreate it.
	 */
	public static class HomePage extends Micro_chat_Parent {
		/**
		 * The empty constructor runs the parent's no-argument constructor, so no type number or
		 * title is passed through it.
		 */
		public HomePage() {
			
		}

		public HomePage(String title) {
			super(0, title);
		}
		
	}
	
	public static class HotChats extends Micro_chat_Parent {
		public HotChats() {
		}

		public HotChats(String title) {
			super(1, title);
		}
	}
	
	public static class ReferToMe extends Micro_chat_Parent {
		public ReferToMe() {
		}

		public ReferToMe(String title) {
			super(3, title);
		}
	}
	public static class Ipublish extends Micro_chat_Parent {
		public Ipublish() {
		}

		public Ipublish(String title) {
			super(4, title);
		}
	}
	public static class Forwarded_Chats extends Micro_chat_Parent {
		public Forwarded_Chats() {
		}

		public Forwarded_Chats(String title) {
			super(5, title);
		}
	}
	public static class MyComments extends Micro_chat_Parent {
		public MyComments() {
		}

		public MyComments(String title) {
			super(6, title);
		}
	}
	public static class CommentToMe extends Micro_chat_Parent {
		public CommentToMe() {
		}

		public CommentToMe(String title) {
			super(7, title);
		}
	}
	
	public static class MyCollects extends Micro_chat_Parent {
		public MyCollects() {
		}

		public MyCollects(String title) {
			super(8, title);
		}
	}
}
