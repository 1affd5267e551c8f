/*
 * A list adapter over SortModel rows for the phone contact screen. Each row shows the contact name
 * and an add button that opens AddExternalContactActivity with that row's model. Two section
 * helpers map between section letters and positions. updateListView swaps in a filtered list and
 * redraws.
 */
package cn.com.pelrovio.projectk.act.contacts;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.util.ViewHolderUtils;

import com.androidquery.callback.ImageOptions;
import com.example.androidwidgetlibrary.sortlistview.SortModel;

import java.util.List;

public class PhoneContactAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<SortModel> members;
	/**
	 * The image options are set in the constructor: a corner radius of 10, memory and file
	 * caching, and the default avatar as fallback.
	 */
	private ImageOptions options = new ImageOptions();

	public PhoneContactAdapter(Context mContext,List<SortModel> members){
		this.mContext 	= mContext;
		this.members		= members;
		options.round   = 10;
		options.memCache = true;
		options.fileCache = true;
		options.fallback = R.drawable.user_default_avator;
	}

	@Override
	public int getCount() {
		return this.members.size();
	}

	@Override
	public SortModel getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * This scans from the top for the first row whose section letter equals the given character
	 * code. For example, 'B' (66) returns the first "B" row, and it returns -1 when no row has
	 * that letter.
	 */
	public int getPositionForSection(int section){
		for(int i = 0; i < getCount(); i++){
			String sortStr = members.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if(firstChar == section){
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * 提取ListView中的首字母
	 */
	public int getSectionForPosition(int position) {
		// The result is a character code, so a "#" row gives 35 and an "A" row gives 65.
		return members.get(position).getSortLetters().charAt(0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(null == convertView){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.phone_contact_list_item, null);
		}
		
		TextView txtName = 	(TextView)ViewHolderUtils.get(convertView, R.id.txt_contact_name);
		TextView btnAdd = (TextView)ViewHolderUtils.get(convertView, R.id.btn_add);
		
		SortModel sortModel = members.get(position);
		txtName.setText(sortModel.getMember_name());
		
		// A new listener is set on every bind, so a recycled row's button always targets the model
		// now shown in it.
		btnAdd.setOnClickListener(new AddBtnClickListener(sortModel));
		return convertView;
	}
	
	class AddBtnClickListener implements View.OnClickListener{
		
		private SortModel sortModel;
		
		public AddBtnClickListener(SortModel sortModel) {
			this.sortModel = sortModel;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext,AddExternalContactActivity.class);
			intent.putExtra("member", sortModel);
			mContext.startActivity(intent);
		}
		
	}
	
	/**
	 * The list reference is replaced, not copied, so the adapter now reads whatever list the
	 * caller passed.
	 */
	public void updateListView(List<SortModel> members){
		this.members = members;
		notifyDataSetChanged();
	}

}
