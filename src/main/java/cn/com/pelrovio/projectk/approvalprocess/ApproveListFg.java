/*
 * Loads one of three approval lists from the server into a pull-to-refresh list and opens a detail
 * screen when a row is tapped. statue picks the endpoint, the id parameters and the JSON array
 * that is read. Pulling down asks for items newer than the first row and prepends them; pulling up
 * asks for items older than the last row and appends them. listDatas is the same list object the
 * adapter reads, so getListDatas and onActivityResult change it and then call
 * notifyDataSetChanged. A tap records the row index, and a RESULT_OK reply to request 100 removes
 * that row.
 */
package cn.com.pelrovio.projectk.approvalprocess;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.pelrovio.mobileoffice.act.R;
import cn.com.pelrovio.projectk.BaseFragActivity;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ApproveListFg extends Fragment implements View.OnClickListener{
	/**
	 * Selects the list kind, as listed in getListDatas' doc. It also decides which id serves as
	 * the paging cursor: flow_action_id for 0, flow_audit_id otherwise.
	 */
	private int statue = 0;

	private View mainView;
	/**
	 * Index in listDatas of the last tapped row, read back in onActivityResult.
	 */
	private int currentClickItem = 0;

	private PullToRefreshListView mListView;
	private ApproveListFgAdapter adapter;
	private AQuery mAq;

	List<ApvStatueBean> listDatas = new ArrayList<ApvStatueBean>();

	 /**
	  * A string resource id, shown as the page title in onCreateView.
	  */
	 private int titleTxt;
	 
	 
	 
	 public ApproveListFg(int statue,int titleTxt) {
			super();
			this.statue = statue;
			this.titleTxt=titleTxt;
		}

	/**
	 * 0 动态流程 1 待审批 2 已审批
	 * 
	 * 
	 * 
	 * @param maxid
	 * @param minid
	 */
	private void getListDatas(String maxid, String minid) {
		// At most one of maxid and minid is filled by the callers. Pull-down sends the first row's
		// id as the max, pull-up sends the last row's id as the min, and an empty list sends both
		// blank.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		if (statue == 0) {
			params.put("max_action_id", maxid);
			params.put("min_action_id", minid);
		} else {
			params.put("max_audit_id", maxid);
			params.put("min_audit_id", minid);
		}

		String url = "";
		if (statue == 0) {
			url = HttpAddress.APPROVALPROCESS_APPLYLIST;
		} else if (statue == 1) {
			url = HttpAddress.APPROVALPROCESS_AUDITLIST;
			params.put("active", "");
		} else {
			url = HttpAddress.APPROVALPROCESS_AUDITLIST;
			params.put("active", 1);
		}

		mAq.ajax(url, params, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String result, AjaxStatus status) {
				// Stops the refresh indicator before any checks, so it also ends on a network
				// failure or a parse error.
				mListView.onRefreshComplete();
				if (status.getCode() == 200) {
					Log.i("======APPROVALPROCESS_APPLYLIST======", result);
					try {
						JSONObject json = null;
						try {
							json = new JSONObject(result);
						} catch (JSONException e) {
							// If the body does not parse, its first character is dropped and
							// parsing is tried again. A second failure goes to the outer catch and
							// nothing is added.
							json = new JSONObject(result.substring(1));
						}

						if (json.getInt("code") == 0) {
							JSONArray array = null;
							if (statue == 0) {
								array = json.getJSONObject("data").getJSONArray(
										"action_list");
							} else if (statue == 1 || statue == 2) {
								array = json.getJSONObject("data").getJSONArray(
										"audit_list");
							}
							// The get* calls throw on a missing key, which ends the loop in the
							// outer catch. Beans added before that stay in listDatas, but
							// notifyDataSetChanged is skipped. The opt* calls fall back to 0 or an
							// empty string instead.
							for (int i = 0; i < array.length(); i++) {
								ApvStatueBean bean = new ApvStatueBean();
								JSONObject json2 = array.getJSONObject(i);

								Log.e("============", array.getString(i) + "     "
										+ json2.optString("flow_desc"));
								bean.setFlow_audit_id(json2.optInt("flow_audit_id"));
								bean.setTitle(json2.getString("title"));
								bean.setAdd_time(json2.getLong("add_time"));
								bean.setAdd_date(json2.getString("add_date"));
								bean.setFlow_id(json2.optInt("flow_id"));
								bean.setContent(json2.getString("content"));
								bean.setActive_name(json2.getString("active_name"));
								bean.setAudit_level(json2.getInt("audit_level"));
								bean.setFlow_action_id(json2
										.optInt("flow_action_id"));
								bean.setCurrent_audit_process(json2
										.getString("current_audit_process"));
								bean.setType_id(json2.getInt("type_id"));
								bean.setFlow_desc(json2.optString("flow_desc"));
								bean.setStatue(statue);
								bean.setFiles(json2.optString("files"));
								JSONObject member_id_info = json2
										.optJSONObject("member_id_info");
								// Rows without member_id_info keep a null member name, which the
								// adapter uses to hide the applicant fields.
								if (member_id_info != null) {
									bean.setMember_name(member_id_info
											.getString("member_name"));
									bean.setMember_position(member_id_info
											.getString("department_name")); // 部门
								}

								// current_audit_process_key
								JSONArray array2 = json2
										.getJSONArray("current_audit_process_key");
								// Keys keep the server's order, and the adapter walks them in that
								// order to read values out of current_audit_process.
								String[] keys = new String[array2.length()];
								for (int j = 0; j < keys.length; j++) {
									keys[j] = array2.getString(j);
								}
								bean.setCurrent_audit_process_key(keys);
								// A blank maxid means an initial or pull-up load, so rows go to
								// the end. Otherwise each row is inserted at index 0 in turn, so a
								// batch [a, b, c] ends up as c, b, a ahead of the old first row.
								if (maxid.equals("")) // 加载底部
								{
									listDatas.add(bean);
								} else { // 加载顶部
									listDatas.add(0, bean);
								}
							}

							adapter.notifyDataSetChanged();
						} else {
							ShowServiceMessage.Show(getActivity(),
									"" + json.getInt("code"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// A non-200 status leaves listDatas untouched and only shows the failure
					// background.
					mListView.setFailureLoadBg(R.drawable.pub_connectfailed, "网络加载失败,请尝试刷新!");
				}

			}
		});
	}

	private void initWidget() {

		mAq.id(R.id.to_menu).clicked(this);
		
		mListView = (PullToRefreshListView) mAq.id(R.id.public_listview)
				.getView();
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				// 加载头部数据
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The cursor is the first row's id. For example, with statue 1 and a first row
				// whose flow_audit_id is 57, the request sends max_audit_id 57 and a blank min.
				if (listDatas.size() > 0) {
					if (statue == 0) {
						getListDatas(listDatas.get(0).getFlow_action_id() + "",
								"");
					} else {
						getListDatas(listDatas.get(0).getFlow_audit_id() + "", "");
					}
				} else {
					getListDatas("", "");
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 加载底部数据
				if (listDatas.size() > 0) {
					if (statue == 0) {
						getListDatas("", listDatas.get(listDatas.size() - 1)
								.getFlow_action_id() + "");
					} else {
						getListDatas("", listDatas.get(listDatas.size() - 1)
								.getFlow_audit_id() + "");
					}
				} else {
					getListDatas("", "");
				}
			}
		});
		// The adapter receives listDatas itself, so rows added or removed here show after
		// notifyDataSetChanged.
		adapter = new ApproveListFgAdapter(getActivity(), listDatas);
		mListView.setAdapter(adapter);
		// Enters the refreshing state, which calls the refresh listener. With listDatas still
		// empty, either callback requests getListDatas with both ids blank.
		mListView.setRefreshing();
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				try {
					// The click position is one ahead of the listDatas index, so position 1 is
					// listDatas.get(0).
					int type_id = listDatas.get(position - 1).getType_id();
					// processMap maps type_id to an activity class name. An unmapped type or an
					// unknown class throws, and the catch shows a toast instead of opening a
					// screen.
					Class<?> class1 = Class.forName(Process2Activity.processMap
							.get(type_id));
					Intent intent = new Intent(getActivity(), class1);
					int flow_id = listDatas.get(position - 1).getFlow_id(); // 申请版的从服务起拿到的details的参数为flow_id
					int flow_audit_id = listDatas.get(position - 1).getFlow_audit_id(); // 待审批版用这个ID去取详情
					// Pending items (statue 1) load their details by flow_audit_id and the others
					// by flow_id, but both go under the flow_id key.
					intent.putExtra("flow_id", statue == 1 ? flow_audit_id : flow_id);
					intent.putExtra("ApvStatueBean", listDatas.get(position - 1));
					if (statue == 1) {
						intent.putExtra("isReplyable", true);
					} else {
						intent.putExtra("isReplyable", false);
					}
					// type_id 3 and 4 give the business trip screen its preview and normal modes,
					// and 5 and 6 give the entertainment screen its preview and normal modes.
					// Other types get no mode extra.
					if (type_id == 3) {
						intent.putExtra(Finance_BusinesTripAct.BUSINESSTRIPTYPE, Finance_BusinesTripAct.BUSINESSTRIP_PREVIEW);
					} else if (type_id == 4) {
						intent.putExtra(Finance_BusinesTripAct.BUSINESSTRIPTYPE, Finance_BusinesTripAct.BUSINESSTRIP);
					} else if (type_id == 6) {
						intent.putExtra(Finance_EntertainAct.ENTERTAINPTYPE, Finance_EntertainAct.ENTERTAIN);
					} else if (type_id == 5) {
						intent.putExtra(Finance_EntertainAct.ENTERTAINPTYPE, Finance_EntertainAct.ENTERTAIN_PREVIEW);
					}
					// Saved before the screen starts so that onActivityResult knows which row to
					// remove.
					currentClickItem = position - 1;
					startActivityForResult(intent, 100);

				} catch (Exception e) {
					Toast.makeText(getActivity(), "未录入表单，请到网页端申请",
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}

			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == 100) {
			// Removes the row at the index saved in onItemClick. Any other result code, or a
			// request code other than 100, leaves the list as it is.
			listDatas.remove(currentClickItem);
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.to_menu:
			((BaseFragActivity) getActivity()).showSlidmenuMenu();
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.approvalprocess_apv_byme, null);
		// mAq must wrap mainView before initWidget runs, because initWidget finds every view
		// through it.
		mAq = new AQuery(mainView);
		mAq.id(R.id.title_text).text(titleTxt);
		initWidget();
		return mainView;
	}
}
