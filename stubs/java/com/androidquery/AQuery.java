/*
 * Stand-in for android-query's AQuery: the served 0.25.9 lacks textColorId(int) and
 * backgroundColorId(int), which the app calls. This one class takes the served one's place on the
 * class path (the same four constructors); the rest of android-query is used as served.
 */
package com.androidquery;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class AQuery extends AbstractAQuery<AQuery> {

	public AQuery(Activity act) {
		super(act);
	}

	public AQuery(View root) {
		super(root);
	}

	public AQuery(Context context) {
		super(context);
	}

	public AQuery(Activity act, View root) {
		super(act, root);
	}

	/** Sets the current text view's colour from a colour resource. */
	public AQuery textColorId(int colorId) {
		if (view instanceof TextView) {
			((TextView) view).setTextColor(getContext().getResources().getColor(colorId));
		}
		return this;
	}

	/** Sets the current view's background colour from a colour resource. */
	public AQuery backgroundColorId(int colorId) {
		if (view != null) {
			view.setBackgroundColor(getContext().getResources().getColor(colorId));
		}
		return this;
	}
}
