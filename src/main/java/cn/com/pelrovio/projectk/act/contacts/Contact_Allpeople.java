/*
 * Shows all members in a list sorted by the first letter of their pinyin spelling, with a letter
 * side bar for jumping and a search box for filtering. onCreateView builds the views and the
 * adapter, then loadData shows any cached member JSON at once and also asks the server for a fresh
 * copy. Both the cached and the server JSON go through paseJsonStr, which refills the shared
 * members list, gives each member a sort letter, sorts the list and refreshes the adapter. Each
 * keystroke in the search box runs filterData, which hands the adapter either a filtered copy or
 * the members list itself.
 */
package cn.com.pelrovio.projectk.act.contacts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseFragActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.memberselect.Cakecontrol;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.sortlistview.CharacterParser;
import com.example.androidwidgetlibrary.sortlistview.ClearEditText;
import com.example.androidwidgetlibrary.sortlistview.GB2Alpha;
import com.example.androidwidgetlibrary.sortlistview.PinyinComparator;
import com.example.androidwidgetlibrary.sortlistview.SideBar;
import com.example.androidwidgetlibrary.sortlistview.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class Contact_Allpeople extends Fragment {
	Activity act;
	ListView mSortListView;// 所有人
	View mainView;
	SideBar sideBar;
	TextView dialog;
	AQuery mAQuery;
	private Contact_Allpeople_adapter mAdapter;
	ClearEditText mClearEditText;
	/**
	 * The adapter is first built on this same list object, so paseJsonStr can refill it in place
	 * and only call notifyDataSetChanged.
	 */
	private ArrayList<SortModel> members = new ArrayList<SortModel>();
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;

	/**
	 * 为ListView填充数据
	 * 
	 * @param members
	 * @return
	 */
	private List<SortModel> filledData(List<SortModel> members) {
		// An empty full spell sorts under "#". The list is changed in place and the same list is
		// returned.
		for (int i = 0; i < members.size(); i++) {
			SortModel sortModel = members.get(i);
			// 取全拼
			String pinyin = members.get(i).getFullSpell();
			// 取转换后的拼音的首字母
			String sortString = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "#";
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				// sortString is already upper case here; for example "ZHANGSAN" gives "Z", while
				// "3ABC" gives "#".
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
		}
		return members;

	}

	/**
	 * 根据输入框中的内容为依据来过滤ListView的数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		if (TextUtils.isEmpty(filterStr)) {
			// With an empty filter the adapter gets members itself, so the sort below reorders the
			// source list as well.
			mSortList =members; 
		} else {
			mSortList.clear();
			for (SortModel sortModel : members) {
				String name = sortModel.getMember_name();
				String fullspell=sortModel.getFullSpell();//全拼
				String firstspell=sortModel.getFirstSpell();//简拼
				
				// The name match is a plain substring test, while both spell tests are prefix
				// tests on upper-cased input, because paseJsonStr stores the spells in upper case;
				// for example, typing "zs" matches a first spell of "ZS".
				if (name.indexOf(filterStr.toString()) != -1 //按照中文名字匹配
						||fullspell.startsWith(filterStr.toUpperCase())//按照全键盘匹配
						|| firstspell.startsWith(filterStr.toUpperCase()))//简首键盘匹配
				{
					mSortList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(mSortList, pinyinComparator);
		mAdapter.updateListView(mSortList);
	}

	private void initListener() {
		mainView.findViewById(R.id.contacts_group_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((BaseFragActivity) getActivity()).showSlidmenuMenu();
					}
				});
		mSortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item is read through the adapter, so the position maps into the list that is
				// shown, filtered or not.
				String member = ((SortModel) mSortListView.getAdapter().getItem(
						position)).getMember_id();
				((ContactsAct) getActivity()).starttoPersonInfo(member + "");
			}
		});
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// The touched letter is passed as its char code, and -1 means no row has that
				// letter, so the list is left where it is.
				int position = mAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					mSortListView.setSelection(position);
				}
			}
		});
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	public Contact_Allpeople() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		act = getActivity();
		mainView = inflater.inflate(R.layout.contact_allpeople, container,
				false);
		mAQuery = new AQuery(act);
		mSortListView = (ListView) mainView
				.findViewById(R.id.micro_chat_memberlist);
		sideBar = (SideBar) mainView.findViewById(R.id.sidrbar);
		dialog = (TextView) mainView.findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		// The adapter has to exist before loadData, because parsing the cached JSON calls
		// notifyDataSetChanged on it.
		mAdapter = new Contact_Allpeople_adapter(act, members);
		mSortListView.setAdapter(mAdapter);
		mClearEditText = (ClearEditText) mainView
				.findViewById(R.id.filter_edit);
		loadData();
		initListener();
		return mainView;
	}

	private void loadData() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token",
				Login_util.getInstance().getToken(act));
		// If cached JSON exists, the rows are shown from it and the view with id
		// micro_chat_memberlist_ is hidden. The network request below still runs and replaces
		// those rows.
		String all_memberss=Cakecontrol.getMemberscake(act, 0);
		if(all_memberss!=null){
			mainView.findViewById(R.id.micro_chat_memberlist_).setVisibility(
					View.GONE);
			paseJsonStr(all_memberss);
		}
		
		mAQuery.ajax(HttpAddress.SEARTECH_PERSON, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String json,
							AjaxStatus status) {
						mainView.findViewById(R.id.micro_chat_memberlist_)
								.setVisibility(View.GONE);
						// The toast only covers a failed request. A 200 reply with a non-zero code
						// is handled inside paseJsonStr.
						if (status.getCode() == 200 && json != null) {
							paseJsonStr(json);
						} else {
							Toast.makeText(act, R.string.toast_public_connecterror,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	private void paseJsonStr(String str) {
		try {
			JSONObject jsonObj = new JSONObject(str);
			Log.i("SEARTECH_PERSON", str);
			// Only a reply with code 0 is cached, and the cache is written again each time,
			// including when the cached string itself is parsed.
			if (jsonObj.getInt("code") == 0) {
				//把返回的json缓存下来
				Cakecontrol.setMembersCake(act, str, 0);
				JSONArray dataArray = jsonObj.getJSONArray("data");
				// An empty data array keeps the members already shown.
				if (dataArray != null && dataArray.length() != 0) {
					// 缓存和网络数据会先后解析，先清掉旧数据
					members.clear();
					for (int i = 0; i < dataArray.length(); i++) {
						SortModel model = new SortModel();
						JSONObject obj = dataArray.getJSONObject(i);
						int member_id = obj.getInt("member_id");
						String name = obj.getString("member_name");
						String avatar_url = obj.getString("avatar");
						String department_name = obj.getString("department_name");
						model.setMember_name(name);
						model.setMember_id(member_id + "");
						model.setAvatar(avatar_url);
						model.setMobile(obj.getString("mobile"));
						model.setDepartment_name(department_name);
						model.setGroup_name(obj.getString("position_name"));
						// Both spellings are stored in upper case so that filterData can compare
						// them with the upper-cased search text.
						model.setFirstSpell(GB2Alpha.getInstance().String2Alpha(
								model.getMember_name()).toUpperCase()); // 简首键盘
						model.setFullSpell(characterParser.getSelling(
								model.getMember_name()).toUpperCase()); // 全键盘
						members.add(model);
					}
					// filledData returns the same list it was given, so the cast always holds and
					// the field keeps pointing at the adapter's list.
					members = (ArrayList<SortModel>) filledData(members);
					// 根据a-z进行排序源数据
					Collections.sort(members, pinyinComparator);
					mAdapter.notifyDataSetChanged();
				}

			} else {
				ShowServiceMessage.Show(act, jsonObj.getString("code"));
			}
		} catch (JSONException e) {
			// A JSON error, such as a missing field, is only printed.
			e.printStackTrace();
		}
	}
}
