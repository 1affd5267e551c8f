/*
 * Shows who holds which permission on one document, across three swipeable pages for editors,
 * users and readers. Each page has its own list of Auth_bean rows, filled from the auth list
 * endpoint by getDatas. The pager's current item decides which list a tap, an add or a server
 * reply acts on, and adding 2 to the page index gives the auth type sent to the server. Tapping a
 * row opens a dialog to move the entry to another type or delete it. The add button opens the
 * member picker, and its result is posted as new grants for the current page's type. Every request
 * sends the login token, treats "code" 0 as success and shows any other code through
 * ShowServiceMessage.
 */
package cn.com.pelrovio.projectk.act.document_center;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.memberselect.ActMemberSelect;
import cn.com.pelrovio.projectk.domain.Auth_bean;
import cn.com.pelrovio.projectk.domain.Document_bean;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.dialog.ListItemDialog;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.sortlistview.SortModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurviewDetail extends BaseActivity {
	/**
	 * Auth type codes sent to the server. Page index plus 2 gives the code, so page 0 is EDITOR_ID
	 * (2), page 1 is USER_ID (3) and page 2 is READER_ID (4).
	 */
	public static final int EDITOR_ID = 2;
	public static final int USER_ID = 3;
	public static final int READER_ID = 4;
	ViewPager viewPager;
	/**
	 * The three page views in the order editor, user, reader. pagerAdapter reads them by position,
	 * so this order fixes the page index of each type.
	 */
	List<View> listdatas = new ArrayList<View>();
	pagerAdapter pager;
	ListView list_editer;
	ListView list_reader;
	ListView list_user;
	LinearLayout linear;
	LinearLayout linear_left;
	LinearLayout linear_middle;
	LinearLayout linear_right;
	LayoutInflater inflater;
	/**
	 * The tab currently drawn as selected. onPageSelected greys it before pointing it at the new
	 * tab.
	 */
	LinearLayout linear_other;
	AQuery aq;
	private Document_bean currentBean;
	Auth_Adapter adapter_edtor;
	Auth_Adapter adapter_user;
	Auth_Adapter adapter_reader;
	/**
	 * Rows for each page. getDatas clears and refills them by type, and they are handed to the
	 * adapters built in init.
	 */
	List<Auth_bean> list_Datas_editer = new ArrayList<Auth_bean>();
	List<Auth_bean> list_Datas_user = new ArrayList<Auth_bean>();
	List<Auth_bean> list_Datas_reader = new ArrayList<Auth_bean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.purviewdetail);
		super.onCreate(savedInstanceState);
		setTitle(R.string.purview_list);
		init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && data != null) {
			// The picker returns its selection as a set of SortModel under "selectMembers".
			HashSet<SortModel> set = (HashSet<SortModel>) data.getExtras().getSerializable("selectMembers");
			List<Auth_bean> list = null;
			// The target list follows the page on screen when the result arrives, and the same
			// page index picks the auth type below.
			if (viewPager.getCurrentItem() == 0) {
				list = list_Datas_editer;
			} else if (viewPager.getCurrentItem() == 1) {
				list = list_Datas_user;
			} else {
				list = list_Datas_reader;
			}
			if (set != null && set.size() != 0) {
				// skip selections that already hold this permission
				for (Auth_bean bean : list) {
					// Type 0 is a member, 1 a department and 2 a group. The bean's numeric id is
					// turned into a string with "" + so it can be compared to the model's string
					// id. A match is flagged with setUserful(false), and the loop below then
					// leaves it out.
					for (SortModel model : set) {
						if (model.getType() == 0) {
							if (model.getMember_id().equals("" + bean.getMember_id())) {
								model.setUserful(false);
							}
						} else if (model.getType() == 1) {
							if (model.getDepartment_id().equals("" + bean.getDepartment_id())) {
								model.setUserful(false);
							}
						} else if (model.getType() == 2) {
							if (model.getGroup_id().equals("" + bean.getGroup_id())) {
								model.setUserful(false);
							}
						}
					}
				}
				// Builds one comma-separated id string per type and trims the trailing comma. For
				// example, members 5 and 9 give "5,9," and then "5,9". A type with no kept
				// selection stays "".
				String member_ids = "";
				String department_ids = "";
				String group_ids = "";
				for (SortModel model : set) {
					if (model.isUserful()) {
						if (model.getType() == 0) {
							member_ids += model.getMember_id() + ",";
						} else if (model.getType() == 1) {
							department_ids += model.getDepartment_id() + ",";
						} else if (model.getType() == 2) {
							group_ids += model.getGroup_id() + ",";
						}
					}
				}
				if (!member_ids.equals("")) {
					member_ids = member_ids.substring(0, member_ids.length() - 1);
				}
				if (!department_ids.equals("")) {
					department_ids = department_ids.substring(0, department_ids.length() - 1);
				}
				if (!group_ids.equals("")) {
					group_ids = group_ids.substring(0, group_ids.length() - 1);
				}
				// The type is page index plus 2, so on the reader page (index 2) the grants are
				// sent with type 4.
				AddPermission("" + currentBean.getDocuments_id(), member_ids, department_ids, group_ids, viewPager.getCurrentItem()+2);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void init() {
		Intent intent = getIntent();
		if (intent != null) {
			// The document passed in under "document_bean". Its documents id goes into every
			// request, and its member id decides whether the add button is shown.
			currentBean = (Document_bean) intent.getSerializableExtra("document_bean");
		}
		// linear and linear_left both bind the left tab. It starts highlighted and becomes
		// linear_other, matching page 0.
		linear = (LinearLayout) findViewById(R.id.linear_left);
		linear_left = (LinearLayout) findViewById(R.id.linear_left);
		linear_other = linear_left;
		linear_middle = (LinearLayout) findViewById(R.id.linear_middle);
		linear_right = (LinearLayout) findViewById(R.id.linear_right);
		linear.setBackgroundColor(getResources().getColor(R.color.centry_gray));
		viewPager = (ViewPager) findViewById(R.id.viewpager_id);
		inflater = LayoutInflater.from(PurviewDetail.this);

		// Each page inflates the same listview layout. Adding the views in this order fixes page
		// 0, 1 and 2 as editor, user and reader.
		View view1 = inflater.inflate(R.layout.listview, null);
		list_editer = (ListView) view1.findViewById(R.id.list);
		adapter_edtor = new Auth_Adapter(list_Datas_editer, this);
		list_editer.setAdapter(adapter_edtor);
		listdatas.add(view1);

		View view2 = inflater.inflate(R.layout.listview, null);
		list_user = (ListView) view2.findViewById(R.id.list);
		adapter_user = new Auth_Adapter(list_Datas_user, this);
		list_user.setAdapter(adapter_user);
		listdatas.add(view2);

		View view3 = inflater.inflate(R.layout.listview, null);
		list_reader = (ListView) view3.findViewById(R.id.list);
		adapter_reader = new Auth_Adapter(list_Datas_reader, this);
		list_reader.setAdapter(adapter_reader);
		listdatas.add(view3);

		pager = new pagerAdapter(listdatas);
		viewPager.setAdapter(pager);
		viewPager.setCurrentItem(0);
		// The listener is attached after setCurrentItem(0), so onPageSelected does not load page
		// 0. That is why getDatas(EDITOR_ID) is called explicitly below.
		viewPager.setOnPageChangeListener(new pageChangeListener());

		aq = new AQuery(this);
		// The add button is shown only when the logged-in member id equals the document's member
		// id, compared as strings.
		if(GlobalVar.UserInfo.member_id.equals(currentBean.getMember_id()+"")){
			aq.id(R.id.bt_addpeople).visibility(View.VISIBLE);
		}else{
			aq.id(R.id.bt_addpeople).visibility(View.GONE);
		}
		getDatas(EDITOR_ID);
		list_editer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Passes the tapped row's position and auth id. The dialog then offers to move or
				// delete that entry.
				deleteCurrentSelectPermision(position, list_Datas_editer.get(position).getAuth_id());
			}
		});
		list_user.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				deleteCurrentSelectPermision(position, list_Datas_user.get(position).getAuth_id());
			}
		});
		list_reader.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				deleteCurrentSelectPermision(position, list_Datas_reader.get(position).getAuth_id());
			}
		});
	}

	/**
	 * Option index 2 always deletes. Options 0 and 1 move the entry to the two types other than
	 * the current page, in editor, user, reader order. For example, on the user page (1), option 0
	 * sends EDITOR_ID and option 1 sends READER_ID.
	 */
	private void deleteCurrentSelectPermision(final int Fposition, final long auth_id) {
		final ListItemDialog listDialog = new ListItemDialog(getActivity());
		listDialog.setNoTitle();
		String item[] = null;
		if (viewPager.getCurrentItem() == 0) {
			// Labels name the two other permission types, followed by delete. They must stay in
			// the same order as the mapping in the click handler below.
			item = new String[]{"使用权限", "阅读权限", "删除权限"};
		} else if (viewPager.getCurrentItem() == 1) {
			item = new String[]{"编辑权限", "阅读权限", "删除权限"};
		} else {
			item = new String[]{"编辑权限", "使用权限", "删除权限"};
		}
		listDialog.setItems(item, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 2) {
					deletePermission(Fposition, auth_id);
				} else {
					if (viewPager.getCurrentItem() == 0) {
						if (position == 0) {
							changePermission(Fposition, auth_id, USER_ID);
						} else {
							changePermission(Fposition, auth_id, READER_ID);
						}
					} else if (viewPager.getCurrentItem() == 1) {
						if (position == 0) {
							changePermission(Fposition, auth_id, EDITOR_ID);
						} else {
							changePermission(Fposition, auth_id, READER_ID);
						}
					} else {
						if (position == 0) {
							changePermission(Fposition, auth_id, EDITOR_ID);
						} else {
							changePermission(Fposition, auth_id, USER_ID);
						}
					}
				}
				// The dialog closes after any choice, while the started request finishes
				// asynchronously.
				listDialog.dismiss();
			}
		});
		listDialog.show();
	}

	/**
	 * Tab clicks only set the pager page, and onPageSelected then does the highlighting and
	 * loading. The add button starts the multi-choice member picker with request code 0;
	 * onActivityResult reads the result by resultCode and data without checking this code.
	 */
	public void OnTabClick(View view) {
		switch (view.getId()) {
			case R.id.linear_left :
				viewPager.setCurrentItem(0);
				break;
			case R.id.linear_middle :
				viewPager.setCurrentItem(1);
				break;
			case R.id.linear_right :
				viewPager.setCurrentItem(2);
				break;
			case R.id.bt_addpeople :
				Intent intent = new Intent(this, ActMemberSelect.class);
				intent.putExtra(ActMemberSelect.MULTI_CHOICE_KEY, true);
				startActivityForResult(intent, 0);
				break;
			default :
				break;
		}
	}

	/**
	 * The position indexes the list of the page that was current when the request was sent.
	 */
	public void changePermission(final int position, long auth_id, final int auth_type) {
		showProgreessDialog(null);
		// The page is captured before the request, so the callback edits the list that was on
		// screen when the row was tapped, even if the user swiped since.
		final int page = viewPager.getCurrentItem();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", Login_util.getInstance().getToken(getActivity()));
		map.put("documents_ids", currentBean.getDocuments_id());
		map.put("auth_id", auth_id);
		map.put("auth_type", auth_type);
		aq.ajax(HttpAddress.GL_ADDRESS + "api/documents/documents_auth_update", map, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				dismissProgressDialog();

				if (status.getCode() == 200 && json != null) {
					// Strips any U+FEFF byte order mark so the JSON parser accepts the body.
					json = json.replace("\ufeff", "");
					try {

						JSONObject jsonObject = new JSONObject(json);
						// adapter of the list the entry is moved to
						Auth_Adapter auth_Adapter;
						// Picks the adapter of the destination type, not of the page the row came
						// from.
						if (auth_type == EDITOR_ID) {
							auth_Adapter = adapter_edtor;
						} else if (auth_type == USER_ID) {
							auth_Adapter = adapter_user;
						} else {
							auth_Adapter = adapter_reader;
						}

						if (jsonObject.getInt("code") == 0) {
							if (page == 0) {
								// The entry is read before it is removed, because the remove
								// shifts later indexes. The row is moved between the local lists
								// and the target list is then fetched again.
								auth_Adapter.getDatas().add(adapter_edtor.getDatas().get(position));
								adapter_edtor.getDatas().remove(position);
								adapter_edtor.notifyDataSetChanged();
							} else if (page == 1) {
								auth_Adapter.getDatas().add(adapter_user.getDatas().get(position));
								adapter_user.getDatas().remove(position);
								adapter_user.notifyDataSetChanged();
							} else {
								auth_Adapter.getDatas().add(adapter_reader.getDatas().get(position));
								adapter_reader.getDatas().remove(position);
								adapter_reader.notifyDataSetChanged();
							}
							// After the local move, the destination list is fetched again;
							// getDatas clears and replaces it with the server's rows.
							auth_Adapter.notifyDataSetChanged();
							getDatas(auth_type);
						} else {
							// On a non-zero code the row stays where it is, and the code is shown
							// as a message.
							aq.id(R.id.progress_purview_detail).getView().setVisibility(View.GONE);
							// 操作失败
							ShowServiceMessage.Show(getActivity(), jsonObject.getString("code"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	public void deletePermission(final int position, long auth_id) {
		// Unlike changePermission, this uses the inline progress view rather than a progress
		// dialog. The callback hides it as soon as a reply arrives.
		aq.id(R.id.progress_purview_detail).visibility(View.VISIBLE);
		// Captured for the same reason as in changePermission: the removal must hit the list of
		// the page the row was tapped on.
		final int page = viewPager.getCurrentItem();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", Login_util.getInstance().getToken(getActivity()));
		map.put("documents_id", currentBean.getDocuments_id());
		map.put("auth_id", auth_id);
		aq.ajax(HttpAddress.GL_ADDRESS + "api/documents/documents_auth_delete_do", map, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				aq.id(R.id.progress_purview_detail).visibility(View.GONE);

				if (status.getCode() == 200 && json != null) {
					json = json.replace("\ufeff", "");
					try {

						JSONObject jsonObject = new JSONObject(json);
						// 操作成功
						if (jsonObject.getInt("code") == 0) {
							if (page == 0) {
								// Only the local row at the saved position is removed; the list is
								// not fetched again.
								adapter_edtor.getDatas().remove(position);
								adapter_edtor.notifyDataSetChanged();
							} else if (page == 1) {
								adapter_user.getDatas().remove(position);
								adapter_user.notifyDataSetChanged();
							} else {
								adapter_reader.getDatas().remove(position);
								adapter_reader.notifyDataSetChanged();
							}
						} else {
							aq.id(R.id.progress_purview_detail).getView().setVisibility(View.GONE);
							// 操作失败
							ShowServiceMessage.Show(getActivity(), jsonObject.getString("code"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Sends the selected ids as comma-separated strings, with all_member set to 0. On success, no
	 * row is added locally. Instead, getDatas reloads the list for auth_type, and its callback
	 * also hides the progress view shown here.
	 */
	public void AddPermission(String documents_id, String member_ids, String department_ids, String group_ids, final int auth_type) {
		aq.id(R.id.progress_purview_detail).getView().setVisibility(View.VISIBLE);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", Login_util.getInstance().getToken(getActivity()));
		map.put("documents_ids", documents_id);
		map.put("member_id", member_ids);
		map.put("department_id", department_ids);
		map.put("group_id", group_ids);
		map.put("all_member", 0);
		map.put("auth_type", auth_type);
		aq.ajax(HttpAddress.GL_ADDRESS + "api/documents/documents_auth_add", map, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				// Logs the raw reply, or "null" when none came back.
				Log.i("上传:", String.valueOf(json));

				if (status.getCode() == 200 && json != null) {
					json = json.replace("\ufeff", "");
					try {

						JSONObject jsonObject = new JSONObject(json);
						// 操作成功
						if (jsonObject.getInt("code") == 0) {
							getDatas(auth_type);
						} else {
							aq.id(R.id.progress_purview_detail).getView().setVisibility(View.GONE);
							// 操作失败
							ShowServiceMessage.Show(getActivity(), jsonObject.getString("code"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Loads the auth list of one type for this document and replaces the matching local list.
	 * Types other than the three constants change no list. The last line of the callback hides the
	 * progress view after a non-200 reply or a handled reply. The early return on a non-zero code
	 * exits before that line.
	 */
	public void getDatas(final int type) {

		aq.id(R.id.progress_purview_detail).getView().setVisibility(View.VISIBLE);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", Login_util.getInstance().getToken(getActivity()));
		map.put("documents_id", currentBean.getDocuments_id());
		map.put("type", type);
		aq.ajax(HttpAddress.DOCUMENT_AUTH_LIST, map, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				Log.i("purviewdetail:", String.valueOf(json));
				JSONObject jsonObject;
				if (status.getCode() == 200 && json != null) {
					try {
						// The first parse uses the body as is. If it fails, the body is parsed
						// again from its second character.
						try {
							jsonObject = new JSONObject(json);
						} catch (Exception e) {
							// retry without the leading character (e.g. a byte order mark)
							Log.getStackTraceString(e);
							jsonObject = new JSONObject(json.substring(1));
						}

						if (jsonObject.getInt("code") != 0) {
							ShowServiceMessage.Show(getActivity(), jsonObject.getString("code"));
							return;
						}
						// Rows are read from data.auth_list and converted through
						// Auth_bean.str2List from that array's JSON text.
						JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("auth_list");
						switch (type) {
							case EDITOR_ID :
								list_Datas_editer.clear();
								list_Datas_editer.addAll(Auth_bean.str2List(jsonArray.toString()));
								adapter_edtor.notifyDataSetChanged();
								break;
							case USER_ID :
								list_Datas_user.clear();
								list_Datas_user.addAll(Auth_bean.str2List(jsonArray.toString()));
								adapter_user.notifyDataSetChanged();
								break;
							case READER_ID :
								list_Datas_reader.clear();
								list_Datas_reader.addAll(Auth_bean.str2List(jsonArray.toString()));
								adapter_reader.notifyDataSetChanged();
								break;
							default :
								break;
						}

					} catch (Exception e) {
						// Any failure while parsing or reading fields lands here. The list keeps
						// its previous contents and the progress view is hidden.
						Log.getStackTraceString(e);
						aq.id(R.id.progress_purview_detail).getView().setVisibility(View.GONE);
					}
				}
				aq.id(R.id.progress_purview_detail).getView().setVisibility(View.GONE);
			}
		});
	}

	// pager
	class pageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Greys the old tab, points linear_other at the new one and highlights it. A page's
			// list is fetched only when it is empty, so a type with no entries is fetched again
			// every time its page is selected.
			linear_other.setBackgroundColor(getResources().getColor(R.color.deep_gray));
			switch (position) {
				case 0 :
					linear_other = linear_left;
					if (list_Datas_editer.isEmpty()) {
						getDatas(EDITOR_ID);
					}
					break;
				case 1 :
					linear_other = linear_middle;
					if (list_Datas_user.isEmpty()) {
						getDatas(USER_ID);
					}
					break;
				case 2 :
					linear_other = linear_right;
					if (list_Datas_reader.isEmpty()) {
						getDatas(READER_ID);
					}
					break;
				default :
					break;
			}
			linear_other.setBackgroundColor(getResources().getColor(R.color.centry_gray));
		}

	}

	/**
	 * Serves the three fixed views from listdatas. instantiateItem adds the stored view to the
	 * pager and returns it as the page key, which is why isViewFromObject compares by identity.
	 * destroyItem removes it again.
	 */
	class pagerAdapter extends PagerAdapter {

		List<View> listdatas;

		private pagerAdapter(List<View> listdatas) {
			this.listdatas = listdatas;

		}

		@Override
		public int getCount() {
			return listdatas.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE tells ViewPager that no page keeps its position, so a
			// notifyDataSetChanged on this adapter rebuilds every page.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int arg1, Object object) {
			container.removeView((View) (object));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(listdatas.get(position));
			return listdatas.get(position);
		}

	}
}
