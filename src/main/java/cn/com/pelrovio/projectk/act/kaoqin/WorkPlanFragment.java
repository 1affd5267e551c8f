/*
 * Shows the work-plan check-in points of a calendar owned by the hosting ClockingAct, and lists
 * the selected day's points under it. When the calendar changes month, onChangeMonth picks a
 * selected date and looks up that month in the mWorkPlanMap cache. On a miss, loadData sends a
 * request through the activity's executor, and MyAjaxCallBack stores the parsed month, marks dates
 * with setPoint and renders through setView. onSelectDate only re-renders from the cache, so it
 * relies on the month already being loaded. refresh empties the cache and forces a reload when the
 * global refresh flag is set on resume.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.clender.CaldroidListener;
import cn.com.pelrovio.projectk.pubv.clender.CalendarHelper;
import cn.com.pelrovio.projectk.util.Basic_Util;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import hirondelle.date4j.DateTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkPlanFragment extends Fragment
{
	private final boolean DEBUG = true;
	private final String TAG = "zj";

	/**
	 * These three patterns are date4j DateTime.format patterns, not SimpleDateFormat ones;
	 * MONTH_FORMAT produces the cache key, for example 2014-11.
	 */
	private final String HOUR_FORMAT = "YYYY-MM-DD hh:mm";
	private final String DATE_FORMAT = "YYYY-MM-DD";
	private final String MONTH_FORMAT = "YYYY-MM";
	/**
	 * Parses day keys such as 2014-11-26 into java.util.Date for the calendar's background map.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	private AQuery  mAQuery;

	private View mRootView;
	private View mProgressWrapper;
	private LinearLayout mCheckinListWrapper;

	/**
	 * Each month key holds only what one response returned; months are never merged.
	 */
	public HashMap<String, HashMap<String, WorkPlan>> mWorkPlanMap = new HashMap<String, HashMap<String, WorkPlan>>(); // <2014-11, <2014-11-26, 工作计划>>
	public HashMap<String, WorkPlan> monthWorkPlanMap; // <2014-11-26, 工作计划>
	private DateTime mSelectedDateTime;
	/**
	 * Maps each day that has check-in points to a color resource, and is handed whole to the
	 * calendar.
	 */
	public HashMap<java.util.Date, Integer> mPointMap = new HashMap<java.util.Date, Integer>();

	private ClockingAct mClockingAct;
	private WorkPlan mWorkPlan;
	private DateTime mToday;

	private MyAjaxCallBack mAjaxCallback;

	void debug(String message)
	{
		if (DEBUG) Log.i(TAG, message);
	}

	/**
	 * Builds a line of the form title[sign-in or sign-out]：H:MM, where type "1" means sign-in and
	 * any other value sign-out. The time is in seconds: 30600 gives 30600/3600 = 8 and (30600 %
	 * 3600)/60 = 30, so "8:30", while a whole hour such as 32400 gives "9:00".
	 */
	@SuppressLint("ResourceAsColor")
	private String getCheckinContent(Point point, TextView time, CheckBox checked)
	{
		StringBuffer content = new StringBuffer();
		content.append(point.getTitle());
		content.append("[");
		if (point.getType().equals("1"))
			content.append("签到");
		else
			content.append("签退");
		content.append("]").append("：").append(point.getTime()/ 3600).append(":").append(point.getTime() % 3600 == 0? "00": point.getTime() % 3600 / 60).append(" ");
		return content.toString();
	}

	/**
	 * Formats real_time, a number of seconds kept as a string, with the same H:MM rule; a missing
	 * or non-numeric value yields "0:00" instead of throwing.
	 */
	private String getCheckinTime(Point point)
	{
		StringBuffer checkinTime;
		try
		{
			checkinTime = new StringBuffer().append(Integer.parseInt(point.getReal_time()) / 3600).append(":").append(Integer.parseInt(point.getReal_time()) % 3600 == 0 ? "00" : Integer.parseInt(point.getReal_time()) % 3600 / 60);
		} catch (Exception e)
		{
			e.printStackTrace();
			return "0:00";
		}
		return checkinTime.toString();
	}

	private void initListener()
	{

	}

	private void initVariable()
	{
		// The cast requires this fragment to be hosted by ClockingAct; the activity's calendar,
		// executor and selection fields are all reached through it.
		mClockingAct = (ClockingAct)getActivity();
		mAQuery  = new AQuery( getActivity());
		mAjaxCallback = new MyAjaxCallBack();
	}

	private void initView()
	{
		mProgressWrapper = mRootView.findViewById(R.id.progress_wrapper);
		mCheckinListWrapper = (LinearLayout) mRootView.findViewById(R.id.checkin_list_wrapper);
	}

	/**
	 * Rebuilds the list for mSelectedDateTime from the cache, with one row per check-in point. If
	 * the day has no entry, the loop throws, the catch swallows the exception and the list stays
	 * empty. The finally block hides the spinner on every path.
	 */
	private void setCalendarBottom()
	{
		mCheckinListWrapper.removeAllViews();
		debug("selectedDateTime ---------> " + mSelectedDateTime.format(MONTH_FORMAT, Locale.getDefault()));

		try
		{
			monthWorkPlanMap = mWorkPlanMap.get(mSelectedDateTime.format(MONTH_FORMAT, Locale.getDefault()));
			if (monthWorkPlanMap != null)
			{
				debug("monthWorkRecordMap != null");
				debug("selected date = " + mSelectedDateTime.format(DATE_FORMAT, Locale.getDefault()));
				mWorkPlan = monthWorkPlanMap.get(mSelectedDateTime.format(DATE_FORMAT, Locale.getDefault()));
				// Checkbox and time are hidden because a plan row shows only the planned content.
				for (Point point : mWorkPlan.getCheckin_point())
				{
					View view = LayoutInflater.from(mClockingAct).inflate(R.layout.checkin_record_list_item, null);
					CheckBox chk = (CheckBox )view.findViewById(R.id.chk);
					TextView content = (TextView )view.findViewById(R.id.content);
					TextView time = (TextView )view.findViewById(R.id.time);
					content.setText(getCheckinContent(point, time, chk));
					chk.setVisibility(View.INVISIBLE);
					time.setVisibility(View.GONE);
					mCheckinListWrapper.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				}

			} else
			{
				debug("monthWorkRecordMap == null 无记录");
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			mProgressWrapper.setVisibility(View.GONE);
		}
	}

	/**
	 * Scans every cached month and marks each day whose plan has at least one point in orange.
	 * Entries are only added to mPointMap and never removed here, so marks from earlier months
	 * stay in place.
	 */
	private void setPoint()
	{
		debug("setPoint");

		if (mWorkPlanMap != null && mWorkPlanMap.size() != 0)
		{
			for (Object monthKey : mWorkPlanMap.keySet().toArray())
			{
				String month = monthKey.toString();
				HashMap<String, WorkPlan> monthRecordMap = mWorkPlanMap.get(month);
				if (monthRecordMap != null)
				{
					for (Object dateKey : monthRecordMap.keySet().toArray())
					{
						WorkPlan workPlan = monthRecordMap.get(dateKey.toString());
						if (workPlan.getCheckin_point() != null && workPlan.getCheckin_point().size() != 0)
						{
							try
							{
								Date date = sdf.parse(dateKey.toString());
								mPointMap.put(date, R.color.point_orange);
							} catch (ParseException e)
							{
								e.printStackTrace();
							}
						}
					}
				}
			}
		}

		// The map is pushed only when non-empty, which avoids resetting the calendar when nothing
		// is marked.
		if (mPointMap != null && mPointMap.size() != 0) mClockingAct.mPlanCalendarUtil.setBackgroundResourceForDates(mPointMap);
	}

	private void setView()
	{
		setCalendarBottom();
		mProgressWrapper.setVisibility(View.GONE);
	}

	/**
	 * Handles the month response. A non-200 status shows a connection toast. A server code other
	 * than "0" is shown through ShowServiceMessage. Code "0" caches the parsed data and marks
	 * dates. setView runs on every path, so the list and spinner are always refreshed, even after
	 * an error.
	 */
	private class MyAjaxCallBack extends AjaxCallback<String>
	{
		@Override
		public void callback(String url, String json, AjaxStatus status)
		{
			debug("get_month_checkin_point result=" + json);
			mProgressWrapper.setVisibility(View.GONE);
			try
			{
				if (status.getCode() == 200)
				{
					JSONObject jsonObject;
					try
					{
						jsonObject = new JSONObject(json);
					} catch (JSONException e)
					{
						e.printStackTrace();
						// If the body fails to parse, it is parsed once more without its first
						// character; a second failure reaches the outer JSONException catch.
						jsonObject = new JSONObject(json.substring(1));
					}
					if (jsonObject.getString("code") != null && "0".equals(jsonObject.getString("code")))
					{
						String data = jsonObject.getString("data");
						if (data != null)
						{
							HashMap<String, WorkPlan> dateHashMap = WorkPlan.json2Map(data);
							if (dateHashMap != null && dateHashMap.size() != 0)
							{
								debug("dateHashMap != null && dateHashMap.size() != 0");
								// 获取月份pull到客户端的日期,以此为缓存月份key值;
								String datetime = dateHashMap.keySet().iterator().next();
								debug("datetime=" + datetime);
								// The month key comes from the first day key, so every day in one
								// response is taken to belong to that month: 2014-11-26 becomes
								// 2014-11.
								String formatMonthDateStr = (new DateTime(datetime)).format(MONTH_FORMAT, Locale.getDefault());
								debug("formatMonthDateStr=" + formatMonthDateStr);
								mWorkPlanMap.put(formatMonthDateStr, dateHashMap);

								setPoint();
							}
						}
					} else if (jsonObject.getString("code") != null)
					{
						ShowServiceMessage.Show(mClockingAct, jsonObject.getString("code"));
					}

				} else
				{
					Toast.makeText(mClockingAct, mClockingAct.getResources().getString(R.string.toast_public_connecterror), Toast.LENGTH_LONG).show();

				}
			} catch (Resources.NotFoundException e)
			{
				e.printStackTrace();
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			setView();
		}
	}

	/**
	 * The request asks for the year and month of mSelectedDateTime, so the selection must be set
	 * first, which onChangeMonth does before calling this. member_id is sent only when the
	 * activity has a non-zero current member, letting the plan of another member be viewed.
	 */
	public void loadData()
	{
		mProgressWrapper.setVisibility(View.VISIBLE);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("year", mSelectedDateTime.getYear());
		params.put("month", mSelectedDateTime.getMonth());
		params.put("source", "3");
		
		if(mClockingAct.mCurrentMemberId != 0) 
		{
			params.put("member_id", mClockingAct.mCurrentMemberId);
			debug("params.put member_id = " + mClockingAct.mCurrentMemberId);
		}

		mClockingAct.mExecutorService.execute(new LoadDataRunnable(Basic_Util.makeUrl(HttpAddress.KAOQIN_GET_MONTH_CHECKIN_POINT, params)));
	}

	/**
	 * Runs the request synchronously with AQuery on the executor thread and hands the result to a
	 * fresh MyAjaxCallBack.
	 */
	class LoadDataRunnable implements Runnable
	{
		private String url;

		public LoadDataRunnable(String url)
		{
			this.url = url;
		}

		@Override
		public void run()
		{
			debug("loadDataRunnable run");
			MyAjaxCallBack ajaxCallback = new MyAjaxCallBack();
			ajaxCallback.url(url).type(String.class);
			mAQuery.sync(ajaxCallback);
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		debug("WorkPlanFragment onCreateView");
		mRootView = inflater.inflate(R.layout.checkin_record_layout, container, false);
		return mRootView;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		debug("WorkPlanFragment onDestroy");
		// The marks are pushed once more and then both the date backgrounds and the click
		// highlight are cleared, so the shared calendar holds no marks from this fragment once it
		// is gone.
		mClockingAct.mPlanCalendarUtil.setBackgroundResourceForDates(mPointMap);
		mClockingAct.mPlanCalendarUtil.clearBackgroundDates();
		mClockingAct.mPlanCalendarUtil.clearClickBackground();
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// mToday is refreshed on every resume; onChangeMonth compares the selection with it.
		mToday = DateTime.today(TimeZone.getDefault());
		debug("today = " + mToday.toString());
		if(GlobalVar.CLOCKING_WORK_RECORD_REFRESH)
		{
			debug("===================onResume start=========================");
			refresh();
			debug("===================onResume end=========================");
			// The flag is reset only after refresh has started, so one global request triggers
			// only one reload.
			GlobalVar.CLOCKING_WORK_RECORD_REFRESH = false;
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		debug("WorkPlanFragment onViewCreated");

		// initVariable must run first, because the listener and showCalendar below use
		// mClockingAct and mAQuery.
		initVariable();
		initView();
		initListener();

		mClockingAct.mPlanCalendarUtil.setOnClickListener(new CaldroidListener()
		{
			@Override
			public void onChangeMonth(int month, int year)
			{
				debug("onChangeMonth");
				debug("month = " + month + " , year = " + year);

				mProgressWrapper.setVisibility(View.VISIBLE);
				mCheckinListWrapper.removeAllViews();

				// On the first call, a date handed over by the activity in mCheckDate wins over
				// today. The date is consumed by setting it to null so that it applies only once.
				if (mSelectedDateTime == null)
				{
					if(mClockingAct.mCheckDate != null)
					{
						mSelectedDateTime = mClockingAct.mCheckDate;
						mClockingAct.mCheckDate = null;
					}
					else 
					{
						mSelectedDateTime = new DateTime(DateTime.today(TimeZone.getDefault()).format(DATE_FORMAT, Locale.getDefault()));
					}
				} else
				{
					if(mClockingAct.mCheckDate != null)
					{
						mSelectedDateTime = mClockingAct.mCheckDate;
						mClockingAct.mCheckDate = null;
					}
					else if (mSelectedDateTime.getYear() != year || mSelectedDateTime.getMonth() != month)
					{
						mSelectedDateTime = new DateTime(year, month, 1, 0, 0, 0, 0);
					}

					if (mSelectedDateTime.format(DATE_FORMAT).equals(mToday.toString()))
					{
						debug("今天");
					}
				}

				mClockingAct.mPlanCalendarUtil.caldroidFragment.setClickBackgroundResourceForDate(R.drawable.calendar_cell_bg, CalendarHelper.convertDateTimeToDate(mSelectedDateTime));
				mClockingAct.mPlanCalendarUtil.caldroidFragment.notifyDataChange();
				// A cache hit renders at once; a miss starts loadData, whose callback renders
				// later.
				monthWorkPlanMap = mWorkPlanMap.get(mSelectedDateTime.format(MONTH_FORMAT, Locale.getDefault()));
				if (monthWorkPlanMap == null)
				{
					debug("monthWorkRecordMap == null loadData(mSelectedDateTime)");
					mProgressWrapper.setVisibility(View.VISIBLE);
					loadData();
				} else
				{
					debug("monthWorkRecordMap != null refreshView");
					setView();
				}
			}

			@Override
			public void onSelectDate(Date date, View view)
			{
				// The date is not checked against the cache; if its month was never loaded,
				// setView leaves the list empty.
				mSelectedDateTime =CalendarHelper.convertDateToDateTime(date);
				debug("mSeletedDatetime = " + mSelectedDateTime.toString());

				debug("today = " + mToday.toString());
				debug("date = " + date.toLocaleString());
				DateTime yyyymmdd = DateTime.forDateOnly(mSelectedDateTime.getYear(), mSelectedDateTime.getMonth(), mSelectedDateTime.getDay());
				debug("yyyymmdd = " + yyyymmdd);
				debug("compareTo = " + yyyymmdd.compareTo(mToday));

				mClockingAct.mPlanCalendarUtil.caldroidFragment.setClickBackgroundResourceForDate(R.drawable.calendar_cell_bg, date);
				mClockingAct.mPlanCalendarUtil.caldroidFragment.notifyDataChange();
				setView();
			}

		});
		mClockingAct.mPlanCalendarUtil.showCalendar(this, R.id.clocking_overview_calendar, mClockingAct.mCheckDate);  
		((ClockingAct)getActivity()).menu.addIgnoredView(mAQuery.id(R.id.clocking_overview_calendar).getView());
	}

	/**
	 * Nothing is reloaded when no month has been viewed yet, because monthWorkPlanMap is still
	 * null.
	 */
	public void refresh()
	{
		mWorkPlanMap.clear();
		if (monthWorkPlanMap != null)
		{
			monthWorkPlanMap.clear();
			// The cache was just emptied, so this lookup always returns null and loadData runs for
			// the selected month.
			monthWorkPlanMap = mWorkPlanMap.get(mSelectedDateTime.format(MONTH_FORMAT, Locale.getDefault()));
			if (monthWorkPlanMap == null)
			{
				debug("monthWorkRecordMap == null loadData(mSelectedDateTime)");
				mProgressWrapper.setVisibility(View.VISIBLE);
				loadData();
			} else
			{
				debug("monthWorkRecordMap != null refreshView");
				setView();
			}
		}
	}
}
