/*
 * Lets the user write a comment on one document, optionally as a reply to a named member, and
 * posts it to the server. onCreate reads the document id, reply target and reply_id from the
 * Intent, then wires views and listeners. The text watcher recomputes remainingWordNum on every
 * edit, and onClick reads that value before it calls submit_comment. On a successful post the
 * activity finishes with RESULT_OK and hands the posted text back to its caller. The member
 * picker's selection comes back through onActivityResult and is inserted as @mentions.
 */
package cn.com.pelrovio.projectk.act.document_center;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.micro_chat.MicroChatUtil;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.Basic_Util;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.example.androidwidgetlibrary.sortlistview.SortModel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Document_discussAct extends BaseActivity implements  View.OnClickListener
{
	public static final String DOCUMENT_ID = "documents_id";
	public static final String MEMBER_NAME = "member_name";
	public static final String REPLY_ID    =  "reply_id";
	private long documents_id;
	private String member_name;
	private long reply_id;
	private AQuery mAQuery;
	//评论输入框 
	private EditText mEditText;
	//剩余字数
	private TextView mWordLimit;
	//是否打印调试
	private boolean DEBUG = true;
	//@请求码
	private final int REQUEST_CODE_MEMBER_LIST = 9;
	//@成员列表
	private HashSet<SortModel> mSelectMembers = new HashSet<SortModel>();
	//剩余可输入字数
	private int remainingWordNum;
	private AQuery aq;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so whatever BaseActivity's onCreate does
		// already finds these views in place.
		setContentView(R.layout.document_discussact);
		super.onCreate(savedInstanceState);
		setTitle(R.string.micro_comment);
		
		
		mAQuery  = new AQuery(Document_discussAct.this);
		
		//读取文档id、回复对象名字和reply_id
		Intent intent = getIntent();
		// A missing extra gives 0 for both ids, and null for member_name, which means a plain
		// comment rather than a reply.
		documents_id = intent.getLongExtra(DOCUMENT_ID,0);
		member_name  = intent.getStringExtra(MEMBER_NAME);
		reply_id     = intent.getLongExtra(REPLY_ID, 0);
		
		aq = new AQuery(this);
		
        // initView must run first because initListener attaches the watcher to mEditText, which is
        // null until initView finds it.
        initView();
        initListener();
		
	}
	private void initListener() {
		
		mAQuery.id(R.id.micro_chat_forward_expression).clicked(this);
		mAQuery.id(R.id.micro_chat_forward_at).clicked(this);
		mAQuery.id(mEditText).clicked(this);
		
		//title左返回键
		mAQuery.id(R.id.title_left).clicked(this);
		
		mEditText.addTextChangedListener(textWatcher);
	}
	private void initView() {
		mWordLimit = mAQuery.id(R.id.txt_word_limit).getTextView();
		mEditText  = (EditText) findViewById(R.id.micro_chat_forward_edit);
		setRightButtonListener(R.drawable.button_ensure_xml, this);
	}
	void debug(String string)
	{
		if(DEBUG)
			Log.i("robin", string);
	}
	private void  submit_comment()
	{
		// The dialog opens before the request, and every path through the callback closes it
		// again.
		ProgressBar_util.startProgressDialog(getActivity());
		if(mEditText.getText().toString() ==null)
		{
			Toast.makeText(getActivity(), "评论内容不能为空", Toast.LENGTH_SHORT).show();
			ProgressBar_util.stopProgressDialog();
		}
		else
		{
			Map<String, Object> params = new HashMap<String, Object>();
			
			params.put("token",  Login_util.getInstance().getToken(this));
			params.put("documents_id", this.documents_id);
			params.put("reply_id", reply_id);		
			// With a reply target the server gets a prefixed text: member_name "X" and input "ok"
			// give "回复:@X ok".
			if(member_name!=null)
			{
			    params.put("content","回复:@"+member_name +" " +mEditText.getText().toString());
			}
			else
			{
			    params.put("content",mEditText.getText().toString());
			}
			// The final text, prefix included, is kept so the callback can return exactly what was
			// posted.
			final String content = (String) params.get("content");
			aq.ajax(HttpAddress.SUBMIT_COMMENT_DOCUMENT, params,String.class, new AjaxCallback<String>(){
				@Override
				public void callback(String url, String object,
						AjaxStatus status) {
					if(status.getCode() == 200 && object != null)
					{
						// If the body is not valid JSON, the exception is only printed and the
						// flow goes on as if the post succeeded.
						try {
							JSONObject json = new JSONObject(object);
							if (json.getInt("code") != 0) {
								ShowServiceMessage.Show(getActivity(), json.getInt("code") + "");
								ProgressBar_util.stopProgressDialog();
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Intent intent =new Intent();
						intent.putExtra("DocPL_content", content);
						// The caller reads the posted text from
						// "DocPL_content".
						setResult(RESULT_OK,intent);
						Document_discussAct.this.finish();
						
					}
					else
					{
						Toast.makeText(getActivity(),R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
					}
					ProgressBar_util.stopProgressDialog();
				}
				});
			   
		}
	}
	
	 @Override
	 	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	 		super.onActivityResult(requestCode, resultCode, data);
	 		// Cancelled or failed results are ignored, and only the member picker's request code
	 		// is handled.
	 		if(resultCode == Activity.RESULT_OK)
	 		{
	 			switch (requestCode)
	 			{
	 			case REQUEST_CODE_MEMBER_LIST:
	 				if(data !=null){
	 					// The picker returns a HashSet under "selectMembers"; mSelectMembers
	 					// collects every pick across visits, while the text gets "@name " for each
	 					// member in this result.
	 					HashSet<SortModel> members = (HashSet<SortModel>) data.getExtras().getSerializable("selectMembers");
	 					if(members !=null && members.size() !=0)
	 					{
	 						mSelectMembers.addAll(members);
	 						for(SortModel model : members)
	 						{
	 							mEditText.getText().insert(mEditText.getSelectionStart(), "@" + model.getMember_name() + " ");
	 						}
	 					}
	 				}
	 				break;

	 			}
	 		}
	 	}
		 /**
		  * Handles the back button and the @ button, treats a tap in the editor as a no-op, and
		  * sends every other registered view down the submit path.
		  */
		 @SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
				case R.id.title_left:
					//隐藏键盘
					((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
					finish();
					break;
				case R.id.micro_chat_forward_at:
					// Opens the multi-select member picker, whose selection onActivityResult reads
					// when the request code is REQUEST_CODE_MEMBER_LIST.
					MicroChatUtil.startMemberListMulti(this);
					break;
				case R.id.micro_chat_forward_edit:
					break;
				default :
				    // The checks run in this order: network first, then empty text, then length,
				    // and only when all pass is the comment submitted.
				    if(!Basic_Util.isNetworkConnected(this))
				    {
				        Toast.makeText(this, "网络未连接，请稍后再试!", Toast.LENGTH_LONG)
                        .show();
				    }
				    else if(Basic_Util.isEmpty(mEditText.getText().toString()))
                    {
                        Toast.makeText(this, "你还没有输入任何内容", Toast.LENGTH_SHORT)
                                .show();
                    }
                    else if(remainingWordNum < 0)
                    {
                        Toast.makeText(this, "输入字数超出限制", Toast.LENGTH_SHORT)
                                .show();
                    }
                    else 
                    {
                        submit_comment();
                    }
					break;
				
			}
			
		}
		//字数限制
		private TextWatcher textWatcher = new TextWatcher() {
			private int wordNum;
			private int limit   = 280;
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				//中文字符计2，其余计1
				wordNum = 0;
				// The whole text is recounted on each change, so pasted text and deletions need no
				// special handling.
				for(int i = 0; i < s.length(); ++i)
				{
					char c = s.charAt(i);
					if(Basic_Util.isChinese(c))
					{
						debug("是中文");
						wordNum+=2;
					}
					else
					{
						debug("不是中文");
						wordNum+=1;
					}
				}
				debug("字数= " + wordNum);
				
				// Worked example: "ab中" counts 1+1+2=4, so num=2 and remainingWordNum=140-2=138;
				// an odd total rounds down, so "a" leaves 140.
				int num = wordNum /2;
				remainingWordNum = limit/2 - num;
				mWordLimit.setText(remainingWordNum+"");
				// A negative count turns the counter red, and onClick refuses to submit in that
				// state.
				if(remainingWordNum < 0)
				{
					mWordLimit.setTextColor(Color.RED); 
				}
				else
				{
					//caldroid_darker_gray
					mWordLimit.setTextColor(getResources().getColor(R.color.caldroid_darker_gray));
				}
			}
		};
}
