/*
 * Shows a member's extra-work applies month by month in a pager that seems to scroll without end,
 * using four list pages that are reused. Applies are fetched from the server one year at a time
 * and kept in mApplies. mYears records which years have been requested, so paging within a year
 * already fetched does not fetch again. Each page change moves mCurrentDateTime by one month and
 * refills the affected adapters from the cache. setProgress then switches the visible page between
 * progress, no-record and list. Long-pressing an inactive item offers a delete; after a successful
 * delete the current page refreshes, and onRefresh clears both caches and reloads.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.annotation.SuppressLint;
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
public class ExtraWorkFragment extends Fragment implements ExtraWorkListViewFragment.OnListviewRefreshListener {

    private static final String TAG = "zj";

    private static final boolean DEBUG = true;

    private View mRootView;

    private AQuery mAQuery;

    private ClockingAct mClockingAct;

    private TextView mDateTitle;

    private ImageView mLeftArrow;

    private ImageView mRightArrow;

    private DateTime mCurrentDateTime;

    /**
     * date4j pattern for the title: four-digit year, a dash, then the month without padding,
     * followed by the month character.
     */
    public static final String DATETIME_FORMAT = "YYYY-M月";
    
    /**
     * Its positions start at InfiniteViewPager.OFFSET and are mapped to one of the NUMBER_OF_PAGES
     * adapters by taking the position modulo NUMBER_OF_PAGES.
     */
    InfiniteViewPager mViewPager;

    private InfinitePagerAdapter mInfinitePagerAdapter;

    MyPageChangeListener myPageChangeListener;

    /** 记录当前第几页 */
    private int mCurrentPosition = InfiniteViewPager.OFFSET;

    /** ViewPage总页数 */
    public static final int NUMBER_OF_PAGES = 4;

    private ExtraWorkViewPagerAdapter mViewPagerAdapter;

    /**
     * True from the start of loadData until its callback runs; setProgress reads it to decide
     * whether to show the spinner.
     */
    private boolean isRequest = false;

    private ArrayList<ExtraWorkListViewAdapter> mListAdapters = new ArrayList<ExtraWorkListViewAdapter>();

    /**
     * Holds the applies for every year fetched so far; getListViewData filters it by month for
     * each page.
     */
    public ArrayList<ClockingApply> mApplies = new ArrayList<ClockingApply>();

    public HashSet<Integer> mYears = new HashSet<Integer>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.clocking_extrawork_layout, null);
        return mRootView;
    }

    private void initVariable() {
        mClockingAct = (ClockingAct) getActivity();
        mAQuery = mClockingAct.mAQuery;
    }

    private void initView() {
        // The pager is looked up in the activity, not in mRootView, unlike the other views here.
        mViewPager = (InfiniteViewPager) mClockingAct.findViewById(R.id.clocking_extrawork_viewPage);
        mLeftArrow = (ImageView) mRootView.findViewById(R.id.clocking_extrawork_left_arrow);
        mRightArrow = (ImageView) mRootView.findViewById(R.id.clocking_extrawork_right_arrow);
        mDateTitle = (TextView) mRootView.findViewById(R.id.clocking_extrawork_date_title);
    }

    /**
     * Starts on today's month, builds the pages, and then requests the current year for the member
     * already selected in the activity.
     */
    private void initData() {
        mCurrentDateTime = DateTime.today(TimeZone.getDefault());
        mDateTitle.setText(mCurrentDateTime.format(DATETIME_FORMAT, Locale.getDefault()));
        initListView();
        loadData(mClockingAct.mCurrentMemberId, mCurrentDateTime.getYear());
    }

    /**
     * Pairs adapter i with fragment i, so index i from getCurrent refers to the same page in both
     * lists, and then wraps the pager adapter for endless paging.
     */
    private void initListView() {
        mListAdapters.add(new ExtraWorkListViewAdapter(mClockingAct, mApplies));
        mListAdapters.add(new ExtraWorkListViewAdapter(mClockingAct, mApplies));
        mListAdapters.add(new ExtraWorkListViewAdapter(mClockingAct, mApplies));
        mListAdapters.add(new ExtraWorkListViewAdapter(mClockingAct, mApplies));
        mViewPagerAdapter = new ExtraWorkViewPagerAdapter(getChildFragmentManager());
        ArrayList<ExtraWorkListViewFragment> fragments = mViewPagerAdapter.getFragments();
        for (int i = 0; i < NUMBER_OF_PAGES; i++) {
            ExtraWorkListViewAdapter adapter = mListAdapters.get(i);
            ExtraWorkListViewFragment fragment = fragments.get(i);
            fragment.setListAdapter(adapter);
            fragment.setOnRefreshListener(this);
            fragment.setOnItemLongClickListener(onItemLongClickListener);
        }
        mInfinitePagerAdapter = new InfinitePagerAdapter(this.mViewPagerAdapter);
        mViewPager.setAdapter(mInfinitePagerAdapter);
    }

    /**
     * Each arrow moves one page from the page last recorded by the listener; the resulting page
     * selection does the month change and any loading.
     */
    private void initListener() {
        myPageChangeListener = new MyPageChangeListener();
        mViewPager.setOnPageChangeListener(myPageChangeListener);
        mLeftArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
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

    /**
     * @Description: 加载数据
     */
    private void loadData(int current_member_id, final int year) {
        isRequest = true;
        setProgress();
        mClockingAct.mCurrentMemberId = current_member_id;
        // The year is recorded before the response arrives, so further page changes within it do
        // not start a second request.
        mYears.add(year);
        HashMap<String, Object> params = new HashMap<String, Object>();
        // A member id of 0 leaves member_id out of the request.
        if (mClockingAct.mCurrentMemberId != 0) {
            params.put("member_id", mClockingAct.mCurrentMemberId);
            debug("params.put member_id = " + mClockingAct.mCurrentMemberId);
        }
        params.put("token", Login_util.getInstance().getToken(getActivity()));
        params.put("type", 2);
        params.put("action_time", year);
        params.put("source", "3");

        debug("ajax");

        // The callback runs after the request finishes and resets isRequest whatever the result
        // was.
        mAQuery.ajax(HttpAddress.CLOCKING_EXTRA_WORK, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                isRequest = false;
                mAQuery.id(R.id.extra_work_progress_wrapper).getView().setVisibility(View.GONE);

                debug("url = " + url);
                debug("status = " + status.getCode());
                debug("object = " + object);
                try {
                    if (status.getCode() == 200) {
                        JSONObject json;
                        // If the body does not parse as JSON, the parse is retried with the first
                        // character removed; if the retry also fails, the outer JSONException
                        // handler catches it.
                        try {
                            json = new JSONObject(object);
                        } catch (JSONException e) {
                            json = new JSONObject(object.substring(1));
                            e.printStackTrace();
                        }
                        if (json != null && "0".equals(json.getString("code"))) {
                            debug("code = 0");
                            String jsonStr = json.getString("data");
                            debug("jsonstr = " + jsonStr);
                            // An empty data string skips the adapter refill, but the refresh and
                            // progress steps after the try block still run.
                            if ((jsonStr != null) && (!jsonStr.equals(""))) {
                                debug("jsonStr != null");
                                ArrayList<ClockingApply> list = ClockingApply.json2List(jsonStr);
                                if (list != null && list.size() != 0) {
                                    debug("data.size = " + list.size());
                                    mApplies.addAll(list);
                                }
                                // Only the current, next and previous pages are refilled from
                                // mApplies; the fourth page keeps its old list until a swipe
                                // reaches it.
                                setListViewAdapter();
                                refreshView();
                            }

                        } else {
                            ShowServiceMessage.Show(mClockingAct, json.getString("code"));
                        }
                    } else {
                        Toast.makeText(mClockingAct, ExtraWorkFragment.this.getResources().getString(R.string.toast_public_connecterror), Toast.LENGTH_LONG).show();
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs on every outcome, including errors, so the pull-to-refresh indicators stop
                // and setProgress, now with isRequest false, shows either the list or the
                // no-record view.
                ArrayList<ExtraWorkListViewFragment> fragments = mViewPagerAdapter.getFragments();
                for (int i = 0; i < NUMBER_OF_PAGES; i++) {
                    fragments.get(i).setRefreshComplete();
                }
                setProgress();
            }
        });
    }

    public void loadData(int member_id) {
        loadData(member_id, mCurrentDateTime.getYear());
    }

    class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        /** 记录当前第几页 */
        public int currentPage = InfiniteViewPager.OFFSET;
        private ArrayList<ExtraWorkListViewAdapter> listAdapters;

        /**
         * Order matters here: refreshAdapters compares the new position with the old currentPage
         * and moves mCurrentDateTime. The year check below then sees the new month, and
         * currentPage is updated last.
         */
        @Override
        public void onPageSelected(int position) {
            mCurrentPosition = position;
            debug("ExtraWorkFragment onPageSelected");
            refreshAdapters(position);
            refreshView();
            debug("years ----> " + mYears.toString());

            // Crossing a year boundary while paging triggers a load. For example, moving back from
            // month 1 gives month 12 of the previous year, which is not yet in mYears.
            if (!mYears.contains(mCurrentDateTime.getYear())) {
                loadData(mClockingAct.mCurrentMemberId, mCurrentDateTime.getYear());
            } else {
                setProgress();
            }
            mDateTitle.setText(mCurrentDateTime.format(DATETIME_FORMAT, Locale.getDefault()));

            currentPage = position;
        }

        /**
         * Picks the three adapters around the new position: position 4 gives current 0, next 1 and
         * previous 3. Adapter i holds the month i months after the current one, using the current
         * month's year.
         */
        private void refreshAdapters(int position) {

            ExtraWorkListViewAdapter current = mListAdapters.get(getCurrent(position));
            ExtraWorkListViewAdapter next = mListAdapters.get(getNext(position));
            ExtraWorkListViewAdapter previous = mListAdapters.get(getPrevious(position));
            if (currentPage == position) {
                debug("currentPage == position");
                for (int i = 0; i < mListAdapters.size(); i++) {
                    ExtraWorkListViewAdapter adapter = mListAdapters.get(i);
                    DateTime dateTime = mCurrentDateTime.plus(0, i, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
                    adapter.setmClockings(getListViewData(mCurrentDateTime.getYear(), dateTime.getMonth()));
                }
            } else if (currentPage > position) {// 向左滑动
                debug("currentPage > position swipe left  currentPage = " + currentPage + " , position = " + position);
                mCurrentDateTime = mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
                current.setmClockings(getListViewData(mCurrentDateTime.getYear(), mCurrentDateTime.getMonth()));
                previous.setmClockings(getListViewData(mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay).getYear(), mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay)
                        .getMonth()));
            } else if (currentPage < position) {// 向右滑动
                debug("currentPage < position swipe right " + "currentPage = " + currentPage
                        + " , position = " + position);
                mCurrentDateTime = mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
                current.setmClockings(getListViewData(mCurrentDateTime.getYear(), mCurrentDateTime.getMonth()));
                next.setmClockings(getListViewData(mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay).getYear(), mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay).getMonth()));
            }
        }

        /**
         * @Description: 获取ListViewAdapter列表
         */
        public ArrayList<ExtraWorkListViewAdapter> getListAdapters() {
            return listAdapters;
        }

        public void setListAdapters(ArrayList<ExtraWorkListViewAdapter> listAdapters) {
            this.listAdapters = listAdapters;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
    }

    void debug(String msg) {
        if (DEBUG) {
            Log.i(TAG, msg);
        }
    }

    /**
     * @Description: 获取当前位置
     */
    public int getCurrent(int position) {
        // Maps a pager position to an adapter and fragment index from 0 to 3; this assumes
        // positions are not negative.
        return position % NUMBER_OF_PAGES;
    }

    /**
     * @Description: 获取下一页位置
     */
    private int getNext(int position) {
        return (position + 1) % NUMBER_OF_PAGES;
    }

    /**
     * @Description: 获取上一页位置
     */
    private int getPrevious(int position) {
        // Adding 3 is the same as subtracting 1 modulo four, but the result stays non-negative:
        // position 4 gives 3.
        return (position + 3) % NUMBER_OF_PAGES;
    }

    /**
     * Acts only on the current page's fragment. While a request is running it shows the spinner,
     * unless the adapter already has items, in which case the list stays visible. When idle, an
     * empty adapter shows the no-record view.
     */
    public void setProgress() {
        debug("ExtraWorkFragment setProgress");
        int current = getCurrent(mCurrentPosition);
        ExtraWorkListViewAdapter adapter = mListAdapters.get(current);
        ExtraWorkListViewFragment proFragment = (ExtraWorkListViewFragment) mViewPagerAdapter.getItem(current);
        if (isRequest) {
            proFragment.showProgress();
            proFragment.hideNoRecord();
            proFragment.hideListview();
        } else {
            proFragment.hideProgress();
        }
        if (!isRequest && adapter.getmClockings().size() == 0) {
            proFragment.hideProgress();
            proFragment.showNoRecord();
            proFragment.hideListview();
        } else if (adapter.getmClockings().size() != 0) {
            proFragment.hideProgress();
            proFragment.hideNoRecord();
            proFragment.showListview();
        }
    }

    /**
     * Builds a new list each call, in the same order as mApplies; with no cached data, or no
     * match, it returns an empty list.
     */
    public ArrayList<ClockingApply> getListViewData(int year, int month) {
        ArrayList<ClockingApply> result = new ArrayList<ClockingApply>();
        if (mApplies == null || mApplies.size() == 0) {
            return result;
        }
        for (ClockingApply item : mApplies) {
            if (item.getYear() == year && item.getMonth() == month) {
                result.add(item);
            }
        }
        return result;
    }

    private void setListViewAdapter() {
        ExtraWorkListViewAdapter curAdapter = mListAdapters.get(getCurrent(mCurrentPosition));
        ExtraWorkListViewAdapter nextAdapter = mListAdapters.get(getNext(mCurrentPosition));
        ExtraWorkListViewAdapter preadapter = mListAdapters.get(getPrevious(mCurrentPosition));
        DateTime nextDateTime = mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
        DateTime previousDateTime = mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
        curAdapter.setmClockings(getListViewData(mCurrentDateTime.getYear(), mCurrentDateTime.getMonth()));
        nextAdapter.setmClockings(getListViewData(nextDateTime.getYear(), nextDateTime.getMonth()));
        preadapter.setmClockings(getListViewData(previousDateTime.getYear(), previousDateTime.getMonth()));
    }

    /**
     * Notifies all four adapters, including any whose list was not replaced.
     */
    private void refreshView() {
        for (ExtraWorkListViewAdapter adapter : mListAdapters) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        mYears.clear();
        mApplies.clear();
        loadData(mClockingAct.mCurrentMemberId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        debug("ExtraWorkFragment onViewCreated");
        // initVariable must run first because initView and initData use mClockingAct. initData
        // builds the pager adapter before initListener attaches the page listener.
        initVariable();
        initView();
        initData();
        initListener();
        mClockingAct.menu.addIgnoredView(mAQuery.id(R.id.clocking_extrawork_viewPage).getView());
    }

    @Override
    public void onResume() {
        super.onResume();

        // The global flag triggers one full reload when this fragment resumes and is then cleared,
        // so later resumes do not reload again.
        if (GlobalVar.CLOCKING_EXTRA_WORK_REFRESH) {
            debug("ExtraWorkFragment loadData memberId =" + mClockingAct.mCurrentMemberId);
            mYears.clear();
            mApplies.clear();
            loadData(mClockingAct.mCurrentMemberId);
            GlobalVar.CLOCKING_EXTRA_WORK_REFRESH = false;
        }
    }

    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // position is shifted by one for the list header
            final ClockingApply apply = (ClockingApply) mListAdapters.get(getCurrent(mCurrentPosition)).getItem(position - 1);
            // Only applies whose active value is 0 offer the undo dialog; the long press is
            // reported as handled either way.
            if (apply.getActive() == 0) {
                ComfirmDialogUtil.showDialogListener(getActivity(), "是否要撤消加班?", new DeleteLeaveListener(ExtraWorkFragment.this, apply));
            }
            return true;
        }
    };

    /**
     * Shows a blocking progress dialog until the server answers. On success it sets the current
     * page's list fragment refreshing instead of removing the item from mApplies locally.
     */
    public void deleteLeave(int action_id) {
        ProgressBar_util.startProgressDialog(this.getActivity());
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(getActivity()));
        params.put("action_id", action_id);
        mAQuery.ajax(HttpAddress.CLOCKING_DELETE_ACTION, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                ProgressBar_util.stopProgressDialog();
                debug("url = " + url);
                debug("status = " + status.getCode());
                debug("object = " + object);
                try {
                    if (status.getCode() == 200) {
                        JSONObject json;
                        try {
                            json = new JSONObject(object);
                        } catch (JSONException e) {
                            json = new JSONObject(object.substring(1));
                            e.printStackTrace();
                        }
                        if (json != null && "0".equals(json.getString("code"))) {
                            Toast.makeText(ExtraWorkFragment.this.getActivity(), "撤消成功", Toast.LENGTH_LONG).show();
                            ExtraWorkListViewFragment item = (ExtraWorkListViewFragment) mViewPagerAdapter.getItem(getCurrent(mCurrentPosition));
                            item.setOnRefreshing();
                        } else {
                            ShowServiceMessage.Show(mClockingAct, json.getString("code"));
                        }
                    } else {
                        Toast.makeText(mClockingAct, ExtraWorkFragment.this.getResources().getString(R.string.toast_public_connecterror), Toast.LENGTH_LONG).show();
                    }
                } catch (Resources.NotFoundException e) {

                    e.printStackTrace();
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
        });

    }

}
