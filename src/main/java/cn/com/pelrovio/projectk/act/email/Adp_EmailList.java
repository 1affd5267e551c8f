/*
 * Draws mail rows from a list handed in by setDatas, which keeps a reference, not a copy, so the
 * caller's later changes show after notifyDataSetChanged. setDatas has to be called before the
 * list asks for a count. The box type given to the constructor decides whose names a row shows.
 */
package cn.com.pelrovio.projectk.act.email;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.domain.weiyou;
import cn.com.pelrovio.projectk.util.Basic_Util;

import com.androidquery.AQuery;

import java.util.List;

public class Adp_EmailList extends BaseAdapter {
	private List<weiyou> listdatas;
	private Context context;
	private int dataType;

	Adp_EmailList(Context context, int datatype) {
		this.context = context;
		this.dataType = datatype;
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

		View v = null;
		if (convertView == null) {

			LayoutInflater inflater = LayoutInflater.from(context);
			v = inflater.inflate(R.layout.email_list_adp, null);

		} else {
			v = convertView;
		}

		AQuery aq = new AQuery(v);
		weiyou dataBean = listdatas.get(position);

		// An is_read of 0 shows the unread mark; any other value hides it but keeps its space
		// (INVISIBLE).
		if (dataBean.getIs_read() == 0) {
			aq.id(R.id.email_list_adp_isread).visibility(View.VISIBLE);
		} else {
			aq.id(R.id.email_list_adp_isread).visibility(View.INVISIBLE);
		}
		// Sent and draft rows (types 1 and 2) show the recipients from getSends after the "收件人:"
		// label; other rows show member_names.
		if (dataType == 1 || dataType == 2) {
			aq.id(R.id.email_list_adp_sender).text(
					"收件人:" + dataBean.getSends());
		} else {
			aq.id(R.id.email_list_adp_sender).text(
					dataBean.getMember_names());
		}
		aq.id(R.id.email_list_adp_time).text(
				dataBean.getCreate_datetime());
		// A null or empty subject takes the title view out of the layout (GONE).
		if (dataBean.getSubject() != null
				&& !dataBean.getSubject().equals("")) {
			aq.id(R.id.email_list_adp_title).visibility(View.VISIBLE);
		} else {
			aq.id(R.id.email_list_adp_title).visibility(View.GONE);
		}
		aq.id(R.id.email_list_adp_title).text(
				dataBean.getSubject());
		// The introduction is passed through Basic_Util.htmlRemoveTag before display.
		aq.id(R.id.email_list_adp_content).text(
				Basic_Util.htmlRemoveTag(dataBean.getIntroduction()));

		return v;
	}

	public void setDatas(List<weiyou> listdatas) {
		this.listdatas = listdatas;
	}
}
