/*
 * List adapter for mixed question-board entries, where each entry's thetype chooses the row: 3 is
 * a question with a collect count and favourite icon, 2 a comment with both buttons hidden, and 1
 * an answer with praise and reply counts. getView fills the row and rebinds the collect button
 * through setOnclickListener. A tap updates the entry first and redraws, then posts to the collect
 * endpoint for questions or the praise endpoint otherwise. The reply callback applies the same
 * toggle again to undo it when no reply comes or the code is nonzero.
 */
package cn.com.pelrovio.projectk.act.question;

import android.content.Context;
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

public class QAltmeAdapter extends BaseAdapter {

	Context context;
	List<QuestionBean> listDatas;

	/**
	 * The list is kept by reference, so entries the caller adds show after notifyDataSetChanged,
	 * and the toggles below change the caller's beans.
	 */
	QAltmeAdapter(Context context, List<QuestionBean> listDatas) {
		this.context = context;
		this.listDatas = listDatas;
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
			convertView = LayoutInflater.from(context).inflate(
					R.layout.question_list_item, null);
		}
		AQuery aq = new AQuery(convertView);
		QuestionBean bean = (QuestionBean) getItem(position);
		String avatorUrl = bean.getAvatar();
		// Relative avatar paths are prefixed with HttpAddress.GL_ADDRESS; getAvatar must not
		// return null.
		if (!avatorUrl.startsWith("http")) {
			avatorUrl = HttpAddress.GL_ADDRESS + avatorUrl;
		}
		// AQuery loads the image with memory and file caching, downsampled to a width of 60,
		// falling back to the default avatar.
		aq.id(R.id.img_avator).image(avatorUrl, true, true, 60,
				R.drawable.user_default_avator);
		aq.id(R.id.txt_name).text(bean.getMember_name());
		aq.id(R.id.txt_content).text(RichtextParse.parse(bean.getContent()));
		aq.id(R.id.txt_date).text(bean.getCreate_datetime());
		// Both buttons are made visible again because a recycled row may have hidden them for a
		// comment.
		aq.id(R.id.bt_collect).visibility(View.VISIBLE);
		aq.id(R.id.bt_reply).visibility(View.VISIBLE);

		if (bean.getThetype() == 3) {
			// thetype是3，为提问
			aq.id(R.id.txt_collectnum).text(bean.getMfav() + "");
			aq.id(R.id.txt_replynum).text(bean.getAnswernum() + "");
			if (bean.getIs_fav() == 0) {
				aq.id(R.id.img_collect).image(R.drawable.icon_shouchang);
			} else {
				aq.id(R.id.img_collect).image(R.drawable.icon_shouchang_press);
			}
			aq.id(R.id.txt_tag).text("提问");
			aq.id(R.id.txt_tag).textColor(context.getResources().getColor(R.color.red_1));

		} else if (bean.getThetype() == 2) {
			// thetype是2，为评论
			aq.id(R.id.bt_collect).visibility(View.GONE);
			aq.id(R.id.bt_reply).visibility(View.GONE);
			aq.id(R.id.txt_tag).text("评论");
			aq.id(R.id.txt_tag).textColor(context.getResources().getColor(R.color.light_blue));
		
		} else if (bean.getThetype() == 1) {
			// thetype是1，为回答
			aq.id(R.id.txt_collectnum).text(bean.getCommendnum()+"");
			aq.id(R.id.img_collect).image(R.drawable.icon_zan_2);
			aq.id(R.id.txt_replynum).text(bean.getReply_num() + "");
			aq.id(R.id.txt_tag).text("回答");
			aq.id(R.id.txt_tag).textColor(context.getResources().getColor(R.color.centry_green));
			
			
		}
		// Rebound on every getView so the captured position matches the entry now shown in the
		// row.
		setOnclickListener(aq, position);

		return convertView;
	}

	private void setOnclickListener(AQuery aq, final int position) {
		aq.id(R.id.bt_collect).clicked(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Blocks repeat taps until the reply callback re-enables the button, so one
				// request per button is in flight at a time.
				v.setClickable(false);
				QuestionBean qb = listDatas.get(position);
				//thetype为3表示提问，为1表示回答，两者功能稍有区别
				final String url;
				// Example: a question with mfav 4 and is_fav 0 becomes 5 and 1 at once; if the
				// request fails it returns to 4 and 0.
				if (qb.getThetype() == 3) {
					if (qb.getIs_fav() == 0) {
						qb.setIs_fav(1);
						qb.setMfav(qb.getMfav() + 1);
					} else {
						qb.setIs_fav(0);
						qb.setMfav(qb.getMfav() - 1);
					}
					url=HttpAddress.QUESTION_COLLECT;
				}else {
					if (qb.getIs_commend() == 0) {
						qb.setIs_commend(1);
						qb.setCommendnum(qb.getCommendnum() + 1);
					} else {
						qb.setIs_commend(0);
						qb.setCommendnum(qb.getCommendnum() - 1);
					}
					url= HttpAddress.QUESTION_PRAISE;
				}
				notifyDataSetChanged();
				Map params = new HashMap();
				params.put("token",
						Login_util.getInstance().getToken(context));
				params.put("source", "3");
				params.put("version", "21");
				// Both message_id and reply_id are sent whichever endpoint is used.
				params.put("message_id", listDatas.get(position)
						.getQuestion_id());
				params.put("reply_id", listDatas.get(position).getReply_id());
				AQuery aq = new AQuery(v);

				aq.ajax(url, params, String.class, new AjaxCallback<String>() {
					@Override
					public void callback(String url, String result,
							AjaxStatus status) {
						// The bean is looked up by position again once the reply arrives.
						final QuestionBean qb = listDatas.get(position);
						v.setClickable(true);
						// No reply: running the toggle a second time reverses the optimistic
						// change before the error toast.
						if (result == null) {
							if (qb.getThetype() == 3) {
								if (qb.getIs_fav() == 0) {
									qb.setIs_fav(1);
									qb.setMfav(qb.getMfav() + 1);
								} else {
									qb.setIs_fav(0);
									qb.setMfav(qb.getMfav() - 1);
								}
							}else {
								if (qb.getIs_commend() == 0) {
									qb.setIs_commend(1);
									qb.setCommendnum(qb.getCommendnum() + 1);
								} else {
									qb.setIs_commend(0);
									qb.setCommendnum(qb.getCommendnum() - 1);
								}
							}
							Toast.makeText(context, R.string.error_connect,
									Toast.LENGTH_SHORT).show();
						} else {
							result = result.replace("\ufeff", "");
							Log.e("========QUESTION_PRAISE=======", result);
							try {
								JSONObject o = new JSONObject(result);
								int code = o.getInt("code");
								// A nonzero code also reverses the change; a parse exception is
								// only logged and leaves the new state in place.
								if (code != 0) {
									if (qb.getThetype() == 3) {
										if (qb.getIs_fav() == 0) {
											qb.setIs_fav(1);
											qb.setMfav(qb.getMfav() + 1);
										} else {
											qb.setIs_fav(0);
											qb.setMfav(qb.getMfav() - 1);
										}
									}else {
										if (qb.getIs_commend() == 0) {
											qb.setIs_commend(1);
											qb.setCommendnum(qb
													.getCommendnum() + 1);
										} else {
											qb.setIs_commend(0);
											qb.setCommendnum(qb
													.getCommendnum() - 1);
										}
									}
									ShowServiceMessage.Show(context,
											o.getString("code"));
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
		// Marked not clickable, so the collect button is the only one here given a tap action.
		aq.id(R.id.bt_reply).clickable(false);

	}
}
