/*
 * Turns a list of ClockingApply records into rows of the extra_work_list_item2 layout, keeping
 * each row's child views in a Holder stored as the row's tag so recycled rows skip the lookups.
 * For each row, getView formats the start and end seconds as text, picks the type label and
 * total-time visibility from the action type id, and shows the "after" marker for type 1 when the
 * submission minute is later than the start. It also maps the active flag 0, 1 or 2 to a status
 * button style and detail text. getCount and getItem read mApplies directly, so the list must be
 * non-null. setmClockings only swaps the reference, and the list redraws when the adapter is
 * notified.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.domain.ClockingApply;
import cn.com.pelrovio.projectk.pubv.clender.CalendarHelper;
import cn.com.pelrovio.projectk.util.DateTools;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;

public class ExtraWorkListViewAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<ClockingApply> mApplies;
	/**
	 * Pattern passed to DateTools.getFormatDate, giving text of the form month-day hour:minute,
	 * such as 03-15 09:30.
	 */
	private final String MMddHHmm = "MM-dd HH:mm";
	private final int WORK_HOUR = 8;
	private int mFlag;
	/**
	 * This constructor leaves mFlag at its default of 0.
	 */
	public ExtraWorkListViewAdapter(Context context,
			ArrayList<ClockingApply> applies) {
		super();
		this.mContext = context;
		this.mApplies = applies;
	}
	public ExtraWorkListViewAdapter(Context context,ArrayList<ClockingApply> applies,int flag){
		super();
		this.mContext = context;
		this.mApplies = applies;
		mFlag = flag;
	}
	@Override
	public int getCount() {
		return mApplies.size();
	}

	@Override
	public Object getItem(int position) {
		return mApplies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Views are inflated and looked up only for a new row; a recycled row reuses the Holder
		// from its tag. Because of that reuse, each visibility below is set in both branches of
		// its condition, so no value carries over from the row the view showed before.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.extra_work_list_item2, null);
			convertView.setTag(holder);
			holder.txtStatus = (Button) convertView
					.findViewById(R.id.extra_work_list_item_status);
			holder.txtStatusDetail = (TextView) convertView
					.findViewById(R.id.extra_work_list_item_status_detail);
			holder.txtStart = (TextView) convertView
					.findViewById(R.id.extra_work_list_item_starttime);
			holder.txtTotal = (TextView) convertView
					.findViewById(R.id.extra_work_list_item_total_time);
			holder.txtType = (TextView) convertView
					.findViewById(R.id.extra_work_list_item_type);
			holder.txtAfter = (TextView) convertView
					.findViewById(R.id.extra_work_list_item_apply_after);
			holder.txtReason = (TextView) convertView
					.findViewById(R.id.extra_work_list_item_reason);
			holder.txtRemark = (TextView) convertView
					.findViewById(R.id.extra_work_list_item_remark);
		} else
			holder = (Holder) convertView.getTag();
		
		ClockingApply cb = (ClockingApply)getItem(position);
		// The stored times are seconds; multiplying by 1000L makes the product a long count of
		// milliseconds, which avoids int overflow.
		String startTime = DateTools.getFormatDate(
				cb.getAction_start_time() * 1000L, MMddHHmm);
		String endTime = DateTools.getFormatDate(cb.getAction_end_time() * 1000L,
				MMddHHmm);
		holder.txtStart.setText("申请时间:" + startTime + "至" + endTime);
		holder.txtTotal.setText("总计时间:" + cb.getAction_run_time() + "小时");
		// Type 5 gets a fixed label and hides the total time; every other type shows its type_name
		// and the total.
		if (cb.getAction_type_id() == 5) {
			holder.txtType.setText("外勤申请");
			holder.txtTotal.setVisibility(View.GONE);
		} else {
			holder.txtType.setText(cb.getType_name());
			holder.txtTotal.setVisibility(View.VISIBLE);
		}
		// Only type 1 records with an add_date can show the after marker. The add date is rebuilt
		// with seconds and nanoseconds set to zero, and a compareTo result of 1 against the start
		// counts as later.
		if (cb.getAction_type_id() == 1 && cb.getAdd_date() != null) {
			DateTime cur_second = new DateTime(cb.getAdd_date());
			DateTime add_second = new DateTime(cur_second.getYear(),
					cur_second.getMonth(), cur_second.getDay(),
					cur_second.getHour(), cur_second.getMinute(), 0, 0);
			DateTime start_time = CalendarHelper.convertTimeMillisToDateTime(cb
					.getAction_start_time());
			if (add_second.compareTo(start_time) == 1) {
				holder.txtAfter.setVisibility(View.VISIBLE);
			} else {
				holder.txtAfter.setVisibility(View.GONE);
			}

		} else {
			holder.txtAfter.setVisibility(View.GONE);
		}
		
		// 0 shows pending with the current leader, 1 shows passed with pass_leader, and 2 shows
		// rejected with the leader; any other value leaves the button and detail text unchanged.
		switch (cb.getActive()) {
		case 0:
			holder.txtStatus.setBackgroundResource(R.drawable.button_blue_corner_xml);
			holder.txtStatus.setText("审核中");
			holder.txtStatusDetail.setText("申请状态:进入" + cb.getLeader() + "审核阶段");
			break;
		case 1:
			holder.txtStatus.setBackgroundResource(R.drawable.botton_tongyi);
			holder.txtStatus.setText("已通过");
			holder.txtStatusDetail.setText("申请状态:" + cb.getPass_leader()
					+ "通过了你的申请");
			break;
		case 2:
			holder.txtStatus.setBackgroundResource(R.drawable.botton_jujue);
			holder.txtStatus.setText("未通过");
			holder.txtStatusDetail.setText("申请状态:" + cb.getLeader() + "拒绝了你的申请");
			break;
		default:
			
			break;
		}
		// The rejection reason row appears only when action_content is non-null and non-empty.
		if (cb.getAction_content() == null || cb.getAction_content().equals("")) {
			holder.txtReason.setVisibility(View.GONE);
		} else {
			holder.txtReason.setVisibility(View.VISIBLE);
			holder.txtReason.setText("拒绝理由:" + cb.getAction_content());
		}
		holder.txtRemark.setText("备注理由:"+cb.getContent());
		return convertView;
	}
	
	/**
	 * Caches the row's views once per inflated row; txtStatus is a Button, while the rest are
	 * TextViews.
	 */
	class Holder {
		public TextView txtType,txtStart,txtTotal,txtAfter,txtReason,txtRemark;
		public Button txtStatus;
		public TextView txtStatusDetail;
	}

	public ArrayList<ClockingApply> getmClockings() {
		return mApplies;
	}



	public void setmClockings(ArrayList<ClockingApply> applies) {
		this.mApplies = applies;
	}

}
