/*
 * Turns a list of string labels into centered TextView cells on a blue background. Every item
 * reports itself disabled, so the cells do not react to clicks or selection.
 */
package cn.com.pelrovio.projectk.pubv.clender;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.pelrovio.mobileoffice.act.R;

import java.util.List;

public class WeekdayArrayAdapter extends ArrayAdapter<String> {

    public WeekdayArrayAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }
    /**
     * It is static, so a change affects every instance of this adapter on its next getView call.
     */
    public static int textColor = Color.WHITE;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {

        // ArrayAdapter builds or reuses the row from the constructor's layout, so the cast
        // requires that layout to be a TextView.
        TextView textView = (TextView) super.getView(position, convertView, parent);
        textView.setBackgroundResource(R.color.title_blue);
        // Both branches set 10 sp, so the label length does not change the text size.
        if (getItem(position).length() <= 3) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,  10);
        }
        textView.setTextColor(textColor);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

}
