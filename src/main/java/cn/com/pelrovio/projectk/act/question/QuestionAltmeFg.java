/*
 * Fragment showing the "@我的" question list (tab 5), with pull-down reload, pull-up paging, and a
 * title button for asking a new question. initWidget builds the adapter over listDatas, calls
 * initListener, then setRefreshing, which runs the pull-down handler for the first load.
 * getListDatas posts to QUESTION_MY with an offset: 0 replaces the list, while the current size
 * appends the next page. Row taps open QuestionDetialAct in one of three ways depending on
 * thetype. onActivityResult applies a returned reply count or reloads after a new question.
 */
package cn.com.pelrovio.projectk.act.question;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseFragActivity;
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

@SuppressLint("ValidFragment")
public class QuestionAltmeFg  extends Fragment
{
	/**
	 * Sent to QUESTION_MY as the tab parameter through QTAG.
	 */
	public final static int QTAG_ALTME           =    5;
	
	private View mainView;                          //总视图
	private AQuery mAq;
	/**
	 * Passed to QAltmeAdapter; getListDatas fills it and then calls notifyDataSetChanged.
	 */
	List<QuestionBean> listDatas  =  new ArrayList<QuestionBean>();     //listview 数据
	PullToRefreshListView mListView;
	QAltmeAdapter         mAadapter;
	private int    QTAG           =    QTAG_ALTME ;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) 
	{
		
		mainView = inflater.inflate(R.layout.question_list, null);
		mAq = new AQuery(mainView);
		// Must run after mainView and mAq are set, because it looks up views in mainView.
		initWidget();
		mAq.id(R.id.title_text).text("@我的");
		return mainView;
	}

	/**
	 * 请求监听器相关
	 */
	private void initListener(){
		
		 mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() 
		 {
		      @Override
		     public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) 
		      {
			     String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
			             DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	             refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
	             // Offset 0: the callback clears the list before adding, so a pull-down replaces
	             // all rows.
	             getListDatas(0);
		      }
		      @Override
		      public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) 
		      {
		    	  String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
				     DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		          refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		          // The next page starts at the number of rows already held, e.g. with 20 loaded
		          // the request asks for offset 20, perpage 10, and the new rows are appended.
		          getListDatas(listDatas.size());
		      }
		         
		  });
		
		/**
		 * item 点击跳转详情
		 */
		mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					
				
				// The item is read through the ListView's own adapter with the raw position, while
				// position - 1 is passed on as the row's index; onActivityResult looks that index
				// up with mAadapter.getItem.
				QuestionBean  mBean  = (QuestionBean) mListView.getRefreshableView().getAdapter().getItem(position);
				int thetype = mBean.getThetype();
				Intent mIntent;
				// thetype 2 opens the answer detail and waits for a result, 3 opens the detail
				// with request code DETIAL_TYPE_ASK, and any other value opens the ask detail
				// without waiting for a result.
				if (thetype == 2) {
				
					mIntent = new Intent();
					mIntent.setClass(getActivity(), QuestionDetialAct.class);
					mIntent.putExtra("QuestionBean", mBean);
					mIntent.putExtra("position", position - 1);
					mIntent.putExtra(QuestionDetialAct.FROM_INTERNET, QuestionDetialAct.FROM_INTERNET_ANSWER);
					mIntent.putExtra(QuestionDetialAct.DETIAL_TYPE, QuestionDetialAct.DETIAL_TYPE_ANSWER);
					startActivityForResult(mIntent, QuestionDetialAct.DETIAL_TYPE_ANSWER);
					
				}else if (thetype == 3){
					
					mIntent = new Intent();
					mIntent.setClass(getActivity(), QuestionDetialAct.class);
					mIntent.putExtra("QuestionBean", mBean);
					mIntent.putExtra("position", position - 1);
					startActivityForResult(mIntent, QuestionDetialAct.DETIAL_TYPE_ASK);	
					
				}else {
					
					mIntent = new Intent();
					mIntent.setClass(getActivity(), QuestionDetialAct.class);
					mIntent.putExtra("QuestionBean", mBean);
					mIntent.putExtra("position", position - 1);
					mIntent.putExtra(QuestionDetialAct.FROM_INTERNET, QuestionDetialAct.FROM_INTERNET_ASK);
					startActivity(mIntent);
					
				}
				
			
				
			}
		});
		
		// 隐藏handlerbar
		mainView.findViewById(R.id.question_img_handlerbar).setVisibility(View.GONE);
		 
		//开始提问
		mAq.id(R.id.title_right).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) 
			{
				Intent mIntent = new Intent();
				mIntent.setClass(getActivity(), QNewORCommentAct.class);
				mIntent.putExtra(QNewORCommentAct.Q_OPERATE_TYPE, QNewORCommentAct.Q_OPERATE_ASK);
				// Started through the host activity, so the result is delivered to that activity's
				// onActivityResult; the Q_OPERATE_ASK branch below reloads this list when the
				// result reaches the fragment.
				getActivity().startActivityForResult(mIntent, QNewORCommentAct.Q_OPERATE_ASK);
				
			}
		});
		 
	}

	
	/**
	 * 初始化列表
	 */
	private void initWidget()
	{
		mAadapter = new QAltmeAdapter(getActivity(),listDatas);
		mListView =(PullToRefreshListView) mainView
	            .findViewById(R.id.public_listview);
		mListView.setAdapter(mAadapter);
		initListener();
		
		// Triggers the pull-down handler, so the first page loads as soon as the view is built.
		mListView.setRefreshing();
		/**
		* 展示菜单
		*/
		ImageButton title_left = (ImageButton) mainView.findViewById(R.id.title_left);
		// The host must be a BaseFragActivity, otherwise the cast in onClick throws.
		title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {  
				((BaseFragActivity)getActivity()).showSlidmenuMenu();
				
			}
		});
						
		
	}
	
	
	
	
	
	/***
	 * 获取 QUESTION_MY @我的问题列表
	 */
	private void getListDatas(final int off)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", Login_util.getInstance().getToken(getActivity()));
		map.put("source", "3");
		map.put("version", "21");
		map.put("tab", QTAG);
		map.put("offset", off);                //偏移量 
		map.put("perpage", 10);  //默认10条
		mAq.ajax(HttpAddress.QUESTION_MY, map, String.class, new AjaxCallback<String>(){
			
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				
				// Ends the refresh indicator before anything else, so it stops on success, server
				// error and failure alike.
				mListView.onRefreshComplete();
				if (null==json) 
				{
					// The fragment may be detached by the time the response arrives; getActivity
					// is then null and no toast is shown.
					if (getActivity() != null) {
						Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_SHORT).show();
					}
				}else{
					json = json.replace("\ufeff", "");
					Log.e("========QUESTION_MY========", json);
					try {
						JSONObject jsonObject= new JSONObject(json);
						int code = jsonObject.getInt("code");
						if (code != 0) {
							ShowServiceMessage.Show(getActivity(), code + "");
						} else {
							JSONArray jsonArray = jsonObject.getJSONArray("data");
							// The list is cleared only after a successful response, so a failed
							// reload keeps the old rows visible.
							if (off == 0)
								listDatas.clear();

							for (int i = 0; i < jsonArray.length(); i++) 
							{
								// Catching per item means one malformed entry is skipped while the
								// rest of the page is still added.
								try {
									listDatas.add(QuestionBean.getBean(jsonArray.getJSONObject(i)));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
							}
							mAadapter.notifyDataSetChanged();
							
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				
				
			}
		});
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == QuestionDetialAct.DETIAL_TYPE_ASK)
			{
				// position is the row index the detail screen hands back, with 0 when the extra is
				// missing; a reply count of 0 is treated as no change.
				int position = data.getIntExtra("position", 0);
				int replynum = data.getIntExtra("replynum", 0);
				QuestionBean mQuestionBean  = (QuestionBean) mAadapter.getItem(position);
				if (replynum != 0) {
					mQuestionBean.setAnswernum(replynum);
					mAadapter.notifyDataSetChanged();
				}
			} 
			else if (requestCode == QNewORCommentAct.Q_OPERATE_ASK) 
			{
				// After a new question is posted, the list reloads from offset 0 through the
				// pull-down handler.
				mListView.setRefreshing();
			}
				
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
