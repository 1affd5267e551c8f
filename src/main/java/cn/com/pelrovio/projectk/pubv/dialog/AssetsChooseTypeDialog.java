/*
 * Shows a single-choice list of asset categories on one of two levels. onCreateDialog reads
 * mTypeId to pick the level, so it must be set through the constructor or setTypeId before the
 * dialog is shown. Picks are reported through OnTypeSelectCallback.
 */
package cn.com.pelrovio.projectk.pubv.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import cn.com.pelrovio.projectk.act.assets.AssetType;
import cn.com.pelrovio.projectk.act.assets.AssetType.AssetSubType;

import java.util.ArrayList;
import java.util.List;

/**
 * 资产类别的选择框。typeId 为 0 时列出大类，选中后回调 onParentTypeCallback，
 * 同时带上该大类的第一个小类（没有小类时为 0 和 ""）；typeId 为某个大类时列出它的小类，
 * 选中后回调 onSubTypeCalllback。
 */
@SuppressLint("ValidFragment")
public class AssetsChooseTypeDialog extends DialogFragment {

	/**
	 * Source list for both levels. The top-level click listener indexes it by position, so it must
	 * not change while the dialog is open.
	 */
	private List<AssetType> mTypes;
	private int mTypeId;
	private OnTypeSelectCallback mCallback;

	public AssetsChooseTypeDialog(List<AssetType> types, int typeId) {
		mTypes = types;
		mTypeId = typeId;
	}

	/**
	 * Takes effect only at the next onCreateDialog, that is, the next time the dialog is shown.
	 */
	public void setTypeId(int typeId) {
		mTypeId = typeId;
	}

	public void setOnTypeSelectCallback(OnTypeSelectCallback callback) {
		mCallback = callback;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (mTypeId == 0) {
			// names[i] lines up with mTypes.get(i), so the click index which maps straight back to
			// its type.
			String[] names = new String[mTypes.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = mTypes.get(i).getName();
			}
			builder.setTitle("资产类别").setItems(names, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AssetType type = mTypes.get(which);
					List<AssetSubType> subtypes = type.getSubtypes();
					int secondId = 0;
					String secondName = "";
					if (subtypes != null && subtypes.size() > 0) {
						secondId = subtypes.get(0).getSubtype_id();
						secondName = subtypes.get(0).getName();
					}
					// The callback may be unset. AlertDialog still closes after an item click, so
					// the pick is then just lost.
					if (mCallback != null) {
						mCallback.onParentTypeCallback(type.getType_id(), secondId, type.getName(), secondName);
					}
				}
			});
		} else {
			// A final local list, so the listener can index it by which. If several types share
			// mTypeId, their subtypes are joined in list order. With no match the list is empty
			// and the dialog shows no items.
			final List<AssetSubType> subtypes = new ArrayList<AssetSubType>();
			for (AssetType type : mTypes) {
				if (type.getType_id() == mTypeId && type.getSubtypes() != null) {
					subtypes.addAll(type.getSubtypes());
				}
			}
			String[] names = new String[subtypes.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = subtypes.get(i).getName();
			}
			builder.setTitle("资产子类").setItems(names, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AssetSubType subtype = subtypes.get(which);
					if (mCallback != null) {
						mCallback.onSubTypeCalllback(subtype.getSubtype_id(), subtype.getName());
					}
				}
			});
		}
		return builder.create();
	}

	public interface OnTypeSelectCallback {
		void onParentTypeCallback(int id, int secondId, String typeName, String secondTypeName);

		void onSubTypeCalllback(int id, String name);
	}
}
