/*
 * Shows one member's leave applications month by month in a pager whose positions map onto four
 * list pages. loadData fetches a whole year into mApplies and records the year in mYears; each
 * page change shifts mCurrentDateTime by one month, refills the new page and its neighbour from
 * mApplies, and requests only years not yet in mYears. setProgress picks spinner, empty hint or
 * list for the visible page from isRequest and that page's data. onRefresh and the flag checked in
 * onResume clear both caches before reloading.
 */
package cn.com.pelrovio.projectk.act.clocking;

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
 * 请假记录: the leave applications (type 1) of one year, shown month by month on the same four
 * page ring as the extra work and outwork lists.
 */
@SuppressLint("ValidFragment")
public class LeaveFragment extends Fragment implements
		ExtraWorkListViewFragment.OnListviewRefreshListener {
	private static final boolean DEBUG = true;
	private static final String TAG = "zj";
	private ClockingAct mClockingAct;
	private AQuery mAQuery;
	InfiniteViewPager mViewPager;
	private TextView mDateTitle;
	public static final String DATETIME_FORMAT = "YYYY-M月";
	private DateTime mCurrentDateTime;
	private ImageView mLeftArrow, mRightArrow;
	private ArrayList<ExtraWorkListViewAdapter> mListAdapters = new ArrayList<ExtraWorkListViewAdapter>();
	/**
	 * Every application loaded so far, across all years; each page shows a month slice of it built
	 * by getListViewData.
	 */
	public ArrayList<ClockingApply> mApplies = new ArrayList<ClockingApply>();
	public static final int NUMBER_OF_PAGES = 4;
	/**
	 * Years already requested.
	 */
	public HashSet<Integer> mYears = new HashSet<Integer>();
	/**
	 * True from loadData until its callback runs; setProgress uses it to show the spinner instead
	 * of the empty hint.
	 */
	private boolean isRequest = false;
	private ExtraWorkViewPagerAdapter mViewPagerAdapter;
	private InfinitePagerAdapter mInfinitePagerAdapter;
	MyPageChangeListener myPageChangeListener;
	/**
	 * Absolute pager position of the visible page; modulo NUMBER_OF_PAGES it picks that page's
	 * adapter and fragment.
	 */
	private int mCurrentPosition = InfiniteViewPager.OFFSET;

	@Override
	public void onResume() {
		super.onResume();
		// ExtraWorkApply raises this flag after a leave application was sent.
		if (GlobalVar.CLOCKING_LEAVE_REFRESH) {
			// Both caches are cleared so the reload asks for the year again and addAll does not
			// duplicate entries.
			mYears.clear();
			mApplies.clear();
			loadData(mClockingAct.mCurrentMemberId);
			GlobalVar.CLOCKING_LEAVE_REFRESH = false;
		}
	}

	/**
	 * getNext, getCurrent and getPrevious map an absolute pager position onto the four slots;
	 * position 10 gives 3, 2 and 1.
	 */
	private int getNext(int position) {
		return (position + 1) % NUMBER_OF_PAGES;
	}

	public int getCurrent(int position) {
		return position % NUMBER_OF_PAGES;
	}

	private int getPrevious(int position) {
		// Adding NUMBER_OF_PAGES - 1 instead of subtracting 1 keeps the result in 0..3 for
		// position 0: (0 + 3) % 4 = 3.
		return (position + (NUMBER_OF_PAGES - 1)) % NUMBER_OF_PAGES;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.clocking_leave_layout, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		debug("LeaveFragment onViewCreated");
		initVariable();
		initView();
		// initVariable must run first because every later step uses mClockingAct; initView finds
		// the views that initData then fills.
		initData();
		initListener();
		mClockingAct.menu.addIgnoredView(mAQuery
				.id(R.id.clocking_leave_viewPage).getView());
	}

	private void initVariable() {
		mClockingAct = (ClockingAct) getActivity();
		mAQuery = mClockingAct.mAQuery;
	}

	private void initView() {
		// Looked up on the activity, not on this fragment's view, so these ids must be unique in
		// the activity's layout.
		mViewPager = (InfiniteViewPager) mClockingAct
				.findViewById(R.id.clocking_leave_viewPage);
		mLeftArrow = (ImageView) mClockingAct
				.findViewById(R.id.clocking_leave_left_arrow);
		mRightArrow = (ImageView) mClockingAct
				.findViewById(R.id.clocking_leave_right_arrow);
		mDateTitle = (TextView) mClockingAct
				.findViewById(R.id.clocking_leave_date_title);
	}

	private void initData() {
		// Starts at today in the device time zone, so the first request is for the current year.
		mCurrentDateTime = DateTime.today(TimeZone.getDefault());
		mDateTitle.setText(mCurrentDateTime.format(DATETIME_FORMAT,
				Locale.getDefault()));
		initListView();
		loadData(mClockingAct.mCurrentMemberId, mCurrentDateTime.getYear());
	}

	private void initListView() {
		for (int i = 0; i < NUMBER_OF_PAGES; i++) {
			mListAdapters.add(new ExtraWorkListViewAdapter(mClockingAct, mApplies));
		}
		mViewPagerAdapter = new ExtraWorkViewPagerAdapter(
				getChildFragmentManager());
		ArrayList<ExtraWorkListViewFragment> fragments = mViewPagerAdapter
				.getFragments();
		for (int i = 0; i < NUMBER_OF_PAGES; i++) {
			ExtraWorkListViewFragment fragment = fragments.get(i);
			fragment.setListAdapter(mListAdapters.get(i));
			fragment.setOnRefreshListener(this);
			// Every page gets this fragment as refresh listener and the same long-press handler.
			fragment.setOnItemLongClickListener(onItemLongClickListener);
		}
		mInfinitePagerAdapter = new InfinitePagerAdapter(mViewPagerAdapter);
		mViewPager.setAdapter(mInfinitePagerAdapter);
	}

	private void initListener() {
		myPageChangeListener = new MyPageChangeListener();
		mViewPager.setOnPageChangeListener(myPageChangeListener);
		mLeftArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The arrows step one position from the last selected page; onPageSelected then
				// shifts the month.
				mViewPager.setCurrentItem(myPageChangeListener.currentPage - 1, true);
			}
		});
		mRightArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(myPageChangeListener.currentPage + 1, true);
			}
		});
	}

	class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Last selected absolute position; refreshAdapters compares it with the new one to tell a
		 * step back from a step forward.
		 */
		public int currentPage = InfiniteViewPager.OFFSET;

		@Override
		public void onPageScrollStateChanged(int index) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			mCurrentPosition = position;
			debug("LeaveFragment onPageSelected");
			refreshAdapters(position);
			refreshView();
			// Only a year missing from mYears triggers a request: stepping back from January into
			// December of the previous year fetches that year once, and later visits use mApplies.
			if (!mYears.contains(mCurrentDateTime.getYear())) {
				loadData(mClockingAct.mCurrentMemberId,
						mCurrentDateTime.getYear());
			} else {
				setProgress();
			}
			mDateTitle.setText(mCurrentDateTime.format(DATETIME_FORMAT,
					Locale.getDefault()));
			// Updated last because refreshAdapters compares against the old value.
			currentPage = position;
		}

		private void refreshAdapters(int position) {
			ExtraWorkListViewAdapter currentAdapter = mListAdapters
					.get(getCurrent(position));
			// Same position as before: every adapter is refilled, adapter i with temp's month
			// number under mCurrentDateTime's year.
			if (currentPage == position) {
				for (int i = 0; i < mListAdapters.size(); i++) {
					DateTime temp = mCurrentDateTime.plus(0, i, 0, 0, 0, 0, 0,
							DateTime.DayOverflow.LastDay);
					mListAdapters.get(i).setmClockings(getListViewData(
							mCurrentDateTime.getYear(), temp.getMonth()));
				}
			} else if (currentPage > position) {
				// One step back: the date moves back a month first, the visible page gets that
				// month and the previous slot the month before, so a further swipe finds its list
				// ready; DayOverflow.LastDay turns a day 31 landing in a 30-day month into day 30.
				mCurrentDateTime = mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0,
						DateTime.DayOverflow.LastDay);
				DateTime previous = mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0,
						DateTime.DayOverflow.LastDay);
				currentAdapter.setmClockings(getListViewData(
						mCurrentDateTime.getYear(), mCurrentDateTime.getMonth()));
				mListAdapters.get(getPrevious(position)).setmClockings(
						getListViewData(previous.getYear(), previous.getMonth()));
			} else if (currentPage < position) {
				// Mirror of the backward case: the date moves forward a month, and the visible
				// page and the next slot are filled.
				mCurrentDateTime = mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0,
						DateTime.DayOverflow.LastDay);
				DateTime next = mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0,
						DateTime.DayOverflow.LastDay);
				currentAdapter.setmClockings(getListViewData(
						mCurrentDateTime.getYear(), mCurrentDateTime.getMonth()));
				mListAdapters.get(getNext(position)).setmClockings(
						getListViewData(next.getYear(), next.getMonth()));
			}
		}
	}

	/**
	 * Linear scan of every loaded application; returns a new list, empty when nothing matches that
	 * year and month.
	 */
	public ArrayList<ClockingApply> getListViewData(int year, int month) {
		ArrayList<ClockingApply> temp = new ArrayList<ClockingApply>();
		for (ClockingApply info : mApplies) {
			if (info.getYear() == year && info.getMonth() == month) {
				temp.add(info);
			}
		}
		return temp;
	}

	private void refreshView() {
		for (ExtraWorkListViewAdapter adapter : mListAdapters) {
			adapter.notifyDataSetChanged();
		}
	}

	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// position is shifted by one for the list header
			final ClockingApply apply = (ClockingApply) mListAdapters.get(
					getCurrent(mCurrentPosition)).getItem(position - 1);
			// The item is taken from the adapter of the page at mCurrentPosition; only
			// applications with active 0 get the cancel dialog.
			if (apply.getActive() == 0) {
				ComfirmDialogUtil.showDialogListener(getActivity(), "是否要撤消请假?",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								deleteLeave(apply.getAction_id());
							}
						});
			}
			// Returns true for every item, so the long press is always consumed.
			return true;
		}
	};

	public void deleteLeave(int action_id) {
		// The dialog is stopped first in the callback, so every reply path closes it.
		ProgressBar_util.startProgressDialog(getActivity());
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("action_id", action_id);
		mAQuery.ajax(HttpAddress.CLOCKING_DELETE_ACTION, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						ProgressBar_util.stopProgressDialog();
						debug("object = " + object);
						try {
							if (status.getCode() == 200) {
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(object);
								} catch (JSONException e) {
									// A reply that fails to parse is tried again without its first
									// character; a second failure is caught below and only logged.
									jsonObject = new JSONObject(object.substring(1));
								}
								// Code "0" means success; any other code string is handed to
								// ShowServiceMessage.
								if ("0".equals(jsonObject.getString("code"))) {
									Toast.makeText(getActivity(), "撤消成功",
											Toast.LENGTH_LONG).show();
									((ExtraWorkListViewFragment) mViewPagerAdapter
											.getItem(getCurrent(mCurrentPosition)))
											.setOnRefreshing();
								} else {
									ShowServiceMessage.Show(mClockingAct,
											jsonObject.getString("code"));
								}
							} else {
								// Any status other than 200 shows the generic connection error
								// toast.
								Toast.makeText(mClockingAct, mClockingAct.getResources().getString(
										R.string.toast_public_connecterror),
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

	public void loadData(int memberId) {
		loadData(memberId, mCurrentDateTime.getYear());
	}

	/**
	 * action_time is a year; it enters mYears before the reply arrives, so even a failed request
	 * counts as loaded until onRefresh or onResume clear the set.
	 */
	public void loadData(int memberId, final int action_time) {
		isRequest = true;
		// Called after isRequest is set so the visible page switches to the spinner.
		setProgress();
		// Stored on the activity, so later reloads from onRefresh or onResume reuse this member.
		mClockingAct.mCurrentMemberId = memberId;
		mYears.add(action_time);
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		// A member id of 0 sends no member_id parameter at all.
		if (mClockingAct.mCurrentMemberId != 0) {
			paramMap.put("member_id", mClockingAct.mCurrentMemberId);
		}
		paramMap.put("token", Login_util.getInstance().getToken(getActivity()));
		paramMap.put("type", 1);
		paramMap.put("action_time", action_time);
		paramMap.put("source", "3");
		mAQuery.ajax(HttpAddress.CLOCKING_EXTRA_WORK, paramMap, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						// Cleared before the final setProgress so it shows the list or the empty
						// hint instead of the spinner.
						isRequest = false;
						mAQuery.id(R.id.leave_progress_wrapper)
								.getView().setVisibility(View.GONE);
						debug("object = " + object);
						try {
							if (status.getCode() == 200) {
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(object);
								} catch (JSONException e) {
									jsonObject = new JSONObject(object.substring(1));
								}
								if ("0".equals(jsonObject.getString("code"))) {
									String data = jsonObject.getString("data");
									// An empty data string adds nothing and leaves the pages as
									// they were.
									if (data != null && !data.equals("")) {
										// addAll appends; mYears and the clearing in the refresh
										// paths keep one year from being added twice.
										mApplies.addAll(ClockingApply.json2List(data));
										setListViewAdapter();
										refreshView();
									}
								} else {
									ShowServiceMessage.Show(mClockingAct,
											jsonObject.getString("code"));
								}
							} else {
								Toast.makeText(mClockingAct, mClockingAct.getResources().getString(
										R.string.toast_public_connecterror),
										Toast.LENGTH_LONG).show();
							}
						} catch (Resources.NotFoundException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Every page leaves its refreshing state whatever the outcome.
						for (ExtraWorkListViewFragment fragment : mViewPagerAdapter.getFragments()) {
							fragment.setRefreshComplete();
						}
						setProgress();
					}
				});
	}

	/**
	 * Fills the visible slot and its two neighbours; at mCurrentPosition 10 that is adapter 2 for
	 * this month, 3 for the next and 1 for the previous, and adapter 0 is left as it is.
	 */
	private void setListViewAdapter() {
		DateTime next = mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0,
				DateTime.DayOverflow.LastDay);
		DateTime previous = mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0,
				DateTime.DayOverflow.LastDay);
		mListAdapters.get(getCurrent(mCurrentPosition)).setmClockings(getListViewData(
				mCurrentDateTime.getYear(), mCurrentDateTime.getMonth()));
		mListAdapters.get(getNext(mCurrentPosition)).setmClockings(getListViewData(
				next.getYear(), next.getMonth()));
		mListAdapters.get(getPrevious(mCurrentPosition)).setmClockings(getListViewData(
				previous.getYear(), previous.getMonth()));
	}

	void debug(String debugInfo) {
		if (DEBUG) {
			Log.i(TAG, debugInfo);
		}
	}

	/**
	 * The spinner shows while isRequest is true; without a request an empty adapter shows the
	 * empty hint, and an adapter with rows shows its list even during a request.
	 */
	public void setProgress() {
		int i = getCurrent(mCurrentPosition);
		ExtraWorkListViewAdapter adapter = mListAdapters.get(i);
		ExtraWorkListViewFragment current_fragment = (ExtraWorkListViewFragment) mViewPagerAdapter
				.getItem(i);
		if (isRequest) {
			current_fragment.showProgress();
			current_fragment.hideNoRecord();
			current_fragment.hideListview();
		} else {
			current_fragment.hideProgress();
		}
		if (!isRequest && adapter.getmClockings().size() == 0) {
			current_fragment.showNoRecord();
			current_fragment.hideListview();
		} else if (adapter.getmClockings().size() != 0) {
			current_fragment.hideNoRecord();
			current_fragment.showListview();
		}
	}

	@Override
	public void onRefresh() {
		mYears.clear();
		mApplies.clear();
		loadData(mClockingAct.mCurrentMemberId);
	}
}
