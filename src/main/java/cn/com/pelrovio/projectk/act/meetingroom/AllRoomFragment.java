/*
 * Lists all meeting rooms fetched from the server in a pull-to-refresh list, and lets the user
 * check a room's bookings. loadData posts the login token and refills the mRooms list it shares
 * with AllRoomAdapter. The adapter's Check button calls checkDetail, which fetches today's meeting
 * details and clears the local event table. It then either opens MeetingRoomDetailActivity2
 * directly, or runs DBAsyncTask to turn the details into Event rows, save them and open that
 * screen afterwards. Tapping a row opens the detail screen without fetching anything.
 */
package cn.com.pelrovio.projectk.act.meetingroom;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.LegWorkBaseFragment;
import cn.com.pelrovio.projectk.act.schedule.DbHelper;
import cn.com.pelrovio.projectk.act.schedule.Event;
import cn.com.pelrovio.projectk.act.schedule.JDCalculator;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ProgressDialogUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.google.common.collect.Lists;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import hirondelle.date4j.DateTime;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.Days;
import org.joda.time.LocalDateTime;
import org.joda.time.Weeks;
import org.json.JSONException;
import org.json.JSONObject;

public class AllRoomFragment extends LegWorkBaseFragment
{

	private PullToRefreshListView	mListView;
	private HttpUtils				mHttpUtils;
	private View					mProgressView;
	private View					mNoDataView;
	private AllRoomAdapter			mAdapter;
	/**
	 * The same list object is handed to the adapter, so it must only be changed in place.
	 * Reassigning it would leave the adapter showing the old list.
	 */
	private List<MeetingRoom>		mRooms			= Lists.newArrayList();
	/**
	 * Set by checkDetail's response handler and then read by DBAsyncTask on its background thread.
	 */
	private List<MeetingDetail>		mMeetingDetails	= Lists.newArrayList();
	private DbUtils					mDbUtils;
	/**
	 * Turns calendar dates into the day numbers stored in Event.startDay and Event.endDay.
	 */
	private JDCalculator			mJD				= new JDCalculator();

	@Override
	protected void onActionBarRightClick()
	{
		startActivity(new Intent(getActivity(), CreateRoomActivity.class));
	}

	@Override
	protected void onActionBarLeftClick()
	{
		((MeetingRoomActivity) getActivity()).showMenu();
	}

	@Override
	protected int getSubId()
	{
		return 0;
	}

	@Override
	protected void setActionBarTitle(TextView titleText)
	{
		titleText.setText("全部会议室");
	}

	@Override
	protected int getActionBarLeftImageResource()
	{
		return R.drawable.icon_menu_xml;
	}

	@Override
	protected int getActionBarRightImageResource()
	{
		return R.drawable.icon_jia;
	}

	@Override
	protected int getContentView()
	{
		return R.layout.all_room_fragment_layout;
	}

	@Override
	protected void initListener()
	{
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// Label showing the current date and time in abbreviated form, set just before the
				// reload starts.
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Both loadData callbacks call onRefreshComplete, so the pull indicator stops on
				// success and on failure.
				loadData();

			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(getActivity(), MeetingRoomDetailActivity2.class);
				// The click position is one higher than the index in mRooms, so list position 1 is
				// the first room.
				intent.putExtra("meeting_room_id", String.valueOf(mRooms.get(position - 1).getMeeting_room_id()));
				intent.putExtra("meeting_room", mRooms.get(position - 1).getRoom_name());
				// The cast works because mRooms comes from Lists.newArrayList, an ArrayList, which
				// is Serializable.
				intent.putExtra("rooms", (Serializable) mRooms);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void initVariable()
	{
		mHttpUtils = BaseApplication.getInstance().getHttpUtils();
		mDbUtils = BaseApplication.getInstance().mSchedulUtils;
		// Gives the adapter the mRooms reference itself; see the note on mRooms.
		mAdapter = new AllRoomAdapter(getActivity(), this, mRooms);

	}

	@Override
	protected void initView()
	{
		mListView = (PullToRefreshListView) getView(R.id.listview, mRootView);
		mProgressView = (View) getView(R.id.progress, mRootView);
		mNoDataView = (View) getView(R.id.nodata_wrapper, mRootView);
	}

	@Override
	protected void initData()
	{
		// The adapter is attached before the request, so the response only has to refill mRooms
		// and notify.
		mListView.setAdapter(mAdapter);
		loadData();

	}

	private void loadData()
	{
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", Login_util.getInstance().getToken(getActivity()));
		mHttpUtils.send(HttpRequest.HttpMethod.POST, HttpAddress.MEETING_ROOM_LIST, params, new RequestCallBack<String>()
		{

			@Override
			public void onFailure(HttpException error, String msg)
			{
				// These UI resets run before the detachment check, so the spinner and pull
				// indicator stop even if the fragment has left its activity.
				mProgressView.setVisibility(View.GONE);
				mListView.onRefreshComplete();
				// getActivity is null once the fragment is detached, and the Toast below needs a
				// context.
				if (getActivity() == null)
				{
					return;
				}
				Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response)
			{
				mProgressView.setVisibility(View.GONE);
				mListView.onRefreshComplete();
				if (getActivity() == null)
				{
					return;
				}
				int statusCode = response.statusCode;
				if (statusCode != 200)
				{
					Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_LONG).show();
					return;
				}
				else
				{
					try
					{
						JSONObject jsonObject = new JSONObject(response.result);
						// A nonzero server code is shown through ShowServiceMessage, and the
						// current list stays as it was.
						if (jsonObject.getInt("code") != 0)
						{
							String code = jsonObject.getString("code");
							ShowServiceMessage.Show(getActivity(), code);
						}
						else
						{
							String roomJsonString = jsonObject.getString("data");
							List<MeetingRoom> rooms = MeetingRoom.json2List(roomJsonString);
							// When the data cannot be turned into a list, the no-data view is
							// shown and the previous rooms remain.
							if (rooms == null)
							{
								mNoDataView.setVisibility(View.VISIBLE);
								return;

							}
							// Refilled in place to keep the adapter's shared reference valid.
							mRooms.clear();
							mRooms.addAll(rooms);
							mAdapter.notifyDataSetChanged();

						}

					}
					catch (JSONException e)
					{
						// Malformed JSON is only logged, and the list stays unchanged.
						e.printStackTrace();
					}
				}
			}

		});
	}

	/**
	 * Takes a room position as params[0] and passes it through unchanged as the result. In the
	 * background it converts mMeetingDetails into Event rows and saves them. On the UI thread it
	 * then opens that room's detail screen.
	 */
	class DBAsyncTask extends AsyncTask<Object, Integer, Integer>
	{

		@Override
		protected Integer doInBackground(Object... params)
		{
			List<Event> events = new ArrayList<Event>();
			long start = System.currentTimeMillis();
			for (int i = 0; i < mMeetingDetails.size(); i++)
			{
				MeetingDetail detail = mMeetingDetails.get(i);
				{
					Time startTime = new Time();
					Time endTime = new Time();
					// The times are in seconds. The 1000L keeps the product in long arithmetic, so
					// a value such as 1,700,000,000 seconds does not overflow int.
					startTime.set(detail.start_time * 1000L);
					endTime.set(detail.end_time * 1000L);

					{
						Event event = new Event();
						event.id = detail.id;
						event.allDay = detail.allDay;
						// Details with id 0 become events that cannot be edited.
						event.editable = detail.id != 0;
						event.title = detail.title;
						event.meeting_room_id=detail.meeting_room_id;
						// The null check comes first. className "mine" gets one color and every
						// other value gets the other.
						if (detail.className != null && detail.className.equals("mine"))
							event.color = Color.parseColor("#f89757");
						else
							event.color = Color.parseColor("#4dc885");
						event.startMillis = startTime.toMillis(true);
						event.endMillis = endTime.toMillis(true);
						// Minutes since midnight, e.g. 09:30 becomes 9*60+30 = 570.
						event.startTime = startTime.hour * 60 + startTime.minute;
						event.endTime = endTime.hour * 60 + endTime.minute;
						// Time.month counts from 0, so 1 is added before the day-number
						// conversion.
						event.startDay = (int) mJD.getJDN(startTime.year, startTime.month + 1, startTime.monthDay, false, false);
						event.endDay = (int) mJD.getJDN(endTime.year, endTime.month + 1, endTime.monthDay, false, false);
						events.add(event);
					}
				}
			}
			// Nothing is written for an empty list. checkDetail has already deleted all stored
			// events before this task starts.
			if (events.size() != 0)
			{
				try
				{
					DbHelper.saveOrUpdateData2Db(mDbUtils, events);
				}
				catch (DbException e)
				{
					e.printStackTrace();
				}
			}
			Log.i("zj", "execute duration = " + (System.currentTimeMillis() - start));
			Log.i("zj", "save success");
			return (Integer) params[0];
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			// Closes the dialog opened in checkDetail. This task's success path is the only place
			// it is dismissed.
			ProgressDialogUtils.hideProgress();
			Intent intent = new Intent(getActivity(), MeetingRoomDetailActivity2.class);
			// The result is the adapter position passed from checkDetail, so it indexes mRooms
			// directly with no offset.
			intent.putExtra("meeting_room_id", String.valueOf(mRooms.get(result).getMeeting_room_id()));
			intent.putExtra("meeting_room", mRooms.get(result).getRoom_name());
			intent.putExtra("rooms", (Serializable) mRooms);
			startActivity(intent);
		}

		/**
		 * Chooses an expansion by loop_type, parsed from its stored value. Type 1 adds daily
		 * copies through computeDayLoop. Type 2 and every other value add no events.
		 */
		private void computeLoop(List<Event> events, MeetingDetail detail, Time startTime, Time endTime, Event event)
		{
			switch (Integer.valueOf(detail.loop.loop_type))
			{
				case 1:// 天
				{
					computeDayLoop(events, detail, startTime, endTime, event);
					break;
				}
				case 2:// 周
				{
					LocalDateTime start = new LocalDateTime(startTime.normalize(true));

					LocalDateTime end=new LocalDateTime(endTime.normalize(true));
					int weeks = Weeks.weeksBetween(new LocalDateTime(detail.loop.start_datetamp * 1000L).withHourOfDay(17),
							new LocalDateTime(detail.loop.end_datetamp * 1000L).withHourOfDay(18)).getWeeks();
					break;
				}
				default:
					break;
			}

		}

		/**
		 * Adds repeated copies of event to events. With day_value 2 it adds 31 copies one day
		 * apart. Otherwise it adds one copy per day between the loop's bounds, capped at 31, each
		 * shifted by day_value days.
		 */
		private void computeDayLoop(List<Event> events, MeetingDetail detail, Time startTime, Time endTime, Event event)
		{
			if (detail.loop.loop_day.day_value == 2)
			{
				LocalDateTime start = new LocalDateTime(startTime.normalize(true));
				LocalDateTime end = new LocalDateTime(endTime.normalize(true));
				// For example, an event on day D gives copies on D+1 through D+31.
				for (int i = 0; i < 31; i++)
				{
					Event clone = null;
					try
					{
						clone = event.deepClone();
					}
					catch (ClassNotFoundException e)
					{
						e.printStackTrace();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					// Shifting before filling in the copy makes the first copy fall one step after
					// the original rather than on the same day.
					start = start.plusDays(1);
					end = end.plusDays(1);
					clone.startMillis = start.toDateTime().toDate().getTime();
					clone.endMillis = end.toDateTime().toDate().getTime();
					clone.startDay = (int) mJD.getJDN(start.getYear(), start.getMonthOfYear(), start.getDayOfMonth(), false, false);
					clone.endDay = (int) mJD.getJDN(end.getYear(), end.getMonthOfYear(), end.getDayOfMonth(), false, false);
					events.add(clone);
				}
			}
			else
			{
				LocalDateTime start = new LocalDateTime(startTime.normalize(true));
				LocalDateTime end = new LocalDateTime(endTime.normalize(true));
				// The loop start is set to 17:00 and the end to 18:00, so the end falls an hour
				// later in its day. daysBetween counts whole days, e.g. a start on the 1st and an
				// end on the 8th give 7.
				int days = Days.daysBetween(new LocalDateTime(detail.loop.start_datetamp * 1000L).withHourOfDay(17),
						new LocalDateTime(detail.loop.end_datetamp * 1000L).withHourOfDay(18)).getDays();
				if (days > 31)
					days = 31;
				for (int i = 0; i < days; i++)
				{
					Event clone = null;
					try
					{
						clone = event.deepClone();
					}
					catch (ClassNotFoundException e)
					{
						e.printStackTrace();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					// The step is day_value, but the count comes from the span in days. For
					// example, day_value 3 over 7 days gives copies at +3, +6, … +21.
					start = start.plusDays(detail.loop.loop_day.day_value);
					end = end.plusDays(detail.loop.loop_day.day_value);
					clone.startMillis = start.toDateTime().toDate().getTime();
					clone.endMillis = end.toDateTime().toDate().getTime();
					clone.startDay = (int) mJD.getJDN(start.getYear(), start.getMonthOfYear(), start.getDayOfMonth(), false, false);
					clone.endDay = (int) mJD.getJDN(end.getYear(), end.getMonthOfYear(), end.getDayOfMonth(), false, false);
					events.add(clone);
				}
			}
		}

	}

	/**
	 * Shows a blocking dialog and posts the token with today's date in the device time zone,
	 * formatted as a four-digit year and two-digit month and day. It then routes the response
	 * either straight to the detail screen or through DBAsyncTask.
	 */
	void checkDetail(final int position)
	{
		ProgressDialogUtils.showProgress("加载数据...", getActivity());
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", Login_util.getInstance().getToken(getActivity()));
		String today = DateTime.today(TimeZone.getDefault()).format("YYYY-MM-DD");
		params.addBodyParameter("today", today);
		mHttpUtils.send(HttpRequest.HttpMethod.POST, HttpAddress.MEETING_ROOM_DETAIL, params, new RequestCallBack<String>()
		{

			@Override
			public void onFailure(HttpException error, String msg)
			{
				// The failure path dismisses the dialog itself.
				ProgressDialogUtils.hideProgress();
				Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response)
			{
				// A non-200 status shows a connection error toast.
				int statusCode = response.statusCode;
				if (statusCode != 200)
				{
					Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_LONG).show();
					return;
				}
				else
				{
					try
					{
						JSONObject jsonObject = new JSONObject(response.result);
						if (jsonObject.getInt("code") != 0)
						{
							String code = jsonObject.getString("code");
							// A server error code dismisses the dialog before showing the message.
							ProgressDialogUtils.hideProgress();
							ShowServiceMessage.Show(getActivity(), code);
						}
						else
						{
							// All stored events are deleted before the empty check, so events from
							// an earlier check never remain.
							mMeetingDetails = MeetingDetail.json2List(jsonObject.getString("data"));
							DbHelper.deleteAllEvent(mDbUtils);
							// With no bookings the screen opens at once, and the empty or null
							// detail list is passed along as an extra.
							if (mMeetingDetails == null || mMeetingDetails.size() == 0)
							{
								ProgressDialogUtils.hideProgress();
								Intent intent = new Intent(getActivity(), MeetingRoomDetailActivity2.class);
								intent.putExtra("meeting_room_id", String.valueOf(mRooms.get(position).getMeeting_room_id()));
								intent.putExtra("rooms", (Serializable) mRooms);
								intent.putExtra("meeting_room", mRooms.get(position).getRoom_name());
								intent.putExtra("meeting_room_detail", (Serializable) mMeetingDetails);
								startActivity(intent);
								return;
							}
							// The dialog stays up until DBAsyncTask has saved the events and opens
							// the screen in onPostExecute.
							new DBAsyncTask().execute(position);
						}

					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					catch (DbException e)
					{
						e.printStackTrace();
					}
				}
			}

		});

	}

	public void refreshView()
	{
		// Puts the list into its refreshing state; the listener set in initListener then reloads
		// the rooms through loadData.
		mListView.setRefreshing();
	}

}
