/*
 * Fragment that loads the department tree from the server and shows its top-level departments
 * through Org_Addapter. A pull-to-refresh, also started from onCreateView, calls getDepartment.
 * That method clears the static lists, posts the request and, in the callback, flattens the nested
 * "childs" arrays into listdata_department through getRecursiveDepartment. It then sends message
 * 1, and the handler picks the entries whose father tag is "-1" and installs a fresh adapter.
 * listviewLay is static and used by Org_Addapter, so onCreateView must have run before any
 * department is expanded.
 */
package cn.com.pelrovio.projectk.act.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseFragActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.Contacts_Org;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Organization extends Fragment {
	/**
	 * Container that Org_Addapter appends expanded sub-lists to; assigned in onCreateView.
	 */
	public static FrameLayout listviewLay;
	private List<Contacts_Org> listdata = new ArrayList<Contacts_Org>();
	public static List<Contacts_Org> listdata_department = new ArrayList<Contacts_Org>();
	public static List<Contacts_Org> listdata_menbers = new ArrayList<Contacts_Org>();
	EditText serch;
	PullToRefreshListView listview;
	String company_id;
	AQuery aq;
	ImageButton back;
	private View mainView;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message closes the progress dialog first, whatever its code.
			ProgressBar_util.stopProgressDialog();
			switch (msg.what) {
			case 1:
				listdata.clear();
				for (int i = 0; i < listdata_department.size(); i++) {
					Contacts_Org data = listdata_department.get(i);
					// Only entries built from the top level of the response carry father tag "-1",
					// so nested departments stay out of this list.
					if (data.getFather_tag().equals("-1"))
						listdata.add(data);
				}

				// A new adapter is built on each load, so expansion state and recorded sub-lists
				// from the previous adapter are dropped.
				Org_Addapter addapter = new Org_Addapter(getActivity(),
						listdata, listview.getRefreshableView(),true);
				listview.setAdapter(addapter);
				break;
			case 4:
				Toast.makeText(getActivity(),
						 R.string.toast_public_connecterror,
						Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(getActivity(),
						 R.string.toast_public_connecterror,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private void getDepartment() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", Login_util.getInstance().getToken(getActivity()));
		map.put("department_id", "0");
		map.put("source", "3");
		// Clearing before the request means a failed or unparsable response leaves the lists
		// empty.
		listdata_department.clear();
		listdata_menbers.clear();
		aq.ajax(HttpAddress.DEPARTMENT, map, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String json,
							AjaxStatus status) {
						listview.onRefreshComplete();
						if (null != json) {
							Log.e("=================", json);
							try {
								JSONObject obj = null;
								try {
									obj = new JSONObject(json);
								} catch (JSONException e) {
									// retry without the first character of the response
									obj = new JSONObject(json.substring(1));
								}
								// A non-zero code ends the callback after showing the server
								// message; no list update is posted.
								if (obj.getInt("code") != 0) {
									ProgressBar_util.stopProgressDialog();
									ShowServiceMessage.Show(getActivity(),
											obj.getString("code"));
									return;
								}

								JSONArray array = obj.getJSONArray("data");

								for (int i = 0; i < array.length(); i++) {
									JSONObject depar = array.getJSONObject(i);
									Contacts_Org contacts = new Contacts_Org();

									// Overwritten by every department, so after the loop it holds
									// the value from the last one.
									company_id = depar.getString("company_id");
									contacts.setFather_tag("-1");
									contacts.setTag(depar
											.getString("department_id"));
									contacts.setName(depar
											.getString("department_name"));
									contacts.setIshaschild(true);
									contacts.setDepartment_leader_name(depar
											.getString("department_leader_name"));
									contacts.setIs_department_member(depar
											.getInt("is_department_member"));
									contacts.setDeep_level(depar
											.getInt("deep_level"));
									JSONArray depars = depar
											.getJSONArray("childs");
									// Children are added before their parent because the recursion
									// runs before the add below; for one root with one child, the
									// list ends up as child, root.
									getRecursiveDepartment(
											depars,
									depar.getString("department_id"));
									listdata_department.add(contacts);
								}
								if (listdata_department.size() == 0) {
									listview.setFailureLoadBg(R.drawable.pub_fauseload_icon, "没有更多数据!");
								}
								// The list is handed to the UI through the handler instead of
								// being set here.
								handler.sendEmptyMessage(1);
								return;
							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else {
							listview.setFailureLoadBg(R.drawable.pub_connectfailed, "网络加载失败,请尝试刷新!");
						}
					}
				});
	}

	private void initWidget_Linsener() {
		serch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Scrolls the content up by the height of the search field's parent before opening
				// the search screen; onActivityResult scrolls it back for request 100.
				mainView.scrollTo(0, ((View)v.getParent()).getMeasuredHeight());
				Intent intent=new Intent();
				intent.setClass(getActivity(), Organization_serchAct.class);
				startActivityForResult(intent, 100);
			}
		});
	}
	

	/**
	 * Adds every department in depars and, depth first, all of its descendants to
	 * listdata_department, each tagged with its parent's department_id. A malformed entry is
	 * skipped on its own while the rest of the array is still read.
	 */
	public void getRecursiveDepartment(JSONArray depars, String tag) {
		for (int i = 0; i < depars.length(); i++) {
			try {
				JSONObject department = depars.getJSONObject(i);
				Contacts_Org contacts = new Contacts_Org();
				contacts.setFather_tag(tag);
				contacts.setTag(department.getString("department_id"));
				contacts.setName(department.getString("department_name"));
				contacts.setIshaschild(true);
				contacts.setDepartment_leader_name(department
						.getString("department_leader_name"));
				contacts.setIs_department_member(department
						.getInt("is_department_member"));
				contacts.setDeep_level(department.getInt("deep_level"));
				JSONArray childdepars = department.getJSONArray("childs");
				getRecursiveDepartment(childdepars,
						department.getString("department_id"));
				listdata_department.add(contacts);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode==100) {
			mainView.scrollTo(0, 0);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.contact_organization, container, false);
		aq = new AQuery(getActivity());
		TextView title=(TextView)view.findViewById(R.id.title_text);
		title.setText(R.string.contact_structure);
		listview = (PullToRefreshListView) view
				.findViewById(R.id.contacts_org_listview);
		listviewLay = (FrameLayout) view
				.findViewById(R.id.contacts_org_listview_lay);
		mainView = view.findViewById(R.id.contacts_org_main_sublay);
		serch = (EditText) view.findViewById(R.id.contacts_org_serch);
		back=(ImageButton)view.findViewById(R.id.contacts_org_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((BaseFragActivity)getActivity()).showSlidmenuMenu();
			}
		});
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getDepartment();
			}

		});
		// Clears any earlier adapter so the list starts empty until message 1 installs one.
		listview.setAdapter(null);
		// Puts the list into its refreshing state so the first load starts without a pull.
		listview.setRefreshing();
		initWidget_Linsener();
		return view;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// The lists are static and outlive the fragment, so they are emptied here.
		listdata_department.clear();
		listdata_menbers.clear();
	}
}
