/*
 * Base screen for activities that share a title bar. onCreate registers the activity with
 * ActivityManager and looks up the left button, the right button and the title text, which the
 * setters below then configure; onDestroy unregisters the activity. The lookups run right after
 * super.onCreate, so a subclass must have set its content view before it calls super, or the
 * fields stay null. It also wraps the progress dialog, screen size and simple navigation helpers.
 */
package cn.com.pelrovio.projectk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.pelrovio.mobileoffice.act.R;
import cn.com.pelrovio.projectk.service.ActivityManager;

import com.example.androidwidgetlibrary.dialog.ProgressBar_util;

public class BaseActivity extends FragmentActivity {

	ImageButton Ibt_TitleL;
	ImageButton Ibt_TitleR;
	public TextView tv_Title;

	/**
	 * Default back behaviour: hides any soft keyboard for the button's window, then finishes the
	 * activity.
	 */
	private void setDefaultLeftClick() {
		Ibt_TitleL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(Ibt_TitleL.getWindowToken(), 0);
				finish();
			}
		});
	}

	public void dismissProgressDialog() {
		ProgressBar_util.stopProgressDialog();
	}

	protected void finish_all() {
		ActivityManager.getInstant().finishAll();
	}

	protected void finish_all(Activity ac) {
		ActivityManager.getInstant().finishAll(ac);
	}

	public BaseActivity getActivity() {
		return this;
	}

	/**
	 * Reads the default display's metrics and returns {width, height} in pixels; for example, a
	 * 1080x1920 screen gives [1080, 1920].
	 */
	public int[] getSCREEN() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(dm);
		int width = dm.widthPixels;// 窗口的宽度
		int height = dm.heightPixels;// 窗口高度
		return new int[] { width, height };
	}

	public TextView getTitleTextView() {
		return tv_Title;
	}

	/**
	 * INVISIBLE rather than GONE keeps the button's space in the layout.
	 */
	public void hideRightButton() {
		Ibt_TitleR.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstant().saveActivity(this);
		Ibt_TitleL = (ImageButton) findViewById(R.id.title_left);
		Ibt_TitleR = (ImageButton) findViewById(R.id.title_right);
		tv_Title = (TextView) findViewById(R.id.title_text);
		// The default finish-on-click is wired only when the layout contains the left title
		// button.
		if(Ibt_TitleL != null){
			setDefaultLeftClick();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.getInstant().removeActivity(this);
	}

	/**
	 * Replaces the default finish listener, and shows the button again even if it was hidden
	 * earlier.
	 */
	public void setLeftButtonListener(int image, View.OnClickListener listener) {
		Ibt_TitleL.setVisibility(View.VISIBLE);
		Ibt_TitleL.setImageResource(image);
		Ibt_TitleL.setOnClickListener(listener);
	}

	public void setLeftButtonVisible(int vib) {
		Ibt_TitleL.setVisibility(vib);

	}

	public void setRightButtonListener(int image, View.OnClickListener listener) {
		Ibt_TitleR.setVisibility(View.VISIBLE);
		Ibt_TitleR.setImageResource(image);
		Ibt_TitleR.setOnClickListener(listener);
	}

	@Override
	public void setTitle(int resId) {
		tv_Title.setText(resId);
	}

	public void setTitle(String str) {
		tv_Title.setText(str);
	}

	/**
	 * Null or empty text falls back to the dialog variant that takes no message.
	 */
	public void showProgreessDialog(String string) {
		if (string != null && !string.equals(""))
			ProgressBar_util.startProgressDialog(this, string);
		else
			ProgressBar_util.startProgressDialog(this);

	}

	protected void turnToActivity(Class<?> cls) {
		Intent i = new Intent();
		i.setClass(BaseActivity.this, cls);
		startActivity(i);
	}
}
