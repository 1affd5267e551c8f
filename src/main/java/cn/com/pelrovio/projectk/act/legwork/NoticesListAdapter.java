/*
 * Adapter that shows MessageReply rows from the list passed in, with no copy, so the caller's
 * changes appear after notifyDataSetChanged. Each row shows the member name, the content and the
 * date.
 */
package cn.com.pelrovio.projectk.act.legwork;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.util.ViewHolderUtils;

import java.util.List;

public class NoticesListAdapter extends BaseAdapter {

	private Context mContext;
	private List<MessageReply> mReplies;
	
	public NoticesListAdapter(Context context, List<MessageReply> replies) {
		this.mContext = context;
		this.mReplies = replies;
	}
	@Override
	public int getCount() {
		return mReplies.size();
	}

	@Override
	public MessageReply getItem(int position) {
		return mReplies.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes when replies are inserted at the top.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			// Rows are inflated without a parent and reused through convertView; child views are
			// fetched through ViewHolderUtils.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.notices_item_layout, null);
		}
		TextView txt_member_name = (TextView) ViewHolderUtils.get(convertView, R.id.txt_member_name);
		TextView txt_content = (TextView) ViewHolderUtils.get(convertView, R.id.txt_content);
		TextView txt_date = (TextView) ViewHolderUtils.get(convertView, R.id.txt_date);
		
		MessageReply reply = getItem(position);
		// Needs member info on every reply, including replies built locally by
		// ReplyNoticesActivity.
		txt_member_name.setText(reply.getMember_id_info().getMember_name());
		txt_content.setText(reply.getContent());
		txt_date.setText(reply.getAdd_date());
		
		return convertView;
	}
}
