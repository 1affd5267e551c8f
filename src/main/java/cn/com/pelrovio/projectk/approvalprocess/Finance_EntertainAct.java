/*
 * Shows and submits an entertainment-expense form in one of two modes, picked by the
 * ENTERTAINPTYPE intent extra: an advance request (ENTERTAIN_PREVIEW, the default) or a
 * reimbursement (ENTERTAIN). In onCreate, initWidget shapes the fields for the mode and binds the
 * right button to submitData. setContent then either draws only the audit process from a
 * process-list bean, or, from a status bean, fills the form read-only and rebinds the right button
 * to an approve/refuse/return dialog. The attendee picker result and the date picker write into
 * text fields that submitData later reads, validates and posts to the create endpoint.
 */
package cn.com.pelrovio.projectk.approvalprocess;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import cn.pelrovio.mobileoffice.act.R;
import cn.com.pelrovio.projectk.act.memberselect.ActMemberSelect;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.dialog.ListItemDialog;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.example.androidwidgetlibrary.sortlistview.SortModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Finance_EntertainAct extends FinanceBaseAct {
    /**
     * Intent extra key whose value is ENTERTAIN (1) or ENTERTAIN_PREVIEW (0); a missing extra
     * reads as 0, so advance mode.
     */
    public static final String ENTERTAINPTYPE = "Entertaintype";
    public static final int ENTERTAIN = 1;
    public static final int ENTERTAIN_PREVIEW = 0;
    /**
     * Built lazily on the first right-button click in status mode and reused on later clicks.
     */
    private ListItemDialog listDialog;
    private AQuery mAq;
    /**
     * These keys serve twice: reading stored content in setContent and naming request params in
     * submitData, so renaming one changes both.
     */
    private final String name = "name";
    private final String address = "address";
    private final String member_info = "member_info";
    private final String member_name = "member_name";
    private final String advance_money = "advance_money";
    private final String plan_time = "plan_time";
    private final String time = "time";
    private final String catering_money = "catering_money";
    private final String traffic_money = "traffic_money";
    private final String content = "content";
    private final String other_money = "other_money";

    @Override
    public void onDetialSendBack(JSONObject response) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set ahead of super.onCreate; moving it after would leave the base class's
        // onCreate running without this layout in place.
        setContentView(R.layout.approvalprocess_finance_entertainfee);
        super.onCreate(savedInstanceState);
        mAq = new AQuery(getActivity());
        // initWidget must run before setContent, because setContent's status branch replaces the
        // submit listener set here.
        initWidget();
        try {
            setContent();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode and resultCode are not checked; any returned Intent carrying "selectMembers"
        // is merged into the attendee text.
        if (data != null) {
            Bundle bundle = data.getExtras();
            HashSet<SortModel> members = (HashSet<SortModel>) bundle.getSerializable("selectMembers");
            if (members != null && members.size() != 0) {
                // Picked names are appended to the text already in the field, so repeated picks
                // accumulate.
                String name = mAq.id(R.id.entertainfee_peoples).getText().toString();
                for (Iterator iterator = members.iterator(); iterator.hasNext();
                        ) {
                    SortModel model = (SortModel) iterator.next();
                    String memberName = model.getMember_name();
                    String departName = model.getDepartment_name();
                    String groupName = model.getGroup_name();

                    // Falls back from member name to department name, then to group name.
                    if (memberName == null) {
                        memberName = departName;
                    }
                    if (memberName == null) {
                        memberName = groupName;
                    }
                    // contains is a substring test: if the field holds "AB", a member named "A" is
                    // not added.
                    if (!name.contains(memberName)) {
                        name += "," + memberName;
                    }
                }
                // Starting from an empty field the first append gives ",X", so the leading comma
                // is dropped to leave "X".
                if (name.startsWith(",")) {
                    name = name.substring(1);
                }
                mAq.id(R.id.entertainfee_peoples).text(name);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initWidget() {
        if (getIntent().getIntExtra(ENTERTAINPTYPE, ENTERTAIN_PREVIEW) == ENTERTAIN_PREVIEW) {
            ((EditText) findViewById(R.id.title_edi_text)).setText("招待费预支");
            //不显示下面字段信息
            ((View) mAq.id(R.id.entertainfee_eatfee).getView().getParent().getParent()).setVisibility(View.GONE);
            ((View) mAq.id(R.id.entertainfee_tranfficfee).getView().getParent().getParent()).setVisibility(View.GONE);
            ((View) mAq.id(R.id.entertainfee_otherfee).getView().getParent().getParent()).setVisibility(View.GONE);
            ((View) mAq.id(R.id.entertainfee_peoples).getView().getParent().getParent()).setBackgroundResource(R.drawable.main_set_item_foot_xml);
            ((View) mAq.id(R.id.entertainfee_yuzhi).getView().getParent().getParent()).setVisibility(View.VISIBLE);
            // In advance mode the date field is labelled as the planned advance date and is sent
            // as plan_time.
            mAq.id(R.id.finance_time_txt_title).text("预支日期:");
        } else {
            ((EditText) findViewById(R.id.title_edi_text)).setText("招待费报销");
        }
        // Default action is submitting a new application; setContent may replace it.
        setRightButtonListener(R.drawable.button_ensure_xml, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitData();
            }
        });
    }

    private void setContent() throws JSONException {
        // Both beans come from the base class; if both exist only the process-list branch runs.
        ApvProcessListBean apvProcessListBean = getApvProcessListBean();
        ApvStatueBean apvStatueBean = getApvStatueBean();
        if (apvProcessListBean != null) {
            // Each process entry is a key joined directly to its value, in the order of the key
            // array, e.g. key "A" with value "x" gives "Ax"; a key missing from the JSON throws.
            JSONObject jsonObject = new JSONObject(apvProcessListBean.getCurrent_audit_process());
            String current_audit_process_key[] = apvProcessListBean.getCurrent_audit_process_key();
            List<String> current_audit_process = new ArrayList<String>();
            for (String s : current_audit_process_key) {
                current_audit_process.add(s + jsonObject.getString(s));
            }
            SetProcess.setProcess(mAq, getActivity(), 0, current_audit_process, false);
        } else if (apvStatueBean != null) {
            setRightButtonListener(R.drawable.button_ensure_xml, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listDialog == null) {
                        listDialog = new ListItemDialog(getActivity());
                        listDialog.setNoTitle();
                        listDialog.setItems(new String[]{"同意","拒绝","退回"},new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                // The list index is shifted by one, so agree, refuse and return
                                // send 1, 2 and 3; on success the activity finishes with
                                // RESULT_OK.
                                ApproveProcessDo.audit_do(getActivity(), i + 1, getIntent().getIntExtra("flow_id", 0), new ApproveProcessDo.CallBack() {
                                    @Override
                                    public void callback() {
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                });
                                // The dialog closes right after the request starts, without
                                // waiting for its callback.
                                listDialog.dismiss();
                            }
                        });
                    }
                    listDialog.show();
                }
            });
            // The audit listener is always installed, then the button is hidden unless isReplyable
            // is true.
            if (!getIntent().getBooleanExtra("isReplyable", false)) {
                hideRightButton();
            }
            ((ListenerBlocker) findViewById(R.id.main_view)).setBlock();
            // Advance mode reads advance_money, plan_time and member_info; reimbursement reads
            // member_name, the three money keys and time; any missing key throws to onCreate and
            // skips the process view.
            JSONObject jsonObject = new JSONObject(apvStatueBean.getContent());
            mAq.id(R.id.entertainfee_projaddress).text(jsonObject.getString(address));
            mAq.id(R.id.entertainfee_projname).text(jsonObject.getString(name));
            mAq.id(R.id.finance_remark).text(jsonObject.getString(content));
            if (getIntent().getIntExtra(ENTERTAINPTYPE, ENTERTAIN_PREVIEW) == ENTERTAIN_PREVIEW) {
                mAq.id(R.id.entertainfee_yuzhi).text(jsonObject.getString(advance_money));
                mAq.id(R.id.finance_time_txt).text(jsonObject.getString(plan_time));
                mAq.id(R.id.entertainfee_peoples).text(jsonObject.getString(member_info));
            } else {
                mAq.id(R.id.entertainfee_peoples).text(jsonObject.getString(member_name));
                mAq.id(R.id.entertainfee_eatfee).text(jsonObject.getString(catering_money));
                mAq.id(R.id.entertainfee_tranfficfee).text(jsonObject.getString(traffic_money));
                mAq.id(R.id.entertainfee_otherfee).text(jsonObject.getString(other_money));
                mAq.id(R.id.finance_time_txt).text(jsonObject.getString(time));
            }
            jsonObject = new JSONObject(apvStatueBean.getCurrent_audit_process());
            String current_audit_process_key[] = apvStatueBean.getCurrent_audit_process_key();
            List<String> current_audit_process = new ArrayList<String>();
            for (String s : current_audit_process_key) {
                current_audit_process.add(s + jsonObject.getString(s));
            }
            SetProcess.setProcess(mAq, getActivity(), apvStatueBean.getAudit_level(), current_audit_process, true);
        }
    }

    /**
     * Every field is read regardless of mode; hidden ones are simply ignored below.
     */
    private void submitData() {
        String etxname = mAq.id(R.id.entertainfee_projname).getText().toString();
        String etxaddress = mAq.id(R.id.entertainfee_projaddress).getText().toString();
        String etxtraffic = mAq.id(R.id.entertainfee_tranfficfee).getText().toString();
        String etxeat = mAq.id(R.id.entertainfee_eatfee).getText().toString();
        String etxremark = mAq.id(R.id.finance_remark).getText().toString();
        String etxpeople = mAq.id(R.id.entertainfee_peoples).getText().toString();
        String etxother = mAq.id(R.id.entertainfee_otherfee).getText().toString();
        String etxYuzhi = mAq.id(R.id.entertainfee_yuzhi).getText().toString();
        String time = mAq.id(R.id.finance_time_txt).getText().toString();
        // Address, attendees and date are checked in that order and only the first missing one is
        // reported; the project name may be empty.
        if(etxaddress.equals("")){
            Toast.makeText(getActivity(),"请填写招待地点",Toast.LENGTH_SHORT).show();
        }else if(etxpeople.equals("")){
            Toast.makeText(getActivity(),"请填选出席人员",Toast.LENGTH_SHORT).show();
        }else if(time.equals("")){
            Toast.makeText(getActivity(),"请填选择日期",Toast.LENGTH_SHORT).show();
        }else {
            // Bounds are inclusive: 5 characters are rejected, 6 and 300 pass, 301 is rejected.
            if (etxremark.length() < 6 || etxremark.length() > 300) {
                Toast.makeText(getActivity(), "请完善备注信息(6~300)！", Toast.LENGTH_SHORT).show();
                return;
            }

            // flow_id and type_id fall back to 0 when absent from the intent.
            Map<String, Object> params = getRequestparams();
            params.put("flow_id", getIntent().getIntExtra("flow_id", 0));
            params.put("type_id", getIntent().getIntExtra("type_id", 0));
            params.put(address, etxaddress);
            params.put(name, etxname);
            params.put(content, etxremark);
            if (getIntent().getIntExtra(ENTERTAINPTYPE, ENTERTAIN_PREVIEW) == ENTERTAIN_PREVIEW) {
                // Returning here drops the partly filled params, so nothing is sent.
                if (etxYuzhi.equals("")) {
                    Toast.makeText(getActivity(), "请填写预支金额", Toast.LENGTH_SHORT).show();
                    return;
                }
                params.put(advance_money, etxYuzhi);
                params.put(plan_time, time);
                params.put(member_info, etxpeople);

            } else {
                params.put(member_name, etxpeople);
                // Empty money fields are sent as "0"; filled ones go as typed text with no numeric
                // check.
                if (etxtraffic.equals("")) {
                    etxtraffic = "0";
                }
                params.put(traffic_money, etxtraffic);
                if (etxeat.equals("")) {
                    etxeat = "0";
                }
                params.put(catering_money, etxeat);
                if (etxother.equals("")) {
                    etxother = "0";
                }
                params.put(other_money, etxother);
                // this.time is the "time" key constant; the local time holds the picked date.
                params.put(this.time, time);
            }
            ProgressBar_util.startProgressDialog(getActivity());
            mAq.ajax(HttpAddress.APPROVALPROCESS_CREAT, params, String.class, new AjaxCallback<String>() {
                @Override
                public void callback(String url, String object, AjaxStatus status) {
                    // The progress dialog is stopped first so every outcome below clears it.
                    ProgressBar_util.stopProgressDialog();
                    // Only HTTP 200 is parsed; any other status shows the network-failure toast.
                    if (status.getCode() == 200) {
                        Log.i("=======APPROVALPROCESS_CREAT========", object);
                        JSONObject response;
                        try {
                            response = new JSONObject(object);
                        } catch (JSONException e) {          //解析失败时去掉首字符后重试
                            try {
                                response = new JSONObject(object.substring(1));
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                // If both parses fail nothing is shown and the screen stays open.
                                return;
                            }

                        }
                        try {
                            // Code 0 means success: a toast, then finish without setting a result;
                            // any other code is handed to ShowServiceMessage as text.
                            int code = response.getInt("code");
                            if (code != 0) {
                                ShowServiceMessage.Show(getActivity(), code + "");
                                return;
                            }
                            Toast.makeText(getActivity(), "提交申请成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getActivity(), "网络请求失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

    }


    /**
     * Dispatches by view id; ids other than the date row and add-attendee button do nothing.
     */
    public void onclick(View v) {
        Intent it;
        switch (v.getId()) {
            case R.id.finance_time:
                MyDatePickerDialog listener = new MyDatePickerDialog();
                Date nowTime = new Date(System.currentTimeMillis());
                // Date.getYear counts from 1900, hence the added 1900; getMonth is 0-based,
                // matching what DatePickerDialog expects.
                DatePickerDialog dialog = new DatePickerDialog(getActivity(), listener, nowTime.getYear() + 1900, nowTime.getMonth(), nowTime.getDate());
                dialog.show();
                break;
            case R.id.entertainfee_addpeople:
                it = new Intent(this, ActMemberSelect.class);
                it.putExtra("isMultiChoice", true);
                // Opens multi-choice member selection; its result arrives in onActivityResult.
                startActivityForResult(it, 0);
                break;
        }
    }

    public class MyDatePickerDialog implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // The picker's month is 0-based, so month index 2, day 5 is written as "year-3-5",
            // without zero padding.
            mAq.id(R.id.finance_time_txt).text(year + "-" + (month + 1) + "-" + dayOfMonth);
        }
    }


}
