/*
 * Shows a server-fetched list of schedule events for the year and month passed in the launching
 * intent. initVariable reads those extras and registers on the bus. initView finds the list,
 * progress and empty-state views. initData binds the adapter to mEvents and loads offset 0. Each
 * response replaces or appends to mEvents, sorts it with today's events first and notifies the
 * adapter, which shares that same list. Pull-down, pull-up and bus events call loadData again, and
 * loadData's callback relies on the views initView set.
 */
package cn.com.pelrovio.projectk.act.schedule2;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.bc.pk.sd.util.ShowServiceMessage;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.act.legwork.LegWorkBaseActivity;
import cn.com.pelrovio.projectk.http.HttpAddress;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.common.collect.Lists;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.otto.Subscribe;

import hirondelle.date4j.DateTime;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleListActivity extends LegWorkBaseActivity {

	/**
	 * Both come from intent extras and are joined as year-month into the date_time parameter, so
	 * missing extras would send "null-null".
	 */
	private String mYear;
	private String mMonth;
	private AQuery mAQuery;
	/**
	 * Never reassigned: the adapter holds this same list, so the in-place clear, addAll and sort
	 * become visible after notifyDataSetChanged.
	 */
	private List<Event> mEvents = Lists.newArrayList();
	private PullToRefreshListView mListView;
	private ScheduleListAdapter mAdapter;
	/**
	 * Fixed when the activity is constructed, so the today window does not move if the screen
	 * stays open past midnight.
	 */
	private DateTime mTodayStart = DateTime.now(TimeZone.getDefault()).getStartOfDay();
	private DateTime mTodayEnd = DateTime.now(TimeZone.getDefault()).getEndOfDay();
	
	private View mProgressView;
	private View mNoDateView;

	@Override
	protected void initVariable() {
		mAQuery = new AQuery(this);
		BusProvider.getInstance().register(this);
		mYear = getIntent().getStringExtra("year");
		mMonth = getIntent().getStringExtra("month");
	}

	/**
	 * An offset of 0 replaces the current list and any other offset appends to it; per_page asks
	 * for up to 1000 rows per request.
	 */
	private void loadData(final int offset) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("date_time", mYear + "-" + mMonth);
		params.put("offset", offset);
		params.put("per_page", 1000);
		mAQuery.ajax(HttpAddress.CALENDAR_V3_LIST, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String result, AjaxStatus status) {
				// The spinners stop before any check, so they also stop on a non-200 status or a
				// null body.
				mListView.onRefreshComplete();
				mProgressView.setVisibility(View.GONE);
				if (status.getCode() == HttpURLConnection.HTTP_OK && result != null) {
					try {
						JSONObject jObject = new JSONObject(result);
						Log.i("zj", "EditEventActivity submit result = " + result);
						int code = jObject.getInt("code");
						if (code == 0) {

							List<Event> events = Event.json2List(jObject.getString("data"));
							// A null or empty page leaves mEvents untouched, even on an offset-0
							// refresh, so earlier rows stay on screen.
							if (events != null && events.size() != 0) {
								if (offset == 0) {
									mEvents.clear();
								}
								mEvents.addAll(events);
								sortData(mEvents);
								mAdapter.notifyDataSetChanged();
							}
							// mEvents is never null here; only an empty list shows the no-data
							// view.
							if (mEvents == null || mEvents.size() == 0) {
								mNoDateView.setVisibility(View.VISIBLE);
								mProgressView.setVisibility(View.GONE);
							} else {
								mNoDateView.setVisibility(View.GONE);
							}
						} else {
							// For a non-zero server code, that code is passed as a string to
							// ShowServiceMessage.
							ShowServiceMessage.Show(ScheduleListActivity.this, jObject.getString("code"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void failure(int code, String msg) {
				super.failure(code, msg);
				// A failed request shows the no-data view but does not clear mEvents, so old rows
				// can still appear under it.
				mNoDateView.setVisibility(View.VISIBLE);
				mProgressView.setVisibility(View.GONE);
			};
		});
	}

	/**
	 * 将日程排序，今天的日程排在最前面。
	 */
	private void sortData(List<Event> events) {
		// Event.start is in seconds, so today's bounds are divided by 1000; for example,
		// 1,000,000,000,000 ms gives 1,000,000,000 s. Events inside today come first; otherwise
		// entries are ordered by start.
		Collections.sort(events, new Comparator<Event>() {
			@Override
			public int compare(Event event1, Event event2) {
				// Both bounds are recomputed on every comparison from the fixed fields, so all
				// comparisons in one sort use the same window.
				long todayStart = mTodayStart.getMilliseconds(TimeZone.getDefault()) / 1000;
				long todayEnd = mTodayEnd.getMilliseconds(TimeZone.getDefault()) / 1000;
				boolean today1 = event1.start >= todayStart && event1.start <= todayEnd;
				boolean today2 = event2.start >= todayStart && event2.start <= todayEnd;
				if (today1 != today2) {
					return today1 ? -1 : 1;
				}
				// Explicit comparisons avoid overflow from subtracting longs; for two events
				// outside today with starts 1,000 and 2,000, this returns -1.
				return (event1.start < event2.start) ? -1 : (event1.start > event2.start) ? 1 : 0;
			}
		});
	}

	@Override
	protected void initView() {
		mListView = (PullToRefreshListView) getView(R.id.listview);
		mListView.setRefreshingLabel("刷新中...");
		mListView.setPullLabel("下拉刷新过去30天的日程", Mode.PULL_FROM_START);
		mListView.setPullLabel("上拉加载下一页", Mode.PULL_FROM_END);
		mListView.setReleaseLabel("松开刷新过去30天的日程", Mode.PULL_FROM_START);
		mListView.setReleaseLabel("松开加载下一页", Mode.PULL_FROM_END);
		
		mProgressView = getView(R.id.progress);
		mNoDateView = getView(R.id.nodata_wrapper);
	}

	@Override
	protected void initData() {
		mAdapter = new ScheduleListAdapter(mEvents, this);
		mListView.setAdapter(mAdapter);
		loadData(0);
	}

	/**
	 * Message 0 ends the pull-up animation; queuing it lets the call run after onPullUpToRefresh
	 * has returned.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mListView.onRefreshComplete();
				break;
			}
		}
	};

	@Override
	protected void initListener() {
		mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(ScheduleListActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadData(0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(ScheduleListActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A next page is requested only when the count is a non-zero multiple of 10: with
				// 20 events it calls loadData(20), while 23 or 0 only stops the spinner.
				if (mEvents == null || mEvents.size() == 0 || mEvents.size() % 10 != 0) {
					mHandler.sendEmptyMessage(0);
				} else {
					loadData(mAdapter.getCount());
				}
			}
		});
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions are shifted by one relative to mEvents, so position 1 maps to index 0.
				Event event = mEvents.get(position-1);
				Intent intent = new Intent(ScheduleListActivity.this, EditEventActivity.class);
				// The Event goes in as an extra, so EditEventActivity receives it from the intent
				// rather than from this list.
				intent.putExtra("event", event);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void setActionBarTitle(TextView textView) {
		textView.setText("日程列表");
	}

	@Override
	protected int getActionBarLeftImageResource() {
		return R.drawable.pub_back;
	}

	@Override
	protected int getActionBarRightImageResource() {
		return R.drawable.icon_huiyiyaoqing_selector;
	}

	@Override
	protected void onActionBarLeftClick() {
		finish();
	}

	@Override
	protected void onActionBarRightClick() {

	}

	@Override
	protected int getContentView() {
		return R.layout.schedule_list_layout;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This matches the register in initVariable, so bus events stop arriving once the activity
		// is destroyed.
		BusProvider.getInstance().unregister(this);
	}

	/**
	 * Because the parameter type is Object, any event posted on the bus triggers a full reload
	 * from offset 0.
	 */
	@Subscribe
	public void refreshData(Object item) {
		mListView.setRefreshing();
		loadData(0);
	}

}
