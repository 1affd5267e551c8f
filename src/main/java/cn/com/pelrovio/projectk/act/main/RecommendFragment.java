/*
 * Shows the recommended-content tab: a pull-to-refresh list filled from a server request, where
 * tapping an entry opens a feature screen. initWidget wires the refresh listener, attaches
 * MAdapter and triggers a refresh at once, so the first load takes the same
 * getLatestMessageListData path as a user pull. The request callback replaces listDatas with the
 * parsed data array and notifies the adapter, which reads the same list. A tap looks up the
 * entry's app id in FunctionList and starts the activity class named there by reflection.
 */
package cn.com.pelrovio.projectk.act.main;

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
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.Main_Function;
import cn.com.pelrovio.projectk.gl.FunctionList;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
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

public class RecommendFragment extends Fragment
{

	private View mainView;

	private PullToRefreshListView mListView;
	/**
	 * Shared by the network callback, which replaces its contents, and by MAdapter and the click
	 * listener, which read it by position.
	 */
	private List<MessageBean> listDatas = new ArrayList<MessageBean>();
	private AQuery mAq;
	private MAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mainView = inflater.inflate(R.layout.main_recommend, null);
		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		initWidget();
	}

	private void initWidget()
	{
		mAq = new AQuery(mainView);
		mListView = (PullToRefreshListView) mainView.findViewById(R.id.public_listview);
		mainView.findViewById(R.id.title_left).setVisibility(View.INVISIBLE);
		((TextView) mainView.findViewById(R.id.title_text)).setText("推荐");
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// Stamps the pull header with the current date and time before the request goes
				// out.
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// 从网络加载数据
				getLatestMessageListData();
			}
		});
		adapter = new MAdapter();
		mListView.setAdapter(adapter);
		// Starts a refresh straight away. This fires the listener above and loads data without a
		// user pull.
		mListView.setRefreshing();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The click position is shifted down by one before indexing listDatas, so position
				// 1 maps to the first entry.
				MessageBean bean = listDatas.get(position - 1);

				// An app id of 0 is rewritten to 1000 before the lookup, the same mapping getView
				// applies.
				if(bean.getApp_id() == 0){
					bean.setApp_id(1000);
				}
				// Every function whose numeric f_id equals the app id has its activity started.
				// The class is loaded by name, and any failure, such as the class not existing,
				// shows a toast instead.
				for (Main_Function f : FunctionList.fuctionlist)
				{
					if (Integer.valueOf(f.getF_id()) == bean.getApp_id())
					{
						try
						{
							Intent intent = new Intent(getActivity(), java.lang.Class.forName(f.getF_invokeTo()));
							startActivity(intent);
						}
						catch (Exception e)
						{
							Toast.makeText(getActivity(), "尚未安装此插件", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}
				}
			}
		});
	}

	private void getLatestMessageListData()
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		//首页推荐
		params.put("source", "3");
		// 接口版本
		params.put("version", "21");
		mAq.ajax(HttpAddress.MAIN_TOPNEWSLIST, params, String.class, new AjaxCallback<String>()
		{
			@Override
			public void callback(String url, String object, AjaxStatus status)
			{
				// The spinner is stopped first so that it ends on every outcome. A null body means
				// the request failed, and a connection error toast is shown.
				mListView.onRefreshComplete();
				if (object == null)
				{
					Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
				}
				else
				{
					Log.e("=====MAIN_TOPNEWSLIST=======", object);
					// Strips byte order mark characters, which would otherwise stop JSONObject
					// from parsing the text.
					object = object.replace("\ufeff", "");
					try
					{
						JSONObject mainObject = new JSONObject(object);
						int code = mainObject.getInt("code");
						// Only code 0 replaces the list. Any other code is passed to
						// ShowServiceMessage, and the old entries stay; a JSONException is logged
						// and also leaves the list unchanged.
						if (code == 0)
						{
							Gson gson = new Gson();
							// Clearing and refilling the same list object keeps the adapter and
							// the click listener pointing at the current data.
							listDatas.clear();
							List<MessageBean> list = gson.fromJson(mainObject.getString("data"), new TypeToken<List<MessageBean>>()
							{
							}.getType());
							listDatas.addAll(list);
							adapter.notifyDataSetChanged();
						}
						else
						{
							ShowServiceMessage.Show(getActivity(), mainObject.getString("code"));
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Adapter over listDatas. Item ids are always 0, so rows are identified by position only.
	 */
	private class MAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return listDatas.size();
		}

		@Override
		public Object getItem(int position)
		{
			return listDatas.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Recycled rows keep visibility settings from earlier use, so the three lines below
			// reset them before the app-specific branches.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.main_recommend_item, null);
			}
			MessageBean bean = listDatas.get(position);
			AQuery aq = new AQuery(convertView);
			aq.id(R.id.home_recomment_txt_filesize).visibility(View.GONE);
			aq.id(R.id.home_recomment_lay_study).visibility(View.GONE);
			aq.id(R.id.home_recomment_txt_time).visibility(View.VISIBLE);

			// App 2 rows show recommend and learner counts instead of file size and time. App 4
			// rows add a file size: for example, a file_size of 5120 gives "5kb" by integer
			// division.
			if (bean.getApp_id() == 2)
			{// 微培训
				aq.id(R.id.home_recomment_lay_study).visibility(View.VISIBLE);
				aq.id(R.id.home_recomment_txt_filesize).visibility(View.GONE);
				aq.id(R.id.home_recomment_txt_time).visibility(View.GONE);
				aq.id(R.id.home_recomment_study_fav).text("" + bean.getCommend_count());
				aq.id(R.id.home_recomment_study_peoples).text("" + bean.getLearn_count());
			}
			else if (bean.getApp_id() == 4)// 文档中心
			{
				aq.id(R.id.home_recomment_txt_filesize).visibility(View.VISIBLE);
				aq.id(R.id.home_recomment_txt_filesize).text("文件大小:" + (bean.getFile_size() / 1024) + "kb");
			}
			// An app id of 0 is stored back as 1000, so the colour and name maps are looked up
			// with that key.
			bean.setApp_id(bean.getApp_id()==0?1000:bean.getApp_id());
			aq.id(R.id.home_recomment_txt_type).backgroundColor(GlobalVar.APPCOLORS.get(bean.getApp_id()));
			aq.id(R.id.home_recomment_txt_type).text(GlobalVar.APPNAMES.get(bean.getApp_id()));
			aq.id(R.id.home_recomment_txt_time).text(bean.getData_time());
			// 标题过长时插入换行
			String title = bean.getTitle();
			TextView titleView = aq.id(R.id.home_recomment_txt_content).getTextView();
			setTextViewTxt(titleView, title);

			if (bean.getApp_id() == 2)
			{// 微培训
				aq.id(R.id.home_recomment_txt_publisher).text("讲师：" + bean.getMember_name());
			}
			else if (bean.getApp_id() == 16)// 微问答
			{
				aq.id(R.id.home_recomment_txt_publisher).text("提问者：" + bean.getMember_name());
			}
			else
			{
				aq.id(R.id.home_recomment_txt_publisher).text("发布者：" + bean.getMember_name());
			}
			// A null or empty image path hides the icon. A path that does not start with http is
			// prefixed with GL_ADDRESS.
			if (!(bean.getImages() == null || bean.getImages().equals("")))
			{
				aq.id(R.id.home_recomment_img_icon).image(bean.getImages().startsWith("http") ? bean.getImages() : HttpAddress.GL_ADDRESS + bean.getImages(), false, true);
			}
			else
			{
				aq.id(R.id.home_recomment_img_icon).gone();
			}
			return convertView;
		}
	}

	/**
	 * Inserts at most one line break so the first line fills about two thirds of the list width,
	 * scaled from the width of the first two characters. Example: for a list 900 px wide the limit
	 * is 600 px; if those two characters take 40 px, count is (int)(600 / 40 * 2) = 30. A
	 * 35-character title then gets a newline before index 30, while a title of 30 characters or
	 * fewer is left as is. Titles of two characters or fewer skip measuring.
	 */
	private void setTextViewTxt(TextView textView, String text)
	{
		if (text.length() <= 2)
		{
			textView.setText(text);
		}
		else
		{
			int screenTextLenth = 2;
			int needWidth = mListView.getMeasuredWidth();
			int thirdWidth = needWidth / 3;
			int showWidthMax = thirdWidth * 2;
			float showtextwidth = textView.getPaint().measureText(text.substring(0, screenTextLenth));
			int count = (int) (showWidthMax / showtextwidth * screenTextLenth);
			StringBuilder builder = new StringBuilder(text);
			if (text.length() > count)
			{
				builder.insert(count, "\n");
			}
			textView.setText(builder.toString());
		}
	}
}
