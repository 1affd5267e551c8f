/*
 * Shows the list of new external contacts and reloads it whenever ContactOperationHelper notifies
 * its observers. onCreate sets things up in a fixed order: registration with the helper, view
 * lookup, the adapter with the first loadData, then listeners. loadData refills mNewContact in
 * place from the server. Tapping a row opens the details screen with that contact as a
 * Serializable extra.
 */
package cn.com.pelrovio.projectk.act.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.NewFriendsAdapter;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class NewFriendsActivity extends Activity implements Observer {

	private AQuery mAQuery;
	private TextView mTxtTitle;
	private View mViewBack;
	private View mProgressView;
	private ListView mListView;
	private NewFriendsAdapter mAdapter;
	private List<NewContact> mNewContact = new ArrayList<NewContact>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_friends_layout);

		// initView has to run before initData, because the first loadData uses mProgressView and
		// mListView.
		initVariable();
		initView();
		initData();
		initListener();
	}

	private void initData() {
		// The adapter is given this list, which loadData later clears and refills rather than
		// replacing.
		mAdapter = new NewFriendsAdapter(this, mNewContact);
		mListView.setAdapter(mAdapter);
		loadData();
	}

	private void initListener() {
		mViewBack.setOnClickListener(clickListener);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(NewFriendsActivity.this, ExternalContactDetailsNotAddActivity.class);
				intent.putExtra("new_contact", (Serializable) mNewContact.get(position));
				startActivity(intent);
			}
		});
	}

	private void initVariable() {
		mAQuery = new AQuery(this);
		ContactOperationHelper.getInstance().addObserver(this);
	}

	private void initView() {
		mProgressView = findViewById(R.id.progress_view);
		mViewBack = findViewById(R.id.head_left);
		mListView = (ListView) findViewById(R.id.listview);
		mTxtTitle = (TextView) findViewById(R.id.head_title);
		mTxtTitle.setText("新的联系人");
	}

	/**
	 * Requests external contacts with type 1 and hides the spinner on any reply. Only HTTP 200 is
	 * parsed. A parse failure, including one thrown by Gson in json2List, shows the same
	 * connection toast as a non-200 reply.
	 */
	private void loadData() {
		mProgressView.setVisibility(View.VISIBLE);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("token", Login_util.getInstance().getToken(this));
		param.put("type",1);
		mAQuery.ajax(HttpAddress.GET_EXTERNAL_CONTACT, param, String.class, new AjaxCallback<String>() {
			public void callback(String url, String json, AjaxStatus status) {
				super.callback(url, json, status);
				mProgressView.setVisibility(View.GONE);
				if (status.getCode() == 200) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(json);
						// A non-zero code leaves the current list untouched and shows the server
						// message for that code.
						if (jsonObject.getInt("code") == 0) {
							List<NewContact> list = NewContact.json2List(jsonObject.getString("data"));
							mNewContact.clear();
							mNewContact.addAll(list);
							mAdapter.notifyDataSetChanged();
						} else {
							ShowServiceMessage.Show(NewFriendsActivity.this, jsonObject.getString("code"));
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(NewFriendsActivity.this, R.string.error_connect, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(NewFriendsActivity.this, R.string.error_connect, Toast.LENGTH_LONG).show();
				}
			};
		});
		
	}

	/**
	 * Dispatches on view id; only head_left is handled, and it closes the activity.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.head_left:
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Removes both this activity and the adapter from the helper's observers, so neither is
		// notified after the screen is destroyed.
		ContactOperationHelper.getInstance().deleteObserver(this);
		ContactOperationHelper.getInstance().deleteObserver(mAdapter);
		super.onDestroy();
	}

	@Override
	public void update(Observable observable, Object data) {
		// Any notification from the helper triggers a full reload; neither argument is used.
		loadData();
	}
}
