/*
 * Detail screen for one external contact, read from the serializable "new_contact" intent extra.
 * onCreate reads the contact and builds the image loader, then fills the views from it, then
 * attaches one shared click listener; that order matters because setData reads mNewContact and
 * mBitmapUtils. The avatar is fetched by xUtils BitmapUtils from HttpAddress.GL_ADDRESS plus the
 * contact's avatar path, falling back to the default avatar on failure. The two buttons open the
 * phone dialer with the contact's mobile number or the email composer addressed to the contact.
 */
package cn.com.pelrovio.projectk.act.contacts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.email.Act_EmailNew;
import cn.com.pelrovio.projectk.http.HttpAddress;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

/**
 * 外部联系人详细资料
 */
public class ExternalContactDetailsActivity extends Activity {

    private ImageView mImgAvatar;
    private TextView mTxtTitle;
    private TextView mTxtMemberName;
    private TextView mTxtMobile;
    private TextView mTxtEmail;
    private TextView mTxtCompany;
    private Button mBtnCall;
    private Button mBtnSendEmail;

    /**
     * Set only from the intent extra; the screen requires it, since setData and both buttons
     * dereference it without a null check.
     */
    private NewContact mNewContact;
    private BitmapUtils mBitmapUtils;
    private BitmapDisplayConfig mDisplayConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.externala_contact_details_layout);

        initVariable();
        initView();
        initData();
        initListener();
    }

    private void initVariable() {

        mNewContact = (NewContact) getIntent().getSerializableExtra("new_contact");
        mBitmapUtils = new BitmapUtils(this);
        // Both drawables passed are the default avatar, so the same image appears whichever role
        // the config gives each.
        mDisplayConfig = BaseApplication.getInstance().getDisplayConfig(getResources().getDrawable(R.drawable.user_default_avator)
                , getResources().getDrawable(R.drawable.user_default_avator));

    }

    private void initView() {
        mTxtTitle = (TextView) findViewById(R.id.head_title);
        mImgAvatar = (ImageView) findViewById(R.id.img_avatar);
        mTxtMemberName = (TextView) findViewById(R.id.txt_member_name);
        mTxtMobile = (TextView) findViewById(R.id.txt_mobile);
        mTxtEmail = (TextView) findViewById(R.id.txt_email);
        mTxtCompany = (TextView) findViewById(R.id.txt_company);
        mBtnCall = (Button) findViewById(R.id.btn_call);
        mBtnSendEmail = (Button) findViewById(R.id.btn_send_email);
        mTxtTitle.setText("详细资料");

        setData();
    }

    private void setData() {
        mTxtTitle.setText("详细资料");
        mTxtMemberName.setText(mNewContact.getMember_name());
        mTxtMobile.setText(mNewContact.getMobile());
        mTxtEmail.setText(mNewContact.getEmail());
        mTxtCompany.setText(mNewContact.getCompany_name());
        // The URL is a plain concatenation, e.g. GL_ADDRESS followed by an avatar path such as
        // "a.jpg"; overriding both callbacks means a successful load sets the bitmap directly and
        // any failure resets the view to the default avatar.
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
        mBtnCall.setOnClickListener(clickListener);
        mBtnSendEmail.setOnClickListener(clickListener);
    }


    /**
     * Initialised as a field, so it exists before onCreate runs and initListener can attach it;
     * one listener serves all three views by switching on the view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.head_left:
                    finish();
                    break;
                case R.id.btn_call:
                    // ACTION_DIAL only opens the dialer with the number filled in from "tel:" plus
                    // the mobile; the user still places the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + mNewContact.getMobile()));
                    startActivity(intent);
                    break;
                case R.id.btn_send_email:
                    // Reuses the intent variable declared in the btn_call case, which Java allows
                    // because all cases share the switch's scope; memberType 3 travels with the
                    // member id and name to the email screen.
                    intent = new Intent(ExternalContactDetailsActivity.this, Act_EmailNew.class);
                    intent.putExtra("memberType", 3);
                    intent.putExtra("memberId", mNewContact.getMember_id());
                    intent.putExtra("memberName", mNewContact.getMember_name());
                    startActivity(intent);
                    break;
            }
        }
    };
}
