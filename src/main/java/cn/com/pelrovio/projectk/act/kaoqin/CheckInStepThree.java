/*
 * Shows the result of a successful check-in: the check-in time passed in the "checkin_time" extra
 * (set by CheckInFragment.submit) and the current member name from GlobalVar; the back button
 * closes the screen.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.gl.GlobalVar;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class CheckInStepThree extends Activity {
    @ViewInject(R.id.title_left)
	private ImageButton mImgBack;
    @ViewInject(R.id.check_in_step_three_check_time)
	private TextView mTxtCheckTime;
    @ViewInject(R.id.check_in_step_three_membername)
    private TextView mTxtMembername;

	/**
	 * Finishing this activity returns to the screen that started it.
	 */
	private void initListener() {
		mImgBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}});
	}

	/**
	 * 显示传入的签到时间字符串和当前成员名
	 */
	@SuppressLint("NewApi")
    private void initVariable() {
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// getString with a default needs API level 12, hence the NewApi suppression; without the
		// extra, both labels keep their layout text.
		if(extras!=null&&extras.getString("checkin_time", null)!=null){
			mTxtCheckTime.setText(""+extras.getString("checkin_time"));
			mTxtMembername.setText(""+GlobalVar.UserInfo.member_name);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_in_step_three_layout);
		// Injection must follow setContentView, and must come before initVariable and
		// initListener, which use the injected views.
		ViewUtils.inject(this);
		initVariable();
		initListener();
	}

}
