/*
 * Shows one project's tasks in a pull-to-refresh list, fetched from the task-list endpoint in
 * pages of 50. onCreateView builds the AQuery over the inflated layout, then initWiew sets up the
 * header, the list and its adapter, and puts the list into its refreshing state. Nothing else
 * calls getListData, so every load, the first one included, starts from the refresh listener. A
 * pull down asks for offset 0 and replaces the rows, while a pull up asks for offset
 * listDatas.size() and appends. listDatas is shared by the reply callback, which fills it, and
 * LvAdapter, which draws it.
 */
package cn.com.pelrovio.projectk.act.projectmanager;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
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
public class TaskFragment extends Fragment {
	/**
	 * Set in initWiew; the reply callback also uses it to stop the spinner and to switch between
	 * pull-down-only mode and both directions.
	 */
	PullToRefreshListView mListview;
	AQuery mAq;
	/**
	 * Every loaded row in server order; getListData appends pages to it and LvAdapter reads it by
	 * position, so its size doubles as the next page's offset.
	 */
	List<ProjectTaskListBean> listDatas = new ArrayList<ProjectTaskListBean>();
	LvAdapter adapter;
	public ProjectListBean bean;

	/**
	 * bean must not be null: getListData sends its project id and initWiew puts its project name
	 * in the title bar.
	 */
	public TaskFragment(ProjectListBean bean) {
		super();
		this.bean = bean;
	}

	/**
	 * offset is the number of rows to skip; 0 means a fresh first page.
	 */
	private void getListData(final int offset) {
		Map params = new HashMap();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		params.put("project_id", bean.getProject_id());
		params.put("offset", offset);
		// Must match the 50 tested in the reply handler, which treats any shorter page as the last
		// one.
		params.put("per_page", 50);

		mAq.ajax(HttpAddress.PROJECTMANAGER_TASKLIST, params, String.class,
				new AjaxCallback<String>() {
					public void callback(String url, String result,
							AjaxStatus status) {
						// Called before any other check so the refresh spinner stops on every
						// outcome, a missing reply included.
						mListview.onRefreshComplete();
						if (result == null) {
							Toast.makeText(getActivity(),
									R.string.toast_public_connecterror,
									Toast.LENGTH_SHORT).show();
							return;
						}
						Log.i("========PROJECTMANAGER_TASKLIST=========", result);
						// The list is cleared once any reply has arrived, so only a network failure
						// (no reply) keeps the rows already shown.
						if (offset == 0) {
							listDatas.clear();
							adapter.notifyDataSetChanged();
						}
						// Strips a byte-order mark that would otherwise make the JSONObject parse
						// fail.
						result = result.replace("\ufeff", "");
						try {
							JSONObject o = new JSONObject(result);
							int code = o.getInt("code");
							if (code == 0) {
								List<ProjectTaskListBean> datas = new Gson()
										.fromJson(
												o.getString("data"),
												new TypeToken<List<ProjectTaskListBean>>() {
												}.getType());
								if (datas != null && datas.size() != 0) {
									listDatas.addAll(datas);
								}
								// Example: a first page of 50 turns on BOTH, so a pull up requests
								// offset 50; if that returns 12 rows the list holds 62 and the
								// mode drops back to pull-down only, ending paging.
								if (datas == null || datas.size() < 50) {
									// 没有更多数据了
									mListview
											.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								} else {
									mListview.setMode(PullToRefreshBase.Mode.BOTH);
								}
								adapter.notifyDataSetChanged();
							} else {
								// Nonzero codes go to ShowServiceMessage as a string, and the rows
								// already in listDatas are left as they are.
								ShowServiceMessage.Show(getActivity(),
										o.getString("code"));
							}
						} catch (JSONException e) {
							// A malformed reply is only logged; for offset 0 the list stays empty
							// because it was cleared above.
							e.printStackTrace();
						}

					}

				});
	}

	private void initWiew() {
		mAq.id(R.id.public_add_homepage).visibility(View.INVISIBLE);
		mAq.id(R.id.public_back_homepage).image(R.drawable.pub_back_xml);
		// The back button closes the host activity, not just this fragment.
		mAq.id(R.id.public_back_homepage).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		mAq.id(R.id.main_settext).text(bean.getProject_name());

		mListview = ((PullToRefreshListView) mAq
				.id(R.id.Micro_Chat_listview).getView());
		// Both divider drawables are cleared while a divider height is still set, so rows are
		// separated by a blank gap of 5 scaled by GlobalVar.getPx.
		mListview.setDividerDrawable(null);
		mListview.getRefreshableView().setDivider(null);
		mListview.getRefreshableView().setVerticalScrollBarEnabled(false);
		mListview.getRefreshableView().setDividerHeight(
				(int) (5 * GlobalVar.getPx(getActivity())));
		mListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Both pull directions stamp the current date and time as the last-updated label
				// before loading.
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				getListData(0);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				// Pulling up continues from the number of rows held, e.g. offset 50 after one full
				// page.
				getListData(listDatas.size());
			}
		});
		// The adapter is created before setRefreshing because the load started from the refresh
		// listener notifies it when the reply arrives.
		adapter = new LvAdapter();
		mListview.setAdapter(adapter);
		mListview.setRefreshing();

		mListview.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
					}
				});
	}

	/**
	 * Draws each task from listDatas into the shared recommend-item layout, with some of that
	 * layout's parts hidden.
	 */
	class LvAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listDatas.size();
		}

		@Override
		public ProjectTaskListBean getItem(int position) {
			return listDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every field below is set again on each call, including
			// visibility in both branches of each test.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.main_recommend_item, null);
				convertView
						.setBackgroundResource(R.drawable.micro_chat_list_item_bg);
			}
			// A new AQuery is built over each row view.
			AQuery aq = new AQuery(convertView);
			ProjectTaskListBean temp = getItem(position);
			LinearLayout item = (LinearLayout) aq
					.id(R.id.home_recomment_lay_study).getView();
			item.setPadding(0, 0, 20, 0);
			// The first and third children of this row layout are made invisible but keep their
			// space.
			item.getChildAt(0).setVisibility(View.INVISIBLE);
			item.getChildAt(2).setVisibility(View.INVISIBLE);

			aq.id(R.id.home_recomment_txt_filesize).visibility(View.GONE);
			aq.id(R.id.home_recomment_img_icon).visibility(View.GONE);
			setTextViewTxt(aq.id(R.id.home_recomment_txt_content)
					.getTextView(), temp.getTitle());
			// Timestamps are in seconds; multiplying by the long 1000L makes the product a long,
			// so a value such as 1500000000 becomes 1500000000000 ms instead of overflowing int.
			aq.id(R.id.home_recomment_txt_publisher).text(
					DateTools.getFormatDate(temp.getStart_timestamp() * 1000L)
							+ " ~ "
							+ DateTools.getFormatDate(temp.getEnd_timestamp()*1000L));
			// Only task type 0 shows the member the task is addressed to.
			if(temp.getTask_type()==0){
				aq.id(R.id.home_recomment_study_peoples).visibility(View.VISIBLE);
				aq.id(R.id.home_recomment_study_peoples).text(temp.getTo_member_name());
			}else{
				aq.id(R.id.home_recomment_study_peoples).visibility(View.GONE);
			}
			// Status 0 shows the in-progress label in yellow and any other status the completed
			// label in green; type 2 below overrides this label.
			if(temp.getStatus()==0){
				aq.id(R.id.home_recomment_study_fav).textColor(getResources().getColor(R.color.report_yellow));
				aq.id(R.id.home_recomment_study_fav).text("进行中");
			}else{
				aq.id(R.id.home_recomment_study_fav).text("已完成");
				aq.id(R.id.home_recomment_study_fav).textColor(getResources().getColor(R.color.report_green));
			}
			// Sets the type badge text and colour; types 1 and 2 also replace the title set above
			// with fixed text.
			switch (temp.getTask_type()) {
			case 0:
				aq.id(R.id.home_recomment_txt_type).text("任务");
				aq.id(R.id.home_recomment_txt_type).backgroundColorId(
						R.color.orange);
				break;
			case 1:
				aq.id(R.id.home_recomment_txt_type).text("立项");
				aq.id(R.id.home_recomment_txt_content).text("项目立项，开始执行");
				aq.id(R.id.home_recomment_txt_type).backgroundColorId(
						R.color.report_green);
				break;
			case 2:
				aq.id(R.id.home_recomment_txt_type).text("结项");
				aq.id(R.id.home_recomment_txt_content).text("结项");
				aq.id(R.id.home_recomment_txt_type).backgroundColorId(
						R.color.deep_gray);
				aq.id(R.id.home_recomment_study_fav).text("结项");
				aq.id(R.id.home_recomment_study_fav).textColor(getResources().getColor(R.color.deep_gray));
				break;
			case 3:
				aq.id(R.id.home_recomment_txt_type).text("里程碑");
				aq.id(R.id.home_recomment_txt_type).backgroundColorId(
						R.color.report_yellow);
				break;
			case 4:
				aq.id(R.id.home_recomment_txt_type).text("检查点");
				aq.id(R.id.home_recomment_txt_type).backgroundColorId(
						R.color.red_1);
				break;
			case 5:
				aq.id(R.id.home_recomment_txt_type).text("事件");
				aq.id(R.id.home_recomment_txt_type).backgroundColorId(
						R.color.light_blue);
				break;
			case 6:
				aq.id(R.id.home_recomment_txt_type).text("会议");
				aq.id(R.id.home_recomment_txt_type).backgroundColorId(
						R.color.centry_green);
				break;
			default:
				break;
			}
			return convertView;
		}

	}

	/**
	 * Wraps a title so its first line fits about six sevenths of the list width; str must not be
	 * null.
	 */
	private void setTextViewTxt(TextView tv, String str) {

		if (str.length() <= 2) {
			tv.setText(str);
		} else {
			// Integer division runs first: a width of 705 gives 705/7 = 100, then 600.
			int maxWidth = mListview.getMeasuredWidth() / 7 * 6;
			float twoCharWidth = tv.getPaint().measureText(str.substring(0, 2));
			StringBuilder s = new StringBuilder(str);
			// Characters per line are estimated from the width of the first two characters: with
			// maxWidth 600 and twoCharWidth 40 the limit is 600/40*2 = 30, so a 45-character title
			// gets a newline after its 30th character, and longer titles still get only one break.
			if (str.length() > (int) ((maxWidth / twoCharWidth) * 2)) {

				s.insert((int) ((maxWidth / twoCharWidth) * 2), "\n");
			}
			tv.setText(s.toString());
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mAq must be built before initWiew, which finds every view through it.
		View mView = inflater.inflate(R.layout.micro_chat_list, null);
		mAq = new AQuery(mView);
		initWiew();
		return mView;
	}

}
