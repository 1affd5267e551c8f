/*
 * Lists discussion groups with a check icon on each row for member selection. onViewCreated
 * creates the AQuery and finds the list view before initData attaches the inner adapter and loads,
 * because loading uses both. The list comes from member cache slot 2 when present, otherwise from
 * the GROUP_LIST request. Either way paseJsonStr replaces the shared mGroups list, which AdpGroup
 * reads directly, and writes a successful response back to slot 2. Tapping a row flips that
 * group's isChecked flag, so any number of groups can be checked at once.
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
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 讨论组Fragment<br>
 */
public class GroupFragment extends SelectBaseFragment {
    private View mRootView;

    private ListView mListView;

    private AdpGroup mAdapter;

    private AQuery mAQuery;

    public static GroupFragment newInstance() {
        return new GroupFragment();
    }

    /**
     * group_type "2" and source "3" are sent as strings along with the login token; a cached
     * string skips the request entirely.
     */
    private void getGroups() {
        String data_str = Cakecontrol.getMemberscake(getActivity(), 2);
        if (data_str != null) {
            paseJsonStr(data_str);
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("token", Login_util.getInstance().getToken(getActivity()));
            params.put("source", "3");
            params.put("group_type", "2");
            mAQuery.ajax(HttpAddress.GROUP_LIST, params, String.class, new AjaxCallback<String>() {

                @Override
                public void callback(String url, String result, AjaxStatus status) {
                    // A null result reaches paseJsonStr, which shows the connection error toast.
                    paseJsonStr(result);

                }


            });
        }
    }


    private void initData() {
        mAdapter = new AdpGroup();
        mListView.setAdapter(mAdapter);
        getGroups();
    }

    private void initListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row toggles on its own; the flag lives only on the bean and is lost when
                // paseJsonStr reloads mGroups.
                mGroups.get(position).setChecked(!mGroups.get(position).isChecked);
                mAdapter.notifyDataSetChanged();

            }
        });
    }

    private void initVariable() {
        mAQuery = new AQuery(getActivity());

    }

    private void initView() {
        mListView = (ListView) mRootView.findViewById(R.id.contacts_org_listview);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.memberselect_dapartment, null);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initVariable();
        initView();
        initData();
        initListener();
    }


    /**
     * 解析数据
     */
    private void paseJsonStr(String jsonStr) {
        // The progress view is hidden first, so it disappears whether the load succeeds, fails or
        // returns unparseable text.
        mRootView.findViewById(R.id.pub_progress).setVisibility(View.GONE);
        if (jsonStr == null) {
            //链接失败
            Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
        } else {
            JSONObject json;
            try {
                // On a parse failure the text is retried without its first character; if that also
                // fails, the list stays as it was.
                json = new JSONObject(jsonStr);
            } catch (JSONException e) {
                try {
                    json = new JSONObject(jsonStr.substring(1));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    return;
                }
            }
            try {
                int code = json.getInt("code");
                if (code == 0) {
                    //解析成功
                    Cakecontrol.setMembersCake(getActivity(), jsonStr, 2);

                    JSONArray data = json.getJSONArray("data");
                    Gson gson = new Gson();
                    List<GroupBean> departBeans = gson.fromJson(data.toString(), new TypeToken<List<GroupBean>>() {
                    }.getType());
                    // Clear followed by addAll keeps the same list object that AdpGroup reads.
                    mGroups.clear();
                    mGroups.addAll(departBeans);
                    mAdapter.notifyDataSetChanged();
                } else {
                    ShowServiceMessage.Show(getActivity(), json.getString("code"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads mGroups on every call, so it holds no copy of the data and needs only
     * notifyDataSetChanged after the list changes.
     */
    class AdpGroup extends BaseAdapter {
        @Override
        public int getCount() {
            return mGroups.size();
        }

        @Override
        public Object getItem(int position) {
            return mGroups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are; every view below is rewritten, so nothing from
            // the previous group remains.
            if (convertView == null)
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.contact_group_title_addapter, null);
            GroupBean groupBean = mGroups.get(position);
            AQuery aq = new AQuery(convertView);
            if (groupBean.isChecked()) {
                aq.id(R.id.contact_org_addapter_t_image).image(R.drawable.botton_danxuan_press);
            } else {
                aq.id(R.id.contact_org_addapter_t_image).image(R.drawable.botton_danxuan);
            }
            // The logo URL is GL_ADDRESS joined with the group's logo path, drawn with rounded
            // corners of 4.
            ImageOptions imageOptions = new ImageOptions();
            imageOptions.round = 4;
            aq.id(R.id.contact_org_addapter_image).image(HttpAddress.GL_ADDRESS + groupBean.getGroup_logo(), imageOptions);
            aq.id(R.id.contact_org_addapter_name).text(groupBean.getGroup_name());
            // The leader and creation time rows show a localized label, a colon, then the value.
            aq.id(R.id.contact_org_addapter_position).text(getActivity().getResources().getString(R.string.contacts_leader) + ":" + groupBean.getGroup_leader_name());
            aq.id(R.id.contact_org_addapter_t_time).text(getActivity().getResources().getString(R.string.contacts_group_creattime) + ":" + groupBean.getCreate_time());
            return convertView;
        }

    }

}
