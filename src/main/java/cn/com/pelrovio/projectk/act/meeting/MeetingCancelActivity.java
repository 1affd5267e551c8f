/*
 * Collects a cancellation reason for one meeting and submits it to the server. The meeting id and
 * cancel type arrive as intent extras read in initVariable. The confirm button in the action bar
 * runs checkForm, and only if it passes does cancel post the form. A reply with code "0" shows a
 * success toast, posts a refresh event on the shared Otto bus so lists can reload, and closes the
 * screen; any other code is handed to ShowServiceMessage.
 */
package cn.com.pelrovio.projectk.act.meeting;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.act.legwork.LegWorkBaseActivity;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.otto.Produce;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取消会议
 */

public class MeetingCancelActivity extends LegWorkBaseActivity{

    private EditText mEditContent;
    private long meetingId;
    /**
     * Forwarded unchanged to the server as cancel_type.
     */
    private int cancelType;

    /**
     * The token comes from the login helper and the reason is trimmed before sending; progress
     * shows from onStart until either outcome handler hides it.
     */
    private void cancel() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", Login_util.getInstance().getToken(this));
        params.addBodyParameter("meeting_id", String.valueOf(meetingId));
        params.addBodyParameter("cancel_type", String.valueOf(cancelType));
        params.addBodyParameter("cancel_content", mEditContent.getText().toString().trim());

        BaseApplication.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.POST, HttpAddress.MEETING_CANCEL_DO, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                showProgress("操作中...");
            }

            // Not a library callback; both outcome handlers call it first so the progress dialog
            // is closed on either path.
            public void onLoadFinish() {
                hideProgress();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                onLoadFinish();
                Toast.makeText(MeetingCancelActivity.this, getResources().getString(R.string.error_connect), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                onLoadFinish();
                // A non-200 status is treated like a connection failure.
                if (responseInfo.statusCode != 200) {
                    Toast.makeText(MeetingCancelActivity.this, R.string.error_connect, Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    JSONObject mJson = new JSONObject(responseInfo.result);
                    if (mJson.getString("code").equals("0")) {
                        Toast.makeText(MeetingCancelActivity.this, "操作成功", Toast.LENGTH_LONG).show();
                        BusProvider.getInstance().post(getRefreshEvent()); //刷新列表
                        finish();
                    } else {
                        ShowServiceMessage.Show(MeetingCancelActivity.this, mJson.getString("code"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 表单检查
     */
    private boolean checkForm() {
        // The reason is the only field checked; an empty one shows a toast and blocks submission.
        boolean b = true;

        /**
         * 取消理由
         */
        if(TextUtils.isEmpty(mEditContent.getText().toString())) {
            Toast.makeText(this, "亲,请填写取消理由", Toast.LENGTH_LONG).show();
            b = false;
        }

        return b;
    }


    @Override
    protected int getActionBarLeftImageResource() {
        return R.drawable.pub_back;
    }

    @Override
    protected int getActionBarRightImageResource() {
        return R.drawable.icon_btn_confrim_btn_selector;
    }

    @Override
    protected int getContentView() {
        return R.layout.meeting_cancel_layout;
    }

    @Override
    protected void setActionBarTitle(TextView pTextView) {
        pTextView.setText(R.string.meeting_cancel);
    }

    @Override
    protected void onActionBarLeftClick() {
        finish();
    }

    @Override
    protected void onActionBarRightClick() {
        if(checkForm())
            cancel();
    }

    /**
     * Marked as an Otto producer of a plain Object, and also called directly to create the event
     * posted after a successful cancel.
     */
    @Produce
    public Object getRefreshEvent() {
        return new Object();
    }



    @Override
    protected void initVariable() {
        // Both extras default to 0 when the intent lacks them.
        meetingId = getIntent().getLongExtra("meeting_id", 0);
        cancelType = getIntent().getIntExtra("cancel_type", 0);
    }

    @Override
    protected void initView() {
        mEditContent = (EditText) getView(R.id.edit_content);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }
}
