/*
 * Shows one project's details inside ProjectDetailActivity. After the view exists, it posts the
 * login token and the project id taken from that activity's bean to the project-detail endpoint.
 * It parses the reply into a ProjectDetailBean and writes it into the text fields and rating bar,
 * then hides the progress overlay. The hosting activity's bean also supplies the header title, and
 * the head-left button finishes the activity.
 */
package cn.com.pelrovio.projectk.act.projectmanager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be attached to a ProjectDetailActivity: initVariable casts the host to that type, and the
 * request and title both read its bean field.
 */
public class DetailFragment extends Fragment implements View.OnClickListener
{
    private AQuery mAquery;
    private View mRootView;
    /**
     * Loading overlay that covers the content; only setContent hides it, so a failed request
     * leaves it showing.
     */
    private View mProgressView;

    private View mHeadLeft;
    private TextView mTxtTitle;
    private TextView mTxtProgress;
    private TextView mTxtName;
    private TextView mTxtManager;
    private TextView mTxtStartDate;
    private TextView mTxtEndDate;
    private TextView mTxtMembers;
    private TextView mTxtTel;
    private TextView mTxtCompany;
    private TextView mTxtContact;
    private RatingBar mRatingStar;
    private ProjectDetailActivity mActivity;
    /**
     * Filled only by a successful detail response; null until then, so setContent may run only
     * after it is assigned.
     */
    private ProjectDetailBean mProjectDetail;
    /**
     * Pattern for Time.format, giving a year-month-day string such as 2-digit month and day with
     * dashes.
     */
    private String date_format="%Y-%m-%d";

    /**
     * Sends the detail request asynchronously; the callback runs later and either fills the views
     * or reports the error. Depends on mAquery and mActivity being set first.
     */
    private void getData()
    {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(mActivity));
        params.put("project_id", mActivity.bean.getProject_id());
        mAquery.ajax(HttpAddress.PROJECT_DETAIL, params, String.class, new AjaxCallback<String>()
        {
            @Override
            public void callback(String url, String json, AjaxStatus status)
            {
                super.callback(url, json, status);
                Log.i("zj", "result="+result);
                // The HTTP status is checked before the body is parsed; any non-200 result shows
                // the connection-error toast instead.
                if (status.getCode() == 200)
                {
                    try
                    {
                        JSONObject jsonObject = new JSONObject(json);
                        // A code of 0 in the JSON body marks success; any other code is passed as
                        // text to ShowServiceMessage to show the server's message.
                        if (jsonObject.getInt("code") == 0)
                        {
                            mProjectDetail = ProjectDetailBean.json2Obj(jsonObject.getString("data"));
                            setContent();
                        }
                        else
                        {
                            ShowServiceMessage.Show(mActivity, jsonObject.getString("code"));
                        }
                    }
                    catch (JSONException e)
                    {
                        // A body that isn't valid JSON is only printed, so the overlay stays and
                        // no message reaches the user.
                        e.printStackTrace();
                    }
                }
                else
                {
                    Toast.makeText(mActivity, R.string.error_connect, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mRootView = inflater.inflate(R.layout.project_detail_layout, null);
        return mRootView;
    }

    /**
     * The order matters: initVariable sets mActivity, which initView needs for the title; initView
     * finds the views that the request callback and initListener use.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        initVariable();
        initView();
        initData();
        initListener();
    }

    private void initData()
    {
        getData();

    }

    private void initListener()
    {
        mHeadLeft.setOnClickListener(this);
    }

    private void initVariable()
    {
        mAquery = new AQuery(getActivity());
        mActivity = (ProjectDetailActivity) getActivity();
    }

    private void initView()
    {
        mProgressView = mRootView.findViewById(R.id.progress_wrapper);
        mHeadLeft = mRootView.findViewById(R.id.head_left);
        mTxtTitle = (TextView) mRootView.findViewById(R.id.head_title);
        mTxtName = (TextView) mRootView.findViewById(R.id.project_name);
        mTxtManager = (TextView) mRootView.findViewById(R.id.project_manager);
        mTxtProgress = (TextView) mRootView.findViewById(R.id.project_progress);
        mTxtStartDate = (TextView) mRootView.findViewById(R.id.project_startdate);
        mTxtEndDate = (TextView) mRootView.findViewById(R.id.project_enddate);
        mTxtMembers = (TextView) mRootView.findViewById(R.id.project_members);
        mTxtTel = (TextView) mRootView.findViewById(R.id.project_tel);
        mTxtCompany = (TextView) mRootView.findViewById(R.id.project_company);
        mTxtContact = (TextView) mRootView.findViewById(R.id.project_contact);
        mRatingStar = (RatingBar) mRootView.findViewById(R.id.project_star);
        // The title is set from the list bean at once so the header isn't blank while the detail
        // request is in flight.
        mTxtTitle.setText(mActivity.bean.getProject_name());
    }

    /**
     * Copies mProjectDetail into the views; it is called from the request callback only after a
     * successful parse.
     */
    private void setContent()
    {
        StringBuffer members=new StringBuffer();
        Time start_time=new Time();
        Time end_time=new Time();
        // The server times are multiplied by 1000 to turn seconds into the milliseconds Time.set
        // expects; for example 60 becomes 60000. The long literal keeps the product from
        // overflowing int.
        start_time.set(mProjectDetail.getStart_time()*1000L);
        end_time.set(mProjectDetail.getEnd_time()*1000L);
        // Builds a comma-separated member list with a trailing comma, for example "A," then
        // "A,B,"; the comma is cut off below.
        for (ProjectDetailBean.ProjectMember projectMember : mProjectDetail.getGroup_member()) {
        	members.append(projectMember.getMember_name());
        	members.append(",");
		}
        
        mTxtTitle.setText(mActivity.bean.getProject_name());
        mTxtName.setText(mProjectDetail.getProject_name());
        mTxtManager.setText(mProjectDetail.getProject_manager());
        mTxtProgress.setText(mProjectDetail.getProject_progress() + "%");
        mTxtStartDate.setText(start_time.format(date_format));
        mTxtEndDate.setText(end_time.format(date_format));
        
        // When the member list is empty nothing is written, so the field keeps its layout text;
        // otherwise the last character (the trailing comma) is dropped, giving "A,B".
        if (members.length() > 0) {
            mTxtMembers.setText(members.substring(0,members.length()-1));
        }
        mTxtContact.setText(mProjectDetail.getClient_contact_name());
        mTxtTel.setText(mProjectDetail.getClient_phone());
        mTxtCompany.setText(mProjectDetail.getClient_company());
        // The client level is passed straight to the rating bar as its star count.
        mRatingStar.setRating(mProjectDetail.getClient_level());
        // Hiding the overlay last means the content is revealed only once every field is filled.
        mProgressView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.head_left:
            mActivity.finish();
            break;

        default:
            break;
        }

    }

}
