/*
 * Sets up the screen for writing a new notice through LegWorkBaseActivity's hooks: action bar
 * icons, title, layout and a receiver label. Only the back button acts; the data, variable and
 * listener hooks and the confirm button are empty.
 */
package cn.com.pelrovio.projectk.act.legwork;

import android.text.SpannableString;
import android.text.Spanned;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;

/**
 * 新建通告
 */
public class NoticesCreateActivity extends LegWorkBaseActivity {

	//接收人
	private TextView mTxtReceiver;
	
	@Override
	protected int getActionBarLeftImageResource() {
		return R.drawable.pub_back;
	}

	@Override
	protected int getActionBarRightImageResource() {
		return R.drawable.icon_btn_confrim_btn_selector;
	}

	@Override
	protected void setActionBarTitle(TextView txtTitle) {
		txtTitle.setText(getResources().getString(R.string.notices));
	}

	@Override
	protected int getContentView() {
		return R.layout.notices_create_layout;
	}

	@Override
	protected void initView() {
		mTxtReceiver = (TextView) getView(R.id.notices_create_receiver);
		
		//接收人文本
		String username = "测试用户a";
		SpannableString sp =new SpannableString(username);
		
		// The span range is the last character only: for the five-character name it runs from
		// index 4 to 5, and SPAN_EXCLUSIVE_INCLUSIVE lets text inserted at that end join the span.
		sp.setSpan(null, username.length()-1, username.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		mTxtReceiver.setText(sp);
	}
	
	@Override
	protected void initData() {
		
	}

	@Override
	protected void initVariable() {
		
	}

	@Override
	protected void initListener() {
		
	}

	@Override
	protected void onActionBarLeftClick() {
		finish();
	}

	@Override
	protected void onActionBarRightClick() {
		
	}

}
