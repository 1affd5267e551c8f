/*
 * Shows an attendance summary in ten text views. setmOverview stores the value and renders it only
 * once the layout has been inflated. Day-and-hour values arrive as "a/b" strings and are split on
 * the slash. Null fields show a fixed placeholder. The progress and no-record helpers toggle views
 * and do nothing before onCreateView has run.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.domain.Overview;

public class OverviewDataFragment extends Fragment {
	/**
	 * Set by setPosition. Nothing shown here reads it.
	 */
	private int position;
	private View mProgress, mNoRecord;
	private View main;
	private TextView mWorkDayNum;
	private TextView mActualWorkDay;
	private TextView mExtraWorkHour;
	private TextView mLeaveHour;
	private TextView mRemainExchange;
	private TextView mRemainAnnual;
	private TextView mLateNum;
	private TextView mEarlyNum;
	private TextView mRealNoCheckNum;
	private TextView mNoCheckNum;

	private Overview mOverview;

	public Overview getmOverview() {
		return mOverview;
	}

	/**
	 * The value is always stored, but the views change only after onCreateView has set main. A
	 * null overview leaves the views as they were.
	 */
	public void setmOverview(Overview mOverview) {
		this.mOverview = mOverview;

		if (main != null) {
			if (mOverview == null)
				return;

			String workDay = mOverview.getWork_day();
			if (workDay == null)
				mWorkDayNum.setText("无数据");
			else
				mWorkDayNum.setText(Integer.valueOf(workDay) + "天");

			String actualWorkDay = mOverview.getActual_work_day();
			if (actualWorkDay == null)
				mActualWorkDay.setText("无数据");
			else {
				// The value must contain a slash, because index 1 is read. For example, "3/4"
				// shows 3 with the day suffix and 4 with the hour suffix. Text after a second
				// slash is dropped.
				String[] actualStrs = actualWorkDay.split("/");
				mActualWorkDay.setText(actualStrs[0] + "天" + actualStrs[1]
						+ "小时");
			}

			// Uses the same "a/b" split as above. The same rule applies to the leave, exchange and
			// annual fields below.
			String extraHour = mOverview.getExtra_work_time_total();
			if (extraHour == null)
				mExtraWorkHour.setText("无数据");
			else {
				String[] eHourStrs = extraHour.split("/");

				mExtraWorkHour.setText(eHourStrs[0] + "天" + eHourStrs[1]
						+ "小时");
			}

			String leaveHour = mOverview.getLeave_time_total();
			if (leaveHour == null)
				mLeaveHour.setText("无数据");
			else {
				String[] leaveHourStrs = leaveHour.split("/");

				mLeaveHour.setText(leaveHourStrs[0] + "天" + leaveHourStrs[1]
						+ "小时");
			}

			String exchangeTime = mOverview.getRemain_exchange_worktime();
			if (exchangeTime == null)
				mRemainExchange.setText("无数据");
			else {
				String[] rExchangeStrs = exchangeTime.split("/");

				mRemainExchange.setText(rExchangeStrs[0] + "天"
						+ rExchangeStrs[1] + "小时");
			}

			String remainAnnual = mOverview.getRemain_annual_leave();
			if (remainAnnual == null)
				mRemainAnnual.setText("无数据");
			else {
				String[] rAnnualStrs = remainAnnual.split("/");

				mRemainAnnual.setText(rAnnualStrs[0] + "天" + rAnnualStrs[1]
						+ "小时");
			}

			// The count fields are appended as given, with a suffix and no parsing.
			if (mOverview.getLate_num() == null)
				mLateNum.setText("无数据");
			else
				mLateNum.setText(mOverview.getLate_num() + "次");

			if (mOverview.getEarly_num() == null)
				mEarlyNum.setText("无数据");
			else
				mEarlyNum.setText(mOverview.getEarly_num() + "次");

			if (mOverview.getReal_no_checking_num() == null)
				mRealNoCheckNum.setText("无数据");
			else
				mRealNoCheckNum.setText(mOverview.getReal_no_checking_num()
						+ "次");

			if (mOverview.getNo_checking_num() == null)
				mNoCheckNum.setText("无数据");
			else
				mNoCheckNum.setText(mOverview.getNo_checking_num() + "次");

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Stored in a field because setmOverview uses it to tell whether the views exist yet.
		main = inflater.inflate(R.layout.overview_data_layout, container, false);

		mProgress = main.findViewById(R.id.overview_data_progress_wrapper);
		mNoRecord = main.findViewById(R.id.overview_data_nodata);

		mWorkDayNum = (TextView) main.findViewById(R.id.clocking_overview_data_work_day);
		mActualWorkDay = (TextView) main.findViewById(R.id.clocking_overview_data_actual_work_day);
		mExtraWorkHour = (TextView) main.findViewById(R.id.clocking_overview_data_extra_work_day);
		mLeaveHour = (TextView) main.findViewById(R.id.clocking_overview_data_leave_time_total);
		mRemainExchange = (TextView) main.findViewById(R.id.clocking_overview_data_remain_exchange_worktime);
		mRemainAnnual = (TextView) main.findViewById(R.id.clocking_overview_data_remain_annual_leave);
		mLateNum = (TextView) main.findViewById(R.id.clocking_overview_data_late_num);
		mEarlyNum = (TextView) main.findViewById(R.id.clocking_overview_data_early_num);
		mRealNoCheckNum = (TextView) main.findViewById(R.id.clocking_overview_data_real_no_checking_num);
		mNoCheckNum = (TextView) main.findViewById(R.id.clocking_overview_data_no_checking_num);

		return main;
	}

	/**
	 * Each show and hide helper checks for null, so calling it before onCreateView has no effect.
	 */
	public void showProgress() {
		if (mProgress != null)
			mProgress.setVisibility(View.VISIBLE);
	}

	public void hideProgress() {
		if (mProgress != null)
			mProgress.setVisibility(View.GONE);
	}

	public void showNoRecord() {
		if (mNoRecord != null)
			mNoRecord.setVisibility(View.VISIBLE);
	}

	public void hideNoRecord() {
		if (mNoRecord != null)
			mNoRecord.setVisibility(View.GONE);
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
