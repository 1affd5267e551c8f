/*
 * Shows a searchable, letter-indexed list of members and opens a member's record screen on tap.
 * onCreate binds the adapter to the shared members list. loadData then fills that list either from
 * the Cakecontrol cache or from the SEARTECH_PERSON request, and paseJsonStr turns the JSON into
 * SortModel entries with spellings and sort letters before sorting them. The filter box re-runs
 * filterData on each keystroke, the side bar jumps to the first row of a letter, and a row tap
 * starts PersonelMainFragAct with the member's id and name.
 */
package cn.com.pelrovio.projectk.act.person.personelmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.contacts.Contact_Allpeople_adapter;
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

/**
 * 人事档案 列表
 */
public class PersonelListAct extends Activity {
	AQuery mAQuery;

	ClearEditText mClearEditText;
	
	ListView mSortListView;

	SideBar sideBar;

	TextView dialog;

	private Contact_Allpeople_adapter mAdapter;

	private CharacterParser characterParser;

	private PinyinComparator pinyinComparator;
	
	
	/**
	 * Returns this activity so the anonymous listeners and callbacks can pass it wherever a
	 * Context or Activity is needed.
	 */
	private Activity getActivity(){
		return PersonelListAct.this;
	}
	/**
	 * Sets each model's sort letter in place from the first character of its full spell and
	 * returns the same list. For example, a full spell of "ZHANGSAN" gives "Z", while an empty
	 * spell or one starting with a digit gives "#".
	 */
	private List<SortModel> filledData(List<SortModel> mMembersList) {
		for (int i = 0; i < mMembersList.size(); i++) {
			SortModel sortModel = mMembersList.get(i);
			// 取全拼的首字母作为排序字母
			String sortString = sortModel.getFullSpell().length() > 0 ? sortModel.getFullSpell().substring(0, 1).toUpperCase() : "#";

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
		}
		return mMembersList;
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 */
	private void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		// With an empty filter the shared members list itself is passed on, so the sort below
		// reorders members in place rather than a copy.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = members;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : members) {
				String member_name = sortModel.getMember_name();
				String fullSpell = sortModel.getFullSpell();
				String firstSpell = sortModel.getFirstSpell();
				// A member matches if the raw text occurs in the name, or if the full spell or
				// first-letter spell starts with the upper-cased text. Both spells are stored
				// upper-cased in paseJsonStr, so typing "zs" matches a first spell of "ZS".
				if (member_name.indexOf(filterStr.toString()) != -1 || fullSpell.startsWith(filterStr.toUpperCase()) || firstSpell.startsWith(filterStr.toUpperCase())) {
					filterDateList.add(sortModel);
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		mAdapter.updateListView(filterDateList);
	}
	private void initListener() {
		((ImageButton)findViewById(R.id.contacts_group_back)).setImageResource(R.drawable.pub_back_xml);
		findViewById(R.id.contacts_group_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView)findViewById(R.id.title_text)).setText("人事档案");
		mSortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				Intent intent = new Intent();
				// The model comes from the list view's adapter at the tapped position, and its id
				// and name become the "member_id" and "member_name" extras that
				// PersonelMainFragAct reads.
				SortModel model = (SortModel) mSortListView.getAdapter().getItem(position);
				intent.setClass(getActivity(), PersonelMainFragAct.class);
				intent.putExtra("member_id", model.getMember_id());
				intent.putExtra("member_name", model.getMember_name());
				startActivity(intent);
				
			}
		});
		
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = mAdapter.getPositionForSection(s.charAt(0));
				// getPositionForSection yields -1 when no row has that letter, and in that case
				// the list is left where it is.
				if (position != -1) {
					mSortListView.setSelection(position);
				}
			}
		});
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filtering runs on every text change, including when the text is cleared, which
				// brings back the full members list.
				filterData(s.toString());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}
	private void loadData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", Login_util.getInstance().getToken(getActivity()));
		// A non-null cached response is parsed synchronously with no request sent; the ajax call
		// goes out only when the cache returns null.
		String cake = Cakecontrol.getMemberscake(getActivity(), 0);
		if (cake != null) {
			// The micro_chat_memberlist_ view is hidden in both branches: once the cached data is
			// in hand, or once the request has finished.
			findViewById(R.id.micro_chat_memberlist_).setVisibility(View.GONE);
			paseJsonStr(cake);
		} else {
			mAQuery.ajax(HttpAddress.SEARTECH_PERSON, map, String.class, new AjaxCallback<String>() {
				@Override
				public void callback(String url, String object, AjaxStatus status) {
					findViewById(R.id.micro_chat_memberlist_).setVisibility(View.GONE);
					// Only an HTTP 200 with a body is parsed; any other outcome shows the
					// connection-error toast and leaves the list empty.
					if (status.getCode() == 200 && object != null) {
						paseJsonStr(object);
					} else {
						Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	private void paseJsonStr(String object) {
		JSONObject obj = null;
		try {
			obj = new JSONObject(object);
			Log.i("SEARTECH_PERSON", object);
			// A code of 0 is taken as success, and the raw response is written back through
			// setMembersCake so the next loadData can use it without a request. Any other code is
			// handed to ShowServiceMessage.
			if (obj.getInt("code") == 0) {
				Cakecontrol.setMembersCake(getActivity(), object, 0);
				JSONArray array = obj.getJSONArray("data");
				if (array != null && array.length() != 0) {
					for (int i = 0; i < array.length(); i++) {
						SortModel sortModel = new SortModel();
						JSONObject user = array.getJSONObject(i);
						// getInt and getString throw JSONException when a key is missing, which
						// jumps straight to the catch, so members added so far stay unsorted and
						// no notify is sent.
						int member_id = user.getInt("member_id");
						String member_name = user.getString("member_name");
						String avater = user.getString("avatar");
						String department_name = user.getString("department_name"); 
						sortModel.setMember_name(member_name);
						sortModel.setMember_id(member_id + "");
						sortModel.setAvatar(avater);
						sortModel.setMobile(user.getString("mobile"));
						sortModel.setDepartment_name(department_name);
						sortModel.setGroup_name(user.getString("position_name"));
						// Both spellings are upper-cased so the starts-with checks in filterData
						// and the A-Z test in filledData compare like with like.
						sortModel.setFirstSpell(GB2Alpha.getInstance().String2Alpha(sortModel.getMember_name()).toUpperCase());
						sortModel.setFullSpell(characterParser.getSelling(sortModel.getMember_name()).toUpperCase());
						// Entries are appended without clearing members, so parsing a second
						// response adds to the existing rows.
						members.add(sortModel);
					}
					members = (ArrayList)filledData(members);
					Collections.sort(members, pinyinComparator);
					mAdapter.notifyDataSetChanged();
				}
			} else {
				ShowServiceMessage.Show(getActivity(), obj.getString("code"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Shared list of all loaded members: the adapter holds it from onCreate, paseJsonStr appends
	 * to it, and filterData reads from it.
	 */
	private ArrayList<SortModel> members = new ArrayList<SortModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_allpeople);
		mAQuery = new AQuery(getActivity());
		mSortListView = (ListView) findViewById(R.id.micro_chat_memberlist);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		// The adapter must exist before loadData, because a cached response is parsed at once and
		// ends in mAdapter.notifyDataSetChanged.
		mAdapter = new Contact_Allpeople_adapter(getActivity(), members);
		mSortListView.setAdapter(mAdapter);

		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);

		loadData();
		// Runs after the views are looked up, since it attaches listeners to mSortListView,
		// sideBar and mClearEditText.
		initListener();
		
	}

}
