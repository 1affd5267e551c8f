/*
 * Lists the user's external contacts for selection and keeps the choices in mContacts from
 * SelectBaseFragment. onViewCreated finds the list, binds AdpContact and requests the contacts.
 * The callback passes the body to paseJsonStr, which hides the progress and, on code 0, replaces
 * mContacts with the parsed list. Tapping a row flips that contact's selected flag and redraws,
 * and the adapter shows the check box only on selected rows.
 */
package cn.com.pelrovio.projectk.act.memberselect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.contacts.NewContact;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 外部联系人Fragment<br>
 * 列出我的外部联系人（type 0），点击切换选中；确认时由getSelectDatas按type 3取出。
 */
public class SelectContackExternalFragment extends SelectBaseFragment {
    /**
     * The inflated layout; paseJsonStr also uses it later to find the progress view.
     */
    private View mRootView;

    private ListView mListView;

    private AdpContact mAdapter;

    private AQuery mAQuery;

    public static SelectContackExternalFragment newInstance() {
        return new SelectContackExternalFragment();
    }

    private void getContacts() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(getActivity()));
        params.put("type", 0);
        // The body goes straight to paseJsonStr without checking the status, and paseJsonStr
        // treats a null body as a failed connection.
        mAQuery.ajax(HttpAddress.GET_EXTERNAL_CONTACT, params, String.class, new AjaxCallback<String>() {

            @Override
            public void callback(String url, String json, AjaxStatus status) {
                paseJsonStr(json);
            }
        });
    }

    private void initData() {
        // The adapter is set before the request so the list already has it when the callback calls
        // notifyDataSetChanged.
        mAdapter = new AdpContact();
        mListView.setAdapter(mAdapter);
        getContacts();
    }

    private void initListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The flag is flipped on the object in mContacts, so the selection lives in the
                // shared list and not in the row view.
                mContacts.get(position).setSeleced(!mContacts.get(position).isSeleced());
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout parameters from the XML are not
        // applied.
        mRootView = inflater.inflate(R.layout.memberselect_dapartment, null);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The lookups use mRootView, which is the same view onCreateView returned.
        mAQuery = new AQuery(getActivity());
        mListView = (ListView) mRootView.findViewById(R.id.contacts_org_listview);
        initData();
        initListener();
    }

    /**
     * 解析数据
     */
    private void paseJsonStr(String jsonStr) {
        // Hidden first so the progress goes away on every outcome, including a failed connection.
        mRootView.findViewById(R.id.pub_progress).setVisibility(View.GONE);
        if (jsonStr == null) {
            //链接失败
            Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
        } else {
            try {
                JSONObject json = new JSONObject(jsonStr);
                // The code is read as an int, so a non-numeric code throws JSONException and only
                // its trace is printed.
                int code = json.getInt("code");
                if (code == 0) {
                    List<NewContact> contacts = NewContact.json2List(json.getString("data"));
                    // Cleared even when the data parses to null, so a reload never keeps old
                    // entries, and any earlier selection flags go with them.
                    mContacts.clear();
                    if (contacts != null) {
                        mContacts.addAll(contacts);
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    ShowServiceMessage.Show(getActivity(), json.getString("code"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    class AdpContact extends BaseAdapter {
        @Override
        public int getCount() {
            return mContacts.size();
        }

        @Override
        public Object getItem(int position) {
            return mContacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every field, check box included, is set on each call, so a recycled row always shows
            // the right contact.
            if (convertView == null)
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.micro_chat_memberlist_item, null);
            NewContact contact = mContacts.get(position);
            AQuery aq = new AQuery(convertView);
            // The catalog header in the shared row layout is not used in this list.
            aq.id(R.id.catalog).visibility(View.GONE);
            String avatar = contact.getAvatar();
            // A relative path gets the server address in front, so upload/a.jpg becomes GL_ADDRESS
            // followed by upload/a.jpg; values starting with http, empty values and null go
            // through unchanged.
            if (avatar != null && !avatar.equals("") && !avatar.startsWith("http"))
                avatar = HttpAddress.GL_ADDRESS + avatar;
            // Loaded with the file cache but not the memory cache at a target width of 50; the
            // default avatar shows when there is no image.
            aq.id(R.id.micro_chat_memberlist_item_img).image(avatar, false, true, 50, R.drawable.user_default_avator);
            aq.id(R.id.micro_chat_memberlist_item_txt_name).text(contact.getMember_name());
            // The check box is shown and ticked only for selected contacts and hidden for the
            // rest.
            aq.id(R.id.micro_chat_memberlist_item_chk).visibility(contact.isSeleced() ? View.VISIBLE : View.GONE);
            aq.id(R.id.micro_chat_memberlist_item_chk).getCheckBox().setChecked(contact.isSeleced());
            return convertView;
        }
    }
}
