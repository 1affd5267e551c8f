/*
 * Shows monthly clocking overviews in a four-slot pager that scrolls without end, one month per
 * page, for the member whose id is held by the host activity. Data is fetched a year at a time
 * from the server into mOverviews, and mYears records which years were requested, so a swipe into
 * a new year triggers one load. Each swipe or arrow tap goes through
 * MyPageChangeListener.onPageSelected, which moves mCurrentDateTime by one month, refills the slot
 * fragments next to the new page from mOverviews and updates the title. When a load returns,
 * refreshView refills all four slots and setProgress updates the progress and empty-state views of
 * the shown slot.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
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
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class OverviewFragment extends Fragment {
    /**
     * date4j pattern: four-digit year, a dash, then the month without a leading zero, followed by
     * the 月 character.
     */
    public static final String DATETIME_FORMAT = "YYYY-M月";
    private static final String TAG = "zj";
    private static final boolean DEBUG = true;
    /**
     * Slot count shared with OverviewViewPagerAdapter; getCurrent, getNext and getPrevious map
     * pager positions onto slots with modulo 4.
     */
    public static final int NUMBER_OF_PAGES = 4;
    /**
     * Overviews of every year loaded so far, mixed together; getOverviewData searches it by year
     * and month, and loadData replaces one year's entries at a time.
     */
    public ArrayList<Overview> mOverviews = new ArrayList<Overview>();
    private ClockingAct mClockingAct;
    private AQuery mAQuery;
    /**
     * Years already requested; loadData adds the year before the request is sent, so another swipe
     * into the same year while that request is pending does not send a second one.
     */
    public HashSet<Integer> mYears = new HashSet<Integer>();
    private OverviewViewPagerAdapter mViewPagerAdapter;
    private TextView mDateTitle;
    // Month currently shown
    private DateTime mCurrentDateTime;
    private InfiniteViewPager mViewPager;
    private InfinitePagerAdapter mInfinitePagerAdapter;
    private ImageView mLeftArrow, mRightArrow;
    /**
     * True from sending a request until its callback runs; setProgress shows the current slot's
     * progress view while it is set.
     */
    private boolean isRequest = false;
    /**
     * Last selected pager position, the base for the slot lookups in refreshView, refreshAdapters
     * and setProgress.
     */
    private int mCurrentPosition = InfiniteViewPager.OFFSET;
    private MyPageChangeListener myPageChangeListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.clocking_overview_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initVariable must run first, because the other init steps read mClockingAct and mAQuery.
        initVariable();
        initView();
        initData();
        initListener();
        // Registers the pager as an ignored view of the activity's menu, so that menu does not act
        // on touches on the pager.
        mClockingAct.menu.addIgnoredView(mAQuery.id(R.id.clocking_overview_viewPage).getView());
    }

    private void initVariable() {
        mClockingAct = (ClockingAct) getActivity();
        mAQuery = mClockingAct.mAQuery;
    }

    private void initView() {
        mViewPager = (InfiniteViewPager) mClockingAct.findViewById(R.id.clocking_overview_viewPage);
        mLeftArrow = (ImageView) mClockingAct.findViewById(R.id.clocking_overview_left_arrow);
        mRightArrow = (ImageView) mClockingAct.findViewById(R.id.clocking_overview_right_arrow);
        mDateTitle = (TextView) mClockingAct.findViewById(R.id.clocking_overview_date_title);
    }

    private void initData() {
        mCurrentDateTime = DateTime.today(TimeZone.getDefault());
        mDateTitle.setText(mCurrentDateTime.format(DATETIME_FORMAT, Locale.getDefault()));
        initListView();
        // The first request covers the whole current year for the member id stored on the
        // activity.
        loadData(mClockingAct.mCurrentMemberId, mCurrentDateTime.getYear());
    }

    private void initListView() {
        mViewPagerAdapter = new OverviewViewPagerAdapter(getChildFragmentManager());
        // Wraps the four-slot adapter; pager positions start at InfiniteViewPager.OFFSET and are
        // reduced to a slot with modulo NUMBER_OF_PAGES.
        mInfinitePagerAdapter = new InfinitePagerAdapter(mViewPagerAdapter);
        mViewPager.setAdapter(mInfinitePagerAdapter);
    }

    private void initListener() {
        myPageChangeListener = new MyPageChangeListener();
        mViewPager.setOnPageChangeListener(myPageChangeListener);
        mLeftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Arrows move one page from the last selected position; the animated change ends
                // in onPageSelected like a swipe, and that is where the month changes.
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

    private int getNext(int position) {
        return (position + 1) % NUMBER_OF_PAGES;
    }

    private int getPrevious(int position) {
        // Adding NUMBER_OF_PAGES - 1 instead of subtracting 1 keeps the result non-negative:
        // position 0 gives (0 + 3) % 4 = 3.
        return (position + (NUMBER_OF_PAGES - 1)) % NUMBER_OF_PAGES;
    }

    /**
     * Refills all four slots around the current page after data arrives. For position 5 the slots
     * are current 1, next 2, the one after 3 and previous 0, so each of the four fragments gets
     * one month.
     */
    private void refreshView() {
        OverviewDataFragment currentDataFragment = (OverviewDataFragment) mViewPagerAdapter
                .getItem(getCurrent(mCurrentPosition));
        OverviewDataFragment nextDataFragment = (OverviewDataFragment) mViewPagerAdapter.getItem(getNext(mCurrentPosition));
        OverviewDataFragment previousDataFragment = (OverviewDataFragment) mViewPagerAdapter
                .getItem(getPrevious(mCurrentPosition));
        OverviewDataFragment nextOneFragment = (OverviewDataFragment) mViewPagerAdapter.getItem(getNext(getNext(mCurrentPosition)));
        // DayOverflow.LastDay clamps to the last day of the target month, so adding a month to the
        // 31st lands in the following month instead of skipping one; a month absent from
        // mOverviews gives its slot a null overview.
        DateTime nextDateTime = mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
        DateTime nextOneDateTime = nextDateTime.plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
        DateTime previousDateTime = mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
        Overview currentOverview = getOverviewData(mCurrentDateTime.getYear(), mCurrentDateTime.getMonth());
        Overview nextOverview = getOverviewData(nextDateTime.getYear(), nextDateTime.getMonth());
        Overview nextOneOverview = getOverviewData(nextOneDateTime.getYear(), nextOneDateTime.getMonth());
        Overview previousOverview = getOverviewData(previousDateTime.getYear(), previousDateTime.getMonth());
        currentDataFragment.setmOverview(currentOverview);
        nextDataFragment.setmOverview(nextOverview);
        previousDataFragment.setmOverview(previousOverview);
        nextOneFragment.setmOverview(nextOneOverview);
    }

    void debug(String info) {
        if (DEBUG) {
            Log.i(TAG, info);
        }
    }

    /**
     * Turns page selections into month changes; currentPage holds the previously selected position
     * and is compared with the new one to tell the direction.
     */
    class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        public int currentPage = InfiniteViewPager.OFFSET;
        private ArrayList<ExtraWorkListViewAdapter> listAdapters;

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Set before refreshAdapters so its slot lookups are relative to the newly selected
            // page.
            mCurrentPosition = position;
            debug("approvedFragment onPageSelected");
            refreshAdapters(position);
            debug("years ----> " + mYears.toString());
            // mCurrentDateTime has already moved by a month here, so crossing into a year not yet
            // requested starts a load for that year.
            if (!mYears.contains(mCurrentDateTime.getYear())) {
                loadData(mClockingAct.mCurrentMemberId, mCurrentDateTime.getYear());
            }
            // Shows the new slot's progress or empty-state view, which depends on the data just
            // assigned.
            setProgress();
            mDateTitle.setText(mCurrentDateTime.format(DATETIME_FORMAT, Locale.getDefault()));
            // Updated last, because refreshAdapters needs the previous position to work out the
            // direction.
            currentPage = position;

        }

        private void refreshAdapters(int position) {
            OverviewDataFragment currentDataFragment = (OverviewDataFragment) mViewPagerAdapter
                    .getItem(getCurrent(mCurrentPosition));
            OverviewDataFragment nextDataFragment = (OverviewDataFragment) mViewPagerAdapter
                    .getItem(getNext(mCurrentPosition));
            OverviewDataFragment previousDataFragment = (OverviewDataFragment) mViewPagerAdapter
                    .getItem(getPrevious(mCurrentPosition));

            if (currentPage == position) {
                debug("currentPage == position");
            } else if (currentPage > position) {
                // A lower position means a move back: step one month earlier, then give the
                // current slot and the slot before it their months. The slot after the new page is
                // the one just left, so it already holds the following month.
                debug("currentPage > position swipe left  currentPage = " + currentPage + " , position = " + position);
                mCurrentDateTime = mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
                Overview currentOverview = getOverviewData(mCurrentDateTime.getYear(), mCurrentDateTime.getMonth());
                Overview previousOverview = getOverviewData(
                        mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay).getYear(),
                        mCurrentDateTime.minus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay).getMonth());

                currentDataFragment.setmOverview(currentOverview);
                previousDataFragment.setmOverview(previousOverview);
            } else if (currentPage < position) {
                // A higher position means a move forward, handled the mirrored way: one month
                // later, then the current and next slots are refilled.
                debug("currentPage < position swipe right currentPage = " + currentPage + " , position = " + position);
                mCurrentDateTime = mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
                Overview currentOverview = getOverviewData(mCurrentDateTime.getYear(), mCurrentDateTime.getMonth());
                Overview nextOverview = getOverviewData(
                        mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay).getYear(),
                        mCurrentDateTime.plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay).getMonth());
                currentDataFragment.setmOverview(currentOverview);
                nextDataFragment.setmOverview(nextOverview);
            }

        }

    }

    public int getCurrent(int position) {
        return position % NUMBER_OF_PAGES;
    }

    /**
     * Linear search that returns the first match; a year loaded again replaces its earlier entries,
     * so the latest data is found. Returns null when the month is absent or nothing is loaded.
     */
    public Overview getOverviewData(int year, int month) {
        if (mOverviews == null || mOverviews.size() == 0)
            return null;
        for (Overview overview : mOverviews) {
            if (overview.getStatistics_year() == year && overview.getStatistics_month() == month) {
                return overview;
            }
        }
        return null;
    }

    /**
     * Reloads the year of the month currently shown, for the given member.
     */
    public void loadData(int memberId) {
        loadData(memberId, mCurrentDateTime.getYear());
    }

    /**
     * Requests one year of overviews and stores the member id on the activity, where
     * onPageSelected reads it for later loads.
     */
    public void loadData(int memberId, final int year) {
        isRequest = true;
        mClockingAct.mCurrentMemberId = memberId;
        mYears.add(year);
        HashMap<String, Object> params = new HashMap<String, Object>();
        // A member id of 0 sends no member_id parameter.
        if (mClockingAct.mCurrentMemberId != 0) {
            params.put("member_id", mClockingAct.mCurrentMemberId);
            debug("params.put member_id = " + mClockingAct.mCurrentMemberId);
        }
        params.put("token", Login_util.getInstance().getToken(getActivity()));
        params.put("year", year);
        params.put("source", "3");
        debug("year=" + year);
        debug("ajax");
        mAQuery.ajax(HttpAddress.CLOCKING_OVERVIEW, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                isRequest = false;
                debug("url = " + url);
                debug("status = " + status.getCode());
                debug("object = " + object);
                try {
                    if (status.getCode() == 200) {
                        JSONObject job = null;
                        // A body that fails to parse is parsed again without its first character;
                        // if that also fails, the JSONException reaches the outer catch and only
                        // setProgress runs.
                        try {
                            job = new JSONObject(object);
                        } catch (JSONException e) {
                            job = new JSONObject(object.substring(1));
                            e.printStackTrace();
                        }
                        if (job != null && "0".equals(job.getString("code"))) {
                            debug("code = 0");
                            String jsonStr = job.getString("data");
                            // An empty data string leaves mOverviews and the slots untouched.
                            if (jsonStr != null && !jsonStr.equals("")) {
                                debug("jsonStr != null");
                                ArrayList<Overview> data = Overview.json2List(jsonStr);
                                // Removes this year's old entries, walking backwards so that a
                                // removal does not shift the entries still to be checked.
                                for (int i = mOverviews.size() - 1; i >= 0; i--) {
                                    if (mOverviews.get(i).getStatistics_year() == year) {
                                        mOverviews.remove(i);
                                    }
                                }
                                if (data != null && data.size() != 0) {
                                    debug("data.size = " + data.size());
                                    // Appended after this year's old entries are removed.
                                    mOverviews.addAll(data);
                                }
                                refreshView();
                            }
                        } else {
                            if (job != null) {
                                ShowServiceMessage.Show(mClockingAct, job.getString("code"));
                            }
                        }
                    } else {
                        // Any status other than 200 shows a toast and keeps mOverviews as it was.
                        Toast.makeText(mClockingAct, "概况记录" + mClockingAct.getResources().getString(R.string.toast_service_nodata),
                                Toast.LENGTH_LONG).show();
                    }
                } catch (Resources.NotFoundException e1) {
                    e1.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after every response, including parse failures, so the progress view is
                // hidden now that isRequest is false.
                setProgress();
            }
        });
    }

    /**
     * Updates only the shown slot: its progress view appears while a request is pending, and its
     * empty-state view while it has no overview.
     */
    public void setProgress() {
        int currentIndex = getCurrent(mCurrentPosition);
        OverviewDataFragment dataFragment = (OverviewDataFragment) mViewPagerAdapter.getItem(currentIndex);
        if (isRequest) {
            dataFragment.showProgress();
        } else {
            dataFragment.hideProgress();
        }
        if (dataFragment.getmOverview() == null) {
            dataFragment.showNoRecord();
        } else {
            dataFragment.hideNoRecord();
        }
    }
}
