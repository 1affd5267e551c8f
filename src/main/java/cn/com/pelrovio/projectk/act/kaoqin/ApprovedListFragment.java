/*
 * Shows the member's approved clocking applications one month at a time in an endlessly swipeable
 * pager that recycles four list pages. One shared list, mApplies, holds every application fetched
 * so far, and each of the four list adapters is refilled with a month's slice of it whenever the
 * visible month changes. Data is requested a whole year at a time, and mYears remembers which
 * years have already been asked for, so swiping into a new year triggers one request. setProgress
 * keeps the visible page's spinner and empty-state views in step with the isRequest flag and the
 * current slice.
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

public class ApprovedListFragment extends Fragment {


    private final static boolean DEBUG = true;
    private static final String TAG = "zj";
    /**
     * date4j pattern for the title: four-digit year, a hyphen, the month number without a leading
     * zero, then the literal 月.
     */
    public static final String DATETIME_FORMAT = "YYYY-M月";

    /**
     * Size of the page ring; a pager position p is shown by slot p % 4, so positions 5 and 9 reuse
     * the same fragment and adapter.
     */
    public static final int NUMBER_OF_PAGES = 4;

    private ClockingAct mClockingAct;
    private AQuery mAQuery;

    private ImageView mLeftArrow;
    private ImageView mRightArrow;
    private InfiniteViewPager mViewPager;
    private TextView mDateTitle;

    private MyPageChangeListener myPageChangeListener;

    /**
     * True from the moment a request is sent until its callback runs; setProgress reads it to
     * choose between spinner and list.
     */
    private boolean isRequest = false;

    /**
     * Index i matches fragment i of mViewPagerAdapter; all four wrap the same mApplies list but
     * each holds its own per-month slice.
     */
    private ArrayList<ExtraWorkListViewAdapter> mListAdapters;
    private ArrayList<ExtraWorkListViewFragment> mFragments;

    private ExtraWorkViewPagerAdapter mViewPagerAdapter;
    private InfinitePagerAdapter mInfinitePagerAdapter;


    /**
     * First day-of-month is not kept: this is today shifted by whole months, and it decides both
     * the title and which slices are loaded.
     */
    private DateTime mCurrentDateTime;

    /**
     * 当前页码
     */
    private int mCurrentPosition = InfiniteViewPager.OFFSET;

    /**
     * Grows by appending each successful response; it is only emptied in onResume together with
     * mYears, so a year is never appended twice between clears.
     */
    public ArrayList<ClockingApply> mApplies;
    /**
     * Years already requested, added before the response arrives, so a failed request still counts
     * as requested until the next clear.
     */
    public HashSet<Integer> mYears;

    public ApprovedListFragment() {
        mListAdapters = new ArrayList<ExtraWorkListViewAdapter>();
        mApplies = new ArrayList<ClockingApply>();
        mYears = new HashSet<Integer>();
    }

    /**
     * Adding NUMBER_OF_PAGES before subtracting keeps the result non-negative: position 4 gives 3,
     * not -1.
     */
    private int getPrevious(int position) {
        return (position + NUMBER_OF_PAGES - 1) % NUMBER_OF_PAGES;
    }

    private int getNext(int position) {
        return (position + 1) % NUMBER_OF_PAGES;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.clocking_approved_record_layout, null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is global and only reset here, so the reload runs once per raise; onViewCreated
        // runs before the first onResume, so mCurrentDateTime is already set.
        if (GlobalVar.CLOCKING_APPROVED_REFRESH) {
            debug("approvedFragment loadData memberId =" + mClockingAct.mCurrentMemberId);
            mYears.clear();
            mApplies.clear();
            loadData(mCurrentDateTime.getYear());
            // Called right after loadData so the spinner shows on the current page while isRequest
            // is true.
            setProgress();
            GlobalVar.CLOCKING_APPROVED_REFRESH = false;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        debug("approvedFragment onViewCreated");

        // Order matters: initView needs mClockingAct, initData needs the views, and initListener
        // needs the pager adapter built in initData.
        initVariable();
        initView();
        initData();
        initListener();

        // Registers the pager with the activity's menu as an ignored view.
        mClockingAct.menu.addIgnoredView(mAQuery.id(R.id.clocking_approved_viewPage).getView());

    }

    private void initVariable() {

        mClockingAct = (ClockingAct) getActivity();
        mAQuery = mClockingAct.mAQuery;
    }

    private void initView() {

        mViewPager = (InfiniteViewPager) mClockingAct.findViewById(R.id.clocking_approved_viewPage);
        mLeftArrow = (ImageView) mClockingAct.findViewById(R.id.clocking_approved_left_arrow);
        mRightArrow = (ImageView) mClockingAct.findViewById(R.id.clocking_approved_right_arrow);
        mDateTitle = (TextView) mClockingAct.findViewById(R.id.clocking_approved_date_title);

    }

    private void initData() {

        // The first request below covers the whole year of today, not only this month.
        mCurrentDateTime = DateTime.today(TimeZone.getDefault());
        mDateTitle.setText(mCurrentDateTime.format(DATETIME_FORMAT, Locale.getDefault()));
        initListView();
        loadData(mCurrentDateTime.getYear());
    }

    private void initListView() {

        // Four adapters, one per ring slot, all backed by mApplies; the constant 2 is passed
        // through as the adapter's mode argument.
        mListAdapters.add(new ExtraWorkListViewAdapter(mClockingAct, mApplies, 2));
        mListAdapters.add(new ExtraWorkListViewAdapter(mClockingAct, mApplies, 2));
        mListAdapters.add(new ExtraWorkListViewAdapter(mClockingAct, mApplies, 2));
        mListAdapters.add(new ExtraWorkListViewAdapter(mClockingAct, mApplies, 2));

        mViewPagerAdapter = new ExtraWorkViewPagerAdapter(getChildFragmentManager());

        ArrayList<ExtraWorkListViewFragment> fragments = mViewPagerAdapter.getFragments();
        // Assumes the pager adapter created its fragments up front, at least NUMBER_OF_PAGES of
        // them.
        for (int i = 0; i < NUMBER_OF_PAGES; i++) {

            ExtraWorkListViewAdapter adapter = mListAdapters.get(i);
            ExtraWorkListViewFragment fragment = fragments.get(i);
            fragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The item is read from the adapter the clicked list is bound to, so the same
                    // listener works for every slot.
                    ClockingApply apply = (ClockingApply) ((ExtraWorkListViewAdapter) parent.getAdapter()).getItem(position);

                    // Items whose active value is 1 or 2 only produce the "already approved"
                    // toast; other values do nothing here.
                    if (apply.getActive() == 1 || apply.getActive() == 2) {
                        Toast.makeText(mClockingAct, "已经审批过了", Toast.LENGTH_LONG).show();
                    }
                }
            });
            fragment.setListAdapter(adapter);
        }

        // The infinite wrapper maps an unbounded position range onto the four real pages.
        mInfinitePagerAdapter = new InfinitePagerAdapter(mViewPagerAdapter);
        mViewPager.setAdapter(mInfinitePagerAdapter);

    }

    private void initListener() {

        myPageChangeListener = new MyPageChangeListener();
        mViewPager.setOnPageChangeListener(myPageChangeListener);
        mLeftArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Relative to the listener's last selected position; the resulting onPageSelected
                // moves the month back by one.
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

    public int getCurrent(int position) {

        // Maps a pager position to its slot in mListAdapters and in the pager adapter's fragments.
        return position % NUMBER_OF_PAGES;
    }

    private void setListViewAdapter() {

        ExtraWorkListViewAdapter current = mListAdapters.get(getCurrent(mCurrentPosition));
        ExtraWorkListViewAdapter next = mListAdapters.get(getNext(mCurrentPosition));
        ExtraWorkListViewAdapter previous = mListAdapters.get(getPrevious(mCurrentPosition));

        // LastDay clamps day overflow, so the 31st plus one month lands on the 30th of a 30-day
        // month instead of rolling into the month after.
        DateTime nextDateTime = mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
        DateTime previousDateTime = mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);

        // Refills only the three slots around the current position; the fourth slot is off-screen
        // and keeps whatever it held.
        current.setmClockings(getListViewData(mCurrentDateTime.getYear(), mCurrentDateTime.getMonth()));
        next.setmClockings(getListViewData(nextDateTime.getYear(), nextDateTime.getMonth()));
        previous.setmClockings(getListViewData(previousDateTime.getYear(), previousDateTime.getMonth()));

    }

    /**
     * Builds a new list on every call, so adapters never share a slice; returns an empty list when
     * nothing matches.
     */
    public ArrayList<ClockingApply> getListViewData(int year, int month) {

        ArrayList<ClockingApply> clockings = new ArrayList<ClockingApply>();

        if (mApplies == null || mApplies.size() == 0)
            return clockings;

        for (ClockingApply apply : mApplies) {
            if (apply.getYear() == year && apply.getMonth() == month) {
                clockings.add(apply);
            }
        }

        return clockings;
    }

    public void loadData(int actionTime) {

        isRequest = true;
        // Recorded before sending, which is what stops onPageSelected from firing a second request
        // for the same year while this one is pending.
        mYears.add(actionTime);
        final HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("token", Login_util.getInstance().getToken(mClockingAct));
        debug("token set");
        // The request parameters are the login token, type 3, the year as action_time and source
        // "3".
        map.put("type", 3);
        debug("type=3");
        map.put("action_time", actionTime);
        debug("action_time = " + actionTime);
        map.put("source", "3");
        debug("ajax");
        mAQuery.ajax(HttpAddress.KAOQIN_EXTRA_WORK, map, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                isRequest = false;
                // The shared progress wrapper is hidden as soon as any response arrives, success
                // or not.
                mAQuery.id(R.id.clocking_approved_progress_wrapper).getView().setVisibility(View.GONE);

                debug("url = " + url);
                debug("status = " + status.getCode());
                debug("object = " + object);
                try {
                    if (status.getCode() == 200) {

                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(object);
                        } catch (JSONException e) {

                            // Retries once without the first character; if that parse also fails,
                            // the JSONException reaches the outer catch and nothing is appended.
                            jsonObject = new JSONObject(object.substring(1));
                            e.printStackTrace();
                        }
                        if (jsonObject != null && jsonObject.getInt("code") == 0) {
                            debug("code = 0");
                            String jsonStr = jsonObject.getString("data");
                            debug("jsonstr = " + jsonStr);
                            // An empty data string skips the adapter refill entirely, leaving the
                            // pages as they were.
                            if (jsonStr != null && !jsonStr.equals("")) {
                                debug("jsonStr != null");
                                ArrayList<ClockingApply> data = ClockingApply.json2List(jsonStr);
                                if (data != null && data.size() != 0) {
                                    debug("data.size = "+data.size());
                                    mApplies.addAll(data);
                                }
                                // The new rows are sliced into the three visible slots and then
                                // all four adapters are told to redraw.
                                setListViewAdapter();
                                refreshView();
                            }
                        } else {
                            // Any non-zero code is handed to ShowServiceMessage as a string for
                            // display.
                            ShowServiceMessage.Show(mClockingAct, jsonObject.getString("code"));
                        }
                    } else {
                        Toast.makeText(mClockingAct,mClockingAct.getResources().getString(R.string.toast_public_connecterror), Toast.LENGTH_LONG).show();
                    }
                } catch (Resources.NotFoundException e1) {
                    e1.printStackTrace();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                // Runs after every outcome, including caught exceptions, so isRequest being false
                // always hides the page spinner.
                setProgress();
            }
        });

    }


    private void refreshView() {

        for (ExtraWorkListViewAdapter adapter : mListAdapters) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only the fragment at the current slot is updated; neighbours refresh when they become
     * current and this is called again.
     */
    public void setProgress() {

        int current = getCurrent(mCurrentPosition);
        ExtraWorkListViewAdapter currentAdapter = mListAdapters.get(current);
        ExtraWorkListViewFragment fragment = (ExtraWorkListViewFragment) mViewPagerAdapter.getItem(current);
        if (isRequest) {
            debug("showProgress");
            fragment.showProgress();
        } else {
            debug("hideProgress");
            fragment.hideProgress();
        }

        // The empty-state is chosen from the current adapter's slice, so a month with no rows
        // shows "no record" even while other months have data.
        if (currentAdapter.getmClockings().size() == 0) {
            fragment.showNoRecord();
        } else {
            fragment.hideNoRecord();
            fragment.showListview();
        }
    }

    class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Holds the previously selected position until the end of onPageSelected; refreshAdapters
         * compares it with the new position to tell the swipe direction.
         */
        public int currentPage = InfiniteViewPager.OFFSET;
        private ArrayList<ExtraWorkListViewAdapter> listAdapters;

        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int position) {

            // mCurrentPosition must change first because setProgress below reads it to find the
            // visible slot.
            mCurrentPosition = position;
            debug("approvedFragment onPageSelected");

            refreshAdapters(position);
            refreshView();
            debug("years ----> "+mYears.toString());
            // Crossing a year boundary, for example swiping from month 12 to month 1, requests the
            // new year once; later swipes within it read from mApplies.
            if (!mYears.contains(mCurrentDateTime.getYear()))
                loadData(mCurrentDateTime.getYear());

            setProgress();
            mDateTitle.setText(mCurrentDateTime.format(DATETIME_FORMAT, Locale.getDefault()));
            // Updated last so refreshAdapters and the arrow handlers see the old value during this
            // call.
            currentPage = position;
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }

        private void refreshAdapters(int position) {

            ExtraWorkListViewAdapter current = mListAdapters.get(getCurrent(position));
            ExtraWorkListViewAdapter next = mListAdapters.get(getNext(position));
            ExtraWorkListViewAdapter previous = mListAdapters.get(getPrevious(position));

            // Equal positions mean no movement, so every slot is rebuilt from mCurrentDateTime
            // shifted by the slot's index.
            if (currentPage == position) { // init
                debug("currentPage == position");
                for (int i = 0; i < mListAdapters.size(); i++) {
                    ExtraWorkListViewAdapter adapter = mListAdapters.get(i);
                    DateTime dateTime = mCurrentDateTime.plus(0, i, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
                    adapter.setmClockings(getListViewData(mCurrentDateTime.getYear(), dateTime.getMonth()));
                }
            } else {
                boolean isRight;
                // Each selection is treated as a move of exactly one month, whatever the distance
                // between the positions.
                if (currentPage > position) {
                    debug("currentPage > position swipe left " + " currentPage = " + currentPage + " , position = " + position);
                    isRight = false;
                    mCurrentDateTime = mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
                } else {
                    debug("currentPage < position swipe right" + " currentPage = " + currentPage + " , position = " + position);
                    isRight = true;
                    mCurrentDateTime = mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
                }

                // Only the current slot and the one ahead are refilled: going from position 5 to
                // 6, slot 2 gets the new month, slot 3 the month after it, and slot 1 keeps the
                // month just left.
                if (isRight) {
                    current.setmClockings(getListViewData(mCurrentDateTime.getYear(), mCurrentDateTime.getMonth()));
                    next.setmClockings(getListViewData(mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay).getYear(), mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay).getMonth()));
                } else {
                    current.setmClockings(getListViewData(mCurrentDateTime.getYear(), mCurrentDateTime.getMonth()));
                    previous.setmClockings(getListViewData(mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay).getYear(), mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay).getMonth()));
                }
            }
        }

        public ArrayList<ExtraWorkListViewAdapter> getListAdapters() {
            return listAdapters;
        }

        public void setListAdapters(ArrayList<ExtraWorkListViewAdapter> listAdapters) {
            this.listAdapters = listAdapters;
        }
    }

    /**
     * Writes under the "zj" tag at info level; the DEBUG constant gates every call.
     */
    void debug(String msg) {

        if (DEBUG) Log.i(TAG, msg);

    }
}
