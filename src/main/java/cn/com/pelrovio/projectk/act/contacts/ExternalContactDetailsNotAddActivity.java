/*
 * Detail screen for an external contact that can be added to the user's contacts, reading the
 * contact from the "new_contact" extra. It shows the same fields and avatar as the plain details
 * screen and offers an Add button. Pressing Add shows a progress dialog and asks the
 * ContactOperationHelper singleton to add the contact; the activity learns the outcome as an
 * Observer, registering in initVariable and unregistering in onDestroy. Each notification it
 * receives shows a success toast.
 */
package cn.com.pelrovio.projectk.act.contacts;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ProgressDialogUtils;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.Observable;
import java.util.Observer;

/**
 * 外部联系人详细资料
 */
public class ExternalContactDetailsNotAddActivity extends Activity implements Observer {

    private ImageView mImgAvatar;
    private TextView mTxtTitle;
    private TextView mTxtMemberName;
    private TextView mTxtMobile;
    private TextView mTxtEmail;
    private TextView mTxtCompany;
    private Button mBtnAdd;

    private NewContact mNewContact;
    private BitmapUtils mBitmapUtils;
    private BitmapDisplayConfig mDisplayConfig;
    /**
     * Shared singleton; this activity is one of its observers only between initVariable and
     * onDestroy.
     */
    private ContactOperationHelper  mOperationHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.externala_contact_details_not_add_layout);

        initVariable();
        initView();
        initData();
        initListener();
    }

    private void initVariable() {

        mOperationHelper = ContactOperationHelper.getInstance();
        // Registration must stay paired with deleteObserver in onDestroy, because the singleton
        // outlives the activity and would otherwise keep the finished activity and keep calling
        // update on it.
        mOperationHelper.addObserver(this);
        mNewContact = (NewContact) getIntent().getSerializableExtra("new_contact");
        mBitmapUtils = new BitmapUtils(this);
        mDisplayConfig = BaseApplication.getInstance().getDisplayConfig(getResources().getDrawable(R.drawable.user_default_avator),
                                 getResources().getDrawable(R.drawable.user_default_avator));
    }

    private void initView() {
        mImgAvatar = (ImageView) findViewById(R.id.img_avatar);
        mTxtTitle = (TextView) findViewById(R.id.head_title);
        mTxtMemberName = (TextView) findViewById(R.id.txt_member_name);
        mTxtMobile = (TextView) findViewById(R.id.txt_mobile);
        mTxtEmail = (TextView) findViewById(R.id.txt_email);
        mTxtCompany = (TextView) findViewById(R.id.txt_company);
        mBtnAdd = (Button) findViewById(R.id.btn_add);
        setData();
    }

    private void setData() {
        mTxtTitle.setText("详细资料");
        mTxtMemberName.setText(mNewContact.getMember_name());
        mTxtMobile.setText(mNewContact.getMobile());
        mTxtEmail.setText(mNewContact.getEmail());
        mTxtCompany.setText(mNewContact.getCompany_name());
        // Builds the avatar URL by joining GL_ADDRESS and the contact's avatar path, and forces
        // the default avatar on any load failure.
        mBitmapUtils.display(mImgAvatar, HttpAddress.GL_ADDRESS + mNewContact.getAvatar(), mDisplayConfig,new BitmapLoadCallBack<ImageView>() {
            @Override
            public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {
                imageView.setImageResource(R.drawable.user_default_avator);
            }
        });
    }

    private void initData() {

    }

    private void initListener() {
        findViewById(R.id.head_left).setOnClickListener(clickListener);
        mBtnAdd.setOnClickListener(clickListener);
    }


    /**
     * One field-level listener dispatches on the view id for both the back view and the Add
     * button.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.head_left:
                    finish();
                    break;
                case R.id.btn_add:
                    ProgressDialogUtils.showProgress("添加中...",ExternalContactDetailsNotAddActivity.this);
                    // The add call passes the contact's company id and member id plus this
                    // activity; the result does not come back here but through update once the
                    // helper notifies its observers.
                    mOperationHelper.add(mNewContact.getCompany_id(), mNewContact.getMember_id(), ExternalContactDetailsNotAddActivity.this);
                    break;
            }
        }
    };

    @Override
    public void update(Observable observable, Object o) {
            Toast.makeText(this,"添加成功",Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the superclass teardown, so no notification can reach the activity
        // once it is destroyed.
        mOperationHelper.deleteObserver(this);
        super.onDestroy();
    }
}
