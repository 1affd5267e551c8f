/*
 * Adapts a list of NewContact objects to rows that show an avatar, a name, a company name, a dial
 * button and a letter heading. Rows are grouped by each contact's sort letter:
 * getSectionForPosition gives a row's letter as a char code, and getPositionForSection finds the
 * first row with that letter. getView shows the heading only on that first row, so the list must
 * already be sorted by sort letter for each heading to appear once. updateListView swaps in a new
 * list and redraws.
 */
package cn.com.pelrovio.projectk.act.contacts;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.http.HttpAddress;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;

import java.util.List;

/**
 * 外部联系人适配器
 * 
 */
public class ContactExternalAdapter extends BaseAdapter {
	private List<NewContact> mContacts;
	private Context mContext;
	private ImageOptions options;

	/**
	 * Avatar images get rounded corners, memory and file caching, and the default avatar drawable
	 * as fallback.
	 */
	public ContactExternalAdapter(Context context,
			List<NewContact> myMemberContactList) {
		options = new ImageOptions();
		this.mContext = context;
		this.mContacts = myMemberContactList;
		options.round = 10;
		options.memCache = true;
		options.fileCache = true;
		options.fallback = R.drawable.user_default_avator;
	}

	@Override
	public int getCount() {
		return mContacts.size();
	}

	@Override
	public NewContact getItem(int position) {
		return mContacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Linear scan; e.g. section 66 ('B') returns the index of the first contact whose sort letter
	 * starts with B, or -1 when none does.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = mContacts.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	public int getSectionForPosition(int position) {
		return mContacts.get(position).getSortLetters().charAt(0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.contact_external_item, null);
		AQuery aQuery = new AQuery(convertView);
		NewContact contact = getItem(position);

		// relative avatar paths are resolved against the server address
		String avartarUrl = contact.getAvatar();
		// A null or empty URL, or one already starting with http, is used unchanged.
		if (avartarUrl != null && !avartarUrl.equals("")
				&& !avartarUrl.startsWith("http"))
			avartarUrl = HttpAddress.GL_ADDRESS + avartarUrl;

		aQuery.id(R.id.contact_org_addapter_image).image(avartarUrl, options);
		aQuery.id(R.id.contact_org_addapter_name).text(
				contact.getMember_name());
		aQuery.id(R.id.contact_org_addapter_position).text(
				contact.getCompany_name());

		// 电话信息
		final String phoneNum = contact.getMobile();

		ImageButton phoneBtn = (ImageButton) convertView
				.findViewById(R.id.contact_org_addapter_phone);

		ImageButton messageBtn = (ImageButton) convertView
				.findViewById(R.id.contact_org_addapter_message);
		// Listeners are set again on every bind, so a recycled row dials the number of the contact
		// it now shows.
		phoneBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + phoneNum));
				mContext.startActivity(intent);
			}
		});
		// 根据position获取分类的首字母的Char ascii值
		int section = getSectionForPosition(position);

		// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
		if (position == getPositionForSection(section)) {
			aQuery.id(R.id.catalog).visibility(View.VISIBLE);
			aQuery.id(R.id.catalog).text(contact.getSortLetters());
		} else {
			aQuery.id(R.id.catalog).visibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * 
	 * @param list
	 */
	public void updateListView(List<NewContact> list) {
		this.mContacts = list;
		notifyDataSetChanged();
	}
}
