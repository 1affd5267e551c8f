/*
 * Pull-to-refresh list of the colleagues for the course given in the course_id extra. onCreate
 * calls setRefreshing, whose pull-down handler requests offset 0; a pull-up requests offset +
 * per_page. The callback always ends the refresh. On code 0 it stores the offset, clears the list
 * when the offset is 0, and appends the raw JSON rows that ColleagueAdapter shows.
 */
package cn.com.bc.pk.sd.act.course;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelrovio.mobileoffice.act.R;
import cn.com.bc.pk.sd.BaseActivity;
import cn.com.bc.pk.sd.http.HttpAddress;
import cn.com.bc.pk.sd.util.ShowServiceMessage;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同事们：一起学这门课的同事。
 */
public class ColleaguesAct extends BaseActivity {

	final int per_page = 10;
	/**
	 * Offset of the last page that loaded. Only the success path writes it, so a failed pull-up
	 * asks for the same next page again.
	 */
	private int offset = 0;
	private String mCourse_id;
	private PullToRefreshListView mListView;
	private List<JSONObject> mColleagues = new ArrayList<JSONObject>();
	private ColleagueAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.study_pull_list);
		super.onCreate(savedInstanceState);
		setTitle("同事们");
		mCourse_id = getIntent().getStringExtra("course_id");
		mListView = (PullToRefreshListView) findViewById(R.id.study_listview);
		mAdapter = new ColleagueAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
				// A pull-down always starts over at the first page.
				offset = 0;
				getColleagues(offset);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
				getColleagues(offset + per_page);
			}
		});
		// Runs the pull-down listener, which loads the first page.
		mListView.setRefreshing();
	}

	private void getColleagues(final int offset) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", HttpAddress.TOKEN);
		params.put("course_id", mCourse_id);
		params.put("offset", offset);
		params.put("per_page", per_page);
		mAQuery.ajax(HttpAddress.COLLEAGUE_LIST, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				// Both pull directions are enabled and the indicator stopped before the result is
				// checked, so an error never leaves the list stuck refreshing.
				mListView.setMode(PullToRefreshBase.Mode.BOTH);
				mListView.onRefreshComplete();
				if (object == null) {
					Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_SHORT).show();
					return;
				}
				debug("result = " + object);
				try {
					JSONObject json = new JSONObject(object);
					if (json.getInt("code") != 0) {
						ShowServiceMessage.Show(getActivity(), json.getString("code"));
						return;
					}
					JSONArray data = json.getJSONArray("data");
					ColleaguesAct.this.offset = offset;
					// This reads the request's parameter, which is the value just stored in the
					// field. Offset 0 replaces the list instead of appending to it.
					if (offset == 0) {
						mColleagues.clear();
					}
					for (int i = 0; i < data.length(); i++) {
						mColleagues.add(data.getJSONObject(i));
					}
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	class ColleagueAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mColleagues.size();
		}

		@Override
		public JSONObject getItem(int position) {
			return mColleagues.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, and the name, department and avatar are set again on every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.colleague_list_item, null);
			}
			JSONObject colleague = getItem(position);
			((TextView) convertView.findViewById(R.id.colleague_item_name)).setText(colleague.optString("member_name"));
			((TextView) convertView.findViewById(R.id.colleague_item_department)).setText(colleague.optString("department_name"));
			ImageView avatar = (ImageView) convertView.findViewById(R.id.colleague_item_avatar);
			// optString returns an empty string when avatar is missing, so the empty check also
			// covers an absent field. Paths containing "http" load directly, and others get
			// GL_ADDRESS in front.
			String path = colleague.optString("avatar");
			if (!"".equals(path)) {
				ImageOptions options = new ImageOptions();
				options.memCache = true;
				options.fileCache = true;
				options.fallback = R.drawable.public_user_icon_defalt2;
				mAQuery.id(avatar).image(path.contains("http") ? path : HttpAddress.GL_ADDRESS + path, options);
			} else {
				avatar.setImageResource(R.drawable.public_user_icon_defalt2);
			}
			return convertView;
		}
	}
}
