/*
 * Base for the study screens. It extends the main app's BaseActivity, and in onCreate it creates
 * an AQuery bound to this activity and an HttpUtils that subclasses use for requests. debug logs
 * under the concrete subclass's simple name.
 */
package cn.com.bc.pk.sd;

import android.os.Bundle;
import android.util.Log;

import com.androidquery.AQuery;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;

/**
 * 学习模块界面的基类：标题栏、进度框等沿用主程序的 BaseActivity，
 * 另备好模块请求用的 AQuery、HttpUtils 和图片加载的 BitmapUtils。
 */
public class BaseActivity extends cn.com.pelrovio.projectk.BaseActivity {

	protected AQuery mAQuery;
	protected BitmapUtils mBitmapUtils;
	protected HttpUtils mHttpUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAQuery = new AQuery(this);
		mHttpUtils = new HttpUtils();
	}

	protected void debug(String msg) {
		Log.d(getClass().getSimpleName(), msg);
	}
}
