/*
 * Shows the result of a successful check-in: the time from the "checkin_time" extra and the member
 * name, with a back button that finishes the activity. On each creation it also empties the
 * check-in folder on external storage.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.gl.GlobalVar;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 打卡第三步
 */
public class CheckInStepThree extends Activity {
	
	/**
	 * 显示成员名称
	 */
	@ViewInject(R.id.check_in_step_three_membername)
	private TextView mTxtMembername;
	
	/**
	 * 返回按钮
	 */
	@ViewInject(R.id.title_left)
	private ImageButton mImgBack;
	
	/**
	 * 打卡时间
	 */
	@ViewInject(R.id.check_in_step_three_check_time)
	private TextView mTxtCheckTime;
	
	/**
	 * 删除打卡用的图片
	 */
	private void clearCheckInImage() {
		String sdStatus = Environment.getExternalStorageState();
		// Nothing is deleted when external storage is not mounted.
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			return;
		}
		
		SDCardUtils.delAllFile(SDCardUtils.getCheckInFolderPath());
	}

	private void initListener() {
		mImgBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CheckInStepThree.this.finish();
			}
		});
	}

	@SuppressLint("NewApi")
	private void initVariable() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras or a checkin_time value, neither the time nor the member name is filled
		// in.
		if (bundle == null) {
			return;
		}
		String checkInTime = bundle.getString("checkin_time", null);
		
		if (checkInTime == null) {
			return;
		}
		
		mTxtCheckTime.setText("" + checkInTime);
		mTxtMembername.setText("" + GlobalVar.UserInfo.member_name);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_in_step_three_layout);
		ViewUtils.inject(this);
		
		initVariable();
		
		initListener();
		
		// Runs after the views are filled, so the screen shows even when the folder cannot be
		// cleared.
		clearCheckInImage();
	}
}
