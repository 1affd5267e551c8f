/*
 * Shows a pull-to-refresh list of essence questions (type 2), fetched from the server ten at a
 * time. Pulling down calls getGroups(0). Pulling up calls getGroups with the last page's offset
 * plus per_page. The AQuery callback parses the JSON reply, turns each "data" entry into a
 * Question through getBean, and adds it to listDatas. listDatas is the list the adapter reads, so
 * notifyDataSetChanged shows the new rows. Tapping a row opens Question_And_Answerdetail with the
 * type and the tapped Question.
 */
package cn.com.bc.pk.sd.act.answer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.pelrovio.mobileoffice.act.R;
import cn.com.bc.pk.sd.bean.Question;
import cn.com.bc.pk.sd.http.HttpAddress;
import cn.com.bc.pk.sd.util.ShowServiceMessage;
import cn.com.pelrovio.projectk.act.init.Login_util;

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

/**
 * 精华问答模块
 */

public class EssenceQuestion extends Fragment {
	View viewMain;
	PullToRefreshListView mListView;
	EssenceQuestionAdapter questionAdapter;
	List<Question> listDatas = new ArrayList<Question>();
	AQuery mAQuery;
	/**
	 * Page size. It is sent as per_page and also sets the step between pulled-up offsets.
	 */
	final int per_page = 10;
	/**
	 * Sent as the request's "type" and passed on to the detail screen as the "type" extra.
	 */
	final int type = 2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		viewMain = inflater.inflate(R.layout.essencequestion, container, false);
		return viewMain;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initListener uses mListView, which is only assigned in initData, so this order must
		// hold; the first load starts once the refresh listener is set.
		initData();
		initListener();
		mListView.setRefreshing();
	}

	/** Initialize data */
	public void initData() {
		mAQuery = new AQuery(getActivity());
		mListView = (PullToRefreshListView) viewMain
				.findViewById(R.id.essencequestion_listview);
		// The adapter keeps this same list, so the callback's clear and add calls change what it
		// shows.
		questionAdapter = new EssenceQuestionAdapter(getActivity(), listDatas);
		mListView.setAdapter(questionAdapter);
	}

	/** Initializes the listener object */
	public void initListener() {
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase refreshView) {
						String label = DateUtils.formatDateTime(
								getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						// Resets the page position at once. The callback sets it again to the
						// requested offset once the reply succeeds.
						offset = 0;
						getGroups(offset);
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase refreshView) {
						String label = DateUtils.formatDateTime(
								getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						// Pulling up asks for the next page, for example from offset 10 to 20.
						getGroups(offset + per_page);
					}
				});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				// Question must be Serializable, because putSerializable carries it in the Bundle.
				Intent intent = new Intent();
				intent.setClass(getActivity(), Question_And_Answerdetail.class);
				intent.putExtra("type", type);
				Bundle bundler = new Bundle();
				// the pull-to-refresh header occupies position 0
				bundler.putSerializable("Question", (Question) questionAdapter
						.getItem(position - 1));
				intent.putExtras(bundler);
				startActivity(intent);

			}
		});

	}

	/**
	 * The offset of the last page shown; the response handler sets it to the offset that was
	 * requested.
	 */
	private int offset = 0;

	/** 请求网络数据、用于获取服务器数据 */
	private void getGroups(final int offset) {
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", HttpAddress.SOURSE);
		params.put("type", type);
		params.put("offset", offset);
		params.put("per_page", per_page);
		mAQuery.ajax(HttpAddress.QUESTIONS_INDEX, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						// Mode BOTH turns on pull-up paging after any reply. Completing the
						// refresh first means the spinner stops even on errors or early returns.
						mListView.setMode(PullToRefreshBase.Mode.BOTH);
						mListView.onRefreshComplete();
						// A null body means the request brought back no text. The toast is skipped
						// when the fragment is no longer attached and getActivity is null.
						if (object == null) {
							if (getActivity() != null) {
								Toast.makeText(getActivity(),
										R.string.error_connect, Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							Log.e("========精华问答列表========", object);
							try {
								JSONObject json_obj;
								try {
									json_obj = new JSONObject(object);
								} catch (Exception e) {
									// retry without the leading character
									json_obj = new JSONObject(object.substring(1));
								}

								// A nonzero code is handed to ShowServiceMessage as a string. The
								// return leaves the list and offset unchanged.
								if (json_obj.getInt("code") != 0) {
									ShowServiceMessage.Show(getActivity(),json_obj.getString("code"));
									return;
								}
								// If "data" is missing, json_data stays null and no rows are
								// added; an offset 0 list is still cleared and the adapter told.
								JSONArray json_data = null;
								try {
									json_data = json_obj.getJSONArray("data");
								} catch (JSONException e1) {
									e1.printStackTrace();
								}

								EssenceQuestion.this.offset = offset;
								// Offset 0 replaces the list. Any other offset appends, so page 10
								// follows page 0's ten rows.
								if (EssenceQuestion.this.offset == 0) {
									listDatas.clear();
								}
								for (int i = 0; json_data != null && i < json_data.length(); i++) {
									try {
										// getBean catches its own JSON errors, so an entry with a
										// missing key is still added with only the fields read
										// before that key. Only entries that are not objects are
										// skipped here.
										listDatas.add(getBean(json_data
												.getJSONObject(i)));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								questionAdapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Copies the fields in a fixed order. The first missing or mistyped key throws, and the outer
	 * catch returns the bean with only the fields set before that key, leaving answer unset.
	 */
	public static Question getBean(JSONObject jsonobject) {
		Question qbean = new Question();
		try {
			qbean.setQuestion_id(jsonobject.getLong("question_id"));
			qbean.setCompany_id(jsonobject.getLong("company_id"));
			qbean.setMember_id(jsonobject.getLong("member_id"));
			qbean.setTitle(jsonobject.getString("title"));
			qbean.setContent(jsonobject.getString("content"));
			qbean.setCommendnum(jsonobject.getLong("commendnum"));
			qbean.setAnswernum(jsonobject.getLong("answernum"));
			qbean.setThetype(jsonobject.getInt("thetype"));
			qbean.setStatus(jsonobject.getInt("status"));
			qbean.setSource(jsonobject.getString("source"));
			qbean.setCreatetime(jsonobject.getString("createtime"));
			qbean.setAvatar(jsonobject.getString("avatar"));
			qbean.setMember_name(jsonobject.getString("member_name"));
			qbean.setCreate_datetime(jsonobject.getString("create_datetime"));
			qbean.setIs_essence(jsonobject.getInt("is_essence"));
			qbean.setMfav(jsonobject.getLong("mfav"));
			qbean.setParent_id(jsonobject.getLong("parent_id"));
			qbean.setUpdatetime(jsonobject.getLong("updatetime"));
			qbean.setIs_fav(jsonobject.getInt("is_fav"));

			// getJSONObject throws when "answer" is absent or not an object. The catch leaves
			// adata null, so no answer map is set.
			JSONObject adata = null;
			try {
				adata = jsonobject.getJSONObject("answer");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (adata != null) {
				// The map keeps the JSON key names, with Long, Integer or String values. The
				// adapters read "member_name", "content", "createtime", "source", "avatar" and
				// "commendnum" from it.
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("reply_id", adata.getLong("reply_id"));
				map.put("company_id", adata.getLong("company_id"));
				map.put("member_id", adata.getLong("member_id"));
				map.put("parent_id", adata.getLong("parent_id"));
				map.put("parent_reply_id", adata.getLong("parent_reply_id"));
				map.put("title", adata.getString("title"));
				map.put("question_id", adata.getLong("question_id"));
				map.put("content", adata.getString("content"));
				map.put("images", adata.getString("images"));
				map.put("source", adata.getString("source"));
				map.put("status", adata.getInt("status"));
				map.put("commendnum", adata.getLong("commendnum"));
				map.put("reply_num", adata.getLong("reply_num"));
				map.put("createtime", adata.getString("createtime"));
				map.put("avatar", adata.getString("avatar"));
				map.put("member_name", adata.getString("member_name"));
				map.put("create_datetime", adata.getString("create_datetime"));
				qbean.setAnswer(map);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return qbean;
	}
}
