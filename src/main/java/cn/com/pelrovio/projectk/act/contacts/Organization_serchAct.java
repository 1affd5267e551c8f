/*
 * A search screen for organisation members. The search button shows only while the search box has
 * text, and tapping it starts a progress dialog. It then posts the trimmed keywords and login
 * token to the search endpoint. The callback turns the reply's data array into Contacts_Org rows
 * and stretches the list view to fit them, up to the height the list had at first layout. Clearing
 * the box empties and collapses the list, and tapping a row opens PersonInfoAct for that member.
 */
package cn.com.pelrovio.projectk.act.contacts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.person.PersonInfoAct;
import cn.com.pelrovio.projectk.domain.Contacts_Org;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class Organization_serchAct extends Activity {
	ListView listview;
	Org_Addapter addapter;
	/**
	 * The adapter is built on this list, so the code changes it in place (clear, addAll) and then
	 * calls notifyDataSetChanged rather than assigning a new list.
	 */
	List<Contacts_Org> listdatas = new ArrayList<Contacts_Org>();
	AQuery aq;
	Button seartchBtn;
	Button back;
	EditText serch;

	/**
	 * The progress dialog must already be running when this is called, because the callback stops
	 * it on every path. The button's click handler starts it just before the call.
	 */
	private void seartchPerson() {

		Map<String, String> params = new HashMap<String, String>();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("keywords", serch.getText().toString().trim());
		// 此处功能指定接口
		params.put("source", "3");

		aq.ajax(HttpAddress.SEARTECH_PERSON, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String json,
							AjaxStatus status) {
						// The dialog is stopped before any check, so a null reply, an error code
						// or a parse failure still closes it.
						ProgressBar_util.stopProgressDialog();
						if (json == null) {
							Toast.makeText(Organization_serchAct.this,
									R.string.toast_public_connecterror,
									Toast.LENGTH_SHORT).show();
						} else {
							JSONObject allDatas;
							try {
								// A reply that fails to parse is retried once without its first
								// character. If that also fails, the outer catch logs it and the
								// list stays as it was.
								try {
									allDatas = new JSONObject(json);
								} catch (JSONException e) {

									allDatas = new JSONObject(
											json.substring(1));
								}
								// A nonzero code shows the server message for that code and
								// returns before the list is touched.
								if (allDatas.getInt("code") != 0) {
									ShowServiceMessage.Show(
											Organization_serchAct.this
													.getApplicationContext(),
											allDatas.getString("code"));
									return;
								}

								// A missing data array or any missing row field throws
								// JSONException before listdatas is cleared.
								JSONArray datas = allDatas.getJSONArray("data");
								// The list is replaced only after every row has been read,
								// so a reply without it leaves the current rows in place.
								List<Contacts_Org> rows = new ArrayList<Contacts_Org>();
								for (int i = 0; i < datas.length(); i++) {
									JSONObject data = datas.getJSONObject(i);
									Contacts_Org org = new Contacts_Org();
									org.setName(data.getString("member_name"));
									org.setIcon(data.getString("avatar"));
									org.setMobile(data.getString("mobile"));
									org.setMessage(data.getString("email"));
									org.setPosition_id(data
											.getInt("position_id"));
									org.setPosition(data
											.getString("position_name"));
									org.setTag(data.getString("member_id"));
									org.setNickname(data.getString("nickname"));
									org.setIshaschild(false);
									rows.add(org);
								}
								listdatas.clear();
								listdatas.addAll(rows);

								// An empty result clears the list and warns with a long toast.
								if (listdatas.size() == 0) {
									Toast.makeText(Organization_serchAct.this,
											R.string.contact_serchnobodys,
											Toast.LENGTH_LONG).show();
								}

								// The height is estimated per row as one divider plus 85 ×
								// public_dimen_dp pixels. For 3 rows with a 1px divider and a 2px
								// dimen, that is 3 + 3 × 170 = 513.
								int height = 0;
								height += listview.getDividerHeight()
										* listdatas.size();
								height += getResources()
										.getDimensionPixelSize(
												R.dimen.public_dimen_dp)
										* 85 * listdatas.size();

								// The cap is the height measured at first layout, so the list
								// never grows past its laid-out size and scrolls beyond that.
								if (height > initListViewHeitht) {
									listview.getLayoutParams().height = initListViewHeitht;
								} else {
									listview.getLayoutParams().height = height;
								}

								// A white background shows when there are results, and a
								// translucent dark one when the list is empty.
								if (listdatas.size() > 0) {
									contentView.setBackgroundColor(0xffffffff);
								} else {
									contentView.setBackgroundColor(Color
											.parseColor("#70000000"));

								}
								addapter.notifyDataSetChanged();

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

					}

				});

	}

	/**
	 * This is the inflated root, kept so the callback and text watcher can recolour the whole
	 * screen.
	 */
	private View contentView;
	/**
	 * This is the list's laid-out height, captured once in onGlobalLayout. It is 0 until that
	 * runs.
	 */
	private int initListViewHeitht;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aq = new AQuery(this);
		contentView = getLayoutInflater().inflate(
				R.layout.contact_serch, null);

		setContentView(contentView);

		listview = (ListView) findViewById(R.id.contacts_org_listview);
		// On the first layout pass the list's measured height is stored and the listener removes
		// itself so it runs once. The list is then set to height 0, so the screen starts with no
		// rows visible.
		listview.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						initListViewHeitht = listview.getMeasuredHeight();
						listview.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						listview.getLayoutParams().height = 0;
					}
				});
		addapter = new Org_Addapter(this, listdatas, listview, true);
		listview.setAdapter(addapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(Organization_serchAct.this,
						PersonInfoAct.class);
				// The row tag holds the member_id read from the search reply.
				intent.putExtra("UserID", listdatas.get(position).getTag());
				startActivity(intent);
			}
		});
		seartchBtn = (Button) findViewById(R.id.seartch_btn);
		seartchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProgressBar_util.startProgressDialog(Organization_serchAct.this);
				seartchPerson();
			}
		});
		serch = (EditText) findViewById(R.id.contacts_org_serch);
		serch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Non-empty text only reveals the button. Emptying the box clears the rows,
				// collapses the list, darkens the background and hides the button.
				if (s.length() > 0) {
					seartchBtn.setVisibility(View.VISIBLE);
				} else {
					contentView.setBackgroundColor(Color
							.parseColor("#70000000"));
					listdatas.clear();
					addapter.notifyDataSetChanged();
					listview.getLayoutParams().height = 0;
					seartchBtn.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// A tap on the use_to_lay view closes the screen.
		findViewById(R.id.use_to_lay).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Organization_serchAct.this.finish();
					}
				});

	}

}
