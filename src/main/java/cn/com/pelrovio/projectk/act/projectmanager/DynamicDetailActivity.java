/*
 * Shows one project dynamic: the post itself in a list header, its comments below it, and bottom
 * buttons that depend on whether the current user wrote it. onCreate runs initVariable, initView,
 * initData and initListener in that order, because each step reads fields the previous one set.
 * The post arrives as the "bean" extra. Comments are loaded from PROJECT_DYNAMIC_COMMENT_LIST into
 * mDynamicBeans, and deletion goes through a confirm dialog to PROJECT_DYNAMIC_DEL. The Otto bus
 * links it to other screens: after a delete it posts "refresh", and newEvent reloads comments on
 * "refresh" or shows any other string as the new content.
 */
package cn.com.pelrovio.projectk.act.projectmanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.act.person.personelmanager.DynamicBean;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ProgressDialogUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.common.collect.Lists;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicDetailActivity extends FragmentActivity implements View.OnClickListener {

    private AQuery mAquery;

    private DynamicBean mDynamicBean;

    /**
     * Created once and then only cleared and refilled, so it stays the same object that initData
     * passed to the adapter.
     */
    private List<DynamicBean> mDynamicBeans = Lists.newArrayList();

    private DynamicDetailAdapter mAdapter;
    private ListView mListView;

    // bitmap
    private BitmapUtils mBitmapUtils;
    private BitmapDisplayConfig mDisplayConfig;

    // head
    private View mHeadView;
    private View mHeadLeft;
    /**
     * Progress indicator inside the list header. It is hidden when the comment request ends.
     */
    private View mProgressView;

    /**
     * Holds the edit and delete buttons, which are shown only to the post's author.
     */
    private View mEditWrapper;

    // bottom
    private Button mBtnComment;
    private Button mBtnEdit;
    private Button mBtnDelete;
    private Button mBtnComment2;

    private ImageView mHeaderAvatar;
    private TextView mHeaderCommentNum;
    private TextView mHeaderUsername;
    private TextView mHeaderDate;
    private TextView mHeaderContent;

    /**
     * Produces the refresh event.
     */
    @Produce
    public String delEvent() {
        // delDynamic posts this same value. As a producer, Otto may also hand it to String
        // subscribers when they register.
        return "refresh";
    }

    /**
     * Receives every String posted on the bus, not only this screen's own events. "refresh"
     * reloads the comment list, and any other non-null string replaces the shown content text.
     * Exceptions are printed and swallowed.
     */
    @Subscribe
    public void newEvent(String message){
        if (message == null) return;
        try{
            if (message.equals("refresh")){
                getCommentList();
            } else {
                mHeaderContent.setText(message);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 删除
     */
    private void delDynamic(){
        // The dialog is closed at the top of the callback, whatever the status.
        ProgressDialogUtils.showProgress("操作中...", this);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("token", Login_util.getInstance().getToken(this));
        map.put("dynamic_id", mDynamicBean.getDynamic_id());

        mAquery.ajax(HttpAddress.PROJECT_DYNAMIC_DEL, map, String.class, new AjaxCallback<String>(){
            @Override
            public void callback(String url, String result, AjaxStatus status) {
                super.callback(url, result, status);
                ProgressDialogUtils.hideProgress();
                // Only status 200 is parsed; anything else shows the connection error.
                if (status.getCode() !=200){
                    Toast.makeText(DynamicDetailActivity.this, R.string.error_connect,
                            Toast.LENGTH_LONG).show();
                } else {
                    try {
                        JSONObject object = new JSONObject(result);
                        if (object.getInt("code") != 0) {
                            ShowServiceMessage.Show(
                                    DynamicDetailActivity.this,
                                    object.getString("code")
                            );
                        } else {
                            Toast.makeText(DynamicDetailActivity.this, "操作成功", Toast.LENGTH_LONG).show();
                            // Other subscribers are told to refresh before this screen closes.
                            // This activity is still registered here, so its own newEvent receives
                            // the event too.
                            BusProvider.getInstance().post(delEvent());
                            finish();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 获取评论列表
     */
    private void getCommentList(){

        // Shows no dialog; the header's progress view is hidden instead when the request ends.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("token", Login_util.getInstance().getToken(this));
        map.put("dynamic_id", mDynamicBean.getDynamic_id());

        mAquery.ajax(HttpAddress.PROJECT_DYNAMIC_COMMENT_LIST, map, String.class, new AjaxCallback<String>(){
            @Override
            public void callback(String url, String result, AjaxStatus status) {
                super.callback(url, result, status);
                // Hidden before the status check, so it also goes away on errors.
                mProgressView.setVisibility(View.GONE);
                if (status.getCode() !=200){
                    Toast.makeText(DynamicDetailActivity.this, R.string.error_connect,
                            Toast.LENGTH_LONG).show();
                } else {
                    try {
                        JSONObject object = new JSONObject(result);
                        if (object.getInt("code")!=0){
                            ShowServiceMessage.Show(
                                    DynamicDetailActivity.this,
                                    object.getString("code")
                            );
                        } else {
                            // The "data" field is read as a string and converted by
                            // DynamicBean.json2List.
                            List<DynamicBean> tmps = DynamicBean.json2List(object.getString("data"));
                            // Clears and refills rather than assigning a new list, so the field
                            // keeps the object the adapter was given.
                            mDynamicBeans.clear();
                            mDynamicBeans.addAll(tmps);
                            mAdapter.notifyDataSetChanged();

                            // The header count now follows the loaded list, for example 3 comments
                            // shows "评论 3". This replaces the count setListHeaderView took from
                            // the bean.
                            mHeaderCommentNum.setText("评论 " + mDynamicBeans.size());
                        }

                    } catch (Exception e){
                        // Broad catch: on a parse failure the previously shown comments stay.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failure(int code, String message) {
                super.failure(code, message);
                // Also hides the indicator when the request fails.
                mProgressView.setVisibility(View.GONE);
            }
        });
    }

    private void initData() {
        // The adapter must exist before getCommentList runs, so its callback has an adapter to
        // notify.
        mAdapter = new DynamicDetailAdapter(this, mDynamicBeans);
        mListView.setAdapter(mAdapter);

        getCommentList();
    }

    private void initListener() {
        mHeadLeft.setOnClickListener(this);
        mBtnComment.setOnClickListener(this);
        mBtnComment2.setOnClickListener(this);
        mBtnEdit.setOnClickListener(this);
        mBtnDelete.setOnClickListener(this);
    }

    private void initVariable() {
        mAquery = new AQuery(this);

        // Requires the launching intent to carry extras with a serializable "bean". With no
        // extras, getExtras() returns null and this line throws.
        mDynamicBean = (DynamicBean) getIntent().getExtras().getSerializable("bean");

        mBitmapUtils = new BitmapUtils(this);
        mDisplayConfig = new BitmapDisplayConfig();
        mDisplayConfig.setLoadingDrawable(getResources().getDrawable(R.drawable.user_default_avator));
        mDisplayConfig.setLoadFailedDrawable(getResources().getDrawable(R.drawable.user_default_avator));
        // Makes the default-avatar placeholders the default for later display calls on this
        // BitmapUtils, including the header avatar.
        mBitmapUtils.configDefaultDisplayConfig(mDisplayConfig);

        // Registered here and unregistered in onDestroy, so bus events can arrive for the
        // activity's whole life.
        BusProvider.getInstance().register(this);
    }

    private void initView() {
        // Inflated without a parent because it is attached to the list through addHeaderView.
        mHeadView = LayoutInflater.from(this).inflate(R.layout.dynamic_detail_header, null);
        mProgressView = mHeadView.findViewById(R.id.progress_wrapper);

        mEditWrapper = findViewById(R.id.edit_wrapper);

        mHeadLeft = findViewById(R.id.head_left);

        mBtnComment = (Button) findViewById(R.id.btn_comment);
        mBtnEdit = (Button) findViewById(R.id.btn_edit);
        mBtnDelete = (Button) findViewById(R.id.btn_delete);
        mBtnComment2 = (Button) findViewById(R.id.btn_comment2);

        mHeaderAvatar = (ImageView) mHeadView.findViewById(R.id.img_avatar);
        mHeaderCommentNum = (TextView) mHeadView.findViewById(R.id.txt_commentnum);
        mHeaderUsername = (TextView) mHeadView.findViewById(R.id.username);
        mHeaderDate = (TextView) mHeadView.findViewById(R.id.date);
        mHeaderContent = (TextView) mHeadView.findViewById(R.id.content);

        mListView = (ListView)findViewById(R.id.listview);
        // Added before initData sets the adapter, which older ListView versions require for header
        // views.
        mListView.addHeaderView(mHeadView);

        setListHeaderView();
        setBottomView();
    }

    /**
     * Shows edit/delete for the author's own dynamic, otherwise the comment button.
     */
    private void setBottomView() {
        // Compares the post's member id with the logged-in user's id parsed from a string. A
        // non-numeric id throws NumberFormatException.
        if (mDynamicBean.getMember_id() == Integer.parseInt(GlobalVar.UserInfo.member_id)){
            mEditWrapper.setVisibility(View.VISIBLE);
            mBtnComment.setVisibility(View.GONE);
        } else {
            mEditWrapper.setVisibility(View.GONE);
            mBtnComment.setVisibility(View.VISIBLE);
        }
    }

    private void setListHeaderView(){
        // Same rule as the adapter. A null avatar (shown as the default) or one containing "http"
        // is used as is, otherwise GL_ADDRESS is prepended.
        if (mDynamicBean.getAvatar() == null || mDynamicBean.getAvatar().contains("http")){
            mBitmapUtils.display(mHeaderAvatar, mDynamicBean.getAvatar());
        } else {
            mBitmapUtils.display(mHeaderAvatar, HttpAddress.GL_ADDRESS + mDynamicBean.getAvatar());
        }
        // The first count comes from the bean; getCommentList later replaces it with the loaded
        // list size.
        mHeaderCommentNum.setText("评论 " + String.valueOf(mDynamicBean.getComment_count()));
        mHeaderUsername.setText(mDynamicBean.getMember_name());
        mHeaderDate.setText(mDynamicBean.getCreate_date());
        mHeaderContent.setText(mDynamicBean.getContent());
    }

    private void showDelDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("确定要删除吗?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                delDynamic();
            }
        });
        // A null listener on the negative button just dismisses the dialog.
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    @Override
    public void onClick(View v) {
        // One intent is shared by the comment and edit cases; the other cases leave it unused.
        Intent intent = new Intent();

        switch (v.getId()){
            case R.id.head_left:
                finish();
                break;

            case R.id.btn_comment:
            case R.id.btn_comment2:
                intent.setClass(this, ProjectDynamicCommentActivity.class);
                // Both comment buttons open ProjectDynamicCommentActivity with type 1. The edit
                // button opens the same activity with type 2 and the same bean.
                intent.putExtra("type", 1);
                intent.putExtra("bean", mDynamicBean);
                startActivity(intent);
                break;

            case R.id.btn_edit:
                intent.setClass(this, ProjectDynamicCommentActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("bean", mDynamicBean);
                startActivity(intent);
                break;

            case R.id.btn_delete:
                showDelDialog();
                break;


            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_detail_layout);

        // Order matters: initView reads mDynamicBean and mBitmapUtils set by initVariable, and
        // initData needs mListView from initView.
        initVariable();
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in initVariable, so the bus stops delivering to a destroyed
        // activity.
        BusProvider.getInstance().unregister(this);

    }

}
