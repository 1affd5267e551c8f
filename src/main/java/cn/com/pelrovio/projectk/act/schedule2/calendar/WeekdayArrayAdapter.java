/*
 * Supplies the weekday header cells for a calendar grid, each a centered TextView showing one
 * string from the list that cannot be clicked.
 */
package cn.com.pelrovio.projectk.act.schedule2.calendar;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;

import java.util.List;

public class WeekdayArrayAdapter extends ArrayAdapter<String> {
	/**
	 * 日历表头 字体颜色
	 */
    public static int textColor = 0xFFCCCCCC;
	
	public WeekdayArrayAdapter(Context context, int textViewResourceId,
			List<String> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        View cellView = inflater.inflate(R.layout.weekday_textview_2, null);

        // The root of the inflated layout must be a TextView, or this cast throws.
        TextView textView = (TextView) cellView;
        textView.setText(getItem(position));
        textView.setTextColor(textColor);
        textView.setGravity(Gravity.CENTER);

        return cellView;
	}

    @Override
    public boolean isEnabled(int position) {
        // All cells are disabled so taps on the header are not treated as selections.
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }
}
