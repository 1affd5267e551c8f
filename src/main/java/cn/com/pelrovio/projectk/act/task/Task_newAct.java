/*
 * Builds a form for creating a task and sends it to the server. onCreate starts getGroups, which
 * loads the project groups and then sends one member request per group; the shared counters
 * groupNum and loadedGroupNum decide when the progress view hides. The user picks an end time
 * through showTimeDialog and a project through the list dialog in onclick, which fills
 * currentprojectmembers and groupId. The executor is picked through ActMemberSelect, and the
 * choice arrives in onActivityResult. The confirm button checks the three required fields before
 * newTask posts them, and a successful post closes the screen with RESULT_OK.
 */
package cn.com.pelrovio.projectk.act.task;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.memberselect.ActMemberSelect;
import cn.com.pelrovio.projectk.domain.Contacts_Group;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.dialog.DateTimePicker;
import cn.com.pelrovio.projectk.pubv.dialog.ListItemDialog;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.sortlistview.SortModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Task_newAct extends BaseActivity {
	/**
	 * An empty string means no executor is chosen. onActivityResult sets it, and picking or
	 * clearing a project resets it.
	 */
	private String memberId = "";
	/**
	 * groupNum is the number of groups the last list response held, and loadedGroupNum counts
	 * finished member requests; together they gate the progress view.
	 */
	private int groupNum;
	private int loadedGroupNum;
	private AQuery mAq;
	/**
	 * The dialog is built lazily on the first open and reused afterwards, so its entries reflect
	 * groups as they stood at that moment.
	 */
	ListItemDialog listDialog;
	private List<Contacts_Group> groups = new ArrayList<Contacts_Group>();
	/**
	 * Zero means no project is chosen, and newTask then sends an empty group_id.
	 */
	private int groupId = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result code leaves the current executor unchanged. The request code is not
		// checked, since this screen starts only one activity for a result.
		if (RESULT_OK == resultCode) {
			HashSet<SortModel> members = (HashSet<SortModel>) data.getExtras().getSerializable("selectMembers");
			SortModel selectItem = null;
			// The loop keeps whichever element is iterated last. The picker is started with
			// isMultiChoice false, so the set is expected to hold one member.
			for (SortModel sortModel : members) {
				selectItem = sortModel;
			}
			memberId = selectItem.getMember_id();
			mAq.id(R.id.task_new_people).text(selectItem.getMember_name());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.task_new);
		super.onCreate(savedInstanceState);
		mAq = new AQuery(getActivity());
		setRightButtonListener(R.drawable.button_ensure_xml, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String subject = mAq.id(R.id.task_new_content).getText().toString();
				String endTime = mAq.id(R.id.task_new_time).getText().toString();
				// Checks run in this order: end time, executor, content. Only the first missing
				// field is reported.
				if (endTime.equals("")) {
					Toast.makeText(getActivity(), "请填写截止日期", Toast.LENGTH_SHORT).show();
					return;
				}

				if (memberId.equals("")) {
					Toast.makeText(getActivity(), "请选择执行任务人员", Toast.LENGTH_SHORT).show();
					return;
				}

				if (subject.equals("")) {
					Toast.makeText(getActivity(), "请填写任务内容", Toast.LENGTH_SHORT).show();
					return;
				}

				newTask(subject, endTime);

			}

		});

		setTitle("新建任务");
		getGroups();
	}

	/**
	 * 获取所有项目信息
	 */
	private void getGroups() {

		// Every request in this class sends the login token and source "3"; group_type "0" is sent
		// only here.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("group_type", "0");
		mAq.ajax(HttpAddress.GROUP_LIST, params, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String object, AjaxStatus status) {
				if (object != null) {
					JSONObject json;
					try {
						json = new JSONObject(object);
					} catch (JSONException e) {
						// If the first parse fails, it is retried with the first character
						// dropped. A response that still fails is logged and otherwise ignored.
						try {
							json = new JSONObject(object.substring(1));
						} catch (JSONException e1) {
							e1.printStackTrace();
							return;
						}
					}
					try {
						if (json.getInt("code") == 0) {
							JSONArray garray = json.getJSONArray("data");
							groups.clear();
							// groupNum is set before any member request is sent. The progress view
							// hides only once loadedGroupNum catches up, and a failed member
							// request still counts. With zero groups it is never hidden.
							groupNum = garray.length();
							for (int j = 0; j < garray.length(); j++) {
								JSONObject group = garray.getJSONObject(j);
								Contacts_Group gItem = new Contacts_Group();
								gItem.setId(group.getInt("group_id"));
								gItem.setName(group.getString("group_name"));
								gItem.setIcon(group.getString("group_logo"));
								gItem.setNickname(group.getString("create_time"));
								gItem.setPosition(group.getString("group_leader_name"));
								// The member request is sent before the group is added to the
								// list. The callback fills this same gItem object later through
								// setChild.
								getGroutMembers(gItem);
								groups.add(gItem);
							}

						} else {
							ShowServiceMessage.Show(getActivity(), json.getString("code"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 获取具体项目成员列表
	 */
	private void getGroutMembers(final Contacts_Group gItem) {
		// Members are collected into a fresh list that is attached in the finally block. A group
		// whose request failed therefore still gets an empty, non-null child list.
		final List<Contacts_Group> childItems = new ArrayList<Contacts_Group>();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("group_id", gItem.getId());
		mAq.ajax(HttpAddress.GROUP_LIST_MEMBERS, params, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String object, AjaxStatus status) {
				try {
				if (object != null) {
					JSONObject json;
					try {
						json = new JSONObject(object);
					} catch (JSONException e) {
						try {
							json = new JSONObject(object.substring(1));
						} catch (JSONException e1) {
							e1.printStackTrace();
							return;
						}
					}
					try {
						if (json.getInt("code") == 0) {
							JSONArray marray = json.getJSONArray("data");
							for (int j = 0; j < marray.length(); j++) {
								Contacts_Group cItem = new Contacts_Group();
								JSONObject member = marray.getJSONObject(j);
								int id = member.getInt("member_id");
								// Leaders get no position name; only non-leaders read
								// position_name.
								if (member.getInt("group_leader") == 1) {
									cItem.setLeader(true);
								} else {
									cItem.setLeader(false);
									cItem.setPosition(member.getString("position_name"));
								}
								cItem.setId(id);
								cItem.setName(member.getString("member_name"));
								cItem.setNickname(member.getString("nickname"));
								cItem.setPosition_id(member.getInt("position_id"));
								cItem.setMessage(member.getString("email"));
								cItem.setIcon(member.getString("avatar"));
								cItem.setPhone(member.getString("phone"));
								cItem.setMobile(member.getString("mobile"));
								childItems.add(cItem);
							}
						} else {
							ShowServiceMessage.Show(getActivity(), json.getString("code"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				} finally {
					gItem.setChild(childItems);
					loadedGroupNum++;
					if (loadedGroupNum == groupNum) {
						mAq.id(R.id.pub_progress).visibility(View.GONE);
					}
				}
			}
		});
	}

	private void newTask(final String subject, String endTime) {
		showProgreessDialog(null);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", Login_util.getInstance().getToken(getActivity()));
		map.put("source", "3");
		map.put("subject", subject);
		map.put("uid", memberId);
		map.put("end_time", endTime);
		// For example, groupId 12 is sent as "12", and 0 is sent as "".
		map.put("group_id", groupId == 0 ? "" : groupId + "");
		mAq.ajax(HttpAddress.NEWTASK, map, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String object, AjaxStatus status) {
				dismissProgressDialog();
				if (object == null) {
					// A null body is how AQuery reports a failed connection here, so a generic
					// connection error is shown.
					Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
				} else {
					Log.e("========NEWTASK=======", object);
					object = object.replace("\ufeff", "");
					try {
						JSONObject json = new JSONObject(object);
						if (json.getInt("code") == 0) {
							Toast.makeText(getActivity(), "新建任务成功", Toast.LENGTH_SHORT).show();
							// The result is set before finish so the calling screen receives
							// RESULT_OK.
							setResult(RESULT_OK);
							finish();
						} else {
							ShowServiceMessage.Show(getActivity(), json.getString("code"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		});
	}

	public void onclick(View view) {
		switch (view.getId()) {
		case R.id.task_new_time_lay:
			showTimeDialog();
			break;
		case R.id.task_new_people_lay:
			Intent intent = new Intent();
			intent.setClass(getActivity(), ActMemberSelect.class);
			// The picker receives the chosen project's members only when that list is non-empty.
			// Otherwise no Members extra is sent.
			if (currentprojectmembers.size() != 0) {
				intent.putExtra("Members", currentprojectmembers);
			}

			intent.putExtra("isMultiChoice", false);

			startActivityForResult(intent, 100);
			break;
		case R.id.task_new_projlay_lay:
			// The project list opens only after the progress view is gone, because picking a
			// project reads getChild(), which is set once that group's member request has finished.
			if (mAq.id(R.id.pub_progress).getView().getVisibility() == View.GONE) {
				if (listDialog == null) {

					listDialog = new ListItemDialog(getActivity());
					listDialog.setTitle("请选择项目");

					// The array holds one extra slot for the clear option. For example, with 3
					// groups, entries 0 to 2 are projects and entry 3 clears the choice.
					String[] items = new String[groups.size() + 1];
					for (int i = 0; i < groups.size(); i++) {
						items[i] = groups.get(i).getName();
					}
					items[items.length - 1] = "删除项目";
					listDialog.setItems(items, new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// A position equal to groups.size() is the trailing clear entry.
							if (position != groups.size()) {
								currentprojectmembers.clear();
								for (Contacts_Group childItem : groups.get(position).getChild()) {
									SortModel item = new SortModel();
									item.setMember_name(childItem.getName());
									item.setMember_id(childItem.getId() + "");
									item.setAvatar(childItem.getIcon());
									currentprojectmembers.add(item);
								}
								groupId = groups.get(position).getId();
								mAq.id(R.id.task_new_projlay).text(groups.get(position).getName());

							} else {
								currentprojectmembers.clear();
								groupId = 0;
								mAq.id(R.id.task_new_projlay).text("");
							}
							listDialog.dismiss();
							// The executor is cleared after any choice, because the earlier pick
							// may not belong to the newly chosen project.
							mAq.id(R.id.task_new_people).text("");
							memberId = "";
						}
					});
				}
				listDialog.show();
			}
		default:
			break;
		}

	}

	private void showTimeDialog() {
		DateTimePicker picker = new DateTimePicker(getActivity(), new DateTimePicker.OnPositiveButtonClickListener() {

			@Override
			@SuppressWarnings("deprecation")
			public void onStartDatePositiveClick(DatePicker view, TimePicker timePicker) {
				int year = view.getYear();
				int month = view.getMonth();
				int day = view.getDayOfMonth();
				int hour = timePicker.getCurrentHour();
				int minute = timePicker.getCurrentMinute();
				// The deprecated Date constructor counts years from 1900 and months from 0.
				// DatePicker's month is also zero-based, so it is passed through unchanged.
				Date dateTime = new Date(year - 1900, month, day, hour, minute);

				// 5 * 60 * 1000 is 300000 ms. A time less than five minutes ahead is rejected with
				// a toast and the field keeps its previous value.
				if (dateTime.getTime() < (System.currentTimeMillis() + 5 * 60 * 1000)) {
					Toast.makeText(getActivity(), "至少提前5分钟安排任务", Toast.LENGTH_SHORT).show();
				} else {
					// This "yyyy-MM-dd HH:mm" text is what newTask later sends as end_time, for
					// example "2030-01-05 09:30".
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					mAq.id(R.id.task_new_time).text(format.format(dateTime));
				}
			}
		}, true);
		picker.show();

	}
	/**
	 * The list is shared by the project dialog, which rebuilds it, and by the member picker, which
	 * receives it as the Members extra.
	 */
	ArrayList<SortModel> currentprojectmembers = new ArrayList<SortModel>();

}
