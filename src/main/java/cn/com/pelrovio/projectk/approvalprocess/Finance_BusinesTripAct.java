/*
 * Shows and submits a business-trip expense form in one of two modes, chosen by an intent extra: a
 * travel-expense reimbursement (差旅费报销) or a travel-expense advance (差旅费预支). initWidget relabels
 * shared fields for the mode and makes the title's right button submit the form. setContent then
 * either draws an audit process still in progress, or fills the form from an already-audited
 * record and turns that button into an approve/reject/return action. Time fields go through one
 * shared DateTimePicker that checks start against end. submitData checks the inputs, builds the
 * request map and posts it with AQuery.
 */
package cn.com.pelrovio.projectk.approvalprocess;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.pelrovio.mobileoffice.act.R;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.dialog.DateTimePicker;
import cn.com.pelrovio.projectk.pubv.dialog.ListItemDialog;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Finance_BusinesTripAct extends FinanceBaseAct {

	/**
	 * Intent extra key for the form mode; when the extra is absent, the form runs in reimbursement
	 * mode (BUSINESSTRIP).
	 */
	public static final String BUSINESSTRIPTYPE="bussinesstriptype";
	public static final int BUSINESSTRIP=0;
	public static final int BUSINESSTRIP_PREVIEW=1;
	
	/**
	 * Both dialogs are built on first use and kept for reuse: listDialog offers traffic modes,
	 * auditDialog offers audit decisions.
	 */
	private ListItemDialog listDialog;
	private ListItemDialog auditDialog;
	private AQuery mAq;
	private ImageView titleRight;
	private DateTimePicker mDateTimePicker;
	
	/**
	 * These constants are used both as keys when reading a saved record's JSON content and as
	 * parameter names in the submit request.
	 */
	private final String address="address";
	private final String action_start_time="action_start_time";
	private final String action_end_time="action_end_time";
	private final String advance_money="advance_money";
	private final String traffic_money="traffic_money";
	private final String traffic_way="traffic_way";
	private final String stay_money="stay_money";
	private final String catering_money="catering_money";
	private final String content="content";
	private final String count_money="count_money";
	private final String other_money="other_money";
	/**
	 * Id of the time field that opened the picker; onclick sets it before the dialog shows so the
	 * shared positive-button listener knows which field to fill and check.
	 */
	private int CurrentTimeSelectID=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.approvalprocess_finance_businesstrip);
		super.onCreate(savedInstanceState);
		
		mAq=new AQuery(this);
		
		// Must run before setContent, because setContent changes the titleRight view that
		// initWidget looks up.
		initWidget();
		try {
			setContent();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDetialSendBack(JSONObject json) {
	
	}

	private void initWidget() {
		if(getIntent().getIntExtra(BUSINESSTRIPTYPE, BUSINESSTRIP)==BUSINESSTRIP_PREVIEW){
			//设置标题
			((EditText)findViewById(R.id.title_edi_text)).setText("差旅费预支");
			// Reaches the label by position (first child of the first child of the traffic
			// layout), so changing that layout's nesting breaks this cast chain.
			TextView textView=(TextView) ((LinearLayout)((RelativeLayout)findViewById(R.id.businesstrip_edt_trafficlay)).getChildAt(0)).getChildAt(0);
			textView.setText("交通方式:");
			
			// In advance mode the "other fee" field holds the advance amount, and the total-fee
			// text view holds the chosen traffic mode.
			mAq.id(R.id.businesstrip_txt_otherfee).text("预支金额(￥):");
		}else{
			((EditText)findViewById(R.id.title_edi_text)).setText("差旅费报销");
			setTitle("差旅费报销");
			mAq.id(R.id.businesstrip_edt_otherfee).getEditText().setHint("请在备注注明费用事项");
		}
		
		// Defaults the right title button to submitting; setContent rebinds it when an audited
		// record is shown.
		titleRight=(ImageView) findViewById(R.id.title_right);
		titleRight.setImageResource(R.drawable.button_ensure_xml);
		titleRight.setVisibility(View.VISIBLE);
		titleRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitData();
			}
		});
		
		
		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void setContent() throws JSONException{
		ApvProcessListBean bean_process = getApvProcessListBean();
		ApvStatueBean bean_statue = getApvStatueBean();
		// If a process bean is present it takes precedence over a status bean.
		if (bean_process != null) {//进行中的审核流程
			JSONObject jsb_process = new JSONObject(
					bean_process.getCurrent_audit_process());
			List<String> temp= new ArrayList<String>();
			for (String key_str : bean_process.getCurrent_audit_process_key()) {
				// Each entry is the key followed directly by its value, with no separator.
				temp.add(key_str + jsb_process.getString(key_str));
			}
			SetProcess.setProcess(mAq, getActivity(), 0, temp,false);
		}
		else if (bean_statue != null) {//审核过的流程
			// An audited record is read-only here; the right button appears only when the caller
			// passes isReplyable as true.
			if(getIntent().getBooleanExtra("isReplyable", false)) titleRight.setVisibility(View.VISIBLE);
			else titleRight.setVisibility(View.INVISIBLE);
			titleRight.setImageResource(R.drawable.icon_fanhui_white);
			titleRight.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					if(auditDialog==null){
						auditDialog=new ListItemDialog(getActivity());
						auditDialog.setNoTitle();
						auditDialog.setItems(new String[]{"同意","拒绝","退回"},new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View itemView,
									int position, long id) {
								// Maps list positions 0, 1 and 2 (agree, reject, return) to
								// decision codes 1, 2 and 3; flow_id defaults to 0 when absent.
								ApproveProcessDo.audit_do(getActivity(), position+1, getIntent().getIntExtra("flow_id", 0),new ApproveProcessDo.CallBack() {
									
									@Override
									public void callback() {
										// On a completed audit, RESULT_OK is returned to the
										// caller and this screen closes.
										setResult(RESULT_OK);
										finish();
									}
								});
								auditDialog.dismiss();
							}
						});
					}
					auditDialog.show();
				}
			});
			
			// getString throws JSONException if a key is missing; that ends setContent and leaves
			// the process view undrawn.
			JSONObject temp_statue = new JSONObject(bean_statue.getContent());
			
			mAq.id(R.id.businesstrip_edt_address).text(temp_statue.getString(address));
			mAq.id(R.id.businesstrip_edt_starttime).text(temp_statue.getString(action_start_time));
			mAq.id(R.id.businesstrip_edt_endtime).text(temp_statue.getString(action_end_time));
			mAq.id(R.id.businesstrip_edt_trafficfee).text(temp_statue.getString(traffic_money));
			mAq.id(R.id.businesstrip_edt_sleepfee).text(temp_statue.getString(stay_money));
			mAq.id(R.id.businesstrip_edt_eatfee).text(temp_statue.getString(catering_money));
			mAq.id(R.id.finance_remark).text(temp_statue.getString(content));
			
			// The same two views show different record keys depending on mode, mirroring the
			// relabeling in initWidget.
			if(getIntent().getIntExtra(BUSINESSTRIPTYPE, BUSINESSTRIP)==BUSINESSTRIP_PREVIEW){
				mAq.id(R.id.businesstrip_edt_otherfee).text(temp_statue.getString(advance_money));
				mAq.id(R.id.businesstrip_txt_totalfee).text(temp_statue.getString(traffic_way));
			}else{
				mAq.id(R.id.businesstrip_edt_otherfee).text(temp_statue.getString(other_money));
				mAq.id(R.id.businesstrip_txt_totalfee).text(temp_statue.getString(count_money));
			}
			
			JSONObject jsb_statue = new JSONObject(
					bean_statue.getCurrent_audit_process());
			List<String> temp= new ArrayList<String>();
			for (String key_str : bean_statue.getCurrent_audit_process_key()) {
				temp.add(key_str + jsb_statue.getString(key_str));
			}
			SetProcess.setProcess(mAq, getActivity(), bean_statue.getAudit_level(), temp,true);
		}
	}
	/**
	 * 监听点击事件
	 * @param view
	 */
	public void onclick(View view) {
		// Stored for every click, including the traffic layout, but the picker listener only acts
		// on the two time-field ids.
		CurrentTimeSelectID=view.getId();
		switch (view.getId()) {
		case R.id.businesstrip_edt_starttime:
			showTimeDialog();

			break;
		case R.id.businesstrip_edt_endtime:
			showTimeDialog();

			break;
		case R.id.businesstrip_edt_trafficlay:
			if(listDialog==null){
				listDialog=new ListItemDialog(this);
				listDialog.setNoTitle();
				listDialog.setItems(new String[]{"飞机","火车","其他"},new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// In advance mode, the chosen traffic mode's text goes into the total-fee
						// view, which submitData later sends as traffic_way.
						mAq.id(R.id.businesstrip_txt_totalfee).text(""+listDialog.getItem(position).toString());
						listDialog.dismiss();
					}
				});
			}
			if(getIntent().getIntExtra(BUSINESSTRIPTYPE, BUSINESSTRIP)==BUSINESSTRIP_PREVIEW){
				listDialog.show();
			}else{
				// In reimbursement mode, tapping the traffic row recomputes the total from the
				// four fee fields, for example 300 + 120 + 80 + 0 = 500; getFees may clear
				// non-integer fields first.
				int fees[]=getFees();
				int sum_fees=fees[0]+fees[1]+fees[2]+fees[3];
				mAq.id(R.id.businesstrip_txt_totalfee).text(""+sum_fees);
			}
			
			break;
		}
	}
	/**
	 * 显示时间选择对话框
	 */
	private void showTimeDialog(){
		if(mDateTimePicker==null){
			mDateTimePicker = new DateTimePicker(Finance_BusinesTripAct.this, mPositivelistener, true);
		}
		mDateTimePicker.show();
	}
	DateTimePicker.OnPositiveButtonClickListener mPositivelistener=new DateTimePicker.OnPositiveButtonClickListener() {
		
		@Override
		public void onStartDatePositiveClick(DatePicker StartDatePicker,
				TimePicker StartTimePicker) {
			int syear = StartDatePicker.getYear();
			// DatePicker months are zero-based, while date4j expects 1 to 12.
			int smonth = StartDatePicker.getMonth() + 1;
			int sday = StartDatePicker.getDayOfMonth();
			int shour = StartTimePicker.getCurrentHour();
			int smin = StartTimePicker.getCurrentMinute();
			DateTime select_date = new DateTime(syear, smonth, sday, shour, smin,
					0, 0);
			
			// The field text has the form year-month-day hour:minute; the time checks below parse
			// it back by appending ":00" for seconds.
			String current_time = select_date.format("YYYY-MM-DD hh:mm",
					Locale.getDefault());
			
			if (CurrentTimeSelectID==R.id.businesstrip_edt_starttime) {
				String end_time=mAq.id(R.id.businesstrip_edt_endtime).getText().toString();
				if (!end_time.equals("")) {
					DateTime time_end = new DateTime(end_time+":00");
					// day, hour and minute only decide within the same year
					if (time_end.getYear().intValue()<select_date.getYear().intValue() ||
							(time_end.getYear().intValue()==select_date.getYear().intValue()&&(
							time_end.getDayOfYear().intValue()<select_date.getDayOfYear().intValue()||
							(time_end.getDayOfYear().intValue()==select_date.getDayOfYear().intValue()&&time_end.getHour().intValue()<select_date.getHour().intValue())||
							(time_end.getDayOfYear().intValue()==select_date.getDayOfYear().intValue()&&time_end.getHour().intValue()==select_date.getHour().intValue()&&time_end.getMinute().intValue()<select_date.getMinute().intValue())))) {
						
						// Compares by year, then day of year, then hour, then minute. For example,
						// an end at day 61 10:15 against a start at day 61 10:30 matches on year,
						// day and hour, and 15 < 30, so the toast shows and nothing is written.
						// Equal times pass.
						Toast.makeText(getActivity(), "开始时间大于结束时间！", Toast.LENGTH_SHORT).show();
						return;
					}

				}
			}
			else if (CurrentTimeSelectID==R.id.businesstrip_edt_endtime) {
				String start_time=mAq.id(R.id.businesstrip_edt_starttime).getText().toString();
				if (!start_time.equals("")) {
					// Mirrors the start-time check from the other side: a start later than the
					// newly picked end is refused.
					DateTime time_start = new DateTime(start_time+":00");
					// day, hour and minute only decide within the same year
					if (time_start.getYear().intValue()>select_date.getYear().intValue() ||
							(time_start.getYear().intValue()==select_date.getYear().intValue()&&(
							time_start.getDayOfYear().intValue()>select_date.getDayOfYear().intValue()||
							(time_start.getDayOfYear().intValue()==select_date.getDayOfYear().intValue()&&time_start.getHour().intValue()>select_date.getHour().intValue())||
							(time_start.getDayOfYear().intValue()==select_date.getDayOfYear().intValue()&&time_start.getHour().intValue()==select_date.getHour().intValue()&&time_start.getMinute().intValue()>select_date.getMinute().intValue())))) {
						
						Toast.makeText(getActivity(), "结束时间小于开始时间！", Toast.LENGTH_SHORT).show();
						return;
					}

				}
			}
			// Reached only when no ordering check returned, so a refused pick leaves the field
			// unchanged.
			mAq.id(CurrentTimeSelectID).text(current_time);
		}
	};
	
	/**
	 * 提交差旅费审批
	 */
	private void submitData(){
		String address_s=mAq.id(R.id.businesstrip_edt_address).getText().toString();
		String starttime=mAq.id(R.id.businesstrip_edt_starttime).getText().toString();
		String endtime=mAq.id(R.id.businesstrip_edt_endtime).getText().toString();
		String traffic_money_s=mAq.id(R.id.businesstrip_edt_trafficfee).getText().toString();
		String stay_money_s=mAq.id(R.id.businesstrip_edt_sleepfee).getText().toString();
		String catering_money_s=mAq.id(R.id.businesstrip_edt_eatfee).getText().toString();
		String content_s=mAq.id(R.id.finance_remark).getText().toString();
		String other_money_s=mAq.id(R.id.businesstrip_edt_otherfee).getText().toString();
		String traffic_way_s=mAq.id(R.id.businesstrip_txt_totalfee).getText().toString();
		// Checks run in a fixed order: address, then both times, then remark length. The first
		// failure shows its toast and stops without sending.
		if (address_s.equals("")) {
			Toast.makeText(getActivity(), "请填写出差地点", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (starttime.equals("") || endtime.equals("")) {
			Toast.makeText(getActivity(), "请填写出差时间", Toast.LENGTH_SHORT).show();
			return;
		}
		
		
		// Remark must be 6 to 300 characters inclusive; empty text fails.
		if (content_s.length()<6 || content_s.length()>300) {
			Toast.makeText(getActivity(), "请完善备注信息(6~300)！", Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, Object> params = getRequestparams();
		params.put("flow_id", getIntent().getIntExtra("flow_id", 0));
		params.put("type_id", getIntent().getIntExtra("type_id", 0));
		params.put("source", "3"); 
		params.put(address, address_s);
		params.put(action_start_time, starttime);
		params.put(action_end_time, endtime);
		// Empty fee fields are sent as "0"; non-empty text is sent exactly as typed, without being
		// parsed.
		params.put(traffic_money, traffic_money_s.equals("")?"0":traffic_money_s);
		params.put(stay_money, stay_money_s.equals("")?"0":stay_money_s);
		params.put(catering_money, catering_money_s.equals("")?"0":catering_money_s);
		params.put(content, content_s);
		if (getIntent().getIntExtra(BUSINESSTRIPTYPE, BUSINESSTRIP)==BUSINESSTRIP_PREVIEW) {
			// Unlike the other fees, an empty advance amount is sent as an empty string.
			params.put(advance_money, other_money_s);
			// The traffic-mode check runs after earlier parameters were added, but returning here
			// means the request is never sent.
			if (traffic_way_s.equals("")) {
				Toast.makeText(getActivity(), "请选择交通方式", Toast.LENGTH_SHORT).show();
				return;
			}
			params.put(traffic_way, traffic_way_s);
		}
		else {
			params.put(other_money, other_money_s.equals("")?"0":other_money_s);
			// The fields were read above before getFees, so the individual fees go out as typed,
			// while count_money is the sum of the parsed values (0 for any non-integer field).
			int[] fees=getFees();
			int count=fees[0]+fees[1]+fees[2];
			count+=fees[3];
			params.put(count_money, count);
		}
		
	
		// The progress dialog is stopped first thing in the callback, whatever the status.
		ProgressBar_util.startProgressDialog(getActivity());
		mAq.ajax(HttpAddress.APPROVALPROCESS_CREAT, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String json,AjaxStatus status) {
				ProgressBar_util.stopProgressDialog();
				// Only HTTP 200 is parsed; any other status shows a generic network-failure toast.
				if(status.getCode()==200){
					Log.i("=======APPROVALPROCESS_CREAT========", json);
					try {
						JSONObject json_object;
						try {
							json_object=new JSONObject(json);
						} catch (JSONException e) {
							// If the whole body fails to parse, parsing is retried once without
							// its first character; a second failure goes to the outer catch and is
							// only printed.
							json_object=new JSONObject(json.substring(1));
							
						}
						// Server code 0 means success and closes the screen; any other code is
						// passed as text to ShowServiceMessage.
						if(json_object.getInt("code")==0){
							
							Toast.makeText(getActivity(), "提交申请成功", Toast.LENGTH_SHORT).show();
							finish();
						}
						else {
							ShowServiceMessage.Show(getActivity(), ""+json_object.getInt("code"));
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					Toast.makeText(getActivity(), "网络请求失败，请稍后再试！", Toast.LENGTH_SHORT).show();
				}  
			}
		});
	}
	
	/**
	 * Returns an array in which indexes 0 to 3 hold the stay, catering, traffic and other fees, in
	 * that order. Each fee that does not parse as an int stays 0, and its field is cleared.
	 */
	public int[] getFees(){
		int fees[]=new int[5];
		String stay_money_s=mAq.id(R.id.businesstrip_edt_sleepfee).getText().toString();
		String catering_money_s=mAq.id(R.id.businesstrip_edt_eatfee).getText().toString();
		String other_money_s=mAq.id(R.id.businesstrip_edt_otherfee).getText().toString();
		String traffic_money_s=mAq.id(R.id.businesstrip_edt_trafficfee).getText().toString();
		try {
			// For example, "12.5", an empty field or a value beyond int range throws
			// NumberFormatException, so fees[0] stays 0 and the field is emptied.
			fees[0]=Integer.valueOf(stay_money_s);
		} catch (Exception e) {
			mAq.id(R.id.businesstrip_edt_sleepfee).text("");
		}
		try {
			fees[1]=Integer.valueOf(catering_money_s);
		} catch (Exception e) {
			mAq.id(R.id.businesstrip_edt_eatfee).text("");
		}
		try {
			fees[2]=Integer.valueOf(traffic_money_s);
		} catch (Exception e) {
			mAq.id(R.id.businesstrip_edt_trafficfee).text("");
		}
		try {
			fees[3]=Integer.valueOf(other_money_s);
		} catch (Exception e) {
			mAq.id(R.id.businesstrip_edt_otherfee).text("");
		}
		// Callers read only the first four slots.
		return fees;
	}
}
