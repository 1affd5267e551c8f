/*
 * Builds a department picker view whose list shows a department tree flattened into listdatas.
 * Departments come from a stored string or from the DEPARTMENT endpoint, are parsed by Gson, and
 * tapping a row splices its children in below it or removes them again. getSelectDatas walks the
 * same beans and gathers checked departments into one HashSet of type 1 SortModel entries, which
 * keeps growing across calls.
 */
package cn.com.pelrovio.projectk.act.memberselect;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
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

public class Memb_Department {
	Activity act;
	View mainView;
	ListView mListView;
	/**
	 * Holds only the rows currently visible, in display order; the adapter reads this same list,
	 * so each change must be followed by notifyDataSetChanged.
	 */
	public List<DepartBean> listdatas = new ArrayList<DepartBean>();
	AdpMemb_Department addapter;
	HashSet<SortModel> mSelectGroups = new HashSet<SortModel>();

	public Memb_Department(Activity act) {
		this.act = act;
		mainView = LayoutInflater.from(act).inflate(
				R.layout.memberselect_dapartment, null);
		mListView = (ListView) mainView
				.findViewById(R.id.contacts_org_listview);
		// The adapter must exist before getDepartment runs, because a stored string is parsed
		// synchronously inside this constructor and notifies it.
		addapter = new AdpMemb_Department(act, listdatas);
		mListView.setAdapter(addapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DepartBean mDepartBean = listdatas.get(position);
				if (mDepartBean.getChilds() == null
						|| mDepartBean.getChilds().size() == 0)
					return;
				boolean isExpanbled = mDepartBean.isExpanbled;
				if (isExpanbled) {
					mDepartBean.setExpanbled(false);
					// The children are removed, together with rows added by opening one of
					// those children, which are closed as well.
					collapseChilds(mDepartBean);
				} else {
					mDepartBean.setExpanbled(true);
					// Children go directly under the tapped row; e.g. tapping position 2 with
					// three children puts them at 3, 4 and 5, and the former row 3 moves to 6.
					listdatas.addAll(position + 1, mDepartBean.getChilds());
				}
				addapter.notifyDataSetChanged();
			}
		});
		getDepartment();
	}
	private void getDepartment() {
		// A non-null string from slot 1 is parsed in place of the network request.
		String json = Cakecontrol.getMemberscake(act, 1);
		if (json != null) {
			paseJsonStr(json);
			return;
		}
		Map map = new HashMap();
		map.put("token", Login_util.getInstance().getToken(act));
		map.put("department_id", "0");
		map.put("source", "3");
		new AQuery(act).ajax(HttpAddress.DEPARTMENT, map, String.class,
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
				// If the whole text is not valid JSON, parsing is retried once without its first
				// character before giving up.
				mJSONObject = new JSONObject(json.substring(1));
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
		}
		JSONArray mJsonArray = null;
		try {
			int code = mJSONObject.getInt("code");
			if(code!=0){
				ShowServiceMessage.Show(act, mJSONObject.getString("code"));
				return;
			}
			// Only a reply with code 0 is stored in slot 1, so a failed reply is requested again
			// next time.
			Cakecontrol.setMembersCake(act, json, 1);
			mJsonArray = mJSONObject.getJSONArray("data");
			Gson gson = new Gson();
			Type listType = new TypeToken<List<DepartBean>>() {
			}.getType();
			List<DepartBean> list = gson.fromJson(mJsonArray.toString(),listType);
			listdatas.clear();
			listdatas.addAll(list);
			addapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes open descendants depth first, so their rows are gone before this department's direct
	 * children are removed.
	 */
	private void collapseChilds(DepartBean depart) {
		for (DepartBean child : depart.getChilds()) {
			if (child.isExpanbled) {
				child.setExpanbled(false);
				collapseChilds(child);
			}
		}
		listdatas.removeAll(depart.getChilds());
	}

	public View getContentView() {
		return mainView;
	}

	public HashSet<SortModel> getSelectDatas(List<DepartBean> departments) {

		for (DepartBean depart : departments) {
			// A checked department is added as one entry and its children are not visited.
			if (depart.isChecked()) {
				SortModel s = new SortModel();
				s.setDepartment_id(depart.getDepartment_id() + "");
				s.setDepartment_name(depart.getDepartment_name());
				s.setType(1);
				mSelectGroups.add(s);
			} else {
				// Only collapsed departments are searched recursively; when listdatas is passed
				// in, an expanded one's children are already separate rows in it.
				if (!depart.isExpanbled) {
					if (depart.getChilds() != null && depart.getChilds().size() > 0) {
						getSelectDatas(depart.getChilds());
					}
				}
			}
		}

		return mSelectGroups;
	}
}
