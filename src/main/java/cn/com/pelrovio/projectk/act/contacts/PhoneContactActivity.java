/*
 * A screen that reads each phone entry from the device contacts provider into SortModel rows. Each
 * row holds the name, number, upper-case first-letter and full spellings, and an A–Z or "#"
 * section letter. The rows are shown through PhoneContactAdapter. Each keystroke in the filter box
 * rebuilds the shown list by name substring or spelling prefix and sorts it with PinyinComparator.
 * Tapping a row opens ExternalContactDetailsActivity.
 */
package cn.com.pelrovio.projectk.act.contacts;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;

import com.androidquery.AQuery;
import com.example.androidwidgetlibrary.sortlistview.CharacterParser;
import com.example.androidwidgetlibrary.sortlistview.ClearEditText;
import com.example.androidwidgetlibrary.sortlistview.GB2Alpha;
import com.example.androidwidgetlibrary.sortlistview.PinyinComparator;
import com.example.androidwidgetlibrary.sortlistview.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 通讯录
 */
public class PhoneContactActivity extends Activity {
	
	private final String TAG = PhoneContactActivity.class.getSimpleName();
	private final boolean DEBUG = true;
	
	private AQuery mAQuery;
	private View mProgressView;
	private View mHeadLeft;
	private View mHeadRight;
	private TextView    mTxtTitle;
	private ListView mSortListView;
	private ClearEditText mClearEditText;
	
	private PhoneContactAdapter mAdapter;
	/**
	 * The adapter starts on this same list. The first non-empty filter gives the adapter a new
	 * list instead.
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
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_contact_layout);
		
		// The order matters: views must exist before initData sets the adapter, and initVariable
		// must run before initData, because getContact uses characterParser.
		initView();
		initVariable();
		initData();
		initListener();
	}
	
	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * @param filterStr
	 */
	private void filterData(String filterStr){
    	List<SortModel> filterDateList = new ArrayList<SortModel>();
    	
    	// An empty filter passes members itself, so the sort below reorders members in place.
    	if(TextUtils.isEmpty(filterStr)){
    		filterDateList = members;
    	}else{
    		filterDateList.clear();
    		for(SortModel sortModel : members){
    			String name = sortModel.getMember_name();
    			String fullSpell = sortModel.getFullSpell();
    			String firstSpell = sortModel.getFirstSpell();
    			// A row matches if its name contains the text as typed, or if either spelling
    			// starts with the text upper-cased. For example, "ab" matches a full spelling of
    			// "ABC".
    			if(name.indexOf(filterStr.toString()) != -1
    					|| fullSpell.startsWith(filterStr.toUpperCase())
    					|| firstSpell.startsWith(filterStr.toUpperCase())){
    				filterDateList.add(sortModel);
    			}
    		}
    	}
    	// 根据a-z进行排序
    	Collections.sort(filterDateList, pinyinComparator);
    	mAdapter.updateListView(filterDateList);
	}
	
	private void getContact(){
		// Phone.CONTENT_URI gives one row per phone number, so a contact with two numbers appears
		// twice. The rows are ordered by sort_key_alt.
		Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, "sort_key_alt");
		if(null != cursor){
			while (cursor.moveToNext()) { 
				SortModel model = null;
				//姓名
				String contactName 	= 
						cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
				//手机号
				String phoneNumber 	= cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)); 
				//获取每条联系人的全拼
				model 			= new SortModel();
				model.setMember_name(contactName);
				model.setMobile(phoneNumber);
				model.setFirstSpell(GB2Alpha.getInstance().String2Alpha(contactName).toUpperCase());
				model.setFullSpell(characterParser.getSelling(contactName).toUpperCase());
				// The section letter comes from the first character of the full spelling. Anything
				// outside A–Z is grouped under "#".
				String sortString	= model.getFullSpell().substring(0, 1).toUpperCase();
				
	            //正则表达式，判断首字母是否是英文字母
	            if(sortString.matches("[A-Z]")){
	            	model.setSortLetters(sortString.toUpperCase());
	            }else{
	            	model.setSortLetters("#");
	            }
	            members.add(model);
	        } 
			// The progress view is hidden and the list refreshed only after all rows are read, and
			// only when the query returned a cursor.
			mProgressView.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
			cursor.close();
		}
	}
	
	private void initData(){
		mAdapter =  new PhoneContactAdapter(this,members);
		mSortListView.setAdapter(mAdapter);
		
		getContact();
	}
	
	private void initListener(){
		findViewById(R.id.head_left).setOnClickListener(clickListener);
		findViewById(R.id.head_right).setOnClickListener(clickListener);
		
		// 查看联系人详情
		mSortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The detail screen reads the row as a NewContact under "new_contact".
				SortModel model = mAdapter.getItem(position);
				// The detail screen receives only the name and mobile, wrapped in a NewContact
				// under "new_contact".
				NewContact contact = new NewContact();
				contact.setMember_name(model.getMember_name());
				contact.setMobile(model.getMobile());
				Intent intent  = new Intent(PhoneContactActivity.this,ExternalContactDetailsActivity.class);
				intent.putExtra("new_contact", contact);
				startActivity(intent);
			}
		});
		
		//搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//根据输入框输入值的改变来过滤搜索
				filterData(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	private void initVariable(){
		characterParser = CharacterParser.getInstance();
    	pinyinComparator = new PinyinComparator();
	}
	
	private void initView(){
		mProgressView = findViewById(R.id.progress_view);
		mSortListView = (ListView)findViewById(R.id.listview);
		mClearEditText = (ClearEditText)findViewById(R.id.filter_edit);
		
		mTxtTitle = (TextView) findViewById(R.id.head_title);
		mHeadLeft = findViewById(R.id.head_left);
		mHeadRight = findViewById(R.id.head_right);
		
		mTxtTitle.setText("查看手机通讯录");
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Only head_left acts, by finishing the screen. Taps on head_right reach this listener
			// and fall to default.
			switch (v.getId()) {
			case R.id.head_left:
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	

}
