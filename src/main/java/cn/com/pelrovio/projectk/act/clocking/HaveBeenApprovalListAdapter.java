/*
 * Renders approval records as list rows. Each row shows the member, a type label chosen by action
 * type id, the time span, the total duration in days and hours or in half days, the approval
 * status, the remark and a late-submission marker. getView inflates the row only when there is no
 * view to recycle, caches its children in a Holder on the tag, and then reads every field again
 * from the ClockingApply at that position. Debug logging goes through debug, which is gated by the
 * DEBUG constant.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.content.Context;
import android.text.format.Time;
import android.util.Log;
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

public class HaveBeenApprovalListAdapter extends BaseAdapter{
	/**
	 * strftime-style pattern for android.text.format.Time.format, unlike MMdd below, which uses
	 * the letter pattern that DateTools.getFormatDate takes.
	 */
	private final String MMddHHmm = "%m-%d %H:%M";
	private final String MMdd = "MM-dd";
	/**
	 * Hours counted as one day when converting totals, so 16 hours is 2 days.
	 */
	private final int WORK_HOUR = 8;

	private static final String  TAG="zj";
	private static final boolean DEBUG=true;
	
	/**
	 * Logs at info level under TAG only while DEBUG is true, and skips null strings.
	 */
	void debug(String str){
		if(DEBUG)
			if(str != null)
				Log.i(TAG,str);
	}
	private Context mContext;
	private ArrayList<ClockingApply> mApplies;
	private ApprovalDialog mApprovalDialog;
	public HaveBeenApprovalListAdapter(Context context,ArrayList<ClockingApply> applies,SubmitCallBack callBack) {
		this.mContext = context;
		this.mApplies = applies;
	}
	
	@Override
	public int getCount() {
		return mApplies.size();
	}
	@Override
	public Object getItem(int position) {
		return  mApplies.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View view, ViewGroup container) {
		Holder holder;
		if(view == null){
			view = LayoutInflater.from(mContext).inflate(R.layout.have_been_approval_list_item, null);
			holder = new Holder();
			holder.memberName = (TextView) view.findViewById(R.id.have_been_list_item_member);
			holder.typeName = (TextView) view.findViewById(R.id.have_been_list_item_type);
			holder.txtAfter = (TextView) view.findViewById(R.id.have_been_list_item_apply_after);
			holder.startTime = (TextView) view.findViewById(R.id.have_been_list_item_starttime);
			holder.totalTime = (TextView) view.findViewById(R.id.have_been_list_item_totaltime);
			holder.totalTimeWrapper = view.findViewById(R.id.have_been_list_item_totaltime_wrapper);

			holder.status = (TextView) view.findViewById(R.id.have_been_list_item_status);
			holder.btnStatus = (Button) view.findViewById(R.id.have_been_list_item_status_right);

			holder.remark = (TextView) view.findViewById(R.id.have_been_list_item_remark);
			
			view.setTag(holder);
		}else{
			holder = (Holder) view.getTag();
		}
		
		holder.memberName.setText(""+mApplies.get(position).getMember_name());
		// Ids 1, 2 and 3 put their category label in front of the type name in parentheses; id 5
		// gets a fixed label without a type name.
		if(mApplies.get(position).getAction_type_id() == 1){
			holder.typeName.setText("请假("+mApplies.get(position).getType_name()+")");
		}else if(mApplies.get(position).getAction_type_id() == 2){
			holder.typeName.setText("加班("+mApplies.get(position).getType_name()+")");
		}else if(mApplies.get(position).getAction_type_id() == 3){
			holder.typeName.setText("补卡("+mApplies.get(position).getType_name()+")");
		}
		else if(mApplies.get(position).getAction_type_id() == 5){
			holder.typeName.setText("外勤");
		}
		// Type id 3 shows only the start date as month-day and hides the total, while every other
		// type shows a start-to-end range.
		if(mApplies.get(position).getAction_type_id() == 3){
			holder.totalTimeWrapper.setVisibility(View.GONE);
			holder.startTime.setText(""+(DateTools.getFormatDate(mApplies.get(position).getAction_start_time() * 1000L, MMdd)));
		}else{
			long startSeconds = mApplies.get(position).getAction_start_time();
			long endSeconds = mApplies.get(position).getAction_end_time();
			// A new Time uses the device's default time zone, so the range is shown in local time;
			// the same instance is reused for both ends.
			Time t = new Time();
			// startSeconds is a long holding seconds, so the product stays in long.
			t.set(startSeconds * 1000);
			String startTime = t.format(MMddHHmm);
			t.set(endSeconds * 1000);
			String endtime = t.format(MMddHHmm);
			holder.startTime.setText(startTime+"至"+endtime);
			if(mApplies.get(position).getAction_type_id() == 5){
				holder.totalTimeWrapper.setVisibility(View.GONE);
			}else{
				holder.totalTimeWrapper.setVisibility(View.VISIBLE);
			}
		
			// The total is computed for every type except id 3, including id 5, where its wrapper
			// is hidden.
			Integer totalTimeInt = Integer.valueOf(mApplies.get(position).getAction_run_time());
			// 1是按小时计,其他按半天计
			if(mApplies.get(position).getLeave_unit() == 1){
				// Hour units: 13 hours gives 1 day and 5 hours, 16 gives 2 days with the hour part
				// left off, and 5 stays 5 hours.
				if(totalTimeInt >= WORK_HOUR){
					holder.totalTime.setText((totalTimeInt/WORK_HOUR)+"天"+(totalTimeInt%WORK_HOUR == 0?"":(totalTimeInt%WORK_HOUR)+"小时"));
				}else{
					holder.totalTime.setText(""+totalTimeInt+"小时");
				}
			}else{
				// Half-day units: anything under 8 hours is a half day; otherwise whole days plus
				// a half for any remainder, so 10 or 12 hours both give 1 and a half days and 16
				// gives 2 days.
				if(totalTimeInt < (WORK_HOUR))
					holder.totalTime.setText("半天");
				else
					holder.totalTime.setText((totalTimeInt/WORK_HOUR)+"天"+(totalTimeInt%WORK_HOUR == 0?"":"半"));
			}
			}
		
		// Action active 0, 1 and 2 pick the in-progress, approved and rejected badge colour and
		// text; the in-progress and rejected cases name the leader in the status line.
		switch(mApplies.get(position).getAction_active()){
		case 0:
			holder.btnStatus.setBackgroundResource(R.drawable.round_corner_blue_bg);
			holder.btnStatus.setText("处理中");
			holder.status.setText("进入"+mApplies.get(position).getLeader()+"审批阶段");
			break;
		case 1:
			holder.btnStatus.setBackgroundResource(R.drawable.round_corner_green_bg);
			holder.btnStatus.setText("已通过");
			holder.status.setText("已审批通过");
			break;
		case 2:
			holder.btnStatus.setBackgroundResource(R.drawable.round_corner_orange_bg);
			holder.btnStatus.setText("已拒绝");
			holder.status.setText(mApplies.get(position).getLeader()+"拒绝了该申请");
			break;
		}
		
		holder.remark.setText(""+mApplies.get(position).getContent());
		// Same check as the other adapter: only type id 1 with an add date is checked, the add
		// date is cut to the minute, and the marker shows only when compareTo returns 1. Every
		// other case hides the marker, so recycled rows do not keep it.
		if (mApplies.get(position).getAction_type_id()== 1 && null != mApplies.get(position).getAdd_date()) {
			DateTime add_date = new DateTime(mApplies.get(position).getAdd_date());
			DateTime newAdd_date = new DateTime(add_date.getYear(), add_date.getMonth(), add_date.getDay(), add_date.getHour(), add_date.getMinute(), 0, 0);
			if (newAdd_date.compareTo(CalendarHelper.convertTimeMillisToDateTime(mApplies.get(position).getAction_start_time()))== 1) {
				holder.txtAfter.setVisibility(View.VISIBLE);
			} else {
				holder.txtAfter.setVisibility(View.GONE);
			}
		} else {
			holder.txtAfter.setVisibility(View.GONE);
		}
		return view;
	}
	/**
	 * Child views looked up once per inflated row and kept in its tag.
	 */
	class Holder{
		TextView memberName;
		TextView typeName;
		TextView startTime;
		TextView txtAfter;
		TextView totalTime;
		View totalTimeWrapper;

		Button btnStatus;
		TextView status;
		View statusWrapper;

		TextView remark;
	}
	
	/**
	 * Single-method callback type that the constructor accepts.
	 */
	public interface SubmitCallBack{
		public void onRefresh();
	}
	
}
