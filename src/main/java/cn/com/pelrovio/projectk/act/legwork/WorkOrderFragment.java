/*
 * Shows field work orders one calendar month per page in an endlessly swipeable pager. Four
 * WorkOrderListFragment slots are reused in turn, picked by page index modulo PAGE_NUM. Each swipe
 * moves mCurrentDateTime by one month and refills the visible slot and the one beyond it from
 * mWorkOrderMap. Months missing from that cache are fetched by loadData, whose response is stored
 * by month and shown only if that month is still on screen. initVariable must run before initData,
 * which formats mCurrentDateTime.
 */
package cn.com.pelrovio.projectk.act.legwork;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.pubv.clender.InfinitePagerAdapter;
import cn.com.pelrovio.projectk.act.clocking.InfiniteViewPager;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkOrderFragment extends LegWorkBaseFragment {

	private ImageView mImgLeftArrow;
	private ImageView mImgRightArrow;
	private TextView mTxtDateTitle;

	private InfiniteViewPager mViewPager;
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private BearViewPagerAdapter mAdapter;

	private BaseApplication mApplication;
	private DateTime mCurrentDateTime;

	private DateTime mToday = DateTime.today(TimeZone.getDefault());

	/**
	 * Maps a month key to its loaded orders. A missing key means the month was never loaded, so
	 * refreshFragment clears that slot and onPageSelected requests the month.
	 */
	private HashMap<String, List<WorkOrder>> mWorkOrderMap = new HashMap<String, List<WorkOrder>>();

	private static final String TAG = "WorkOrderFragment";

	protected static final int PAGE_NUM = 4;

	/**
	 * DATETIME_FORMAT (date4j) and TIME_FORMAT (android Time) must yield the same string, since
	 * loadData stores keys with the latter and every lookup uses the former.
	 */
	protected static final String DATETIME_FORMAT = "YYYY-MM";
	protected static final String TIME_FORMAT = "%Y-%m";
	protected static final String DATETIME_FORMAT_TITLE = "YYYY-M月";

	private int getNext(int currentPage) {
		return (currentPage + 1) % PAGE_NUM;
	}

	private int getPrevious(int currentPage) {
		// Adds PAGE_NUM - 1 instead of subtracting 1 so the result is never negative; page 1000
		// gives (1000 + 3) % 4 = 3, and page 1001 gives 0.
		return (currentPage + (PAGE_NUM - 1)) % PAGE_NUM;
	}

	public int getCurrent(int currentPage) {
		return currentPage % PAGE_NUM;
	}

	/**
	 * Last selected position, compared with the new one in refreshFragment to tell the swipe
	 * direction; 1000 maps to slot 1000 % 4 = 0.
	 */
	protected int mCurrentPage = 1000;
	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

		private void refreshFragment(int position) {
			WorkOrderListFragment current = (WorkOrderListFragment) (mFragments
					.get(getCurrent(position)));
			WorkOrderListFragment next = (WorkOrderListFragment) (mFragments
					.get(getNext(position)));
			WorkOrderListFragment previous = (WorkOrderListFragment) (mFragments
					.get(getPrevious(position)));

			// Only direction counts: a position below mCurrentPage is one month back and one above
			// is one month forward, however far the jump.
			if (mCurrentPage != position) {
				if (mCurrentPage > position) {//上个月
					// LastDay clamps the day to the shorter month, e.g. a 31st moved into a 30-day
					// month becomes the 30th instead of spilling over into the following month.
					mCurrentDateTime = mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);

					List<WorkOrder> currentWorkOrders = getWorkOrdersByDate(mCurrentDateTime.format(
							DATETIME_FORMAT, Locale.getDefault()));
					if (currentWorkOrders != null) {
						current.setData(currentWorkOrders);
					}else {
						current.clearData();
					}
					
					// Preloads the slot behind with the month before, so another backward swipe
					// shows cached data at once; uncached slots are cleared so no stale month
					// stays visible there.
					DateTime date = mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
					
					if (getWorkOrdersByDate(date.format(DATETIME_FORMAT,Locale.getDefault())) != null) {
						previous.setData(getWorkOrdersByDate(date.format(DATETIME_FORMAT,Locale.getDefault())));
					}else {
						previous.clearData();
					}
					
				} else if (mCurrentPage < position) {//下个月
					mCurrentDateTime = mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);

					List<WorkOrder> currentWorkOrders = getWorkOrdersByDate(mCurrentDateTime.format(
							DATETIME_FORMAT, Locale.getDefault()));
					if (currentWorkOrders != null) {
						current.setData(currentWorkOrders);
					}else {
						current.clearData();
					}
					
					DateTime date = mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
					List<WorkOrder> workOrders = getWorkOrdersByDate(date.format(DATETIME_FORMAT,
							Locale.getDefault()));
					if (workOrders != null) {
						next.setData(workOrders);
					}else {
						next.clearData();
					}

				}
			}

			mCurrentPage = position;

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			refreshFragment(position);

			mTxtDateTitle.setText(mCurrentDateTime.format(DATETIME_FORMAT));

			// 下月数据不做加载
			// Years and months are Integer objects. The equality test uses intValue() because ==
			// on two Integers compares references.
			if (mCurrentDateTime.getYear() > mToday.getYear()
					|| (mCurrentDateTime.getYear().intValue() == mToday.getYear().intValue()
							&& mCurrentDateTime.getMonth() > mToday.getMonth())) {
				// Months after today's month are never requested; the page keeps whatever the
				// cache gave refreshFragment.
				return;
			}

			// Empty responses are never cached, so such a month is requested again on every visit.
			if (!mWorkOrderMap.containsKey(mCurrentDateTime.format(DATETIME_FORMAT, Locale.getDefault()))) {
				loadData();
			}

			mCurrentPage = position;
		}
	};

	/**
	 * 通过日期获取外勤列表
	 */
	private List<WorkOrder> getWorkOrdersByDate(String date) {
		return mWorkOrderMap.get(date);
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_arrow:
				// 上月
				int currentLeft = mCurrentPage - 1;
				// The arrows only move the pager by one position; the resulting onPageSelected
				// shifts the month and loads data.
				mViewPager.setCurrentItem(currentLeft);
				break;

			case R.id.right_arrow:
				// 下月
				int currentRight = mCurrentPage + 1;
				mViewPager.setCurrentItem(currentRight);
				break;
			}

		}
	};

	/**
	 * Builds the request from mCurrentDateTime's year and month at call time, so the reply may
	 * arrive after the user has paged to another month.
	 */
	private void loadData() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", Login_util.getInstance()
				.getToken(mActivity));
		params.addQueryStringParameter("year", mCurrentDateTime.getYear()
				.toString());
		params.addQueryStringParameter("month", mCurrentDateTime.getMonth()
				.toString());

		mApplication.getHttpUtils().send(HttpRequest.HttpMethod.GET,
				HttpAddress.WORK_ORDER_LIST, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException e, String s) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						// A 200 or a reply served from the xUtils cache counts as received;
						// anything else shows the connection-error toast.
						if (info != null
								&& (info.statusCode == 200 || info.resultFormCache)) {
							if (info.result == null) {
								Toast.makeText(
										mActivity,
										getResources().getString(
												R.string.error_connect),
										Toast.LENGTH_LONG).show();
							} else {
								Log.i(TAG, "onSuccess result = " + info.result);
								try {
									JSONObject json = new JSONObject(
											info.result);
									int code = json.getInt("code");
									// Any other code, or a JSON parse error, leaves the cache and
									// the slots unchanged.
									if (code == 0) {
										JSONObject data = json
												.getJSONObject("data");
										String list = data
												.getString(WorkOrder.ROOT_ELEMENT);

										List<WorkOrder> workOrders = WorkOrder
												.json2List(list);
										//填充外勤集合
										if (workOrders != null
												&& workOrders.size() != 0) {
											// The key comes from the first order's add_time alone,
											// read as seconds and scaled to milliseconds; the
											// whole list is filed under that month, and an empty
											// list is not stored.
											WorkOrder workOrder = workOrders
													.get(0);

											Time time = new Time(TimeZone
													.getDefault().getID());
											time.set(workOrder.getAdd_time() * 1000l);

											String timeStr = time
													.format(TIME_FORMAT);
											mWorkOrderMap.put(timeStr,
													workOrders);
											
											// Checked against the month currently shown, since the
											// user may have swiped while the request was running.
											if (timeStr.equals(mCurrentDateTime.format(
													DATETIME_FORMAT, Locale.getDefault()))) {
												((WorkOrderListFragment)(mFragments
														.get(getCurrent(mCurrentPage)))).setData(getWorkOrdersByDate(timeStr));
											}
										}
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

						} else {
							Toast.makeText(
									mActivity,
									getResources().getString(
											R.string.error_connect),
									Toast.LENGTH_LONG).show();
						}

					}
				});
	}

	@Override
	protected void initView() {
		mViewPager = (InfiniteViewPager) getView(R.id.viewpage, mRootView);
		mImgLeftArrow = (ImageView) getView(R.id.left_arrow, mRootView);
		mImgRightArrow = (ImageView) getView(R.id.right_arrow, mRootView);
		mTxtDateTitle = (TextView) getView(R.id.date_title, mRootView);

	}

	@Override
	protected void initData() {

		mTxtDateTitle.setText(mCurrentDateTime.format(DATETIME_FORMAT_TITLE,
				Locale.getDefault()));

		// Four slots to match PAGE_NUM, which getCurrent, getNext and getPrevious index into.
		mFragments.add(new WorkOrderListFragment());
		mFragments.add(new WorkOrderListFragment());
		mFragments.add(new WorkOrderListFragment());
		mFragments.add(new WorkOrderListFragment());

		mAdapter = new BearViewPagerAdapter(getChildFragmentManager(), mFragments);
		mViewPager.setAdapter(new InfinitePagerAdapter(mAdapter));

		loadData();

	}

	@Override
	protected void initVariable() {
		mCurrentDateTime = DateTime.today(TimeZone.getDefault());
		mApplication = BaseApplication.getInstance();
		// Limits the application-wide HTTP client to one request thread, so requests sent through
		// it, here and elsewhere, run one after another.
		mApplication.getHttpUtils().configRequestThreadPoolSize(1);
	}

	@Override
	protected void initListener() {
		mViewPager.setOnPageChangeListener(mPageChangeListener);
		mImgLeftArrow.setOnClickListener(mClickListener);
		mImgRightArrow.setOnClickListener(mClickListener);
	}

	@Override
	protected int getContentView() {
		return R.layout.workorder_layout;
	}

	@Override
	protected int getSubId() {
		return 0;
	}

	@Override
	protected int getActionBarLeftImageResource() {
		return R.drawable.icon_menu_xml;
	}

	@Override
	protected void setActionBarTitle(TextView actionBarTitle) {
		actionBarTitle.setText(getResources().getString(R.string.work_order));
	}

	@Override
	protected int getActionBarRightImageResource() {
		return 0;
	}

	@Override
	protected void onActionBarLeftClick() {
		((LegWorkActivity) mActivity).showMenu();
	}

	@Override
	protected void onActionBarRightClick() {

	}

}
