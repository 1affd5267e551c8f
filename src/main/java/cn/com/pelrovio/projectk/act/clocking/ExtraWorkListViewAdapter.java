/*
 * Renders each ClockingApply as one list row showing its time range, type, total hours, a
 * late-submission marker, the review status with the reviewer's name, any rejection reason and the
 * remark. getView inflates the row layout only when there is no view to recycle and caches the
 * row's child views in a Holder stored as the view tag. It then fills every field from the item at
 * that position. The backing list is held by reference and can be swapped with setmClockings.
 */
package cn.com.pelrovio.projectk.act.clocking;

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
	/**
	 * Pattern passed to DateTools.getFormatDate for both ends of the range, so month 03, day 05 at
	 * 14:30 would read 03-05 14:30.
	 */
	private final String MMddHHmm = "MM-dd HH:mm";
	private final int WORK_HOUR = 8;
	private Context mContext;
	private ArrayList<ClockingApply> mApplies;
	private int mFlag;
	public ExtraWorkListViewAdapter(Context context,ArrayList<ClockingApply> applies) {
		this.mContext = context;
		this.mApplies = applies;
	}
	public ExtraWorkListViewAdapter(Context context,ArrayList<ClockingApply> mApplies,int flag) {
		this.mContext = context;
		this.mApplies = mApplies;
		this.mFlag = flag;
	}

	@Override
	public int getCount() {
		return mApplies.size();
	}
	@Override
	public Object getItem(int position) {
		// Returns the ClockingApply itself, which getView casts back; position must lie in
		// 0..size-1 or ArrayList.get throws.
		return  mApplies.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View view, ViewGroup container) {
		Holder holder;
		// A null view means there is no row to recycle, so the layout is inflated and its children
		// are looked up once; recycled rows reuse the Holder from the tag and skip the lookups.
		if(view == null){
			view = LayoutInflater.from(mContext).inflate(R.layout.extra_work_list_item2, null);
			holder = new Holder();
			view.setTag(holder);
			holder.txtStatus =  (Button) view.findViewById(R.id.extra_work_list_item_status);
			holder.txtStatusDetail =  (TextView) view.findViewById(R.id.extra_work_list_item_status_detail);
			holder.txtStart = (TextView) view.findViewById(R.id.extra_work_list_item_starttime);
			holder.txtTotal = (TextView) view.findViewById(R.id.extra_work_list_item_total_time);
			holder.txtType = (TextView) view.findViewById(R.id.extra_work_list_item_type);
			holder.txtAfter = (TextView) view.findViewById(R.id.extra_work_list_item_apply_after);
			holder.txtReason = (TextView) view.findViewById(R.id.extra_work_list_item_reason);
			holder.txtRemark = (TextView) view.findViewById(R.id.extra_work_list_item_remark);
		
			
		}else{
			holder = (Holder) view.getTag();
		}
		ClockingApply apply =  (ClockingApply) getItem(position);
		// Start and end times are stored in seconds, and multiplying by 1000L turns them into long
		// milliseconds for formatting.
		holder.txtStart.setText("申请时间:"+DateTools.getFormatDate(apply.getAction_start_time()*1000L, MMddHHmm)+"至"+DateTools.getFormatDate(apply.getAction_end_time() * 1000L, MMddHHmm));
		holder.txtTotal.setText("总计时间:"+apply.getAction_run_time()+"小时");
		// Rows are recycled, so each branch sets the total's visibility explicitly and a total
		// hidden for an earlier row does not carry over; type id 5 gets a fixed label and no
		// total.
		if(apply.getAction_type_id() == 5){
			holder.txtType.setText("外勤申请");
			holder.txtTotal.setVisibility(View.GONE);
		}else{
			holder.txtType.setText(apply.getType_name());
			holder.txtTotal.setVisibility(View.VISIBLE);
		}
		// 提交时间晚于开始时间则显示补申请标记
		if (apply.getAction_type_id()== 1 && null != apply.getAdd_date()) {
			// Only type id 1 with an add date is checked. Seconds and nanoseconds are dropped
			// before comparing, so a submission at 09:00:45 becomes 09:00:00 and does not count as
			// later than a start at 09:00:00. The marker shows only when compareTo returns exactly
			// 1.
			DateTime add_date = new DateTime(apply.getAdd_date());
			DateTime newAdd_date = new DateTime(add_date.getYear(), add_date.getMonth(), add_date.getDay(), add_date.getHour(), add_date.getMinute(), 0, 0);
			if (newAdd_date.compareTo(CalendarHelper.convertTimeMillisToDateTime(apply.getAction_start_time()))== 1) {
				holder.txtAfter.setVisibility(View.VISIBLE);
			} else {
				holder.txtAfter.setVisibility(View.GONE);
			}
		} else {
			holder.txtAfter.setVisibility(View.GONE);
		}
		// Active values 0, 1 and 2 select the in-review, approved and rejected badge, and each
		// sets the button background, its text and a detail line. That line names getLeader, or
		// getPass_leader when the apply is approved.
		switch(apply.getActive()){
		case 0:
			holder.txtStatus.setBackgroundResource(R.drawable.button_blue_corner_xml);
			holder.txtStatus.setText("审核中");
			holder.txtStatusDetail.setText("申请状态:进入"+apply.getLeader()+"审核阶段");
			break;
		case 1:
			holder.txtStatus.setBackgroundResource(R.drawable.botton_tongyi);
			holder.txtStatus.setText("已通过");
			holder.txtStatusDetail.setText("申请状态:"+apply.getPass_leader()+"通过了你的申请");
			break;
		case 2:
			holder.txtStatus.setBackgroundResource(R.drawable.botton_jujue);
			holder.txtStatus.setText("未通过");
			holder.txtStatusDetail.setText("申请状态:"+apply.getLeader()+"拒绝了你的申请");
			break;
		}
	
		// A null or empty action content hides the rejection-reason line; otherwise the line is
		// shown with its prefix, set both ways because rows are recycled.
		if(apply.getAction_content() == null || apply.getAction_content().equals("")){
			holder.txtReason.setVisibility(View.GONE);
		}else{
			holder.txtReason.setVisibility(View.VISIBLE);
			holder.txtReason.setText("拒绝理由:"+apply.getAction_content());
		}
		holder.txtRemark.setText("备注理由:"+apply.getContent());
		
		return view;
	}
	/**
	 * Returns the same list the adapter reads, so changes made to it appear once
	 * notifyDataSetChanged is called.
	 */
	public ArrayList<ClockingApply> getmClockings() {
		return mApplies;
	}
	/**
	 * Replaces the backing list without calling notifyDataSetChanged; the list view shows the new
	 * items only after that is called.
	 */
	public void setmClockings(ArrayList<ClockingApply> applies) {
		this.mApplies = applies;
	}
	/**
	 * Per-row cache of child views, created with the row and kept in its tag.
	 */
	class Holder{
		Button txtStatus;
		TextView txtStatusDetail;
		TextView txtStart;
		TextView txtTotal;
		TextView txtType;
		TextView txtAfter;
		TextView txtReason;
		TextView txtRemark;
		
	}
	
}
