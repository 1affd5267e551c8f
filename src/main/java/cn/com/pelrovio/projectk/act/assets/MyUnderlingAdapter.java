/*
 * Adapts a list of MyUnderlingAssets into rows showing each holder's member name next to the
 * asset's type, subtype, number and brand.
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

import java.util.ArrayList;
import java.util.List;

public class MyUnderlingAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The field initializer runs before either constructor body, so the two-argument constructor
	 * replaces this empty list with the caller's own list.
	 */
	private List<MyUnderlingAssets> myUnderlingAssets = new ArrayList<MyUnderlingAssets>();
	/** 只传入上下文的构造函数，数据为空列表*/
	public MyUnderlingAdapter(Context context){
		mContext = context;
	}
	public MyUnderlingAdapter(Context context,List<MyUnderlingAssets> muas){
		myUnderlingAssets = muas;
		mContext = context;
	}
	@Override
	public int getCount() {
		return myUnderlingAssets.size();
	}

	@Override
	public MyUnderlingAssets getItem(int position) {
		return myUnderlingAssets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are; every text field is rewritten below, so no value
		// from an earlier item survives.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.my_underling_item, null);
		}
		TextView txtMemberName = ViewHolderUtils.get(convertView, R.id.membername);
		TextView txtTypeValue = ViewHolderUtils.get(convertView, R.id.type_value);
		TextView txtSubTypeValue = ViewHolderUtils.get(convertView, R.id.subtype_value);
		TextView txtAssetsNumber = ViewHolderUtils.get(convertView, R.id.assets_number);
		TextView txtBrand = ViewHolderUtils.get(convertView, R.id.brand);
		// Fetched once and reused for all five fields.
		MyUnderlingAssets assets = getItem(position);
		txtMemberName.setText(assets.getMember_name());
		txtTypeValue.setText(assets.getType());
		txtSubTypeValue.setText(assets.getSubtype());
		txtAssetsNumber.setText(assets.getAssets_number());
		txtBrand.setText(assets.getBrand());
		return convertView;
	}

}
