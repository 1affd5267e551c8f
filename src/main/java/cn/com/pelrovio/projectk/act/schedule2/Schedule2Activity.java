/*
 * Shows a month calendar fragment above a list of the selected day's events, loading events one
 * month at a time from the server. A month change requests that month only if its key is not yet
 * in mLoadedDates. Results are appended to the shared mEvents cache and their days are marked as
 * points on the calendar. Selecting a day or pressing the today button filters the cache into
 * ScheduleLayout. Any post on the bus clears all caches and reloads the selected month.
 * initListener dereferences caldroidFragment, so it must run after initData has created it.
 */
package cn.com.pelrovio.projectk.act.schedule2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.bc.pk.sd.util.ShowServiceMessage;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.act.legwork.LegWorkBaseActivity;
import cn.com.pelrovio.projectk.act.schedule2.calendar.CaldroidListener;
import cn.com.pelrovio.projectk.act.schedule2.calendar.CalendarHelper;
import cn.com.pelrovio.projectk.http.HttpAddress;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.squareup.otto.Subscribe;

import hirondelle.date4j.DateTime;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Schedule2Activity extends LegWorkBaseActivity{
	/**
	 * Zero-padded year-month pattern for date4j; its output is both the request's month parameter
	 * and the key stored in mLoadedDates.
	 */
	private static final String YYYYMM="YYYY-MM";
	private static final String YYYYMMDD="YYYY-MM-DD";
	private ScheduleLayout  mScheduleLayout;
	private CustomCalendarFragment caldroidFragment;
	private TextView mTxtTitle,mTxtSelectDate;
	private ImageView mImgCheckList,mImgToday;
	/** 今天  */
	private DateTime mTodayDateTime = DateTime.today(TimeZone.getDefault());
	/** 当前选择的时间，点击具体的日期时为相应的日期 */
	private DateTime mCurrentDateTime=DateTime.now(TimeZone.getDefault());
	/** 缓存请求回的日程信息数据 */
	private List<Event> mEvents=Lists.newArrayList();
	/**
	 * Keys are day strings built with the "YYYY-M-D" pattern in addPoints; values are always null
	 * here, so only the key set carries information.
	 */
	private HashMap<String, Object> mPointMap=Maps.newHashMap();
	private ScheduleListAdapter mAdapter;
	private AQuery mAQuery;
	private View mProgressView;
	private EditText mEditContent;
	private Button mBtnCreate;
	/**
	 * Month keys already requested; cleared only by refreshData.
	 */
	private Set<String> mLoadedDates=Sets.newHashSet();
	
	@Override
	protected int getContentView() {
		return R.layout.schedule2_layout;
	}

	@Override
	protected void setActionBarTitle(TextView titleView) {
		titleView.setText(R.string.schedule);
	}

	@Override
	protected int getActionBarLeftImageResource() {
		return R.drawable.pub_back;
	}

	@Override
	protected int getActionBarRightImageResource() {
		return R.drawable.icon_jia;
	}

	@Override
	protected void initVariable() {
		mAQuery=new AQuery(this);
		BusProvider.getInstance().register(this);
	}

	@Override
	protected void initView() {
		mScheduleLayout=(ScheduleLayout) getView(R.id.schedule_list);
		mTxtTitle=(TextView) getView(R.id.txt_month_title);
		mImgCheckList=(ImageView) getView(R.id.img_check_datas);
		mImgToday=(ImageView) getView(R.id.img_today);
		mProgressView=getView(R.id.progress_wrapper);
		mEditContent=(EditText) getView(R.id.edit_content);
		mBtnCreate=(Button) getView(R.id.btn_create);
		mTxtSelectDate=(TextView) getView(R.id.txt_select_date);
	}

	/**
	 * 在日程表中添加数据
	 * */
	private void addScheduleData()
	{	
		List<Event> scheduleList=Lists.newArrayList();
		for(Event e:mEvents)
		{
			// Event times are in seconds, so they are multiplied by 1000 to get the milliseconds
			// Date expects.
			DateTime start = CalendarHelper.convertDateToDateTimeAccurate(new Date(e.start*1000));
			DateTime end=CalendarHelper.convertDateToDateTimeAccurate(new Date(e.end*1000));
			// Widening to start of first day and end of last day makes an event match if it
			// touches any part of the selected day; both bounds are inclusive.
			start=start.getStartOfDay();
			end=end.getEndOfDay();
			if(mCurrentDateTime.gteq(start)&&mCurrentDateTime.lteq(end))
			{
				scheduleList.add(e);
			}
		}
		// Replaces the list even when nothing matches, which leaves it empty.
		mScheduleLayout.addSchedule(scheduleList);
	}
	
	@Override
	protected void initData() {
		mTxtSelectDate.setText(mCurrentDateTime.format(YYYYMMDD));
		initCalendarFragment();
	}
	
	private void initCalendarFragment()
	{
		caldroidFragment = new CustomCalendarFragment();
		Bundle args = new Bundle();
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH is zero-based while the fragment argument is one-based, hence the +1.
		args.putInt("month", cal.get(Calendar.MONTH) + 1);
		args.putInt("year", cal.get(Calendar.YEAR));
		args.putBoolean("enableSwipe", true);
		args.putBoolean("sixWeeksInCalendar", true);
		caldroidFragment.setArguments(args);
		FragmentTransaction t = getSupportFragmentManager()
				.beginTransaction();
		t.replace(R.id.calendar, caldroidFragment);
		t.commit();
	}
	
	/**
	 * 根据月份获取日程数据
	 * @param monthFormat 根据月份获取日程数据 格式：yyyy-mm
	 * */
	private void loadData(final String monthFormat) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(Schedule2Activity.this));
		params.put("date_time", monthFormat);
		params.put("offset", 0);
		// A single page this large is used to fetch the whole month in one request, since offset
		// stays 0.
		params.put("per_page", 10000);
		
		// The key is recorded before the request is sent, so a failed or empty response still
		// counts as loaded and is not requested again until refreshData.
		mLoadedDates.add(monthFormat);
		
		mAQuery.ajax(HttpAddress.CALENDAR_V3_LIST, params, String.class, new AjaxCallback<String>(){
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				// The spinner is hidden for every HTTP outcome, before any parsing.
				mProgressView.setVisibility(View.GONE);
				if (status.getCode() == 200 && json != null) {
					try {
						JSONObject obj = new JSONObject(json);
						int code = obj.getInt("code");
						if (code == 0) {
							List<Event> response = Event.json2List(obj.getString("data"));
							// An empty or null list adds nothing to the cache and leaves the
							// points unchanged.
							if(response!=null&&response.size()!=0)
							{
								mEvents.addAll(response);
								addPoints(response);
								// The list is rebuilt only when the fetched month is the selected
								// day's month; otherwise the events are just cached for later
								// selection.
								if(monthFormat.equals(mCurrentDateTime.format(YYYYMM)))
								{
									addScheduleData();
								}
							}
						}else
						{
							ShowServiceMessage.Show(Schedule2Activity.this, obj.getString("code"));
						}
					}catch(JSONException e1){
						e1.printStackTrace();
					}
				}
			}
			
			@Override
			public void failure(int code, String message) {
				super.failure(code, message);
				mProgressView.setVisibility(View.GONE);
			}
		});
	}
	
	private void addPoints(List<Event> vals){
		for(Event event:vals)
		{
			final Date startDate=new Date(event.start*1000);
			final Date endDate=new Date(event.end*1000);
			DateTime start=CalendarHelper.convertDateToDateTime(startDate);
			DateTime end=CalendarHelper.convertDateToDateTime(endDate);
			// Marks one key per day from the start day-of-year to the end day-of-year inclusive;
			// for example, days 10 to 12 gives i = 0, 1, 2 and three keys.
			int minnYear=start.getYear();
			int maxYear=start.getYear();
			int firstDate=0;
			int lastDate=0;
			if(minnYear==maxYear)
			{
				firstDate=start.getDayOfYear();
				lastDate=end.getDayOfYear();
			}
			if(minnYear==maxYear)
			{
				for(int i=0;i<=(lastDate-firstDate);i++)
				{
					mPointMap.put(start.format("YYYY-M-D"), null);
					start=start.plusDays(1);
				}
			}
		}
		// The whole accumulated map is passed, not just this batch, so points from earlier months
		// stay visible.
		caldroidFragment.setPointDateTime(mPointMap);
		caldroidFragment.refreshView();
	}

	@Override
	protected void initListener() {
		caldroidFragment.setCaldroidListener(new CaldroidListener() {
			@Override
			public void onChangeMonth(int month, int year) {
				super.onChangeMonth(month, year);
				Log.i("zj", "year="+year+" ,month="+month);
				// month arrives one-based here and is used directly to build the first day of that
				// month.
				DateTime monthFirstDateTime=new DateTime(year, month, 1, 0, 0, 0, 0);
				mTxtTitle.setText(year+"年"+month+"月");
				String yyyymm=monthFirstDateTime.format(YYYYMM,Locale.getDefault());
				// A month visited before is not fetched again; its events are already in mEvents.
				if(!mLoadedDates.contains(yyyymm))
				{
					mProgressView.setVisibility(View.VISIBLE);
					loadData(yyyymm);
				}
			}

			@Override
			public void onSelectDate(Date date, View view) {
				// Only the selection changes here; no request is made, and the list comes from
				// cached events.
				mCurrentDateTime=CalendarHelper.convertDateToDateTimeAccurate(date);
				caldroidFragment.setSelectedDateTime(mCurrentDateTime);
				caldroidFragment.refreshView();
				addScheduleData();
				mTxtSelectDate.setText(mCurrentDateTime.format(YYYYMMDD));
			}
		});

		mImgCheckList.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Schedule2Activity.this,ScheduleListActivity.class);
				// Year and month are passed as strings, not ints.
				intent.putExtra("year", mCurrentDateTime.getYear().toString());
				intent.putExtra("month", mCurrentDateTime.getMonth().toString());
				startActivity(intent);
			}
		});
		
		mImgToday.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Date today=new Date(System.currentTimeMillis());
				mCurrentDateTime=CalendarHelper.convertDateToDateTimeAccurate(today);
				// Moving the calendar to today's month can trigger onChangeMonth, which loads that
				// month if it is not yet cached.
				caldroidFragment.moveToDate(today);
				caldroidFragment.setSelectedDateTime(CalendarHelper.convertDateToDateTimeAccurate(today));
				caldroidFragment.refreshView();
				addScheduleData();
				mTxtSelectDate.setText(mCurrentDateTime.format(YYYYMMDD));
			}
		});
		
		mBtnCreate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Whitespace-only input is rejected as empty because of trim.
				if(TextUtils.isEmpty(mEditContent.getText().toString().trim()))
				{
					Toast.makeText(Schedule2Activity.this, "请填写内容", Toast.LENGTH_LONG).show();
				}else
				{
					Intent intent=new Intent(Schedule2Activity.this,EditEventActivity.class);
					Event event=new Event();
					//秒
					event.start=mCurrentDateTime.getMilliseconds(TimeZone.getDefault())/1000;
					event.title=mEditContent.getText().toString().trim();
					intent.putExtra("event", event);
					startActivity(intent);
					// The input is cleared right after the editor is launched, whatever happens
					// there.
					mEditContent.setText("");
				}
			}
		});
	}
	
	@Override
	protected void onActionBarLeftClick() {
		finish();
	}

	@Override
	protected void onActionBarRightClick() {
		Intent intent=new Intent(this,EditEventActivity.class);
		Event event=new Event();
		//秒
		event.start=mCurrentDateTime.getMilliseconds(TimeZone.getDefault())/1000;
		intent.putExtra("event", event);
		startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in initVariable so the bus stops delivering to this
		// finished activity.
		BusProvider.getInstance().unregister(this);
	}
	
	/**
	 * With an Object parameter, Otto delivers every event posted on this bus to this method.
	 */
	@Subscribe
	public void refreshData(Object obj)
	{
		mEvents.clear();
		mPointMap.clear();
		// Clearing the loaded set lets every month be fetched again on the next month change,
		// while only the selected month is reloaded now.
		mLoadedDates.clear();
		caldroidFragment.setPointDateTime(mPointMap);
		caldroidFragment.refreshView();
		mProgressView.setVisibility(View.VISIBLE);
		mScheduleLayout.removeAllViews();
		loadData(mCurrentDateTime.format(YYYYMM,Locale.getDefault()));
	}
}
