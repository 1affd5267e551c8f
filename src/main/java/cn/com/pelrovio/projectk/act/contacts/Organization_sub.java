/*
 * A list of one department, shown through the layout that getContentView returns. It starts with
 * the department's child departments from Organization.listdata_department. Members are then added
 * from the shared Organization.listdata_menbers cache or fetched from the department-member
 * endpoint, depending on isHasMember. Fetched members are appended both to this list and to the
 * shared cache, and the department is marked 2. UI updates and dialog shutdown go through handler
 * messages.
 */
package cn.com.pelrovio.projectk.act.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.person.PersonInfoAct;
import cn.com.pelrovio.projectk.domain.Contacts_Org;
import cn.com.pelrovio.projectk.gl.GlobalVar;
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

public class Organization_sub extends View {
	ListView listview;
	Org_Addapter addapter;
	List<Contacts_Org> listdatas = new ArrayList<Contacts_Org>();
	String departmentId;
	TextView fatherTitle;
	View mainView;
	AQuery aq;
	ImageView image;
	ListView father_listview;
	/**
	 * This is the mode read in the constructor and getDepartment_menbers: 0, 1 or 2, each taking a
	 * different mix of cache and fetch.
	 */
	private int isHasMember;
	Context context;

	/** 成员列表 */
	 public Organization_sub(Context context, String departmentId,
	 ListView father_listview, int isHasMember) {
	 super(context);
	 this.context = context;
	 aq = new AQuery(context);
	 this.departmentId = departmentId;
	 this.isHasMember = isHasMember;
	
	 mainView = ((Activity) context).getLayoutInflater().inflate(
	 R.layout.contact_organization_sub, null);
	 listview = (ListView) mainView
	 .findViewById(R.id.contact_orgizationsub_listview);
	 listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
	 @Override
	 public void onItemClick(AdapterView<?> parent, View view,
	 int position, long id) {
	 // 此处条目打开详情
	 Intent intent = new Intent(Organization_sub.this.context,
	 PersonInfoAct.class);
	 // Rows with no tag, such as the loading placeholder, ignore taps.
	 if (listdatas.get(position).getTag() == null) {
	 return;
	 }
	 // The user's own row opens the detail screen with isME instead of a UserID.
	 if (listdatas.get(position).getTag()
	 .equals(GlobalVar.UserInfo.member_id)) {
	 intent.putExtra("isME", true);
	 } else {
	 intent.putExtra("UserID", listdatas.get(position).getTag());
	 }
	 Organization_sub.this.context.startActivity(intent);
	 }
	 });
	 image = (ImageView) mainView
	 .findViewById(R.id.contact_orgizationsub_image);
	 this.father_listview = father_listview;
	
	 for (int i = 0; i < Organization.listdata_department.size(); i++) {
	 Contacts_Org contacts_Org = Organization.listdata_department
	 .get(i);
	 if (contacts_Org.getFather_tag().equals(departmentId)) {
	 listdatas.add(contacts_Org);
	 }
	 }
	
	 // A placeholder row is added, and members are loaded when there are no child departments or
	 // the mode is 1 or 2. In mode 0 with child departments present, only those departments are
	 // listed.
	 if (listdatas.size() == 0 || isHasMember == 1 || isHasMember == 2) {
	 // 添加加载
	 Contacts_Org lod = new Contacts_Org();
	 lod.setDeep_level(10);
	 lod.setName(context.getString(R.string.contacts_org_no_loading_member));
	 lod.setIshaschild(true);
	 lod.setExpandAble(false);
	 listdatas.add(lod);
	
	 getDepartment_menbers();
	 }
	 Log.e(" =====", listdatas.size() + "===" + isHasMember);
	 addapter = new Org_Addapter(context, listdatas, listview, false);
	 addapter.setImage(image);
	 listview.setAdapter(addapter);
	 }

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this view. Every
	 * message stops the progress dialog first.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressBar_util.stopProgressDialog();
			switch (msg.what) {
			// Message 1 refreshes the list, with a toast when it has no rows.
			case 1:
				if (listdatas.size() == 0) {
					Toast.makeText(Organization_sub.this.context,
							R.string.contacts_org_no_users, Toast.LENGTH_LONG)
							.show();
				}
				addapter.notifyDataSetChanged();
				break;
			// Messages 4 and 5 both show the connection error toast.
			case 4:
				Toast.makeText(Organization_sub.this.context,
						R.string.toast_public_connecterror, Toast.LENGTH_SHORT)
						.show();
				break;
			case 5:
				Toast.makeText(Organization_sub.this.context,
						R.string.toast_public_connecterror, Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		};
	};

	private void getDepartment_menbers() {
		// In mode 2 the placeholder added by the constructor, the last row, is dropped before
		// cached members are appended.
		if (isHasMember == 2) {
			listdatas.remove(listdatas.size() - 1);
		}
		for (int i = 0; i < Organization.listdata_menbers.size(); i++) {
			Contacts_Org contacts_Org = Organization.listdata_menbers.get(i);
			if (contacts_Org.getFather_tag() == null) {
			} else {
				if (contacts_Org.getFather_tag().equals(departmentId)) {
					listdatas.add(contacts_Org);
				}
			}
		}
		// The cache is used without a request only in modes 0 and 2. In mode 0 with no child
		// departments and 4 cached members, the list holds the placeholder plus 4 (size 5 > 1),
		// index 0 is removed and the list refreshes. In mode 2 one cached row is enough. Mode 1,
		// or too few rows, falls through to the request.
		if (listdatas.size() > 1 || (isHasMember == 2 && listdatas.size() > 0)) {
			if (isHasMember == 0) {
				listdatas.remove(0);
				handler.sendEmptyMessage(1);
				return;
			} else if (isHasMember == 2) {
				handler.sendEmptyMessage(1);
				return;
			}
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", Login_util.getInstance().getToken(context));
		params.put("source", "3");

		params.put("department_id", departmentId);
		aq.ajax(HttpAddress.DEPARTMENT_MENBER, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String json,
							AjaxStatus status) {

						// A null reply sends message 4, which only stops the dialog and toasts,
						// leaving the placeholder in place.
						if (json == null) {
							handler.sendEmptyMessage(4);
						} else {
							Log.e("=======DEPARTMENT_MENBER======", json);
							JSONObject allDatas;
							try {
								// This uses the same one-retry parse as the search screen,
								// dropping the first character on failure.
								try {
									allDatas = new JSONObject(json);
								} catch (JSONException e) {
									allDatas = new JSONObject(
											json.substring(1));
								}
								// An error code stops the dialog here directly, because returning
								// skips every handler message.
								if (allDatas.getInt("code") != 0) {
									ProgressBar_util.stopProgressDialog();
									ShowServiceMessage.Show(
											Organization_sub.this.context,
											allDatas.getString("code"));
									return;
								}

								JSONArray datas = allDatas.getJSONArray("data");
								// Mode 1 drops only the last row and keeps the earlier ones. Modes
								// 0 and 2 clear the whole list, child departments included, before
								// the fetched members are added.
								if (isHasMember == 1) {
									listdatas.remove(listdatas.size() - 1);
								} else {
									listdatas.clear();
								}

								for (int i = 0; i < datas.length(); i++) {
									JSONObject data = datas.getJSONObject(i);
									Contacts_Org org = new Contacts_Org();
									org.setName(data.getString("member_name"));
									org.setIcon(data.getString("avatar"));
									org.setPhone(data.getString("phone"));
									org.setMobile(data.getString("mobile"));
									org.setMessage(data.getString("email"));
									org.setPosition_id(data
											.getInt("position_id"));
									org.setPosition(data
											.getString("position_name"));
									org.setTag(data.getString("member_id"));
									org.setNickname(data.getString("nickname"));
									org.setIshaschild(false);
									org.setFather_tag(departmentId);

									// Each fetched member is also added to the shared cache with
									// its father tag set to this department, so later lookups can
									// find it there.
									Organization.listdata_menbers.add(org);
									listdatas.add(org);

								}
								// The matching department is marked with 2, the value that, as
								// isHasMember, makes getDepartment_menbers serve from the cache.
								for (Contacts_Org contacts_Org : Organization.listdata_department) {
									if (departmentId.equals(contacts_Org.getTag())) {
										contacts_Org.setIs_department_member(2);
										Log.e("======Organization======",""+contacts_Org.getIs_department_member());
									}
								}
								handler.sendEmptyMessage(1);
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

					}
				});

	}

	/**
	 * The inflated layout is the part that is displayed. Callers place this view, not the
	 * Organization_sub object itself.
	 */
	public View getContentView() {
		return mainView;
	}

}
