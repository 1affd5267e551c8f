/*
 * Paged discussion list for the course given in the course_id extra. A row tap opens
 * DiscussionDetail with the topic's question_id. The title-bar button opens DiscussionNew with
 * parent_id 0, and a message to handler whose what is a row position opens DiscussionNew with that
 * topic's question_id as parent. A result code of 10002 from any started activity refreshes the
 * list. Paging matches the other list screens: offset advances only after a page has been parsed.
 */
package cn.com.bc.pk.sd.act.course;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.pelrovio.mobileoffice.act.R;
import cn.com.bc.pk.sd.BaseActivity;
import cn.com.bc.pk.sd.http.HttpAddress;
import cn.com.bc.pk.sd.util.ShowServiceMessage;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程讨论列表：点一行看讨论详情，点评论图标回复该话题，右上角发起新讨论。
 */
public class DiscussionAct extends BaseActivity {

	final int per_page = 10;
	/**
	 * Request code for DiscussionNew. onActivityResult checks only the result code, not this
	 * value.
	 */
	public final int requestCode = 10001;
	private int offset = 0;
	private String mCourse_id;
	private PullToRefreshListView mListView;
	private List<Discussion> mDiscussions = new ArrayList<Discussion>();
	private DiscussionListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.study_pull_list);
		super.onCreate(savedInstanceState);
		setTitle("讨论");
		mCourse_id = getIntent().getStringExtra("course_id");
		setRightButtonListener(R.drawable.icon_xie_xml, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title button passes 0 as parent_id, whereas a comment on a row passes that
				// topic's question_id.
				newDiscussion(0);
			}
		});
		mListView = (PullToRefreshListView) findViewById(R.id.study_listview);
		// handler is a field initialised at its declaration, so it is already non-null when it is
		// passed here.
		mAdapter = new DiscussionListAdapter(this, mDiscussions, handler);
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
				// A pull-down always starts over at the first page.
				offset = 0;
				getDiscussions(offset);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
				getDiscussions(offset + per_page);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Discussion discussion = (Discussion) parent.getItemAtPosition(position);
				if (discussion != null) {
					Intent intent = new Intent(getActivity(), DiscussionDetail.class);
					intent.putExtra("question_id", discussion.getQuestion_id());
					startActivity(intent);
				}
			}
		});
		mListView.setRefreshing();
	}

	private void newDiscussion(long parent_id) {
		Intent intent = new Intent(getActivity(), DiscussionNew.class);
		intent.putExtra("course_id", mCourse_id);
		intent.putExtra("parent_id", parent_id);
		// The result comes back through onActivityResult below.
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 10002 reloads through setRefreshing, which runs the pull-down handler and fetches
		// offset 0; any other result leaves the list as it is.
		if (resultCode == 10002) {
			mListView.setRefreshing();
		}
	}

	/**
	 * msg.what 为点了评论图标的行
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what is used as an adapter position; for example, what 2 opens a reply whose
			// parent_id is the third loaded topic's question_id.
			newDiscussion(mAdapter.getItem(msg.what).getQuestion_id());
		}
	};

	private void getDiscussions(final int offset) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", HttpAddress.TOKEN);
		params.put("course_id", mCourse_id);
		params.put("offset", offset);
		params.put("per_page", per_page);
		mAQuery.ajax(HttpAddress.DISCUSSION_LIST, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				mListView.setMode(PullToRefreshBase.Mode.BOTH);
				mListView.onRefreshComplete();
				if (object == null) {
					Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_SHORT).show();
					return;
				}
				debug("result = " + object);
				try {
					JSONObject json = new JSONObject(object);
					if (json.getInt("code") != 0) {
						ShowServiceMessage.Show(getActivity(), json.getString("code"));
						return;
					}
					// Gson parses directly into Discussion objects, and a null page appends
					// nothing.
					List<Discussion> page = new Gson().fromJson(json.getString("data"),
							new TypeToken<List<Discussion>>() {
							}.getType());
					// The offset is committed only after a page has been parsed, so a failed
					// pull-up asks for the same page again.
					DiscussionAct.this.offset = offset;
					if (DiscussionAct.this.offset == 0) {
						mDiscussions.clear();
					}
					if (page != null) {
						mDiscussions.addAll(page);
					}
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
