/*
 * Template for legwork activities. onCreate sets the subclass's layout, registers the activity
 * with ActivityManager, runs the subclass init hooks in a fixed order and wires the header last.
 * Subclasses supply the layout, header images, title and click handlers, and the layout must
 * contain head_left, head_right and head_title. The class also offers a network check that shows a
 * toast and one reusable progress dialog.
 */
package cn.com.pelrovio.projectk.act.legwork;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.service.ActivityManager;
import cn.com.pelrovio.projectk.util.NetworkUtils;

public abstract class LegWorkBaseActivity extends FragmentActivity{

    protected ImageView mHeadLeft;
    protected ImageView mHeadRight;
    protected TextView mHeadTitle;

    private ProgressDialog mProgressDialog;

    protected abstract int getContentView();
    protected abstract void initVariable();
    protected abstract void initView();
    protected abstract void initData();
    protected abstract void initListener();
    protected abstract int getActionBarLeftImageResource();
    protected abstract int getActionBarRightImageResource();
    protected abstract void setActionBarTitle(TextView headTitle);

    protected abstract void onActionBarLeftClick();
    protected abstract void onActionBarRightClick();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        ActivityManager.getInstant().saveActivity(this);
        initVariable();
        initView();
        initData();
        initListener();
        // initActionBar runs after all four init hooks, so mHeadLeft, mHeadRight and mHeadTitle
        // are still null inside them.
        initActionBar();
    };

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

    }

    protected void initActionBar() {
        mHeadLeft = (ImageView) getView(R.id.head_left);
        mHeadRight = (ImageView) getView(R.id.head_right);
        mHeadTitle = (TextView) getView(R.id.head_title);
        setActionBarTitle(mHeadTitle);
        // A resource id of 0 hides the button. The getter is called up to three times, so it has
        // to return the same value each time.
        if (getActionBarLeftImageResource() != 0){
            mHeadLeft.setImageResource(getActionBarLeftImageResource());
            if(getActionBarLeftImageResource() == R.drawable.pub_back){
                mHeadLeft.setBackgroundResource(R.drawable.back_img_selector);
            }
        }else {
        	mHeadLeft.setVisibility(View.GONE);
        }

        if (getActionBarRightImageResource() != 0){
            mHeadRight.setImageResource(getActionBarRightImageResource());
        }else{
        	mHeadRight.setVisibility(View.GONE);
        }

        mHeadLeft.setOnClickListener(actionBarItemClickListener);
        mHeadRight.setOnClickListener(actionBarItemClickListener);
    }

    /**
     * The cast is unchecked, so a wrong target type fails with ClassCastException at the caller's
     * assignment, not here.
     */
    protected <T> T getView(int id){
        return (T) findViewById(id);
    }

    protected <T> T getView(int id,View view){
        return (T) view.findViewById(id);
    }

    /**
     * 检测网络
     */
    protected boolean isNetworkConnected(Context context){
        // Shows a long toast whenever it returns false.
        if (!NetworkUtils.isNetworkConnected(context)){
            Toast.makeText(context, R.string.network_unconnected, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Dispatches by view id, so it reacts only to the two header views it is attached to.
     */
    protected View.OnClickListener actionBarItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.head_left:
                    onActionBarLeftClick();
                    break;
                case R.id.head_right:
                    onActionBarRightClick();
                    break;
            }
        }
    };

    /**
     * Usable only after onCreate has run initActionBar; before that mHeadRight is null.
     */
    protected void hideActionBarRight(){
    	mHeadRight.setVisibility(View.GONE);
    }
    

    public void showProgress(String message) {
        // The dialog is created once and reused; later calls only change its message.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(message);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCancelable(true);
        }
        mProgressDialog.setMessage(message);
        // A dialog that is already showing is dismissed and shown again with the new message. It
        // is cancelable, so the user can close it with back.
        if (mProgressDialog.isShowing() == true)
            mProgressDialog.dismiss();
        mProgressDialog.show();
    }

    public void hideProgress() {
        // Does nothing if showProgress was never called.
        if (mProgressDialog != null)
            mProgressDialog.dismiss();

    }

}
