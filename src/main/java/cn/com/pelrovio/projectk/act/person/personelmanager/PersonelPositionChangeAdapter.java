/*
 * Renders a list of two-string records as a vertical timeline, reusing the main_schedule_list_item
 * row. Each row shows the record's first string as its date text. Its title is a span from this
 * record's second string to the next record's, with the final row running on to "至今". The
 * connector lines above and below the circle are hidden at the ends of the list.
 */
package cn.com.pelrovio.projectk.act.person.personelmanager;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.util.ViewHolderUtils;

import java.util.List;

public class PersonelPositionChangeAdapter extends BaseAdapter{

	private Context mContext;
	/**
	 * Held by reference, not copied, so the owning fragment fills this same list and then calls
	 * notifyDataSetChanged.
	 */
	private List<String[]> listDatas;
	
	public PersonelPositionChangeAdapter(Context mContext,List<String[]> listDatas) {
		super();
		this.mContext = mContext;
		this.listDatas = listDatas;
	}
	@Override
	public int getCount() {
		return listDatas.size();
	}
	
	@Override
	public String[] getItem(int position) {
		return listDatas.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Rows are inflated only when no recycled view is given, and every field below is reset on
		// each call so a reused row keeps nothing from its last position.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.main_schedule_list_item, null);
		}
		ImageView circle = ViewHolderUtils.get(convertView, R.id.circle);
		View top_line = ViewHolderUtils.get(convertView, R.id.top_line);
		View bottom_line = ViewHolderUtils.get(convertView, R.id.bottom_line);
		TextView date = ViewHolderUtils.get(convertView, R.id.date);
		TextView title = ViewHolderUtils.get(convertView, R.id.title);
		circle.setImageResource(R.drawable.circle_hollow);
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)date.getLayoutParams();
		param.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		param.rightMargin = 20;
		date.setTextColor(Color.parseColor("#333333"));
		title.setTextColor(mContext.getResources().getColor(R.color.gray));
		String[] record = getItem(position);
		date.setText(record[0]);
		// Example with second strings d1, d2, d3: row 0 reads "d1  ~  d2", row 1 reads "d2  ~
		// d3", and row 2 reads "d3  ~  至今".
		if(position == getCount()-1){
			title.setText(record[1]+"  ~  至今");
		}else{
			String[] nextRecord = getItem(position+1);
			title.setText(record[1]+"  ~  "+nextRecord[1]);
		}
		if(getCount()<=1){
			top_line.setVisibility(View.INVISIBLE);
			bottom_line.setVisibility(View.INVISIBLE);
		}
		// The top line is hidden on the first row and the bottom line on the last, so a single-row
		// list shows neither.
		if (position == 0) {
			top_line.setVisibility(View.INVISIBLE);
			
		}else {
			top_line.setVisibility(View.VISIBLE);
		}
		if (position == getCount()-1) {
			bottom_line.setVisibility(View.INVISIBLE);
		}else {
			bottom_line.setVisibility(View.VISIBLE);
		}
		

		return convertView;
	}

}
