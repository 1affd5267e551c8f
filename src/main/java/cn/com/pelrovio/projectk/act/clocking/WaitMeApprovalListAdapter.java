/*
 * Renders the list of applications waiting for the current user's approval, and sends the
 * approver's decision to the server. getView turns each ClockingApply into a row showing the type,
 * a time range, a total duration, earlier approvers, the reason and a marker for leave applied
 * after it started. The agree and processing buttons call submit with status 1 or 2. The denied
 * button opens an ApprovalDialog whose confirm callback goes through confirmCallBack. A successful
 * submit and a confirmed dialog both end in SubmitCallBack.onRefresh, which the owner uses to
 * reload the list the adapter was built on.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.ClockingApply;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.clender.CalendarHelper;
import cn.com.pelrovio.projectk.util.DateTools;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WaitMeApprovalListAdapter extends BaseAdapter {

	/**
	 * Turns debug() logging under TAG on or off.
	 */
	private static final boolean DEBUG = true;
    private static final String TAG = "zj";
	private Context mContext;
	private ArrayList<ClockingApply> mApplies;
	private SubmitCallBack submitCallBack;
	/**
	 * The pattern with time formats the start and end of a range; the date-only one is used for
	 * type-3 rows.
	 */
	private final String MMddHHmm = "MM-dd HH:mm";
	private final String MMdd = "MM-dd";
	
	private ApprovalDialog mApprovalDialog;
	
	/**
	 * Hours in one day, used below to turn a run time in hours into days.
	 */
	private final int WORK_HOUR = 8;//一天8小时
	
	public WaitMeApprovalListAdapter(Context context, ArrayList<ClockingApply> applies, SubmitCallBack submitCallBack) {
		mContext = context;
		mApplies = applies;
		this.submitCallBack = submitCallBack;
        // The AQuery field is declared further down; it is created once here and shared by every
        // submit.
        mAQuery = new AQuery(mContext);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Each inflated row has its views looked up once and cached in a Holder in its tag;
		// recycled rows reuse that Holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.wait_me_approval_list_item, null);
			holder = new Holder();
			holder.memberName = (TextView)convertView.findViewById(R.id.wait_me_list_item_member);
			holder.typeName = (TextView)convertView.findViewById(R.id.wait_me_list_item_type);
			holder.txtAfter = (TextView)convertView.findViewById(R.id.wait_me_list_item_apply_after);
			holder.startTime = (TextView)convertView.findViewById(R.id.wait_me_list_item_starttime);
			holder.totalTime = (TextView)convertView.findViewById(R.id.wait_me_list_item_totaltime);
			holder.status = (TextView)convertView.findViewById(R.id.wait_me_list_item_status);
			holder.remark = (TextView)convertView.findViewById(R.id.wait_me_list_item_remark);
			holder.agree = (Button)convertView.findViewById(R.id.approval_agree);
			holder.processing = (Button)convertView.findViewById(R.id.approval_processing);
			holder.denied = (Button)convertView.findViewById(R.id.approval_denied);
			convertView.setTag(holder);
		} else {
			holder = (Holder)convertView.getTag();
		}
		holder.memberName.setText(mApplies.get(position).getMember_name());
		// Types 1 and 2 append the record's type name to their label; types 5 and 4 use a fixed
		// label; type 3 is labelled in the next block.
		if (mApplies.get(position).getAction_type_id() == 1) {
			holder.typeName.setText("申请类型:请假(" + mApplies.get(position).getType_name() + ")");
		}
		else if (mApplies.get(position).getAction_type_id() == 2) {
			holder.typeName.setText("申请类型:加班(" + mApplies.get(position).getType_name() + ")");
		}
		else if (mApplies.get(position).getAction_type_id() == 5) {
			holder.typeName.setText("申请类型:外勤");
		}
		else if (mApplies.get(position).getAction_type_id() == 4) {
			holder.typeName.setText("申请类型:出差");
		}
		
		if (mApplies.get(position).getAction_type_id() == 3) {
			holder.typeName.setText("申请类型:补卡(" + mApplies.get(position).getType_name() + ")");
			// Times are seconds multiplied by 1000L so the product is a long; for example,
			// 1,500,000,000 seconds times 1000 is far above the int maximum of 2,147,483,647.
			holder.startTime.setText("考勤时间:" + DateTools.getFormatDate(mApplies.get(position).getAction_start_time()*1000L, MMdd));
			holder.totalTime.setVisibility(View.GONE);
		}
		else {
			holder.startTime.setText("申请时间:" + DateTools.getFormatDate(mApplies.get(position).getAction_start_time()*1000L, MMddHHmm)
					+ "至" + DateTools.getFormatDate(mApplies.get(position).getAction_end_time()*1000L, MMddHHmm));
			// Type 5 hides the total, but the text below is still computed and set.
			if (mApplies.get(position).getAction_type_id() == 5) {
				holder.totalTime.setVisibility(View.GONE);
			}
			else {
				holder.totalTime.setVisibility(View.VISIBLE);
			}
			int runTime = Integer.valueOf(mApplies.get(position).getAction_run_time());
			// Leave unit 1 counts hours: 20 gives 2 days 4 hours, 16 gives 2 days, and 5 gives 5
			// hours.
			if (mApplies.get(position).getLeave_unit() == 1) {
				if (runTime >= WORK_HOUR) {
					holder.totalTime.setText("总计时间:" + runTime / WORK_HOUR 
							+ "天" + (runTime % WORK_HOUR == 0 ? "" : (runTime % WORK_HOUR) + "小时"));
				}
				else {
					holder.totalTime.setText("总计时间:" + runTime + "小时");
				}
			}
			else {
				// Other units count in half days: under 8 is half a day, 16 is 2 days, and any
				// remainder adds "half", so 12 and 20 become 1.5 and 2.5 days.
				if (runTime < WORK_HOUR) {
					holder.totalTime.setText("总计时间:" + "半天");
				}
				else {
					holder.totalTime.setText("总计时间:" + runTime / WORK_HOUR 
							+ "天" + (runTime % WORK_HOUR == 0 ? "" : "半"));
				}
			}
		}
		// The approval line appears only when pass_leader is non-empty; it names who has already
		// passed the application.
		if ((mApplies.get(position).getPass_leader() == null) || "".equals(mApplies.get(position).getPass_leader())) {
			holder.status.setVisibility(View.GONE);
		}
		else {
			holder.status.setVisibility(View.VISIBLE);
			holder.status.setText("审核流程:" + mApplies.get(position).getPass_leader() + 
					"通过了该申请");
		}
		holder.remark.setText("申请理由:" + mApplies.get(position).getContent());
		// Listeners are set again on every bind, so a recycled row acts on its current position,
		// which the final parameter captures.
		holder.agree.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submit(1, mApplies.get(position));
			}
		});
		holder.processing.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submit(2, mApplies.get(position));
			}
		});
		holder.denied.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Denying goes through a dialog; the same confirmCallBack is passed both to the
				// constructor and to the setter.
				ApprovalDialog dialog = new ApprovalDialog(mContext, mApplies.get(position), confirmCallBack);
				dialog.setConfirmCallBack(confirmCallBack);
				dialog.show();
			}
		});
		// Only type-1 rows can show the applied-after marker: the add date, cut down to whole
		// minutes, is compared with the converted start time, and the marker shows when compareTo
		// returns 1.
		if (mApplies.get(position).getAction_type_id() == 1) {
			if (mApplies.get(position).getAdd_date() != null) {
				DateTime dt = new DateTime(mApplies.get(position).getAdd_date());
				DateTime addDate = new DateTime(dt.getYear(), dt.getMonth(), dt.getDay(), dt.getHour(), dt.getMinute(), 0, 0);
	 			if (addDate.compareTo(CalendarHelper.convertTimeMillisToDateTime(mApplies.get(position).getAction_start_time())) == 1) {
	 				holder.txtAfter.setVisibility(View.VISIBLE);
	 			}
	 			else {
	 				holder.txtAfter.setVisibility(View.GONE);
	 			}
			}
 			else {
 				holder.txtAfter.setVisibility(View.GONE);
 			}
		}
		else {
			holder.txtAfter.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Forwards the dialog's refresh to the owner's SubmitCallBack, if there is one.
	 */
	ApprovalDialog.ConfirmCallBack confirmCallBack = new ApprovalDialog.ConfirmCallBack(){

		@Override
		public void refresh() {
			debug("adapter refresh");
			if (submitCallBack != null) {
				debug("submitCallBack != null onrefresh");
				submitCallBack.onRefresh();
			}
		}
		
	};
	
	@SuppressWarnings("unchecked")
	private void submit(final int status,final ClockingApply apply) {
		// Shows a blocking progress dialog, which the callback closes before it checks anything.
		ProgressBar_util.startProgressDialog(mContext);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(mContext));
		// Sends the record's action_id, the chosen status and a fixed source value of "3".
		params.put("action_id", apply.getAction_id());
		params.put("status", status);
		params.put("source", "3");
		mAQuery.ajax(HttpAddress.CLOCKING_APPROVAL,
				params, String.class, new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						ProgressBar_util.stopProgressDialog();
						debug("url = " + url);
						debug("status = " + status.getCode());
						debug("object = " + object);
						// Only HTTP 200 responses are parsed; any other status shows a
						// servers-busy toast. A null or empty 200 body does nothing.
						if (status.getCode() == 200) {
							try {
								if ((object != null) && !object.equals("")) {
									JSONObject jsonObject;
									try {
										jsonObject = new JSONObject(object);	
									} catch (JSONException e) {
										// the response may carry one leading character before the JSON body
										jsonObject = new JSONObject(object.substring(1));
									}
									if ((jsonObject.getString("code") != null) || !("".equals(jsonObject.getString("code")))) {
										// Code "0" shows a success toast and asks the owner to
										// refresh; any other code goes to ShowServiceMessage.
										if (jsonObject.getString("code").equals("0")) {
											Toast.makeText(mContext, "操作成功", Toast.LENGTH_LONG).show();
											if (submitCallBack != null) {
												submitCallBack.onRefresh();
											}
										} else {
											ShowServiceMessage.Show(mContext,
											jsonObject.getString("code"));
										}
									}
								}
							} catch (JSONException e) {
								// A body that still fails to parse is only logged; the user gets
								// no message.
								e.printStackTrace();
							}
						} else {
							Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_servers_busy), Toast.LENGTH_LONG).show();
						}
					}
				});
	}
	
	private AQuery mAQuery;
	private WaitMeApprovalListRefresh waitMeApprovalListRefresh;
	
	public void setWaitMeApprovalListRefresh (WaitMeApprovalListRefresh waitMeApprovalListRefresh) {
		this.waitMeApprovalListRefresh = waitMeApprovalListRefresh;
	}
	
	
	class Holder {
		TextView memberName;
		TextView typeName;
		TextView txtAfter;
		TextView startTime;
		TextView totalTime;
		TextView status;
		TextView remark;
		Button agree;
		Button processing;
		Button denied;
	}
	
	public interface SubmitCallBack {
		void onRefresh();
	}
	
	/**
	 * Replaces the callback given to the constructor; both refresh paths read this field when they
	 * fire.
	 */
	public void setSubmitCallBack(SubmitCallBack submitCallBack) {
		this.submitCallBack = submitCallBack;
	}
	
	private interface WaitMeApprovalListRefresh {
		public void onRefresh();
	}

	/**
	 * Logs only when DEBUG is on and the text is not null.
	 */
	void debug(String str) {
		if (DEBUG) {
			if (str != null) {
				Log.i(TAG, str);
			}
		}
	}
}
