/*
 * Lets each registered member be given a leader and sends those choices to the server. On start it
 * loads the member list into a list view. Tapping a row opens UserSelectAct; the person picked
 * there is written back onto that row, with clickedItem carrying the row index across the two
 * calls. The confirm button collects every row that has a leader, posts them, and then offers
 * either to keep setting leaders or to move on to Register_OpensoftwareAct.
 */
package cn.com.pelrovio.projectk.act.init;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.dialog.ListItemDialog;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.sortlistview.SortModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 设置人员上下级关系
public class Register_SetLeaderAct extends BaseActivity
{
    /**
     * Shared by the loader, the selection result, the adapter and the submit step. Each row's
     * group_name, department_id and group_id are reused to hold the chosen leader's name,
     * member_id and mobile.
     */
    private ArrayList<SortModel> members = new ArrayList<SortModel>();
    BaseAdapter adapter;
    ListView mLv;
    /**
     * Row index saved on a list click so that onActivityResult knows which member the returned
     * person belongs to.
     */
    private int clickedItem = 0;
    AQuery mAq = new AQuery(this);
    /**
     * Kept as a field so the dialog's item listener can dismiss it.
     */
    private ListItemDialog listDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // requestCode is not checked, so any successful result is treated as a leader selection
        // for the row at clickedItem.
        if (resultCode == RESULT_OK) {
            SortModel s = (SortModel) data.getSerializableExtra("selsetPeople");

            // A returned member_id of "0" clears the name. The row then has no group_name, so it
            // shows without a leader and is skipped when submitting.
            if (s.getMember_id().equals("0"))//0代表意外
                s.setMember_name(null);
            members.get(clickedItem).setGroup_id(s.getMobile());//member的group_id未用
            members.get(clickedItem).setGroup_name(s.getMember_name());
            members.get(clickedItem).setDepartment_id(s.getMember_id());
            //member的depart_id用于暂存上级的member_id
            adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.init_register_setleader);
        super.onCreate(savedInstanceState);
        setTitle("设置领导");
        // initWidget must run first, because the load callback calls
        // adapter.notifyDataSetChanged().
        initWidget();
        getAddedPeople();
    }

    private void getAddedPeople()
    {// 显示已添加的人员
        showProgreessDialog(null);
        final Map<String, String> params = new HashMap<String, String>();
        // The token comes from the launching intent and is passed on to every request and to the
        // next screen.
        params.put("token", getIntent().getStringExtra("token"));
        params.put("need_filed", "member_id,member_name,mobile");

        mAq.ajax(HttpAddress.SEARTECH_PERSON, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String json, AjaxStatus status)
            {
                dismissProgressDialog();
                if (json == null) {
                    Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                // Strips a leading byte order mark, which JSONObject would otherwise reject.
                json = json.replace("\uFEFF", "");
                try {
                    JSONObject job = new JSONObject(json);
                    int result = job.getInt("code");
                    // Only code 0 fills the list. Any other code is shown through
                    // ShowServiceMessage and leaves the list empty.
                    if (result == 0) {
                        JSONArray array = job.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {

                            SortModel member = new SortModel();
                            JSONObject j = array.getJSONObject(i);
                            // getString throws when a field is missing, which ends the loop; rows
                            // already added stay in the list and are refreshed onto the
                            // screen.
                            member.setMember_name(j.getString("member_name"));
                            member.setMember_id(j.getString("member_id"));
                            member.setMobile(j.getString("mobile"));
                            members.add(member);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    else {
                        ShowServiceMessage.Show(getActivity(), job.getString("code"));
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure still refreshes the list, so any rows added before the bad
                    // entry are shown.
                    adapter.notifyDataSetChanged();
                }
            }
        });

    }

    private void NextStep()
    {
        listDialog=new ListItemDialog(getActivity());
        listDialog.setNoTitle();
        // Position 0 only closes the dialog, so the user stays here to set more leaders. Position
        // 1 opens the next screen.
        String[] items=new String[]{"继续设置领导","进入下一步"};
        listDialog.setItems(items, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id)
            {
                listDialog.dismiss();
                if(position!=0){
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), Register_OpensoftwareAct.class);
                    // Credentials and token are forwarded unchanged from this screen's intent.
                    intent.putExtra("userName", getIntent().getStringExtra("userName"));
                    intent.putExtra("password", getIntent().getStringExtra("password"));
                    intent.putExtra("token", getIntent().getStringExtra("token"));
                    startActivity(intent);
                }

            }
        });
        listDialog.show();

    }

    private void initWidget() {
        this.setRightButtonListener(R.drawable.button_ensure_xml, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONArray array = new JSONArray();
                int i = 0;
                // Rows with a null or empty group_name have no leader and are left out. For
                // example, with three members of whom two have leaders, the array holds two
                // objects at indexes 0 and 1.
                for (SortModel s : members) {
                    if (s.getGroup_name() == null || s.getGroup_name().equals(""))
                        continue;
                    JSONObject object = new JSONObject();
                    try {
                        object.put("member_id", s.getMember_id());
                        object.put("leader_id", s.getDepartment_id());
                        array.put(i, object);
                        // The counter moves only after a successful put, so the array indexes stay
                        // contiguous.
                        i++;
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // With no leaders chosen, no request is sent and the choice dialog opens directly.
                if (array.length() == 0) {
                    NextStep();
                }
                else {// 上交member_data
                    final Map<String, String> params = new HashMap<String, String>();
                    params.put("token", getIntent().getStringExtra("token"));
                    params.put("source", "3");
                    params.put("member_data", array.toString());
                    showProgreessDialog(null);
                    mAq.ajax(HttpAddress.REGISTER_SETLEADER, params, String.class, new AjaxCallback<String>() {
                        @Override
                        public void callback(String url, String json, AjaxStatus status)
                        {
                            dismissProgressDialog();
                            if (json == null) {
                                Toast.makeText(Register_SetLeaderAct.this.getActivity(),
                                        R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
                            }
                            else {
                                Log.e("=======REGISTER_SETLEADER=========", json);
                                json = json.replace("\uFEFF", "");
                                try {
                                    JSONObject job = new JSONObject(json);
                                    // Code 10007 is accepted without any message, but only code 0
                                    // opens the next-step dialog; after 10007 the screen stays as
                                    // it is.
                                    if (job.getInt("code") == 0 || job.getInt("code") == 10007) {
                                        if (job.getInt("code") == 0) {
                                            NextStep();
                                        }
                                    }
                                    else {
                                        // Any other code is handed to ShowServiceMessage as a
                                        // string.
                                        ShowServiceMessage.Show(getActivity(), job.getString("code"));

                                    }
                                }
                                catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                        }
                    });

                }

            }
        });
        mLv = (ListView) findViewById(R.id.init_register_setleader);

        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                clickedItem = position;
                Intent intent = new Intent(getActivity(), UserSelectAct.class);
                // The whole member list, with the current leader choices, is passed to the
                // selection screen.
                intent.putExtra("updatedMembers", members);
                // Request code 100 is sent, but onActivityResult does not compare it.
                startActivityForResult(intent, 100);
            }
        });

        adapter = new BaseAdapter() {

            @Override
            public int getCount()
            {
                return members.size();
            }

            @Override
            public Object getItem(int position)
            {
                return members.get(position);
            }

            @Override
            public long getItemId(int position)
            {
                // Every row reports id 0. The click listener relies on position, so the id is
                // never used.
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // Recycled row views are reused; a new one is inflated only when none is supplied.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.dayweekly_adapter_item, null);
                }
                SortModel s = members.get(position);
                // Row text is "name [mobile]". A null name or mobile shows as the word "null".
                String str = s.getMember_name() + " [" + s.getMobile() + "]";
                TextView nameView = (TextView) convertView.findViewById(R.id.listitem_name);

                if (s.getGroup_name() == null || s.getGroup_name().equals("")) {
                    nameView.setText(str);
                }
                else {

                    // A row with a leader gets "  ->  leader" appended. For example, "Li [138]  ->
                    // Wang".
                    str += "  ->  " + s.getGroup_name();
                    SpannableStringBuilder stylesb = new SpannableStringBuilder(str);
                    // The gray span runs from the first '-' in the whole string to its end. In the
                    // example above it colours "->  Wang".
                    stylesb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray)),
                            str.indexOf("-"), str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    nameView.setText(stylesb);
                }

                return convertView;
            }
        };
        // Set after the adapter is built, so the list reads members through it.
        mLv.setAdapter(adapter);
    }

}
