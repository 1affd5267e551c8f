/*
 * Feeds the place list to a ListView, showing each address with its distance in metres. It also
 * maps side-bar letters to row positions through each place's section key. The adapter holds a
 * list reference, which updateListView replaces with filtered results before it redraws.
 */
package cn.com.pelrovio.projectk.act.schedule2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.clocking.Address;
import cn.com.pelrovio.projectk.util.ViewHolderUtils;

import com.google.common.collect.Lists;

import java.util.List;

public class AddressListAdapter extends BaseAdapter{
	
	private List<Address.Place> mPlaces = Lists.newArrayList();
	private Context mContext;
	
	public AddressListAdapter(List<Address.Place> mPlaces, Context mContext) {
		this.mPlaces = mPlaces;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows instead of failing.
		return mPlaces == null?0:mPlaces.size();
	}

	@Override
	public Object getItem(int position) {
		return mPlaces.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Scans linearly from the top and returns the first row whose section key begins with the
	 * given character code, or -1 if none does. For example, 'B' returns the index of the first
	 * "B" row.
	 */
	public int getPositionForSection(int section){
		for(int i=0; i<this.getCount(); i++){
			String sortStr = mPlaces.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if(firstChar == section){
				return i;
			}
		}
		return -1;
	}
	
	
	public int getSectionForPosition(int pos){
		// Returns the character code of the row's section key, so a "B" row gives 66.
		return mPlaces.get(pos).getSortLetters().charAt(0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.checkin_address_list_item, null);
		}
		
		TextView txt_address = (TextView) ViewHolderUtils.get(convertView, R.id.txt_address);
		TextView txt_distance = (TextView) ViewHolderUtils.get(convertView, R.id.txt_distance);
		
		txt_address.setText(mPlaces.get(position).getAddress());
		
		// The int cast drops any fraction, so a distance of 12.8 shows as "12米".
		txt_distance.setText(String.valueOf((int)mPlaces.get(position).getDistance()) + "米");
		return convertView;
	}
	
	
	/**
	 * 根据输入框中得值更新ListView
	 * @param list
	 */
	public void updateListView(List<Address.Place> list){
		
		// Keeps the caller's list itself, then redraws every visible row.
		this.mPlaces = list;
		notifyDataSetChanged();
	}

}
