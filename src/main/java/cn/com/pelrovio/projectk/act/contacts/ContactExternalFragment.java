/*
 * Shows the external contact list with a search box, an alphabetical side bar and a header row
 * that opens new-friend requests. Once the view is created it sets up helpers, views, the adapter
 * and listeners, then fetches contacts from the server. Each contact gets upper-case spellings and
 * a sort letter, and the sorted result is copied into mContacts, which the adapter shares. Typing
 * in the search box builds a filtered, sorted list and hands it to the adapter, so after filtering
 * the adapter no longer holds mContacts. Row clicks pass the chosen contact to the details screen.
 */
package cn.com.pelrovio.projectk.act.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ContactExternalFragment extends Fragment {
	private final String TAG = "ContactExternal";
	private final boolean DEBUG = true;
	private ClearEditText mClearEditText;
	/**
	 * Full list from the server; the adapter is built on this same instance, so refilling it in
	 * place and calling notifyDataSetChanged updates the rows.
	 */
	private List<NewContact> mContacts = new ArrayList<NewContact>();
	private ListView mSortListView;
	private ContactExternalAdapter mAdapter;
	private SideBar mSideBar;
	private TextView mDialog;
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	private AQuery mAQuery;
	private View mRootView;
	private View mProgressView;
	private View mListViewWrapper;
	private View mNewFriend;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.contact_external_layout, null);
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Order matters: initVariable creates mAQuery and the parser before initData uses them,
		// and initView finds mSortListView and mNewFriend before initData and initListener touch
		// them.
		initVariable();
		initView();
		initData();
		initListener();

	}

	private void initListener() {
		mRootView.findViewById(R.id.head_left).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((BaseFragActivity) getActivity()).showSlidmenuMenu();

					}
				});
		mRootView.findViewById(R.id.head_right).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								PhoneContactActivity.class);
						startActivity(intent);

					}
				});
		mSortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						ExternalContactDetailsActivity.class);
				// position 0 is the header view; the adapter holds the (possibly filtered) list
				intent.putExtra("new_contact", (Serializable) mAdapter.getItem(position - 1));

				startActivity(intent);
			}
		});
		// Touching a letter jumps the list to the first contact with that sort letter; -1 means no
		// contact has it, so the list stays where it is.
		mSideBar
				.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
					@Override
					public void onTouchingLetterChanged(String s) {
						// 该字母首次出现的位置
						int position = mAdapter.getPositionForSection(s
								.charAt(0));
						if (position != -1) {
							mSortListView.setSelection(position);
						}

					}
				});
		// Filtering runs on every text change, including when the box is cleared, which restores
		// the full list.
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 根据输入框输入值的改变来过滤搜索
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
		mNewFriend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						NewFriendsActivity.class);
				startActivity(intent);

			}
		});
	}

	private void initData() {
		// The adapter must exist before loadData, since the response callback notifies it.
		mAdapter = new ContactExternalAdapter(getActivity(), mContacts);
		mSortListView.setAdapter(mAdapter);
		loadData();
	}

	private void initVariable() {
		mAQuery = new AQuery(getActivity());
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
	}

	private void initView() {
		mProgressView = mRootView.findViewById(R.id.progress_wrapper);
		mNewFriend = getActivity().getLayoutInflater().inflate(
				R.layout.contact_exteranl_headview, null);
		mListViewWrapper = mRootView.findViewById(R.id.listview_wrapper);
		mClearEditText = (ClearEditText) mRootView
				.findViewById(R.id.filter_edit);
		mSideBar = (SideBar) mRootView.findViewById(R.id.sidebar);
		mDialog = (TextView) mRootView.findViewById(R.id.dialog);
		mSortListView = (ListView) mRootView.findViewById(R.id.listview);
		// The header occupies list position 0, which is why item clicks subtract one to index the
		// adapter.
		mSortListView.addHeaderView(mNewFriend);
		mSideBar.setTextView(mDialog);

	}

	private void loadData() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token",
				Login_util.getInstance().getToken(getActivity()));
		params.put("type", 0);

		mAQuery.ajax(
				HttpAddress.GET_EXTERNAL_CONTACT,
				params,
				String.class, // 返回类型
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String json,
							AjaxStatus status) {
						super.callback(url, json, status);
						// The spinner is hidden on every response, success or failure; the list
						// wrapper is shown only after a successful parse.
						mProgressView.setVisibility(View.GONE);
						if (status.getCode() != 200) {
							Toast.makeText(getActivity(),
									R.string.error_connect, Toast.LENGTH_LONG)
									.show();
							return;
						}

						try {
							JSONObject jsonObject = new JSONObject(json);
							int code = jsonObject.getInt("code");

							// Code 0 means success; any other code is passed to ShowServiceMessage
							// to show the matching message.
							if (code == 0) {
								List<NewContact> myMemberContactList = NewContact
										.json2List(jsonObject.getString("data"));

								// 对汉字转拼音序列进行处理
								for (NewContact contact : myMemberContactList) {
									// The String2Alpha result becomes the first spell and
									// getSelling's result the full spell; filterData matches
									// prefixes against both.
									String pinyin = GB2Alpha.getInstance()
											.String2Alpha(
													contact.getMember_name());
									String full_spell = characterParser
											.getSelling(contact.getMember_name());
									contact.setFirstSpell(pinyin.toUpperCase());
									contact.setFullSpell(full_spell
											.toUpperCase());
									// The sort letter is the first character of the full spell if
									// it is A–Z, else "#"; e.g. full spell "ZHANGSAN" gives "Z",
									// while an empty spell or one starting with a digit gives "#".
									String sortString = contact.getFullSpell().length() > 0 ? contact.getFullSpell()
											.substring(0, 1).toUpperCase() : "#";
									if (sortString.matches("[A-Z]")) {
										contact.setSortLetters(sortString
												.toUpperCase());
									} else {
										contact.setSortLetters("#");

									}

								}

								// 根据a-z进行排序源数据
								Collections.sort(myMemberContactList,
										new Comparator<NewContact>() {
											// Equal letters tie, "#" sorts before every other
											// letter and "@" after every other, and the rest go
											// alphabetically; e.g. ["C", "#", "A"] becomes ["#",
											// "A", "C"].
											@Override
											public int compare(
													NewContact contact1,
													NewContact contact2) {
												if (contact1.getSortLetters()
														.equals(contact2.getSortLetters())) {
													return 0;
												} else if (contact1.getSortLetters()
														.equals("@")
														|| contact2
																.getSortLetters()
																.equals("#")) {
													return 1;
												} else if (contact1
														.getSortLetters()
														.equals("#")
														|| contact2
																.getSortLetters()
																.equals("@")) {
													return -1;
												} else {
													return contact1
															.getSortLetters()
															.compareTo(
																	contact2.getSortLetters());
												}
											}

										});
								// Replaces the contents rather than the list object, so the
								// adapter's reference stays valid.
								mContacts.clear();
								mContacts.addAll(myMemberContactList);
								mAdapter.notifyDataSetChanged();
								mListViewWrapper.setVisibility(View.VISIBLE);
							} else {
								ShowServiceMessage.Show(getActivity(),
										jsonObject.getString("code"));
							}
						} catch (Exception e) {
							// A malformed body or a missing field lands here, and the list stays
							// as it was.
							e.printStackTrace();
							mProgressView.setVisibility(View.GONE);
						}
					}
				});

	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		// Only the spellings are matched case-insensitively: the name must contain the filter text
		// as typed, while the full or first spell must start with the upper-cased filter; e.g.
		// "zs" matches a first spell "ZS".
		List<NewContact> filterDateList = new ArrayList<NewContact>();

		if (TextUtils.isEmpty(filterStr)) {
			// With empty text the full list itself is used, so the sort below reorders mContacts
			// in place.
			filterDateList = mContacts;
		} else {
			filterDateList.clear();
			for (NewContact contact : mContacts) {
				String name = contact.getMember_name();
				String firstSpell = contact.getFirstSpell();
				String fullSpell = contact.getFullSpell();
				if (name.indexOf(filterStr.toString()) != -1
						|| fullSpell.startsWith(filterStr.toUpperCase())
						|| firstSpell.startsWith(filterStr.toUpperCase())) {
					filterDateList.add(contact);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, new Comparator<NewContact>() {
			// Same ordering as in loadData: "#" first, "@" last, other letters A to Z.
			@Override
			public int compare(NewContact contact1, NewContact contact2) {
				if (contact1.getSortLetters().equals(contact2.getSortLetters())) {
					return 0;
				} else if (contact1.getSortLetters().equals("@")
						|| contact2.getSortLetters().equals("#")) {
					return 1;
				} else if (contact1.getSortLetters().equals("#")
						|| contact2.getSortLetters().equals("@")) {
					return -1;
				} else {
					return contact1.getSortLetters().compareTo(
							contact2.getSortLetters());
				}
			}

		});
		// Hands the new list to the adapter, which keeps it until the next update.
		mAdapter.updateListView(filterDateList);
	}

}
