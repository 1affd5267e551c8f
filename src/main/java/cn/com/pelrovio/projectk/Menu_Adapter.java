/*
 * List adapter for the side menu: each row shows a SlideMenuBean's text, its icon and an
 * unread-count badge, and row views are reused through a Holder stored in the view tag. The
 * highlighted row is selectedItem; setSelectedItem changes it and redraws the list. The adapter
 * keeps the caller's list, so changes made there appear after notifyDataSetChanged.
 */
package cn.com.pelrovio.projectk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelrovio.mobileoffice.act.R;
import cn.com.pelrovio.projectk.domain.SlideMenuBean;

import java.util.List;

public class Menu_Adapter extends BaseAdapter {

	Context context;
	List<SlideMenuBean> dataslist;
	/**
	 * Defaults to 0, so the first row is highlighted until setSelectedItem is called.
	 */
	private int selectedItem;

	public Menu_Adapter(Context con, List<SlideMenuBean> datas) {
		this.context = con;
		this.dataslist = datas;
	}

	@Override
	public int getCount() {
		return dataslist.size();
	}

	@Override
	public Object getItem(int position) {
		return dataslist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A shared field that getView reassigns on every call, so it only holds the holder of the row
	 * being bound.
	 */
	Holder holder;
	
	class Holder {
		TextView textView;
		ImageView imageView;
		TextView message;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// This cast requires context to be an Activity.
			convertView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.contact_menu_addapter, null);
			holder = new Holder();
			holder.textView = (TextView) convertView
					.findViewById(R.id.contast_left_text);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.contast_left_image);
			holder.message = (TextView) convertView
					.findViewById(R.id.main_menu_addapter_message_num);
			convertView.setTag(holder);
		} else {

			holder = (Holder) convertView.getTag();

		}
		SlideMenuBean msb = dataslist.get(position);
		if (msb.isbackgroud) {
			convertView.setBackgroundResource(R.drawable.contact_main_item_p);
		} else {
			convertView.setBackgroundResource(R.drawable.contact_main_item_xml);
		}
		// Overrides the background chosen from isbackgroud just above, so only the row at
		// selectedItem ends up highlighted.
		if (position == selectedItem) {
			convertView.setBackgroundResource(R.drawable.contact_main_item_p);
		} else {
			convertView.setBackgroundResource(R.drawable.contact_main_item_xml);
		}
		holder.textView.setText(msb.getContent());
		holder.imageView.setImageDrawable(msb.getDrawable());
		// The badge is hidden when the count text is null or exactly "0"; for example, "3" shows
		// and "0" hides.
		if(dataslist.get(position).getMessage()!=null&&!msb.getMessage().equals("0")){
			holder.message.setVisibility(View.VISIBLE);
			holder.message.setText(msb.getMessage());
		}else{
			holder.message.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	public void setSelectedItem(int item) {
		this.selectedItem = item;
		notifyDataSetChanged();
	}
}
