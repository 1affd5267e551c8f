/*
 * Shows a project advance request form, used either to file a new request or to view a filed one
 * and approve it. onCreate sets up the title bar, then setContent picks a mode from the two beans
 * the base class provides. With an ApvProcessListBean it draws the approver chain and leaves the
 * form editable. With an ApvStatueBean it fills the form from the stored JSON, blocks input and
 * turns the right button into an approve/refuse/return menu. In the editable mode, onclick opens
 * the category list or the date-time picker, and the confirm button sends the checked fields to
 * the server through submitData.
 */
package cn.com.pelrovio.projectk.approvalprocess;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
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

public class Finance_ProjAdvanceAct extends FinanceBaseAct {
	/**
	 * These keys are used both to read a stored request's content JSON in setContent and to name
	 * the parameters sent in submitData, so the two stay in step.
	 */
	private final String advance_type = "advance_type";
	private final String advance_money = "advance_money";
	private final String back_time = "back_time";
	private final String content = "content";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base class's onCreate already finds
		// these views.
		setContentView(R.layout.approvalprocess_finance_projadvance);
		super.onCreate(savedInstanceState);
		mAq = new AQuery(getActivity());
		((EditText) findViewById(R.id.title_edi_text)).setText("项目预支");

		// The right button starts as the submit button; setContent may replace its icon and
		// listener for view mode.
		titleRight = (ImageView) findViewById(R.id.title_right);
		titleRight.setImageResource(R.drawable.button_ensure_xml);
		titleRight.setVisibility(View.VISIBLE);
		titleRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				submitData();
			}
		});

		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// A bad or incomplete JSON field stops filling at that point; the error is only printed
		// and the screen stays open.
		try {
			setContent();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDetialSendBack(JSONObject detialJO) {
	}

	private void setContent() throws JSONException {
		ApvProcessListBean pBean = getApvProcessListBean();
		ApvStatueBean sBean = getApvStatueBean();
		if (pBean != null) {
			JSONObject result_flow_statusJO = new JSONObject(
					pBean.getCurrent_audit_process());
			List<String> users = new ArrayList<String>();
			// Each label is the key joined directly to its value, in the order the key list gives,
			// so key "a" with value "b" gives "ab"; a key missing from the JSON throws.
			for (String key : pBean.getCurrent_audit_process_key()) {
				users.add(key + result_flow_statusJO.getString(key));
			}
			// Level 0 and false are used for a new request, while view mode passes the bean's
			// audit level and true.
			SetProcess.setProcess(mAq, getActivity(), 0, users, false);

		} else if (sBean != null) {
			// INVISIBLE hides the button but keeps its space in the title bar.
			if (getIntent().getBooleanExtra("isReplyable", false)) {
				titleRight.setVisibility(View.VISIBLE);
			} else {
				titleRight.setVisibility(View.INVISIBLE);
			}
			titleRight.setImageResource(R.drawable.icon_fanhui_white);
			titleRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (listDialog == null) {
						listDialog = new ListItemDialog(getActivity());
						listDialog.setNoTitle();
						// The dialog is built once on first click and then reused by later clicks.
						listDialog.setItems(new String[] { "同意", "拒绝", "退回" },
								new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> parent, View v,
											int position, long id) {
										// The list position is shifted by one, so agree, refuse
										// and return send 1, 2 and 3; the flow id falls back to 0
										// if the intent lacks it.
										ApproveProcessDo.audit_do(
												getActivity(), position + 1,
												getIntent().getIntExtra(
														"flow_id", 0),
												new ApproveProcessDo.CallBack() {
													@Override
													public void callback() {
														setResult(RESULT_OK);
														finish();
													}
												});
										listDialog.dismiss();
									}
								});
					}
					listDialog.show();
				}
			});
			((ListenerBlocker) findViewById(R.id.main_view)).setBlock();
			// The stored fields are written to the views only after input is blocked, so they are
			// shown read-only.
			JSONObject contentJson = new JSONObject(sBean.getContent());
			mAq.id(R.id.projadvacne_categray_txt).text(
					contentJson.getString(advance_type));
			mAq.id(R.id.finance_time_txt).text(
					contentJson.getString(back_time));
			mAq.id(R.id.projadvacne_numb_edit).text(
					contentJson.getString(advance_money));
			mAq.id(R.id.finance_remark).text(
					contentJson.getString(content));

			JSONObject result_flow_statusJO = new JSONObject(
					sBean.getCurrent_audit_process());
			List<String> users = new ArrayList<String>();
			for (String key : sBean.getCurrent_audit_process_key()) {
				users.add(key + result_flow_statusJO.getString(key));
			}
			SetProcess.setProcess(mAq, getActivity(),
					sBean.getAudit_level(), users, true);
		}

	}

	private DateTimePicker mDateTimePicker;

	/**
	 * The click handler is a public method taking a View, the form used for handlers named in a
	 * layout's onClick attribute.
	 */
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.projadvacne_categray:
			// The shared listDialog field is created on the first click with the four category
			// names; a picked item's text is copied into the category field.
			if (listDialog == null) {
				listDialog = new ListItemDialog(getActivity());
				listDialog.setNoTitle();
				listDialog.setItems(new String[] { "项目执行", "运营费用", "备用金", "资产采购" },
						new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View v, int position, long id) {
								mAq.id(R.id.projadvacne_categray_txt).text(
										listDialog.getItem(position).toString());
								listDialog.dismiss();
							}
						});
			}
			listDialog.show();
			break;
		case R.id.finance_time:
			showTimeDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * The picker is built once and reused, so it keeps its last chosen value between openings.
	 */
	private void showTimeDialog() {
		if (mDateTimePicker == null) {
			mDateTimePicker = new DateTimePicker(this, mPositivelistener, true);
		}
		mDateTimePicker.show();
	}

	ListItemDialog listDialog;
	DateTimePicker.OnPositiveButtonClickListener mPositivelistener = new DateTimePicker.OnPositiveButtonClickListener() {
		@Override
		public void onStartDatePositiveClick(DatePicker mDatePicker,
				TimePicker mTimePicker) {

			int year = mDatePicker.getYear();
			// DatePicker months count from 0, so one is added; a picked month index of 0 becomes
			// month 1.
			int month = mDatePicker.getMonth() + 1;
			int day = mDatePicker.getDayOfMonth();
			int h = mTimePicker.getCurrentHour();
			int m = mTimePicker.getCurrentMinute();
			int second = 00;
			int millisecond = 00;

			DateTime dt = new DateTime(year, month, day, h, m, second,
					millisecond);
			// Seconds and milliseconds are zero and the pattern drops them; a picked hour 9 and
			// minute 5 give the time part "09:05".
			String date = dt.format("YYYY-MM-DD hh:mm", Locale.getDefault());
			mAq.id(R.id.finance_time_txt).text(date);
		}
	};

	private AQuery mAq;

	private ImageView titleRight;

	/**
	 * Each field is read back as text through AQuery, whatever view type it is.
	 */
	private void submitData() {
		String labelName = mAq.id(R.id.projadvacne_categray_txt).getText()
				.toString();
		String amount = mAq.id(R.id.projadvacne_numb_edit).getText().toString();
		String pay_time = mAq.id(R.id.finance_time_txt).getText().toString();
		String remark = mAq.id(R.id.finance_remark).getText().toString();
		// Only the first failing check shows a toast; the remark must be 6 to 300 characters
		// inclusive, so 5 is rejected and 300 is accepted.
		if (labelName.equals(""))
			Toast.makeText(getActivity(), "请选择预支类型", Toast.LENGTH_SHORT).show();
		else if (amount.equals(""))
			Toast.makeText(getActivity(), "请填写预支金额", Toast.LENGTH_SHORT).show();
		else if (pay_time.equals(""))
			Toast.makeText(getActivity(), "请填写归还时间", Toast.LENGTH_SHORT).show();
		else if (remark.length() < 6 || remark.length() > 300)
			Toast.makeText(getActivity(), "请完善备注信息(6~300)！", Toast.LENGTH_SHORT).show();
		else {
			// The base parameters come from the base class; the flow and type ids default to 0
			// when the intent lacks them.
			Map<String, Object> params = getRequestparams();
			params.put("flow_id", getIntent().getIntExtra("flow_id", 0));
			params.put("type_id", getIntent().getIntExtra("type_id", 0));
			// This form sends "source" as "3", which the asset purchase form does not send.
			params.put("source", "3");
			params.put(advance_type, labelName);
			params.put(advance_money, amount);
			params.put(back_time, pay_time);
			params.put(content, remark);
			// The progress dialog is stopped as the first step of the callback, so every outcome
			// below, the early returns included, closes it.
			ProgressBar_util.startProgressDialog(getActivity());
			mAq.ajax(HttpAddress.APPROVALPROCESS_CREAT, params, String.class,
					new AjaxCallback<String>() {
						@Override
						public void callback(String url, String json,
								AjaxStatus status) {
							ProgressBar_util.stopProgressDialog();
							if (status.getCode() == 200) {
								Log.i("=======APPROVALPROCESS_CREAT========",
										json);
								JSONObject jo;
								try {
									jo = new JSONObject(json);
								} catch (JSONException e1) {
									// retry without the leading character
									try {
										jo = new JSONObject(
												json.substring(1));
									} catch (JSONException e) {
										e.printStackTrace();
										return;
									}
								}
								try {
									// A non-zero code shows the server message for that code and
									// keeps the form open for another try; a missing "code" key
									// ends in the catch below.
									if (jo.getInt("code") != 0) {
										ShowServiceMessage.Show(
												getActivity(),
												jo.getInt("code") + "");
										return;
									}
									Toast.makeText(getActivity(), "提交申请成功", Toast.LENGTH_SHORT)
											.show();
									// The screen closes only on code 0.
									finish();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								// Any HTTP status other than 200 gives one generic toast and keeps
								// the entered data.
								Toast.makeText(getActivity(),
										"网络请求失败，请稍后再试！", Toast.LENGTH_SHORT).show();
							}
						}
					});
		}

	}
}
