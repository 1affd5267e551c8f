/*
 * A Dialog in the M_dialog style with a title TextView over a ListView. setItems must run before
 * getItem, because mAdapter stays null until then.
 */
package cn.com.pelrovio.projectk.pubv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;

/**
 * 带标题的单选列表对话框。点一项时调用 setItems 传入的 listener，由 listener 决定是否 dismiss。
 */
public class ListItemDialog extends Dialog {

	private TextView mTitle;
	private ListView mListView;
	private ArrayAdapter<String> mAdapter;

	public ListItemDialog(Context context) {
		// The content view is set in the constructor, so the title and list views exist for every
		// setter below.
		super(context, R.style.M_dialog);
		setContentView(R.layout.pub_listitem_dialog);
		mTitle = (TextView) findViewById(R.id.pub_listitem_dialog_title);
		mListView = (ListView) findViewById(R.id.pub_listitem_dialog_list);
		setCanceledOnTouchOutside(true);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Makes the title visible again in case setNoTitle hid it earlier.
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(title);
	}

	/**
	 * 不显示标题栏
	 */
	public void setNoTitle() {
		mTitle.setVisibility(View.GONE);
	}

	public void setItems(String[] items, AdapterView.OnItemClickListener listener) {
		mAdapter = new ArrayAdapter<String>(getContext(), R.layout.pub_listitem_dialog_item,
				R.id.pub_listitem_dialog_item_text, items);
		mListView.setAdapter(mAdapter);
		// The listener receives the tapped position. It can pass that to getItem to read the text,
		// and it must call dismiss itself to close.
		mListView.setOnItemClickListener(listener);
	}

	/**
	 * 第 position 项的文字
	 */
	public Object getItem(int position) {
		return mAdapter.getItem(position);
	}
}
