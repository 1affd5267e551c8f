/*
 * Drives an Android screen for a daily expense reimbursement form that works in one of three
 * modes. When an approval-process list bean is present, the form is left for entry and the pending
 * audit chain is drawn. When only a status bean is present, the form is filled read-only from that
 * record's JSON content and an approve, reject or return dialog is offered. Otherwise the user
 * fills the header, adds expense rows and submits. Submission checks the header and every row,
 * joins each row column into one string split by five vertical bars, and posts it with the base
 * class's request parameters; addNewLay holds the rows that both setContent and submitData walk.
 */
package cn.com.pelrovio.projectk.approvalprocess;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Finance_NormalAct extends FinanceBaseAct
{
	/**
	 * Each child is an inflated expense-row layout whose four fields submitData reads by id; rows
	 * come from onclick or from setContent and leave through their own delete button.
	 */
	LinearLayout addNewLay;
	private AQuery mAq;
	/**
	 * Keys looked up in the status bean's content JSON by setContent; the local pay_time in
	 * submitData shadows this field.
	 */
	private final String pay_time = "pay_time";
	private final String content = "content";
	/**
	 * Created on the first click of the approval button and reused afterwards, so its items and
	 * listener are set only once.
	 */
	ListItemDialog listDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.approvalprocess_finance_normalfee);
		super.onCreate(savedInstanceState);
		mAq = new AQuery(getActivity());
		initWidget();
		// A malformed content or audit-process JSON stops setContent where it fails; the error is
		// only printed, and the screen keeps whatever was filled before that point.
		try
		{
			setContent();
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	private void initWidget()
	{
		addNewLay = (LinearLayout) findViewById(R.id.normal_lay_addnew);
		((EditText) findViewById(R.id.title_edi_text)).setText("日程费用报销");
		// This submit listener stays in place unless the status-bean branch of setContent replaces
		// it with the approval dialog.
		setRightButtonListener(R.drawable.button_ensure_xml, new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				submitData();
			}
		});
	}
	/**
	 * The list bean is checked first; the status bean is used only when the list bean is null, and
	 * with both null nothing is filled.
	 */
	private void setContent() throws JSONException
	{
		ApvProcessListBean bean = getApvProcessListBean();
		ApvStatueBean speicalBean = getApvStatueBean();
		if (bean != null)
		{
			// 待审批
			JSONObject auditProcess = new JSONObject(
					bean.getCurrent_audit_process());
			List<String> process = new ArrayList<String>();
			for (String key : bean.getCurrent_audit_process_key())
			{
				// Each line is the key joined directly to its value with no separator, so key "A"
				// with value "B" gives "AB"; the order follows the bean's key list, and a key
				// missing from the JSON makes getString throw.
				process.add(key + auditProcess.getString(key));
			}
			SetProcess.setProcess(mAq, getActivity(), 0, process, false);
		} else
		{
			if (speicalBean != null)
			{
				setRightButtonListener(R.drawable.icon_fanhui_white, new View.OnClickListener() {

					@Override
					public void onClick(View v)
					{
						if (listDialog == null)
						{
							listDialog = new ListItemDialog(getActivity());
							listDialog.setNoTitle();
							listDialog.setItems(new String[] { "同意", "拒绝", "退回" },
									new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(AdapterView<?> parent, View view, int position, long id)
										{
											// The list position plus one is the action code passed
											// on, so 同意 gives 1, 拒绝 2 and 退回 3; flow_id falls back
											// to 0 when the intent lacks it, and a completed audit
											// returns RESULT_OK and closes the screen.
											ApproveProcessDo.audit_do(getActivity(), position + 1, getIntent().getIntExtra("flow_id", 0), new ApproveProcessDo.CallBack() {

												@Override
												public void callback()
												{
													setResult(RESULT_OK);
													finish();
												}
											});
											// The dialog is dismissed right after the audit call
											// starts, without waiting for its callback.
											listDialog.dismiss();
										}
									});
						}
						listDialog.show();
					}
				});
				// The approval button stays hidden unless the intent sets isReplyable to true.
				boolean isReplyable = getIntent().getBooleanExtra("isReplyable", false);
				if (!isReplyable)
				{
					hideRightButton();
				}
				// The cast requires the view with id main_view to be a ListenerBlocker.
				ListenerBlocker blocker = (ListenerBlocker) findViewById(R.id.main_view);
				blocker.setBlock();
				JSONObject jsonObject = new JSONObject(speicalBean.getContent());
				// Missing pay_time or content makes getString throw, while a missing total_money
				// just yields an empty string through optString.
				mAq.id(R.id.finance_time_txt).text(jsonObject.getString(pay_time));
				mAq.id(R.id.finance_remark).text(jsonObject.getString(content));
				mAq.id(R.id.normal_edt_fee).text(jsonObject.optString("total_money"));
				// Hiding the add button means no rows can be added while viewing a record.
				mAq.id(R.id.normal_bt_addnew).visibility(View.GONE);
				// These four arrays are read in parallel by index, and the row count comes only
				// from daily_expense_date. The other three arrays are null-checked. A shorter array
				// makes getString throw, which leaves setContent and is caught in onCreate, so the
				// remaining rows are not shown.
				JSONArray expenseDates = jsonObject.optJSONArray("daily_expense_date");
				JSONArray expenseTypes = jsonObject.optJSONArray("daily_expense_type");
				JSONArray expenseAmounts = jsonObject.optJSONArray("daily_expense");
				JSONArray expenseDescriptions = jsonObject.optJSONArray("daily_expense_description");
				if (expenseDates != null)
				{
					for (int i = 0; i < expenseDates.length(); i++)
					{
						View convertedView = getLayoutInflater().inflate(R.layout.approvalprocess_finance_nomalfee_item,
								null);
						TextView tDic_name = (TextView) convertedView.findViewById(R.id.finace_propertyfee_extra_feetype);
						TextView tPay_date = (TextView) convertedView.findViewById(R.id.finace_propertyfee_extra_time);
						EditText eMoney = (EditText) convertedView.findViewById(R.id.finace_propertyfee_extra_fee);
						EditText eTxt_remark = (EditText) convertedView.findViewById(R.id.finace_propertyfee_extra_remark);
						// INVISIBLE keeps the space of the delete control, so shown rows line up
						// with editable ones.
						convertedView.findViewById(R.id.finace_propertyfee_extra_delete).setVisibility(View.INVISIBLE);
						if (expenseTypes != null)
						{
							tDic_name.setText(expenseTypes.getString(i));
						}
						tPay_date.setText(expenseDates.getString(i));
						if (expenseAmounts != null)
						{
							eMoney.setText(expenseAmounts.getString(i));
						}
						if (expenseDescriptions != null)
						{
							eTxt_remark.setText(expenseDescriptions.getString(i));
						}

						addNewLay.addView(convertedView);
					}
				}
				JSONObject auditProcess = new JSONObject(
						speicalBean.getCurrent_audit_process());
				List<String> process = new ArrayList<String>();
				for (String key : speicalBean.getCurrent_audit_process_key())
				{
					process.add(key + auditProcess.getString(key));
				}
				SetProcess.setProcess(mAq, getActivity(), speicalBean.getAudit_level(), process, true);
			}
		}
	}
	/**
	 * Checks run in order: amount, payment date, remark length, then each row. The first failure
	 * shows a toast and returns before any request is sent.
	 */
	private void submitData()
	{
		String fee = mAq.id(R.id.normal_edt_fee).getText().toString();
		String pay_time = mAq.id(R.id.finance_time_txt).getText().toString();
		String remark = mAq.id(R.id.finance_remark).getText().toString();
		if (fee.equals(""))
		{
			Toast.makeText(getActivity(), "请填写请款金额", Toast.LENGTH_SHORT).show();
			return;
		}
		if (pay_time.equals(""))
		{
			Toast.makeText(getActivity(), "请选择付款日期", Toast.LENGTH_SHORT).show();
			return;
		}
		// The bounds are inclusive: a 5-character remark is rejected and a 300-character one is
		// accepted.
		if (remark.length() < 6 || remark.length() > 300)
		{
			Toast.makeText(getActivity(), "请完善备注信息(6~300)！", Toast.LENGTH_SHORT).show();
			return;
		}
		String daily_expense_type = "";
		String daily_expense_date = "";
		String daily_expense_description = "";
		String daily_expense = "";
		// Rows are read in layout order, and one row with any empty field aborts the whole
		// submission.
		for (int i = 0; i < addNewLay.getChildCount(); i++)
		{
			TextView tDic_name = (TextView) addNewLay.getChildAt(i).findViewById(R.id.finace_propertyfee_extra_feetype);
			TextView tPay_date = (TextView) addNewLay.getChildAt(i).findViewById(R.id.finace_propertyfee_extra_time);
			EditText eMoney = (EditText) addNewLay.getChildAt(i).findViewById(R.id.finace_propertyfee_extra_fee);
			EditText eTxt_remark = (EditText) addNewLay.getChildAt(i).findViewById(R.id.finace_propertyfee_extra_remark);
			if (tDic_name.getText().toString().equals("") || tPay_date.getText().toString().equals("") || eMoney.getText().toString().equals("") || eTxt_remark.getText().toString().equals(""))
			{
				Toast.makeText(getActivity(), "你有未完善的附加项信息，请完善！", Toast.LENGTH_SHORT).show();
				return;
			}
			// A separator follows every value, so two rows typed 车费 and 餐费 build "车费|||||餐费|||||".
			daily_expense_type += tDic_name.getText().toString() + "|||||";
			daily_expense_date += tPay_date.getText().toString() + "|||||";
			daily_expense_description += eTxt_remark.getText().toString() + "|||||";
			daily_expense += eMoney.getText().toString() + "|||||";
		}

		if (!daily_expense_type.equals(""))
		{
			// Cutting at the last separator drops only the trailing one, turning "车费|||||餐费|||||"
			// into "车费|||||餐费". With no rows, all four strings stay empty and are sent that way.
			daily_expense_type = daily_expense_type.substring(0, daily_expense_type.lastIndexOf("|||||"));
			daily_expense_date = daily_expense_date.substring(0, daily_expense_date.lastIndexOf("|||||"));
			daily_expense_description = daily_expense_description.substring(0, daily_expense_description.lastIndexOf("|||||"));
			daily_expense = daily_expense.substring(0, daily_expense.lastIndexOf("|||||"));

		}
		// flow_id and type_id default to 0 when the intent does not carry them.
		Map<String, Object> params = getRequestparams();
		params.put("flow_id", getIntent().getIntExtra("flow_id", 0));
		params.put("type_id", getIntent().getIntExtra("type_id", 0));
		
		params.put("daily_expense_type", daily_expense_type);// 当费用明细有附加项时使用，多个附加项使用五个竖线分隔|||||
		params.put("daily_expense_date", daily_expense_date);// 当费用明细有附加项时使用，应该与daily_expense_type一一对应，多个附加项使用五个竖线分隔|||||
		params.put("daily_expense_description", daily_expense_description);// 当费用明细有附加项时使用，应该与daily_expense_type一一对应
		params.put("daily_expense", daily_expense);
		params.put("total_money", fee);// 费用明细的总额
		params.put("pay_time", pay_time);
		params.put("content", remark);
		// The progress dialog is stopped first thing in the callback, whatever the response
		// status.
		ProgressBar_util.startProgressDialog(getActivity());
		mAq.ajax(HttpAddress.APPROVALPROCESS_CREAT, params, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String object, AjaxStatus status)
			{

				ProgressBar_util.stopProgressDialog();
				// Only HTTP 200 is parsed; any other code gives the network failure toast.
				if (status.getCode() == 200)
				{
					Log.i("=======APPROVALPROCESS_CREAT========", object);
					JSONObject jObject;
					try
					{
						jObject = new JSONObject(object);
						try
						{
							int i = jObject.getInt("code");
							// Code 0 means success and closes the screen; any other code is handed
							// as text to ShowServiceMessage.
							if (0 == i)
							{
								Toast.makeText(getActivity(), "提交申请成功", Toast.LENGTH_SHORT).show();
								finish();
							} else
							{
								ShowServiceMessage.Show(getActivity(), i + "");
							}

						} catch (JSONException e)
						{
							e.printStackTrace();
						}

					} catch (JSONException e)
					{
						// the response may carry one leading character before the JSON
						try
						{
							// If parsing after dropping the first character also fails, the error
							// is only printed and the user sees no message.
							jObject = new JSONObject(object.substring(1));
							try
							{
								int i = jObject.getInt("code");
								if (0 == i)
								{
									Toast.makeText(getActivity(), "提交申请成功", Toast.LENGTH_SHORT).show();
									finish();
								} else
								{
									ShowServiceMessage.Show(getActivity(), i + "");
								}

							} catch (JSONException e1)
							{
								e1.printStackTrace();
							}
						} catch (JSONException e2)
						{
							e2.printStackTrace();
						}

					}

				} else
				{
					Toast.makeText(getActivity(), "网络请求失败，请稍后再试！", Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

	/**
	 * Detail data sent back to this screen is ignored.
	 */
	@Override
	public void onDetialSendBack(JSONObject request)
	{

	}
	/**
	 * Clicks are dispatched by view id: one case adds an expense row and another picks the header
	 * payment date.
	 */
	public void onclick(View v)
	{
		switch (v.getId())
		{
			case R.id.normal_bt_addnew:
				// Every new row gets its own listeners for type, date and delete, each bound to
				// that row's views.
				View convertedView = getLayoutInflater().inflate(R.layout.approvalprocess_finance_nomalfee_item, null);
				((TextView) convertedView.findViewById(R.id.finace_propertyfee_extra_feetype)).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(final View v)
					{
						// A fresh dialog is made on each click. This local shadows the listDialog
						// field, which stays untouched.
						final ListItemDialog listDialog = new ListItemDialog(getActivity());
						listDialog.setNoTitle();
						listDialog.setItems(new String[] { "车费", "餐费", "其他" }, new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id)
							{
								((TextView) v).setText(listDialog.getItem(position).toString());
								listDialog.dismiss();
							}
						});
						listDialog.show();
					}
				});
				((TextView) convertedView.findViewById(R.id.finace_propertyfee_extra_time)).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(final View v)
					{
						// The month arrives zero-based, so one is added, and nothing is
						// zero-padded: month index 2 and day 5 become "year-3-5".
						DatePickerDialog.OnDateSetListener odsl = new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
							{
								((TextView) v).setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
							}
						};
						Date date = new Date(System.currentTimeMillis());
						// Date.getYear counts years from 1900, hence the added 1900, and getMonth
						// is already zero-based as the dialog expects, so the picker opens on
						// today.
						DatePickerDialog dpd = new DatePickerDialog(getActivity(), odsl, 1900 + date.getYear(), date.getMonth(), date.getDate());
						dpd.show();
					}
				});
				((TextView) convertedView.findViewById(R.id.finace_propertyfee_extra_delete)).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v1)
					{

						// This removes the delete control's direct parent, so that control must
						// sit directly inside the row root for the whole row to go.
						addNewLay.removeView((View) v1.getParent());
					}
				});
				addNewLay.addView(convertedView);
				break;
			case R.id.finance_time:
				DatePickerDialog.OnDateSetListener odsl = new MyDatePickerDialog();
				Date date = new Date(System.currentTimeMillis());
				DatePickerDialog dpd = new DatePickerDialog(getActivity(), odsl, 1900 + date.getYear(), date.getMonth(), date.getDate());
				dpd.show();
				break;

			default:
				break;
		}
	}
	/**
	 * Writes the picked header payment date into finance_time_txt in the same unpadded
	 * year-month-day form the rows use.
	 */
	public class MyDatePickerDialog implements DatePickerDialog.OnDateSetListener
	{
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			mAq.id(R.id.finance_time_txt).text(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
		}
	}

}
