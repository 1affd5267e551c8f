/*
 * Binds attendance applications awaiting the current user's approval to list rows and sends the
 * user's decisions to the server. Each row shows applicant, application type, time range, hours,
 * prior approver and reason, with agree, processing and deny buttons. Agree and processing post
 * status 1 or 2 directly through submit. Deny opens an ApprovalDialog whose confirmCallBack
 * forwards to the same SubmitCallBack. After a successful submit or a confirmed dialog, the
 * owner's onRefresh is called so it can reload mApplies; the adapter never changes that list
 * itself.
 */
package cn.com.pelrovio.projectk.act.kaoqin;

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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WaitMeApprovalListAdapter extends BaseAdapter
{
	private static final boolean DEBUG = true;
	private static final String TAG = "zj";

	private Context mContext;
	private ArrayList<ClockingApply> mApplies;
	private AQuery mAQuery;
	private SubmitCallBack submitCallBack;
	private ApprovalDialog mApprovalDialog;

	// 11-10 15:41
	private final String MMddHHmm = "MM-dd HH:mm";
	/**
	 * Date-only pattern, used for clock-correction rows that show a single day.
	 */
	private final String MMdd = "MM-dd";
	private final int WORK_HOUR = 8;
	private WaitMeApprovalListRefresh waitMeApprovalListRefresh;

	public WaitMeApprovalListAdapter(Context context , ArrayList<ClockingApply> applies , SubmitCallBack callBack)
	{
		mContext = context;
		mApplies = applies;
		submitCallBack = callBack;

		mAQuery = new AQuery(mContext);
	}

	/**
	 * Shows a blocking progress dialog, then posts token, action_id, status and source "3"; the
	 * callback always closes the dialog before checking the reply.
	 */
	private void submit(int status , final ClockingApply apply)
	{
		ProgressBar_util.startProgressDialog(mContext);
		Map<String , Object> params = new HashMap<String , Object>();
		params.put("token" , Login_util.getInstance().getToken(mContext));
		params.put("action_id" , apply.getAction_id());
		params.put("status" , status);
		params.put("source" , "3");
		mAQuery.ajax(HttpAddress.KAOQIN_APPROVAL , params , String.class , new AjaxCallback<String>() {
			@Override
			public void callback(String url , String object , AjaxStatus status)
			{
				ProgressBar_util.stopProgressDialog();
				debug("url = " + url);
				debug("status = " + status.getCode());
				debug("object = " + object);
				// Any HTTP code other than 200 shows the server-busy toast; a 200 with a null or
				// empty body returns without any message.
				if (status.getCode() == 200)
				{
					if (object == null || object.equals("")) { return; }
					JSONObject json;
					try
					{
						try
						{
							json = new JSONObject(object);
						}
						catch (JSONException e)
						{
							// Retries parsing without the first character, so one stray leading
							// character before the JSON is tolerated.
							json = new JSONObject(object.substring(1));
						}
						if (json.getString("code") != null || !"".equals(json.getString("code")))
						{
							// Codes are compared as strings: "0" shows a success toast and
							// triggers onRefresh, and any other code goes to ShowServiceMessage.
							if (json.getString("code").equals("0"))
							{
								Toast.makeText(mContext , "操作成功" , Toast.LENGTH_LONG).show();
								if (submitCallBack != null)
								{
									submitCallBack.onRefresh();
								}

							}
							else
							{
								ShowServiceMessage.Show(mContext , json.getString("code"));
							}
						}
					}
					catch (JSONException e)
					{
						// 可能返回的json格式错误
						e.printStackTrace();
					}
				}
				else
				{// 服务器繁忙
					Toast.makeText(mContext , mContext.getResources().getString(R.string.toast_servers_busy) , Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	void debug(String msg)
	{
		if (msg != null)
		{
			Log.i(TAG , msg);
		}
	}

	/**
	 * Shared by every deny dialog; once a dialog confirms, it asks the owner to reload through
	 * submitCallBack, if one is set.
	 */
	ApprovalDialog.ConfirmCallBack confirmCallBack = new ApprovalDialog.ConfirmCallBack()
	{

		@Override
		public void refresh()
		{

			debug("adapter refresh");
			if (submitCallBack != null)
			{
				debug("submitCallBack != null onrefresh");
				submitCallBack.onRefresh();
			}

		}
	};

	@Override
	public int getCount()
	{
		return mApplies.size();
	}

	@Override
	public Object getItem(int i)
	{
		return mApplies.get(i);
	}

	@Override
	public long getItemId(int i)
	{
		return i;
	}

	@Override
	public View getView(final int position , View v , ViewGroup viewGroup)
	{
		Holder holder;
		// Holder pattern: child views are looked up once per inflated row and cached in its tag,
		// and recycled rows reuse them.
		if (v == null)
		{
			v = LayoutInflater.from(mContext).inflate(R.layout.wait_me_approval_list_item , null);
			holder = new Holder();
			holder.memberName = (TextView) v.findViewById(R.id.wait_me_list_item_member);
			holder.typeName = (TextView) v.findViewById(R.id.wait_me_list_item_type);
			holder.txtAfter = (TextView) v.findViewById(R.id.wait_me_list_item_apply_after);
			holder.startTime = (TextView) v.findViewById(R.id.wait_me_list_item_starttime);
			holder.totalTime = (TextView) v.findViewById(R.id.wait_me_list_item_totaltime);
			holder.status = (TextView) v.findViewById(R.id.wait_me_list_item_status);
			holder.remark = (TextView) v.findViewById(R.id.wait_me_list_item_remark);
			holder.agree = (Button) v.findViewById(R.id.approval_agree);
			holder.processing = (Button) v.findViewById(R.id.approval_processing);
			holder.denied = (Button) v.findViewById(R.id.approval_denied);
			v.setTag(holder);
		}
		else
		{
			holder = (Holder) v.getTag();
		}
		holder.memberName.setText(mApplies.get(position).getMember_name());
		// Type ids select the label: 1 leave and 2 overtime include the subtype name, 5 is field
		// work, 4 is business trip; 3 is handled below together with its time layout.
		if (mApplies.get(position).getAction_type_id() == 1)
		{
			holder.typeName.setText("申请类型:请假(" + mApplies.get(position).getType_name() + ")");
		}
		else if (mApplies.get(position).getAction_type_id() == 2)
		{
			holder.typeName.setText("申请类型:加班(" + mApplies.get(position).getType_name() + ")");
		}
		else if (mApplies.get(position).getAction_type_id() == 5)
		{
			holder.typeName.setText("申请类型:外勤");
		}
		else if (mApplies.get(position).getAction_type_id() == 4)
		{
			holder.typeName.setText("申请类型:出差");
		}
		
		if (mApplies.get(position).getAction_type_id() == 3)
		{
			holder.typeName.setText("申请类型:补卡(" + mApplies.get(position).getType_name() + ")");
			// Start and end times are in seconds and are multiplied by 1000 (as long) into
			// milliseconds before formatting.
			holder.startTime.setText("考勤时间:"+DateTools.getFormatDate(mApplies.get(position).getAction_start_time() * 1000l, MMdd));
			// Visibility is set in both branches because a recycled row may still carry the state
			// of the row it showed before.
			holder.totalTime.setVisibility(View.GONE);
		}
		else
		{
			holder.startTime.setText("申请时间:"
					+ DateTools.getFormatDate(mApplies.get(position).getAction_start_time() * 1000l, MMddHHmm) + "至"
					+ DateTools.getFormatDate(mApplies.get(position).getAction_end_time() * 1000l, MMddHHmm));
			if (mApplies.get(position).getAction_type_id() == 5)
			{
				holder.totalTime.setVisibility(View.GONE);
			}
			else
			{
				holder.totalTime.setVisibility(View.VISIBLE);
			}
			// The run time is shown as hours.
			int hours = Integer.valueOf(mApplies.get(position).getAction_run_time());
			holder.totalTime.setText("总计时间:" + hours + "小时");
		}
		// The approval-flow line appears only when a previous approver name is present; null or
		// empty hides it.
		if (mApplies.get(position).getPass_leader() == null || "".equals(mApplies.get(position).getPass_leader()))
		{
			holder.status.setVisibility(View.GONE);
		}
		else
		{
			holder.status.setVisibility(View.VISIBLE);
			holder.status.setText("审核流程:" + mApplies.get(position).getPass_leader() + "通过了该申请");
		}
		holder.remark.setText("申请理由:\n" + mApplies.get(position).getContent());
		// Listeners are reassigned on every bind so that the captured position matches the row
		// currently shown in a recycled view.
		holder.agree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				submit(1 , mApplies.get(position));
			}
		});
		holder.processing.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				submit(2 , mApplies.get(position));
			}
		});
		holder.denied.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// The callback is given both in the constructor and through the setter.
				ApprovalDialog dialog = new ApprovalDialog(mContext , mApplies.get(position) , confirmCallBack);
				dialog.setConfirmCallBack(confirmCallBack);
				dialog.show();
			}
		});
		// leave applications submitted after their start time are marked
		if (mApplies.get(position).getAction_type_id() == 1 && mApplies.get(position).getAdd_date() != null)
		{
			String add_date = mApplies.get(position).getAdd_date();
			// The add date string is parsed by date4j, then rebuilt with seconds and nanoseconds
			// set to 0, so the comparison works at minute precision.
			DateTime add_datetiem = new DateTime(add_date);
			DateTime current_add_datetime = new DateTime(add_datetiem.getYear(), add_datetiem.getMonth(), add_datetiem.getDay(),add_datetiem.getHour(), add_datetiem.getMinute(), 0, 0);
			DateTime start_datetime = CalendarHelper.convertTimeMillisToDateTime(mApplies.get(position).getAction_start_time());
			// The marker appears only when compareTo returns 1, that is, when the minute-truncated
			// add time sorts after the application's start time.
			if(current_add_datetime.compareTo(start_datetime) == 1){
				holder.txtAfter.setVisibility(View.VISIBLE);
			}else{
				holder.txtAfter.setVisibility(View.GONE);
			}
		}else{
			// Marker hidden for every other type and when there is no add date, clearing it on
			// recycled rows.
			holder.txtAfter.setVisibility(View.GONE);
		}
		
		return v;
	}

	/**
	 * Replaces the callback given to the constructor; the shared confirmCallBack reads this field
	 * on each call, so it picks up the new one.
	 */
	public void setSubmitCallBack(SubmitCallBack submitCallBack)
	{
		this.submitCallBack = submitCallBack;
	}

	public interface SubmitCallBack
	{
		void onRefresh();
	}

	private interface WaitMeApprovalListRefresh
	{
		void onRefresh();
	}

	public void setWaitMeApprovalListRefresh(WaitMeApprovalListRefresh waitMeApprovalListRefresh)
	{
		this.waitMeApprovalListRefresh = waitMeApprovalListRefresh;
	}

	class Holder
	{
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

}
