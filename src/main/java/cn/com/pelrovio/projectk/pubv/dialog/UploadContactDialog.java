/*
 * Asks whether to upload the phone's contacts. The positive button reads them with
 * readPhoneContacts and posts them in one AQuery request; the negative button records 0 through
 * Cakecontrol. The request's callback runs later with the Context captured at click time. It
 * stores the uploaded count only when the server's code is 0.
 */
package cn.com.pelrovio.projectk.pubv.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.memberselect.Cakecontrol;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 询问是否上传手机通讯录。上传时读出手机里的联系人（姓名和号码），以
 * contact_data=[{member_name, mobile}] 发给服务器，成功后把条数记进 Cakecontrol.setContactCount；
 * 选“以后再说”记为 0。首页只在从未记过（-1）时询问，通讯录页在 -1 或 0 时都会再问。
 */
public class UploadContactDialog extends DialogFragment {

	/** 上传手机通讯录的地址 */
	private static final String UPLOAD_CONTACT = HttpAddress.GL_ADDRESS + "api/contacts/upload_contact";

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity()).setTitle(R.string.prompt)
				.setMessage(R.string.upload_contact_message)
				.setPositiveButton(R.string.upload_contact_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The contact query runs right here, before the request is sent, on the
						// thread handling the click.
						uploadContacts(getActivity());
					}
				}).setNegativeButton(R.string.upload_contact_later, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Cakecontrol.setContactCount(getActivity(), 0);
					}
				}).create();
	}

	private static void uploadContacts(final Context context) {
		// final so the callback can store contacts.length() as the count. That counts numbers, not
		// people, so one person with two numbers counts twice.
		final JSONArray contacts = readPhoneContacts(context);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(context));
		params.put("source", "3");
		// The whole array is sent as one string field, e.g.
		// [{"member_name":"A","mobile":"138..."}]. An empty phone book sends [].
		params.put("contact_data", contacts.toString());
		new AQuery(context).ajax(UPLOAD_CONTACT, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				// A null body means the request itself failed. Nothing is stored, so the prompt
				// can appear again.
				if (json == null) {
					Toast.makeText(context, R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					// Removes byte-order-mark characters, which JSONObject would otherwise reject
					// as text before the opening brace.
					JSONObject jsonObject = new JSONObject(json.replace("\ufeff", ""));
					if (jsonObject.getInt("code") == 0) {
						Cakecontrol.setContactCount(context, contacts.length());
						Toast.makeText(context, R.string.upload_contact_success, Toast.LENGTH_SHORT).show();
					} else {
						// Any nonzero code is passed on as a string, and the count is left
						// unchanged.
						ShowServiceMessage.Show(context, jsonObject.getString("code"));
					}
				} catch (JSONException e) {
					// A body that is not JSON or has no code is only logged. There is no toast and
					// nothing is stored.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 手机里每个号码一项，没有号码的联系人跳过
	 */
	private static JSONArray readPhoneContacts(Context context) {
		JSONArray contacts = new JSONArray();
		ContentResolver resolver = context.getContentResolver();
		// Queries the phone-number table, so each row is one number with its contact's display
		// name. Column 0 is the name and column 1 the number, matching the projection order.
		Cursor cursor = resolver.query(Phone.CONTENT_URI, new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null,
				null, null);
		if (cursor == null) {
			return contacts;
		}
		try {
			while (cursor.moveToNext()) {
				String number = cursor.getString(1);
				if (number == null || number.equals("")) {
					continue;
				}
				JSONObject contact = new JSONObject();
				contact.put("member_name", cursor.getString(0));
				contact.put("mobile", number);
				contacts.put(contact);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Closed in finally, so the cursor is released even when a JSONException stops the
			// loop.
			cursor.close();
		}
		return contacts;
	}
}
