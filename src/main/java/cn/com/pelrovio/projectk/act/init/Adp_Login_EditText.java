/*
 * Suggestion adapter for the login name field, filtering a fixed list of saved names by prefix.
 * allNames holds every name, and names holds the current matches that the list shows. The Filter
 * fills a new list, and publishResults swaps it in and notifies the view. Until the first filter
 * pass, names is empty and nothing is listed.
 */
package cn.com.pelrovio.projectk.act.init;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;

import java.util.ArrayList;

/**
 * 登录用户名输入框的提示列表：列出以已输入文字开头的已保存用户名。
 */
public class Adp_Login_EditText extends BaseAdapter implements Filterable {

	private Context context;
	/**
	 * The caller's list is kept by reference and is only read, during filtering.
	 */
	private ArrayList<String> allNames;
	/**
	 * Starts empty, so the drop-down shows no rows before any text has been typed.
	 */
	private ArrayList<String> names = new ArrayList<String>();
	private Filter filter;

	public Adp_Login_EditText(Context context, ArrayList<String> names) {
		this.context = context;
		this.allNames = names;
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public String getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.init_login_adp_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.login_adp_name)).setText(names.get(position));
		return convertView;
	}

	/**
	 * The same Filter instance is created once and then reused.
	 */
	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence prefix) {
					ArrayList<String> list = new ArrayList<String>();
					// A null prefix yields an empty result. An empty prefix matches every name,
					// because every string starts with "".
					if (prefix != null) {
						for (String name : allNames) {
							// The match is case-sensitive. The prefix "ab" matches "abc" but not
							// "Abc".
							if (name.startsWith(prefix.toString())) {
								list.add(name);
							}
						}
					}
					FilterResults results = new FilterResults();
					results.values = list;
					results.count = list.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence prefix, FilterResults results) {
					names = (ArrayList<String>) results.values;
					// No matches invalidates the data set, so the drop-down is dropped instead of
					// showing an empty list.
					if (results.count > 0) {
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}
			};
		}
		return filter;
	}
}
