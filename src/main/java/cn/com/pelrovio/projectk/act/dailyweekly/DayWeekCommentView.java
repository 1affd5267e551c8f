/*
 * Builds one report's comment panel for a SlidingDrawer: the constructor inflates the view, wires
 * the adapter and close button, and immediately requests the comment list. publishNewComment posts
 * a comment and on success calls getCommentList again, which replaces mComments and refreshes the
 * count, empty hint and list. Both requests send the token, source, report_id and tab, and read
 * replies through parse. The drawer arrives later through setSlidingDrawer, and the close button
 * does nothing before then.
 */
package cn.com.pelrovio.projectk.act.dailyweekly;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报告详情右侧抽屉里的评论列表: 打开详情时加载, 发表评论后重新加载。
 */
public class DayWeekCommentView {

	private Activity mActivity;
	/**
	 * mTab and mReportId are fixed at construction and sent unchanged with every request.
	 */
	private int mTab;
	private int mReportId;
	private SlidingDrawer mDrawer;
	private View mContentView;
	private AQuery mAQuery;
	/**
	 * Replaced on each successful load; the adapter reads it directly, so every change is followed
	 * by notifyDataSetChanged.
	 */
	private List<Comment> mComments = new ArrayList<Comment>();
	private CommentAdapter mAdapter;

	/** 一条评论(评论列表 data 的一项) */
	static class Comment {
		/**
		 * Field names match the reply's JSON keys so Gson fills them by reflection; comment_id is
		 * not shown by the adapter.
		 */
		int comment_id;
		String member_name;
		String content;
		String create_date;
	}

	public DayWeekCommentView(Activity activity, int tab, int reportId) {
		mActivity = activity;
		mTab = tab;
		mReportId = reportId;
		mContentView = LayoutInflater.from(activity).inflate(R.layout.dayweek_comment_view, null);
		// Rooted at the inflated panel, so id lookups search only this view.
		mAQuery = new AQuery(mContentView);
		mAdapter = new CommentAdapter();
		((ListView) mAQuery.id(R.id.dayweek_comment_listview).getView()).setAdapter(mAdapter);
		mAQuery.id(R.id.dayweek_comment_close).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDrawer != null) {
					mDrawer.animateClose();
				}
			}
		});
		// The request starts during construction, so its reply may arrive before the view is
		// attached; it only updates views inside mContentView.
		getCommentList();
	}

	public void setSlidingDrawer(SlidingDrawer drawer) {
		mDrawer = drawer;
	}

	public View getContentView() {
		return mContentView;
	}

	/**
	 * 发表评论; isReply 为 true 时是对 replyId 那条评论的回复
	 */
	public void publishNewComment(boolean isReply, int replyId, String content) {
		ProgressBar_util.startProgressDialog(mActivity);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(mActivity));
		params.put("source", "3");
		params.put("report_id", mReportId);
		params.put("tab", mTab);
		params.put("content", content);
		// reply_id is sent only for replies; replyId is ignored otherwise.
		if (isReply) {
			params.put("reply_id", replyId);
		}
		mAQuery.ajax(HttpAddress.REPORT_COMMENT_SUBMIT, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object, AjaxStatus status) {
						ProgressBar_util.stopProgressDialog();
						// A non-200 status or a null body shows a short toast and leaves the list
						// unchanged.
						if (status.getCode() != 200 || object == null) {
							Toast.makeText(mActivity, R.string.toast_public_connecterror,
									Toast.LENGTH_SHORT).show();
							return;
						}
						Log.i("======REPORT_COMMENT_SUBMIT======", object);
						try {
							JSONObject obj = parse(object);
							// org.json getInt also accepts a numeric string; a non-zero code is
							// shown as text through ShowServiceMessage.
							if (obj.getInt("code") != 0) {
								ShowServiceMessage.Show(mActivity, obj.getInt("code") + "");
							} else {
								// After a successful post the whole list is fetched again rather
								// than appended locally, so the panel always shows the reply's
								// list.
								getCommentList();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void getCommentList() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(mActivity));
		params.put("source", "3");
		params.put("report_id", mReportId);
		params.put("tab", mTab);
		mAQuery.ajax(HttpAddress.REPORT_COMMENT_LIST, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object, AjaxStatus status) {
						// On failure the empty-state view shows the connection error, while the
						// previously loaded rows stay in the list.
						if (status.getCode() != 200 || object == null) {
							mAQuery.id(R.id.dayweek_comment_empty).text(R.string.toast_public_connecterror)
									.visibility(View.VISIBLE);
							return;
						}
						Log.i("======REPORT_COMMENT_LIST======", object);
						try {
							JSONObject obj = parse(object);
							if (obj.getInt("code") != 0) {
								ShowServiceMessage.Show(mActivity, obj.getInt("code") + "");
								return;
							}
							// A missing data key throws JSONException, caught below; JSON null
							// data makes Gson return null, which the check below handles.
							List<Comment> list = new Gson().fromJson(obj.getString("data"),
									new TypeToken<List<Comment>>() {
									}.getType());
							// Cleared before adding, so each load replaces the list and never
							// appends.
							mComments.clear();
							if (list != null) {
								mComments.addAll(list);
							}
							mAQuery.id(R.id.dayweek_comment_num).text(mComments.size() + "条评论");
							// The same view serves as empty hint and error message, so its text is
							// reset on every successful load.
							mAQuery.id(R.id.dayweek_comment_empty).text(R.string.report_comment_empty)
									.visibility(mComments.isEmpty() ? View.VISIBLE : View.GONE);
							mAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * A second JSONException from the retry reaches the caller, where it is caught and logged.
	 */
	private static JSONObject parse(String object) throws JSONException {
		try {
			return new JSONObject(object);
		} catch (JSONException e) {
			// retry without the leading character
			return new JSONObject(object.substring(1));
		}
	}

	private class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mComments.size();
		}

		@Override
		public Comment getItem(int position) {
			return mComments.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position is used as the id; comments have no other id used here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Only a missing recycled view is inflated; all three texts are overwritten on
				// every bind, so no stale text carries over.
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.dayweek_comment_item, null);
			}
			Comment comment = getItem(position);
			AQuery aq = new AQuery(convertView);
			aq.id(R.id.dayweek_comment_item_name).text(comment.member_name);
			aq.id(R.id.dayweek_comment_item_date).text(comment.create_date);
			aq.id(R.id.dayweek_comment_item_content).text(comment.content);
			return convertView;
		}
	}
}
