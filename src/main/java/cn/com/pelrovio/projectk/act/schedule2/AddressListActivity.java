/*
 * Lets the user pick one place from a list that the caller passes in, with text search and an
 * alphabet side bar for jumping. initVariable reads the list from the "place" extra, gives each
 * place its initials, full spelling and a one-letter section key, and sorts by that key. initView
 * binds the views, initData wraps the list in the adapter, and initListener wires row taps,
 * side-bar touches and typing. initData and initListener use views bound in initView, so they rely
 * on it having run first. Tapping a row returns that place to the caller and closes the screen.
 */
package cn.com.pelrovio.projectk.act.schedule2;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.clocking.Address;
import cn.com.pelrovio.projectk.act.clocking.ClockingAct;
import cn.com.pelrovio.projectk.act.legwork.LegWorkBaseActivity;

import com.example.androidwidgetlibrary.sortlistview.CharacterParser;
import com.example.androidwidgetlibrary.sortlistview.ClearEditText;
import com.example.androidwidgetlibrary.sortlistview.GB2Alpha;
import com.example.androidwidgetlibrary.sortlistview.PinyinComparator;
import com.example.androidwidgetlibrary.sortlistview.SideBar;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AddressListActivity extends LegWorkBaseActivity{

	
	private ListView mListView;
	private AddressListAdapter mAdapter;
	private SideBar mSideBar;
	private TextView mDialog;
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	
	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	@SuppressWarnings("rawtypes")
	private PinyinComparator pinyinComparator;
	private ClearEditText mClearEditText;
	
	/**
	 * Starts empty but is replaced by the intent's list in initVariable. It stays the full set
	 * that every filter starts from.
	 */
	private List<Address.Place> mPlaces = Lists.newArrayList();
	@Override
	protected void setActionBarTitle(TextView view) {
		view.setText("选择地点");
	}

	@Override
	protected int getActionBarRightImageResource() {
		return 0;
	}

	@Override
	protected int getActionBarLeftImageResource() {
		
		return R.drawable.pub_back;
	}

	@Override
	protected int getContentView() {
		
		return R.layout.address_list_layout;
	}

	@Override
	protected void initData() {
		
		mAdapter = new AddressListAdapter(mPlaces, this);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void initListener() {

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//选中位置的地址.返回给前一个页面
				Address.Place place = (Address.Place) mAdapter.getItem(position);
				Intent intent = new Intent(AddressListActivity.this, ClockingAct.class);
				intent.putExtra("place", place);
				// The caller gets result code 999, with the chosen place under the "place" extra.
				setResult(999,intent);
				finish();
			}
		});
		
		mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			
			@Override
			public void onTouchingLetterChanged(String s) {
				//该字母首次出现的位置
				int position = mAdapter.getPositionForSection(s.charAt(0));
				if(position != -1){
					mListView.setSelection(position);
				}
				
			}
		});
		
		//根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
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

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected void initVariable() {

		//实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		// The caller must put the list under "place", because the loop below dereferences it at
		// once.
		mPlaces = (List<Address.Place>) getIntent().getSerializableExtra("place");
		
		for (Address.Place sortModel : mPlaces) {
			//汉字转换成拼音
			sortModel.setFirstSpell(GB2Alpha.getInstance().String2Alpha(sortModel.getAddress()).toUpperCase());
			sortModel.setFullSpell(characterParser.getSelling(sortModel.getAddress()).toUpperCase());
			// The section key is the first character of the full spelling. Any character outside
			// A-Z becomes "#".
			String sortString = sortModel.getFullSpell().substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
		}
		
		// 根据a-z进行排序
		Collections.sort(mPlaces, new Comparator<Address.Place>() {
			@Override
			public int compare(Address.Place o1, Address.Place o2) {
				if (o1.getSortLetters().equals(o2.getSortLetters())) {
					return 0;
				} else if (o1.getSortLetters().equals("@")
						|| o2.getSortLetters().equals("#")) {
					return 1;
				} else if (o1.getSortLetters().equals("#")
						|| o2.getSortLetters().equals("@")) {
					return -1;
				} else {
					return o1.getSortLetters().compareTo(o2.getSortLetters());
				}
			}
		});
	}

	@Override
	protected void initView() {
		
		mListView = (ListView) getView(R.id.listview);
		mSideBar = (SideBar) getView(R.id.sidebar);
		mDialog = (TextView) getView(R.id.dialog);
		
		mClearEditText = (ClearEditText) getView(R.id.filter_edit);
		mSideBar.setTextView(mDialog);
	}

	/*监听左上角的back键*/
	@Override
	protected void onActionBarLeftClick() {
		finish();
	}

	@Override
	protected void onActionBarRightClick() {
		
	}
	
	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * @param filterStr
	 */
	@SuppressWarnings("unchecked")
	private void filterData(String filterStr){
		List<Address.Place> filterDateList = new ArrayList<Address.Place>();
		
		if(TextUtils.isEmpty(filterStr)){
			// An empty query shows the full list object again rather than a copy.
			filterDateList = mPlaces;
		}else{
			filterDateList.clear();
			for(Address.Place sortModel : mPlaces){
				String address = sortModel.getAddress();
				String fullName = sortModel.getFullSpell();
				String firstName = sortModel.getFirstSpell();
				// A row matches if its address contains the raw text anywhere, or if its full
				// spelling or initials start with the upper-cased text. For example, "bj" matches
				// a row whose initials begin with "BJ".
				if (address.indexOf(filterStr.toString()) != -1
						|| fullName.startsWith(filterStr.toUpperCase())
						|| firstName.startsWith(filterStr.toUpperCase())) {
					filterDateList.add(sortModel);
				}
			}
		}
		
		// 根据a-z进行排序
		Collections.sort(filterDateList, new Comparator<Address.Place>() {
			@Override
			public int compare(Address.Place o1, Address.Place o2) {
				if (o1.getSortLetters().equals(o2.getSortLetters())) {
					return 0;
				} else if (o1.getSortLetters().equals("@")
						|| o2.getSortLetters().equals("#")) {
					return 1;
				} else if (o1.getSortLetters().equals("#")
						|| o2.getSortLetters().equals("@")) {
					return -1;
				} else {
					return o1.getSortLetters().compareTo(o2.getSortLetters());
				}
			}
		});
		
		// Only the adapter's list is swapped. mPlaces keeps every place, so the next filter runs
		// on the full set.
		mAdapter.updateListView(filterDateList);
	}
}
