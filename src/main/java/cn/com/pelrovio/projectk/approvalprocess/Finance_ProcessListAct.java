/*
 * Lists the finance approval flow types that the server returns, and opens the matching form when
 * one is tapped. A pull-to-refresh listener calls getListDatas, which rebuilds listDatas from the
 * response's flow_list and tells the adapter. The tap handler uses the same list to choose the
 * target activity by type_id and to fill the Intent extras that forms such as Finance_PersonelAct
 * read.
 */
package cn.com.pelrovio.projectk.approvalprocess;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.pelrovio.mobileoffice.act.R;
import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Finance_ProcessListAct extends BaseActivity
{
	private PullToRefreshListView mListView;
	private AQuery mAq;
	private GdvAddapter adapter;
	public static final int PROCESS_FINANCE = 0;
	public static final int PROCESS_PERSONEL = 0;
	public static final String PROCESSNAME = "ProcessCategory";
	private List<ApvProcessListBean> listDatas = new ArrayList<ApvProcessListBean>();

	/**
	 * The request sends the login token and source "3".
	 */
	private void getListDatas() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("source", "3");
		mAq.ajax(HttpAddress.APPROVALPROCESS_FINANCELIST, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				// The refresh spinner stops first, whatever the outcome.
				mListView.onRefreshComplete();
				if (status.getCode() == 200) {
					Log.i("======APPROVALPROCESS_FINANCELIST======", json);
					try {
						JSONObject jObject;
						try {
							jObject = new JSONObject(json);

						}
						catch (JSONException e) {
							jObject = new JSONObject(json.substring(1));
						}
						int code = jObject.getInt("code");
						if (code == 0) {
							// The old rows are cleared only after a success code, so a failed
							// request keeps the previous list on screen.
							listDatas.clear();
							JSONObject jObject2 = jObject.getJSONObject("data");
							JSONArray jsonArray = jObject2.getJSONArray("flow_list");
							for (int i = 0; i < jsonArray.length(); i++) {
								ApvProcessListBean bean = new ApvProcessListBean();
								JSONObject jsonFlow = jsonArray.getJSONObject(i);
								bean.setTitle(jsonFlow.getString("title"));
								bean.setType_id(jsonFlow.getInt("type_id"));
								bean.setFlow_id(jsonFlow.getInt("flow_id"));
								// files and content are optional through optString. The other
								// fields use getString/getInt, so a missing key throws and ends
								// parsing in the catch below.
								bean.setFiles(jsonFlow.optString("files"));
								bean.setContent(jsonFlow.optString("content"));
								bean.setCurrent_audit_process(jsonFlow.getString("audit_process"));

								JSONArray jsonProcessArray = jsonFlow.getJSONArray("audit_process_key");
								String[] strKey = new String[jsonProcessArray.length()];
								for (int j = 0; j < strKey.length; j++) {
									strKey[j] = jsonProcessArray.getString(j);
								}
								bean.setCurrent_audit_process_key(strKey);
								listDatas.add(bean);
							}
							adapter.notifyDataSetChanged();

						} else {
							ShowServiceMessage.Show(getActivity(), code + "");
						}

					}
					catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					mListView.setFailureLoadBg(R.drawable.pub_connectfailed, "网络加载失败,请尝试刷新!");
				}
			}
		});
	}

	private void initWidget() {
		mListView = (PullToRefreshListView) findViewById(R.id.public_listview);
		adapter = new GdvAddapter();
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// The click position is reduced by one before indexing listDatas, so position
					// 1 opens entry 0.
					int type_id = listDatas.get(position - 1).getType_id();
					// The target class name comes from Process2Activity.processMap by type_id. A
					// type with no mapping makes this throw, which lands in the catch and shows
					// the "apply on the web page" toast.
					Intent intent = new Intent(getActivity(), Class.forName(Process2Activity.processMap.get(type_id)));
					intent.putExtra("ApvProcessListBean", (Serializable) listDatas.get(position - 1));
					intent.putExtra("flow_id", listDatas.get(position - 1).getFlow_id());
					intent.putExtra("type_id", type_id);
					intent.putExtra("title", listDatas.get(position - 1).getTitle());

					// Types 3 and 4 open the business-trip form in preview or normal mode, and 6
					// and 5 open the entertainment form in normal or preview mode.
					if (type_id == 3) {
						intent.putExtra(Finance_BusinesTripAct.BUSINESSTRIPTYPE, Finance_BusinesTripAct.BUSINESSTRIP_PREVIEW);
					} else if (type_id == 4) {
						intent.putExtra(Finance_BusinesTripAct.BUSINESSTRIPTYPE, Finance_BusinesTripAct.BUSINESSTRIP);
					} else if (type_id == 6) {
						intent.putExtra(Finance_EntertainAct.ENTERTAINPTYPE, Finance_EntertainAct.ENTERTAIN);
					} else if (type_id == 5) {
						intent.putExtra(Finance_EntertainAct.ENTERTAINPTYPE, Finance_EntertainAct.ENTERTAIN_PREVIEW);
					}
					startActivity(intent);
				}
				catch (Exception e) {
					Toast.makeText(getActivity(), "未录入表单，请到网页端申请", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}

			}
		});
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getListDatas();
			}
		});
		// Puts the list into its refreshing state when the screen opens, which drives the first
		// load through the same refresh listener.
		mListView.setRefreshing();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.approvalprocess_list);
		super.onCreate(savedInstanceState);
		setTitle(R.string.approveprocess_start_new_finance);
		mAq = new AQuery(getActivity());
		initWidget();
	}

	class GdvAddapter extends BaseAdapter{

		@Override
		public int getCount() {
			return listDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return listDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Recycles convertView when one is given and sets only the title text on it.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.dayweekly_adapter_item, null);
			}
			AQuery aq = new AQuery(convertView);
			ApvProcessListBean bean = listDatas.get(position);
			aq.id(R.id.listitem_name).text(bean.getTitle());
			return convertView;
		}

	}
}
