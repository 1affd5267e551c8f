/*
 * List adapter for preset check-in places, showing title, address and a check box per row. The
 * check state comes from each Place's own selected flag. The caller changes selection on the
 * places and notifies, and this adapter only mirrors it.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;

import java.util.List;

/**
 * The preset check-in places; the row of the place the user picked shows as checked.
 */
public class CheckInStepOneListAdapter extends BaseAdapter {
	private Context mContext;
	private List<Address.Place> mPlaces;

	public CheckInStepOneListAdapter(Context context, List<Address.Place> places) {
		this.mContext = context;
		this.mPlaces = places;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows and getView is never called.
		return mPlaces == null ? 0 : mPlaces.size();
	}

	@Override
	public Address.Place getItem(int position) {
		return mPlaces.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Holder caches the three child views on the row's tag, so recycled rows skip
		// findViewById.
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.check_in_step_one_list_item, null);
			holder = new Holder();
			holder.title = (TextView) convertView.findViewById(R.id.check_in_step_one_item_title);
			holder.address = (TextView) convertView.findViewById(R.id.check_in_step_one_item_address);
			holder.checked = (CheckBox) convertView.findViewById(R.id.check_in_step_one_item_checked);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Address.Place place = getItem(position);
		holder.title.setText(place.getTitle());
		holder.address.setText(place.getAddress());
		// setChecked runs for every row, so a recycled row never keeps the check state of the
		// place it showed before.
		holder.checked.setChecked(place.isSelected());
		return convertView;
	}

	class Holder {
		TextView title;
		TextView address;
		CheckBox checked;
	}
}
