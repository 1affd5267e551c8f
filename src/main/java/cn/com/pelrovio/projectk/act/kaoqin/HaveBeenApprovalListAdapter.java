/*
 * Renders reviewed applications into have_been_approval_list_item rows, caching each row's views
 * in a Holder tag. getView labels each row by action_type_id and formats its time range, showing
 * only the date for type 3. It turns run hours into days for the total, using WORK_HOUR hours per
 * day. It maps action_active 0, 1 or 2 to a status button and text, and marks type 1 requests
 * submitted after their start time.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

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
	public interface SubmitCallBack{
		public void onRefresh();
	}
	private Context mContext;
	private ArrayList<ClockingApply> mApplies;
	/**
	 * Strftime-style pattern for android.text.format.Time.format, whereas MMdd is a pattern for
	 * DateTools.getFormatDate.
	 */
	private final String MMddHHmm = "%m-%d %H:%M";
	private final String MMdd = "MM-dd";
	private ApprovalDialog mApprovalDialog;
	private final int WORK_HOUR = 8;
	public HaveBeenApprovalListAdapter(Context context,
			ArrayList<ClockingApply> applies, SubmitCallBack callback) {
		super();
		this.mContext = context;
		this.mApplies = applies;
	}
	
	/**
	 * Logs under TAG only when DEBUG is true and the message is non-null.
	 */
	void debug(String str){
		if(DEBUG && str!=null)
			Log.i(TAG, str);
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
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.have_been_approval_list_item, null);
			holder = new Holder();
			holder.memberName = (TextView) convertView
					.findViewById(R.id.have_been_list_item_member);
			holder.typeName = (TextView) convertView
					.findViewById(R.id.have_been_list_item_type);
			holder.txtAfter = (TextView) convertView
					.findViewById(R.id.have_been_list_item_apply_after);
			holder.startTime = (TextView) convertView
					.findViewById(R.id.have_been_list_item_starttime);
			holder.totalTime = (TextView) convertView
					.findViewById(R.id.have_been_list_item_totaltime);
			holder.totalTimeWrapper = convertView
					.findViewById(R.id.have_been_list_item_totaltime_wrapper);
			holder.status = (TextView) convertView
					.findViewById(R.id.have_been_list_item_status);
			holder.btnStatus = (Button) convertView.findViewById(R.id.have_been_list_item_status_right);
			holder.remark = (TextView) convertView
					.findViewById(R.id.have_been_list_item_remark);
			convertView.setTag(holder);
		} else
			holder = (Holder) convertView.getTag();
		
		// Concatenating with an empty string makes a null member name display as the text "null"
		// instead of throwing.
		holder.memberName.setText(mApplies.get(position).getMember_name()+"");
		// Ids 1, 2 and 3 wrap type_name in a prefix label, and id 5 uses a fixed label; any other
		// id keeps the text left by a recycled row.
		if (mApplies.get(position).getAction_type_id() == 1)
			holder.typeName.setText("请假(" + mApplies.get(position).getType_name()
					+ ")");
		else if (mApplies.get(position).getAction_type_id() == 2)
			holder.typeName.setText("加班(" + mApplies.get(position).getType_name()
					+ ")");
		else if (mApplies.get(position).getAction_type_id() == 3) {
			holder.typeName.setText("补卡(" + mApplies.get(position).getType_name()
					+ ")");
		} else if (mApplies.get(position).getAction_type_id() == 5) {
			holder.typeName.setText("外勤");
		}
		// Type 3 shows only the start day and hides the total-time wrapper.
		if (mApplies.get(position).getAction_type_id() == 3) {
			holder.totalTimeWrapper.setVisibility(View.GONE);
			holder.startTime.setText(DateTools.getFormatDate(
					mApplies.get(position).getAction_start_time() * 1000L,
					MMdd) + "");
		} else {
			long start = mApplies.get(position)
					.getAction_start_time();
			long end = mApplies.get(position).getAction_end_time();
			// Time.set expects milliseconds, so the stored seconds are multiplied by 1000; start
			// and end are longs, so the product cannot overflow.
			Time time = new Time();
			time.set(start * 1000);
			String startTime = time.format(MMddHHmm);
			time.set(end * 1000);
			String endTime = time.format(MMddHHmm);
			holder.startTime.setText(startTime + "至" + endTime);
			if (mApplies.get(position).getAction_type_id() == 5) {
				holder.totalTimeWrapper.setVisibility(View.GONE);
			} else {
				holder.totalTimeWrapper.setVisibility(View.VISIBLE);
			}
			int action_run_time = Integer.valueOf(mApplies.get(position).getAction_run_time());
			// With leave_unit 1 the hours are split into days and leftover hours, so 13 gives
			// 1天5小时, 16 gives 2天 and 5 gives 5小时. Any other unit counts in half days: under 8
			// gives 半天, 12 gives 1天半 and 16 gives 2天. This also runs for type 5, whose total is
			// hidden.
			if(mApplies.get(position).getLeave_unit() == 1){
				if(action_run_time>= WORK_HOUR){
					holder.totalTime.setText(action_run_time/WORK_HOUR+"天"+(action_run_time%WORK_HOUR==0?"":(action_run_time%WORK_HOUR+"小时")));
				}else{
					holder.totalTime.setText(action_run_time+"小时");
				}
			}else{
				if(action_run_time< WORK_HOUR){
					holder.totalTime.setText("半天");
				}else{
					holder.totalTime.setText(action_run_time/WORK_HOUR+"天"+(action_run_time%WORK_HOUR==0?"":"半"));
				}
			}
		}
		// 0 is in progress with the current leader, 1 is approved, and 2 is rejected by the
		// leader; any other value leaves the button and status unchanged.
		switch ((mApplies.get(position).getAction_active())) {
		case 0:
			holder.btnStatus.setBackgroundResource(R.drawable.round_corner_blue_bg);
			holder.btnStatus.setText("处理中");
			holder.status.setText("进入" + mApplies.get(position).getLeader()
					+ "审批阶段");
			break;
		case 1:
			holder.btnStatus.setBackgroundResource(R.drawable.round_corner_green_bg);
			holder.btnStatus.setText("已通过");
			holder.status.setText("已审批通过");
			break;
		case 2:
			holder.btnStatus.setBackgroundResource(R.drawable.round_corner_orange_bg);
			holder.btnStatus.setText("已拒绝");
			holder.status
					.setText(mApplies.get(position).getLeader() + "拒绝了该申请");
			break;
		default:
			break;
		}
		
		holder.remark.setText(mApplies.get(position).getContent()+"");
		// The add date is cut to the minute and compared with the start time, and the marker shows
		// only for type 1 when the result is 1.
		if(mApplies.get(position).getAction_type_id()!=1 || mApplies.get(position).getAdd_date() == null){
			holder.txtAfter.setVisibility(View.GONE);
		}else{
			DateTime cur_second = new DateTime(mApplies.get(position).getAdd_date());
			DateTime add_second = new DateTime(cur_second.getYear(), cur_second.getMonth(), cur_second.getDay(), cur_second.getHour(), cur_second.getMinute(), 0, 0);
			DateTime start_time = CalendarHelper.convertTimeMillisToDateTime(mApplies.get(position).getAction_start_time());
			if(add_second.compareTo(start_time)==1){
				holder.txtAfter.setVisibility(View.VISIBLE);
			}else{
				holder.txtAfter.setVisibility(View.GONE);
			}
			
		}
		return convertView;
	}
	
	/**
	 * Holds views looked up once per inflated row; btnStatus is the Button that carries the status
	 * colour.
	 */
	class Holder {
		public TextView memberName, typeName, startTime, totalTime, status,
				remark,txtAfter;
		public Button btnStatus;
		public View totalTimeWrapper, statusWrapper;
	}
	/**
	 * Constant true, so debug always logs non-null messages.
	 */
	private static final boolean DEBUG = true;
	private static final String TAG = "zj";

}
