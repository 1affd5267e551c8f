/*
 * Shows a titled screen with an input field for adding an external contact. onCreate inflates the
 * layout, then runs initView, initVariable, initData and initListener in that order, so the views
 * exist before any listener is bound; only the left header button does anything, closing the
 * screen.
 */
package cn.com.pelrovio.projectk.act.contacts;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;

/**
 * 添加外部联系人
 */
public class AddExternalContactActivity extends Activity {
	private TextView mTxtTitle;
	private EditText mEditText;

	/**
	 * Shared by both header buttons, but only head_left has a case.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.head_left:
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_external_contact_layout);
		initView();
		initVariable();
		initData();
		initListener();
	}

	private void initVariable() {
	}

	private void initData() {
	}

	private void initListener() {
		findViewById(R.id.head_left).setOnClickListener(clickListener);
		findViewById(R.id.head_right).setOnClickListener(clickListener);
	}

	private void initView() {
		mTxtTitle = (TextView) findViewById(R.id.head_title);
		mEditText = (EditText) findViewById(R.id.edit_apply);
		mTxtTitle.setText("添加外部联系人");
	}

}
