/*
 * Shows approved clocking applications one month at a time in a looping pager that cycles through
 * four list pages, with arrows and swipes stepping the shown month forward or back. A whole year
 * of entries is fetched from the server into one shared list, and each page's adapter is given
 * only the entries for its month. Each page selection shifts the current month, refills the
 * affected adapters and starts a fetch when the new month's year has not been requested yet.
 * onViewCreated sets up the activity, views, month and adapters that onResume, the callbacks and
 * setProgress rely on.
 */
package cn.com.pelrovio.projectk.act.clocking;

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
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ApprovedListFragment extends Fragment
{
	private static final String TAG = "zj";
	private static final boolean DEBUG = true;

	private ClockingAct mClockingAct;
	private TextView mDateTitle;
	private ImageView mLeftArrow;
	private ImageView mRightArrow;
	private InfiniteViewPager mViewPager;

	/**
	 * date4j pattern: four-digit year, then the month with no zero padding, then the literal month
	 * character, so month 3 shows as "-3月" after the year.
	 */
	public static final String DATETIME_FORMAT = "YYYY-M月";
	/**
	 * Count of list pages and adapters; every pager position is mapped onto them modulo this
	 * value.
	 */
	public static final int NUMBER_OF_PAGES = 4;
	/**
	 * Last selected pager position, used with getCurrent, getNext and getPrevious to pick which of
	 * the four adapters is the visible page and which are its neighbours.
	 */
	private int mCurrentPosition = InfiniteViewPager.OFFSET;

	/**
	 * Wraps around the four pages: 3 gives 0.
	 */
	private int getNext(int current)
	{
		return (current + 1) % NUMBER_OF_PAGES;
	}

	/**
	 * Adding NUMBER_OF_PAGES before subtracting keeps the result non-negative: 0 gives (0 + 4 - 1)
	 * % 4 = 3.
	 */
	private int getPrevious(int current)
	{
		return (current + NUMBER_OF_PAGES - 1) % NUMBER_OF_PAGES;
	}

	private InfinitePagerAdapter mInfinitePagerAdapter;
	private ExtraWorkViewPagerAdapter mViewPagerAdapter;
	private MyPageChangeListener myPageChangeListener;

	// listview data
	public ArrayList<ClockingApply> mApplies;

	/**
	 * A year is added when its request starts, not when it succeeds, so onPageSelected will not
	 * request it again until onResume clears the set.
	 */
	public HashSet<Integer> mYears;

	// listview adapter
	private ArrayList<ExtraWorkListViewAdapter> mListAdapters;

	// listviewFragment
	private ArrayList<ExtraWorkListViewFragment> mFragments;

	// 当前DateTime
	private DateTime mCurrentDateTime;

	/**
	 * True from the start of a request until its callback runs; setProgress reads it to choose
	 * between showing and hiding the progress view.
	 */
	private boolean isRequest = false;

	private AQuery mAQuery;

	/**
	 * The collections exist before any view is built because initListView hands mApplies to every
	 * list adapter it creates.
	 */
	public ApprovedListFragment()
	{
		mListAdapters = new ArrayList<ExtraWorkListViewAdapter>();
		mApplies = new ArrayList<ClockingApply>();
		mYears = new HashSet<Integer>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.clocking_approved_record_layout, null);
	}

	@Override
	public void onResume()
	{
		// Reload happens only when the global flag is set, and the flag is cleared afterwards. The
		// cached years and entries are dropped first so the merge in loadData starts from empty,
		// and mCurrentDateTime must already have been set by initData.
		super.onResume();
		// 创建或者恢复的时候刷新数据
		if (GlobalVar.CLOCKING_APPROVED_REFRESH)
		{
			debug("approvedFragment loadData memberId =" + mClockingAct.mCurrentMemberId);
			mYears.clear();
			mApplies.clear();
			loadData(mCurrentDateTime.getYear());
			setProgress();
			GlobalVar.CLOCKING_APPROVED_REFRESH = false;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		debug("approvedFragment onViewCreated");
		// Order matters: initVariable supplies mClockingAct and mAQuery to every later step, and
		// initListener needs the pager adapter that initData installs.
		initVariable();
		// 初始化view
		initView();
		// 初始化数据
		initData();
		// 初始化监听器
		initListener();

		mClockingAct.menu.addIgnoredView(mAQuery.id(R.id.clocking_approved_viewPage).getView());
	}

	private void initVariable()
	{
		mClockingAct = (ClockingAct) getActivity();
		mAQuery = mClockingAct.mAQuery;
	}

	private void initView()
	{
		// Views are looked up through the host activity rather than the fragment's own view.
		mViewPager = (InfiniteViewPager) mClockingAct.findViewById(R.id.clocking_approved_viewPage);
		mLeftArrow = (ImageView) mClockingAct.findViewById(R.id.clocking_approved_left_arrow);
		mRightArrow = (ImageView) mClockingAct.findViewById(R.id.clocking_approved_right_arrow);
		mDateTitle = (TextView) mClockingAct.findViewById(R.id.clocking_approved_date_title);
	}

	private void initData()
	{
		// 初始化当前时间
		mCurrentDateTime = DateTime.today(TimeZone.getDefault());
		mDateTitle.setText(mCurrentDateTime.format(DATETIME_FORMAT, Locale.getDefault()));
		initListView();
		// 第一次加载数据
		loadData(mCurrentDateTime.getYear());
	}

	private void initListView()
	{
		// 初始化listviewadapter 一次性加载的量
		for (int i = 0; i < NUMBER_OF_PAGES; i++)
		{
			// Each of the four adapters starts with the shared mApplies list and the value 2.
			mListAdapters.add(new ExtraWorkListViewAdapter(mClockingAct, mApplies, 2));
		}
		// The pager adapter's fragment list is indexed like mListAdapters, so fragment i displays
		// adapter i.
		mViewPagerAdapter = new ExtraWorkViewPagerAdapter(getChildFragmentManager());

		// init fragment and listener
		ArrayList<ExtraWorkListViewFragment> fragments = mViewPagerAdapter.getFragments();
		for (int i = 0; i < NUMBER_OF_PAGES; i++)
		{
			ExtraWorkListViewAdapter listAdapter = mListAdapters.get(i);
			ExtraWorkListViewFragment listViewFragment = fragments.get(i);
			listViewFragment.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					ClockingApply clockingApply = (ClockingApply) parent.getAdapter().getItem(position);
					// Only entries whose active value is 1 or 2 react to a click, with a toast;
					// other values do nothing.
					if (clockingApply.getActive() == 1 || clockingApply.getActive() == 2)
					{
						Toast.makeText(mClockingAct, "已经审批过了", Toast.LENGTH_LONG).show();
					}
				}
			});
			listViewFragment.setListAdapter(listAdapter);
		}

		// The wrapper gives the pager positions beyond four; getCurrent reduces them back to a
		// page index.
		mInfinitePagerAdapter = new InfinitePagerAdapter(mViewPagerAdapter);

		mViewPager.setAdapter(mInfinitePagerAdapter);
	}

	private void initListener()
	{
		myPageChangeListener = new MyPageChangeListener();
		mViewPager.setOnPageChangeListener(myPageChangeListener);
		mLeftArrow.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Steps one position from the last selected one; onPageSelected then moves the
				// month.
				mViewPager.setCurrentItem(myPageChangeListener.currentPage - 1, true);
			}
		});

		mRightArrow.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				mViewPager.setCurrentItem(myPageChangeListener.currentPage + 1, true);
			}
		});
	}

	/**
	 * 加载指定年份的数据并与之前的老数据合并
	 * 
	 * @param action_time
	 */
	public void loadData(final int action_time)
	{
		// The flag and the year are recorded before the asynchronous call, so setProgress called
		// right after this shows the spinner.
		isRequest = true;
		mYears.add(action_time);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(mClockingAct));
		debug("token set");
		params.put("type", 3);
		debug("type=3");
		params.put("action_time", action_time);
		debug("action_time = " + action_time);
		params.put("source", "3");
		debug("ajax");
		// Posts the token, type 3, the year as action_time and source "3"; the callback runs later
		// and merges the result into mApplies alongside years already loaded.
		mAQuery.ajax(HttpAddress.CLOCKING_EXTRA_WORK, params, String.class, new AjaxCallback<String>()
		{

			@Override
			public void callback(String url, String object, AjaxStatus status)
			{
				isRequest = false;
				// The progress wrapper is hidden whatever the outcome, and setProgress at the end
				// updates the visible page.
				mAQuery.id(R.id.clocking_approved_progress_wrapper).getView().setVisibility(View.GONE);
				debug("url = " + url);
				debug("status = " + status.getCode());
				debug("object = " + object);
				try
				{
					if (status.getCode() == 200)
					{
						JSONObject jsonObject;
						try
						{
							jsonObject = new JSONObject(object);
						}
						catch (JSONException exception)
						{
							// If the body does not parse, it is retried without its first
							// character; a second failure reaches the outer JSONException catch
							// and is only printed.
							jsonObject = new JSONObject(object.substring(1));
							exception.printStackTrace();
						}
						// Only code 0 takes data; any other code is handed to ShowServiceMessage
						// as a string.
						if (jsonObject != null && jsonObject.getInt("code") == 0)
						{
							debug("code = 0");
							String jsonStr = jsonObject.getString("data");
							debug("jsonstr = " + jsonStr);
							// An empty data string leaves the adapters unchanged; an empty parsed
							// list still redistributes the existing entries.
							if (jsonStr != null && !jsonStr.equals(""))
							{
								debug("jsonStr != null");
								ArrayList<ClockingApply> data = ClockingApply.json2List(jsonStr);
								if (data != null && data.size() != 0)
								{
									debug("data.size = " + data.size());
									mApplies.addAll(data);
								}
								// 设置listview数据
								setListViewAdapter();
								// 刷新listview
								refreshView();
							}
						}
						else
						{
							ShowServiceMessage.Show(mClockingAct, jsonObject.getString("code"));
						}
					}
					else
					{
						// Any HTTP status other than 200 shows the connection-error toast and
						// leaves the data as it was.
						Toast.makeText(mClockingAct, mClockingAct.getResources().getString(R.string.toast_public_connecterror), Toast.LENGTH_LONG).show();
					}
				}
				catch (Resources.NotFoundException e)
				{
					e.printStackTrace();
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				// 哪个隐藏，哪个显示
				setProgress();
			}

		});
	}

	/**
	 * 刷新listview数据
	 */
	private void refreshView()
	{
		// Every adapter is notified, not only the visible page and its neighbours.
		for (ExtraWorkListViewAdapter extraWorkListViewAdapter : mListAdapters)
		{
			extraWorkListViewAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 设置listview显示的数据，左中右分别设置上个月，此月的,明月的数据
	 */
	private void setListViewAdapter()
	{
		// 设置listview显示的数据,设置adapter
		ExtraWorkListViewAdapter currentListViewAdapter = mListAdapters.get(getCurrent(mCurrentPosition));
		// With mCurrentPosition 5: current is 5 % 4 = 1, next is 6 % 4 = 2, previous is 8 % 4 = 0,
		// so indices 1, 2 and 0 get this month, the next and the previous.
		ExtraWorkListViewAdapter nextListViewAdapter = mListAdapters.get(getNext(mCurrentPosition));
		ExtraWorkListViewAdapter previousListViewAdapter = mListAdapters.get(getPrevious(mCurrentPosition));
		// LastDay clamps an overflowing day, so the 31st moved one month back from March becomes
		// the last day of February.
		DateTime nextDateTime = mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
		DateTime previousDateTime = mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);

		currentListViewAdapter.setmClockings(getListViewData(mCurrentDateTime.getYear(), mCurrentDateTime.getMonth()));
		nextListViewAdapter.setmClockings(getListViewData(nextDateTime.getYear(), nextDateTime.getMonth()));
		previousListViewAdapter.setmClockings(getListViewData(previousDateTime.getYear(), previousDateTime.getMonth()));
	}

	/**
	 * 根据年月获取
	 */
	public ArrayList<ClockingApply> getListViewData(int year, int month)
	{
		// Filters by year and month in one pass over mApplies; an empty source yields an empty
		// list, never null.
		ArrayList<ClockingApply> data = new ArrayList<ClockingApply>();
		if (mApplies == null || mApplies.size() == 0)
		{
		}
		else
		{
			for (ClockingApply apply : mApplies)
			{
				if (apply.getYear() == year && apply.getMonth() == month)
				{
					data.add(apply);
				}
			}
		}
		return data;
	}

	class MyPageChangeListener implements ViewPager.OnPageChangeListener
	{

		private ArrayList<ExtraWorkListViewAdapter> listAdapters;

		// 页卡变化之前的currentPage
		public int currentPage = InfiniteViewPager.OFFSET;

		public ArrayList<ExtraWorkListViewAdapter> getListAdapters()
		{
			return listAdapters;
		}

		public void setListAdapters(ArrayList<ExtraWorkListViewAdapter> listAdapters)
		{
			this.listAdapters = listAdapters;
		}

		/**
		 * Moves the month by exactly one step whichever way the position changed, however far it
		 * jumped, and refills only the page for the new month and the neighbour on that side.
		 */
		private void refreshAdapters(int position)
		{
			ExtraWorkListViewAdapter currentListViewAdapter = mListAdapters.get(getCurrent(position));
			ExtraWorkListViewAdapter nextListViewAdapter = mListAdapters.get(getNext(position));
			ExtraWorkListViewAdapter previousListViewAdapter = mListAdapters.get(getPrevious(position));
			// 位置相同依然刷新
			if (currentPage == position)
			{
				// 没有翻动时的操作
				debug("currentPage == position");
				// No movement: adapter i is filled using the current year and the month i months
				// ahead.
				for (int i = 0; i < mListAdapters.size(); i++)
				{
					ExtraWorkListViewAdapter listViewAdapter = mListAdapters.get(i);
					DateTime dateTime = mCurrentDateTime.plus(0, i, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
					listViewAdapter.setmClockings(getListViewData(mCurrentDateTime.getYear(), dateTime.getMonth()));
				}
			}
			else if (currentPage > position)
			{// next swipe left
				debug("currentPage > position swipe left " + " currentPage = " + currentPage + " , position = " + position);
				// Moving back, e.g. position 5 to 4, makes index 0 the current page and index 3
				// the previous one.
				mCurrentDateTime = mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
				currentListViewAdapter.setmClockings(getListViewData(mCurrentDateTime.getYear(), mCurrentDateTime.getMonth()));
				previousListViewAdapter.setmClockings(getListViewData(mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay).getYear(), mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay).getMonth()));
			}
			else if (currentPage < position)
			{// next swipe right
				debug("currentPage < position swipe right " + "currentPage = " + currentPage + " , position = " + position);
				// Moving forward, e.g. position 5 to 6, makes index 2 the current page and index 3
				// the next one.
				mCurrentDateTime = mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
				currentListViewAdapter.setmClockings(getListViewData(mCurrentDateTime.getYear(), mCurrentDateTime.getMonth()));
				nextListViewAdapter.setmClockings(getListViewData(mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay).getYear(), mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay).getMonth()));
			}
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{
		}

		@Override
		public void onPageScrolled(int position, float offset, int offsetPixels)
		{
		}

		@Override
		public void onPageSelected(int position)
		{
			// mCurrentPosition is set first because setProgress reads it. currentPage is updated
			// last so refreshAdapters still compares against the old position.
			mCurrentPosition = position;
			debug("approvedFragment onPageSelected");
			// 刷新ListView
			refreshAdapters(position);
			refreshView();
			// 当前年份的数据没有加载时重新加载数据
			debug("years ----> " + mYears.toString());
			// Checked after the month shift, so stepping back from January to December fetches the
			// previous year if it is not yet in mYears.
			if (!mYears.contains(mCurrentDateTime.getYear()))
			{
				loadData(mCurrentDateTime.getYear());
			}

			// Runs after loadData so a new request's flag is already set and the spinner shows.
			setProgress();
			mDateTitle.setText(mCurrentDateTime.format(DATETIME_FORMAT, Locale.getDefault()));
			currentPage = position;

		}
	}

	void debug(String msg)
	{
		if (DEBUG)
		{
			// Logs at info level under TAG only while DEBUG is true.
			Log.i(TAG, msg);
		}
	}

	/**
	 * Maps a pager position onto one of the four adapters, e.g. 6 gives 2.
	 */
	public int getCurrent(int position)
	{
		return position % NUMBER_OF_PAGES;
	}

	public void setProgress()
	{
		// Works only on the page for mCurrentPosition; the empty-record view is shown whenever its
		// adapter holds no entries, even while a request is still pending.
		int current = getCurrent(mCurrentPosition);
		ExtraWorkListViewAdapter adapter = mListAdapters.get(current);
		ExtraWorkListViewFragment fragment = (ExtraWorkListViewFragment) mViewPagerAdapter.getItem(current);
		// 请求成功，请求失败都需要setProgress
		if (isRequest)
		{
			debug("showProgress");
			fragment.showProgress();
		}
		else
		{
			debug("hideProgress");
			fragment.hideProgress();
		}

		if (adapter.getmClockings().size() == 0)
		{
			fragment.showNoRecord();
		}
		else
		{
			fragment.hideNoRecord();
			fragment.showListview();
		}
	}
}
