/*
 * Binds home-page message beans to list rows. For each bean it shows the text built by
 * AppMessageID2Str, an app label and colour looked up by app id in GlobalVar, an unread marker,
 * and a send time written relative to now when it falls within the last three days of the same
 * year. The list passed to the constructor is kept and read directly, so changes to it show up on
 * the next bind.
 */
package cn.com.pelrovio.projectk.act.main;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.gl.AppMessageID2Str;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.util.DateTools;

import hirondelle.date4j.DateTime;

import java.util.List;

import org.json.JSONException;

public class HomePageAdapter extends BaseAdapter {

	List<Newsbean> listDatas;
	Activity act;

	public HomePageAdapter(List<Newsbean> datas, Activity act) {
		listDatas = datas;
		this.act = act;
	}

	@Override
	public int getCount() {
		return listDatas.size();
	}

	@Override
	public Newsbean getItem(int position) {
		return listDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(act).inflate(R.layout.main_home_item,
					null);
		}

		Newsbean newsbean = getItem(position);

		String content = newsbean.getContent();
		int app_id = newsbean.getApp_id();
		int type_id = newsbean.getType_id();
		// msgPush stays "" if building the message throws, so the fallback text is shown below.
		String msgPush = "";
		try {
			msgPush = AppMessageID2Str.getMessage(app_id, type_id, content);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The app id is remapped from the type id after the message text is built, and the new id
		// is written back onto the bean. For example, type 15 becomes app 1000 and type 26 becomes
		// 998, and the label and colour lookups below use the remapped id.
		if (type_id == 15) {
			newsbean.setApp_id(1000);
		} else if (type_id == 16) {
			newsbean.setApp_id(997);
		} else if (type_id == 16) {
			newsbean.setApp_id(997);
		} else if (type_id == 26) {
			newsbean.setApp_id(998);
		}

		TextView date = (TextView) convertView.findViewById(R.id.home_item_txt_date);
		TextView type = (TextView) convertView.findViewById(R.id.home_item_txt_type);
		TextView subject = (TextView) convertView
				.findViewById(R.id.home_item_txt_content);

		type.setVisibility(View.VISIBLE);
		// A NullPointerException from either lookup makes the label INVISIBLE, which keeps its
		// space in the row.
		try {
			type.setText(GlobalVar.APPNAMES.get(newsbean.getApp_id()));
			type.setBackgroundColor(GlobalVar.APPCOLORS.get(newsbean
					.getApp_id()));
		} catch (NullPointerException e) {
			type.setVisibility(View.INVISIBLE);
		}

		// Status 0 shows the unread marker; any other status removes it from the layout.
		if (newsbean.getStatus() == 0) {
			convertView.findViewById(R.id.home_item_img_prompt).setVisibility(
					View.VISIBLE);
		} else {
			convertView.findViewById(R.id.home_item_img_prompt).setVisibility(
					View.GONE);
		}

		if (msgPush != null && !msgPush.equals("")) {
			subject.setText(msgPush);
		} else {
			subject.setText("未开发应用消息提醒，请到网页端查看");
		}

		// The relative form is used only for the same year with a day-of-year gap under 3. For
		// example, now on day 120 at 14:05: a message sent on day 119 gets the one-day label, one
		// sent at 14:02 on the same day gives 3 minutes, and one sent at 12:40 gives 2 hours.
		DateTime now = new DateTime(DateTools.getCurrentDateTime());
		DateTime sendTime = new DateTime(newsbean.getSend_time());
		if (now.getYear() != null && now.getYear().equals(sendTime.getYear())
				&& (now.getDayOfYear() - sendTime.getDayOfYear()) < 3) {
			// 判断为同一年的前三天
			if ((now.getDayOfYear() - sendTime.getDayOfYear()) == 2) {
				date.setText("前天 " + sendTime.getHour() + ":"
						+ sendTime.getMinute());
			} else if ((now.getDayOfYear() - sendTime.getDayOfYear()) == 1) {
				date.setText("昨天 " + sendTime.getHour() + ":"
						+ sendTime.getMinute());
			} else if ((now.getDayOfYear() - sendTime.getDayOfYear()) == 0) {
				if (now.getHour() == sendTime.getHour()) {
					date.setText((now.getMinute() - sendTime.getMinute())
							+ "分钟前");
				} else {
					date.setText((now.getHour() - sendTime.getHour())
							+ "小时前");
				}

			}
		} else {
			// Otherwise the row shows the send_time text before its first space.
			date.setText(newsbean.getSend_time().substring(0,
					newsbean.getSend_time().indexOf(" ")));
		}
		return convertView;
	}

}
