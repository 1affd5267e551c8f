/*
 * Screen for writing a new question, an answer to a question, or a comment on an answer; the mode
 * comes from the Q_OPERATE_TYPE intent extra. getOrperateType runs twice: from onCreate with null
 * to set the title and show or hide the category picker, and from submitContent with the request
 * map to add the fields that mode needs. submitContent posts the text to QUESTION_SUBMIT. On code
 * 0 it returns a QuestionBean describing the new answer or comment as the activity result and
 * finishes. Category choices and @-mentions picked in other screens feed into selectcategoryID and
 * the edit text before submit.
 */
package cn.com.pelrovio.projectk.act.question;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.memberselect.ActMemberSelect;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.dialog.ListItemDialog;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.sortlistview.SortModel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class QNewORCommentAct extends BaseActivity
{
	/**
	 * Intent extra key for the mode; QuestionAltmeFg also uses Q_OPERATE_ASK as the request code
	 * when it starts this screen.
	 */
	public final static String Q_OPERATE_TYPE       =    "Q_OPERATE_TYPE";
	public final static int    Q_OPERATE_ASK        =    110;
	public final static int    Q_OPERATE_ANSWER     =  1;
	public final static int    Q_OPERATE_COMMENT    =  2;
	
	
	private AQuery  mAq;
	/**
	 * Mode from the intent; 0 when absent, which matches no case, so neither a title nor extra
	 * request fields are set.
	 */
	private int orperateType = 0;              //当前请求的类型 
	/**
	 * 0 means no category; it is sent as category_id only in ask mode and is reset to 0 when the
	 * title is tapped.
	 */
	private int selectcategoryID = 0;          //当前选择的类型 
	private EditText mEditText;
	List<CategoryBean> cateGorys;
	ListItemDialog listDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.setContentView(R.layout.question_neworcomment);
		super.onCreate(savedInstanceState);
		
		mAq =  new AQuery(getActivity());
		orperateType = getIntent().getIntExtra(Q_OPERATE_TYPE, 0);
		initWidget();
		// With a null map only the screen is configured; submitContent calls the same method later
		// to add request fields.
		getOrperateType(null);
		
	}
	/**
	 * 初始化界面
	 */
	private void initWidget()
	{
		mEditText = (EditText) findViewById(R.id.edt_content);   //内容
		setRightButtonListener(R.drawable.button_ensure_xml, new View.OnClickListener() {
			@Override
			public void onClick(View incoming) {
				submitContent();
			}
		});
		
	}
	/**
	 * 点击事件
	 * @param view
	 */
	public void onclick(View view){
		switch (view.getId()) {
		case R.id.img_category:
			// Categories are fetched on first use, and fetched again if an earlier fetch gave an
			// empty list.
			if (null==cateGorys || cateGorys.size()==0) {
				cateGorys   =	QuestionMainAct.getCategorys(getActivity()); 
			}
			String[] strs = new String[cateGorys.size()];
			for (int i = 0; i < cateGorys.size(); i++) {
				strs[i] = cateGorys.get(i).getCategory_name();
				
			}
			listDialog = new ListItemDialog(getActivity());
			listDialog.setTitle("请选择问题分类");
			listDialog.setItems(strs, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Dialog positions map straight onto cateGorys because strs was built in the
					// same order; the chosen name replaces the title so the selection stays
					// visible.
					selectcategoryID   =     cateGorys.get(position).getCategory_id();
					setTitle( cateGorys.get(position).getCategory_name());
					listDialog.dismiss();
				}
			});
			listDialog.show();
			break;
		case R.id.img_alt:
			// Opens member selection in multiple-choice mode; the picks come back in
			// onActivityResult under REQUEST_CODE_MEMBER_LIST.
			Intent mIntent = new Intent(getActivity(),ActMemberSelect.class);
			mIntent.putExtra(ActMemberSelect.MULTI_CHOICE_KEY,true);		
			startActivityForResult(mIntent,REQUEST_CODE_MEMBER_LIST);
			break;
		}
	}
	
	
	/**
	 * 获取请求类型
	 * @param mInterHashMap  有接口提交参数的Map
	 */
	private void getOrperateType(Map<String, Object> mInterHashMap)
	{
		switch (orperateType) 		
		{
		// 提问
		case Q_OPERATE_ASK:                                      
			if (null == mInterHashMap)                 //mInterHashMap为null 设置 Title 点击Title 赋值
			{
				setTitle("提问");
				// Tapping the title clears the category choice, restoring the plain ask title and
				// id 0.
				tv_Title.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						setTitle("提问");
						selectcategoryID = 0;
					}
				});
			}else{
				mInterHashMap.put("category_id", selectcategoryID);  //mInterHashMap不为null  提交category id
			}
			break;
		case Q_OPERATE_COMMENT:       //评论
			
			if (null==mInterHashMap) {
				// Comment and answer modes take no category, so the picker image is hidden.
				setTitle("评论-"+getIntent().getStringExtra("member_name")+"回答");
				AQuery aq = new AQuery(getActivity());
				aq.id(R.id.img_category).visibility(View.GONE);
			}else {
				// The reply being commented on comes from the reply_id extra and is sent as
				// parent_id; a missing extra becomes 0.
				mInterHashMap.put("question_id", getIntent().getIntExtra("question_id", 0));
				mInterHashMap.put("parent_id",   getIntent().getIntExtra("reply_id", 0));
			}
			break;
			
			
		case Q_OPERATE_ANSWER:      //回答
			
			if (null==mInterHashMap) {
				setTitle("回答-"+getIntent().getStringExtra("member_name")+"提问");
				AQuery aq = new AQuery(getActivity());
				aq.id(R.id.img_category).visibility(View.GONE);
			}else {
				mInterHashMap.put("question_id", getIntent().getIntExtra("question_id", 0));
			}
			
			break;
		default:
			
		}
		
	}
	
	
	private void submitContent()
	{
		final String content = mEditText.getText().toString();
		// Only an empty string is refused; text made only of whitespace is still sent.
		if (content.equals("")) {
			Toast.makeText(getActivity(), "请填写提问内容", Toast.LENGTH_SHORT).show();
			return;
		}
		// The callback dismisses this dialog first, whatever the outcome.
		showProgreessDialog(null);
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", Login_util.getInstance().getToken(this));
		map.put("source", "3");
        map.put("version", "21");
        map.put("content", content);   // 所有评论 都必须有内容 咨询 也必须带内容
        // Adds the mode's own fields (category_id, question_id, parent_id) to the same map before
        // sending.
        getOrperateType(map);
		
		AQuery aq = new AQuery(this);
		aq.ajax(HttpAddress.QUESTION_SUBMIT, map, String.class, new AjaxCallback<String>(){
			
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				
				dismissProgressDialog();
				
				// With no response or a non-zero code, nothing is shown and the screen stays open
				// with its text, so the user can submit again.
				if (null != json) 
				{
					json = json.replace("\ufeff", "");
					
					Log.v("========QUESTION_CATEGORYS========", json);
					try {
						JSONObject jsonObject = new JSONObject(json);
						if (jsonObject.getInt("code") == 0) 
						{
							
							Intent mIntent = new Intent();
							// 评论
							if (orperateType == Q_OPERATE_COMMENT) {
								// The comment result is built locally from the current user's name
								// and avatar, the typed content and a fixed "just now" time, plus
								// the caller's row position so the caller can place it.
								QuestionBean mBean = new QuestionBean();
								mBean.setMember_name(GlobalVar.UserInfo.member_name);
								mBean.setCreate_datetime("刚刚");
								mBean.setContent(content);
								mBean.setAvatar(GlobalVar.UserInfo.avatar);
								mIntent.putExtra("position", getIntent().getIntExtra("position", 0));
								mIntent.putExtra("QuestionBean", mBean);
								setResult(RESULT_OK, mIntent);
								// 回答
							} else if (orperateType == Q_OPERATE_ANSWER) {
								QuestionBean mBean = new QuestionBean();
								mBean.setMember_name(GlobalVar.UserInfo.member_name);
								// The new reply id comes from the response's id field; if that
								// field is missing, getInt throws, the catch logs it, and the
								// screen neither sets a result nor finishes.
								mBean.setReply_id(jsonObject.getInt("id"));
								mBean.setQuestion_id(getIntent().getIntExtra("question_id", 0));
								mBean.setCreate_datetime("刚刚");
								mBean.setAvatar(GlobalVar.UserInfo.avatar);
								mBean.setContent(content);
								mIntent.putExtra("QuestionBean", mBean);
								setResult(RESULT_OK, mIntent);
								// 添加
							}else{
								// Ask mode returns RESULT_OK with no data; QuestionAltmeFg, for
								// one, only reloads its list on this result.
								setResult(RESULT_OK);
							}
							finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				
			}
		});
		
	}
	
	private final static int REQUEST_CODE_MEMBER_LIST = 0;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled member picks change nothing.
		if (resultCode != RESULT_OK)  return;
		switch (requestCode) 
		{
		case REQUEST_CODE_MEMBER_LIST://选择联系人回调
			if (null == data)  
				return;
			@SuppressWarnings("unchecked")
			HashSet<SortModel> members = (HashSet<SortModel>)data.getExtras().getSerializable("selectMembers");
			if (null == members || members.size() == 0)//空值检查
				return;
			
			//选择完成--遍历选中的人员
			Iterator<SortModel> iterator = members.iterator();
			while(iterator.hasNext()){
				SortModel model = iterator.next();
				// Each pick is inserted at the cursor as an @ mention: type 0 uses the member
				// name, 1 the department name, 2 the group name; any other type is skipped.
				if (model.getType() == 0) 
					mEditText.getText().insert(mEditText.getSelectionStart(), "@" + model.getMember_name() +" ");
				else if (model.getType() == 1) 
					mEditText.getText().insert(mEditText.getSelectionStart(), "@" + model.getDepartment_name() +"(部门) ");
				else if (model.getType() == 2) 
					mEditText.getText().insert(mEditText.getSelectionStart(), "@" + model.getGroup_name() +"(群组) ");
			}
			break;
		}
	}
	

}
