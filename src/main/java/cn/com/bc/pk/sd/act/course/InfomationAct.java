/*
 * Lists the material files of one course and opens a download screen for the item tapped. onCreate
 * wires a pull-to-refresh list to InfoAdapter, which reads the shared mInfos list, and calls
 * setRefreshing to start the first load through the pull-down listener. getInfomations posts token
 * and course_id, and on code 0 replaces mInfos with the data array and notifies the adapter. A tap
 * appends the item's path to GL_ADDRESS to build the URL and passes it, with the title, to
 * ActFileDownLoad.
 */
package cn.com.bc.pk.sd.act.course;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelrovio.mobileoffice.act.R;
import cn.com.bc.pk.sd.BaseActivity;
import cn.com.bc.pk.sd.http.HttpAddress;
import cn.com.bc.pk.sd.util.ShowServiceMessage;
import cn.com.pelrovio.projectk.act.email.ActFileDownLoad;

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

/**
 * 课程资料：列出这门课的资料文件，点一项下载并打开。
 */
public class InfomationAct extends BaseActivity {

	private String mCourse_id;
	private PullToRefreshListView mListView;
	/**
	 * Only the network callback fills this list, and it clears it first, so a refresh never
	 * duplicates rows.
	 */
	private List<JSONObject> mInfos = new ArrayList<JSONObject>();
	private InfoAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.study_pull_list);
		super.onCreate(savedInstanceState);
		setTitle("资料");
		mCourse_id = getIntent().getStringExtra("course_id");
		mListView = (PullToRefreshListView) findViewById(R.id.study_listview);
		mAdapter = new InfoAdapter();
		mListView.setAdapter(mAdapter);
		// Only pull-down reloads; the pull-up handler does nothing.
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				getInfomations();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the item through the list view instead of mInfos, so the list's own
				// adapter resolves the position; positions without an item give null and are
				// skipped.
				JSONObject info = (JSONObject) parent.getItemAtPosition(position);
				if (info != null) {
					Intent intent = new Intent(getActivity(), ActFileDownLoad.class);
					intent.putExtra("FileName", info.optString("title"));
					// The item's path is appended to the server base address.
					intent.putExtra("DownLoadUrl", HttpAddress.GL_ADDRESS + info.optString("path"));
					startActivity(intent);
				}
			}
		});
		// Starts the refresh indicator, which calls onPullDownToRefresh and so performs the first
		// load.
		mListView.setRefreshing();
	}

	private void getInfomations() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", HttpAddress.TOKEN);
		params.put("course_id", mCourse_id);
		mAQuery.ajax(HttpAddress.INFOMATION_LIST, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				// Reset on every response, which keeps pulling limited to the start of the list.
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				// Runs before any branch, so a failed or empty load never leaves the spinner
				// running.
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
					// Cleared only after code 0 and a parsed data array, so on a server or parse
					// error the previous list stays on screen.
					mInfos.clear();
					for (int i = 0; i < data.length(); i++) {
						mInfos.add(data.getJSONObject(i));
					}
					mAdapter.notifyDataSetChanged();
					if (mInfos.isEmpty()) {
						Toast.makeText(getActivity(), "暂无资料", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Adapter over mInfos; an item's id is simply its position.
	 */
	class InfoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mInfos.size();
		}

		@Override
		public JSONObject getItem(int position) {
			return mInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is refilled completely below, so it never keeps the previous item's
			// title or size.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.information_list_item, null);
			}
			JSONObject info = getItem(position);
			((TextView) convertView.findViewById(R.id.information_item_title)).setText(info.optString("title"));
			// size 以 kb 计，与课件附件的 size 相同
			((TextView) convertView.findViewById(R.id.information_item_size)).setText(info.optLong("size") + "kb");
			return convertView;
		}
	}
}
