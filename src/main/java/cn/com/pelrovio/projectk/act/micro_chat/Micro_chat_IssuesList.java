/*
 * Shows, in a pull-to-refresh list, the chats for one topic handed in through the intent extra
 * "topic". A pull-down requests from offset 0 and replaces the list; a pull-up requests from the
 * current list size and appends. getChatBean parses each reply into listDatas, the list the
 * adapter also reads. Tapping a row opens Micro_chat_detail with that row's bean.
 */
package cn.com.pelrovio.projectk.act.micro_chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.Micro_Chat_bean;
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

public class Micro_chat_IssuesList extends BaseActivity{
	AQuery aq;
	PullToRefreshListView mListview;
	String topic;
	Micro_Chat_Adapter adapter;
	List<Micro_Chat_bean> listDatas = new ArrayList<Micro_Chat_bean>();
	/**
	 * Copies fields from one chat JSON object into a bean using opt getters, so absent keys give 0
	 * or an empty string instead of throwing. A nested "parent" object is converted recursively. A
	 * JSONException is printed, and the bean is returned as filled so far.
	 */
	private Micro_Chat_bean getChatBean(JSONObject chatjson){
		Micro_Chat_bean chat_Bean = new Micro_Chat_bean();
		try {
			// The avatar is set only when non-empty; otherwise the bean keeps its default.
			if (chatjson.optString("avatar") != null && !chatjson.optString("avatar").equals("")) {
				chat_Bean.setAvatar(chatjson.optString("avatar"));
			}
			chat_Bean.setNickname(chatjson.optString("nickname"));
			chat_Bean.setCompany_id(chatjson.optInt("company_id"));
			chat_Bean.setContent(chatjson.optString("content"));
			chat_Bean.setCreate_date(chatjson.optString("create_date"));
			chat_Bean.setCreate_time(chatjson.optLong("create_time"));
			chat_Bean.setIchat_id(chatjson.optInt("ichat_id"));
			chat_Bean.setImages(chatjson.optString("images"));
			chat_Bean.setIsDiged(chatjson.optInt("isDiged"));
			chat_Bean.setIsFaved(chatjson.optInt("isFaved"));
			chat_Bean.setMdig(chatjson.optInt("mdig"));
			chat_Bean.setMember_id(chatjson.optInt("member_id"));
			chat_Bean.setMember_name(chatjson.optString("member_name"));
			chat_Bean.setMfav(chatjson.optInt("mfav"));
			chat_Bean.setMreply(chatjson.optInt("mreply"));
			chat_Bean.setAddress(chatjson.optString("address"));
			chat_Bean.setParent_id(chatjson.optInt("parent_id"));
			chat_Bean.setSource(chatjson.optString("source"));
			chat_Bean.setTransnum(chatjson.optInt("transnum"));
			chat_Bean.setViewnum(chatjson.optInt("viewnum"));
			chat_Bean.setExpand_type(chatjson.optInt("expand_type"));
			chat_Bean.setExpand_id(chatjson.optInt("expand_id"));
			chat_Bean.setVote_data(chatjson.optString("vote_data"));
			chat_Bean.setMedia(chatjson.optString("media"));
			chat_Bean.setMedia_type(chatjson.optInt("media_type"));
			if (chatjson.optJSONObject("parent") != null) {
				chat_Bean.setParent(getChatBean(chatjson.getJSONObject("parent")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return chat_Bean;
	}
	/**
	 * Needs topic already read, since the title text and every request use it; onCreate reads it
	 * first.
	 */
	private void initView(){
		aq.id(R.id.public_add_homepage).visibility(View.INVISIBLE);
		aq.id(R.id.public_back_homepage).image(R.drawable.pub_back_xml);
		aq.id(R.id.public_back_homepage).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Micro_chat_IssuesList.this.finish();
			}
		});
		aq.id(R.id.main_settext).text(topic);
		mListview = (PullToRefreshListView) findViewById(R.id.Micro_Chat_listview);
		mListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getMicro_Chats(0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The offset is the number of rows already held: after 20 rows the request asks
				// for rows from 20 on, and the reply is appended.
				getMicro_Chats(listDatas.size());
			}

		});
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent it = new Intent();
				// Row positions here run one ahead of adapter indexes, so position-1 selects the
				// bean. The request code encodes the row, e.g. position 3 gives 10003.
				it.putExtra("microChatBean", (Micro_Chat_bean)adapter.getItem(position-1));
				it.setClass(getActivity(), Micro_chat_detail.class);
		        startActivityForResult(it, position + 10000);
			}
		});
		adapter = new Micro_Chat_Adapter(getActivity(), listDatas);
		mListview.setAdapter(adapter);
		// Starts the first load through the pull-down handler, with offset 0.
		mListview.setRefreshing();
	}
	
	
	/**
	 * Sends the token and fixed version, source and tab values, plus the offset and the topic
	 * stripped of its first and last characters. For example, a five-character topic sends its
	 * middle three. topic must be non-null and at least two characters long, or this line throws.
	 */
	public void getMicro_Chats(final int offset){
		Map<String, Object> params=new HashMap<String, Object>();
		 params.put("token", Login_util.getInstance().getToken(getActivity()));
		 params.put("version", "21");
		 params.put("source", "3");
		 params.put("offset", offset);
		 params.put("tab", 11);
		 params.put("topic", topic.substring(1,topic.length()-1));
		 aq.ajax(HttpAddress.MICRO_CHAT_LIST, params, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String object, AjaxStatus status) {
				// Runs for every reply: both pull directions are re-enabled and the spinner stops
				// before the result is examined.
				mListview.setMode(PullToRefreshBase.Mode.BOTH);
				mListview.onRefreshComplete();
				// A null body means the request failed; the list keeps its rows and shows the
				// failure background.
				if (object == null) {
					Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
					mListview.setFailureLoadBg(R.drawable.pub_connectfailed, "网络请求失败");
				}else {
					Log.e("========MICRO_CHAT_LIST========",object);
					JSONObject jsonObject = null;
					try {
						try {
							jsonObject = new JSONObject(object);
						} catch (Exception e) { 
							// retry without the first character of the response
							jsonObject = new JSONObject(object.substring(1));
						}
						// A nonzero code shows the server message for that code and leaves the
						// list unchanged.
						if (jsonObject.getInt("code") != 0) {
							ShowServiceMessage.Show(getActivity(), jsonObject.getString("code"));
						} else {
							mListview.setVisibility(View.VISIBLE);
							JSONArray dataJsonArray = jsonObject.getJSONArray("data");
							// Only a load from offset 0 empties the list, so pull-up pages are
							// appended.
							if (offset == 0) {
								listDatas.clear();
							}
							for (int i = 0; i < dataJsonArray.length(); i++) {
								listDatas.add(getChatBean(dataJsonArray.getJSONObject(i)));
							}
							// When nothing is loaded at all, pull-up is turned off and the empty
							// background is shown. An empty later page leaves both directions
							// enabled.
							if (listDatas.size() == 0) {
								mListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								mListview.setFailureLoadBg(R.drawable.pub_fauseload_icon, "没有更多数据");
							} 
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * Scrolls to the top and starts a refresh, which reloads from offset 0 through the pull-down
	 * handler.
	 */
	public void notifyDataSetChanged(){
		mListview.getRefreshableView().setSelection(0);
		mListview.setRefreshing();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.micro_chat_list);
		super.onCreate(savedInstanceState);
		aq = new AQuery(getActivity());
		topic = getIntent().getStringExtra("topic");
		initView();
	}
	
	/**
	 * Releases the adapter's media player whenever the activity pauses.
	 */
	@Override
	public void onPause() {
		adapter.releaseMediaPlayer();
		super.onPause();
	};
	
	/**
	 * Only redraws the rows already in listDatas; nothing is fetched.
	 */
	public void refreshNotificationCount(){
		adapter.notifyDataSetChanged();
	}
}
