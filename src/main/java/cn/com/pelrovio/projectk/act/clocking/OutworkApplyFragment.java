/*
 * Shows clocking apply records (request type 5) month by month in a pager that reuses four list
 * fragments, each with its own list adapter, across a very long range of page positions. loadData
 * fetches a whole year at a time and appends the result to mApplies. mYears records which years
 * have been requested, so swiping into a new year triggers one more fetch. Each page change moves
 * mCurrentDateTime by one month and refills the current and neighbouring adapters with records
 * filtered by year and month. Long-pressing an inactive record offers to revoke it, and pull
 * refresh or a global flag clears the cache and reloads.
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

@SuppressLint("ValidFragment")
public class OutworkApplyFragment extends Fragment implements
		ExtraWorkListViewFragment.OnListviewRefreshListener {
	/**
	 * A compile-time true, so every debug call logs under TAG.
	 */
	private static final boolean DEBUG = true;
	private static final String TAG = "zj";
	private ClockingAct mClockingAct;
	private AQuery mAQuery;
	InfiniteViewPager mViewPager;
	private TextView mDateTitle;
	/**
	 * date4j pattern for the title: the four-digit year, a hyphen, the month without padding and
	 * the literal 月, so month 3 renders as the year followed by "-3月".
	 */
	public static final String DATETIME_FORMAT = "YYYY-M月";
	/**
	 * The month on screen. Only year and month are read; LastDay overflow keeps month arithmetic
	 * valid when the day does not exist in the target month.
	 */
	private DateTime mCurrentDateTime;
	private ImageView mLeftArrow, mRightArrow;
	/**
	 * One adapter per pager fragment, indexed by absolute position modulo NUMBER_OF_PAGES;
	 * initListView fills it with exactly four.
	 */
	private ArrayList<ExtraWorkListViewAdapter> mListAdapters = new ArrayList<ExtraWorkListViewAdapter>();
	/**
	 * Every record fetched so far, across all loaded years; adapters receive filtered lists built
	 * by getListViewData.
	 */
	public ArrayList<ClockingApply> mApplies = new ArrayList<ClockingApply>();
	public static final int NUMBER_OF_PAGES = 4;
	/**
	 * A year is added when its request is sent, not when it succeeds, so a failed fetch is not
	 * retried by swiping.
	 */
	public HashSet<Integer> mYears = new HashSet<Integer>();
	/**
	 * True from the start of loadData until its callback; setProgress reads it to choose between
	 * the spinner and the empty view.
	 */
	private boolean isRequest = false;
	private ExtraWorkViewPagerAdapter mViewPagerAdapter;
	MyPageChangeListener myPageChangeListener;

	/**
	 * When another screen sets the global refresh flag, cached records are dropped and the current
	 * year is fetched again; the flag is then reset so this runs once per request.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (GlobalVar.CLOCKING_OUTWORK_REFRESH) {
			mYears.clear();
			mApplies.clear();
			loadData(mClockingAct.mCurrentMemberId);
			GlobalVar.CLOCKING_OUTWORK_REFRESH = false;
		}
	}

	private InfinitePagerAdapter mInfinitePagerAdapter;

	/**
	 * With four pages, position 7 gives next 0, current 3 and previous 2; adding NUMBER_OF_PAGES -
	 * 1 instead of subtracting 1 keeps getPrevious non-negative, e.g. position 0 gives (0 + 3) % 4
	 * = 3.
	 */
	private int getNext(int position) {
		return (position + 1) % NUMBER_OF_PAGES;
	}

	public int getCurrent(int position) {
		return position % NUMBER_OF_PAGES;
	}

	private int getPrevious(int position) {
		return (position + (NUMBER_OF_PAGES - 1)) % NUMBER_OF_PAGES;
	}

	/**
	 * Order matters: initVariable sets mClockingAct used by every later step, initView must find
	 * the views before initData writes the title, and the pager adapter is set before the page
	 * listener is attached.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		debug("LeaveFragment onViewCreated");
		initVariable();
		initView();
		initData();
		initListener();
		mClockingAct.menu.addIgnoredView(mAQuery
				.id(R.id.clocking_outwork_apply_viewPage).getView());
	}

	private void initListener() {
		myPageChangeListener = new MyPageChangeListener();
		mViewPager.setOnPageChangeListener(myPageChangeListener);
		// Both arrows step one page from the last selected position with animation; the resulting
		// onPageSelected performs the month shift.
		mLeftArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager
						.setCurrentItem(myPageChangeListener.currentPage - 1,
								true);
			}
		});
		mRightArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager
						.setCurrentItem(myPageChangeListener.currentPage + 1,
								true);
			}
		});
	}

	/**
	 * Absolute pager position of the visible page, starting at the same offset as currentPage;
	 * used to pick the current adapter and fragment.
	 */
	private int mCurrentPosition = InfiniteViewPager.OFFSET;

	class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		private ArrayList<ExtraWorkListViewAdapter> listAdapters;
		/**
		 * The previously selected position; onPageSelected compares it with the new one to get the
		 * swipe direction and only updates it at the end.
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
			// refreshAdapters runs before currentPage is updated and changes mCurrentDateTime, so
			// the year check and the title below use the newly selected month.
			mCurrentPosition = position;
			debug("LeaveFragment onPageSelected");
			refreshAdapters(position);
			refreshView();
			debug("years ----> " + mYears.toString());
			if (!mYears.contains(mCurrentDateTime.getYear())) {
				loadData(mClockingAct.mCurrentMemberId,
						mCurrentDateTime.getYear());
			} else {
				setProgress();
			}
			mDateTitle.setText(mCurrentDateTime.format(DATETIME_FORMAT,
					Locale.getDefault()));
			currentPage = position;
		}

		/**
		 * Moving from position OFFSET to OFFSET + 1 advances the month by one, puts that month in
		 * the current slot and the following month in the next slot; the previous slot already
		 * holds the month that was on screen.
		 */
		private void refreshAdapters(int position) {
			ExtraWorkListViewAdapter currentAdapter = mListAdapters
					.get(getCurrent(position));
			ExtraWorkListViewAdapter nextAdapter = mListAdapters
					.get(getNext(position));
			ExtraWorkListViewAdapter previousAdapter = mListAdapters
					.get(getPrevious(position));

			if (currentPage == position) {
				debug("currentPage == position");
				for (int i = 0; i < mListAdapters.size(); i++) {
					ExtraWorkListViewAdapter adapter = mListAdapters.get(i);
					// When the position is unchanged, adapter i gets the current year's records
					// for the month i months ahead.
					DateTime temp = mCurrentDateTime.plus(0, i, 0, 0, 0, 0, 0,
							DateTime.DayOverflow.LastDay);
					adapter.setmClockings(getListViewData(
							mCurrentDateTime.getYear(), temp.getMonth()));
				}
			} else if (currentPage > position) {
				debug("currentPage > position swipe left  currentPage = "
						+ currentPage + " , position = " + position);
				// LastDay overflow clamps the day, so stepping back from the 31st into a 30-day
				// month lands on the 30th instead of rolling forward.
				mCurrentDateTime = mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0,
						DateTime.DayOverflow.LastDay);
				currentAdapter.setmClockings(getListViewData(
						mCurrentDateTime.getYear(), mCurrentDateTime.getMonth()));
				previousAdapter.setmClockings(getListViewData(mCurrentDateTime
						.minus(0, 1, 0, 0, 0, 0, 0,
								DateTime.DayOverflow.LastDay).getYear(),
						mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0,
								DateTime.DayOverflow.LastDay).getMonth()));
			} else if (currentPage < position) {
				debug("currentPage < position swipe right currentPage = "
						+ currentPage + " , position = " + position);
				mCurrentDateTime = mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0,
						DateTime.DayOverflow.LastDay);
				currentAdapter.setmClockings(getListViewData(
						mCurrentDateTime.getYear(), mCurrentDateTime.getMonth()));
				nextAdapter.setmClockings(getListViewData(mCurrentDateTime
						.plus(0, 1, 0, 0, 0, 0, 0,
								DateTime.DayOverflow.LastDay).getYear(),
						mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0,
								DateTime.DayOverflow.LastDay).getMonth()));
			}
		}

		public ArrayList<ExtraWorkListViewAdapter> getListAdapters() {
			return listAdapters;
		}

		public void setListAdapters(
				ArrayList<ExtraWorkListViewAdapter> listAdapters) {
			this.listAdapters = listAdapters;
		}
	}

	/**
	 * Returns a new list of matching records, empty rather than null when nothing is cached, so
	 * setProgress can call size() on it directly.
	 */
	public ArrayList<ClockingApply> getListViewData(int year, int month) {
		ArrayList<ClockingApply> temp = new ArrayList<ClockingApply>();
		if (mApplies == null || mApplies.size() == 0) {
			return temp;
		}

		for (ClockingApply info : mApplies) {
			if (info.getYear() == year && info.getMonth() == month) {
				temp.add(info);
			}
		}
		return temp;
	}

	private void initData() {
		// Starts at today in the device's default time zone, and only that year is requested at
		// first.
		mCurrentDateTime = DateTime.today(TimeZone.getDefault());
		mDateTitle.setText(mCurrentDateTime.format(DATETIME_FORMAT,
				Locale.getDefault()));
		initListView();
		// 先只拿今年的数据
		loadData(mClockingAct.mCurrentMemberId, mCurrentDateTime.getYear());
	}

	private void initListView() {
		mListAdapters.add(new ExtraWorkListViewAdapter(mClockingAct, mApplies));
		mListAdapters.add(new ExtraWorkListViewAdapter(mClockingAct, mApplies));
		mListAdapters.add(new ExtraWorkListViewAdapter(mClockingAct, mApplies));
		mListAdapters.add(new ExtraWorkListViewAdapter(mClockingAct, mApplies));

		mViewPagerAdapter = new ExtraWorkViewPagerAdapter(
				getChildFragmentManager());
		ArrayList<ExtraWorkListViewFragment> fragments = mViewPagerAdapter
				.getFragments();
		// Pairs adapter i with fragment i of the pager adapter, so that adapter must supply at
		// least NUMBER_OF_PAGES fragments; every fragment reports refreshes to this class.
		for (int i = 0; i < NUMBER_OF_PAGES; i++) {
			ExtraWorkListViewAdapter adapter = mListAdapters.get(i);
			ExtraWorkListViewFragment fragment = fragments.get(i);
			fragment.setListAdapter(adapter);
			fragment.setOnRefreshListener(this);
			fragment.setOnItemLongClickListener(onItemLongClickListener);
		}
		mInfinitePagerAdapter = new InfinitePagerAdapter(mViewPagerAdapter);
		mViewPager.setAdapter(mInfinitePagerAdapter);
	}

	private void initView() {
		// Views are looked up through the activity, so the fragment's layout must already be
		// attached, which holds by onViewCreated.
		mViewPager = (InfiniteViewPager) mClockingAct
				.findViewById(R.id.clocking_outwork_apply_viewPage);
		mLeftArrow = (ImageView) mClockingAct
				.findViewById(R.id.clocking_outwork_left_arrow);
		mRightArrow = (ImageView) mClockingAct
				.findViewById(R.id.clocking_outwork_right_arrow);
		mDateTitle = (TextView) mClockingAct
				.findViewById(R.id.clocking_outwork_date_title);
	}

	private void initVariable() {
		mClockingAct = (ClockingAct) getActivity();
		mAQuery = mClockingAct.mAQuery;
	}

	private void refreshView() {
		for (ExtraWorkListViewAdapter adapter : mListAdapters) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so layout parameters on the layout's root element are not
		// applied by a container.
		return inflater.inflate(R.layout.clocking_outwork_apply_layout, null);
	}

	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {

			// The row position is shifted down by one before indexing the visible page's adapter.
			final ClockingApply clockingInfo = (ClockingApply) mListAdapters.get(
					getCurrent(mCurrentPosition)).getItem(position - 1);
			// Only records whose active flag is 0 offer revocation; the handler returns true in
			// all cases, so the long press is always consumed.
			if (clockingInfo.getActive() == 0) {
				ComfirmDialogUtil.showDialogListener(
						getActivity(), "是否要撤消请假?",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								deleteLeave(clockingInfo.getAction_id());
							}
						});
			}
			return true;
		}
	};

	/**
	 * Shows a blocking progress dialog, then posts the token and action id; on code "0" it asks
	 * the visible fragment to start refreshing, and any other code goes to ShowServiceMessage.
	 */
	public void deleteLeave(int action_id) {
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
						debug("url = " + url);
						debug("status = " + status.getCode());
						debug("object = " + object);
						try {
							JSONObject jsonObject = null;
							if (status.getCode() == 200) {
								try {
									jsonObject = new JSONObject(object);
								} catch (JSONException e) {
									// If the body still fails to parse without its first
									// character, the JSONException reaches the outer catch and is
									// only printed.
									jsonObject = new JSONObject(
											object.substring(1));
									e.printStackTrace();
								}

								if (jsonObject != null
										&& ("0".equals(jsonObject
												.getString("code")))) {
									Toast.makeText(getActivity(), "撤消成功",
											Toast.LENGTH_LONG).show();
									((ExtraWorkListViewFragment) mViewPagerAdapter
											.getItem(getCurrent(mCurrentPosition)))
											.setOnRefreshing();
								} else {
									ShowServiceMessage
											.Show(mClockingAct, jsonObject
													.getString("code"));
								}
							} else {
								// Any status other than 200 shows the generic connection-error
								// toast.
								Toast.makeText(
										mClockingAct,
										getResources()
												.getString(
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
		// Reloads the year of the month on screen.
		loadData(memberId, mCurrentDateTime.getYear());
	}

	/**
	 * The year is recorded before the request goes out, so swipes during it do not send
	 * duplicates. member_id is sent only when nonzero. Records are appended, never replaced, which
	 * is why onResume and onRefresh clear mApplies and mYears first.
	 */
	public void loadData(int memberId, final int action_time) {
		isRequest = true;
		setProgress();
		mClockingAct.mCurrentMemberId = memberId;
		mYears.add(action_time);
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		if (mClockingAct.mCurrentMemberId != 0) {
			paramMap.put("member_id", mClockingAct.mCurrentMemberId);
		}
		paramMap.put("token", Login_util.getInstance().getToken(getActivity()));
		paramMap.put("type", 5);
		paramMap.put("action_time", action_time);
		paramMap.put("source", "3");
		mAQuery.ajax(HttpAddress.CLOCKING_EXTRA_WORK, paramMap, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						// The callback clears the request flag and hides the wrapper first, on
						// success and failure alike.
						isRequest = false;
						mAQuery.id(R.id.outwork_progress_wrapper)
								.getView().setVisibility(View.GONE);
						debug("url = " + url);
						debug("object = " + object);
						try {
							JSONObject jsonObject = null;
							if (status.getCode() == 200) {
								try {
									jsonObject = new JSONObject(object);
								} catch (JSONException e) {
									jsonObject = new JSONObject(
											object.substring(1));
									e.printStackTrace();
								}

								if (jsonObject != null
										&& ("0".equals(jsonObject
												.getString("code")))) {
									String data = jsonObject.getString("data");

									// An empty data string leaves every adapter's list unchanged.
									if (data != null && !data.equals("")) {
										ArrayList<ClockingApply> temp = ClockingApply
												.json2List(data);
										if (temp != null && temp.size() != 0) {
											mApplies.addAll(temp);
										}
										// Refills the three visible slots from mApplies, then
										// notifies all four adapters so their lists redraw.
										setListViewAdapter();
										refreshView();
									}
								} else {
									ShowServiceMessage
											.Show(mClockingAct, jsonObject
													.getString("code"));
								}
							} else {
								Toast.makeText(
										mClockingAct,
										getResources()
												.getString(
														R.string.toast_public_connecterror),
										Toast.LENGTH_LONG).show();
							}
						} catch (Resources.NotFoundException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs after every outcome, so each fragment's refresh indicator stops
						// even when the request failed.
						ArrayList<ExtraWorkListViewFragment> fragments = mViewPagerAdapter
								.getFragments();
						for (int i = 0; i < NUMBER_OF_PAGES; i++) {
							fragments.get(i).setRefreshComplete();
						}
						setProgress();
					}
				});
	}

	// 每获取到新数据，设置当前及前后listadapter的数据
	private void setListViewAdapter() {
		// Uses the slots around mCurrentPosition; neighbouring months in another year stay empty
		// until that year has been fetched.
		ExtraWorkListViewAdapter currentAdapter = mListAdapters
				.get(getCurrent(mCurrentPosition));
		ExtraWorkListViewAdapter nextAdapter = mListAdapters
				.get(getNext(mCurrentPosition));
		ExtraWorkListViewAdapter previousAdapter = mListAdapters
				.get(getPrevious(mCurrentPosition));
		DateTime next = mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0,
				DateTime.DayOverflow.LastDay);
		DateTime previous = mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0,
				DateTime.DayOverflow.LastDay);

		currentAdapter.setmClockings(getListViewData(
				mCurrentDateTime.getYear(), mCurrentDateTime.getMonth()));
		nextAdapter.setmClockings(getListViewData(next.getYear(),
				next.getMonth()));
		previousAdapter.setmClockings(getListViewData(previous.getYear(),
				previous.getMonth()));
	}

	void debug(String debugInfo) {
		if (DEBUG) {
			Log.i(TAG, debugInfo);
		}
	}

	/**
	 * While a request runs, the spinner shows and the other views are hidden, but a non-empty
	 * current list then overrides this and is shown. When idle with no records, the empty view
	 * appears; when idle with records, the list appears.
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
			current_fragment.hideProgress();
			current_fragment.showNoRecord();
			current_fragment.hideListview();
		} else if (adapter.getmClockings().size() != 0) {
			current_fragment.hideProgress();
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
