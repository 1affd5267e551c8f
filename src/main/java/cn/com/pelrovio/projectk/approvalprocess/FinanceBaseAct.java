/*
 * Abstract base for approval form screens that either start a new request or show an existing one
 * inside a ListenerBlocker container. onCreate looks up that container first, so a layout holding
 * R.id.main_view must already be set when it runs. It then branches on the "ApvStatueBean" extra.
 * With the extra, it blocks the container, adds a progress placeholder, fetches the detail and
 * disables the title. Without it, it adds a project row and fetches the project list. groups and
 * projectID are shared by the picker dialog and getRequestparams.
 */
package cn.com.pelrovio.projectk.approvalprocess;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelrovio.mobileoffice.act.R;
import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.Contacts_Group;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.dialog.ListItemDialog;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class FinanceBaseAct extends BaseActivity {
	AQuery mAq;
	ProgressBar projectProgess;
	TextView textProjectName;
	/**
	 * Filled only by getGroups. Its positions line up with the picker's items, and it stays empty
	 * while an existing record is shown.
	 */
	private List<Contacts_Group> groups = new ArrayList<Contacts_Group>();
	/**
	 * 0 means no project group; getRequestparams sends 0 until a group is picked.
	 */
	private int projectID = 0;
	/**
	 * Built lazily by showProjectList and reset to null after each group reload, so the next open
	 * rebuilds it from the new list.
	 */
	ListItemDialog listDialog;
	ListenerBlocker contentView;
	ApvProcessListBean listbean;
	ApvStatueBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initWidget();
		mAq = new AQuery(getActivity());
		listbean = (ApvProcessListBean) getIntent().getSerializableExtra(
				"ApvProcessListBean");
		bean = (ApvStatueBean) getIntent().getSerializableExtra(
				"ApvStatueBean");
		if (bean != null) {
			contentView.setBlock();
			addProgress();
			getProcessDetial();
			mAq.id(R.id.title_edi_text).enabled(false);
		} else {
			// Until the group list arrives, groups is empty, so a tap on the row shows the
			// not-found toast.
			addProjectItem("无项目组");
			getGroups();
		}
		mAq.id(R.id.title_edi_text).visibility(View.VISIBLE);
	}

	private void addProgress() {
		View progressitem = getLayoutInflater().inflate(
				R.layout.approvalprocess_finances_progress, null);
		progressitem.setTag("progress");
		// The height is the second value of GlobalVar.getSCREEN minus 50 times GlobalVar.getPx,
		// truncated to int. For example, 1920 with a factor of 3 gives 1920 - 150 = 1770.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (GlobalVar.getSCREEN(getActivity())[1] - 50
						* GlobalVar.getPx(getActivity())));
		contentView.addView(progressitem, 0, lp);
	}

	/**
	 * Inserts the row at index 0, above the content already in the container. Both callers pass a
	 * non-empty name, so the spinner is hidden as soon as the row appears.
	 */
	private void addProjectItem(String string) {
		View projectitem = getLayoutInflater().inflate(
				R.layout.approvalprocess_finance_item, null);
		TextView textProjectKey = (TextView) projectitem
				.findViewById(R.id.approvalprocessitem_txt_itemkey);
		textProjectKey.setText("所属项目:");
		textProjectName = (TextView) projectitem
				.findViewById(R.id.approvalprocessitem_txt_itemvalue);
		textProjectName.setText(string);
		projectProgess = (ProgressBar) projectitem
				.findViewById(R.id.approvalprocessitem_progress);
		if (!string.equals("")) {
			projectProgess.setVisibility(View.GONE);
		}
		textProjectName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps are ignored while the spinner shows. The toast is shown when groups holds
				// no entry.
				if (projectProgess.getVisibility() == View.GONE) {
					if (groups.size() == 0) {
						Toast.makeText(getActivity(), "暂未找到相应项目组", Toast.LENGTH_SHORT).show();
					} else {
						showProjectList();
					}
				}
			}
		});
		contentView.addView(projectitem, 0);
	}

	private void getGroups() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", Login_util.getInstance().getToken(getActivity()));
		map.put("source", "3");
		map.put("version", "21");
		mAq.ajax(HttpAddress.PROJECT_PROJECTNAMES, map, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String json,
							AjaxStatus status) {
						// Hidden on every reply, including a null body or an error code.
						projectProgess.setVisibility(View.GONE);
						if (json != null) {
							try {
								JSONObject jsonObject = null;
								try {
									jsonObject = new JSONObject(json);
								} catch (JSONException e) {
									// 去掉首字符(如 BOM)后重试
									jsonObject = new JSONObject(
											json.substring(1));
								}
								// A non-zero code shows the server message and returns before
								// groups is touched, so the previous list stays.
								if (jsonObject.getInt("code") != 0) {
									ShowServiceMessage
											.Show(getActivity(), jsonObject
													.getString("code"));
									return;
								}
								JSONArray jsonArray = jsonObject
										.getJSONArray("data");
								groups.clear();
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject obj = jsonArray.getJSONObject(i);
									Contacts_Group group = new Contacts_Group();
									group.setId(obj.getInt("project_id"));
									group.setName(obj.getString("project_name"));
									groups.add(group);
								}
								// Forces showProjectList to rebuild its items from the refreshed
								// groups.
								listDialog = null;
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	private void showProjectList() {
		if (listDialog == null) {
			listDialog = new ListItemDialog(getActivity());
			listDialog.setTitle("请选择项目");
			// There is one extra slot for the trailing "无项目组" entry. With two groups, items is
			// [name0, name1, "无项目组"], and position 2 equals groups.size(), which selects projectID
			// 0.
			String[] items = new String[groups.size() + 1];
			for (int i = 0; i < groups.size(); i++) {
				items[i] = groups.get(i).getName();
			}
			items[items.length - 1] = "无项目组";
			listDialog.setItems(items, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (position != groups.size()) {
						projectID = groups.get(position).getId();
						textProjectName.setText(groups.get(position).getName());
					} else {
						projectID = 0;
						textProjectName.setText("无项目组");
					}
					listDialog.dismiss();
				}
			});
		}
		listDialog.show();
	}

	public abstract void onDetialSendBack(JSONObject content);

	private void getProcessDetial() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", Login_util.getInstance().getToken(getActivity()));
		map.put("source", "3");
		map.put("version", "21");
		String url;
		if (bean.getFlow_audit_id() == 0) {
			map.put("flow_action_id", bean.getFlow_action_id());
			url = HttpAddress.APPROVALPROCESS_APPROVEINFO;
		} else {
			map.put("flow_audit_id", bean.getFlow_audit_id());
			url = HttpAddress.APPROVALPROCESS_AUDITINFO;
		}
		mAq.id(R.id.process_refusedes).visibility(View.GONE);
		mAq.ajax(url, map, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				// This runs before the status check, so the placeholder is removed and the
				// container returns to wrap-content height even when the request fails.
				removeProgress();
				if (status.getCode() == 200) {
					Log.e("=====APPROVALPROCESS_AUDITINFO===========", json);
					// Strips every U+FEFF byte-order mark, not only a leading one, before parsing.
					String nobom_json = json.replace("\uFEFF", "");
					try {
						JSONObject jsonObject = new JSONObject(nobom_json);
						if (jsonObject.getInt("code") != 0) {
							ShowServiceMessage.Show(getActivity(),
									jsonObject.getInt("code") + "");
							return;
						}
						JSONObject obj;
						// The url is compared to pick the key: approve-info replies nest the
						// record under flow_action_info, and audit-info replies under action_info.
						if (url.equals(HttpAddress.APPROVALPROCESS_APPROVEINFO)) {
							obj = jsonObject.getJSONObject("data")
									.getJSONObject("flow_action_info");
						} else {
							obj = jsonObject.getJSONObject("data")
									.getJSONObject("action_info");
						}
						JSONArray jsonArray = obj.getJSONArray("all_content");
						ArrayList<V_ProcessStatue.CurrentStatueBean> beans = new ArrayList<V_ProcessStatue.CurrentStatueBean>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = jsonArray.getJSONObject(i);
							V_ProcessStatue.CurrentStatueBean currentStatueBean = new V_ProcessStatue.CurrentStatueBean();
							currentStatueBean.setContent(jsonObject2
									.optString("content"));
							currentStatueBean.setAdd_date(jsonObject2
									.optString("add_date"));
							// member_id_info is required, because getJSONObject throws when it is
							// missing. The catch below then also skips the files, project row and
							// title. The other fields use opt calls and fall back to empty text or
							// 0.
							currentStatueBean.setMember_name(jsonObject2
									.getJSONObject("member_id_info").optString(
											"member_name"));
							currentStatueBean.setType_id(jsonObject2
									.optInt("type_id"));
							beans.add(currentStatueBean);
						}
						// The status view is appended at the end only when there is at least one
						// entry.
						if (beans.size() > 0) {
							V_ProcessStatue currentStatue = new V_ProcessStatue(
									beans, getActivity());
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							contentView.addView(currentStatue.getMainView(),
									layoutParams);
						}
						List<String> fileUrls = new ArrayList<String>();
						// extra_file may be absent, but each entry that is present must carry
						// file_url.
						JSONArray exArray = obj.getJSONObject("content")
								.optJSONArray("extra_file");
						if (exArray != null) {
							for (int i = 0; i < exArray.length(); i++) {
								String fileUrl = exArray.getJSONObject(i)
										.getString("file_url");
								fileUrls.add(fileUrl);
							}
							if (fileUrls.size() > 0) {
								LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								V_AddedFiles addedFiles = new V_AddedFiles(
										getActivity(), fileUrls);
								contentView.addView(addedFiles.getMainView(),
										addedFiles
												.setLayoutParmars(layoutParams));
								contentView.addCanTouchView(addedFiles
										.getMainView());
							}
						}
						// project_name must exist, and an empty name adds no row. groups stays
						// empty in this mode, so tapping an added row shows the toast rather than
						// a picker.
						if (!obj.getString("project_name").equals("")) {
							addProjectItem(obj.getString("project_name"));
						}
						mAq.id(R.id.title_edi_text)
								.text(obj.getJSONObject("content").getString(
										"title"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void removeProgress() {
		View progressitem = contentView.findViewWithTag("progress");
		contentView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
		contentView.removeView(progressitem);
	}

	/**
	 * Reads the title text at call time and sends the picked group's id or 0. The token, source
	 * and version values match those sent by getGroups and getProcessDetial.
	 */
	public Map<String, Object> getRequestparams() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", Login_util.getInstance().getToken(this));
		map.put("source", "3");
		map.put("version", "21");
		map.put("title", mAq.id(R.id.title_edi_text).getText().toString());
		map.put("project_id", projectID);
		return map;
	}

	private void initWidget() {
		contentView = (ListenerBlocker) this.findViewById(R.id.main_view);
	}

	/**
	 * Null when the activity was started without the "ApvProcessListBean" extra.
	 */
	protected ApvProcessListBean getApvProcessListBean() {
		return listbean;
	}

	protected ApvStatueBean getApvStatueBean() {
		return bean;
	}

	protected ListenerBlocker getListenerBlocker() {
		return contentView;
	}
}
