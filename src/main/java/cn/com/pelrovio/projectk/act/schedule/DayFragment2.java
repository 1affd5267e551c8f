/*
 * Shows one meeting room's schedule as a day view, with a seven-day strip above it and a header
 * whose arrow opens a popup list for switching rooms. A ViewSwitcher holds two DayView2 pages: one
 * is shown, and the hidden one is reused whenever the selected time falls outside the visible
 * range. loadData posts the token and mSelectedDay's date to the server, turns the returned
 * meetings into Event rows in the local database, moves the pages to mSelectedDay and sends event
 * 999 through CalendarController. mSelectedDay is shared state, changed by the constructor, strip
 * clicks, the today button and the go-to paths, and read by the strip, the date label and each new
 * page. The host activity must be MeetingRoomDetailActivity2, whose mRooms, mMeetingDetails,
 * meeting_room_id and meeting_name are read and written here; onCreate must run before
 * onCreateView, and onViewCreated starts the first load.
 */
package cn.com.pelrovio.projectk.act.schedule;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.meetingroom.CreateRoomActivity;
import cn.com.pelrovio.projectk.act.meetingroom.MeetingDetail;
import cn.com.pelrovio.projectk.act.meetingroom.MeetingRoom;
import cn.com.pelrovio.projectk.act.meetingroom.MeetingRoomDetailActivity2;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.DisplayUtil;
import cn.com.pelrovio.projectk.util.ProgressDialogUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The annotation silences the lint check on the argument constructor; a fragment built with the
 * no-argument constructor keeps mNumDays at 0 and the selected day at now.
 */
@SuppressLint("ValidFragment")
public class DayFragment2 extends Fragment implements CalendarController.EventHandler,
		ViewSwitcher.ViewFactory {

	/**
	 * Has exactly two DayView2 children built by makeView: getCurrentView is the visible page and
	 * getNextView is the hidden page that goTo and goToZJ refill and swap in.
	 */
	protected ViewSwitcher mViewSwitcher;

	EventLoader mEventLoader;

	protected Animation mInAnimationForward;
	protected Animation mOutAnimationForward;
	protected Animation mInAnimationBackward;
	protected Animation mOutAnimationBackward;

	/**
	 * The single selected day; it drives the week strip, the date label, the request's today
	 * parameter and the starting time of each page built in makeView.
	 */
	public Time mSelectedDay = new Time();

	protected static final String BUNDLE_KEY_RESTORE_TIME = "key_restore_time";

	protected ProgressBar mProgressBar;
	private static final int VIEW_ID = 1;
	public TextView mTxtSelectDate;

	/**
	 * Passed unchanged to every DayView2 created in makeView.
	 */
	private int mNumDays;

	/**
	 * A timeMillis of 0 means today; any other value is taken as an epoch time in milliseconds.
	 */
	public DayFragment2(long timeMillis, int numDays) {
		mNumDays = numDays;
		if (timeMillis == 0) {
			mSelectedDay.setToNow();
		} else {
			mSelectedDay.set(timeMillis);
		}

	}

	public DayFragment2() {
		mSelectedDay.setToNow();
	}

	/**
	 * Reached from handleEvent for go-to events; before the switcher exists it only stores the
	 * time, which makeView later hands to each page it builds.
	 */
	private void goTo(Time time, boolean ignoreTime, boolean animate) {
		if (mViewSwitcher == null) {
			// The view hasn't been set yet. Just save the time and use it
			// later.
			mSelectedDay.set(time);
			return;
		}

		DayView2 view = (DayView2) mViewSwitcher.getCurrentView();
		// Zero means the time lies inside the current page's range, positive means after it and
		// negative means before it, which chooses the slide direction below.
		int diff = view.compareToVisibleTimeRange(time);
		Log.e("zj", "2diff------" + diff);

		if (diff == 0) {
			// In the middle of the current view, just move the time.
			view.setSelected(time, ignoreTime, animate);
		} else {
			if (diff > 0) {
				// Time is forward of current range
				mViewSwitcher.setInAnimation(mInAnimationForward);
				mViewSwitcher.setOutAnimation(mOutAnimationForward);
			} else {
				// Time is backwards of current range
				mViewSwitcher.setInAnimation(mInAnimationBackward);
				mViewSwitcher.setOutAnimation(mOutAnimationBackward);
			}

			// Reuse the hidden DayView for the new time
			DayView2 nextView = (DayView2) mViewSwitcher.getNextView();
			// Copying the first visible hour keeps the scroll position when only the day changes,
			// so the new page does not jump to another hour.
			if (ignoreTime) {
				nextView.setFirstVisibleHour(view.getFirstVisibleHour());
			}
			nextView.setSelected(time, ignoreTime, animate);
			// Events are reloaded before showNext so the page already holds its data when it
			// slides in.
			nextView.reloadEvents();
			mViewSwitcher.showNext();
			nextView.requestFocus();

			nextView.updateTitle();
			nextView.restartCurrentTimeUpdates();

		}
	}

	/**
	 * Turns each meeting's start and end dates into the day numbers stored in Event.startDay and
	 * Event.endDay in updateData.
	 */
	private JDCalculator mJD = new JDCalculator();

	private LinearLayout mHeaderRow;
	private LinearLayout mDayRow;
	private View mView;
	/**
	 * 设置星期标题行
	 */
	private void initHeadview() {

		mHeaderRow = (LinearLayout) mView.findViewById(R.id.row_container);
		mDayRow = (LinearLayout) mView.findViewById(R.id.day_container);

		String[] weekdays = new DateFormatSymbols().getShortWeekdays();
		for (int i = 1; i <= 7; i++) {
			TextView tvWeek = (TextView) LayoutInflater.from(getActivity())
					.inflate(R.layout.cell_header, null);
			// Zero width with weight 1 makes the seven labels share the row width equally.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT);
			tvWeek.setText(weekdays[i]);
			params.weight = 1;
			params.setMargins(DisplayUtil.dip2px(getActivity(), 1), 0,
					DisplayUtil.dip2px(getActivity(), 1), 0);
			mHeaderRow.addView(tvWeek, params);
		};

	}

	/** 当前日期 */
	private Time mToday = new Time();

	/**
	 * Rebuilds the strip of seven day cells for the week that contains mSelectedDay; it returns
	 * before onCreateView has found the day row.
	 */
	public void initWeekView() {
		if (mDayRow == null)
			return;

		mDayRow.removeAllViews();

		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(mSelectedDay.toMillis(true));

		int currentYearDay = date.get(Calendar.DAY_OF_YEAR);
		int year = date.get(Calendar.YEAR);
		int month = date.get(Calendar.MONTH);

		// 调整开始显示时间
		date.add(Calendar.DATE, 1 - date.get(Calendar.DAY_OF_WEEK));

		for (int i = 0; i < 7; i++) {

			// Time.month and Calendar.MONTH are both zero-based, so the fields compare directly.
			boolean isSelect = (mSelectedDay.year == date.get(Calendar.YEAR)
					&& mSelectedDay.month == date.get(Calendar.MONTH) && mSelectedDay.monthDay == date
						.get(Calendar.DAY_OF_MONTH));
			boolean isMouth = (date.get(Calendar.MONTH) == mToday.month);
			boolean isYear = (date.get(Calendar.YEAR) == mToday.year);
			boolean isToday = isMouth && isYear
					&& (date.get(Calendar.DAY_OF_MONTH) == mToday.monthDay);
			TextView tvDay = (TextView) LayoutInflater.from(getActivity())
					.inflate(R.layout.cell_day, null);
			// The tag keeps this day at the selected time of day, since the calendar started from
			// mSelectedDay; a click restores that instant and so keeps the hour.
			tvDay.setTag(date.getTimeInMillis());

			tvDay.setOnClickListener(new OnWeekViewClickListener());

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.weight = 1f;
			params.leftMargin = 5;
			params.rightMargin = 5;
			// The selected style wins over the today style when both apply to the same cell.
			if (isSelect) {
				tvDay.setTextColor(Color.WHITE);
				tvDay.setBackgroundResource(R.drawable.schedule_dayview_select_bg);
			} else if (isToday) {

				tvDay.setTextColor(Color.parseColor("#fffb6a59"));
				tvDay.setBackgroundColor(Color.WHITE);
			} else {
				tvDay.setTextColor(Color.parseColor("#ff333333"));
				tvDay.setBackgroundColor(Color.WHITE);
			}

			tvDay.setText(Integer.toString((date.get(Calendar.DAY_OF_MONTH))));

			mDayRow.addView(tvDay, params);
			// Advances one day per pass, so the seven cells run Sunday through Saturday.
			date.add(Calendar.DATE, 1);

		}

	}

	// 设置星期监听事件
	private class OnWeekViewClickListener implements View.OnClickListener {

		public OnWeekViewClickListener() {

		}

		/**
		 * The tag is the Long stored by initWeekView; the click selects that day, relabels the
		 * date, redraws the strip and fetches that date's meetings behind a progress dialog.
		 */
		@Override
		public void onClick(View v) {

			long clicktime = Long.parseLong(v.getTag().toString());
			mSelectedDay.set(clicktime);
			mTxtSelectDate.setText(mSelectedDay.format("%Y-%m-%d"));

			initWeekView();
			ProgressDialogUtils.showProgress("加载中...", false, getActivity());
			loadData();
		}
	};

	/**
	 * Runs only while the fragment is attached, since getActivity is needed; it reads the time
	 * zone through Utils.getTimeZone, passing itself as the second argument, then normalizes the
	 * selected day's fields in that zone.
	 */
	private final Runnable mTZUpdater = new Runnable() {

		public void run() {
			if (isAdded()) {
				mSelectedDay.timezone = Utils.getTimeZone(getActivity(), mTZUpdater);
				mSelectedDay.normalize(true);

			}
		}

	};
	private View mHeader;
	private TextView mHeadTitle;
	private ImageView mImgArrow;
	private View mHeaderView;
	private ImageButton mHeadLeftImg;
	private ImageButton mNewEvent;
	/**
	 * Replaced in onCreate by the activity's own list object, which the popup adapter and the
	 * arrow visibility check then read.
	 */
	public List<MeetingRoom> mRooms = Lists.newArrayList();
	private PopupWindow mPopupWindow;

	/**
	 * Builds a copy of the arrow bitmap turned by 180 degrees and sets it on the view; it is
	 * called once from onCreateView, separately from the view rotation that rotateImg animates.
	 */
	private void rotateArrow() {
		Bitmap img = ((BitmapDrawable) mImgArrow.getDrawable()).getBitmap();// 拿到图片
		Matrix matrix = new Matrix();// 创建操作图片用的Matrix对象
		matrix.postRotate(-180); // 执行图片的旋转动作
		Bitmap img_rotate = Bitmap.createBitmap(img, 0, 0, img.getWidth(),
				img.getHeight(), matrix, true);// 创建旋转后的图片
		mImgArrow.setImageBitmap(img_rotate); // 把旋转后的图片放置到View中

	}

	/**
	 * Keeps the activity's meetings whose room matches meeting_room_id and copies the start hour
	 * of the first match into mSelectedDay.hour. Integer.valueOf throws NumberFormatException if
	 * the room id string is not numeric.
	 */
	private void setScollHeight() {

		Collection<MeetingDetail> results = Collections2.filter(
				((MeetingRoomDetailActivity2) getActivity()).mMeetingDetails,
				new Predicate<MeetingDetail>() {
					@Override
					public boolean apply(MeetingDetail m) {

						return m.meeting_room_id == Integer
								.valueOf(((MeetingRoomDetailActivity2) getActivity()).meeting_room_id);
					}

				});

		// With no matching meeting the selected hour is left as it was.
		if (null == results || results.size() == 0)
			return;

		// First in list order, not the earliest start; a first match starting at 09:30 sets the
		// hour to 9. Multiplying seconds by 1000L makes the product a long.
		MeetingDetail meetingMin = (MeetingDetail) results.toArray()[0];

		Time tMin = new Time();
		tMin.set(meetingMin.start_time * 1000L);
		mSelectedDay.hour = tMin.hour;

	}

	/**
	 * The popup is built on the first call and reused afterwards; OnClick runs rotateImg first, so
	 * mRotateAnimator exists when the dismiss listener reverses it.
	 */
	private void showPopWindow() {
		if (mPopupWindow == null) {
			ListView v = (ListView) LayoutInflater.from(getActivity()).inflate(
					R.layout.schedule_auth_members_layout, null);
			v.setAdapter(popupListAdapter);
			v.setOnItemClickListener(onItemClickListener);

			v.measure(0, 0);

			mPopupWindow = new PopupWindow(getActivity());
			mPopupWindow.setContentView(v);
			mPopupWindow.setWidth(DisplayUtil.dip2px(getActivity(), 140));
			mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// A background drawable together with outside-touchable lets a tap outside the popup
			// dismiss it.
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

			mPopupWindow
					.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							mRotateAnimator.reverse();
						}

					});

		}
		mPopupWindow.setAnimationStyle(R.style.popupwindow_anim);
		// The x offset centres the popup under the header: a 1080 px header and a 420 px popup
		// give 540 - 210 = 330.
		mPopupWindow
				.showAsDropDown(
						mHeaderView,
						mHeaderView.getWidth() / 2 - mPopupWindow.getWidth()
								/ 2, 0);
	}

	/**
	 * Lists mRooms by position and shows each room's name; a row's id is its position.
	 */
	private BaseAdapter popupListAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return mRooms.size();

		}

		@Override
		public Object getItem(int position) {
			return mRooms.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = LayoutInflater.from(getActivity()).inflate(
					R.layout.popup_item_members_layout, null);
			TextView txtContent = (TextView) v
					.findViewById(R.id.popup_item_title);
			txtContent.setText(mRooms.get(position).getRoom_name());
			return v;

		}

	};

	/**
	 * Created anew by each rotateImg call and reversed when the popup closes, which turns the
	 * arrow back to 0 degrees.
	 */
	private ObjectAnimator mRotateAnimator;
	/**
	 * Writes the chosen room's id and name into the activity and passes the id to both pages, so
	 * the hidden page also uses the new room, then sends event 999 through the controller with
	 * this listener as sender.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			mPopupWindow.dismiss();

			mHeadTitle.setText(mRooms.get(position).getRoom_name());
			((MeetingRoomDetailActivity2) getActivity()).meeting_room_id = String
					.valueOf(mRooms.get(position).getMeeting_room_id());
			((MeetingRoomDetailActivity2) getActivity()).meeting_name = mRooms
					.get(position).getRoom_name();
			((DayView2) mViewSwitcher.getCurrentView()).setMeetingRoomId(((MeetingRoomDetailActivity2) getActivity()).meeting_room_id);
			((DayView2) mViewSwitcher.getNextView()).setMeetingRoomId(((MeetingRoomDetailActivity2) getActivity()).meeting_room_id);
			// 通知重新加载数据
			CalendarController con = CalendarController
					.getInstance(getActivity());
			con.sendEvent(this, 999L, null, null, 0, 0);
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.day_fragment, null);

		mViewSwitcher = (ViewSwitcher) mView.findViewById(R.id.switcher);
		mHeaderView = mView.findViewById(R.id.headerview);

		mImgToday = (ImageView) mView.findViewById(R.id.img_today);

		mTxtSelectDate = (TextView) mView.findViewById(R.id.txt_month_title);

		// 加载View
		mViewSwitcher.setFactory(this);
		mViewSwitcher.getCurrentView().requestFocus();
		((DayView2) mViewSwitcher.getCurrentView()).updateTitle();

		mHeader = mView.findViewById(R.id.clocking_head_arrow_wrapper);
		mHeadTitle = (TextView) mView.findViewById(R.id.head_title);
		mImgArrow = (ImageView) mView.findViewById(R.id.clocking_head_arrow);
		mHeadLeftImg = (ImageButton) mView.findViewById(R.id.head_imgbtn_left);
		mNewEvent = (ImageButton) mView.findViewById(R.id.new_event);

		// Casting here and elsewhere throws ClassCastException if the host is not
		// MeetingRoomDetailActivity2.
		mHeadTitle
				.setText(((MeetingRoomDetailActivity2) getActivity()).meeting_name);

		mHeadLeftImg.setOnClickListener(new OnClick());
		mNewEvent.setOnClickListener(new OnClick());
		mHeader.setOnClickListener(new OnClick());
		mImgToday.setOnClickListener(new OnClick());
		mTxtSelectDate.setText(mSelectedDay.format("%Y-%m-%d"));

		// With no rooms the arrow is hidden, and OnClick also refuses to open the popup.
		if (null == mRooms || mRooms.size() == 0) {
			mImgArrow.setVisibility(View.GONE);
		}

		rotateArrow();
		initHeadview();
		initWeekView();
		return mView;
	}

	private ImageView mImgToday;

	/**
	 * One listener for four buttons, told apart by view id.
	 */
	private class OnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.clocking_head_arrow_wrapper:
				// The popup opens only when there is at least one room; rotateImg must run before
				// showPopWindow because the dismiss listener reverses the animator it creates.
				if (null != mRooms) {
					if (mRooms.size() != 0) {
						rotateImg();
						showPopWindow();
					}
				}

				break;
			case R.id.head_imgbtn_left:
				getActivity().finish();
				break;
			case R.id.new_event:

				Intent it = new Intent(getActivity(), CreateRoomActivity.class);
				it.putExtra("room_name", ((MeetingRoomDetailActivity2) getActivity()).meeting_name);
				// Integer.parseInt throws NumberFormatException if the room id string is not
				// numeric.
				it.putExtra("room_id", Integer.parseInt(((MeetingRoomDetailActivity2) getActivity()).meeting_room_id));
				startActivity(it);

				break;
			case R.id.img_today:
				// Jumps back to mToday, the date fixed in onCreate, then reloads as a strip click
				// does.
				mSelectedDay.set(mToday.toMillis(true));
				mTxtSelectDate.setText(mSelectedDay.format("%Y-%m-%d"));

				initWeekView();
				ProgressDialogUtils.showProgress("加载中...", false, getActivity());
				loadData();

				break;
			default:
				break;
			}
		}
	}

	/**
	 * Each call makes a new 200 ms animator turning the arrow view from 0 to -180 degrees, and the
	 * popup's dismiss listener plays it in reverse.
	 */
	public void rotateImg() {

		mRotateAnimator = ObjectAnimator.ofFloat(mImgArrow, "rotation", 0.0f,
				-180f);
		mRotateAnimator.setDuration(200);
		mRotateAnimator.start();

	}

	/**
	 * Shares the activity's room list object, loads the four slide animations and creates the
	 * EventLoader; these must exist before onCreateView, because makeView passes mEventLoader to
	 * each page.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		FragmentActivity a = getActivity();
		mRooms = ((MeetingRoomDetailActivity2) getActivity()).mRooms;

		mInAnimationForward = AnimationUtils.loadAnimation(a,
				R.anim.slide_left_in);
		mOutAnimationForward = AnimationUtils.loadAnimation(a,
				R.anim.slide_left_out);
		mInAnimationBackward = AnimationUtils.loadAnimation(a,
				R.anim.slide_right_in);
		mOutAnimationBackward = AnimationUtils.loadAnimation(a,
				R.anim.slide_right_out);
		mEventLoader = new EventLoader(a);
		mToday.setToNow();

	}

	/**
	 * Starts the first load once the view hierarchy exists, behind a progress dialog.
	 */
	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		ProgressDialogUtils.showProgress("加载中...", false, getActivity());
		loadData();
	}

	public void loadData() {

		try {
			// The local events are cleared before the request is sent, so a failed request leaves
			// the store empty until a later load succeeds.
			DbHelper.deleteAllEvent(BaseApplication.getInstance().mSchedulUtils);
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", Login_util.getInstance().getToken(
				getActivity()));
		params.addBodyParameter("today", mSelectedDay.format("%Y-%m-%d"));

		BaseApplication.getInstance()
				.getHttpUtils()
				.send(HttpRequest.HttpMethod.POST, HttpAddress.MEETING_ROOM_DETAIL, params,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error,
									String msg) {
								ProgressDialogUtils.hideProgress();
								// The response can arrive after the fragment is detached; the
								// dialog is hidden first, then nothing else touches the activity.
								if (getActivity() == null) {
									return;
								}
								Toast.makeText(getActivity(),
										R.string.error_connect,
										Toast.LENGTH_LONG).show();
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								ProgressDialogUtils.hideProgress();
								if (getActivity() == null) {
									return;
								}
								if (responseInfo.statusCode == 200) {
									try {
										JSONObject json = new JSONObject(
												responseInfo.result);
										int code = json.getInt("code");
										// Only code 0 saves data and refreshes; any other code is
										// passed as a string to ShowServiceMessage.
										if (code == 0) {
											// 保存本地数据

											((MeetingRoomDetailActivity2) getActivity()).mMeetingDetails = MeetingDetail
													.json2List(json
															.getString("data"));
											// An empty or null list skips saving and the hour
											// change, but the move to the selected day and the
											// reload notice below still run.
											if (null != ((MeetingRoomDetailActivity2) getActivity()).mMeetingDetails
													&& ((MeetingRoomDetailActivity2) getActivity()).mMeetingDetails
															.size() != 0) {
												updateData();
												setScollHeight();
											}

											goToZJ(mSelectedDay, false, false);

											// 通知重新加载数据
											CalendarController con = CalendarController
													.getInstance(getActivity());
											// The sender here is the request callback, not the
											// fragment.
											con.sendEvent(this,
													999L, null,
													null, 0, 0);
										} else {
											ShowServiceMessage.Show(
													getActivity(),
													json.getString("code"));
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else {
									Toast.makeText(getActivity(),
											R.string.error_connect,
											Toast.LENGTH_LONG).show();
								}

							}

							// Maps each meeting to an Event: times arrive in seconds, editable is
							// true for non-zero ids, and className "mine" picks the first color.
							// startTime and endTime count minutes from midnight, so 09:30 gives 9
							// * 60 + 30 = 570.
							private void updateData() {
								List<Event> events = new ArrayList<Event>();
								for (int i = 0; i < ((MeetingRoomDetailActivity2) getActivity()).mMeetingDetails.size(); i++) {

									MeetingDetail meeting = ((MeetingRoomDetailActivity2) getActivity()).mMeetingDetails
											.get(i);
									Time t1 = new Time();
									Time t2 = new Time();
									t1.set(meeting.start_time * 1000L);
									t2.set(meeting.end_time * 1000L);

									Event event = new Event();
									event.id = meeting.id;
									event.allDay = meeting.allDay;
									event.editable = meeting.id != 0;
									event.title = meeting.title;
									event.meeting_room_id = meeting.meeting_room_id;

									if (meeting.className != null
											&& meeting.className.equals("mine")) {
										event.color = Color
												.parseColor("#f89757");
									} else {

										event.color = Color
												.parseColor("#4dc885");
									}
									event.startMillis = t1.toMillis(true);
									event.endMillis = t2.toMillis(true);
									event.startTime = t1.hour * 60 + t1.minute;
									event.endTime = t2.hour * 60 + t2.minute;

									// Time.month is zero-based, so 1 is added before calling
									// getJDN.
									event.startDay = (int) mJD
											.getJDN(t1.year, t1.month + 1,
													t1.monthDay, false, false);
									event.endDay = (int) mJD.getJDN(t2.year,
											t2.month + 1, t2.monthDay, false,
											false);

									events.add(event);
								}
								// The database is written only when at least one event was built.
								if (events.size() != 0) {
									try {
										DbHelper.saveOrUpdateData2Db(
												BaseApplication.getInstance().mSchedulUtils,
												events);
									} catch (DbException e) {
										e.printStackTrace();
									}
								}

							}

						});

	}

	/**
	 * Follows the same steps as goTo without logging; loadData calls it with ignoreTime and
	 * animate both false, so a day outside the visible range swaps pages without keeping the
	 * scroll hour.
	 */
	public void goToZJ(Time time, boolean ignoreTime, boolean animate) {
		if (mViewSwitcher == null) {
			// The view hasn't been set yet. Just save the time and use it
			// later.
			mSelectedDay.set(time);
			return;
		}

		DayView2 view = (DayView2) mViewSwitcher.getCurrentView();

		int diff = view.compareToVisibleTimeRange(time);

		if (diff == 0) {
			// In the middle of the current view, just move the time.
			view.setSelected(time, ignoreTime, animate);

		} else {
			if (diff > 0) {
				// Time is forward of current range
				mViewSwitcher.setInAnimation(mInAnimationForward);
				mViewSwitcher.setOutAnimation(mOutAnimationForward);
			} else {
				// Time is backwards of current range
				mViewSwitcher.setInAnimation(mInAnimationBackward);
				mViewSwitcher.setOutAnimation(mOutAnimationBackward);
			}

			// Reuse the hidden DayView for the new time
			DayView2 nextView = (DayView2) mViewSwitcher.getNextView();

			if (ignoreTime) {
				nextView.setFirstVisibleHour(view.getFirstVisibleHour());
			}

			nextView.setSelected(time, ignoreTime, animate);

			nextView.reloadEvents();

			mViewSwitcher.showNext();
			nextView.requestFocus();

			nextView.updateTitle();
			nextView.restartCurrentTimeUpdates();

		}
	}

	void startProgressSpinner() {
		mProgressBar.setVisibility(View.VISIBLE);
	}

	void stopProgressSpinner() {
		mProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		resumeDoEvent();
	}

	/**
	 * Starts the loader thread, refreshes the time zone and reloads events before resuming both
	 * pages, so both restart their current-time updates.
	 */
	public void resumeDoEvent() {
		mEventLoader.startBackgroundThread();
		mTZUpdater.run();
		eventsChanged();
		DayView2 view = (DayView2) mViewSwitcher.getCurrentView();
		view.handleOnResume();
		view.restartCurrentTimeUpdates();

		view = (DayView2) mViewSwitcher.getNextView();
		view.handleOnResume();
		view.restartCurrentTimeUpdates();
	}

	/**
	 * Cleans up both pages and stops the loader thread that resumeDoEvent started.
	 */
	@Override
	public void onPause() {
		super.onPause();
		((DayView2) mViewSwitcher.getCurrentView()).cleanup();
		DayView2 view = (DayView2) mViewSwitcher.getNextView();
		view.cleanup();
		mEventLoader.stopBackgroundThread();
		view.stopEventsAnimation();
		((DayView2) mViewSwitcher.getNextView()).stopEventsAnimation();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	@Override
	public long getSupportedEventTypes() {
		// go to (32) | events changed (128)
		return 160L;
	}

	@Override
	public void handleEvent(CalendarController.EventInfo event) {

		// Bit 1 of extraLong asks to keep the time of day and bit 8 asks for animation; a value of
		// 9 sets both flags.
		if (event.eventType == 32L) {
			// go to
			boolean ignoreTime = (event.extraLong & 1L) != 0;
			boolean animated = (event.extraLong & 8L) != 0;

			goTo(event.selectedTime, ignoreTime, animated);
		} else if (event.eventType == 128L) {
			// events changed
			eventsChanged();
		}
	}

	@Override
	public View makeView() {
		// Runs once for each page the ViewSwitcher builds; each page starts with the room id current
		// at creation, and a room switch hands the new id to both pages.
		mTZUpdater.run();
		DayView2 view = new DayView2(getActivity(),
				CalendarController.getInstance(getActivity()), mViewSwitcher,
				mEventLoader, mNumDays,
				((MeetingRoomDetailActivity2) getActivity()).meeting_room_id);
		view.setId(VIEW_ID);
		view.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// Each new page starts on the stored selected day; mTZUpdater runs first so that day
		// carries the current time zone.
		view.setSelected(mSelectedDay, false, false);
		return view;
	}

	/**
	 * Nothing is saved when getSelectedTimeInMillis returns -1, which happens before the switcher
	 * or its current page exists.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		long time = getSelectedTimeInMillis();
		if (time != -1) {
			outState.putLong(BUNDLE_KEY_RESTORE_TIME, time);
		}
	}

	public DayView2 getNextView() {
		return (DayView2) mViewSwitcher.getNextView();
	}

	/**
	 * The visible page clears its cache and reloads at once; the hidden page only clears, and
	 * reloads when goTo or goToZJ swaps it in.
	 */
	@Override
	public void eventsChanged() {
		if (mViewSwitcher != null) {
			DayView2 view = (DayView2) mViewSwitcher.getCurrentView();
			view.clearCachedEvents();
			view.reloadEvents();
			view = (DayView2) mViewSwitcher.getNextView();
			view.clearCachedEvents();
		}
	}

	/**
	 * Returns -1 as a sentinel when there is no switcher or current page, otherwise the current
	 * page's selected time.
	 */
	public long getSelectedTimeInMillis() {
		if (mViewSwitcher == null) {
			return -1;
		}
		DayView2 view = (DayView2) mViewSwitcher.getCurrentView();
		if (view != null) {
			return view.getSelectedTimeInMillis();
		}
		return -1;
	}

	/**
	 * Delegates to the visible page and assumes onCreateView has already built the switcher.
	 */
	boolean isEventSelected() {
		return ((DayView2) mViewSwitcher.getCurrentView()).isEventSelected();
	}

	Event getSelectedEvent() {
		return ((DayView2) mViewSwitcher.getCurrentView()).getSelectedEvent();
	}

	Event getNewEvent() {
		return ((DayView2) mViewSwitcher.getCurrentView()).getNewEvent();
	}
}
