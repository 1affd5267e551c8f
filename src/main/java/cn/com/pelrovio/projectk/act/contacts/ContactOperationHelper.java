/*
 * Sends contact-request operations (add, agree, refuse) to the server through one shared instance
 * and tells java.util.Observable observers when one succeeds. Each public method builds its
 * parameters with the login token and passes them to request. request posts them and hides the
 * progress dialog; on response code 0 it calls setChanged, then notifyObservers with the
 * operation's Type, so observers can tell which action finished. Failures show a toast or the
 * server's message and notify nobody.
 */
package cn.com.pelrovio.projectk.act.contacts;

import android.content.Context;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ProgressDialogUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.Observable;

import org.json.JSONObject;

public class ContactOperationHelper extends Observable {
	private static ContactOperationHelper mHelper;

	/**
	 * Passed as the notifyObservers argument to identify which operation succeeded.
	 */
	public static enum Type {
		agree, refuse, add
	}

	private ContactOperationHelper() {

	}

	/**
	 * Created lazily on first call; the second null check inside the lock stops two threads from
	 * both creating an instance.
	 */
	public static ContactOperationHelper getInstance() {
		if (mHelper == null) {
			synchronized (ContactOperationHelper.class) {
				if (mHelper == null) {
					mHelper = new ContactOperationHelper();
				}
			}
		}
		return mHelper;
	}

	private void request(final Context context,
			HashMap<String, Object> hashMap, String url, final Type type) {
		AQuery aQuery = new AQuery(context);

		aQuery.ajax(url, hashMap, String.class, // 返回类型
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String json,
							AjaxStatus status) {
						super.callback(url, json, status);
						ProgressDialogUtils.hideProgress();
						if (status.getCode() != 200) {
							Toast.makeText(context, R.string.error_connect,
									Toast.LENGTH_LONG).show();
							return;
						}
						try {
							JSONObject jsonObject = new JSONObject(json);
							int code = jsonObject.getInt("code");
							if (code == 0) {
								// Without setChanged, Observable.notifyObservers returns without
								// calling any observer.
								setChanged();
								notifyObservers(type);
							} else {
								ShowServiceMessage.Show(context,
										jsonObject.getString("code"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
	}

	// 添加外部联系人
	public void add(int company_id, final int member_id, Context context) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token",
				Login_util.getInstance().getToken(context));
		params.put("member_id", member_id);
		params.put("company_id", company_id);
		request(context, params, HttpAddress.ADD_EXTERNAL_CONTACT, Type.add);

	}

	// 同意添加请求
	public void agree(final int member_id, final Context context) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token",
				Login_util.getInstance().getToken(context));
		params.put("member_id", member_id);
		// agree and refuse hit the same address and differ only by type: 0 here, 1 in refuse.
		params.put("type", 0);
		request(context, params, HttpAddress.CONTACT_AGREE_OR_CANCEL,
				Type.agree);

	}

	// 不同意添加请求
	public void refuse(final int member_id, final Context context) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token",
				Login_util.getInstance().getToken(context));
		params.put("member_id", member_id);
		params.put("type", 1);
		request(context, params, HttpAddress.CONTACT_AGREE_OR_CANCEL,
				Type.refuse);

	}

}
