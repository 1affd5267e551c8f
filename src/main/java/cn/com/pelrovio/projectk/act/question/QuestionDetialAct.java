/*
 * Shows one question, or one reply to it, in a header above a paged list of its answers or
 * comments. onCreate reads the display mode and the bean from the Intent, builds the list, then
 * either fetches fresh detail text for the bean or uses it as passed; every path ends in initData,
 * which fills the header and loads the first page. Tapping a row in question mode opens this same
 * screen in answer mode, and the write button opens QNewORCommentAct. Results from both come back
 * through onActivityResult, which prepends new rows or updates a row's reply count. Leaving
 * returns the loaded row count and this screen's position to the caller.
 */
package cn.com.pelrovio.projectk.act.question;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionDetialAct extends BaseActivity {
	/**
	 * Intent extra key; FROM_INTERNET_ASK makes onCreate fetch question detail,
	 * FROM_INTERNET_ANSWER fetches reply detail, and any other value (0 when absent) shows the
	 * passed bean as is.
	 */
	public static final String FROM_INTERNET = "FROM_INTERNET";
	public static final int FROM_INTERNET_ASK = 1;
	public static final int FROM_INTERNET_ANSWER = 2;
	AQuery mAq;
	PullToRefreshListView mListView;
	/**
	 * Backs the adapter; its size is reused as the next page offset and as the reply count handed
	 * back to the caller.
	 */
	List<QuestionBean> listDatas = new ArrayList<QuestionBean>();
	QCommentAdapter adapter;
	/**
	 * Record shown in the header, taken from the launching Intent; the detail fetches overwrite
	 * its content, date, name and avatar in place before initData runs.
	 */
	QuestionBean bean;
	private View mVQuestionDetialView;
	/**
	 * Keeps the reply_id that onCreate copied from parent_id, so initData then lists that reply's
	 * comments.
	 */
	private void getAnswerDetial(int question_id , int reply_id){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		params.put("question_id", question_id);
		params.put("reply_id", reply_id);
		mAq.ajax(HttpAddress.QUESTION_ADETIAL, params, String.class, new AjaxCallback<String>(){
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				// A null body means the request failed, so only a connection toast is shown and
				// the header is left unfilled.
				if (object == null) {
					Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_SHORT).show();
				}else {
					// Strips a byte order mark, which JSONObject would otherwise reject as leading
					// garbage.
					object = object.replace("\uFEFF", "");
					Log.e("========QUESTION_ADETIAL========", object);
					JSONObject json;
					try {
						json = new JSONObject(object);
						if (json.getInt("code") != 0) {
							ShowServiceMessage.Show(getActivity(), json.getString("code"));
						}else {
							// getString throws on any missing key; the catch below then swallows
							// it, so initData never runs and the progress view stays visible.
							JSONObject data = json.getJSONObject("data");
							bean.setContent(data.getString("content"));
							bean.setCreate_datetime(data.getString("createtime"));
							bean.setMember_name(data.getString("member_name"));
							bean.setAvatar(data.getString("avatar"));
							initData(bean);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	private void getQuestionDetial(int question_id ){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		params.put("question_id", question_id);
		mAq.ajax(HttpAddress.QUESTION_QDETIAL, params, String.class, new AjaxCallback<String>(){
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				if (object == null) {
					Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_SHORT).show();
				}else {
					object = object.replace("\uFEFF", "");
					Log.e("========QUESTION_QDETIAL========", object);
					JSONObject json;
					try {
						json = new JSONObject(object);
						if (json.getInt("code") != 0) {
							ShowServiceMessage.Show(getActivity(), json.getString("code"));
						}else {
							JSONObject data = json.getJSONObject("data");
							bean.setContent(data.getString("content"));
							bean.setCreate_datetime(data.getString("createtime"));
							bean.setMember_name(data.getString("member_name"));
							bean.setAvatar(data.getString("avatar"));
							// Reset to 0 so the comment list that follows asks for the question's
							// answers rather than a reply's comments.
							bean.setReply_id(0);
							initData(bean);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	/**
	 * Requests one page of 10 rows starting at offset; for example, after two full pages listDatas
	 * holds 20 rows and the next call passes offset 20.
	 */
	private void getCommentList(int question_id, int reply_id , final int offset){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		params.put("question_id", question_id);
		params.put("reply_id", reply_id);
		params.put("per_page", 10);
		params.put("offset", offset);
		mAq.ajax(HttpAddress.QUESTION_COMMENTLIST, params, String.class, new AjaxCallback<String>(){
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				// Called before any checks so the pull indicator stops even when the request or
				// parsing fails.
				mListView.onRefreshComplete();
				if (object == null) {
					Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_SHORT).show();
				}else {
					object = object.replace("\uFEFF", "");
					Log.e("========QUESTION_COMMENTLIST========", object);
					JSONObject json;
					try {
						json = new JSONObject(object);
						if (json.getInt("code") != 0) {
							ShowServiceMessage.Show(getActivity(), json.getString("code"));
						}else {
							JSONArray data = json.getJSONArray("data");
							// Offset 0 means a fresh load, so earlier rows are dropped before the
							// first page is appended.
							if(offset == 0)listDatas.clear();
							for (int i = 0; i < data.length(); i++) {
								// A row that cannot be read is skipped on its own and the rest of
								// the page is still added.
								try {
									QuestionBean bean = QuestionBean.getBean(data.getJSONObject(i));
									listDatas.add(bean);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// An empty page produces a "no more" toast, worded for comments in
							// answer mode and for answers in question mode.
							if (data.length()>0) {
								adapter.notifyDataSetChanged();
							}else {
								if(detialType == DETIAL_TYPE_ANSWER){
									Toast.makeText(getActivity(), "没有更多评论", Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(getActivity(), "没有更多回答", Toast.LENGTH_SHORT).show();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		
	}
	/**
	 * Shared end point of all three onCreate paths: hides the progress view, titles the screen by
	 * mode, fills the header, then loads page one.
	 */
	private void initData(QuestionBean bean) {
		mAq.id(R.id.pub_progress).visibility(View.GONE);
		if(detialType == DETIAL_TYPE_ASK){
			setTitle("提问详情");
		}else{
			setTitle("回答详情");
		}
		initDataHeader(bean);
		initDataComment(bean);
	}
	/**
	 * These values also serve as request codes: DETIAL_TYPE_ANSWER is passed to
	 * startActivityForResult and checked again in onActivityResult.
	 */
	public static final int DETIAL_TYPE_ASK = 256;//单个question
	public static final int DETIAL_TYPE_ANSWER = 257;//单个reply
	public static final String DETIAL_TYPE = "DETIAL_TYPE";
	private int detialType = DETIAL_TYPE_ASK; 
	private void initDataComment(QuestionBean bean) {
		getCommentList(bean.getQuestion_id() , bean.getReply_id() , 0);
	}
	private void initDataHeader(QuestionBean bean) {
		AQuery aq = new AQuery(mVQuestionDetialView);
		String avatar = bean.getAvatar();
		// Relative paths get the server address prepended, so "/upload/a.jpg" becomes
		// HttpAddress.GL_ADDRESS + "/upload/a.jpg", while full URLs pass through unchanged.
		if (!avatar.startsWith("http")) {
			avatar = HttpAddress.GL_ADDRESS + avatar;
		}
		// Loads with memory and file caching at width 60, falling back to the default avatar
		// drawable.
		aq.id(R.id.img_avator).image(avatar, true, true, 60, R.drawable.user_default_avator);
		aq.id(R.id.txt_name).text(bean.getMember_name());
		aq.id(R.id.txt_content).text(RichtextParse.parse(bean.getContent()));
		aq.id(R.id.txt_date).text(bean.getCreate_datetime());
	}
	private void initWidget(){
		mVQuestionDetialView = getLayoutInflater().inflate(R.layout.question_detial_header, null);
		mListView = (PullToRefreshListView) findViewById(R.id.public_listview);
		adapter = new QCommentAdapter(getActivity(), detialType , listDatas);
		// The header is added before setAdapter and is not selectable, so it takes list position
		// but never acts as a data row.
		mListView.getRefreshableView().addHeaderView(mVQuestionDetialView,null,false);
		mListView.setAdapter(adapter);
		mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(DETIAL_TYPE_ANSWER != detialType){
					// Subtracts 2 to turn the list row into an adapter index, treating the first
					// two rows as headers, one of which is mVQuestionDetialView; the same index is
					// sent as "position" and comes back in the result.
					QuestionBean bean = (QuestionBean) adapter.getItem(position-2);
					Intent intent = new Intent();
					intent.setClass(getActivity(), QuestionDetialAct.class);
					intent.putExtra("QuestionBean", bean);
					intent.putExtra("position", position-2);
					intent.putExtra(DETIAL_TYPE, DETIAL_TYPE_ANSWER);
					startActivityForResult(intent, DETIAL_TYPE_ANSWER);
				}
			}
		});
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up loads the next page using the current row count as offset; pull-down
				// does nothing.
				getCommentList(bean.getQuestion_id() , bean.getReply_id() , listDatas.size());
			}
		});
		setRightButtonListener(R.drawable.icon_xie_xml, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), QNewORCommentAct.class);
				intent.putExtra("question_id", bean.getQuestion_id());
				intent.putExtra("member_name", bean.getMember_name());
				// In answer mode the editor writes a comment on this reply, so reply_id is passed
				// too; in question mode it writes an answer to the question.
				if(DETIAL_TYPE_ANSWER == detialType){
					intent.putExtra(QNewORCommentAct.Q_OPERATE_TYPE, QNewORCommentAct.Q_OPERATE_COMMENT);
					intent.putExtra("reply_id", bean.getReply_id());
					startActivityForResult(intent, QNewORCommentAct.Q_OPERATE_COMMENT);
				}else{
					intent.putExtra(QNewORCommentAct.Q_OPERATE_TYPE, QNewORCommentAct.Q_OPERATE_ANSWER);
					startActivityForResult(intent, QNewORCommentAct.Q_OPERATE_ANSWER);
				}
			}
		});
		setLeftButtonListener(R.drawable.pub_back_xml, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Returns the count of rows loaded or added here, not a server total, together
				// with the position this screen was opened for.
				intent.putExtra("replynum", listDatas.size());
				intent.putExtra("position", getIntent().getIntExtra("position", 0));
				setResult(RESULT_OK, intent);
				QuestionDetialAct.this.finish();
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("   " , requestCode+"  "+resultCode);
		// Results with any other code, such as a cancelled editor, leave the list untouched.
		if(resultCode == RESULT_OK){
			if (requestCode == QNewORCommentAct.Q_OPERATE_ANSWER) {
				QuestionBean bean = (QuestionBean) data.getSerializableExtra("QuestionBean");
				listDatas.add(0,bean);
				adapter.notifyDataSetChanged();
			}else if(requestCode == QNewORCommentAct.Q_OPERATE_COMMENT){
				if(detialType == DETIAL_TYPE_ANSWER){
					QuestionBean bean = (QuestionBean) data.getSerializableExtra("QuestionBean");
					listDatas.add(0,bean);
					adapter.notifyDataSetChanged();
				}else{
					// Position is read from the editor's result, and the matching row's reply
					// count goes up by one.
					int position = data.getIntExtra("position", 0);
					QuestionBean bean = (QuestionBean) adapter.getItem(position);
					bean.setReply_num(bean.getReply_num()+1);
					adapter.notifyDataSetChanged();
				}
			}else if(requestCode == DETIAL_TYPE_ANSWER){//从回答详情返回
				int position = data.getIntExtra("position", 0);
				int replynum = data.getIntExtra("replynum", 0);
				// A zero count is skipped, so returning from an empty reply leaves the row's
				// existing count unchanged.
				if(0 != replynum){
					QuestionBean bean = (QuestionBean) adapter.getItem(position);
					bean.setReply_num(replynum);
					adapter.notifyDataSetChanged();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before BaseActivity's onCreate runs, and initWidget must run before
		// any fetch because the callbacks use mListView and adapter.
		setContentView(R.layout.question_detial);
		super.onCreate(savedInstanceState);
		mAq = new AQuery(getActivity());
		detialType = getIntent().getIntExtra(DETIAL_TYPE, DETIAL_TYPE_ASK);
		bean = (QuestionBean) getIntent().getSerializableExtra("QuestionBean");
		initWidget();
		if (getIntent().getIntExtra(FROM_INTERNET, 0) == FROM_INTERNET_ASK) {//需要请求详情
			getQuestionDetial(bean.getQuestion_id());
		}else if(getIntent().getIntExtra(FROM_INTERNET, 0) == FROM_INTERNET_ANSWER){
			// Answer detail is fetched by parent_id, which is also stored as reply_id so the
			// comment list targets that reply.
			bean.setReply_id(bean.getParent_id());
			getAnswerDetial(bean.getQuestion_id() , bean.getReply_id());
		}else {
			initData(bean);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends the same result as the left button and returns true so the default back
		// handling does not run as well.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent();
			intent.putExtra("replynum", listDatas.size());
			intent.putExtra("position", getIntent().getIntExtra("position", 0));
			setResult(RESULT_OK, intent);
			QuestionDetialAct.this.finish();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
