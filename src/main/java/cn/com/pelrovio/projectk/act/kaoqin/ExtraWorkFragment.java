/*
 * Shows a member's overtime applications one month at a time in a swiping pager. Records are
 * fetched from the server a whole year per request and appended to mApplies, and mYears remembers
 * which years have been requested. Four list adapters and their page fragments form a ring, and
 * the pager position modulo four picks the slot. Each page change moves mCurrentDateTime by one
 * month, refills the neighbouring slots from mApplies, and fetches the new year only if it is not
 * yet in mYears. A long press on an item whose active flag is 0 asks to withdraw it, and a
 * successful withdrawal sets the current page refreshing.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.ClockingApply;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.clender.InfinitePagerAdapter;
import cn.com.pelrovio.projectk.util.ComfirmDialogUtil;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the refresh listener of every page fragment, so a pull-to-refresh on any
 * page goes to onRefresh, which reloads everything.
 */
@SuppressLint("ValidFragment")
/**
 * 加班 设置界面
 */
public class ExtraWorkFragment extends Fragment implements ExtraWorkListViewFragment.OnListviewRefreshListener {
	private static final String TAG = "zj";
	private static final boolean DEBUG = true;
	/**
	 * date4j pattern for the title: the four-digit year, a dash, then the unpadded month number
	 * followed by the month character.
	 */
	public static final String DATETIME_FORMAT = "YYYY-M月";
	/**
	 * Size of the adapter and fragment ring; initListView adds exactly this many adapters, and the
	 * loops over fragments assume the pager adapter supplies as many.
	 */
	public static final int NUMBER_OF_PAGES = 4;

	private View mRootView;
	/**
	 * True from the start of loadData until its callback runs; setProgress reads it to choose
	 * between the spinner and the list or empty view.
	 */
	private boolean isRequest = false;
	private ImageView mLeftArrow;
	private ImageView mRightArrow;
	private TextView mDateTitle;

	private ArrayList<ExtraWorkListViewAdapter> mListAdapters = new ArrayList<ExtraWorkListViewAdapter>();

	/**
	 * Records of every loaded year, shared by all four adapters; getListViewData filters it by
	 * month for each page.
	 */
	public ArrayList<ClockingApply> mApplies = new ArrayList<ClockingApply>();
	/**
	 * Years already requested, added before the reply arrives so a second swipe into the same year
	 * does not start another request.
	 */
	public HashSet<Integer> mYears = new HashSet<Integer>();

	private ExtraWorkViewPagerAdapter mViewPagerAdapter;
	private InfinitePagerAdapter mInfinitePagerAdapter;

	private ClockingAct mClockingAct;
	private AQuery mAQuery;
	private DateTime mCurrentDateTime;
	InfiniteViewPager mViewPager;

	/**
	 * Last selected pager position; getCurrent of it is the ring slot of the visible page.
	 */
	private int mCurrentPosition = InfiniteViewPager.OFFSET;
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@SuppressWarnings("deprecation")
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// The list position is shifted down by one before lookup, so row 1 maps to adapter
			// item 0 of the visible slot.
			final ClockingApply apply = (ClockingApply) mListAdapters.get(getCurrent(mCurrentPosition)).getItem(position - 1);
			// Only records with active equal to 0 offer withdrawal; for any other record the long
			// press is consumed and nothing happens.
			if (apply.getActive() == 0) {
				ComfirmDialogUtil.showDialogListener(getActivity(), "是否要撤消加班?", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteLeave(apply.getAction_id());
					}
				});
			}
			return true;
		}
	};

	MyPageChangeListener myPageChangeListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.kaoqin_extrawork_layout, null);
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		debug("ExtraWorkFragment onViewCreated");
		// Order matters: initView needs mClockingAct from initVariable, and initData needs the
		// views and creates the adapters that setProgress inside loadData reads.
		initVariable();
		initView();
		initData();
		initListener();
		mClockingAct.menu.addIgnoredView(mAQuery.id(R.id.clocking_extrawork_viewPage).getView());
	}

	@Override
	public void onResume() {
		super.onResume();
		// The global flag is raised elsewhere; when set, both caches are cleared so the reload
		// does not append duplicates, and the flag is reset so later resumes do not reload again.
		if (GlobalVar.CLOCKING_EXTRA_WORK_REFRESH == true) {
			debug("ExtraWorkFragment loadData memberId =" + mClockingAct.mCurrentMemberId);
			mYears.clear();
			mApplies.clear();
			loadData(mClockingAct.mCurrentMemberId);
			GlobalVar.CLOCKING_EXTRA_WORK_REFRESH = false;
		}
	}

	// 获取当前位置的后一位
	private int getNext(int currentPosition) {
		// Slot of the page to the right; at slot 3 this wraps to 0.
		return (currentPosition + 1) % NUMBER_OF_PAGES;
	}

	// 获取当前位置的前一位
	private int getPrevious(int currentPosition) {
		// Adding NUMBER_OF_PAGES before the modulo keeps the result non-negative: slot 0 gives (0
		// + 4 - 1) % 4 = 3.
		return (currentPosition + NUMBER_OF_PAGES - 1) % NUMBER_OF_PAGES;
	}

	private void initData() {
		// Starts on the current month in the device's time zone and loads that month's whole year.
		mCurrentDateTime = DateTime.today(TimeZone.getDefault());
		mDateTitle.setText(mCurrentDateTime.format(DATETIME_FORMAT, Locale.getDefault()));
		initListView();
		loadData(mClockingAct.mCurrentMemberId, mCurrentDateTime.getYear().intValue());
	}

	private void initListView() {
		mListAdapters.add(new ExtraWorkListViewAdapter(mClockingAct, mApplies));
		mListAdapters.add(new ExtraWorkListViewAdapter(mClockingAct, mApplies));
		mListAdapters.add(new ExtraWorkListViewAdapter(mClockingAct, mApplies));
		mListAdapters.add(new ExtraWorkListViewAdapter(mClockingAct, mApplies));

		mViewPagerAdapter = new ExtraWorkViewPagerAdapter(getChildFragmentManager());

		ArrayList<ExtraWorkListViewFragment> fragments = mViewPagerAdapter.getFragments();

		// Slot i of the adapters is bound to fragment i, so one index picks both the data and the
		// page that shows it.
		for (int i = 0; i < NUMBER_OF_PAGES; i++) {
			ExtraWorkListViewAdapter adapter = mListAdapters.get(i);
			ExtraWorkListViewFragment fragment = fragments.get(i);
			fragment.setListAdapter(adapter);
			fragment.setOnRefreshListener(this);
			fragment.setOnItemLongClickListener(onItemLongClickListener);
		}

		// The infinite wrapper lets the pager scroll without end while only four real fragments
		// exist.
		mInfinitePagerAdapter = new InfinitePagerAdapter(mViewPagerAdapter);

		mViewPager.setAdapter(mInfinitePagerAdapter);

	}

	private void initListener() {
		myPageChangeListener = new MyPageChangeListener();
		mViewPager.setOnPageChangeListener(myPageChangeListener);

		mLeftArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Arrows move one page from the last selected page with animation; onPageSelected
				// then does the month shift.
				mViewPager.setCurrentItem(myPageChangeListener.currentPage - 1, true);
			}
		});

		mRightArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mViewPager.setCurrentItem(myPageChangeListener.currentPage + 1, true);
			}
		});
	}

	private void initVariable() {
		mClockingAct = (ClockingAct) getActivity();
		mAQuery = mClockingAct.mAQuery;
	}

	private void initView() {
		mViewPager = (InfiniteViewPager) mClockingAct.findViewById(R.id.clocking_extrawork_viewPage);
		mLeftArrow = (ImageView) mRootView.findViewById(R.id.clocking_extrawork_left_arrow);
		mRightArrow = (ImageView) mRootView.findViewById(R.id.clocking_extrawork_right_arrow);
		mDateTitle = (TextView) mRootView.findViewById(R.id.clocking_extrawork_date_title);
	}

	public void loadData(int memberId) {
		loadData(memberId, mCurrentDateTime.getYear().intValue());
	}

	/**
	 * Every load passes through here: the flag is set and the spinner shown first, and the member
	 * id is written back to the activity, where other callers read it.
	 */
	private void loadData(int memberId, int year) {
		isRequest = true;
		setProgress();

		mClockingAct.mCurrentMemberId = memberId;

		mYears.add(year);

		HashMap<String, Object> p = new HashMap<String, Object>();

		// A member id of 0 sends no member_id parameter at all.
		if (mClockingAct.mCurrentMemberId != 0) {
			p.put("member_id", mClockingAct.mCurrentMemberId);
			debug("params.put member_id = " + mClockingAct.mCurrentMemberId);
		}
		p.put("token", Login_util.getInstance().getToken(getActivity()));
		p.put("type", 2);
		p.put("action_time", year);
		p.put("source", "3");
		debug("ajax");
		mAQuery.ajax(HttpAddress.KAOQIN_EXTRA_WORK, p, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				isRequest = false;
				mAQuery.id(R.id.extra_work_progress_wrapper).getView().setVisibility(View.GONE);
				debug("url = " + url);
				debug("status = " + status.getCode());
				debug("object = " + object);

				try {
					if (status.getCode() == 200) {
						JSONObject jo = null;

						try {
							jo = new JSONObject(object);
						} catch (JSONException e) {
							// If the body does not parse, it is parsed again without its first
							// character; a second failure is caught by the outer JSONException
							// handler.
							jo = new JSONObject(object.substring(1));
							e.printStackTrace();
						}

						if (jo != null && "0".equals(jo.getString("code"))) {
							debug("code = 0");
							String jsonStr = jo.getString("data");
							debug("jsonstr = " + jsonStr);

							// Records are appended, not replaced, so loading another year keeps
							// the years already fetched; an empty data string leaves the adapters
							// untouched.
							if (jsonStr != null && !jsonStr.equals("")) {
								debug("jsonStr != null");
								ArrayList<ClockingApply> data = ClockingApply.json2List(jsonStr);
								if (data != null && data.size() != 0) {
									debug("data.size = " + data.size());
									mApplies.addAll(data);
								}
								// Fills the visible, next and previous slots from mApplies, then
								// notifies all four adapters.
								setListViewAdapter();
								refreshView();
							}

						} else {
							// Any code other than "0" is passed to ShowServiceMessage.
							ShowServiceMessage.Show(mClockingAct, jo.getString("code"));
						}
					} else {
						Toast.makeText(mClockingAct, mClockingAct.getResources().getString(R.string.toast_public_connecterror),
								Toast.LENGTH_LONG).show();
					}
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Each page's pull-to-refresh indicator is ended whatever the outcome, and
				// setProgress runs again now that isRequest is false.
				ArrayList<ExtraWorkListViewFragment> fragments = mViewPagerAdapter.getFragments();
				for (int i = 0; i < NUMBER_OF_PAGES; i++) {
					fragments.get(i).setRefreshComplete();
				}

				setProgress();
			}
		});
	}

	private void refreshView() {
		for (ExtraWorkListViewAdapter adapter : mListAdapters) {
			adapter.notifyDataSetChanged();
		}
	}

	private void setListViewAdapter() {
		ExtraWorkListViewAdapter currentAdapter = mListAdapters.get(getCurrent(mCurrentPosition));
		ExtraWorkListViewAdapter nextAdapter = mListAdapters.get(getNext(mCurrentPosition));
		ExtraWorkListViewAdapter previousAdapter = mListAdapters.get(getPrevious(mCurrentPosition));

		// DayOverflow.LastDay clamps the day instead of rolling forward: day 31 plus one month
		// lands on the last day of the shorter next month rather than in the month after it.
		DateTime next = mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
		DateTime previous = mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);

		currentAdapter.setmClockings(getListViewData(mCurrentDateTime.getYear(), mCurrentDateTime.getMonth()));
		nextAdapter.setmClockings(getListViewData(next.getYear(), next.getMonth()));
		previousAdapter.setmClockings(getListViewData(previous.getYear(), previous.getMonth()));

	}

	/**
	 * Maps a pager position to its ring slot; position 7 gives slot 3, whose next is 0 and
	 * previous is 2.
	 */
	public int getCurrent(int position) {
		return position % NUMBER_OF_PAGES;
	}

	/**
	 * Returns a new list each call with the records whose year and month both match; with no
	 * records loaded it is empty.
	 */
	public ArrayList<ClockingApply> getListViewData(int year, int month) {
		ArrayList<ClockingApply> temp;
		temp = new ArrayList<ClockingApply>();

		if (mApplies == null || mApplies.size() == 0) {
			return temp;
		}

		for (ClockingApply apply : mApplies) {
			if (apply.getYear() == year && apply.getMonth() == month) {
				temp.add(apply);
			}
		}

		return temp;
	}

	void debug(String info) {
		if (DEBUG) {
			Log.i(TAG, info);
		}
	}

	/**
	 * Sends the withdrawal for one action id with the modal progress dialog shown, and dismisses
	 * the dialog when the reply arrives.
	 */
	public void deleteLeave(int action_id) {
		ProgressBar_util.startProgressDialog(getActivity());
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("action_id", action_id);
		mAQuery.ajax(HttpAddress.KAOQIN_DELETE_ACTION, params, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String object, AjaxStatus status) {
				ProgressBar_util.stopProgressDialog();
				debug("url = " + url);
				debug("status = " + status.getCode());
				debug("object = " + object);

				try {
					if (status.getCode() == 200) {
						JSONObject jo = null;

						try {
							jo = new JSONObject(object);
						} catch (JSONException e) {
							jo = new JSONObject(object.substring(1));
							e.printStackTrace();
						}

						if (jo != null && "0".equals(jo.getString("code"))) {
							Toast.makeText(getActivity(), "撤消成功", Toast.LENGTH_LONG).show();

							// On success the visible page is set refreshing, which lets its
							// refresh path reload the data without the removed record.
							ExtraWorkListViewFragment item = (ExtraWorkListViewFragment) mViewPagerAdapter
									.getItem(getCurrent(mCurrentPosition));

							item.setOnRefreshing();

						} else {
							ShowServiceMessage.Show(mClockingAct, jo.getString("code"));
						}
					} else {
						Toast.makeText(mClockingAct, mClockingAct.getResources().getString(R.string.toast_public_connecterror),
								Toast.LENGTH_LONG).show();
					}
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		public int currentPage = InfiniteViewPager.OFFSET;
		private ArrayList<ExtraWorkListViewAdapter> listAdapters;

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		/**
		 * Compares the new position with currentPage, which still holds the previous selection
		 * because onPageSelected updates it only at its end.
		 */
		private void refreshAdapters(int position) {
			ExtraWorkListViewAdapter currentAdapter = mListAdapters.get(getCurrent(position));
			ExtraWorkListViewAdapter nextAdapter = mListAdapters.get(getNext(position));
			ExtraWorkListViewAdapter previousAdapter = mListAdapters.get(getPrevious(position));

			if (currentPage == position) {
				debug("currentPage == position");
				// With no movement, adapter i gets month current+i, paired with the year of
				// mCurrentDateTime rather than the year of that month.
				for (int i = 0; i < mListAdapters.size(); i++) {
					ExtraWorkListViewAdapter adapter = mListAdapters.get(i);
					DateTime newTime = mCurrentDateTime.plus(0, i, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
					adapter.setmClockings(getListViewData(mCurrentDateTime.getYear(), newTime.getMonth()));
				}
			} else if (currentPage > position) {
				debug("currentPage > position swipe left  currentPage = " + currentPage + " , position = " + position);
				// Swipe back: from currentPage 5 to position 4, the month steps back one, slot 0
				// shows it and slot 3 gets the month before; the slot ahead keeps the month that
				// was just shown.
				mCurrentDateTime = mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
				currentAdapter.setmClockings(getListViewData(mCurrentDateTime.getYear(), mCurrentDateTime.getMonth()));
				// 当前页 往左滑动 前面的年月
				DateTime temp = mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
				previousAdapter.setmClockings(getListViewData(temp.getYear(), temp.getMonth()));

			} else if (currentPage < position) {
				debug("currentPage < position swipe right currentPage = " + currentPage + " , position = " + position);
				// Swipe forward mirrors the back case: the month steps ahead one, and the slot
				// after the new page is preloaded with the following month.
				mCurrentDateTime = mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
				currentAdapter.setmClockings(getListViewData(mCurrentDateTime.getYear(), mCurrentDateTime.getMonth()));
				// 当前页 往右滑动 后面的年月
				DateTime temp = mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
				nextAdapter.setmClockings(getListViewData(temp.getYear(), temp.getMonth()));
			}

		}

		@Override
		public void onPageSelected(int position) {
			// Updated first so that setProgress and loadData below act on the newly selected slot.
			mCurrentPosition = position;
			debug("ExtraWorkFragment onPageSelected");
			refreshAdapters(position);
			refreshView();
			debug("years ----> " + ExtraWorkFragment.this.mYears.toString());

			// A month in a year not yet requested triggers a year fetch; otherwise the cached data
			// is shown at once through setProgress.
			if (!mYears.contains(mCurrentDateTime.getYear())) {
				loadData(mClockingAct.mCurrentMemberId, mCurrentDateTime.getYear());
			} else {
				setProgress();
			}
			mDateTitle.setText(mCurrentDateTime.format(DATETIME_FORMAT, Locale.getDefault()));
			currentPage = position;
		}

		public ArrayList<ExtraWorkListViewAdapter> getListAdapters() {
			return listAdapters;
		}

		public void setListAdapters(ArrayList<ExtraWorkListViewAdapter> listAdapters) {
			this.listAdapters = listAdapters;
		}

	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh clears both caches so the reload of the current month's year starts from
		// nothing and does not duplicate records.
		mYears.clear();
		mApplies.clear();
		loadData(mClockingAct.mCurrentMemberId);
	}

	public void setProgress() {
		debug("ExtraWorkFragment setProgress");

		// Works only on the visible slot; the other three pages are left as they are.
		int position = getCurrent(mCurrentPosition);

		ExtraWorkListViewAdapter adapter = mListAdapters.get(position);
		ExtraWorkListViewFragment item = (ExtraWorkListViewFragment) mViewPagerAdapter.getItem(position);

		/******************************** 当前页面 **********************************/
		if (isRequest) {
			/******************************** 正在请求数据 **********************************/
			item.showProgress();
			item.hideNoRecord();
			item.hideListview();
		} else {
			item.hideProgress();
		}

		/******************************** 没有请求数据 **********************************/
		if (!isRequest && adapter.getmClockings().size() == 0) {
			item.hideProgress();
			item.showNoRecord();
			item.hideListview();
		} else if (adapter.getmClockings().size() != 0) {
			item.hideProgress();
			item.hideNoRecord();
			item.showListview();
		}
	}

}
