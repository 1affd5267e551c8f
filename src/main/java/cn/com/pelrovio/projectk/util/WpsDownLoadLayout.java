/*
 * A banner that offers the app at ApkDownUrl.WPS for download and can hide itself. Both
 * constructors inflate the layout into this view and then wire it up. If the stored flag says the
 * prompt was turned off, the banner hides at once and no listeners are set. Tapping the banner
 * opens a download dialog, and tapping the close control opens a dialog whose first choice stores
 * the flag permanently. Every other choice hides only this instance, so the banner returns the
 * next time it is created.
 */
package cn.com.pelrovio.projectk.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.pelrovio.mobileoffice.act.R;
import cn.com.pelrovio.projectk.http.ApkDownUrl;

import com.example.androidwidgetlibrary.dialog.M_Dialog;

public class WpsDownLoadLayout extends LinearLayout {

	public WpsDownLoadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With a non-null root, inflate attaches the layout to this view and returns this view.
		// mMainView is therefore the banner itself, and its click listener covers the whole
		// banner.
		mMainView = LayoutInflater.from(context).inflate(
				R.layout.pub_wps_download_layout, this);	
		initWidget();
	}

	public WpsDownLoadLayout(Context context) {
		super(context);
		mMainView = LayoutInflater.from(context).inflate(
				R.layout.pub_wps_download_layout, this);	
		initWidget();
	}

	View mMainView;

	private void initWidget() {
		if(UserPreferenceUtil.getInstance().getIsWpsDownloaded(getContext())){
			setVisibility(View.GONE);
		}else{
			mMainView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					final M_Dialog dialog = new M_Dialog(getContext());
					dialog.setMessage("最佳安卓办公软件，个人版永久免费，体积小、速度快；独有手机阅读模式，字体清晰翻页流畅；完美支持微软Office、PDF等23种文档格式；文档漫游功能，让你离开电脑一样办公！");
					dialog.setOK("立即下载", new M_Dialog.M_DialogClick() {
						
						@Override
						public void click(Dialog dialog, View v) {
							// Opens the download URL with ACTION_VIEW, so whichever app handles
							// the link takes over. The banner is then hidden without storing the
							// flag.
							final Uri uri=Uri.parse(ApkDownUrl.WPS);
							final Intent intent=new Intent(Intent.ACTION_VIEW, uri);
							getContext().startActivity(intent);
							dialog.dismiss();
							setVisibility(View.GONE);
						}
					});
					dialog.setCancel("暂不下载", new M_Dialog.M_DialogClick() {
						
						@Override
						public void click(Dialog dialog, View v) {
							dialog.dismiss();
							setVisibility(View.GONE);
						}
					});
					dialog.show();
				}
			});
			// The close control has its own listener, so a tap on it opens this dialog rather than
			// the download one.
			mMainView.findViewById(R.id.pub_wps_download_undisplay).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final M_Dialog dialog = new M_Dialog(getContext());
					dialog.setMessage("你可以点击不再提醒永久关闭该下载提示!");
					dialog.setOK("不再提醒", new M_Dialog.M_DialogClick() {
						
						@Override
						public void click(Dialog dialog, View v) {
							dialog.dismiss();
							UserPreferenceUtil.getInstance().setWpsDownloaded(getContext());
							setVisibility(View.GONE);
						}
					});
					dialog.setCancel("直接关闭", new M_Dialog.M_DialogClick() {
						
						@Override
						public void click(Dialog dialog, View v) {
							dialog.dismiss();
							setVisibility(View.GONE);
						}
					});
					dialog.show();
				}
			});
		}
	}
}
