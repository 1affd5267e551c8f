/*
 * Shows the user's outwork applications (request type 5) month by month in a horizontally swiping
 * pager that reuses four list pages. Start-up runs in a fixed order: initVariable, initView,
 * initData, then initListener; each step needs the fields set by the one before. Each fetch covers
 * a whole year, and its records are appended to the shared mApplies list. Every page's adapter
 * shows only the slice of that list for one year and month. Selecting a page moves
 * mCurrentDateTime by one month and refills the neighbouring adapters. A year not yet in mYears is
 * fetched. setProgress switches the visible page between its progress, no-record and list states,
 * using isRequest and that page's data.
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
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class OutworkApplyFragment extends Fragment implements ExtraWorkListViewFragment.OnListviewRefreshListener
{
	private static final String TAG = "zj";
	private static final boolean DEBUG = true;

	/**
	 * date4j pattern used for the title: the four-digit year, a dash, the month without padding,
	 * then the 月 character.
	 */
	public static final String DATETIME_FORMAT = "YYYY-M月";

	/**
	 * Four pages are reused for every month by taking the position modulo this value; initListView
	 * fills exactly this many adapters, and the fragment loops index this many fragments from
	 * mViewPagerAdapter.
	 */
	public static final int NUMBER_OF_PAGES = 4;

	private AQuery mAQuery;

	private DateTime mCurrentDateTime;
	
	/**
	 * True from the start of loadData until its callback runs; setProgress reads it to decide
	 * whether to show the spinner.
	 */
	private boolean isRequest = false;

	private InfinitePagerAdapter mInfinitePagerAdapter;

	InfiniteViewPager mViewPager;

	private ExtraWorkViewPagerAdapter mViewPagerAdapter;

	/**
	 * Adapter i belongs to the pager fragment i, so a pager position p uses adapter getCurrent(p).
	 */
	private ArrayList<ExtraWorkListViewAdapter> mListAdapters = new ArrayList<ExtraWorkListViewAdapter>();

	// 数据集合
	public ArrayList<ClockingApply> mApplies = new ArrayList<ClockingApply>();
	
	/**
	 * Years already requested; a year is added before its response arrives, so a failed year is
	 * not requested again on paging until onRefresh or onResume clears the set.
	 */
	public HashSet<Integer> mYears = new HashSet<Integer>();

	MyPageChangeListener myPageChangeListener;

	private ImageView mLeftArrow;

	private ImageView mRightArrow;

	private TextView mDateTitle;

	private ClockingAct mClockingAct;

	/**
	 * Starts at the same OFFSET as MyPageChangeListener.currentPage, so both agree on the first
	 * page before any selection.
	 */
	private int mCurrentPosition = InfiniteViewPager.OFFSET;

	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener(){

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
		{
			ExtraWorkListViewAdapter listViewAdapter = mListAdapters.get(getCurrent(mCurrentPosition));
			// The list position is shifted down by one before indexing the current page's adapter.
			ClockingApply apply = (ClockingApply) listViewAdapter.getItem(position - 1);

			// Only applications whose active value is 0 get the cancel prompt; any other row still
			// consumes the long press without a dialog.
			if (apply.getActive() == 0)
			{
				ComfirmDialogUtil.showDialogListener(getActivity(), "是否要撤消请假?",
						new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								deleteLeave(apply.getAction_id());
							}
						});
			}
			// Returning true marks the long press as handled, so no normal item click follows it.
			return true;
		}

	};

	private int getNext(int currentPosition)
	{
		// Example: position 3 gives (3+1)%4 = 0, so the page after the last reused page is the
		// first one.
		return (currentPosition + 1) % NUMBER_OF_PAGES;
	}

	private int getPrevious(int currentPosition)
	{
		// NUMBER_OF_PAGES is added before the remainder so that position 0 gives (0+4-1)%4 = 3
		// rather than a negative index.
		return (currentPosition + NUMBER_OF_PAGES - 1) % NUMBER_OF_PAGES;
	}
	
	/**
	 * Needs mDateTitle and mViewPager from initView and mClockingAct from initVariable; otherwise
	 * the first calls here throw on null.
	 */
	private void initData()
	{
		// 当前时间
		mCurrentDateTime = DateTime.today(TimeZone.getDefault());

		// 设置Title 的日期为当前日期
		mDateTitle.setText(mCurrentDateTime.format(DATETIME_FORMAT, Locale.getDefault()));

		// 初始化listview
		initListView();

		// 加载数据
		loadData(mClockingAct.mCurrentMemberId, mCurrentDateTime.getYear());
	}

	private void initListView()
	{
		// All four adapters start on the same full mApplies list; setListViewAdapter and
		// refreshAdapters later give each one its own filtered month list.
		mListAdapters.add(new ExtraWorkListViewAdapter(mClockingAct, mApplies));
		mListAdapters.add(new ExtraWorkListViewAdapter(mClockingAct, mApplies));
		mListAdapters.add(new ExtraWorkListViewAdapter(mClockingAct, mApplies));
		mListAdapters.add(new ExtraWorkListViewAdapter(mClockingAct, mApplies));
		
		// Uses the child fragment manager because the pager's page fragments are nested inside
		// this fragment.
		mViewPagerAdapter = new ExtraWorkViewPagerAdapter(getChildFragmentManager());

		List<ExtraWorkListViewFragment> fragments = mViewPagerAdapter.getFragments();
		for (int i = 0; i < NUMBER_OF_PAGES; ++i)
		{
			ExtraWorkListViewAdapter adapter = mListAdapters.get(i);
			ExtraWorkListViewFragment fragment = fragments.get(i);
			fragment.setListAdapter(adapter);
			fragment.setOnRefreshListener(this);
			fragment.setOnItemLongClickListener(onItemLongClickListener);
		}

		// Wrapping the four-page adapter lets the pager scroll past four positions; positions are
		// turned back into page indexes with getCurrent.
		mInfinitePagerAdapter = new InfinitePagerAdapter(mViewPagerAdapter);
		mViewPager.setAdapter(mInfinitePagerAdapter);
	}

	private void initListener()
	{
		myPageChangeListener = new MyPageChangeListener();
		mViewPager.setOnPageChangeListener(myPageChangeListener);

		mLeftArrow.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				// Moving the pager one page triggers onPageSelected, so an arrow tap takes the
				// same month-shifting path as a swipe.
				mViewPager.setCurrentItem(myPageChangeListener.currentPage - 1, true);
			}
		});

		mRightArrow.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				mViewPager.setCurrentItem(myPageChangeListener.currentPage + 1, true);
			}
		});
	}

	private void initVariable()
	{
		mClockingAct = (ClockingAct) getActivity();
		mAQuery = mClockingAct.mAQuery;
	}

	private void initView()
	{
		mViewPager = (InfiniteViewPager) mClockingAct.findViewById(R.id.clocking_outwork_apply_viewPage);
		mLeftArrow = (ImageView) mClockingAct.findViewById(R.id.clocking_outwork_left_arrow);
		mRightArrow = (ImageView) mClockingAct.findViewById(R.id.clocking_outwork_right_arrow);
		mDateTitle = (TextView) mClockingAct.findViewById(R.id.clocking_outwork_date_title);
	}

	/**
	 * Works out the swipe direction by comparing the newly selected position with currentPage, the
	 * position chosen last time.
	 */
	class MyPageChangeListener implements ViewPager.OnPageChangeListener
	{
		public int currentPage = InfiniteViewPager.OFFSET;

		private ArrayList<ExtraWorkListViewAdapter> listAdapters;

		@Override
		public void onPageScrollStateChanged(int state)
		{

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{

		}

		@Override
		public void onPageSelected(int position)
		{
			// Stored before the refresh so that setProgress, which reads mCurrentPosition, targets
			// the page just selected.
			mCurrentPosition = position;

			debug("LeaveFragment onPageSelected");
			// 刷新适配器
			refreshAdapters(position);
			// 刷新视图
			refreshView();
			
			debug("years ----> " + mYears.toString());			
			// 如果年份信息不存在
			if (!mYears.contains(mCurrentDateTime.getYear()))
			{
				loadData(mClockingAct.mCurrentMemberId, mCurrentDateTime.getYear());
			}
			else 
			{
				// 设置进度条
				setProgress();
			}

			// 设置title
			mDateTitle.setText(mCurrentDateTime.format(DATETIME_FORMAT, Locale.getDefault()));
			// Updated last, because refreshAdapters must still see the old value to tell the swipe
			// direction.
			currentPage = position;
		}

		private void refreshAdapters(int position)
		{
			ExtraWorkListViewAdapter currentAdapter = mListAdapters.get(getCurrent(position));
			ExtraWorkListViewAdapter nextAdapter = mListAdapters.get(getNext(position));
			ExtraWorkListViewAdapter previousAdapter = mListAdapters.get(getPrevious(position));

			// Same position selected again: adapter j is refilled with the month j months after
			// mCurrentDateTime.
			if (currentPage == position)
			{
				debug("currentPage == position");
				for (int j = 0; j < mListAdapters.size(); j++)
				{
					ExtraWorkListViewAdapter tmpAdapter = mListAdapters.get(j);

					DateTime tmpDatetime = mCurrentDateTime
							.plus(0, j, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
					tmpAdapter.setmClockings(getListViewData(mCurrentDateTime.getYear(),
							tmpDatetime.getMonth()));
				}
			}
			else if (currentPage > position)
			{ // 向左滑动
				debug("currentPage > position swipe left  currentPage = " + currentPage + " , position = "
						+ position);
				// DayOverflow.LastDay clamps the day, so stepping back one month from the 31st
				// lands on the previous month's last day instead of overflowing. Only the previous
				// neighbour needs new data, because the next neighbour is the adapter that was
				// current and already holds the month just left.
				mCurrentDateTime = mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0,
						DateTime.DayOverflow.LastDay);
				currentAdapter.setmClockings(getListViewData(mCurrentDateTime.getYear(),
						mCurrentDateTime.getMonth()));
				previousAdapter.setmClockings(getListViewData(mCurrentDateTime.minus(0, 1, 0, 0,
						0, 0, 0, DateTime.DayOverflow.LastDay).getYear(), mCurrentDateTime.minus(0,
						1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay).getMonth()));
			}
			else if (currentPage < position)
			{ // 向右滑动
				debug("currentPage < position swipe right currentPage = " + currentPage + " , position = "
						+ position);
				// Mirror of the left swipe: one month forward, and only the new next neighbour is
				// refilled.
				mCurrentDateTime = mCurrentDateTime
						.plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
				currentAdapter.setmClockings(getListViewData(mCurrentDateTime.getYear(),
						mCurrentDateTime.getMonth()));
				nextAdapter.setmClockings(getListViewData(mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0,
						DateTime.DayOverflow.LastDay).getYear(), mCurrentDateTime.plus(0, 1, 0, 0, 0,
						0, 0, DateTime.DayOverflow.LastDay).getMonth()));
			}
		}

		public ArrayList<ExtraWorkListViewAdapter> getListAdapters()
		{
			return listAdapters;
		}

		public void setListAdapters(ArrayList<ExtraWorkListViewAdapter> listAdapters)
		{
			this.listAdapters = listAdapters;
		}
	}

	/**
	 * Fills only the current page and its two neighbours from mApplies; the fourth adapter keeps
	 * its old data until a swipe reaches it.
	 */
	private void setListViewAdapter()
	{
		ExtraWorkListViewAdapter currentAdapter = mListAdapters.get(getCurrent(mCurrentPosition));
		ExtraWorkListViewAdapter nextAdapter = mListAdapters.get(getNext(mCurrentPosition));
		ExtraWorkListViewAdapter previousAdapter = mListAdapters.get(getPrevious(mCurrentPosition));

		DateTime nextDatetime = mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0,
				DateTime.DayOverflow.LastDay);
		DateTime previousDatetime = mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0,
				DateTime.DayOverflow.LastDay);

		currentAdapter.setmClockings(getListViewData(mCurrentDateTime.getYear(),
				mCurrentDateTime.getMonth()));
		nextAdapter.setmClockings(getListViewData(nextDatetime.getYear(), nextDatetime.getMonth()));
		previousAdapter.setmClockings(getListViewData(previousDatetime.getYear(),
				previousDatetime.getMonth()));
	}

	/**
	 * Notifies all four adapters, including the one setListViewAdapter did not touch, so every
	 * page redraws from the data it now holds.
	 */
	private void refreshView()
	{
		for (ExtraWorkListViewAdapter adapter : mListAdapters)
		{
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sends the token and action_id to the delete endpoint. On a "0" code it shows a toast and
	 * starts the current page's refresh.
	 */
	public void deleteLeave(int actionId)
	{
		ProgressBar_util.startProgressDialog(getActivity());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("action_id", actionId);
		mAQuery.ajax(HttpAddress.KAOQIN_DELETE_ACTION, params, String.class,
				new AjaxCallback<String>(){

					@Override
					public void callback(String url, String json, AjaxStatus status)
					{
						ProgressBar_util.stopProgressDialog();
						debug("url = " + url);
						debug("status = " + status.getCode());
						debug("object = " + json);
						JSONObject object = null;
						try
						{
							if (status.getCode() == 200)
							{
								try
								{
									object = new JSONObject(json);
								}
								catch (JSONException e)
								{
									// When the body does not parse, it is parsed again without its
									// first character; if that also fails, the JSONException
									// reaches the outer catch and no message is shown.
									object = new JSONObject(json.substring(1));
									e.printStackTrace();
								}
								// The request counts as successful only when the code field is the
								// string "0"; any other code is handed to ShowServiceMessage.
								boolean isSuccess = object != null && "0".equals(object.getString("code"));
								if (isSuccess)
								{
									Toast.makeText(getActivity(), "撤消成功", Toast.LENGTH_LONG).show();
									((ExtraWorkListViewFragment) mViewPagerAdapter
											.getItem(getCurrent(mCurrentPosition))).setOnRefreshing();
								}
								else
									ShowServiceMessage.Show(mClockingAct, object.getString("code"));
							}
							else
							{
								Toast.makeText(mClockingAct,
										mClockingAct.getResources().getString(R.string.toast_public_connecterror),
										Toast.LENGTH_LONG).show();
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
					}
				});
	}

	public int getCurrent(int position)
	{
		// Maps an unbounded pager position to an adapter index, e.g. position 6 gives 2.
		return position % NUMBER_OF_PAGES;
	}

	/**
	 * Builds a new list of the applications whose year and month both match. If mApplies is null
	 * or empty it returns an empty list, never null.
	 */
	public ArrayList<ClockingApply> getListViewData(int year, int month)
	{
		ArrayList<ClockingApply> list = new ArrayList<ClockingApply>();
		if (mApplies == null || mApplies.size() == 0)
		{
			return list;
		}
		for (ClockingApply apply : mApplies)
		{
			if (apply.getYear() == year && apply.getMonth() == month)
			{
				list.add(apply);
			}
		}
		return list;
	}

	@Override
	public void onRefresh()
	{
		// Clears the cached years and records first, because loadData appends to mApplies and
		// would otherwise duplicate them; only the current year is reloaded, and other years are
		// fetched again when paged to.
		mYears.clear();
		mApplies.clear();
		loadData(mClockingAct.mCurrentMemberId);
	}

	public void loadData(int memberId)
	{
		loadData(memberId, mCurrentDateTime.getYear());
	}

	/**
	 * actionTime is a year. member_id is sent only when the member id is non-zero, while type 5
	 * and source "3" are always sent.
	 */
	public void loadData(int memberId, int actionTime)
	{
		isRequest = true;
		setProgress();
		mClockingAct.mCurrentMemberId = memberId;
		mYears.add(actionTime);
		Map<String, Object> params = new HashMap<String, Object>();
		if (mClockingAct.mCurrentMemberId != 0)
		{
			params.put("member_id", mClockingAct.mCurrentMemberId);
		}
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("type", 5);
		params.put("action_time", actionTime);
		params.put("source", "3");
		mAQuery.ajax(HttpAddress.KAOQIN_EXTRA_WORK, params, String.class, new AjaxCallback<String>(){
			@Override
			public void callback(String url, String json, AjaxStatus status)
			{
				
				isRequest = false;
				// The wrapper spinner is hidden before the response is examined, so it goes away
				// even when the request or parsing fails.
				mAQuery.id(R.id.outwork_progress_wrapper).getView().setVisibility(View.GONE);
				debug("url = " + url);
				debug("object = " + json);
				JSONObject object = null;
				try
				{
					if (status.getCode() == 200)
					{
						try
						{
							object = new JSONObject(json);
						}
						catch (JSONException e)
						{
							object = new JSONObject(json.substring(1));
							e.printStackTrace();
						}
						boolean isSuccess = object != null && "0".equals(object.getString("code"));
						if (isSuccess)
						{
							String data = object.getString("data");
							// An empty data string leaves the adapters unchanged, so the pages
							// keep whatever they showed before.
							if (data != null && !data.equals(""))
							{
								ArrayList<ClockingApply> result = ClockingApply.json2List(data);
								if(result != null && result.size() != 0){
									// Appends rather than replaces, which is why each reload of an
									// already-loaded year clears mApplies and mYears first.
									mApplies.addAll(result);
								}
								setListViewAdapter();
								refreshView();
							}
						}
						else
						{
							ShowServiceMessage.Show(mClockingAct, object.getString("code"));
						}

					}
					else
					{
						Toast.makeText(mClockingAct,
								mClockingAct.getResources().getString(R.string.toast_public_connecterror),
								Toast.LENGTH_LONG).show();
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
				// Every page's refresh is marked complete whatever the outcome, so no
				// pull-to-refresh indicator is left spinning after an error.
				List<ExtraWorkListViewFragment> fragments = mViewPagerAdapter.getFragments();
				for (int i = 0; i < NUMBER_OF_PAGES; i++)
				{
					fragments.get(i).setRefreshComplete();
				}
				setProgress();
			}
		});
	}

	/**
	 * Trace: while a request runs, the page shows progress, but if its adapter already holds
	 * records the last branch switches straight to the list. With no request and zero records it
	 * shows the no-record view.
	 */
	public void setProgress()
	{
		ExtraWorkListViewAdapter adapter = mListAdapters.get(getCurrent(mCurrentPosition));
		ExtraWorkListViewFragment fragment = (ExtraWorkListViewFragment) mViewPagerAdapter
				.getItem(getCurrent(mCurrentPosition));
		if (isRequest)
		{
			fragment.showProgress();
			fragment.hideNoRecord();
			fragment.hideListview();
		}
		else
		{
			fragment.hideProgress();
		}
		if (!isRequest && adapter.getmClockings().size() == 0)
		{
			fragment.hideProgress();
			fragment.showNoRecord();
			fragment.hideListview();
		}
		else if (adapter.getmClockings().size() != 0)
		{
			fragment.hideProgress();
			fragment.hideNoRecord();
			fragment.showListview();
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflates without a parent; the fragment machinery attaches the returned view.
		return inflater.inflate(R.layout.kaoqin_outwork_apply_layout, null);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// The flag is cleared only after the reload has been started, so the cached data is
		// dropped and fetched again once per time the flag is set.
		if (GlobalVar.CLOCKING_OUTWORK_REFRESH)
		{
			mYears.clear();
			mApplies.clear();
			loadData(mClockingAct.mCurrentMemberId);
			GlobalVar.CLOCKING_OUTWORK_REFRESH = false;
		}
	}

	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		debug("LeaveFragment onViewCreated");
		initVariable();
		initView();
		initData();
		initListener();
		// Registers the pager's view with the activity's menu object as an ignored view.
		mClockingAct.menu.addIgnoredView(mAQuery.id(R.id.clocking_outwork_apply_viewPage).getView());
	}

	void debug(String msg)
	{
		// Logging runs only while DEBUG is true, under the tag TAG.
		if (DEBUG)
		{
			Log.i(TAG, msg);
		}
	}
}
