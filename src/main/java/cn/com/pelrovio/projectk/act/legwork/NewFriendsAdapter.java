/*
 * List adapter for new-friend entries that picks which action controls a row shows from the
 * entry's type and status. Add opens a contact-details screen. Agree and Refuse show a progress
 * dialog and pass the entry's member id to the shared ContactOperationHelper. The adapter
 * registers itself with that helper as an observer and shows a toast when it is notified of an
 * agree. The dialog is not dismissed anywhere in this adapter.
 */
package cn.com.pelrovio.projectk.act.legwork;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.contacts.ContactOperationHelper;
import cn.com.pelrovio.projectk.act.contacts.ExternalContactDetailsNotAddActivity;
import cn.com.pelrovio.projectk.act.contacts.NewContact;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ProgressDialogUtils;
import cn.com.pelrovio.projectk.util.ViewHolderUtils;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class NewFriendsAdapter extends BaseAdapter implements Observer {
    private Context mContext;
    private List<NewContact> mNewContacts = new ArrayList<NewContact>();
    private BitmapUtils mBitmapUtils;
    private BitmapDisplayConfig mDisplayConfig;
    private ContactOperationHelper mOperationHelper;

    public NewFriendsAdapter(Context context, List<NewContact> newContacts) {
        mContext = context;
        mBitmapUtils = new BitmapUtils(mContext);
        // The same default avatar drawable is passed for both arguments of getDisplayConfig.
        mDisplayConfig = BaseApplication.getInstance().getDisplayConfig(mContext.getResources().getDrawable(R.drawable.user_default_avator)
                , mContext.getResources().getDrawable(R.drawable.user_default_avator));
        mOperationHelper = ContactOperationHelper.getInstance();
        mOperationHelper.addObserver(this);
        // The caller's list replaces the initial empty ArrayList and is held by reference, so the
        // caller's later changes show up once the adapter redraws.
        mNewContacts = newContacts;
    }

    @Override
    public int getCount() {
        return mNewContacts.size();
    }

    @Override
    public NewContact getItem(int position) {
        return mNewContacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are recycled, so everything below must reset every view's state rather than
            // assume a fresh row.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.new_friends_item_layout, null);
        }
        ImageView imgAvatar = ViewHolderUtils.get(convertView, R.id.img_avatar);
        TextView txtMemberName = ViewHolderUtils.get(convertView, R.id.txt_member_name);
        TextView txtMemberPhoneName = ViewHolderUtils.get(convertView, R.id.txt_member_phone_name);
        Button btnAdd = ViewHolderUtils.get(convertView, R.id.btn_add);
        Button btnAgree = ViewHolderUtils.get(convertView, R.id.btn_agree);
        Button btnRefuse = ViewHolderUtils.get(convertView, R.id.btn_refuse);
        TextView txtWait = ViewHolderUtils.get(convertView, R.id.txt_wait);
        TextView txtHasAdded = ViewHolderUtils.get(convertView, R.id.txt_has_added);
        NewContact newContact = getItem(position);
        // The avatar URL is the server address followed by the contact's avatar path, so the path
        // is expected to be relative.
        mBitmapUtils.display(imgAvatar, HttpAddress.GL_ADDRESS + newContact.getAvatar(), mDisplayConfig);
        txtMemberName.setText(newContact.getMember_name());
        // The phone-contact line appears only when local_name is neither null nor empty.
        if (newContact.getLocal_name() != null && !newContact.getLocal_name().equals("")) {
            txtMemberPhoneName.setVisibility(View.VISIBLE);
            txtMemberPhoneName.setText("手机联系人:" + newContact.getLocal_name());
        } else {
            txtMemberPhoneName.setVisibility(View.GONE);
        }
        // All five action views are hidden first, because a recycled row keeps the visibility set
        // for the contact it showed before. Each case below then reveals only what it needs.
        btnAdd.setVisibility(View.GONE);
        btnAgree.setVisibility(View.GONE);
        btnRefuse.setVisibility(View.GONE);
        txtWait.setVisibility(View.GONE);
        txtHasAdded.setVisibility(View.GONE);
        // A new listener is attached on every bind so that clicks act on the contact now in the
        // row, not on the one the recycled view last held.
        OperationListener operationListener = new OperationListener(newContact);
        btnAdd.setOnClickListener(operationListener);
        btnAgree.setOnClickListener(operationListener);
        btnRefuse.setOnClickListener(operationListener);
        switch (newContact.getType()) {
            case 1:
                // owner_id is compared as a string with the current member id. When they match,
                // status 0 shows the waiting label; otherwise status 0 offers Agree and Refuse. Status 1
                // shows the added label either way, and any other status leaves every action
                // hidden.
                if (String.valueOf(newContact.getOwner_id()).equals(GlobalVar.UserInfo.member_id)) {
                    switch (newContact.getStauts()) {
                        case 0://未响应
                            txtWait.setVisibility(View.VISIBLE);
                            break;
                        case 1://同意了
                            txtHasAdded.setVisibility(View.VISIBLE);
                            break;
                    }
                } else {
                    switch (newContact.getStauts()) {
                        case 0://未响应
                            btnAgree.setVisibility(View.VISIBLE);
                            btnRefuse.setVisibility(View.VISIBLE);
                            break;
                        case 1://同意了
                            txtHasAdded.setVisibility(View.VISIBLE);
                            break;
                    }
                }
                break;
            // Type 2 offers only Add. Any type other than 1 or 2 leaves every action hidden.
            case 2:
                btnAdd.setVisibility(View.VISIBLE);
                break;
        }
        return convertView;
    }

    @Override
    public void update(Observable o, Object arg) {
        // The notification argument must be a ContactOperationHelper.Type. Only agree produces a
        // toast, and any other operation is ignored here.
        ContactOperationHelper.Type operationType = (ContactOperationHelper.Type) arg;
        switch (operationType) {
            case agree:
                Toast.makeText(mContext, "操作成功", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * One instance serves all three buttons of a row and tells them apart by view id.
     */
    class OperationListener implements View.OnClickListener {
        private NewContact newContact;

        OperationListener(NewContact newContact) {
            this.newContact = newContact;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_add:
                    // The whole NewContact goes to the details screen as the new_contact extra.
                    Intent intentToAdd = new Intent(mContext, ExternalContactDetailsNotAddActivity.class);
                    intentToAdd.putExtra("new_contact", newContact);
                    mContext.startActivity(intentToAdd);
                    break;
                case R.id.btn_agree:
                    ProgressDialogUtils.showProgress("处理中...", mContext);
                    mOperationHelper.agree(newContact.getMember_id(), mContext);
                    break;
                case R.id.btn_refuse:
                    ProgressDialogUtils.showProgress("处理中...", mContext);
                    mOperationHelper.refuse(newContact.getMember_id(), mContext);
                    break;
            }
        }
    }
}
