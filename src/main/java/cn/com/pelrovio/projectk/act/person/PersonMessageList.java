/*
 * Shows the signed-in user's private message conversations in a pull-to-refresh list and keeps
 * them in listDatas, which the adapter shares. Pull-down reloads the first page and replaces the
 * list. Pull-up sends the last row's send time as min_time and appends the results. Tapping a row
 * opens PersonMessageAct with the other party's details. A long press removes the row locally and
 * then asks the server to delete it. The write button opens the member picker, and its result
 * starts a new conversation; initwight must run first because it creates aq, which getData and
 * deleteAll use.
 */
package cn.com.pelrovio.projectk.act.person;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.memberselect.ActMemberSelect;
import cn.com.pelrovio.projectk.domain.Msg;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.sortlistview.SortModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonMessageList extends BaseActivity {
	List<Msg> listDatas;
	PersonMessage_Adapter adapter;
	PullToRefreshListView list_view;
	/**
	 * Request code that links the member picker launched in onclick to its result in
	 * onActivityResult.
	 */
	private final int writeMessage =100;
	AQuery aq;

	/**
	 * The row is removed from the list and the adapter is notified before the server call, so it
	 * disappears at once whatever the server later answers.
	 */
	private void setDialog(final int position,final Msg privateletter){
		CharSequence[] items = { "删除" };
		new AlertDialog.Builder(this)
				.setTitle("编辑")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {//删除
							dialog.dismiss();
							// position is already a list index, because the long-click handler has
							// subtracted the header row.
							listDatas.remove(position);
							adapter.notifyDataSetChanged();
							deleteAll(privateletter);
						} else if (which == 1) {
							dialog.dismiss();
						}else if (which == 2) {
							dialog.dismiss();
						} else {
							dialog.dismiss();
						}
					}
				}).create().show();
	}
	/**
	 * Posts the token, source "3" and the conversation's relation_id. A null response sends 4, the
	 * connection error toast. Any non-null body sends 1 and shows "成功" without reading the body.
	 */
	public void deleteAll(Msg msg){
		Map<String,Object> map=new HashMap<>();
		map.put("token", Login_util.getInstance().getToken(getActivity()));
		map.put("source", "3");
		map.put("relation_id", msg.getRelation_id());
		aq.ajax(HttpAddress.DELETE_ALL, map, String.class, new AjaxCallback<String>(){
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				if (object==null) {
					handler_delete.sendEmptyMessage(4);
				}else {
					handler_delete.sendEmptyMessage(1);
				}
			}
		});
	}
	
	/**
	 * Created as a field on the UI thread, so the toasts for these codes are shown on that thread.
	 */
	Handler handler_delete=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Toast.makeText(getApplicationContext(), "成功", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(getApplicationContext(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(getApplicationContext(), "请求服务器失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * The empty/non-empty pattern of the two times picks the mode. Both empty reloads everything.
	 * Only min_time appends the page after the shown rows. Only max_time prepends newer rows. n
	 * asks for 10 items per page.
	 */
	public void getData(final String max_time, final String min_time) {
		Map<String, Object> para = new HashMap<String, Object>();
		para.put("token", Login_util.getInstance().getToken(this.getActivity()));
		para.put("source", "3");
		para.put("need_field", "");
		para.put("max_time", max_time);
		para.put("min_time", min_time);
		para.put("n", "10");
		AjaxCallback<String> cb = new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				// Called before any branch, so the pull spinner stops on failure, on a server
				// error code and on success.
				list_view.onRefreshComplete();
				if (object == null) {
					list_view.setFailureLoadBg(R.drawable.pub_fauseload_icon,"网络加载失败,请尝试刷新!");
					list_view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					JSONObject jsonobj_object;
					Log.i("=====MessageList_MINE=======", object.toString());
					try {
						// If the body does not parse, a second attempt drops its first character;
						// if that also fails, the outer catch only logs it.
						try {
							jsonobj_object = new JSONObject(object);
						} catch (JSONException e) {
							jsonobj_object = new JSONObject(object.substring(1));
						}
						// On a non-zero code, the server message and the no-data view are shown
						// and listDatas is left unchanged.
						if (jsonobj_object.getInt("code") != 0) {
							ShowServiceMessage.Show(getActivity(),
									jsonobj_object.getString("code"));
							aq.id(R.id.nodata_wrapper).getView().setVisibility(
									View.VISIBLE);
						} else {
							Gson gson = new Gson();
							List<Msg> list = null;
							if (max_time.equals("") && min_time.equals("")) {
								listDatas = gson.fromJson(
										jsonobj_object.getString("data"),
										new TypeToken<List<Msg>>() {
										}.getType());
								// The old adapter still holds the replaced list, so it is cleared
								// to force a new adapter bound to the new list below.
								adapter = null;
							} else if (max_time.equals("")
									&& !min_time.equals("")) {
								if (listDatas != null) {
									list = gson.fromJson(
											jsonobj_object.getString("data"),
											new TypeToken<List<Msg>>() {
											}.getType());
									for (Msg m : list) {
										listDatas.add(m);
									}
								}
							} else if (!max_time.equals("")
									&& min_time.equals("")) {
								if (listDatas != null) {
									list = gson.fromJson(
											jsonobj_object.getString("data"),
											new TypeToken<List<Msg>>() {
											}.getType());
									// Inserting at index 0 from the end keeps the batch order. For
									// example, [a, b] inserts b, then a, which gives [a, b, old
									// rows…].
									for (int i = list.size() - 1; i > -1; i--) {
										listDatas.add(0, list.get(i));
									}
								}
							}
							// A full load builds a new adapter. Other loads only notify it.
							if (adapter == null) {
								adapter = new PersonMessage_Adapter(listDatas,
										PersonMessageList.this);
								list_view.setAdapter(adapter);
								// An empty first load allows only pull-down, since pull-up needs a
								// last row to take its time from.
								if (listDatas == null|| listDatas.size() == 0) {
									list_view.setFailureLoadBg(
											R.drawable.pub_fauseload_icon,"没有更多数据!");
									list_view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								} else {
									list_view.setMode(PullToRefreshBase.Mode.BOTH);
								}
							} else {
								adapter.notifyDataSetChanged();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};

		aq.ajax(HttpAddress.MINE, para, String.class, cb);

	}

	public void initwight() {
		aq = new AQuery(this);
		list_view = ((PullToRefreshListView) findViewById(R.id.listview));
		// 打开会话
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent activityIntent = new Intent(PersonMessageList.this,
						PersonMessageAct.class);
				// Item positions count the pull-to-refresh header row, so one is subtracted to
				// index listDatas.
				Msg message = listDatas.get(position - 1);
				activityIntent.putExtra("relation_id",message.getRelation_id());
				// If the user is the receiver, the sender's details are passed; otherwise the
				// receiver's are. The extras always describe the other party.
				if (message.getReceiver_member_id_info().getMember_id() == Integer.valueOf(GlobalVar.UserInfo.member_id)) {
					activityIntent.putExtra("phone", message.getSender_member_id_info().getMobile());
					activityIntent.putExtra("menber_name", message.getSender_member_id_info().getMember_name());
					activityIntent.putExtra("Member_id", message.getSender_member_id_info().getMember_id() + "");
					if (message.getSender_member_id_info().getAvatar() != null) {
						activityIntent.putExtra("sender_avatar", message.getSender_member_id_info().getAvatar());
					}
				} else {
					activityIntent.putExtra("phone", message.getReceiver_member_id_info().getMobile());
					activityIntent.putExtra("menber_name", message.getReceiver_member_id_info().getMember_name());
					activityIntent.putExtra("Member_id", message.getReceiver_member_id_info().getMember_id() + "");
					if (message.getReceiver_member_id_info().getAvatar() != null) {
						activityIntent.putExtra("sender_avatar", message.getReceiver_member_id_info().getAvatar());
					}
				}
				PersonMessageList.this.startActivity(activityIntent);
				// The unread count is cleared locally so the badge hides when returning, without
				// waiting for a reload.
				listDatas.get(position - 1).setUnread_total_num("0");
				adapter.notifyDataSetChanged();
			}

		});
		// 长按会话：删除
		list_view.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning true consumes the long press, so the item click does not also open the
				// conversation.
				setDialog(position - 1, listDatas.get(position - 1));
				return true;
			}
		});
		list_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) { //刷新
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getData("", "");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) { 	// 加载
				if (listDatas != null && listDatas.size() > 0) {
					// Nothing is requested while the list is empty, because there is no last send
					// time to page from.
					getData("",""+ listDatas.get(listDatas.size() - 1).getLast_send_time());
				}
			}
		});
		list_view.setAdapter(null);
		// Starting the refresh runs onPullDownToRefresh, which performs the first full load.
		list_view.setRefreshing();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 100 is the request code used when launching the member picker.
		if (resultCode == RESULT_OK&& requestCode == writeMessage) {
			Bundle bu = data.getExtras();
			HashSet<SortModel> models = (HashSet<SortModel>) bu.getSerializable("selectMembers");
			SortModel member = null;
			// The loop keeps whichever member the HashSet yields last. With several members
			// selected, which one is used follows the set's iteration order.
			for (SortModel sm : models) {
				member = sm;
			}
			Intent activityIntent = new Intent(PersonMessageList.this,
					PersonMessageAct.class);
			activityIntent.putExtra("menber_name", member.getMember_name());
			activityIntent.putExtra("Member_id", member.getMember_id() + "");
			// The picker result carries no phone number, so an empty one is passed.
			activityIntent.putExtra("phone", "");
			if (member.getAvatar() != null) {
				activityIntent.putExtra("sender_avatar", member.getAvatar());
			}
			startActivity(activityIntent);

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_message_list);
		initwight();

	}

	/**
	 * Click handler for the back button and the write button. Write opens the member picker for a
	 * result under writeMessage.
	 */
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.public_back:
			finish();
			break;
		case R.id.importation_btn: // 写消息
			Intent intent = new Intent();
			intent.setClass(this, ActMemberSelect.class);
			startActivityForResult(intent, writeMessage);
			break;
		default:
			break;
		}

	}
}
