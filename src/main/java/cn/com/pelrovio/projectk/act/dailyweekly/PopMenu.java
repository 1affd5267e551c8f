/*
 * Builds a drop-down list of subordinates in a PopupWindow and shows it under a given view. The
 * constructor puts a synthetic entry first, with member_id 0 and a label picked by tab, then
 * appends the caller's list. It inflates the list and attaches the inner adapter, which reads the
 * shared mItems. The caller must set an item click listener and then call showAsDropDown. Click
 * positions index straight into mItems.
 */
package cn.com.pelrovio.projectk.act.dailyweekly;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 下属报告页标题下拉的下属列表。第一行是"全部下属"(member_id 0), 其后是各下属。
 */
public class PopMenu {

	private Context mContext;
	private List<SubMemberBean> mItems = new ArrayList<SubMemberBean>();
	private PopupWindow mPopupWindow;
	private ListView mListView;

	/**
	 * tab picks the label for the first row.
	 */
	public PopMenu(Context context, List<SubMemberBean> subList, int tab) {
		mContext = context;
		SubMemberBean all = new SubMemberBean();
		all.setMember_id(0);
		// Only tab 1 and tab 3 have their own labels; every other value gets the month label, so
		// tab 2 or 0 also shows report_submonth.
		if (tab == 1) {
			all.setMember_name(context.getString(R.string.report_subday));
		} else if (tab == 3) {
			all.setMember_name(context.getString(R.string.report_subweek));
		} else {
			all.setMember_name(context.getString(R.string.report_submonth));
		}
		// The synthetic row is always added first. Position 0 of any click is therefore member 0,
		// and a subordinate at index k of subList appears at position k + 1.
		mItems.add(all);
		// A null subList leaves a one-row menu holding only the synthetic entry.
		if (subList != null) {
			mItems.addAll(subList);
		}

		View view = LayoutInflater.from(context).inflate(R.layout.dayweekly_popmenu, null);
		mListView = (ListView) view.findViewById(R.id.popmenu_listview);
		mListView.setAdapter(new PopAdapter());

		// Width comes from a fixed dimension resource and height wraps the list, so a long list
		// grows the popup downward.
		mPopupWindow = new PopupWindow(view, context.getResources()
				.getDimensionPixelSize(R.dimen.dayweekly_popmenu_width),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A non-null background, here fully transparent, lets the popup react to outside touches.
		// Together with outside-touchable and focusable, a tap outside or the back key dismisses
		// it.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
	}

	/**
	 * The listener receives positions that match mItems, so adapter.getItem(position) or position
	 * 0 for "all" can be used directly.
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mListView.setOnItemClickListener(listener);
	}

	public void showAsDropDown(View parent) {
		mPopupWindow.showAsDropDown(parent);
	}

	public void dismiss() {
		mPopupWindow.dismiss();
	}

	private class PopAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public SubMemberBean getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Only new rows are inflated. Recycled rows are reused and just get their text
				// replaced.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.dayweekly_popmenu_item, null);
			}
			((TextView) convertView.findViewById(R.id.popmenu_item_txt)).setText(getItem(position).getMember_name());
			return convertView;
		}
	}
}
