/*
 * Shows a pull-to-refresh list of announcements fetched from the server ten at a time. Pulling
 * down calls getNoitifies with an empty min_id and replaces listdata; pulling up passes the last
 * item's announce_id and appends the next page. The adapter renders listdata directly, so each
 * successful load ends in notifyDataSetChanged. Users with the announce_create permission get a
 * header button that opens Notice_New, and an OK result from it refreshes the list. Tapping a row
 * opens the detail screen with that bean.
 */
package cn.com.pelrovio.projectk.act.notice;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.Noticeslist_bean;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.DateTools;
import cn.com.pelrovio.projectk.util.NotificationUtil;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import hirondelle.date4j.DateTime;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeAct extends BaseActivity {

    private static final int APP_ID_NOTICE = 1000;// 通知公告
    private static final int SUB_ID_NOTICE = 15;// 新建
	PullToRefreshListView noticeList;
	/**
	 * Shared by the loader, the pull-up handler, the click handler and the adapter; it is replaced
	 * whole on refresh and appended to on paging.
	 */
	private List<Noticeslist_bean> listdata;
	NoticelistAddapter addapter;
	AQuery aq;

	ImageView back;

	public NoticeAct() {
		listdata = new ArrayList<Noticeslist_bean>();
	}

	/**
	 * min_id selects the mode: an empty value reloads the first page, and any other value asks for
	 * the page after that announcement id.
	 */
	private void getNoitifies(final String min_id) {
		String url = HttpAddress.ANNOUCE_LIST;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("source", "3");
		params.put("n", "10");
		params.put("max_id", "");
		params.put("min_id", min_id);
		aq.ajax(url, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				// Called first, so the refresh indicator stops on every path, including parse
				// failures.
				noticeList.onRefreshComplete();
				// A null body means the request failed; only pull-down stays enabled, so the user
				// can retry.
				if (object == null) {
					noticeList.setFailureLoadBg(R.drawable.pub_connectfailed, "网络加载失败,请尝试刷新!");
					noticeList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					Log.i("====ANNOUCE_LIST===", object.toString());
					JSONObject json_list;
					try {
						json_list = new JSONObject(object);
					} catch (JSONException e1) {
						// If the body does not parse, it is retried without its first character.
						// If that also fails, the response is dropped and the list keeps its
						// current contents.
						try {
							json_list = new JSONObject(object.substring(1));
						} catch (JSONException e) {
							e.printStackTrace();
							return;
						}
					}
					try {
						int code = json_list.getInt("code");
						if (code == 0) {
							Gson gson = new Gson();
							// On refresh, the parsed page replaces the list instance that the
							// adapter reads.
							if (min_id.equals("")) {
								String data = json_list.getString("data");
								listdata = gson.fromJson(data,
										new TypeToken<List<Noticeslist_bean>>() {
										}.getType());
							} else {
								if (listdata != null) {
									String data = json_list.getString("data");
									List<Noticeslist_bean> beans = gson
											.fromJson(data,
													new TypeToken<List<Noticeslist_bean>>() {
													}.getType());
									// On paging, new beans are added after the existing ones; an
									// empty page only shows a toast.
									for (Noticeslist_bean bean : beans) {
										listdata.add(bean);
									}
									if (beans.size() == 0)
										Toast.makeText(getActivity(),
												"没有更多数据!",
												Toast.LENGTH_SHORT).show();
								}
							}
							// An empty result disables pull-up, since there is no last id to page
							// from; a non-empty list allows pulling in both directions.
							if (listdata.size() == 0) {
								noticeList.setFailureLoadBg(
										R.drawable.pub_fauseload_icon, "没有更多数据");
								noticeList
										.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							} else {
								noticeList
										.setMode(PullToRefreshBase.Mode.BOTH);
							}
							addapter.notifyDataSetChanged();

						} else {
							// Non-zero codes are passed as text to ShowServiceMessage, and the
							// list is left unchanged.
							ShowServiceMessage.Show(getActivity(), code + "");
						}

					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		});
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the Notice_New launch; an OK result asks the list to refresh.
        if (resultCode == RESULT_OK) {
            noticeList.setRefreshing();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.notice);

		super.onCreate(savedInstanceState);

        setTitle(R.string.main_center_notice);
        if (GlobalVar.UserInfo.announce_create==1) { //有此权限才能发新建
            setRightButtonListener(R.drawable.icon_xie_xml, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(),Notice_New.class);
                    startActivityForResult(intent, 1);
                }
            });
        }
		aq = new AQuery(this);
		noticeList = (PullToRefreshListView) findViewById(R.id.notice_listview);
		noticeList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase refreshView) {
						String label = DateUtils.formatDateTime(getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						getNoitifies("");
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase refreshView) {
						// With no items there is no id to page from, so the pull does nothing.
						if (!(listdata.size() <= 0)) {
							getNoitifies(listdata.get(listdata.size() - 1)
									.getAnnounce_id());
						}
					}
				});
		// Starts the first load as soon as the screen is built.
		noticeList.setRefreshing();
		noticeList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent();
						// Row positions are taken as one ahead of listdata indexes, so position 1
						// opens item 0.
						intent.putExtra("NoticeBean",
								(Serializable) listdata.get(position - 1));
						intent.setClass(getBaseContext(),
								NoticeDetialAct.class);
						startActivity(intent);
					}
				});
		addapter = new NoticelistAddapter();
		noticeList.setAdapter(addapter);
		// Clears the related notification through NotificationUtil when the screen opens.
		NotificationUtil.getInstance(NoticeAct.this).clearGongGaoNotification();
	}

	/**
	 * Adapter over listdata; getItem returns the position itself, so callers read the bean from
	 * listdata.
	 */
	class NoticelistAddapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listdata.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are reused, so title and publisher are rewritten on each call.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.notice_item,
						null);
			}

			Noticeslist_bean bean = listdata.get(position);

			TextView title = (TextView) convertView
					.findViewById(R.id.username);
			TextView time = (TextView) convertView
					.findViewById(R.id.time_content);
			TextView content = (TextView) convertView
					.findViewById(R.id.content);

			title.setText(bean.getTitle());

			content.setText(getString(R.string.notice_publisher) + ":"
					+ bean.getMember_id_info().getMember_name());

			String timestr = bean.getCreate_date();

			DateTime nowdate = new DateTime(DateTools.getCurrentDateTime());
			DateTime timedate = new DateTime(timestr);

			// Relative labels apply only within the same calendar year and when the day-of-year
			// gap is under three. Anything else shows the date part of create_date, the text
			// before its first space.
			if (nowdate.getYear().equals(timedate.getYear())
					&& nowdate.getDayOfYear() - timedate.getDayOfYear() < 3) {
				// Hour and minute are printed without zero padding, so 9:05 shows as 9:5.
				if (nowdate.getDayOfYear() - timedate.getDayOfYear() == 2) {
					time.setText("前天 "+timedate.getHour()+":"+timedate.getMinute());
				} else if (nowdate.getDayOfYear() - timedate.getDayOfYear() == 1) {
					time.setText("昨天 "+timedate.getHour()+":"+timedate.getMinute());
				} else if (nowdate.getDayOfYear() - timedate.getDayOfYear() == 0) {
					// On the same day, the label counts minutes within the same hour; otherwise it
					// subtracts hour numbers only. So 14:10 to 14:25 gives 15分钟前, and 11:50 to
					// 14:05 gives 3小时前.
					if(nowdate.getHour()==timedate.getHour()){
						time.setText((nowdate.getMinute()-timedate.getMinute())+"分钟"+"前");
					}else{
						time.setText((nowdate.getHour()-timedate.getHour())+"小时"+"前");
					}
				}
			} else {
				time.setText(timestr.substring(0,timestr.indexOf(" ")));
			}
			return convertView;
		}
	}
}
