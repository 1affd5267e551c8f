/*
 * Tells the server that the messages of one module and one type have been read. A single lazily
 * created instance holds an AQuery bound to the application context. update reads the current
 * token from Login_util at call time and posts the form fields asynchronously. The empty callback
 * ignores both the response and failures.
 */
package cn.com.pelrovio.projectk.util;

import android.content.Context;

import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * 打开某个模块的页面时，把该模块（app_id）某一类（type_id）的消息在服务器上标为已读，
 * 首页消息流里这些消息的未读标记随之消失。回复不影响界面，不做处理。
 */
public class MessageUpdateUtil {

	/** 按模块和消息类型标记已读的地址 */
	private static final String MESSAGE_UPDATE = HttpAddress.GL_ADDRESS + "api/message/update";

	private static MessageUpdateUtil instance;
	private AQuery mAQuery;
	private Context mContext;

	private MessageUpdateUtil(Context context) {
		// Using the application context keeps the static instance from holding the first caller's
		// activity alive.
		mContext = context.getApplicationContext();
		mAQuery = new AQuery(mContext);
	}

	/**
	 * Synchronized so that two threads calling at once cannot create two instances. Once the
	 * instance exists, later context arguments are ignored.
	 */
	public static synchronized MessageUpdateUtil getInstance(Context context) {
		if (instance == null) {
			instance = new MessageUpdateUtil(context);
		}
		return instance;
	}

	public void update(int appId, int messageType) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(mContext));
		// source and version are sent as fixed strings, while appId and messageType go as numbers
		// in the same form.
		params.put("source", "3");
		params.put("version", "21");
		params.put("app_id", appId);
		params.put("type_id", messageType);
		// The request runs asynchronously and the callback does nothing, so update returns at once
		// and neither success nor failure reaches the caller.
		mAQuery.ajax(MESSAGE_UPDATE, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String json, AjaxStatus status) {
			}
		});
	}
}
