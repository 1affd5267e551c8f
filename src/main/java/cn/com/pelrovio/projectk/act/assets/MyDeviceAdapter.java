/*
 * Adapts a list of Device objects into list rows, each showing type, subtype, asset number, brand,
 * use date and a colored status badge derived from in_flow.
 */
package cn.com.pelrovio.projectk.act.assets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.util.ViewHolderUtils;

import java.util.List;

public class MyDeviceAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Holds the caller's list itself, so later edits to that list show up after
	 * notifyDataSetChanged.
	 */
	private List<Device> mDevices;
	
	public MyDeviceAdapter(Context context,List<Device> devices){
		mContext = context;
		mDevices = devices;
	}

	@Override
	public int getCount() {
		return mDevices.size();
	}

	@Override
	public Device getItem(int position) {
		return mDevices.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids do not stay stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows skip inflation, and their child views are looked up again through
		// ViewHolderUtils on every call.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.my_device_items, null);
		}
		TextView txtType =  ViewHolderUtils.get(convertView, R.id.type_value);
		TextView txtSubType = ViewHolderUtils.get(convertView, R.id.sub_type_value);
		TextView txtAssetsNumber = ViewHolderUtils.get(convertView, R.id.assets_number);
		TextView txtBrand = ViewHolderUtils.get(convertView, R.id.brand);
		TextView txtDate = ViewHolderUtils.get(convertView, R.id.date);
		TextView txtStatus  = ViewHolderUtils.get(convertView, R.id.status);
		// Only in_flow values 0, 2, 3 and 4 set a label; any other value leaves the status view's
		// text and background unchanged, which on a recycled row means the earlier item's.
		switch((getItem(position).getIn_flow())){
			case 0:
				txtStatus.setText("使用中");
				txtStatus.setBackgroundResource(R.drawable.green_btn_corner_bg);
				break;
			case 2:
				txtStatus.setText("归还审批中");
				txtStatus.setBackgroundResource(R.drawable.blue_btn_corner_bg);
				break;
			case 3:
				txtStatus.setText("转移审批中");
				txtStatus.setBackgroundResource(R.drawable.blue_btn_corner_bg);
				break;
			case 4:
				txtStatus.setText("报废审批中");
				txtStatus.setBackgroundResource(R.drawable.blue_btn_corner_bg);
				break;
		}
		txtType.setText(getItem(position).getType());
		txtSubType.setText(getItem(position).getSubtype());
		txtAssetsNumber.setText(getItem(position).getAssets_number());
		txtBrand.setText(getItem(position).getBrand());
		txtDate.setText(getItem(position).getUse_date());
		return convertView;
	}

}
