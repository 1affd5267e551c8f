/*
 * Lists all colleagues in pinyin order, with a letter sidebar to jump through the list and a
 * search box to filter it. onViewCreated runs initVariable, initView, initData and initListener in
 * that order, and initData creates the adapter over the inherited members list and then calls
 * loadData. The data comes from the activity's list if one was passed, otherwise from the cached
 * JSON of Cakecontrol type 0, and otherwise from an HTTP request. Parsed or copied rows get their
 * spellings and sort letter in sortTheMenbers before the adapter is refreshed. A tap toggles a
 * row's selected flag in multi-choice mode, or returns that one member at once.
 */
package cn.com.pelrovio.projectk.act.memberselect;

import android.content.Intent;
import android.os.Bundle;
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

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有员工列表
 */
public class AllPeopleFragment extends SelectBaseFragment
{
	private ListView mSortListView;
	private MemberList_adapter mAdapter;
	private SideBar sideBar;
	private TextView dialog;
	private AQuery mAQuery;
	private ClearEditText mClearEditText;
	private CharacterParser characterParser;
	@SuppressWarnings("rawtypes")
	private PinyinComparator pinyinComparator;
	private View mRootView;

	/**
	 * An empty query shows the whole list. Any other query keeps members whose name contains it,
	 * or whose uppercase full spelling or initials start with it in uppercase. For example, "zs"
	 * becomes "ZS" and matches initials that begin with "ZS".
	 */
	private void filterData(String filterStr)
	{
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		if(TextUtils.isEmpty(filterStr))
		{
			// Uses the members list itself rather than a copy, so the sort below reorders members
			// in place.
			filterDateList = members;
		}
		else
		{
			filterDateList.clear();
			for(SortModel sortModel : members)
			{
				String name = sortModel.getMember_name();
				String fullSpell = sortModel.getFullSpell();
				String firstSpell = sortModel.getFirstSpell();
				// The name test is a case-sensitive substring match. The spellings are stored in
				// uppercase by sortTheMenbers, which is why the query is uppercased for those two
				// tests.
				if(name.indexOf(filterStr.toString()) != -1 ||
						fullSpell.startsWith(filterStr.toUpperCase()) ||
						firstSpell.startsWith(filterStr.toUpperCase()))
				{
					filterDateList.add(sortModel);
				}
			}
		}
		Collections.sort(filterDateList, pinyinComparator);
		mAdapter.updateListView(filterDateList);
	}

	@SuppressWarnings("unchecked")
	private void initData()
	{
		// The adapter gets the same list object that loadData and paseJsonStr fill later, so
		// notifyDataSetChanged is enough to show new rows.
		mAdapter = new MemberList_adapter(
				getActivity(),
				members,
				((ActMemberSelect)getActivity()).mIsMutilChoice
				);
		mSortListView.setAdapter(mAdapter);
		loadData();
	}

	private void initListener()
	{
		mSortListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The mode is read from the hosting activity on each tap.
				if(((ActMemberSelect)getActivity()).mIsMutilChoice)
				{
					SortModel sortModel = (SortModel)mAdapter.getItem(position);
					sortModel.setSelected(!sortModel.getIsSelected());
					mAdapter.notifyDataSetChanged();
				}
				else
				{
					// A one-element set under the same "selectMembers" key as the activity's
					// confirm button, so the caller reads both modes the same way.
					HashSet<SortModel> mAllDatas = new HashSet<SortModel>();
					mAllDatas.add((SortModel)mAdapter.getItem(position));
					Intent intent = new Intent();
					intent.putExtra("selectMembers", mAllDatas);
					getActivity().setResult(getActivity().RESULT_OK, intent);
					getActivity().finish();
				}
			}
		});
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener()
		{

			@Override
			public void onTouchingLetterChanged(String s)
			{
				// Only the first character of the touched letter is used. A result of -1 means no
				// row has that letter, and the list stays where it is.
				int position = mAdapter.getPositionForSection(s.charAt(0));
				if(position != -1)
				{
					mSortListView.setSelection(position);
				}

			}
		});

		mClearEditText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Re-filters and re-sorts on every edit.
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
	}

	private void initVariable()
	{
		mAQuery = new AQuery(getActivity());
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
	}

	private void initView()
	{
		mSortListView = (ListView)mRootView.findViewById(R.id.micro_chat_memberlist);
		sideBar = (SideBar)mRootView.findViewById(R.id.sidrbar);
		dialog = (TextView)mRootView.findViewById(R.id.dialog);
		mClearEditText = (ClearEditText)mRootView.findViewById(R.id.filter_edit);
		// The sidebar shows the touched letter in this dialog view.
		sideBar.setTextView(dialog);
	}

	@SuppressWarnings("unchecked")
	private void loadData()
	{
		
		// A list passed in by the launcher takes priority, and then neither the cache nor the
		// network is used.
		if(((ActMemberSelect)getActivity()).members!=null){
			mRootView.findViewById(R.id.micro_chat_memberlist_).setVisibility(View.GONE);
			members.addAll(((ActMemberSelect)getActivity()).members);
			sortTheMenbers(members);
			mAdapter.notifyDataSetChanged();
		}else{
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("token", Login_util.getInstance().getToken(getActivity()));
			// Type 0 selects the all-members entry. The result is null when nothing is stored or
			// when the cache has just expired and been wiped.
			String casheString = Cakecontrol.getMemberscake(getActivity(), 0);
			
			if(casheString != null){
				mRootView.findViewById(R.id.micro_chat_memberlist_).setVisibility(View.GONE);
				paseJsonStr(casheString);
			}else{
				mAQuery.ajax(HttpAddress.SEARTECH_PERSON, params, String.class, new AjaxCallback<String>()
				{
					@Override
					public void callback(String url, String json, AjaxStatus status){
						mRootView.findViewById(R.id.micro_chat_memberlist_).setVisibility(View.GONE);
						// A non-200 status or a null body only shows a connection-error toast, and
						// the list stays as it was.
						if(status.getCode() != 200 || json == null){
							Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
						}else{
							paseJsonStr(json);
						}
					}
				});
			}
		}
	}
	
	
	/**
	 * Stores the mode under the same key that the activity reads from its launching intent.
	 */
	public static AllPeopleFragment newInstance(boolean isMutilChoice)
	{
		AllPeopleFragment fragment = new AllPeopleFragment();
		Bundle args = new Bundle();
		args.putBoolean(ActMemberSelect.MULTI_CHOICE_KEY, isMutilChoice);
		fragment.setArguments(args);
		return fragment;
	}

	private void paseJsonStr(String json)
	{
		try
		{
			JSONObject obj = new JSONObject(json);
			// Code 0 means success. Any other code is handed to ShowServiceMessage as a string.
			int errorCode = obj.getInt("code");
			if(errorCode == 0)
			{
				// The raw response is cached before the rows are parsed. On the cache path this
				// writes back the same string, and it does not reset the cache's fresh time.
				Cakecontrol.setMembersCake(getActivity(), json, 0);
				JSONArray array = obj.getJSONArray("data");
				// An empty array returns early, without sorting or refreshing the adapter.
				if(array == null || array.length() == 0){
					return;
				}
				// 遍历JSONArray
				for(int i = 0; i < array.length(); i++)
				{
					// 创建一個 对象user来接收JsonObject ，因为每一个JSONObject 就是一个对象
					SortModel user = new SortModel();
					// 拿到i个JsonObject
					JSONObject obj2 = array.getJSONObject(i);
					// 从 obj2 中 获取 所要 赋给user的数据
					int uid = obj2.getInt("member_id");
					// getInt and getString throw JSONException when a key is missing. Parsing then
					// stops, and the rows already added stay in members without being sorted or
					// shown.
					String username = obj2.getString("member_name");
					String user_avatar = obj2.getString("avatar");
					String department_name = obj2.getString("department_name");
					// 把获取到的数据 赋给 user
					user.setMember_name(username);
					// The numeric id is stored as a string.
					user.setMember_id("" + uid);
					user.setAvatar(user_avatar);
					user.setDepartment_name(department_name);
					// 把数据加入到list中
					members.add(user);
				}
				sortTheMenbers(members);
				mAdapter.notifyDataSetChanged();
			}
			else
			{
				ShowServiceMessage.Show(getActivity(), obj.getString("code"));
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Sets the uppercase initials and full spelling of each member, then the sort letter. The sort
	 * letter is the first letter of the full spelling when it is A–Z, and "#" otherwise. For
	 * example, "ZHANGSAN" gives "Z", while an empty spelling or one that starts with a digit gives
	 * "#". Finally the list is sorted in place.
	 */
	private void sortTheMenbers(ArrayList<SortModel> memberList)
	{
		for(SortModel sm : memberList)
		{
			// Logs each member name at error level.
			Log.e("================", sm.getMember_name());
			sm.setFirstSpell(GB2Alpha.getInstance().String2Alpha(sm.getMember_name()).toUpperCase());
			sm.setFullSpell(characterParser.getSelling(sm.getMember_name()).toUpperCase());
			String sortString = sm.getFullSpell().length() > 0 ? sm.getFullSpell().substring(0, 1).toUpperCase() : "#";
			// 正则表达式，判断首字母是否是英文字母
			if(sortString.matches("[A-Z]"))
			{
				sm.setSortLetters(sortString.toUpperCase());
			}
			else
			{
				sm.setSortLetters("#");
			}
		}
		Collections.sort(memberList, pinyinComparator);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mRootView = inflater.inflate(R.layout.all_people_layout, null);
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		// The order matters: initView needs mRootView from onCreateView, initData needs the
		// ListView, and initListener needs the adapter.
		initVariable();
		initView();
		initData();
		initListener();
	}
}
