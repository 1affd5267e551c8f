/*
 * Adapter that shows one saved recipient address per row, using the platform's single-line text
 * item. It keeps the caller's list reference, so changes to that list appear after
 * notifyDataSetChanged.
 */
package cn.com.pelrovio.projectk.act.email;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 已保存的收件人邮箱列表，每行显示一个邮箱地址。
 */
public class Adp_PeopleSelect extends BaseAdapter {
	private Context context;
	private List<EmailAddress_Bean> listdatas;

	/**
	 * Package-private constructor: only classes in this package can build the adapter.
	 */
	Adp_PeopleSelect(Context context, List<EmailAddress_Bean> listdatas) {
		this.context = context;
		this.listdatas = listdatas;
	}

	@Override
	public int getCount() {
		return listdatas.size();
	}

	@Override
	public Object getItem(int position) {
		return listdatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// simple_list_item_1 has a TextView as its root view, which is why the row itself is
			// cast to TextView below.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, null);
		}
		((TextView) convertView).setText(listdatas.get(position).getEmailAddress());
		return convertView;
	}
}
