/*
 * Builds a row-wrapped set of tappable category labels inside a vertical container and keeps
 * exactly one of them highlighted. LoadView creates one TextView per CategoryBean, packs labels
 * into horizontal rows until the screen width runs out, and marks the first label as selected. A
 * click on a different label moves the highlight and reports the matching bean to the listener
 * handed to LoadView.
 */
package cn.com.pelrovio.projectk.act.question;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelrovio.projectk.gl.GlobalVar;

import java.util.ArrayList;
import java.util.List;

public class V_CategoryLay {
	private List<CategoryBean> categoryList = new ArrayList<CategoryBean>();
	private LinearLayout childLay;
	private TextView currentClickView;
	private onLabelClickListener listener;
	/**
	 * Width already used in the current row, counting each label plus its left margin; reset to
	 * zero whenever a new row starts.
	 */
	private int oneLineAddedWidth = 0;

	V_CategoryLay(List<CategoryBean> list) {
		this.categoryList = list;
	}

	public void LoadView(LinearLayout cateGoryLay, onLabelClickListener listenerr) {
		Context context = cateGoryLay.getContext();
		int density = (int) GlobalVar.getPx(context);
		int SCREEN_WIDTH = GlobalVar.getSCREEN(context)[0];
		// One params instance is reused for every label; its margins are reassigned before each
		// addView.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int i = 0;
		for (final CategoryBean categoryBean : this.categoryList) {
			Rect bounds = new Rect();
			final TextView textView = new TextView(context);
			textView.setTextColor(-1);
			textView.setTextSize(12.0f);
			TextPaint paint = textView.getPaint();
			textView.setPadding(density * 8, density * 3, density * 8, density * 3);
			if (0 == i) {
				this.currentClickView = textView;
				textView.setBackgroundColor(Color.parseColor("#70fffdd6"));
			} else {
				textView.setBackgroundColor(Color.parseColor("#706b727c"));
			}
			textView.setText(categoryBean.getCategory_name());
			textView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TextView me = (TextView) v;
					// Tapping the label that is already selected does nothing.
					if (me != V_CategoryLay.this.currentClickView) {
						V_CategoryLay.this.currentClickView
								.setBackgroundColor(Color.parseColor("#706b727c"));
						V_CategoryLay.this.currentClickView = me;
						V_CategoryLay.this.currentClickView
								.setBackgroundColor(Color.parseColor("#70fffdd6"));
						String target = me.getText().toString();
						// Beans are matched by display name, so with duplicate names the first
						// matching bean is reported.
						for (CategoryBean categoryBean : V_CategoryLay.this.categoryList) {
							if (target.equals(categoryBean.getCategory_name())) {
								V_CategoryLay.this.listener.onLabelclick(categoryBean);
								return;
							}
						}
					}

				}
			});
			paint.getTextBounds(categoryBean.getCategory_name(), 0,
					categoryBean.getCategory_name().length(), bounds);
			int textWidth = bounds.width() + density * 20;
			// start a new row when the remaining width can't hold this label
			if (childLay == null
					|| SCREEN_WIDTH - this.oneLineAddedWidth < density * 20 + textWidth) {
				childLay = new LinearLayout(context);
				childLay.setOrientation(LinearLayout.HORIZONTAL);
				cateGoryLay.addView(childLay);
				this.oneLineAddedWidth = 0;
			}
			params.leftMargin = density * 10;
			params.topMargin = density * 5;
			this.oneLineAddedWidth += textWidth + params.leftMargin;
			childLay.addView(textView, params);
			i++;
		}
		// The listener is assigned only after all labels exist; clicks reach it later through the
		// enclosing instance.
		this.listener = listenerr;
	}

	public static interface onLabelClickListener {
		public void onLabelclick(CategoryBean categoryBean);
	}
}
