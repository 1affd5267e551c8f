/*
 * Hosts the question screens in a sliding-menu layout and opens with the question list fragment.
 * In parallel it fetches question categories and caches the server's data string in
 * SharedPreferences. The static getCategorys reads that cache; the fetch is asynchronous, so a
 * reader that runs before the reply sees the value stored earlier. Menu taps swap the content
 * fragment; apart from the list fragment, each one is created on first selection. Results from the
 * ask screen refresh the list and the "asked" fragment.
 */
package cn.com.pelrovio.projectk.act.question;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.pelrovio.projectk.BaseFragActivity;
import cn.com.pelrovio.projectk.Menu_Adapter;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.person.PersonInfoAct;
import cn.com.pelrovio.projectk.domain.SlideMenuBean;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.service.ActivityManager;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.imageview.Effect_shade_ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionMainAct extends BaseFragActivity {
	
	private ListView menuListView;
	private Effect_shade_ImageView userimage;
	private  Fragment FG_questionList; 
	private  Fragment FGi_asked; 
	private  Fragment FG_i_answered; 
	private  Fragment FG_Altme ; 
	private  Fragment FG_collected ; 
	/**
	 * Preference file and key for the category JSON string written by getQuestionCategory and read
	 * by getCategorys.
	 */
	private static String SH_CAKE = "cake";
	private static String SH_CAKE_FIELD = "question_category";
	AQuery mAq ;
	/**
	 * Parses the cached array into beans, and a missing key gives "[]" and so an empty list. On a
	 * JSONException the entries parsed so far are still returned, and a missing category_id reads
	 * as 0.
	 */
	public static List<CategoryBean> getCategorys(Context context){
		List<CategoryBean> emptyList = new ArrayList<CategoryBean>();
		SharedPreferences sh = context.getSharedPreferences(SH_CAKE, MODE_PRIVATE);
		try {
			JSONArray jsonArray = new JSONArray(sh.getString(SH_CAKE_FIELD, "[]"));
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.getJSONObject(i);
				CategoryBean bean = new CategoryBean();
				bean.setCategory_id(json.optInt("category_id"));
				bean.setCategory_name(json.optString("category_name"));
				emptyList.add(bean);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return emptyList;
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slidingmenu_content);
		ActivityManager.getInstant().saveActivity(this);
		mAq =new AQuery(this);
		
		initSlidMenu();
		initMenuList();
		initListener();
		// Created eagerly because menu position 0 and onActivityResult use it without a null
		// check.
		FG_questionList = new QuestionListFg();
		changeFragment(R.id.sliding_content, FG_questionList);
		getQuestionCategory();
	}

	
	/**
	 * 获取问题分类
	 */
	private void getQuestionCategory() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("source", "3");
		params.put("version", "21");
		mAq.ajax(HttpAddress.QUESTION_CATEGORYS, params, String.class,new AjaxCallback<String>(){

			@Override
			public void callback(String url, String object, AjaxStatus status) {
				if (object==null) {
					return;
				}
				object = object.replace("\ufeff", "");
				Log.v("========QUESTION_CATEGORYS========", object);
				try {
					JSONObject jsonObject = new JSONObject(object);
					// Stored only on code 0, as the raw "data" string for getCategorys to parse
					// later.
					if (jsonObject.getInt("code")==0) {
						String cake = jsonObject.getString("data");
						SharedPreferences sh = QuestionMainAct.this.getSharedPreferences(SH_CAKE, MODE_PRIVATE);
						SharedPreferences.Editor edit = sh.edit();
						edit.putString(SH_CAKE_FIELD, cake);
						edit.commit();
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void initListener() {
		
		
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions follow the order of entries in getMenuBeans, and each lazily created
				// fragment is reused on later taps.
				switch (position) {
				case 0:
					changeFragment(R.id.sliding_content, FG_questionList);
					break;
				case 1:
					if (FGi_asked==null) {
						FGi_asked = new QuestionMyAndFavFg(6);
					}
					changeFragment(R.id.sliding_content, FGi_asked);
					break;
				case 2:
					if (FG_collected==null) {
						FG_collected = new QuestionMyAndFavFg(9);
					}
					changeFragment(R.id.sliding_content, FG_collected);
					break;
				case 3:
					if (FG_i_answered==null) {
						FG_i_answered = new QuestionMyAnsweredFg();
					}
					changeFragment(R.id.sliding_content, FG_i_answered);
					break;
					
				case 4:
					if (FG_Altme==null) {
						FG_Altme = new QuestionAltmeFg();
					}
					changeFragment(R.id.sliding_content, FG_Altme);
					break;
	
				default:
					break;
				}
				// Marks the chosen entry and slides back to the content.
				menuAdapter.setSelectedItem(position);
				showSlidmenuContent(true);
			}
		});
		
	}

	private void initMenuList() {
		userimage = (Effect_shade_ImageView) getSlidChildView(R.id.contact_main_user);
		Bitmap cacheimage = mAq.getCachedImage(GlobalVar.UserInfo.avatar);
		// The avatar and its profile link are set only when the image is already cached.
		if (cacheimage != null) {
			userimage.setImageBitmap(cacheimage);
			userimage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(QuestionMainAct.this,
							PersonInfoAct.class);
					intent.putExtra("isME", true);
					startActivity(intent);
				}
			});
		}
		menuListView = (ListView) getSlidChildView(R.id.menu_list);
		menuAdapter = new Menu_Adapter(this,getMenuBeans());
		menuListView.setAdapter(menuAdapter);
		
	}


   /**
    * 获取菜单列表
    * @return 菜单列表
    */
	@SuppressWarnings("deprecation")
	public List<SlideMenuBean> getMenuBeans(){
		// The order of the adds fixes the positions that the switch in initListener matches, 0 to
		// 4; each call appends to menuBeans.
		SlideMenuBean bean = new SlideMenuBean();
		bean.setContent("提问首页");
		bean.setDrawable(getResources().getDrawable(R.drawable.micro_menu_home));
		menuBeans.add(bean);
		
		bean = new SlideMenuBean();
		bean.setContent("我的提问");
		bean.setDrawable(getResources().getDrawable(R.drawable.micro_menu_ipublish));
		menuBeans.add(bean);
		
		bean = new SlideMenuBean();
		bean.setContent("我的收藏");
		bean.setDrawable(getResources().getDrawable(R.drawable.document_collect));
		menuBeans.add(bean);
		
		
		bean = new SlideMenuBean();
		bean.setContent("我的回答");
		bean.setDrawable(getResources().getDrawable(R.drawable.micro_menu_zhuanfa));
		menuBeans.add(bean);
		
		bean = new SlideMenuBean();
		bean.setContent("@我的");
		bean.setDrawable(getResources().getDrawable(R.drawable.micro_menu_alt));
		menuBeans.add(bean);

		return menuBeans;
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (resultCode ==RESULT_OK) {
			// QuestionListFg starts the ask screen through this activity, so its result arrives
			// here; the list is refreshed, and the "asked" fragment too if it was created.
			if (QNewORCommentAct.Q_OPERATE_ASK==requestCode) {
				((QuestionListFg)FG_questionList).setRefreshing();
				if (FGi_asked!=null) {
					((QuestionMyAndFavFg)FGi_asked).setRefreshing();
				}
			}
		}
		
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	
	
	
}
