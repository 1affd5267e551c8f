/*
 * Base fragment for the legwork screens. It inflates the layout a subclass names, and once the
 * view exists it fills in the activity, application and request service and runs the subclass
 * hooks initVariable, initView, initData and initListener in that order. It then builds a header
 * bar from further abstract methods, and routes header taps through one shared listener to the
 * left or right click hook. It also holds one reusable progress dialog and a no-data view that is
 * inflated at most once.
 */
package cn.com.pelrovio.projectk.act.legwork;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.util.NotificationUtil;

public abstract class LegWorkBaseFragment extends Fragment {
    protected FragmentActivity mActivity;
    private ProgressDialog mProgressDialog;
    protected View mRootView;
    protected ImageView mActionBarLeft;
    protected ImageView mActionBarRight;
    protected TextView mActionBarTitle;
    protected boolean mIsInflate;
    protected View mNoDataView;
    protected ViewStub mStubNoData;
    protected BaseApplication mApplication;
    protected HttpRequestService mRequestService;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is kept in mRootView because initActionBar and subclasses look up their views
        // through it.
        mRootView = inflater.inflate(getContentView(), null);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These fields are assigned before the hooks run, so initVariable and the later hooks can
        // already use mActivity, mApplication and mRequestService.
        mActivity = getActivity();
        mApplication = BaseApplication.getInstance();
        mRequestService = new HttpRequestService(mActivity, mApplication.getHttpUtils());
        //初始化变量
        initVariable();
        //初始化控件
        initView();
        //初始化数据
        initData();
        //事件监听
        initListener();
        // The header is set up after the hooks, so mActionBarLeft, mActionBarRight and
        // mActionBarTitle are still null while initVariable through initListener run.
        initActionBar();
        // A sub id of 0 means there is nothing to clear; any other value clears the notification
        // filed under the legwork app id with that sub id.
        if (getSubId() != 0) {
            NotificationUtil.getInstance(mActivity).clearNotification(LegWorkActivity.LEGWORK_APP_ID, getSubId());
        }
    }

    /**
     * The cast is unchecked: the caller's assignment fixes T, and a view of another type fails
     * there with ClassCastException.
     */
    @SuppressWarnings("unchecked")
    protected <T> T getView(int id, View view) {
        return (T) view.findViewById(id);
    }

    protected void showProgress() {
        showProgress(null);
    }

    /**
     * One dialog is created on first use and reused on every later call.
     */
    protected void showProgress(String progressMsg) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(progressMsg);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCancelable(true);
        }
        // A null message keeps whatever text the dialog showed last, so showProgress() repeats the
        // previous message.
        if (progressMsg != null) {
            mProgressDialog.setMessage(progressMsg);
        }
        // A dialog that is already up is dismissed and then shown again rather than being left as
        // it is.
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog.show();
    }

    protected void hideProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    protected void initActionBar() {
        mActionBarLeft = getView(R.id.head_left, mRootView);
        mActionBarRight = getView(R.id.head_right, mRootView);
        mActionBarTitle = getView(R.id.head_title, mRootView);
        // Layouts without a left or right header view skip header setup entirely. head_title is
        // not checked, so setActionBarTitle can receive null.
        if (mActionBarLeft == null || mActionBarRight == null) return;
        setActionBarTitle(mActionBarTitle);
        int leftResId = getActionBarLeftImageResource();
        int rightResId = getActionBarRightImageResource();
        // A resource id of 0 hides the button instead of leaving an empty image. Only the back
        // icon also gets the selector background.
        if (leftResId != 0) {
            mActionBarLeft.setImageResource(leftResId);
            if (leftResId == R.drawable.pub_back) {
                mActionBarLeft.setBackgroundResource(R.drawable.back_img_selector);
            }
        } else {
            mActionBarLeft.setVisibility(View.GONE);
        }
        if (rightResId != 0) {
            mActionBarRight.setImageResource(rightResId);
        } else {
            mActionBarRight.setVisibility(View.GONE);
        }
        mActionBarLeft.setOnClickListener(actionBarItemClickListener);
        mActionBarRight.setOnClickListener(actionBarItemClickListener);
    }

    /**
     * 显示无数据视图
     */
    protected void showNoDataView() {
        // ViewStub.inflate may run only once, so mIsInflate guards repeat calls. mStubNoData must
        // already be assigned by a subclass.
        if (!mIsInflate) {
            mNoDataView = mStubNoData.inflate();
            mIsInflate = true;
        }
    }

    protected abstract int getContentView();

    protected abstract void initVariable();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListener();

    /**
     * 标题栏左侧点击事件
     */
    protected abstract void onActionBarLeftClick();

    /**
     * 标题栏右侧点击事件
     */
    protected abstract void onActionBarRightClick();

    protected abstract int getActionBarLeftImageResource();

    protected abstract int getActionBarRightImageResource();

    protected abstract void setActionBarTitle(TextView actionBarTitle);

    /**
     * Return 0 when the screen has no notification to clear.
     */
    protected abstract int getSubId();

    protected View.OnClickListener actionBarItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatch goes by view id, so any other view given this listener does nothing.
            switch (v.getId()) {
                case R.id.head_left:
                    onActionBarLeftClick();
                    break;
                case R.id.head_right:
                    onActionBarRightClick();
                    break;
                default:
                    break;
            }
        }
    };
}
