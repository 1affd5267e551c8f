/*
 * Renders each conversation row from the same list object the activity fills, so the activity's
 * notifyDataSetChanged calls show its changes. Each row shows the other party's avatar and name,
 * the message text with its KK tags passed through CustomTagHandler, an unread badge, and a short
 * relative time. Row views are reused through a holder stored as the view's tag.
 */
package cn.com.pelrovio.projectk.act.person;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.micro_chat.CustomTagHandler;
import cn.com.pelrovio.projectk.domain.Member_id_info;
import cn.com.pelrovio.projectk.domain.Msg;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.DateTools;

import com.androidquery.AQuery;
import com.example.androidwidgetlibrary.face.MyTextViewEx;

import hirondelle.date4j.DateTime;

import java.util.List;

public class PersonMessage_Adapter extends BaseAdapter {
	List<Msg> listDatas = null;
	Context context;
	AQuery aq;
	public PersonMessage_Adapter(List<Msg> listDatas, Context context) {
		this.listDatas = listDatas;
		this.context = context;
		aq=new AQuery(context);
	}

	@Override
	public int getCount() {
		return listDatas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the Msg; callers read listDatas directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the row's child views in the view's tag so recycled rows skip findViewById.
	 */
	class viewHodler {
		TextView content_unreadNum;
		TextView username;
		TextView time_text;
		MyTextViewEx content;
		ImageView user_icon;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		viewHodler holder = null;
		// When the list is empty, null is returned instead of a row view.
		if (!listDatas.isEmpty() && listDatas.size() >= 0) {
			final Msg message = listDatas.get(position);
			Member_id_info sender_member_id_info = message.getSender_member_id_info();
			// 自己发出的消息显示对方的信息
			if (sender_member_id_info.getMember_id() == Integer
					.valueOf(GlobalVar.UserInfo.member_id)) {
				sender_member_id_info = message.getReceiver_member_id_info();
			}

			if (convertView == null) {
				convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.person_message_list_item, null);
				holder = new viewHodler();
				holder.user_icon = (ImageView) convertView.findViewById(R.id.imageicon);
				holder.time_text = (TextView) convertView.findViewById(R.id.time_content);
				holder.content = (MyTextViewEx) convertView.findViewById(R.id.content);
				holder.username = (TextView) convertView.findViewById(R.id.username);
				holder.content_unreadNum = (TextView) convertView.findViewById(R.id.content_unreadnums);
				convertView.setTag(holder);
			} else {
				holder = (viewHodler) convertView.getTag();
			}
			
			String sender_avatar = sender_member_id_info.getAvatar();
			// Avatar paths not starting with "http" are treated as relative and prefixed with
			// GL_ADDRESS.
			if (sender_avatar != null && !sender_avatar.startsWith("http")) {
				sender_avatar = HttpAddress.GL_ADDRESS + sender_member_id_info.getAvatar();
			}
			aq.id(holder.user_icon).image(sender_avatar, false, true,0, R.drawable.user_default_avator);
			String content = message.getContent();
			// Turns "KK>" into "</KK>" and "<KK" into "<KK>", so "<KKxKK>" becomes "<KK>x</KK>".
			// Only the parsed span's plain text reaches insertGif.
			content = content.replace("KK>", "</KK>");
			content = content.replace("<KK", "<KK>");
			Spanned sp = Html.fromHtml(content, null, new CustomTagHandler());
			holder.content.insertGif(sp.toString());
			holder.username.setText(sender_member_id_info.getMember_name());
			// The badge is hidden when the count is null or "0", which is what the activity sets
			// after a row is opened.
			if (message.getUnread_total_num() != null && !message.getUnread_total_num().equals("0")) {
				holder.content_unreadNum.setText("" + message.getUnread_total_num());
				holder.content_unreadNum.setVisibility(View.VISIBLE);
			} else {
				holder.content_unreadNum.setVisibility(View.GONE);
			}
			String time = message.getLast_send_date();
			DateTime dt_now = new DateTime(DateTools.getCurrentDateTime());
			DateTime dt = new DateTime(time);
			// The same year and a day-of-year gap under 3 give a relative label: 2 is 前天, 1 is 昨天,
			// and 0 gives minutes within the same hour, otherwise hours. For example, 14:05 now
			// and 12:50 sent gives "2小时前". Any other case shows the text before the first space of
			// last_send_date.
			if (dt_now.getYear() != null && dt_now.getYear().equals(dt.getYear())&& dt_now.getDayOfYear() - dt.getDayOfYear() < 3) {
				if(dt_now.getDayOfYear() - dt.getDayOfYear() == 2) {	
					holder.time_text.setText("前天 "+ dt.getHour() + ":"+ dt.getMinute());
				} else if (dt_now.getDayOfYear() - dt.getDayOfYear() == 1) {
					holder.time_text.setText("昨天 "+ dt.getHour() + ":"+ dt.getMinute());
				} else if (dt_now.getDayOfYear() - dt.getDayOfYear() == 0) {
					if (dt_now.getHour() == dt.getHour()) {
						holder.time_text.setText(dt_now.getMinute()- dt.getMinute() + "分钟前");
					} else {
						holder.time_text.setText(dt_now.getHour()- dt.getHour() + "小时前");
					}
				}
			} else {
				holder.time_text.setText(time.substring(0, time.indexOf(" ")));
			}
		} else {
			convertView = null;
		}
		return convertView;
	}
}
