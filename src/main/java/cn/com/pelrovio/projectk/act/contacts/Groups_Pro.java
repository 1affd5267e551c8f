/*
 * Shows the user's project groups as an expandable list whose children are each group's members.
 * onCreateView builds the views and calls getGroups. getGroups fetches the group list and starts a
 * separate member request through getGroutMembers for every group. Each member request ends by
 * posting message 1 to handler, which counts completions in loadedGroupNum against groupNum and
 * attaches the adapter once all of them have reported. The groups list is shared by the network
 * callbacks, the adapter and the child click listener, so an index in it is the expandable-list
 * group position.
 */
package cn.com.pelrovio.projectk.act.contacts;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseFragActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.Contacts_Group;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.grouplist.GroupListView;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class Groups_Pro extends Fragment {
    private View mainView;
    GroupListView listview;
    ProgressBar progressbar;
    EditText serch;
    ImageButton back;
    AQuery aq;
    /**
     * Filled by getGroups in reply order and handed as this same instance to the adapter, so it is
     * cleared and refilled rather than replaced.
     */
    private List<Contacts_Group> groups = new ArrayList<Contacts_Group>();
    private Group_Adapter addapter;
    /**
     * Counts member requests that have posted message 1; handler compares it with groupNum to
     * decide when the list is ready.
     */
    private int loadedGroupNum;
    /**
     * Number of groups in the last group-list reply, which is the target the completion count in
     * handler must reach.
     */
    private int groupNum;

    /**
     * Requests the group list (source 3, group_type 0) and turns each entry into a Contacts_Group
     * with a member request of its own. A null reply, which AQuery gives when the request fails,
     * posts message 4 for a connection toast.
     */
    private void getGroups() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", Login_util.getInstance().getToken(getActivity()));
        params.put("source", "3");
        params.put("group_type", "0");
        aq.ajax(HttpAddress.GROUP_LIST, params, String.class, new AjaxCallback<String>() {

            @Override
            public void callback(String url, String object, AjaxStatus status) {
                if (object == null) {
                    handler.sendEmptyMessage(4);

                } else {
                    try {
                        JSONObject json = null;
                        // If the reply does not parse, it is parsed once more without its first
                        // character; a second failure falls to the outer catch and is only logged.
                        try {
                            json = new JSONObject(object);
                        } catch (final JSONException e) {
                            json = new JSONObject(object.substring(1));
                        }

                        if (json.getInt("code") == 0) {
                            JSONArray jsonArray = json.getJSONArray("data");
                            groups.clear();
                            // Set before the loop, so groupNum holds its target before any member
                            // request is started.
                            groupNum = jsonArray.length();
                            // With zero groups no member request runs and no message 1 ever
                            // arrives, so the spinner has to be hidden here.
                            if (jsonArray.length() == 0)
                                progressbar.setVisibility(View.GONE);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsongroup = jsonArray.getJSONObject(i);
                                Contacts_Group contacts_group = new Contacts_Group();
                                contacts_group.setId(jsongroup.getInt("group_id"));
                                contacts_group.setName(jsongroup.getString("group_name"));
                                contacts_group.setIcon(jsongroup.getString("group_logo"));
                                // Group rows reuse member fields: nickname carries create_time and
                                // position carries group_leader_name.
                                contacts_group.setNickname(jsongroup.getString("create_time"));
                                contacts_group.setPosition(jsongroup.getString("group_leader_name"));
                                getGroutMembers(contacts_group);
                                groups.add(contacts_group);

                            }

                        } else {
                            ShowServiceMessage.Show(getActivity(), json.getString("code"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Loads one group's members into a fresh list and attaches it to the group. It posts message 1
     * on success, on a failed request and on an error reply, so each counts toward loadedGroupNum.
     */
    private void getGroutMembers(final Contacts_Group contacts_group) {
        // Members are gathered in this separate list and set on the group only after the whole
        // reply has parsed. The empty list set just below keeps getChild non-null if the request
        // fails.
        final List<Contacts_Group> childs = new ArrayList<Contacts_Group>();
        contacts_group.setChild(new ArrayList<Contacts_Group>());
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(getActivity()));
        params.put("source", "3");
        params.put("group_id", contacts_group.getId());
        aq.ajax(HttpAddress.GROUP_LIST_MEMBERS, params, String.class, new AjaxCallback<String>() {

            @Override
            public void callback(String url, String object, AjaxStatus status) {
                if (object == null) {
                    handler.sendEmptyMessage(1);

                } else {
                    try {
                        JSONObject json = null;
                        try {
                            json = new JSONObject(object);
                        } catch (final JSONException e) {
                            json = new JSONObject(object.substring(1));
                        }
                        if (json.getInt("code") == 0) {
                            JSONArray jsonArray = json.getJSONArray("data");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                // This local shadows the group parameter inside the loop, so here
                                // it names each member being built.
                                Contacts_Group contacts_group = new Contacts_Group();
                                JSONObject jsongroup = jsonArray.getJSONObject(i);
                                int id = jsongroup.getInt("member_id");
                                // A leader gets no position name, only the position_id set below.
                                if (jsongroup.getInt("group_leader") == 1)
                                    contacts_group.setLeader(true);
                                else {
                                    contacts_group.setLeader(false);
                                    contacts_group.setPosition(jsongroup.getString("position_name"));
                                }
                                contacts_group.setId(id);
                                contacts_group.setName(jsongroup.getString("member_name"));
                                contacts_group.setNickname(jsongroup.getString("nickname"));
                                contacts_group.setPosition_id(jsongroup.getInt("position_id"));
                                contacts_group.setMessage(jsongroup.getString("email"));
                                contacts_group.setIcon(jsongroup.getString("avatar"));
                                contacts_group.setPhone(jsongroup.getString("phone"));
                                contacts_group.setMobile(jsongroup.getString("mobile"));
                                childs.add(contacts_group);
                            }
                            // The loop variable is out of scope here, so this again refers to the
                            // method's group parameter.
                            contacts_group.setChild(childs);
                            handler.sendEmptyMessage(1);
                        } else {
                            handler.sendEmptyMessage(1);
                            ShowServiceMessage.Show(getActivity(), json.getString("code"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(1);
                    }


                }
            }
        });
    }

    // Handler
    private Handler handler = new Handler() {
        // Every message first stops the progress dialog, whichever request it came from.
        public void handleMessage(Message msg) {
            ProgressBar_util.stopProgressDialog();
            switch (msg.what) {
                case 1:
                    // Example: with groupNum 3, the third message 1 raises loadedGroupNum to 3,
                    // which hides the spinner and attaches the adapter; the first two only count.
                    loadedGroupNum++;
                    if (loadedGroupNum == groupNum) {
                        progressbar.setVisibility(View.GONE);
                        // The null check keeps a second adapter from being created if the count
                        // meets groupNum again.
                        if (addapter == null) {
                            addapter = new Group_Adapter(getActivity(), listview,
                                    groups);
                            listview.setAdapter(addapter);
                        }
                    }
                {
                    break;
                }
                // Posted by getGroups when the group-list reply is null.
                case 4:
                    Toast.makeText(getActivity(), R.string.toast_public_connecterror,
                            Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    Toast.makeText(getActivity(), R.string.toast_public_connecterror,
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        ;
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.contact_group, container, false);
        aq = new AQuery(getActivity());
        TextView title = (TextView) mainView.findViewById(R.id.title_text);
        title.setText(R.string.contact_progectteam);
        listview = (GroupListView) mainView.findViewById(R.id.contacts_group_listview);
        View titleview = getActivity().getLayoutInflater().inflate(R.layout.contact_group_title_addapter, null);
        listview.setHeaderView(titleview);
        listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            // Opens the tapped member's profile through ContactsAct, so the host must be that
            // activity for the cast to work. The id comes from the child list set in
            // getGroutMembers, and returning false leaves the click unconsumed.
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                ((ContactsAct) getActivity()).starttoPersonInfo("" + groups.get(groupPosition).getChild().get(childPosition).getId());
                return false;
            }
        });
        serch = (EditText) mainView.findViewById(R.id.contacts_group_serch);
        back = (ImageButton) mainView.findViewById(R.id.contacts_group_back);
        back.setOnClickListener(new View.OnClickListener() {

            // Opens the side menu, which needs a BaseFragActivity host.
            @Override
            public void onClick(View v) {
                ((BaseFragActivity) getActivity()).showSlidmenuMenu();

            }
        });
        progressbar = (ProgressBar) mainView.findViewById(R.id.main_funct_progress);
        // The request starts only after every view its callbacks use, including progressbar, has
        // been found.
        getGroups();
        initWidget_Linsener();
        return mainView;
    }

    private void initWidget_Linsener() {
        serch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Scrolls the fragment content up by the height of the search field's parent
                // before opening the search screen; onActivityResult scrolls back for request code
                // 100.
                mainView.scrollTo(0, ((View) v.getParent()).getMeasuredHeight());
                Intent intent = new Intent();
                intent.setClass(getActivity(), Organization_serchAct.class);
                startActivityForResult(intent, 100);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the search request restores the scroll; the result code and data are not used here.
        if (requestCode == 100) {
            mainView.scrollTo(0, 0);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
