/*
 * Adapts a list of SortModel members to rows showing name, avatar, a selection checkbox and an
 * alphabetical header. The SectionIndexer methods treat the first character of each member's sort
 * letters as its section, and getView uses them to show the header only on the first row of each
 * letter. updateListView swaps in a new list and redraws.
 */
package cn.com.pelrovio.projectk.act.memberselect;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.http.HttpAddress;

import com.androidquery.AQuery;
import com.example.androidwidgetlibrary.sortlistview.SortModel;

import java.util.List;

public class MemberList_adapter extends BaseAdapter implements SectionIndexer {

	private Context mContext;
	private List<SortModel> members;
	private BaseApplication mApplication;
	private boolean isMultiChoice = false;
	private final String TAG = "zj";
	private final boolean DEBUG = false;

	public MemberList_adapter(Context c, List<SortModel> members, boolean isMultiChoice) {
		this.mContext = c;
		this.members = members;
		this.isMultiChoice = isMultiChoice;
		// The application context is cast to BaseApplication, so the context must belong to an
		// application of that class.
		mApplication = (BaseApplication) c.getApplicationContext();
	}

	/**
	 * Logs only when DEBUG is true, and it is fixed at false.
	 */
	private void debug(String t) {
		if (DEBUG) {
			Log.e(TAG, t);
		}
	}

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("static-access")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Views are recycled, so every widget below is set again on each call.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.micro_chat_memberlist_item, null);
		}

		AQuery aq = new AQuery(convertView);

		if (isMultiChoice == false) {
			aq.id(R.id.micro_chat_memberlist_item_chk).visibility(View.GONE);
		}

		SortModel sortModel = (SortModel) getItem(position);

		aq.id(R.id.micro_chat_memberlist_item_txt_name).text(sortModel.getMember_name());

		// Avatars containing "http" are loaded as given; otherwise the value is taken as a path
		// under GL_ADDRESS. Both fall back to the default avatar.
		if (sortModel.getAvatar().contains("http")) {
			aq.id(R.id.micro_chat_memberlist_item_img).image(sortModel.getAvatar(), false, true, 50,
					R.drawable.user_default_avator);
		} else {
			aq.id(R.id.micro_chat_memberlist_item_img).image(HttpAddress.GL_ADDRESS + sortModel.getAvatar(), false,
					true, 50, R.drawable.user_default_avator);
		}

		// The checkbox is visible and ticked only for selected members.
		if (sortModel.getIsSelected() == false) {
			aq.id(R.id.micro_chat_memberlist_item_chk).visibility(View.GONE);
		} else {
			aq.id(R.id.micro_chat_memberlist_item_chk).visibility(View.VISIBLE);
		}
		
		aq.id(R.id.micro_chat_memberlist_item_chk).getCheckBox().setChecked(sortModel.getIsSelected());
		
		// 根据position获得首字母的ASCII码
		int section = getSectionForPosition(position);
		// 如果当前位置等于该分类首字母的Char的位置,则认为是第一次出现
		if (position == getPositionForSection(section)) {
			aq.id(R.id.catalog).visibility(View.VISIBLE);
			aq.id(R.id.catalog).text(sortModel.getSortLetters());
		} else {
			aq.id(R.id.catalog).visibility(View.GONE);
		}

		return convertView;
	}

	public void updateListView(List<SortModel> members) {
		this.members = members;
		notifyDataSetChanged();
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	@Override
	public int getSectionForPosition(int position) {
		return members.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	@Override
	public int getPositionForSection(int section) {
		// Scans from the start comparing the upper-cased first character, so the first match wins;
		// returns -1 when no member has that section.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = members.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * 提取英文的首字母，非英文字母用#代替。
	 */
	@SuppressWarnings("unused")
	private String getAlpha(String str) {
		// Takes the first character after trimming, e.g. " bob" gives "B" and "7x" gives "#".
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	@Override
	public Object[] getSections() {
		// No section array is supplied; only the two position mappings are used.
		return null;
	}
}
