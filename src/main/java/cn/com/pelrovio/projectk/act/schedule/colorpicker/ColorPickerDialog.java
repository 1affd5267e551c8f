/*
 * Builds a dialog of colour swatches from arguments stored in a Bundle, so they outlive recreation
 * while the listener set by setOnColorSelectedListener does not. onCreateDialog lays swatches out
 * in rows of columns, each swatch reports clicks back to this dialog, and the dialog forwards the
 * colour with setAll true and dismisses itself.
 */
package cn.com.pelrovio.projectk.act.schedule.colorpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * 颜色选择框：按 columns 列排出色块，点一个就选定并关闭。
 */
public class ColorPickerDialog extends DialogFragment implements ColorPickerSwatch.OnColorSelectedListener {

	public static final int SIZE_LARGE = 1;
	public static final int SIZE_SMALL = 2;

	private static final String KEY_TITLE_ID = "title_id";
	private static final String KEY_COLORS = "colors";
	private static final String KEY_SELECTED_COLOR = "selected_color";
	private static final String KEY_COLUMNS = "columns";
	private static final String KEY_SIZE = "size";

	private ColorPickerSwatch.OnColorSelectedListener mListener;

	public static ColorPickerDialog newInstance(int titleResId, int[] colors, int selectedColor, int columns,
			int size) {
		ColorPickerDialog dialog = new ColorPickerDialog();
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_TITLE_ID, titleResId);
		bundle.putIntArray(KEY_COLORS, colors);
		bundle.putInt(KEY_SELECTED_COLOR, selectedColor);
		bundle.putInt(KEY_COLUMNS, columns);
		bundle.putInt(KEY_SIZE, size);
		dialog.setArguments(bundle);
		return dialog;
	}

	public void setOnColorSelectedListener(ColorPickerSwatch.OnColorSelectedListener listener) {
		mListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		int[] colors = args.getIntArray(KEY_COLORS);
		int selectedColor = args.getInt(KEY_SELECTED_COLOR);
		int columns = args.getInt(KEY_COLUMNS);
		// Any size other than SIZE_LARGE gets the 48 dp swatch.
		int swatchDp = args.getInt(KEY_SIZE) == SIZE_LARGE ? 64 : 48;
		int swatchSize = dp(swatchDp);
		int margin = dp(4);

		LinearLayout table = new LinearLayout(getActivity());
		table.setOrientation(LinearLayout.VERTICAL);
		table.setGravity(Gravity.CENTER_HORIZONTAL);
		table.setPadding(margin * 2, margin * 2, margin * 2, margin * 2);
		LinearLayout row = null;
		for (int i = 0; i < colors.length; i++) {
			// A new row begins at every multiple of columns: 10 colours in 4 columns give rows of
			// 4, 4 and 2. columns must be positive and colors non-null.
			if (i % columns == 0) {
				row = new LinearLayout(getActivity());
				row.setOrientation(LinearLayout.HORIZONTAL);
				table.addView(row);
			}
			// Only swatches whose int equals selectedColor exactly show the check mark; duplicate
			// entries in colors would all show it.
			ColorPickerSwatch swatch = new ColorPickerSwatch(getActivity(), colors[i], colors[i] == selectedColor,
					this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(swatchSize, swatchSize);
			params.setMargins(margin, margin, margin, margin);
			row.addView(swatch, params);
		}
		return new AlertDialog.Builder(getActivity()).setTitle(args.getInt(KEY_TITLE_ID)).setView(table).create();
	}

	private int dp(int value) {
		// The dp-to-pixel result is truncated toward zero by the int cast.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	/**
	 * 色块被点中：选定的颜色用于所有日程（编辑页保存时会把全部日程改成这个颜色），然后关闭
	 */
	@Override
	public void onColorSelected(int color) {
		// Swatch clicks arrive through this one-argument form, so a click always selects with
		// setAll true.
		onColorSelected(color, true);
	}

	@Override
	public void onColorSelected(int color, boolean setAll) {
		if (mListener != null) {
			mListener.onColorSelected(color, setAll);
		}
		// Dismisses whether or not a listener is set.
		dismiss();
	}
}
