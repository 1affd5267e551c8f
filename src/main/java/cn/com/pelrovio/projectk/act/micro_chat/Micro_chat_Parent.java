/*
 * Shows one tab of the micro chat feed as a pull-to-refresh list. onCreateView restores the tab
 * and title, and initView wires the buttons, list listeners and adapter before starting a refresh.
 * Each refresh calls getMicro_Chats, which posts the tab and an offset to the list endpoint and
 * turns every JSON item into a bean through getChatBean. The beans live in listDatas, the same
 * list the adapter draws, so each change to it is followed by adapter.notifyDataSetChanged.
 * Tapping a row opens a detail screen, and its result replaces or removes that row by index.
 */
package cn.com.pelrovio.projectk.act.micro_chat;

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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

// 微聊父类
@SuppressLint("ValidFragment")
public class Micro_chat_Parent extends Fragment {
	/**
	 * The system recreates the fragment through the first constructor; tab and title_str then come
	 * back from the saved state in onCreateView.
	 */
	PullToRefreshListView mListview;

	Micro_Chat_Adapter adapter;
	AQuery aq;
	TextView title_text;
	/**
	 * Sent as the "tab" request parameter. Values 6 and 7 also mark the detail intent with
	 * WEILIAO_TYPE.
	 */
	private int tab = 0; // 类型
	private String title_str = null; // 标题
	/**
	 * The adapter is built on this same list object, so edits here show up after
	 * notifyDataSetChanged without handing the adapter a new list.
	 */
	List<Micro_Chat_bean> listDatas = new ArrayList<Micro_Chat_bean>();

	public Micro_chat_Parent() {
	}

	public Micro_chat_Parent(int tab, String title_str) {
		this.tab = tab;
		this.title_str = title_str;
	}

	// 更据json字段，组装bean
	private Micro_Chat_bean getChatBean(JSONObject job) {
		// Missing int fields come back as 0 from optInt, and missing string fields come back as
		// whatever optString returns. The only call that can throw is the getJSONObject for
		// "parent", and it runs only after optJSONObject has found an object there.
		Micro_Chat_bean bean = new Micro_Chat_bean();
		try {
			// The avatar is set only when it is non-empty, so the bean keeps its own default for
			// blank avatars.
			if (job.optString("avatar") != null
					&& !job.optString("avatar").equals("")) {

				bean.setAvatar(job.optString("avatar"));
			}
			bean.setNickname(job.optString("nickname"));
			bean.setCompany_id(job.optInt("company_id"));
			bean.setContent(job.optString("content"));
			bean.setCreate_date(job.optString("create_date"));
			bean.setCreate_time(job.optLong("create_time"));
			bean.setIchat_id(job.optInt("ichat_id"));
			bean.setImages(job.optString("images"));
			bean.setIsDiged(job.optInt("isDiged"));
			bean.setIsFaved(job.optInt("isFaved"));
			bean.setMdig(job.optInt("mdig"));
			bean.setMember_id(job.optInt("member_id"));
			bean.setMember_name(job.optString("member_name"));
			bean.setMfav(job.optInt("mfav"));
			bean.setMreply(job.optInt("mreply"));
			bean.setAddress(job.optString("address"));
			bean.setParent_id(job.optInt("parent_id"));
			bean.setSource(job.optString("source"));
			bean.setTransnum(job.optInt("transnum"));
			bean.setViewnum(job.optInt("viewnum"));
			bean.setExpand_type(job.optInt("expand_type"));
			bean.setExpand_id(job.optInt("expand_id"));
			bean.setVote_data(job.optString("vote_data"));
			bean.setMedia(job.optString("media"));
			bean.setMedia_type(job.optInt("media_type"));
			// The nested "parent" item is parsed by the same method, so a chain of parents is
			// copied to any depth.
			if (null != job.optJSONObject("parent")) {
				// setParent为递归设置值方式。
				bean.setParent(getChatBean(job.getJSONObject("parent")));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}

	// 获取微聊列表
	public void getMicro_Chats(int offset) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		// The offset is the number of beans already held. Pull-down passes 0, and pull-up passes
		// listDatas.size(), so with 20 rows loaded the next request asks from 20.
		params.put("offset", offset);
		params.put("tab", tab);
		aq.ajax(HttpAddress.MICRO_CHAT_LIST, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String json,
							AjaxStatus status) {
						// The list goes back to both pull directions on every response, including
						// failures. Only an empty result narrows it again below.
						mListview.setMode(PullToRefreshBase.Mode.BOTH);
						mListview.onRefreshComplete();
						if (json == null) {
							if (getActivity() != null) {
								Toast.makeText(getActivity(),
										R.string.toast_public_connecterror,
										Toast.LENGTH_SHORT).show();
							}
							mListview.setFailureLoadBg(
									R.drawable.pub_connectfailed, "网络请求失败");

						} else {
							Log.e("========MICRO_CHAT_LIST========", json);
							JSONObject jsonObject;
							try {
								// If the body does not parse, the first character is dropped and
								// parsing is tried once more. A second failure escapes to the
								// outer JSONException handler.
								try {
									jsonObject = new JSONObject(json);
								} catch (Exception e) {
									jsonObject = new JSONObject(
											json.substring(1));
								}
								// A non-zero code shows the server message for that code and
								// leaves the list as it is.
								if (jsonObject.getInt("code") != 0) {
									ShowServiceMessage.Show(getActivity(),
											jsonObject.getString("code"));
								} else {
									mListview.setVisibility(View.VISIBLE);
									JSONArray jsArras = jsonObject
											.getJSONArray("data");
									// A first-page load replaces the old rows. Any other offset
									// appends to them.
									if (offset == 0) {
										listDatas.clear();
									}
									for (int i = 0; i < jsArras.length(); i++) {
										JSONObject job = jsArras
												.getJSONObject(i);
										listDatas.add(getChatBean(job));
									}
									// When nothing is held, pulling up is turned off so no further
									// pages are asked for.
									if (listDatas.size() == 0) {
										mListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
										mListview.setFailureLoadBg(
												R.drawable.pub_fauseload_icon,
												"没有更多数据");
									}
									adapter.notifyDataSetChanged();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					};// http返回结束
				});
	}

	public void initView(View convertView) {

		aq = new AQuery(getActivity());
		// 新建按钮
		aq.id(convertView.findViewById(R.id.public_add_homepage))
				.clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MicroChatUtil.newChat(getActivity());
					}
				});
		// 菜单按钮
		aq.id(convertView.findViewById(R.id.public_back_homepage))
				.clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((Micro_chatAct) getActivity()).showSlidmenuMenu();
					}
				});

		title_text = (TextView) convertView.findViewById(R.id.main_settext);
		title_text.setText(title_str);
		mListview = (PullToRefreshListView) convertView
				.findViewById(R.id.Micro_Chat_listview);
		// Both directions stamp the last-updated label with the current date and time before
		// loading.
		mListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getMicro_Chats(0);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getMicro_Chats(listDatas.size());
			}
		});
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View listitem,
					int position, long arg3) {
				Intent intent = new Intent();
				// The pull-to-refresh ListView counts a header row at position 0, so data rows
				// start at position 1.
				Micro_Chat_bean bean = (Micro_Chat_bean) adapter.getItem(position - 1);
				intent.putExtra("microChatBean", bean);
				if(tab == 6||tab == 7)
				{
					intent.putExtra("WEILIAO_TYPE", 1);
				}
				if(bean.getExpand_type() == 1)
				{
				intent.setClass(getActivity(), Micro_VoteDetail.class);
				}else
				{
				intent.setClass(getActivity(), Micro_chat_detail.class);
				}
				// The request code carries the row: position 3 gives 10003, which onActivityResult
				// maps back to index 2.
				startActivityForResult(intent, position + 10000);
			}
		});
		// The adapter must exist before setRefreshing starts a load, because the response calls
		// adapter.notifyDataSetChanged.
		adapter = new Micro_Chat_Adapter(getActivity(), listDatas);
		mListview.setAdapter(adapter);

		mListview.setRefreshing();
	}

	// 刷新
	public void notifyDataSetChanged() {
		// Jumping to the top first makes the refreshed first page visible when it replaces the
		// list.
		mListview.getRefreshableView().setSelection(0);
		mListview.setRefreshing();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		getActivity();
		if (resultCode == Activity.RESULT_OK) {

			// 用详情页返回的数据替换当前条目
			listDatas.remove(requestCode - 10000 - 1);
			if (data.getIntExtra("Delete", 0) != 1) { // 判断当前是否是删除该条微聊
				listDatas.add(requestCode - 10000 - 1,
						(Micro_Chat_bean) data.getSerializableExtra("microChatBean"));
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The tab and title have to be restored before initView, which shows title_str and whose
		// listeners read tab.
		if (savedInstanceState != null) {
			tab = savedInstanceState.getInt("tab");
			title_str = savedInstanceState.getString("title_str");
		}
		View view = inflater.inflate(R.layout.micro_chat_list, null);
		initView(view);
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("tab", tab);
		outState.putString("title_str", title_str);
	}

	@Override
	public void onPause() {
		// Media playback held by the adapter is stopped whenever the fragment leaves the
		// foreground.
		adapter.releaseMediaPlayer();
		super.onPause();
	}

	public void refreshNotificationCount() {
		// Redraws the current rows without a network request, unlike notifyDataSetChanged above,
		// which reloads from offset 0.
		adapter.notifyDataSetChanged();
	}
}
