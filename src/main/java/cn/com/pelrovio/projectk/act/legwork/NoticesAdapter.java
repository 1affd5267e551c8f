/*
 * Binds a list of Notice objects to list rows, showing each notice's content, date, receiver names
 * and reply count. The list passed in is kept by reference, so the caller can change it and then
 * call notifyDataSetChanged to refresh the rows.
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

import java.util.ArrayList;

/**
 * 个人通告适配器
 * 
 */
public class NoticesAdapter extends BaseAdapter {

	private ArrayList<Notice> mNotices;
	private Context mContext;

	public NoticesAdapter(Context context, ArrayList<Notice> notices) {
		mNotices = notices;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mNotices.size();
	}

	@Override
	public Notice getItem(int position) {
		return mNotices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
		
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled row is reused as it is; the row layout is inflated only when none is given.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.legwork_notices_item, null);
		}
		// The four views are looked up on every call, so a reused row is always rebound with this
		// position's notice.
		TextView txtContent = ViewHolderUtils.get(view, R.id.message_txt_content);  // 内容
		TextView txtDate = ViewHolderUtils.get(view, R.id.message_txt_date);        // 日期
		TextView txtMsgNum = ViewHolderUtils.get(view, R.id.message_txt_msgnum);    // 消息数
		TextView txtReceiver = ViewHolderUtils.get(view, R.id.message_txt_to_members);     // 接收人
		
		Notice notice = getItem(position);
		
		txtContent.setText(notice.getContent());
		txtDate.setText(notice.getAdd_date());
		txtReceiver.setText(notice.getTo_member_names());
		// Converted to text, because setText with an int would be read as a string resource id.
		txtMsgNum.setText(String.valueOf(notice.getReply_total()));
		
		return view;
	}

}
