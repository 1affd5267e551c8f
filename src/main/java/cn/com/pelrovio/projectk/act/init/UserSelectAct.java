/*
 * Shows a letter-indexed, pinyin-sorted list of people to choose from, in one of two modes chosen
 * by whether the Intent carries updatedMembers. Without it, rows come from the phone's contacts, a
 * tap toggles a row's selection, and the confirm button returns every selected SortModel as
 * selsetPeople. With it, the passed list plus a leading "no leader" row is shown, and a single tap
 * returns that one row. Both modes fill the spellings and section letters and then sort, and the
 * SideBar jumps the list to the first row of a touched letter.
 */
package cn.com.pelrovio.projectk.act.init;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;

import com.androidquery.AQuery;
import com.example.androidwidgetlibrary.sortlistview.CharacterParser;
import com.example.androidwidgetlibrary.sortlistview.GB2Alpha;
import com.example.androidwidgetlibrary.sortlistview.PinyinComparator;
import com.example.androidwidgetlibrary.sortlistview.SideBar;
import com.example.androidwidgetlibrary.sortlistview.SideBar.OnTouchingLetterChangedListener;
import com.example.androidwidgetlibrary.sortlistview.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserSelectAct extends BaseActivity {
	ListView mSortListView;
	SideBar sideBar;
	TextView dialog;
	UserSelectAdp mAdapter;
	AQuery mAQuery;
	/**
	 * Backs the adapter. It is reassigned only before the adapter is created, and filledData
	 * returns the same list object it is given.
	 */
	private ArrayList<SortModel> members =new ArrayList<SortModel>();
	
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	/**
	 * Set to true only in the leader-selection mode.
	 */
	private boolean isSingleChoolse = false;//是否单选
	
	/**
	 * Sets each row's section letter from its full spelling. For example "ZHANGSAN" gives "Z", and
	 * anything not starting with A–Z, or an empty fullSpell, gives "#".
	 */
	private List<SortModel> filledData(List<SortModel> list) {
		for (int i = 0; i < list.size(); i++) {
			SortModel model = list.get(i);
			String firstLetter = list.get(i).getFullSpell().length() > 0 ? list.get(i).getFullSpell().substring(0, 1)
					.toUpperCase() : "#";
			if (firstLetter.matches("[A-Z]")) {
				model.setSortLetters(firstLetter.toUpperCase());
			} else {
				model.setSortLetters("#");
			}
		}
		return list;
	}

	private void getPhoneContacts() {
		ContentResolver resolver = getContentResolver();

		// 获得所有的联系人
		Cursor cursor = resolver.query(Phone.CONTENT_URI, new String[] {
				Phone._ID, RawContacts.ACCOUNT_TYPE, Phone.DISPLAY_NAME, Phone.NUMBER,
				Phone.SORT_KEY_PRIMARY }, null, null,
				Phone.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc");
		try {
		if (cursor.getCount() != 0) {
			while (cursor.moveToNext()) {
				// 得到联系人名称
				String name = cursor.getString(cursor
						.getColumnIndex(Phone.DISPLAY_NAME));

				// 得到联系人电话号码
				String phoneNumber = cursor.getString(cursor
						.getColumnIndex(Phone.NUMBER));
				// Contacts without a phone number are skipped, since a mobile is needed to invite
				// someone.
				if (phoneNumber == null || phoneNumber.equals(""))
					continue;
				SortModel model = new SortModel();
				model.setMember_name(name);
				model.setMobile(phoneNumber);
				// firstSpell comes from GB2Alpha and fullSpell from CharacterParser; filledData
				// derives each row's section letter from fullSpell.
				model.setFirstSpell(GB2Alpha.getInstance()
						.String2Alpha(model.getMember_name()).toUpperCase());
				model.setFullSpell(characterParser.getSelling(
						model.getMember_name()).toUpperCase());
				members.add(model);
				// Section letters are filled and the list re-sorted after each added row, so when
				// the loop ends members is in pinyinComparator order.
				members = (ArrayList<SortModel>) filledData(members);
				Collections.sort(members, pinyinComparator);
			}
		}
		} finally {
			// The finally block closes the cursor even if reading a row throws.
			cursor.close();
		}
	}

	private void initwidget() {

		mSortListView = (ListView) findViewById(R.id.micro_chat_memberlist);
		
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {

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
		
		
		mSortListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(isSingleChoolse){//是单选
					Intent intent = new Intent();
					// Single-choice mode returns one SortModel rather than a list, under the same
					// selsetPeople key; position indexes members directly because this list has no
					// header rows.
					intent.putExtra("selsetPeople", members.get(position));
					setResult(RESULT_OK, intent);
					finish();
				}else{//可以多选
					members.get(position).setSelected(!members.get(position).getIsSelected());
					mAdapter.notifyDataSetChanged();
				}
			}
		});

		@SuppressWarnings("unchecked")
		ArrayList<SortModel> updatedMembers =  (ArrayList<SortModel>) getIntent().getSerializableExtra("updatedMembers");
		// A missing updatedMembers extra selects the contact-invite mode; otherwise the passed
		// list is used for picking a leader.
		if(updatedMembers == null){//添加邀请成员
			setTitle("添加邀请人");
			setRightButtonListener(R.drawable.button_ensure_xml,new OnClickListener(){

				@Override
				public void onClick(View arg0) {
					ArrayList<SortModel> selsetPeople = new ArrayList<SortModel>();
					for (SortModel model : members) {
						if (model.getIsSelected()) {
							// Returned rows have their section letter cleared and their selection
							// flag reset before being sent back.
							model.setSortLetters(null);
							model.setSelected(false);
							selsetPeople.add(model);
						}
					}
					if (selsetPeople.size() != 0) {
						Intent intent = new Intent();
						intent.putExtra("selsetPeople", selsetPeople);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						// With nothing selected the screen finishes without setResult, so the
						// caller receives RESULT_CANCELED.
						finish();
					}
				}});
			getPhoneContacts();//获取手机联系人数据库
		}else{
			setTitle("选择直属领导");
			isSingleChoolse = true;
			// The default row has member_id "0" and an empty mobile; it is inserted first but is
			// then sorted along with the rest.
			SortModel dftModel = new SortModel();//默认数据
			dftModel.setMember_name("#设置无领导");
			dftModel.setMember_id("0");
			dftModel.setMobile("");
			updatedMembers.add(0, dftModel);
			for(SortModel aModel : updatedMembers){
				aModel.setFirstSpell(GB2Alpha.getInstance()
						.String2Alpha(aModel.getMember_name()).toUpperCase());
				aModel.setFullSpell(characterParser.getSelling(
						aModel.getMember_name()).toUpperCase());
			}
			members.addAll(updatedMembers);
			members = (ArrayList<SortModel>) filledData(members);
			Collections.sort(members, pinyinComparator);
		}
		// The adapter is created only after members has been filled and sorted in either branch.
		mAdapter = new UserSelectAdp(getActivity(), members);
		mSortListView.setAdapter(mAdapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.init_userselect);
		super.onCreate(savedInstanceState);
		initwidget();
	}

}
