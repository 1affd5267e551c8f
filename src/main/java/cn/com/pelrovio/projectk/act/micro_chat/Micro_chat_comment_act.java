/*
 * Screen where the user writes a comment, a reply or a forward for one micro chat post and sends
 * it to the server. onCreate reads the post bean and the mode from the intent extras, closing at
 * once when there are none, and sets the title for the mode. A text watcher keeps a live count of
 * remaining characters, which the confirm button checks before publish builds the form map and
 * posts it to the forward or the reply endpoint. Members picked through the @ button come back in
 * onActivityResult, are kept in mSelectMembers and inserted as @names, and publish sends only
 * those whose @name is still in the text. The emoji panel is toggled by the face button and closed
 * by tapping the editor or pressing back.
 */
package cn.com.pelrovio.projectk.act.micro_chat;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.Micro_Chat_bean;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.face.FaceView;
import cn.com.pelrovio.projectk.util.Basic_Util;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.example.androidwidgetlibrary.sortlistview.SortModel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微聊评论界面
 */
public class Micro_chat_comment_act extends BaseActivity implements View.OnClickListener{
	private boolean DEBUG = true;
	/**
	 * Request code under which onActivityResult handles the member picker's selection.
	 */
	private final int REQUEST_CODE_MEMBER_LIST = 9 ;
	/**
	 * Members, departments and groups picked so far; it grows across picks and publish filters it
	 * against the final text.
	 */
	private HashSet<SortModel> mSelectMembers = new HashSet<SortModel>();
	private static final String 	FORWORD_FATHER = "forword_father";
	private static final String EXTRA_KEY_BEAN = "microChatBean";
	private static final String EXTRA_KEY_TYPE ="type";    //1、评论 2、回复 3、转发
	private Micro_Chat_bean microChatBean;
	private static final int COMMENT_TYPE = 1;
	private static final int REPLY_TYPE = 2;
	private static final int FORWARD_TYPE = 3;
	/**
	 * Mode read from EXTRA_KEY_TYPE, COMMENT_TYPE when the extra is absent; it chooses the title,
	 * the request fields and the endpoint.
	 */
	private int type;
	private EditText mEditText ;
	/**
	 * Remaining half-units of the 280-unit limit, set by textWatcher; a negative value means the
	 * text is too long and publishing is refused.
	 */
	private int remainingWordNum; //剩余字数
	private AQuery mAQuery;
	private TextView mWordLimit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.micro_chat_forward_layout);
		super.onCreate(savedInstanceState);
		mAQuery = new AQuery(this);
		initView();
		initListener();
	
		// Without extras there is no post to act on, so the screen closes.
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			microChatBean = (Micro_Chat_bean)extras.getSerializable(EXTRA_KEY_BEAN);
			type = extras.getInt(EXTRA_KEY_TYPE,COMMENT_TYPE);
			String forward_father = extras.getString(FORWORD_FATHER);
			// The listener was attached in initListener, so this setText also runs textWatcher and
			// the counter reflects the prefilled text. The cursor is put at position 0 so new
			// words go before the quoted forward text.
			if(forward_father != null && !forward_father.equals("")){
				mEditText.setText("||@"+microChatBean.getMember_name()+": "+forward_father);
				mEditText.setSelection(0);
			}
			debug("Micro_chat_comment_act  type = "+type);
			switch (type) {
			case COMMENT_TYPE:
				mAQuery.id(getTitleTextView()).text(getResources().getString(R.string.micro_comment));
				break;
			case REPLY_TYPE:
				// Replies hide the @ button, so no members can be picked; publish adds the
				// author's @name itself.
				mAQuery.id(R.id.micro_chat_forward_at).visibility(View.GONE);
				mAQuery.id(getTitleTextView()).text(getResources().getString(R.string.micro_reply));
				break;
			case FORWARD_TYPE:
				mAQuery.id(getTitleTextView()).text(getResources().getString(R.string.micro_forward));
				break;
			default:
				break;
			}
	
		}else{
			finish();
		}
	}
	
	
	private void initListener() {
		mAQuery.id(R.id.micro_chat_forward_expression).clicked(this);
		mAQuery.id(R.id.micro_chat_forward_at).clicked(this);
		setRightButtonListener(R.drawable.button_ensure_xml, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: network, empty text, length. An empty forward is not
				// refused but filled with a default text, which reruns textWatcher before the
				// length check.
				if(!Basic_Util.isNetworkConnected(Micro_chat_comment_act.this)){
					Toast.makeText(Micro_chat_comment_act.this, "网络未连接，请稍后再试!", Toast.LENGTH_SHORT).show();
					return;
				}if(Basic_Util.isEmpty(mEditText.getText().toString())){
					
					if(type != FORWARD_TYPE){						
						Toast.makeText(Micro_chat_comment_act.this, "你还没有输入任何内容", Toast.LENGTH_SHORT).show();
						return;
					}
					mEditText.setText("转发微聊");
				}
				if(remainingWordNum < 0){//超过字数限制
					Toast.makeText(getActivity(), "输入字数超出限制", Toast.LENGTH_LONG).show();
					return ;
				}
				// The progress dialog is closed again in the ajax callbacks inside publish.
				ProgressBar_util.startProgressDialog(Micro_chat_comment_act.this);
				publish();
			}
		});
		mAQuery.id(R.id.biaoqing_image).clicked(this);
		mAQuery.id(mEditText).clicked(this);
		mEditText.addTextChangedListener(textWatcher);
		
	}
	
	/**
	 * Counts length in half-width units: each character that Basic_Util.isChinese accepts counts
	 * 2, any other 1. The total is halved with integer division and subtracted from 140, so 3
	 * Chinese characters and 1 letter give 7 units, 3 counted, 137 remaining; a single odd unit is
	 * not counted.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		private int wordNum;
		private int limit = 280;//上限按半角字符计，中文字符计2


		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The whole text is recounted on every change rather than using start, before and
			// count, so pastes and deletions are handled alike.
			wordNum = 0;
			for (int i = 0; i < s.length(); i++) {
				if (Basic_Util.isChinese(s.charAt(i))) {
					debug("是中文");
					wordNum +=2;
				} else {
					debug("不是中文");
					wordNum ++;
				}
			}
			
			debug("字数= " + wordNum);
			int current_word_num = wordNum / 2 ;

			
			remainingWordNum = limit / 2 - current_word_num;

			debug("current_word_num = " + current_word_num);

			mWordLimit.setText(remainingWordNum+"");
			
			// Red marks an over-limit text, the same condition the confirm button refuses.
			if (remainingWordNum < 0) {
				mWordLimit.setTextColor(Color.RED);
			} else {
				mWordLimit.setTextColor(getResources().getColor(R.color.caldroid_darker_gray));
			}
		}




		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}




		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};


	private void initView() {
		
		mWordLimit = mAQuery.id(R.id.txt_word_limit).getTextView();
		mEditText = (EditText)findViewById(R.id.micro_chat_forward_edit);
		// Emoji picks are appended to the end of the text, not inserted at the cursor.
		faceView = new FaceView(this, new FaceView.FaceSelectLinster() {
			
			@Override
			public void onSelectItem(String content) {
				mEditText.getEditableText().append(content);
			}
		});
		((LinearLayout)mAQuery.id(R.id.face_layout).getView()).addView(faceView.getContentView())	;
	}
	
	/**
	 * Builds the form fields and posts them; the callbacks close the progress dialog and, on
	 * server code 0, set a refresh flag and finish the screen.
	 */
	private void publish()
	{

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", Login_util.getInstance().getToken(getActivity()));
		map.put("version", "21");
		// ichat_id is set here for every mode; the later puts for reply and comment write the same
		// value again.
		map.put("ichat_id", microChatBean.getIchat_id());
		map.put("source", "3");
		String content = mEditText.getText().toString();
		// A reply's content is sent as '@author text', e.g. '@Ann thanks'.
		if (type==REPLY_TYPE) {
			map.put("content", "@"+microChatBean.getMember_name()+" "+content);
		} else {
			map.put("content", content);
		}
		if (type == REPLY_TYPE) {
			// A reply points parent_id at the replied comment; a forward points it at the post
			// itself; a comment sends no parent_id.
			map.put("parent_id", microChatBean.getReply_id());
			map.put("ichat_id", microChatBean.getIchat_id());
		} else if(type == FORWARD_TYPE){
			map.put("parent_id", microChatBean.getIchat_id());
		}else{
			map.put("ichat_id", microChatBean.getIchat_id());
		}
		// Only picks whose @name still occurs in the text are sent, so an @name the user deleted
		// is dropped. Ids are joined with a trailing comma, e.g. two people give '12,34,'.
		// Departments and groups were inserted as '@name(部门) ' or '@name(群组) ', which still
		// contain '@name'.
		if(mSelectMembers!=null && mSelectMembers.size()!=0)
		{
			StringBuilder member_userlist = new StringBuilder();
			StringBuilder member_department= new StringBuilder();
			StringBuilder member_group = new StringBuilder();
			Iterator<SortModel> it = mSelectMembers.iterator();
			while(it.hasNext())
			{
				SortModel sortModel = it.next();
				if(sortModel.getType() == 0 )//0 为人员 
				{
					if(content.contains("@"+sortModel.getMember_name()))
					{
						member_userlist.append(sortModel.getMember_id());
						member_userlist.append(",");	
					}
				}else if(sortModel.getType() == 1)//1 为部门 2为群组
				{
					if(content.contains("@"+sortModel.getDepartment_name()))
					{
						member_department.append(sortModel.getDepartment_id());
						member_department.append(",");	
					}
				}else if(sortModel.getType() == 2 ){
					if(content.contains("@"+sortModel.getGroup_name()))
					{
						member_group.append(sortModel.getGroup_id());
						member_group.append(",");	
					}
				}
			}
			
			// All three fields are sent, possibly empty, whenever anything was picked; with no
			// picks they are left out of the request.
			map.put("userlist", member_userlist.toString());
			map.put("department_id", member_department.toString());
			map.put("group_id", member_group.toString());
		}
		
		if(type == FORWARD_TYPE){
			
			mAQuery.ajax(HttpAddress.MICRO_NEWCHAT_PUBLISH, map, String.class,
					new AjaxCallback<String>() {
						@Override
						public void callback(String url, String json, AjaxStatus status) {
							ProgressBar_util.stopProgressDialog();
							debug("code ---> " + status.getCode());
							debug("message ---> " + status.getMessage());
							// Needs HTTP 200 and a body; on server code 0 the forward flag in
							// Micro_chatAct is raised and the screen closes, otherwise an error
							// toast is shown.
							if (status.getCode() == 200 && json != null) {
								try {
									JSONObject jsonObject = null;
									try {
										jsonObject = new JSONObject(json);
									} catch (JSONException e) {
										// If the body does not parse, its first character is
										// dropped and parsing is tried again; a second failure is
										// caught below and only logged.
										jsonObject = new JSONObject(json.substring(1));
									}
									if (jsonObject.getInt("code") == 0 ) {
										Micro_chatAct.IS_HAS_FORWARD_CHATS = true;
										finish();
									}else {
										Toast.makeText(Micro_chat_comment_act.this, "发送失败", Toast.LENGTH_LONG).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}else{
								Toast.makeText(Micro_chat_comment_act.this,getResources().getString(R.string.request_failt), Toast.LENGTH_LONG).show();
							}
						}
					});
			
		}else{
			
			mAQuery.ajax(HttpAddress.MICRO_CHAT_REPLY, map, String.class,
					new AjaxCallback<String>() {
						@Override
						public void callback(String url, String json, AjaxStatus status) {
							ProgressBar_util.stopProgressDialog();
							debug("code ---> " + status.getCode());
							debug("message ---> " + status.getMessage());
							debug("json ----> " + json);
							// Success sets GlobalVar.MICRO_CHAT_DETAIL_REFRESH before closing; a
							// body that is not JSON is only logged and the screen stays open.
							if (status.getCode() == 200 ) {
								try {
									JSONObject jsonObject = new JSONObject(json);
									if (jsonObject != null) {
										int code = jsonObject.getInt("code");
										if (code == 0 ) {
											GlobalVar.MICRO_CHAT_DETAIL_REFRESH = true;
											Toast.makeText(Micro_chat_comment_act.this, "发送成功", Toast.LENGTH_LONG).show();;
											finish();
										}else {
											Toast.makeText(Micro_chat_comment_act.this,getResources().getString(R.string.toast_public_connecterror), Toast.LENGTH_LONG).show();
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}else{
								Toast.makeText(Micro_chat_comment_act.this,getResources().getString(R.string.toast_servers_busy), Toast.LENGTH_LONG).show();
							}
						}
					});
			
		}
	}

	/**
	 * Logs under the tag 'zj' only while DEBUG is true.
	 */
	void debug(String msg) {
		if (DEBUG) {
			Log.i("zj", msg);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_MEMBER_LIST:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					@SuppressWarnings("unchecked")
					HashSet<SortModel> selects = (HashSet<SortModel>) data
							.getExtras().getSerializable("selectMembers");

					// First marks each returned entry that matches an already picked one of the
					// same type and id (member, department or group) as not useful, then adds only
					// useful ones, so mSelectMembers gains no such duplicate. Every returned
					// entry, marked or not, is then inserted at the cursor as an @name followed by
					// a space.
					if (selects != null && selects.size() != 0) {
						for (SortModel a : mSelectMembers)
							for (SortModel b : selects) {
								if (a.getType() == b.getType()) {
									if (a.getType() == 0) {// 人
										if (a.getMember_id().equals(
												b.getMember_id())) {
											b.setUserful(false);
										}

									} else if (a.getType() == 1) {// 部门
										if (a.getDepartment_id().equals(
												b.getDepartment_id())) {
											b.setUserful(false);
										}

									} else if (a.getType() == 2) {
										if (a.getGroup_id().equals(
												b.getGroup_id())) {
											b.setUserful(false);
										}
									}
								}
							}

						for (SortModel b : selects) {
							if (b.isUserful() == true) {
								mSelectMembers.add(b);
							}
						}

						for (SortModel b : selects) {
							if (b.getType() == 0) {// 人
								mEditText.getText().insert(
										mEditText.getSelectionStart(),
										"@" + b.getMember_name() + " ");
							} else if (b.getType() == 1) {// 部门
								mEditText.getText().insert(
										mEditText.getSelectionStart(),
										"@" + b.getDepartment_name() + "(部门) ");

							} else if (b.getType() == 2) {
								mEditText.getText().insert(
										mEditText.getSelectionStart(),
										"@" + b.getGroup_name() + "(群组) ");
							}
						}

					}
				}

			}
			break;

	
		default:
			break;
		}
		
	}
	FaceView faceView;
	@Override
	public void onClick(View v) {
		Basic_Util.getInstance().makeButtonLoseEfficacy(v);
		switch (v.getId()) {
		case R.id.biaoqing_image:
			// The panel's visibility decides the toggle: hidden shows it and switches to the
			// pressed icon, visible hides it and restores the normal icon.
			if (findViewById(R.id.face_layout).getVisibility() == View.GONE) {
				((ImageView) v).setImageResource(R.drawable.pic_face_p);
				faceView.setVisiable(View.VISIBLE, mEditText);
			} else {
				((ImageView) v).setImageResource(R.drawable.chatting_biaoqing_btn_selector);
				faceView.setVisiable(View.GONE, mEditText);
			}

			break;

		case R.id.micro_chat_forward_at:
			MicroChatUtil.startMemberListMulti(this);
			break;
		// Tapping the editor closes the emoji panel and resets the face button icon.
		case R.id.micro_chat_forward_edit:{
			mAQuery.id(R.id.biaoqing_image).image(R.drawable.chatting_biaoqing_btn_selector);
			faceView.setVisiable(View.GONE, mEditText);
		}
			break;

		}
		
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = false;
		// Back with the emoji panel open only closes the panel and consumes the key; otherwise
		// normal back handling runs.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && findViewById(R.id.face_layout).getVisibility() == View.VISIBLE){
			mAQuery.id(R.id.biaoqing_image).image(R.drawable.pic_face);
			mAQuery.id(R.id.face_layout).visibility(View.GONE);
			returnValue = true;
		}else{
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}
}
