/*
 * Shows member rows with an avatar, name, position, a call button and a message button. It also
 * acts as a SectionIndexer, keyed by the char code of each row's first sort letter. A letter
 * header is shown only on the first row of each letter, which getPositionForSection finds by a
 * linear scan. This only works when the list is sorted by that letter. updateListView swaps in a
 * new list.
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
import android.widget.SectionIndexer;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.person.PersonMessageAct;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.Basic_Util;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.example.androidwidgetlibrary.sortlistview.SortModel;

import java.util.List;

public class Contact_Allpeople_adapter extends BaseAdapter implements
		SectionIndexer {
	private List<SortModel> members;
	private Context mContext;
	private final String TAG = "zj";
	private final boolean DEBUG = false;
	private ImageOptions options = new ImageOptions();
	public Contact_Allpeople_adapter(Context mContext, List<SortModel> members) {
		super();
		this.mContext = mContext;
		this.members = members;
		// Avatars get rounded corners and are cached in memory and on file; the fallback drawable
		// is shown when an image does not load.
		options.round = 10;
		options.memCache = true;
		options.fileCache = true;
		options.fallback = R.drawable.user_default_avator;
	}

	@Override
	public int getCount() {
		return this.members.size();
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getPositionForSection(int section) {
		// This returns the first match, so it relies on rows of the same letter being next to each
		// other; for example, with letters A, A, B, section 'B' gives 2.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = members.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// This returns a char code, for example 'A' gives 65. It needs a non-empty sort letter,
		// which filledData always sets.
		return members.get(position).getSortLetters().charAt(0);
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.contact_allpeople_addapter, null);
		}
		AQuery aQuery = new AQuery(view);
		final SortModel model = (SortModel) getItem(position);
		String avatar_url = model.getAvatar();
		// A relative avatar path gets GL_ADDRESS put in front of it, while a full http or https
		// URL, null or an empty string is passed on unchanged.
		if(avatar_url!=null&&!avatar_url.equals("")&& !avatar_url.startsWith("http"))
		{
			avatar_url=HttpAddress.GL_ADDRESS+avatar_url;
		}
		aQuery.id(R.id.contact_org_addapter_image).image(avatar_url,options);
		aQuery.id(R.id.contact_org_addapter_name).text(model.getMember_name());
		aQuery.id(R.id.contact_org_addapter_position).text(
				model.getGroup_name());
		final String phoneNum = model.getMobile();
		ImageButton contact_org_addapter_phone=(ImageButton) view.findViewById(R.id.contact_org_addapter_phone);
		ImageButton contact_org_addapter_message=( ImageButton)view.findViewById(R.id.contact_org_addapter_message);
		// Listeners are set again on every bind, so a recycled row acts on the phone number of its
		// current member.
		contact_org_addapter_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
		        intent.setAction(Intent.ACTION_DIAL);
		        intent.setData(Uri.parse("tel:" + phoneNum));
		        mContext.startActivity(intent);
			}
		});
		contact_org_addapter_message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no network, the system SMS screen opens with an empty body. Otherwise the
				// in-app message screen opens, unless the row is the logged-in user, in which case
				// a toast is shown.
				if(!Basic_Util.isNetworkConnected(mContext))
				{
					Uri smsToUri = Uri.parse("smsto:"+phoneNum);
			        Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
			        intent.putExtra("sms_body", "");
			        mContext.startActivity(intent);
				}else
				{
					String Member_id = "" + members.get(position).getMember_id();
			        if (Member_id.equals(GlobalVar.UserInfo.member_id)) {
			            Toast.makeText(mContext, R.string.error_40002, Toast.LENGTH_SHORT).show();
			        } else {
			            Intent intent = new Intent(mContext, PersonMessageAct.class);
			            intent.putExtra("Member_id", Member_id);
			         
			            intent.putExtra("phone",  members.get(position).getMobile());
			            intent.putExtra("menber_name",  members.get(position).getMember_name());
			            mContext.startActivity(intent);
			        }
				}
			}
		});
		// 根据position获取分类的首字母的char ascill值
		int section = getSectionForPosition(position);
		// 如果当前位置等于该分类首字母的Char的位置，则认为是第一次出现
		if (position == getPositionForSection(section)) {
			aQuery.id(R.id.catalog).visibility(View.VISIBLE)
					.text(model.getSortLetters());
		} else {
			aQuery.id(R.id.catalog).visibility(View.GONE);
		}
		return view;
	}

	public void updateListView(List<SortModel> list) {
		// Only the adapter's reference changes; the list the fragment passed in stays as it was.
		this.members = list;
		notifyDataSetChanged();
	}
}
