/*
 * Shows attendance overview statistics one month per page in a swipeable pager, fetching a whole
 * year of monthly records at a time from the server for the selected member. Setup in
 * onViewCreated runs in a fixed order: take the host ClockingAct and its AQuery, find the views,
 * set the month to today and attach the four-page adapter, request the current year, then wire the
 * page listener and arrow buttons. Fetched records collect in mOverviews, with mYears noting which
 * years were requested. Each page selection moves mCurrentDateTime by one month and hands the
 * matching records to the neighbouring page fragments, which are reused round-robin by position
 * modulo 4.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.clocking.OverviewDataFragment;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.Overview;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.clender.InfinitePagerAdapter;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考勤main——》概况
 */
public class OverviewFragment extends Fragment {
	private static final String TAG = "zj";
	private static final boolean DEBUG = true;
	/**
	 * A date4j pattern: a four-digit year, a dash, then the month number without padding and the 月
	 * suffix, so month 3 shows as "3月" after the year.
	 */
	public static final String DATETIME_FORMAT = "YYYY-M月";
	private InfiniteViewPager mViewPager;
	private TextView mDateTitle;
	private ImageView mLeftArrow;// 月份 左箭头
	private ImageView mRightArrow;// 月份 右箭头
	private DateTime mCurrentDateTime;
	private AQuery mAQuery;
	private ClockingAct mClockingAct;
	/**
	 * Overview records for every year loaded so far, searched by year and month; loadData replaces
	 * one year's entries at a time.
	 */
	public  ArrayList<Overview> mOverviews = new ArrayList<Overview>();
	/**
	 * Years already requested; a year is added when its request starts, not when it succeeds, so
	 * onPageSelected will not request it again.
	 */
	public HashSet<Integer> mYears = new HashSet<Integer>();
	/**
	 * True from the start of a request until its callback runs; setProgress shows the spinner
	 * while it is set.
	 */
	private boolean isRequest = false;
	private OverviewViewPagerAdapter mViewPagerAdapter;
	private InfinitePagerAdapter mInfinitePagerAdapter;
	/**
	 * Must equal the adapter's page count of 4, since positions of the endless pager are folded
	 * into adapter slots with this modulus.
	 */
	public static final int NUMBER_OF_PAGES = 4;
	/**
	 * Absolute position of the selected page in the endless pager, starting at the same
	 * InfiniteViewPager.OFFSET as the listener's currentPage.
	 */
	private int mCurrentPosition = InfiniteViewPager.OFFSET;
	private MyPageChangeListener myPageChangeListener;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.kaoqin_overview_layout, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Order matters: initVariable supplies mClockingAct and mAQuery to the later steps, and
		// the adapter is attached in initData before the request whose callback fills it.
		initVariable();
		initView();
		initData();
		initListener();
		mClockingAct.menu.addIgnoredView(mAQuery
				.id(R.id.clocking_overview_viewPage).getView());
	}

	private void initVariable() {
		mClockingAct = (ClockingAct) getActivity();
		mAQuery = mClockingAct.mAQuery;
	}

	private void initView() {
		// Views are looked up through the activity, not the inflated view, so these ids must be
		// unique in the whole activity layout.
		mViewPager = (InfiniteViewPager) mClockingAct.findViewById(R.id.clocking_overview_viewPage);
		mLeftArrow = (ImageView) mClockingAct.findViewById(R.id.clocking_overview_left_arrow);
		mRightArrow = (ImageView) mClockingAct.findViewById(R.id.clocking_overview_right_arrow);
		mDateTitle = (TextView) mClockingAct.findViewById(R.id.clocking_overview_date_title);
	}
	
	private void initData() {
		mCurrentDateTime = DateTime.today(TimeZone.getDefault());
		mDateTitle.setText(mCurrentDateTime.format(DATETIME_FORMAT, Locale.getDefault()));
		initListView();
		// Passes the activity's current member id back into loadData, which stores it on the
		// activity again.
		loadData(mClockingAct.mCurrentMemberId,mCurrentDateTime.getYear());
	}
	
	private void initListView() {
		mViewPagerAdapter = new OverviewViewPagerAdapter(getChildFragmentManager());
		mInfinitePagerAdapter = new InfinitePagerAdapter(mViewPagerAdapter);
		// The four real fragments are wrapped so the pager can scroll without end; absolute
		// positions are mapped back to slots 0 to 3 with getCurrent, getNext and getPrevious.
		mViewPager.setAdapter(mInfinitePagerAdapter);
	}
	
	private void initListener() {
		myPageChangeListener = new MyPageChangeListener();
		mViewPager.setOnPageChangeListener(myPageChangeListener);
		
		mLeftArrow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Moving the pager by one page fires onPageSelected, which shifts the month;
				// currentPage is the page last selected.
				mViewPager.setCurrentItem(myPageChangeListener.currentPage - 1, true);
			}
		});
		
		mRightArrow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(myPageChangeListener.currentPage + 1,true);
			}
		});
	}
	
	private int getPrevious(int currentPos) {
		// Adds NUMBER_OF_PAGES before subtracting so slot 0 wraps to 3 instead of giving -1.
		return (currentPos+NUMBER_OF_PAGES-1)%NUMBER_OF_PAGES;
	}
	
	private int getNext(int currentPos) {
		return (currentPos+1)%NUMBER_OF_PAGES;
	}
	
	public int getCurrent(int currentPos) {
		return currentPos%NUMBER_OF_PAGES;
	}
	
	private void refreshView() {
		// Fills all four slots at once after fresh data: for position 5 the current month goes to
		// slot 1, the next to slot 2, the previous to slot 0, and the month after next to slot 3
		// via getNext(6).
		OverviewDataFragment currentFragment = (OverviewDataFragment) mViewPagerAdapter.getItem(getCurrent(mCurrentPosition));
		OverviewDataFragment nextFragment = (OverviewDataFragment) mViewPagerAdapter.getItem(getNext(mCurrentPosition));
		OverviewDataFragment previousFragment = (OverviewDataFragment) mViewPagerAdapter.getItem(getPrevious(mCurrentPosition));
		OverviewDataFragment furtherFragment = (OverviewDataFragment) mViewPagerAdapter.getItem(getNext(mCurrentPosition + 1));
		
		// 当前日期加1月
		DateTime nextDateTime = mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
		// 当前日期加2月
		DateTime nextNextDateTime = nextDateTime.plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);	
		// 当前日期减1月
		DateTime previousDateTime = mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
		
		// A month with no loaded record gives null, which the fragment receives as is; setProgress
		// then shows the no-record view for the page in view.
		Overview currentOverviewData = getOverviewData(mCurrentDateTime.getYear(),mCurrentDateTime.getMonth());
		Overview nextOverviewData = getOverviewData(nextDateTime.getYear(),nextDateTime.getMonth());
		Overview nextnextOverviewData = getOverviewData(nextNextDateTime.getYear(),nextNextDateTime.getMonth());
		Overview previousOverviewData = getOverviewData(previousDateTime.getYear(),previousDateTime.getMonth());
		currentFragment.setmOverview(currentOverviewData);
		nextFragment.setmOverview(nextOverviewData);
		previousFragment.setmOverview(previousOverviewData);
		furtherFragment.setmOverview(nextnextOverviewData);
	}
	
	/**
	 * 获取某年某月的概况数据
	 * 
	 * @param year
	 * @param month
	 * @return
	 */
	public Overview getOverviewData(int year,int month) {
		// An empty cache returns null, the same result as a month with no record.
		if(mOverviews == null || mOverviews.size() == 0) {
			return null;
		}
		// The first match wins. A year's earlier entries are removed when it is loaded again, so
		// the latest data is found.
		for(Overview overview : mOverviews) {
			if(overview.getStatistics_year() == year && overview.getStatistics_month() == month) {
				return overview;
			}
		}
		return null;
	}
	
	public void loadData(int memberId) {
		// Reloads the year currently shown, possibly for a different member.
		loadData(memberId, mCurrentDateTime.getYear());
	}

	/**
	 *  获取概况数据
	 * @param memberId
	 * @param year
	 */
	public void loadData(int memberId,final int year) {
		// Set before the request so setProgress, called right after from onPageSelected, shows the
		// spinner.
		isRequest = true;
		// Stored on the activity so later year loads triggered by paging reuse this member.
		mClockingAct.mCurrentMemberId = memberId;
		mYears.add(year);
		Map<String, Object> params = new HashMap<String, Object>();
		// When the id is zero, member_id is left out of the request.
		if(mClockingAct.mCurrentMemberId != 0) {
			params.put("member_id", mClockingAct.mCurrentMemberId);
			debug("params.put member_id = " + mClockingAct.mCurrentMemberId);
		}
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("year", year);
		params.put("source", "3");
		debug("year=" + year);
		debug("ajax");
		mAQuery.ajax(HttpAddress.KAOQIN_OVERVIEW, params, String.class,new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object, AjaxStatus status) {
						// Cleared first so the setProgress call at the end hides the spinner
						// whatever the outcome.
						isRequest = false;
						debug("url = " + url);
						debug("status = " + status.getCode());
						debug("object = " + object);
						try {
							if (status.getCode() == 200) {
								JSONObject json = null;
								try {
									json = new JSONObject(object);
								} catch (JSONException e) {
									// If the body does not parse, it is parsed once more without
									// its first character; a second failure is caught below and
									// skips the refresh.
									json = new JSONObject(object.substring(1));
									e.printStackTrace();
								}
								if (json != null && "0".equals(json.getString("code"))) {
									debug("code = 0");
									String jsonStr = json.getString("data");
									if(jsonStr != null && !jsonStr.equals("")) {
										debug("jsonStr != null");
										ArrayList<Overview> data = Overview.json2List(jsonStr);
										// Walks backwards so removing an entry does not shift the
										// indexes still to be checked.
										for(int i = mOverviews.size() - 1; i >= 0; i--) {
											if(mOverviews.get(i).getStatistics_year() == year) {
												mOverviews.remove(i);
											}
										}
										if(data != null && data.size() != 0) {
											debug("data.size = " + data.size());
											// Appended after this year's old entries are removed, so
											// months from every loaded year stay available.
											mOverviews.addAll(data);
										}
										// Runs even when the new list is empty, so this year's
										// pages then show no record.
										refreshView();
									}
								}else {
									if (json != null) {
										// A nonzero code is handed to ShowServiceMessage to report
										// the server's message.
										ShowServiceMessage.Show(mClockingAct,json.getString("code"));
									}
								}
							} else {
								// Any HTTP status other than 200 only shows a toast and leaves the
								// cache unchanged.
								Toast.makeText(mClockingAct,"概况记录"+mClockingAct.getResources().getString(R.string.toast_service_nodata),Toast.LENGTH_LONG).show();
							}
						} catch (Resources.NotFoundException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Reached after success, a server error code or a caught parse failure, so
						// the page in view is updated after each of these.
						setProgress();
					}
				});
	}
	
	public void setProgress() {
		// Only the page in view gets its spinner and no-record state updated; the others keep what
		// they had.
		int position = getCurrent(mCurrentPosition);
		OverviewDataFragment fragment = (OverviewDataFragment) mViewPagerAdapter.getItem(position);
		if(isRequest) {
			fragment.showProgress();
		} else {
			fragment.hideProgress();
		}
		if(fragment.getmOverview() == null) {
			fragment.showNoRecord();
		}else {
			fragment.hideNoRecord();
		}
	}
	
	/**
	 * Keeps the month in step with the pager: each selection moves mCurrentDateTime one month
	 * forward or back and updates the fragments whose month changed.
	 */
	class MyPageChangeListener implements ViewPager.OnPageChangeListener{
		
		private ArrayList<ExtraWorkListViewAdapter> listAdapters;
		/**
		 * The page selected before the current selection; compared with the new position to tell
		 * the swipe direction, and updated only at the end of onPageSelected.
		 */
		public int currentPage = InfiniteViewPager.OFFSET;
		
		private void refreshAdapters(int position) {
			// Reads mCurrentPosition, which onPageSelected has already set to the new position.
			OverviewDataFragment currentFragment = (OverviewDataFragment) mViewPagerAdapter.getItem(getCurrent(mCurrentPosition));
			OverviewDataFragment nextFragment = (OverviewDataFragment) mViewPagerAdapter.getItem(getNext(mCurrentPosition));
			OverviewDataFragment previousFragment = (OverviewDataFragment) mViewPagerAdapter.getItem(getPrevious(mCurrentPosition));
			Overview currentOverviewData;
			Overview nextOverviewData;
			Overview previousOverviewData;
			if(currentPage == position) {
				debug("currentPage == position");
			}else if (currentPage > position) {
				debug("currentPage > position swipe left  currentPage = " + currentPage + " , position = " + position);
				// Going back: the new page gets the earlier month and its left neighbour the month
				// before that; the right neighbour is the page just left and already holds the
				// right month.
				mCurrentDateTime = mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
				currentOverviewData = getOverviewData(mCurrentDateTime.getYear(),mCurrentDateTime.getMonth());
				DateTime tempDateTime = mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
				previousOverviewData = getOverviewData(tempDateTime.getYear(),tempDateTime.getMonth());
				currentFragment.setmOverview(currentOverviewData);
				previousFragment.setmOverview(previousOverviewData);
			} else if (currentPage < position) {
				debug("currentPage < position swipe right currentPage = " + currentPage + " , position = " + position);
				// Going forward mirrors the case above: the page just left becomes the left
				// neighbour and keeps its month.
				mCurrentDateTime = mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
				currentOverviewData = getOverviewData(mCurrentDateTime.getYear(),mCurrentDateTime.getMonth());
				DateTime tempDateTime = mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
				nextOverviewData = getOverviewData(tempDateTime.getYear(), tempDateTime.getMonth());
				currentFragment.setmOverview(currentOverviewData);
				nextFragment.setmOverview(nextOverviewData);
			}
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// Set before refreshAdapters and setProgress, which both read it.
			mCurrentPosition = position;
			debug("approvedFragment onPageSelected");
			refreshAdapters(position);
			debug("years ----> " + mYears.toString());
			// Crossing into a year not yet requested, for example paging back from January into
			// the previous December, starts a load for that year.
			if(!mYears.contains(mCurrentDateTime.getYear())) {
				loadData(mClockingAct.mCurrentMemberId,mCurrentDateTime.getYear());
			}
			setProgress();
			mDateTitle.setText(mCurrentDateTime.format(DATETIME_FORMAT, Locale.getDefault()));
			// Updated last so refreshAdapters compared the new position against the previous page.
			currentPage = position;
		}
	}
	
	/**
	 * Logs under the tag "zj" only while DEBUG is true.
	 */
	void debug(String msg) {
		if(DEBUG)
			Log.i(TAG, msg);
	}
	
}
