/*
 * Shows one category of projects in a pull-to-refresh list. Category 0 is titled as the user's own
 * projects, and any other value as projects shared with the user. onCreateView builds the AQuery
 * over the inflated view, then initWiew sets the header, the refresh listeners and the adapter.
 * getListData requests ten items from the given offset and either replaces listDatas (offset 0) or
 * appends to it, and the inner LvAdapter renders that same list. Tapping a row opens
 * ProjectDetailActivity with that project.
 */
package cn.com.pelrovio.projectk.act.projectmanager;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.DateTools;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class Frag_ProjectList extends Fragment {
	AQuery mAq;

	PullToRefreshListView mListview;
	LvAdapter adapter;
	/**
	 * Sent as the request type and used to choose the title. It is set only by the one-argument
	 * constructor and is 0 otherwise.
	 */
	private int CategoryTag = 0;

	public Frag_ProjectList() {
	}

	/**
	 * A fragment recreated by the system goes through the no-argument constructor, so in that case
	 * CategoryTag falls back to 0.
	 */
	public Frag_ProjectList(int id) {
		this.CategoryTag = id;
	}

	List<ProjectListBean> listDatas = new ArrayList<ProjectListBean>();

	/**
	 * offset is final so the callback can read it to decide between replacing and appending.
	 */
	private void getListData(final int offset) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		params.put("type", CategoryTag);
		params.put("offset", offset);
		// Pages hold ten items. Load-more passes listDatas.size(), so after two full pages the
		// next offset is 20.
		params.put("per_page", 10);
		mAq.ajax(HttpAddress.PROJECTMANAGER_PROLIST, params, String.class, new AjaxCallback<String>() {
			public void callback(String url, String json, AjaxStatus status) {
				mListview.onRefreshComplete();
				// A null body is treated as a connection failure: a toast is shown and the list is
				// left as it was.
				if (json == null) {
					Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
				} else {
					Log.i("========PROJECTMANAGER_PROLIST=========", json);
					// 如果请求数据第一页
					if (offset == 0) {
						// The old rows are cleared before the body is parsed. On a first-page
						// request, a bad body or a non-zero code therefore leaves the list empty.
						listDatas.clear();
						adapter.notifyDataSetChanged();
					}
					// Strips any Unicode byte order mark, which would otherwise make JSONObject
					// parsing fail.
					json = json.replace("\uFEFF", "");
					try {
						JSONObject jsonObject = new JSONObject(json);
						if (jsonObject.getInt("code") == 0) {
							Gson gson = new Gson();
							List<ProjectListBean> listDatass = gson.fromJson(jsonObject.getString("data"),
									new TypeToken<List<ProjectListBean>>() {
									}.getType());

							// An empty or null page adds nothing, but the adapter is still
							// refreshed.
							if (listDatass != null && listDatass.size() != 0) {
								listDatas.addAll(listDatass);
							}
							adapter.notifyDataSetChanged();
						} else {
							ShowServiceMessage.Show(getActivity(), jsonObject.getString("code"));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
		});
	}

	private void initWiew() {

		mAq.id(R.id.public_add_homepage).visibility(View.INVISIBLE);
		mAq.id(R.id.public_back_homepage).clicked(new View.OnClickListener() {
			public void onClick(View v) {
				((MainAct) getActivity()).showSlidmenuMenu();
			}
		});
		if (CategoryTag == 0) {
			mAq.id(R.id.main_settext).text("我的项目");
		} else {
			mAq.id(R.id.main_settext).text("共享给我的项目");
		}
		mListview = (PullToRefreshListView) mAq.id(R.id.Micro_Chat_listview).getView();
		mListview.getRefreshableView().setDivider(null);

		// The divider drawable is removed but a height of 10 scaled by GlobalVar.getPx is set,
		// which leaves a gap between rows.
		mListview.getRefreshableView().setDividerHeight((int) (10 * GlobalVar.getPx(getActivity())));

		// 下啦刷新上啦加载
		mListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getListData(0);
			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getListData(listDatas.size());
			}
		});

		adapter = new LvAdapter();
		mListview.setAdapter(adapter);
		// Starts the list in the refreshing state. This method makes no direct getListData call
		// for the first page.
		mListview.setRefreshing();

		mListview.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(getActivity(), ProjectDetailActivity.class);
				// Position 0 is the list's loading header, so the project index is position - 1.
				i.putExtra("bean", listDatas.get(position - 1));
				startActivity(i);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.micro_chat_list, null);
		mAq = new AQuery(view);
		initWiew();
		return view;

	}

	class LvAdapter extends BaseAdapter {

		public int getCount() {
			return listDatas.size();
		}

		public ProjectListBean getItem(int position) {
			return listDatas.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.projectmanager_prolist_iteam,
						null);
			}
			AQuery aq = new AQuery(convertView);
			ProjectListBean bean = getItem(position);
			aq.id(R.id.item_txt_proname).text(bean.getProject_name());
			aq.id(R.id.item_txt_proleader).text(bean.getProject_manager());

			// Progress is shown both as text with a percent sign and on the bar. For example, 40
			// gives "40%" and a bar at 40.
			aq.id(R.id.item_txt_progress).text(bean.getProject_progress() + "%");
			// Start and end times are multiplied by 1000L before formatting. The long literal
			// makes the product a long.
			aq.id(R.id.item_txt_date).text(DateTools.getFormatDate(bean.getStart_time() * 1000L) + " ~ "
					+ DateTools.getFormatDate(bean.getEnd_time() * 1000L));
			ProgressBar sb = (ProgressBar) convertView.findViewById(R.id.seekbar);
			sb.setProgress(bean.getProject_progress());

			// Status 1 shows the completed label on green. Every other status shows the
			// in-progress label on yellow.
			if (bean.getStatus() == 1) {
				aq.id(R.id.item_txt_statue).text("已完成");
				aq.id(R.id.item_txt_statue)
						.backgroundColor(Frag_ProjectList.this.getResources().getColor(R.color.report_green));
			} else {
				aq.id(R.id.item_txt_statue).text("进行中");
				aq.id(R.id.item_txt_statue)
						.backgroundColor(Frag_ProjectList.this.getResources().getColor(R.color.report_yellow));
			}
			return convertView;
		}

	}

}
