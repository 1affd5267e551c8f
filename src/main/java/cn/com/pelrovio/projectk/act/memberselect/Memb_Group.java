/*
 * Builds a group picker view listing groups from a stored string or the GROUP_LIST endpoint, where
 * each tap toggles a group's checked state. It inflates the same layout as Memb_Department and
 * follows the same path: stored string or request, parse in paseJsonStr, refill listdatas, then
 * notify the inner AdpGroup, which draws each row from that shared list. getSelectDatas turns
 * checked groups into SortModel entries of type 2.
 */
package cn.com.pelrovio.projectk.act.memberselect;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.example.androidwidgetlibrary.sortlistview.SortModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Memb_Group {
	Activity act;
	View mainView;
	ListView mListView;
	private List<GroupBean> listdatas = new ArrayList<GroupBean>();
	AdpGroup addapter;
	HashSet<SortModel> mSelectGroups = new HashSet<SortModel>();

	public Memb_Group(Activity act) {
		this.act = act;
		mainView = LayoutInflater.from(act).inflate(
				R.layout.memberselect_dapartment, null);
		mListView = (ListView) mainView
				.findViewById(R.id.contacts_org_listview);
		// Created before getGroups because a stored string is parsed during the constructor and
		// calls notifyDataSetChanged on it.
		addapter = new AdpGroup();
		mListView.setAdapter(addapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Flips the tapped group's checked flag; the redraw then swaps that row's
				// selection image.
				listdatas.get(position).setChecked(
						!listdatas.get(position).isChecked);
				addapter.notifyDataSetChanged();
			}
		});
		getGroups();
	}

	private void getGroups() {
		// When slot 2 holds a string it is parsed directly and no request is sent.
		String json = Cakecontrol.getMemberscake(act, 2);
		if (json != null) {
			paseJsonStr(json);
			return;
		}
		Map map = new HashMap();
		map.put("token", Login_util.getInstance()
				.getToken(act));
		map.put("source", "3");
		map.put("group_type", "2");
		new AQuery(act).ajax(HttpAddress.GROUP_LIST, map, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String json,
							AjaxStatus status) {
						paseJsonStr(json);
					}
				});
	}

	private void paseJsonStr(String json) {
		this.mainView.findViewById(R.id.pub_progress).setVisibility(View.GONE);
		// A null body shows a connection-error toast and leaves the list unchanged.
		if (json == null) {
			Toast.makeText(
					act,
					R.string.toast_public_connecterror,
					Toast.LENGTH_SHORT).show();
			return;
		}
		JSONObject mJSONObject = null;
		try {
			mJSONObject = new JSONObject(json);
		} catch (JSONException e1) {
			try {
				// Retries parsing once after dropping the first character; a second failure leaves
				// the list unchanged.
				mJSONObject = new JSONObject(json.substring(1));
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
		}
		JSONArray mJsonArray = null;
		try {
			int code = mJSONObject.getInt("code");
			if (code != 0) {
				// A non-zero code passes the code text to ShowServiceMessage and skips both
				// storing and updating the list.
				ShowServiceMessage.Show(act,
						mJSONObject.getString("code"));
				return;
			}
			// Stored in slot 2 only after code 0 is confirmed, so a later getGroups can skip the
			// request.
			Cakecontrol.setMembersCake(act, json, 2);
			mJsonArray = mJSONObject.getJSONArray("data");
			Gson gson = new Gson();
			Type listType = new TypeToken<List<GroupBean>>() {
			}.getType();
			List<GroupBean> list = gson.fromJson(mJsonArray.toString(),
					listType);
			// Clear then addAll keeps the same list object the adapter reads, rather than
			// assigning a new one.
			listdatas.clear();
			listdatas.addAll(list);
			addapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	class AdpGroup extends BaseAdapter {

		public AdpGroup() {
		}

		@Override
		public int getCount() {
			return listdatas.size();
		}

		@Override
		public Object getItem(int position) {
			return listdatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused; every field below is set on each call, so a recycled row shows
			// nothing from its earlier group.
			if (convertView == null)
				convertView = LayoutInflater.from(act).inflate(
						R.layout.contact_group_title_addapter, null);
			GroupBean bean = listdatas.get(position);
			AQuery aq = new AQuery(convertView);
			if (bean.isChecked())
				aq.id(R.id.contact_org_addapter_t_image).image(
						R.drawable.botton_danxuan_press);
			else
				aq.id(R.id.contact_org_addapter_t_image).image(
						R.drawable.botton_danxuan);
			ImageOptions options = new ImageOptions();
			// Logos are requested with corner radius 4, with the logo path appended to GL_ADDRESS.
			options.round = 4;
			aq.id(R.id.contact_org_addapter_image)
					.image(HttpAddress.GL_ADDRESS + bean.getGroup_logo(),
							options);
			aq.id(R.id.contact_org_addapter_name).text(bean.getGroup_name());
			// Leader and creation time each appear as a localized label, a colon, then the value.
			aq.id(R.id.contact_org_addapter_position).text(
					act.getResources().getString(R.string.contacts_leader)
							+ ":" + bean.getGroup_leader_name());
			aq.id(R.id.contact_org_addapter_t_time).text(
					act.getResources().getString(R.string.contacts_group_creattime)
							+ ":" + bean.getCreate_time());
			return convertView;
		}

	}

	public View getContentView() {
		return mainView;
	}

	/**
	 * Adds one type 2 entry per checked group; the set is never cleared, so entries from earlier
	 * calls remain even after a group is unchecked.
	 */
	public HashSet<SortModel> getSelectDatas() {
		for (GroupBean group : listdatas) {
			if (group.isChecked()) {
				SortModel s = new SortModel();
				s.setGroup_id(group.getGroup_id() + "");
				s.setGroup_name(group.getGroup_name());
				s.setType(2);
				mSelectGroups.add(s);
			}
		}
		return mSelectGroups;
	}
}
