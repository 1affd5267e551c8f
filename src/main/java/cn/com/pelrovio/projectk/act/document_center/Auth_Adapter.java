/*
 * Feeds a ListView with Auth_bean rows; each row shows a person's avatar, loaded from the server
 * address joined with the avatar path, plus their member name and department name.
 */
package cn.com.pelrovio.projectk.act.document_center;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.domain.Auth_bean;
import cn.com.pelrovio.projectk.http.HttpAddress;

import com.androidquery.AQuery;

import java.util.List;

public class Auth_Adapter extends BaseAdapter {

	List<Auth_bean> list_Datas;
	Context context;

	/**
	 * The context must be an Activity, because getView casts it to reach the layout inflater.
	 */
	Auth_Adapter(List<Auth_bean> list_Datas, Context context) {
		this.list_Datas = list_Datas;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list_Datas.size();
	}

	public List<Auth_bean> getDatas() {
		return list_Datas;
	}

	@Override
	public Object getItem(int position) {
		return list_Datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled: a view is inflated only when the ListView supplies none, and every
		// field is rebound below so content from an earlier row is overwritten.
		if (convertView == null)
			convertView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.docment_auth_list_item, null);
		Auth_bean info = (Auth_bean) getItem(position);
		AQuery qu = new AQuery(convertView);
		// AQuery loads the avatar with memory caching off, file caching on and no target width,
		// and shows the default avatar drawable as the fallback.
		qu.id(convertView.findViewById(R.id.auth_id)).image(
				HttpAddress.GL_ADDRESS + info.getAvatar(), false, true, 0,
				R.drawable.user_default_avator);
		qu.id(R.id.auth_name).text(info.getMember_name());
		qu.id(R.id.auth_departmen).text(info.getDepartment_name());
		return convertView;

	}

}
