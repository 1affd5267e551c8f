/*
 * Shows an asset purchase reimbursement form, used either to file a new request or to view a filed
 * one and approve it. onCreate sets the layout, the title and the submit button, then setContent
 * chooses a mode from the beans the base class provides. With an ApvProcessListBean only the
 * approver chain is drawn. With an ApvStatueBean the form is filled from the stored JSON, input is
 * blocked, and the right button opens an approve/refuse/return menu. onclick opens a date dialog
 * for the payment date, and submitData checks the fields and posts them to the server.
 */
package cn.com.pelrovio.projectk.approvalprocess;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import cn.pelrovio.mobileoffice.act.R;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.dialog.ListItemDialog;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Finance_PropertyAct extends FinanceBaseAct {
	/**
	 * These keys name both the fields read from a stored request's content JSON and the parameters
	 * posted on submit.
	 */
	private final String advance_money = "advance_money";
	private final String market_inquiry = "market_inquiry";
	private final String pay_time = "pay_time";
	private final String content = "content";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before super.onCreate, since the base class's onCreate runs with
		// it in place.
		setContentView(R.layout.approvalprocess_finance_propertyfee);
		super.onCreate(savedInstanceState);
		mAq = new AQuery(getActivity());
		initWidget();
		try {
			setContent();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDetialSendBack(JSONObject detialJO) {
	}

	private void initWidget() {
		((EditText) findViewById(R.id.title_edi_text)).setText("资产采购报销");
		// The base class helper puts the given icon and listener on the right button; setContent
		// calls it again to swap in the approval menu.
		setRightButtonListener(R.drawable.button_ensure_xml,
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						submitData();
					}
				});
	}

	/**
	 * A JSONException from any lookup here ends filling early and is only printed by onCreate.
	 */
	private void setContent() throws JSONException {
		ApvProcessListBean pBean = getApvProcessListBean();
		ApvStatueBean sBean = getApvStatueBean();
		if (pBean != null) {
			JSONObject result_flow_statusJO = new JSONObject(
					pBean.getCurrent_audit_process());
			List<String> users = new ArrayList<String>();
			// Each approver label is the key joined directly to its value, in key-list order; a
			// key missing from the JSON throws.
			for (String key : pBean.getCurrent_audit_process_key()) {
				users.add(key + result_flow_statusJO.getString(key));
			}
			SetProcess.setProcess(mAq, getActivity(), 0, users, false);

		} else if (sBean != null) {
			// The list dialog is built on first click and reused; list positions 0, 1 and 2 are
			// sent to audit_do as 1, 2 and 3.
			setRightButtonListener(R.drawable.icon_fanhui_white,
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if (listDialog == null) {
								listDialog = new ListItemDialog(getActivity());
								listDialog.setNoTitle();
								listDialog
										.setItems(
												new String[] { "同意", "拒绝", "退回" },
												new AdapterView.OnItemClickListener() {
													@Override
													public void onItemClick(
															AdapterView<?> parent,
															View v,
															int position,
															long id) {
														// On success the callback reports RESULT_OK to the
														// caller and closes the screen.
														ApproveProcessDo
																.audit_do(
																		getActivity(),
																		position + 1,
																		getIntent()
																				.getIntExtra(
																						"flow_id",
																						0),
																		new ApproveProcessDo.CallBack() {
																			@Override
																			public void callback() {
																				setResult(
																						RESULT_OK);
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
			// The approval button is hidden unless the caller marked the request as replyable.
			if (!getIntent().getBooleanExtra("isReplyable", false))
				hideRightButton();
			((ListenerBlocker) findViewById(R.id.main_view)).setBlock();
			// Fields are filled after input is blocked, so the stored values are shown read-only.
			JSONObject contentJson = new JSONObject(sBean.getContent());
			mAq.id(R.id.property_edt_fee).text(
					contentJson.getString(advance_money));
			mAq.id(R.id.property_edt_marketfee).text(
					contentJson.getString(market_inquiry));
			mAq.id(R.id.finance_time_txt).text(
					contentJson.getString(pay_time));
			mAq.id(R.id.finance_remark).text(
					contentJson.getString(content));
			JSONObject result_flow_statusJO = new JSONObject(
					sBean.getCurrent_audit_process());
			List<String> users = new ArrayList<String>();
			for (String key : sBean.getCurrent_audit_process_key()) {
				users.add(key + result_flow_statusJO.getString(key));
			}
			SetProcess.setProcess(mAq, getActivity(), sBean.getAudit_level(),
					users, true);
		}

	}

	/**
	 * The click handler is a public method taking a View, the form used for handlers named in a
	 * layout's onClick attribute.
	 */
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.finance_time:
			MyDatePickerDialog mdatepick = new MyDatePickerDialog();
			DatePickerDialog dateDlg;
			Date date = new Date(System.currentTimeMillis());
			// Date.getYear counts from 1900 and getMonth is zero-based like the dialog's month, so
			// the dialog opens on today.
			dateDlg = new DatePickerDialog(getActivity(), mdatepick,
					date.getYear() + 1900, date.getMonth(), date.getDate());
			dateDlg.show();
			break;

		default:
			break;
		}
	}

	public class MyDatePickerDialog implements
			DatePickerDialog.OnDateSetListener {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// The month index is shifted by one and nothing is zero-padded, so month index 2 and
			// day 7 give text ending in "-3-7".
			mAq.id(R.id.finance_time_txt).text(
					year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
		}
	}

	ListItemDialog listDialog;
	private AQuery mAq;

	/**
	 * The local pay_time hides the field of the same name, so the parameter key below is reached
	 * through this.
	 */
	private void submitData() {
		String market_fee = mAq.id(R.id.property_edt_marketfee).getText()
				.toString();
		String amount = mAq.id(R.id.property_edt_fee).getText().toString();
		String pay_time = mAq.id(R.id.finance_time_txt).getText().toString();
		String remark = mAq.id(R.id.finance_remark).getText().toString();
		// Checks run in order and only the first failure shows a toast; the remark must be 6 to
		// 300 characters inclusive.
		if (market_fee.equals(""))
			Toast.makeText(getActivity(), "请填写市场询价", Toast.LENGTH_SHORT).show();
		else if (amount.equals(""))
			Toast.makeText(getActivity(), "请填写请款金额", Toast.LENGTH_SHORT).show();
		else if (pay_time.equals(""))
			Toast.makeText(getActivity(), "请选择付款时间", Toast.LENGTH_SHORT).show();
		else if (remark.length() < 6 || remark.length() > 300)
			Toast.makeText(getActivity(), "请完善备注信息(6~300)！", Toast.LENGTH_SHORT).show();
		else {
			Map<String, Object> params = getRequestparams();
			params.put("flow_id", getIntent().getIntExtra("flow_id", 0));
			params.put("type_id", getIntent().getIntExtra("type_id", 0));
			params.put(market_inquiry, market_fee);
			params.put(advance_money, amount);
			// this.pay_time is the key "pay_time", while the bare pay_time is the date text read
			// from the view.
			params.put(this.pay_time, pay_time);
			params.put(content, remark);
			ProgressBar_util.startProgressDialog(getActivity());
			mAq.ajax(HttpAddress.APPROVALPROCESS_CREAT, params, String.class,
					new AjaxCallback<String>() {
						@Override
						public void callback(String url, String json,
								AjaxStatus status) {
							// The progress dialog is stopped before any branch, so the early
							// returns below also close it.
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
									// A non-zero code shows that code's server message and keeps
									// the form open; a missing "code" key falls to the catch.
									if (jo.getInt("code") != 0) {
										ShowServiceMessage.Show(
												getActivity(),
												jo.getInt("code") + "");
										return;
									}
									Toast.makeText(getActivity(), "提交申请成功", Toast.LENGTH_SHORT)
											.show();
									finish();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								// Any HTTP status other than 200 shows one generic toast, and the
								// entered data stays in the form.
								Toast.makeText(getActivity(),
										"网络请求失败，请稍后再试！", Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}
}
