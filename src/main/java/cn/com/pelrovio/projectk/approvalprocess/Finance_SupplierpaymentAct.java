/*
 * Shows the supplier payment form in one of two modes chosen by whichever bean the base class
 * supplies. With an ApvProcessListBean it is a new request: the user fills the fields, and
 * submitData validates them and posts them to HttpAddress.APPROVALPROCESS_CREAT. With an
 * ApvStatueBean it is a review: input is blocked, the fields are filled from the stored JSON, and
 * the right button opens an agree/reject/return menu that goes through ApproveProcessDo.audit_do.
 * In both modes SetProcess renders the audit chain.
 */
package cn.com.pelrovio.projectk.approvalprocess;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

public class Finance_SupplierpaymentAct extends FinanceBaseAct {
	
	/**
	 * JSON keys used both for reading a stored request in setContent and for building the request
	 * in submitData, so both sides stay in step.
	 */
	private final String payee_name="payee_name",payee_account="payee_account",afflux_bank="afflux_bank",afflux_bank_name="afflux_bank_name",
			advance_money="advance_money",advance_time="advance_time",content="content";
	 /**
	  * Created in onCreate; every other method uses it, so none of them may run before onCreate.
	  */
	 private AQuery mAq;
	    @SuppressWarnings("deprecation")
		@Override
	    protected void onCreate(Bundle savedInstanceState) {
	        setContentView(R.layout.approvalprocess_finance_supplierpayment);
	        super.onCreate(savedInstanceState);
	        mAq=new AQuery(getActivity());
	     ((EditText)findViewById(R.id.title_edi_text)).setText("供应商付款");
	    
	     // initWidget runs before setContent, so in review mode the setRightButtonListener call in
	     // setContent is the last one made.
	     initWidget();
	     
	     // A JSONException is only printed; fields filled before the failing key keep their values
	     // and the rest stay empty.
	     try {
			setContent();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    }

	    /**
	     * Handles taps on the date field by opening a picker preset to today. Date.getYear counts
	     * from 1900, hence the +1900; getMonth is zero-based, which DatePickerDialog also expects.
	     */
	    public void onclick(View v){
	        switch(v.getId()){
	            case R.id.finance_time:
	                MyDatePickerDialog mydate=new MyDatePickerDialog();
	                Date date = new Date(System.currentTimeMillis());
	                DatePickerDialog dialog =new DatePickerDialog(getActivity(),mydate,date.getYear()+1900,date.getMonth(),date.getDate());
	                dialog.show();
	                break;
	        }

	    }

	    /**
	     * Writes the picked date as year-month-day with month+1, because the picker's month is
	     * zero-based. There is no zero padding: month index 2 and day 5 give "-3-5".
	     */
	    public class MyDatePickerDialog implements DatePickerDialog.OnDateSetListener{

	        public MyDatePickerDialog(){

	        }
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				mAq.id(R.id.finance_time_txt).text(year+"-"+(month+1)+"-"+day);

			}

	    }
	    
	    /**
	     * Created on the first tap of the review button and reused by later taps.
	     */
	    ListItemDialog listDialog;
	    private void initWidget() {
	        setRightButtonListener(R.drawable.button_ensure_xml, new View.OnClickListener() {
	            
	            @Override
	            public void onClick(View arg0) {
	                submitData();
	            }

	        });
	        
	        
	        // Regroups the bank account digits into blocks of four separated by two spaces while
	        // the user types.
	        mAq.id(R.id.supplierpayment_edt_bank_numb).getEditText().addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int arg2, int arg3) {
					// The reformat's own text() call replaces the whole text, which reports start
					// 0, so this guard stops it from recursing. It also means edits at the very
					// start, and the text filled in by setContent, are left ungrouped.
					if(start==0){
						return;
					}
					String temp=s.toString().replaceAll("\\s*", "").trim();
					StringBuilder sb=new StringBuilder();
					int tempSize=temp.length();
					int tempLenth=0;
					
					// Four characters or fewer need no separator. Otherwise the block count rounds
					// up: 10 characters give 3 blocks, "1234  5678  90".
					if(tempSize<=4){
						return;
					}else if(tempSize%4==0){
						tempLenth=tempSize / 4;
					}else{
						tempLenth=(tempSize / 4)+1;
					}
					for(int i=1;i<=tempLenth;i++){
						// The end index is clamped to tempSize so that the last block can be
						// short.
						sb.append((temp.subSequence((i-1)*4,i*4>tempSize?tempSize:i*4 ))+"  ");
					}
					String string_temp=sb.toString().trim();
					mAq.id(R.id.supplierpayment_edt_bank_numb).text(string_temp);
					// Moves the cursor to the end, because replacing the text would otherwise
					// leave it in the wrong place.
					mAq.id(R.id.supplierpayment_edt_bank_numb).getEditText().setSelection(string_temp.length());
				}
				
				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
						int arg3) {
				}
				
				@Override
				public void afterTextChanged(Editable arg0) {
				}
			});
	    }
	    
	    /**
	     * Fills the screen from whichever bean is present and checks the new-request bean first.
	     * Each process entry is a key joined to its JSON text; SetProcess splits it at index 2, so
	     * the keys must be two characters long.
	     */
	    private void setContent() throws JSONException{
	    	ApvProcessListBean info=getApvProcessListBean();
	    	ApvStatueBean info2=getApvStatueBean();
	    	if(info!=null){
				JSONObject cAPPJsonObject=new JSONObject(info.getCurrent_audit_process());
				List<String> process=new ArrayList<String>();
				for(String onekey:info.getCurrent_audit_process_key()){
					process.add(onekey+cAPPJsonObject.getString(onekey));
				}
		    	// A new request has no current level, so level 0 is used and no colouring is
		    	// applied.
		    	SetProcess.setProcess(mAq, getActivity(),0,process,false);
	    	}else if(info2!=null){
	            // Review mode swaps the submit button for the action menu; the main view is also
	            // switched to blocking touches below.
	            setRightButtonListener(R.drawable.icon_fanhui_white, new View.OnClickListener() {
	                
	                @Override
	                public void onClick(View arg0) {
	                	if(listDialog==null){
		                	listDialog = new ListItemDialog(getActivity());
		                	listDialog.setNoTitle();
		                    listDialog.setItems(new String[]{"同意","拒绝","退回"}, new AdapterView.OnItemClickListener() {
	
	                            @Override
	                            public void onItemClick(AdapterView<?> arg0, View arg1,
	                                    int position, long arg3) {
	                                // Rows 0 to 2 become audit actions 1 to 3. flow_id is 0 when
	                                // the extra is absent.
	                                ApproveProcessDo.audit_do(getActivity(), position + 1, getIntent().getIntExtra("flow_id", 0), new ApproveProcessDo.CallBack() {
	                                    
	                                    @Override
	                                    public void callback() {
	                                        // RESULT_OK is reported to the caller before closing,
	                                        // once the audit call reports back.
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
	            // The menu button stays visible only when the caller passes isReplyable as true;
	            // it defaults to false.
	            if(!getIntent().getBooleanExtra("isReplyable", false)){
	                hideRightButton();
	            }
	            ((ListenerBlocker)findViewById(R.id.main_view)).setBlock();
	            
	            // getString throws if any key is missing, which skips the remaining fields and the
	            // process display.
	            JSONObject json=new JSONObject(info2.getContent());
	            mAq.id(R.id.supplierpayment_edt_reciever).text(json.getString(payee_name));
	            mAq.id(R.id.supplierpayment_edt_bank_numb).text(json.getString(payee_account));
	            mAq.id(R.id.supplierpayment_edt_bank).text(json.getString(afflux_bank));
	            mAq.id(R.id.supplierpayment_edt_startbank).text(json.getString(afflux_bank_name));
	            mAq.id(R.id.supplierpayment_edt_numb).text(json.getString(advance_money));
	            mAq.id(R.id.finance_time_txt).text(json.getString(advance_time));
	            mAq.id(R.id.finance_remark).text(json.getString(content));
	            
	            
	            JSONObject cAPPJsonObject=new JSONObject(info2.getCurrent_audit_process());
	            List<String> process=new ArrayList<String>();
	            for(String onekey:info2.getCurrent_audit_process_key()){
	                process.add(onekey+cAPPJsonObject.getString(onekey));
	            }
	            // Passes the stored audit level with colouring on, so the current step is
	            // highlighted.
	            SetProcess.setProcess(mAq, getActivity() ,info2.getAudit_level(),process,true);
	    	}
	    }
	    
	    /**
	     * Checks the fields in a fixed order and shows only the first problem. The account number
	     * is stripped of the grouping spaces before it is checked and sent.
	     */
	    private void submitData(){
	        String str_price=mAq.id(R.id.supplierpayment_edt_numb).getText().toString();
	        String str_time=mAq.id(R.id.finance_time_txt).getText().toString();
	        String str_reson=mAq.id(R.id.finance_remark).getText().toString();
	        String str_reciever_name=mAq.id(R.id.supplierpayment_edt_reciever).getText().toString();
	        String str_bank_numb=mAq.id(R.id.supplierpayment_edt_bank_numb).getText().toString().replaceAll("\\s*", "");
	        String str_bank=mAq.id(R.id.supplierpayment_edt_bank).getText().toString();
	        String str_bank_start=mAq.id(R.id.supplierpayment_edt_startbank).getText().toString();
	    
	        if(str_reciever_name.equals("")){
	            Toast.makeText(getActivity(), "请填写收款人", Toast.LENGTH_SHORT).show();
	        }else if(str_price.equals("")){
	            Toast.makeText(getActivity(), "请填写付款金额", Toast.LENGTH_SHORT).show();
	        }else if(str_time.equals("")){
	            Toast.makeText(getActivity(), "请填写付款时间", Toast.LENGTH_SHORT).show();
	        }else if(str_bank_numb.equals("")){
	            Toast.makeText(getActivity(), "请填写银行账号", Toast.LENGTH_SHORT).show();
	        }else if(str_bank.equals("")){
	            Toast.makeText(getActivity(), "请填写付款银行", Toast.LENGTH_SHORT).show();
	        }else if(str_bank_start.equals("")){
	            Toast.makeText(getActivity(), "请填写开户银行", Toast.LENGTH_SHORT).show();
	        }else if(str_reson.length()<6||str_reson.length()>300){
	            Toast.makeText(getActivity(), "请完善备注信息(6~300)！", Toast.LENGTH_SHORT).show();
	        }else{
	            // Both flow_id and type_id default to 0 when the extras are missing.
	            Map<String, Object> params =getRequestparams();
	            params.put("flow_id",getIntent().getIntExtra("flow_id", 0));
	            params.put("type_id", getIntent().getIntExtra("type_id", 0));
	            
	            params.put(payee_name, str_reciever_name);
	            params.put(payee_account, str_bank_numb);
	            params.put(afflux_bank, str_bank);
	            params.put(afflux_bank_name, str_bank_start);
	            params.put(advance_money, str_price);
	            params.put(advance_time, str_time);
	            params.put(content, str_reson);
	            
	            
	            // The progress dialog is closed first thing in the callback, whatever the status.
	            ProgressBar_util.startProgressDialog(getActivity());

	    		mAq.ajax(HttpAddress.APPROVALPROCESS_CREAT, params, String.class, new AjaxCallback<String>() {
	    			public void callback(String url, String object, AjaxStatus status) {
	    				ProgressBar_util.stopProgressDialog();
	    				if (status.getCode() == 200) {
	    					Log.i("=======APPROVALPROCESS_CREAT========", object);
	    					JSONObject json;
	    					try {

	    						try {
	    							json = new JSONObject(object);
	    						} catch (JSONException e) {
	    							// If parsing fails, it retries without the first character. A
	    							// second failure reaches the outer catch and is only printed,
	    							// so the user sees no message.
	    							json = new JSONObject(object.substring(1));
	    						}
	    						// Code 0 means success and closes the form. Any other code is
	    						// passed as text to ShowServiceMessage.
	    						if (json.getInt("code") == 0) {
	    							Toast.makeText(getActivity(), "提交申请成功", Toast.LENGTH_SHORT).show();
	    							finish();
	    						} else {
	    							ShowServiceMessage.Show(getActivity(), ""
	    									+ json.getInt("code"));
	    						}
	    					} catch (JSONException e) {
	    						e.printStackTrace();
	    					}
	    				} else {
	    					Toast.makeText(getActivity(), "网络请求失败，请稍后再试！", Toast.LENGTH_SHORT).show();
	    				}

	    			};
	    		});
	            
	        }
	    }
		@Override
		public void onDetialSendBack(JSONObject jsonObj) {
			
		}

}
