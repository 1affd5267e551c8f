/*
 * Adapter over a list of strings that starts empty; each row is a plain Button created in code,
 * and the string at that position is not used to draw it.
 */
package cn.com.pelrovio.projectk.act.email;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import cn.com.pelrovio.projectk.act.R;

import java.util.ArrayList;
import java.util.List;

public class Adp_addedFiles extends BaseAdapter {
	private Context context;
	private List<String> addedFiles;

	Adp_addedFiles(Context context) {
		addedFiles = new ArrayList<String>();
		this.context = context;
	}

	@Override
	public int getCount() {
		return addedFiles.size();
	}

	@Override
	public Object getItem(int position) {
		return addedFiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = new Button(context);
		}
		convertView.setBackgroundResource(R.drawable.defalt_bg);
		// Setting the color after the drawable replaces that background, so rows end up solid
		// blue.
		convertView.setBackgroundColor(Color.BLUE);
		return convertView;
	}

}
