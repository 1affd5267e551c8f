/*
 * Shows one question, taken from the Question extra, as the list header together with its featured
 * answer, and below it a paged list of all replies. initHead builds the header and its favourite
 * and like controls. getReplies fills mReplies one page at a time; it is triggered on create, by a
 * tap on the footer and after a successful reply. fav and commend post to the server and change
 * local counts only on code 0; commend runs a Runnable supplied by the caller to do the update.
 */
package cn.com.bc.pk.sd.act.answer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelrovio.mobileoffice.act.R;
import cn.com.bc.pk.sd.BaseActivity;
import cn.com.bc.pk.sd.bean.Question;
import cn.com.bc.pk.sd.http.HttpAddress;
import cn.com.bc.pk.sd.util.ShowServiceMessage;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问答详情（extra Question）：问题、精华回答和全部回答；可收藏问题、赞回答、写回答。
 */
public class Question_And_Answerdetail extends BaseActivity {

	/**
	 * Page size, and also the end marker: a page shorter than this means there are no more
	 * replies.
	 */
	final int per_page = 10;
	/**
	 * Offset of the last page that loaded. Footer taps request offset + per_page, giving 0, then
	 * 10, then 20.
	 */
	private int offset = 0;
	private Question mQuestion;
	/**
	 * Raw reply objects from the server. ReplyAdapter reads their fields with opt* methods, and a
	 * like increments commendnum in place.
	 */
	private List<JSONObject> mReplies = new ArrayList<JSONObject>();
	private ReplyAdapter mAdapter;
	private ListView mListView;
	private View footView;
	private ProgressBar progress_foot;
	private TextView text_foot, mTxtFav;
	private EditText mEdtReply;
	private ImageOptions mOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.question_answer_detail);
		super.onCreate(savedInstanceState);
		setTitle("问答详情");
		// Must be set before initHead below, which reads mQuestion for every header field.
		mQuestion = (Question) getIntent().getSerializableExtra("Question");
		mOptions = new ImageOptions();
		mOptions.memCache = true;
		mOptions.fileCache = true;
		mOptions.fallback = R.drawable.public_user_icon_defalt2;

		mListView = (ListView) findViewById(R.id.qa_detail_listview);
		// The header and footer are added before setAdapter, as ListView requires on older
		// platform versions.
		mListView.addHeaderView(initHead());
		footView = getLayoutInflater().inflate(R.layout.listview_footer, null);
		progress_foot = (ProgressBar) footView.findViewById(R.id.list_footer_progress);
		text_foot = (TextView) footView.findViewById(R.id.list_footer_txt);
		// The footer acts as load-more. It shows progress, then asks for the next page, and the
		// getReplies callback hides the progress and resets the text.
		footView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progress_foot.setVisibility(View.VISIBLE);
				text_foot.setText("正在加载...");
				getReplies(offset + per_page);
			}
		});
		mListView.addFooterView(footView);
		mAdapter = new ReplyAdapter();
		mListView.setAdapter(mAdapter);

		mEdtReply = (EditText) findViewById(R.id.qa_detail_reply_edit);
		findViewById(R.id.qa_detail_reply_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reply();
			}
		});
		// First page; the footer text is set by its callback.
		getReplies(offset);
	}

	/**
	 * Avatars that contain "http" are used as given, and any other value is treated as a path
	 * under GL_ADDRESS. A null or empty avatar sets the default icon directly, which also clears a
	 * recycled row.
	 */
	private void loadIcon(ImageView icon, String avatar) {
		if (avatar == null || "".equals(avatar)) {
			icon.setImageResource(R.drawable.public_user_icon_defalt2);
		} else {
			mAQuery.id(icon).image(avatar.contains("http") ? avatar : HttpAddress.GL_ADDRESS + avatar, mOptions);
		}
	}

	private View initHead() {
		View head = getLayoutInflater().inflate(R.layout.question_answer_detail_head, null);
		((TextView) head.findViewById(R.id.qa_head_title)).setText(mQuestion.getTitle());
		((TextView) head.findViewById(R.id.qa_head_content)).setText(mQuestion.getContent());
		((TextView) head.findViewById(R.id.qa_head_membername)).setText(mQuestion.getMember_name());
		((TextView) head.findViewById(R.id.qa_head_time)).setText(mQuestion.getCreatetime() + " 来自" + mQuestion.getSource());
		loadIcon((ImageView) head.findViewById(R.id.qa_head_membericon), mQuestion.getAvatar());

		mTxtFav = (TextView) head.findViewById(R.id.qa_head_fav);
		showFav();
		mTxtFav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fav();
			}
		});

		// The featured reply as a map; when it is null the whole answer block is hidden.
		final HashMap<String, Object> answer = mQuestion.getAnswer();
		View answerLayout = head.findViewById(R.id.qa_head_answer_layout);
		if (answer == null) {
			answerLayout.setVisibility(View.GONE);
		} else {
			((TextView) head.findViewById(R.id.qa_head_answer_name)).setText((String) answer.get("member_name"));
			((TextView) head.findViewById(R.id.qa_head_answer_content)).setText((String) answer.get("content"));
			((TextView) head.findViewById(R.id.qa_head_answer_time)).setText(answer.get("createtime") + " 来自" + answer.get("source"));
			loadIcon((ImageView) head.findViewById(R.id.qa_head_answer_icon), (String) answer.get("avatar"));
			final TextView commend = (TextView) head.findViewById(R.id.qa_head_answer_commend);
			commend.setText("赞(" + answer.get("commendnum") + ")");
			commend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// On success the Runnable increments the map's commendnum and the label. The
					// count is read through Number so any numeric type stored there works; 5
					// becomes 6 and is stored back as a Long, so a second tap reads 6.
					commend(answer.get("reply_id"), new Runnable() {
						@Override
						public void run() {
							long num = ((Number) answer.get("commendnum")).longValue() + 1;
							answer.put("commendnum", num);
							commend.setText("赞(" + num + ")");
						}
					});
				}
			});
		}
		return head;
	}

	private void showFav() {
		// is_fav 1 means the question is a favourite. For example, is_fav 1 with mfav 3 shows
		// 已收藏(3), and is_fav 0 shows 收藏(3).
		mTxtFav.setText((mQuestion.getIs_fav() == 1 ? "已收藏(" : "收藏(") + mQuestion.getMfav() + ")");
	}

	/** 收藏或取消收藏问题 */
	private void fav() {
		// The current state chooses the endpoint: CANCEL_FAV when it is a favourite, FAV_DO
		// otherwise. The callback flips from this captured value.
		final boolean isFav = mQuestion.getIs_fav() == 1;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", HttpAddress.TOKEN);
		params.put("type", 1);
		params.put("message_id", mQuestion.getQuestion_id());
		mAQuery.ajax(isFav ? HttpAddress.CANCEL_FAV : HttpAddress.FAV_DO, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				if (object == null) {
					Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					JSONObject json = new JSONObject(object);
					if (json.getInt("code") != 0) {
						ShowServiceMessage.Show(getActivity(), json.getString("code"));
					} else {
						// Only on code 0: flips is_fav and moves mfav by one, so a favourite with
						// a count of 3 becomes a non-favourite with 2.
						mQuestion.setIs_fav(isFav ? 0 : 1);
						mQuestion.setMfav(mQuestion.getMfav() + (isFav ? -1 : 1));
						showFav();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 赞一条回答，成功后执行 done */
	private void commend(Object reply_id, final Runnable done) {
		// Sends the same fields as fav, with the reply id as message_id. done runs only on code 0,
		// so the shown counts never change after a failure.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", HttpAddress.TOKEN);
		params.put("type", 1);
		params.put("message_id", reply_id);
		mAQuery.ajax(HttpAddress.COMMEND_DO, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				if (object == null) {
					Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					JSONObject json = new JSONObject(object);
					if (json.getInt("code") != 0) {
						ShowServiceMessage.Show(getActivity(), json.getString("code"));
					} else {
						done.run();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 写回答 */
	private void reply() {
		// The text is trimmed, so input made only of whitespace is rejected before any request is
		// sent.
		String content = mEdtReply.getText().toString().trim();
		if ("".equals(content)) {
			Toast.makeText(getActivity(), "请填写回答内容", Toast.LENGTH_SHORT).show();
			return;
		}
		// The callback dismisses this dialog first, on every outcome including a failed
		// connection.
		showProgreessDialog("提交中");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", HttpAddress.TOKEN);
		params.put("source", HttpAddress.SOURSE);
		params.put("question_id", mQuestion.getQuestion_id());
		params.put("content", content);
		mAQuery.ajax(HttpAddress.REPLY_QUESTION_DO, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				dismissProgressDialog();
				if (object == null) {
					Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					JSONObject json = new JSONObject(object);
					if (json.getInt("code") != 0) {
						ShowServiceMessage.Show(getActivity(), json.getString("code"));
					} else {
						// After a successful post the box is cleared and the list reloads from
						// offset 0, so the new reply appears in a fresh list.
						mEdtReply.setText("");
						offset = 0;
						getReplies(offset);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 回答列表 */
	private void getReplies(final int offset) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", HttpAddress.TOKEN);
		params.put("source", HttpAddress.SOURSE);
		params.put("question_id", mQuestion.getQuestion_id());
		params.put("offset", offset);
		params.put("per_page", per_page);
		mAQuery.ajax(HttpAddress.REPLY_QUESTION_LIST, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				// Progress is hidden on every outcome. On a failed connection the footer text goes
				// back to load-more, and the next tap retries the same offset.
				progress_foot.setVisibility(View.GONE);
				if (object == null) {
					text_foot.setText("点击加载更多");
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
					JSONArray data = json.getJSONArray("data");
					// The offset is committed only after the data array was read, and offset 0
					// replaces the list instead of appending to it.
					Question_And_Answerdetail.this.offset = offset;
					if (Question_And_Answerdetail.this.offset == 0) {
						mReplies.clear();
					}
					for (int i = 0; i < data.length(); i++) {
						mReplies.add(data.getJSONObject(i));
					}
					// With per_page 10, a page of 7 rows shows 没有更多回答. Exactly 10 rows still shows
					// load-more, and the next tap may return 0 rows, which then shows the end
					// text.
					text_foot.setText(data.length() < per_page ? "没有更多回答" : "点击加载更多");
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	class ReplyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mReplies.size();
		}

		@Override
		public JSONObject getItem(int position) {
			return mReplies.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every view below is bound again for the current reply.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.question_reply_item, null);
			}
			final JSONObject reply = getItem(position);
			((TextView) convertView.findViewById(R.id.qa_reply_name)).setText(reply.optString("member_name"));
			((TextView) convertView.findViewById(R.id.qa_reply_content)).setText(reply.optString("content"));
			((TextView) convertView.findViewById(R.id.qa_reply_time)).setText(reply.optString("createtime") + " 来自" + reply.optString("source"));
			loadIcon((ImageView) convertView.findViewById(R.id.qa_reply_icon), reply.optString("avatar"));
			final TextView commend = (TextView) convertView.findViewById(R.id.qa_reply_commend);
			commend.setText("赞(" + reply.optLong("commendnum") + ")");
			// A new listener is bound in every getView call, so it captures this position's reply
			// object and not one from a recycled row.
			commend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					commend(reply.opt("reply_id"), new Runnable() {
						@Override
						public void run() {
							try {
								// Increments commendnum inside the JSONObject held in mReplies and
								// redraws through notifyDataSetChanged, so the new count survives
								// scrolling and recycling.
								reply.put("commendnum", reply.optLong("commendnum") + 1);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							notifyDataSetChanged();
						}
					});
				}
			});
			return convertView;
		}
	}
}
