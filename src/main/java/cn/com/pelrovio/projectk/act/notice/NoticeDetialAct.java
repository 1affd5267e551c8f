/*
 * Shows one announcement: onCreate fills title, publisher and date from the serialized list bean
 * in the intent, then posts the announcement id with the login token to the content endpoint while
 * a progress dialog is shown. The AQuery callback parses the reply, keeps the HTML in Content and
 * signals the main-thread handler with a message code; the handler closes the dialog and either
 * shows an error toast or loads the HTML into the WebView. After each page finishes, a script is
 * injected that makes every img call back into the imagelistner bridge, which loads the tapped
 * image's src in the same WebView.
 */
package cn.com.pelrovio.projectk.act.notice;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.Noticeslist_bean;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.NotificationUtil;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告详情的Activity
 * 
 */
@SuppressLint("JavascriptInterface")
public class NoticeDetialAct extends BaseActivity {
	public static final int NOTICE_DETIAL_APP_ID = 1000;
	AQuery aq;
	/**
	 * HTML body of the announcement, written by the network callback before it sends message 1 and
	 * read by the handler when it fills the WebView.
	 */
	String Content;
	WebView webV;
	
	// 注入js函数监听  
	private void addImageClickListner() {
	// 这段js函数的功能就是，遍历所有的img几点，并添加onclick函数，在还是执行的时候调用本地接口传递url过去
		webV.loadUrl("javascript:(function(){"
		+ "var objs = document.getElementsByTagName(\"img\"); "
		+ "for(var i=0;i<objs.length;i++)  " + "{"
				+ "    objs[i].onclick=function()  " + "    {  "
				+ "        window.imagelistner.openImage(this.src);  " + "    }  "
				+ "}" + "})()");
	}
	
	/**
	 * The result is reported as a message code: 4 when no response arrived, 5 when the JSON cannot
	 * be read or lacks the expected fields, and 1 once Content is set. A non-zero server code
	 * instead stops the dialog here and shows the server message for that code.
	 */
	private void getNoitifyDetial(String announceId) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", Login_util.getInstance().getToken(getActivity()));
		map.put("source", "3");
		map.put("announce_id", announceId);
		aq.ajax(HttpAddress.ANNOUCE_CONTENT, map, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						if (object == null) {
							handler.sendEmptyMessage(4);

						} else {
							JSONObject json;
							Log.i("====ANNOUCE_CONTENT===", object.toString());
							try {
								try {
									json = new JSONObject(object);
								} catch (JSONException e) {
									// If the raw text does not parse, it is parsed again without
									// its first character, for replies that carry one extra
									// leading character.
									json = new JSONObject(object.substring(1));

								}
								if (json.getInt("code") != 0) {
									ProgressBar_util.stopProgressDialog();
									ShowServiceMessage.Show(getActivity(),json.getInt("code")+"");
									return;
								} else {
									JSONObject data=json.getJSONObject("data");
									Content=data.getString("content");
									handler.sendEmptyMessage(1);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Log.e("===========", e.toString());
								handler.sendEmptyMessage(5);
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
								Log.e("===========", e.toString());
							}

						}
					}
				});
	}
	
	public class JavascriptInterface{
		
		@android.webkit.JavascriptInterface
		public void openImage(final String img){
			// JavaScript bridge calls arrive on a background thread, so loading the URL is posted
			// to the WebView's own thread.
			webV.post(new Runnable() {
				@Override
				public void run() {
					webV.loadUrl(img);
				}
			});
		}
	}
	
	
	
	
	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.notice_detial);
		super.onCreate(savedInstanceState);
		setTitle(R.string.main_center_notice);
		aq = new AQuery(this);
		Noticeslist_bean model = (Noticeslist_bean) getIntent()
				.getSerializableExtra("NoticeBean");
		aq.id(R.id.notice_detial_title).getTextView().setText(model.getTitle());
		if (model.getMember_id_info() == null) {
			aq.id(R.id.notice_detial_publisher).text(getString(R.string.notice_publisher)
					+ ":" + getIntent().getStringExtra("sendMemberName"));
		} else {
			aq.id(R.id.notice_detial_publisher).text(getString(R.string.notice_publisher)
					+ ":" + model.getMember_id_info().getMember_name());
		}
		aq.id(R.id.notice_detial_time).getTextView().setText(model.getCreate_date());
		//webview代替tv
		webV = (WebView)findViewById(R.id.notice_detial_content);
		webV.getSettings().setDefaultTextEncodingName("UTF-8");//设置编码
		webV.getSettings().setJavaScriptEnabled(true);
		 // 添加js交互接口类，并起别名 imagelistner；4.2以下页面能调用它的所有公开方法，不添加
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webV.addJavascriptInterface(new JavascriptInterface(), "imagelistner");
		}
		webV.setWebViewClient(new MyWebViewClient());
		//load data
		ProgressBar_util.startProgressDialog(this);
		getNoitifyDetial(model.getAnnounce_id());
		
		NotificationUtil.getInstance(this).clearGongGaoNotification();
	}
	private class MyWebViewClient extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().setJavaScriptEnabled(true); //支持javascript
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			view.getSettings().setJavaScriptEnabled(true); //支持javascript
			
			// html加载完成之后，添加监听图片的点击js函数
			super.onPageFinished(view, url);
			// This runs after every load, including image pages opened by openImage, so the
			// onclick handlers are attached again to whatever page is now shown.
			addImageClickListner();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
		

		
	}
	private Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			// The dialog is stopped for every message before its code is handled.
			ProgressBar_util.stopProgressDialog();
			switch (msg.what) {
			case 4:
				
				Toast.makeText(getApplicationContext(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
				break;
			case 5:
				
				Toast.makeText(getApplicationContext(), R.string.toast_login_loginfalse, Toast.LENGTH_SHORT).show();
				break;
			case 1://刷新ui
			
				// The base URL and history URL are empty; loading this HTML fires onPageFinished,
				// which installs the image click script.
				webV.loadDataWithBaseURL("", Content, "text/html", "UTF-8", "");
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		   // Back first undoes image navigation inside the WebView; only when there is no history
		   // does it close the activity as usual.
		   if (keyCode == KeyEvent.KEYCODE_BACK && webV.canGoBack()) {
			   webV.goBack();
	           return true;
	       }
	       return super.onKeyDown(keyCode, event);
	}
}
