/*
 * Feeds a ListView of SortModel members, each row showing name and mobile, a checkbox visible only
 * for selected members, and an index letter header on the first row of each letter group. getView
 * asks getSectionForPosition for a row's letter code and getPositionForSection for the first row
 * with that letter, so the list must arrive already grouped by sort letter.
 */
package cn.com.pelrovio.projectk.act.init;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.pelrovio.projectk.act.R;

import com.androidquery.AQuery;
import com.example.androidwidgetlibrary.sortlistview.SortModel;

import java.util.List;

public class UserSelectAdp extends BaseAdapter {
	private Context mContext;
	/**
	 * Held by reference, so changes to the caller's list show up on the next getCount or getView.
	 */
	private List<SortModel> members;

	public UserSelectAdp(Context context, List<SortModel> list) {
		this.mContext = context;
		this.members = list;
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
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// Throws if the member's sort letters are null or empty; getView checks for that before
		// calling.
		return members.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// Scans from the top: for letters A, A, B and section 'B' (66) it returns 2. A lowercase
		// first letter is uppercased before comparing, and -1 means no row starts with that
		// letter.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = members.get(i).getSortLetters();
			if (sortStr == null || sortStr.length() == 0) {
				continue;
			}
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public View getView(int position, View convertView,
			     ViewGroup parent) {
	   SortModel mContent = (SortModel) getItem(position);
	   if (convertView == null) {
		convertView = LayoutInflater.from(mContext)
			       .inflate(R.layout.micro_chat_memberlist_item, null);
	   }
	   AQuery aq = new AQuery(convertView);
	   aq.id(R.id.micro_chat_memberlist_item_txt_name).text(mContent.getMember_name()+"     "+mContent.getMobile());
	   if(!mContent.getIsSelected()){
		 aq.id(R.id.micro_chat_memberlist_item_chk).visibility(View.GONE);
	   }else{
		 aq.id(R.id.micro_chat_memberlist_item_chk).visibility(View.VISIBLE);
	   }
	   aq.id(R.id.micro_chat_memberlist_item_chk).getCheckBox().setChecked(mContent.getIsSelected());
	   // 根据position获取分类的首字母的Char ascii值
	   aq.id(R.id.catalog).visibility(View.GONE);
	   if (mContent.getSortLetters() != null
			       && !mContent.getSortLetters().equals("")) {
		int section = getSectionForPosition(position);
		// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
		if (position == getPositionForSection(section)) {
		   aq.id(R.id.catalog).visibility(View.VISIBLE);
		   aq.id(R.id.catalog).text(mContent.getSortLetters());
		} else {
		   aq.id(R.id.catalog).visibility(View.GONE);
		}
	   }
	   return convertView;
	}

}
