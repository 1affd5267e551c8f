/*
 * Binds the user's meeting reservations to list rows and handles the two actions on each row.
 * getView fills each row, shows the edit and cancel buttons only for entries whose id is non-zero,
 * and wires both buttons to a ClickListener bound to that row's position. Cancel shows a progress
 * dialog, posts the reservation id through the application's shared HttpUtils and, on code 0, asks
 * the owning MyReserveFragment to refresh. Edit opens CreateRoomActivity with the whole detail.
 * The adapter reads the fragment's list directly by index.
 */
package cn.com.pelrovio.projectk.act.meetingroom;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ProgressDialogUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;
import cn.com.pelrovio.projectk.util.ViewHolderUtils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReserveAdapter extends BaseAdapter
{

    private Context mContext;
    /**
     * Told to reload after a successful cancel.
     */
    private MyReserveFragment mFragment;

    private List<MeetingDetail> meetingDetails;
    /**
     * Posts the token and reservation id. The progress dialog opened in onClick is closed in both
     * callbacks, so a network failure closes it with no message.
     */
    private void cancel(int room_reserve_id){
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", Login_util.getInstance().getToken(mContext));
        params.addBodyParameter("room_reserve_id",String.valueOf(room_reserve_id));

        BaseApplication.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.POST, HttpAddress.MEETING_ROOM_CANCEL, params, new RequestCallBack<String>()
        {
            @Override
            public void onFailure(HttpException e, String s)
            {
                ProgressDialogUtils.hideProgress();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                ProgressDialogUtils.hideProgress();
                try {
                    JSONObject jsontext = new JSONObject(responseInfo.result);
                    // A non-zero code shows the server's message and leaves the list alone; code 0
                    // confirms with a toast and triggers the fragment refresh, which reloads the
                    // list from the server.
                    if(jsontext.getInt("code") != 0)
                    {
                        ShowServiceMessage.Show(mContext,jsontext.getString("code"));
                    }else{
                        Toast.makeText(mContext,"取消成功", Toast.LENGTH_LONG).show();
                        mFragment.refresh();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public MyReserveAdapter(Context context,MyReserveFragment fragment,List<MeetingDetail> meetingDetails){
        this.mContext = context;
        this.mFragment = fragment;
        this.meetingDetails = meetingDetails;
    }

    @Override
    public int getCount()
    {
        return meetingDetails.size();
    }

    @Override
    public MeetingDetail getItem(int position)
    {
        return meetingDetails.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The row id is just the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v  = convertView;
        // A row is inflated only when no recycled view is passed in; a recycled view is simply
        // refilled below.
        if(convertView == null)
            v = LayoutInflater.from(mContext).inflate(R.layout.my_reserve_item,null);
        TextView txt_title = (TextView) ViewHolderUtils.get(v,R.id.txt_roomname);
        TextView txt_edit = (TextView) ViewHolderUtils.get(v,R.id.txt_edit);
        TextView txt_cancel = (TextView) ViewHolderUtils.get(v,R.id.txt_cancel);
        // The local names are crossed: R.id.txt_roomname gets room_name and R.id.txt_title gets
        // title, so each id shows its matching field.
        TextView txt_roomname = (TextView) ViewHolderUtils.get(v,R.id.txt_title);
        TextView txt_startdate = (TextView) ViewHolderUtils.get(v,R.id.txt_startdate);
        TextView txt_create_date = (TextView) ViewHolderUtils.get(v,R.id.txt_create_date);

        MeetingDetail detail = getItem(position);
        txt_title.setText(detail.room_name);
        txt_roomname.setText(detail.title);
        txt_startdate.setText(detail.start);
        // The create-date view is filled with the end value.
        txt_create_date.setText(detail.end);
        // An id of 0 hides both buttons; INVISIBLE keeps their space, so every row keeps the same
        // layout.
        if(detail.id==0){
            txt_edit.setVisibility(View.INVISIBLE);
            txt_cancel.setVisibility(View.INVISIBLE);
        }else{
            txt_edit.setVisibility(View.VISIBLE);
            txt_cancel.setVisibility(View.VISIBLE);

        }
        // The listeners are replaced on every bind so that a recycled row acts on its current
        // position, not the one it was first built for.
        txt_edit.setOnClickListener(new ClickListener(position));
        txt_cancel.setOnClickListener(new ClickListener(position));
        return v;
    }

    /**
     * One listener type serves both buttons and tells them apart by the clicked view's id.
     */
    class ClickListener implements View.OnClickListener{

        private int position;

        public ClickListener(int position){
            this.position = position;
        }

        @Override
        public void onClick(View v)
        {
            switch (v.getId()){
                case R.id.txt_cancel:
                    ProgressDialogUtils.showProgress("操作中...",mContext);
                    // The progress dialog is shown here, before cancel sends the request; cancel's
                    // callbacks close it.
                    cancel(getItem(position).id);
                    break;
                case R.id.txt_edit:
                    Intent intent = new Intent(mContext,CreateRoomActivity.class);
                    intent.putExtra("meetingdetail",getItem(position));
                    mContext.startActivity(intent);
                    break;
            }
        }
    }

}
