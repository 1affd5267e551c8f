/*
 * Sets a GridView's height to the full height of all its rows, so it can sit inside a scrolling
 * parent without scrolling on its own. The caller passes the column count and vertical spacing
 * because the method does not read them from the grid. It must be called after the adapter is set.
 */
package cn.com.pelrovio.projectk.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * 让放在 ScrollView 里的 GridView 显示出全部行
 */
public class GridViewUtility {

	/**
	 * 按 numColumns 列、行间距 verticalSpacing 算出全部行的高度并设给 gridView。
	 * 例如 5 项 3 列为 2 行：高度 = 2 × 行高 + 1 × 行间距。
	 */
	public static void setGridViewHeightBasedOnChildren(GridView gridView, int numColumns, int verticalSpacing) {
		ListAdapter adapter = gridView.getAdapter();
		// Without an adapter there is nothing to measure, and the layout height stays as it was.
		if (adapter == null) {
			return;
		}
		int count = adapter.getCount();
		// Integer ceiling division: 5 items in 3 columns gives (5 + 2) / 3 = 2 rows, and 0 items
		// gives 0 rows.
		int rows = (count + numColumns - 1) / numColumns;
		int totalHeight = 0;
		// Only the first item of each row is created and measured, with unbounded specs, and its
		// height stands for the whole row.
		for (int i = 0; i < count; i += numColumns) {
			View item = adapter.getView(i, null, gridView);
			item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		// Spacing goes only between rows, so there are rows − 1 gaps. The rows > 0 check keeps an
		// empty grid from getting negative spacing. Padding is added because the layout height
		// includes it.
		params.height = totalHeight + (rows > 0 ? (rows - 1) * verticalSpacing : 0)
				+ gridView.getPaddingTop() + gridView.getPaddingBottom();
		gridView.setLayoutParams(params);
	}
}
