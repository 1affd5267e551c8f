/*
 * Adapter for the entries listed under one question, either answers or comments, chosen by the
 * type fixed at construction. When type equals QuestionDetialAct.DETIAL_TYPE_ASK the first row
 * carries an answer-count header and each row gets a praise toggle and a reply button; otherwise
 * the header counts comments and both buttons are hidden. Praise flips is_commend and commendnum
 * at once, posts the reply id to the praise endpoint and flips them back when no reply comes or
 * the code is nonzero. Reply opens QNewORCommentAct for a result in the Activity passed as
 * context.
 */
package cn.com.pelrovio.projectk.act.question;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class QCommentAdapter extends BaseAdapter {

	private Context context;
	private List<QuestionBean> listDatas;
	/**
	 * Compared with QuestionDetialAct.DETIAL_TYPE_ASK; it never changes after construction, so
	 * every row takes the same branch.
	 */
	private int type = 0;

	public QCommentAdapter(Context context, int type, List<QuestionBean> listDatas) {
		this.context = context;
		this.listDatas = listDatas;
		this.type = type;
	}

	@Override
	public int getCount() {
		return listDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return listDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.question_detial_comment_item, null);
		}
		AQuery aq = new AQuery(convertView);
		QuestionBean bean = (QuestionBean) getItem(position);
		String avatorUrl = bean.getAvatar();

		// Only row 0 shows the header, with the full list size, e.g. 7 for seven entries; other
		// rows hide it because views are recycled.
		if(position == 0){
			aq.id(R.id.txt_commentnum).visibility(View.VISIBLE);
			// type为256表示回答列表
			if(type == QuestionDetialAct.DETIAL_TYPE_ASK){
				aq.id(R.id.txt_commentnum).text("回答数 : " + listDatas.size());
			}else{
				aq.id(R.id.txt_commentnum).text("评论数 : " + listDatas.size());
			}
		}else{
			aq.id(R.id.txt_commentnum).visibility(View.GONE);
		}
		// Relative avatar paths get HttpAddress.GL_ADDRESS in front; a null avatar would throw
		// here.
		if (!avatorUrl.startsWith("http")) {
			avatorUrl = HttpAddress.GL_ADDRESS + avatorUrl;
		}
		aq.id(R.id.img_avator).image(avatorUrl, true, true, 60, R.drawable.user_default_avator);
		aq.id(R.id.txt_name).text(bean.getMember_name());
		aq.id(R.id.txt_content).text(RichtextParse.parse(bean.getContent()));
		aq.id(R.id.txt_praisenum).text( bean.getCommendnum()+"");
		aq.id(R.id.txt_replynum).text( bean.getReply_num()+"");
		aq.id(R.id.txt_date).text(bean.getCreate_datetime());
		if (type == QuestionDetialAct.DETIAL_TYPE_ASK) {
			// Rebound on each getView so the position captured by the listeners matches the row's
			// current entry.
			setOnclickListener(aq, position);
		} else {
			aq.id(R.id.bt_praise).visibility(View.GONE);
			aq.id(R.id.bt_reply).visibility(View.GONE);
		}

		return convertView;
	}

	private void setOnclickListener(AQuery aq, final int position) {
		aq.id(R.id.bt_praise).clicked(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Blocks further taps until the reply callback runs.
				v.setClickable(false);
				QuestionBean qb = listDatas.get(position);

				// Example: commendnum 3 with is_commend 0 shows 4 at once; a failed request
				// restores 3 and 0.
				if (qb.getIs_commend() == 0) {
					qb.setIs_commend(1);
					qb.setCommendnum(qb.getCommendnum()+1);
				}else{
					qb.setIs_commend(0);
					qb.setCommendnum(qb.getCommendnum() - 1);
				}
				notifyDataSetChanged();
				Map params = new HashMap();
				params.put("token", Login_util.getInstance().getToken(context));
				params.put("source", "3");
				params.put("version", "21");
				params.put("reply_id", listDatas.get(position).getReply_id());
				AQuery aq = new AQuery(v);

				aq.ajax(HttpAddress.QUESTION_PRAISE, params, String.class, new AjaxCallback<String>() {
					@Override
					public void callback(String url, String result, AjaxStatus status) {
						// Applying the same toggle again undoes the earlier change on a missing
						// reply or a nonzero code; a parse exception leaves the change in place.
						final QuestionBean qb = listDatas.get(position);
						v.setClickable(true);
						if (result == null) {
							if (qb.getIs_commend() == 0) {
								qb.setIs_commend(1);
								qb.setCommendnum(qb.getCommendnum()+1);
							}else{
								qb.setIs_commend(0);
								qb.setCommendnum(qb.getCommendnum() - 1);
							}
							Toast.makeText(context, R.string.error_connect, Toast.LENGTH_SHORT).show();
						} else {
							result = result.replace("\ufeff", "");
							Log.e("========QUESTION_PRAISE=======", result);
							try {
								JSONObject o = new JSONObject(result);
								int code = o.getInt("code");
								if (code != 0) {
									if (qb.getIs_commend() == 0) {
										qb.setIs_commend(1);
										qb.setCommendnum(qb.getCommendnum()+1);
									}else{
										qb.setIs_commend(0);
										qb.setCommendnum(qb.getCommendnum() - 1);
									}
									ShowServiceMessage.Show(context, o.getString("code"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						notifyDataSetChanged();

					}
				});
			}
		});

		aq.id(R.id.bt_reply).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// context must be an Activity, since it is cast to start QNewORCommentAct for a
				// result with request code Q_OPERATE_COMMENT; the row's position travels as an
				// extra alongside its ids and member name.
				Intent intent = new Intent();
				intent.setClass(context, QNewORCommentAct.class);
				intent.putExtra(QNewORCommentAct.Q_OPERATE_TYPE, QNewORCommentAct.Q_OPERATE_COMMENT);
				intent.putExtra("question_id", listDatas.get(position).getQuestion_id());
				intent.putExtra("reply_id", listDatas.get(position).getReply_id());
				intent.putExtra("position", position);
				intent.putExtra("member_name", listDatas.get(position).getMember_name());
				((Activity) context).startActivityForResult(intent, QNewORCommentAct.Q_OPERATE_COMMENT);

			}
		});

	}
}
