/*
 * Fragment that shows the groups the current user has joined, with each group's members listed
 * under it. On view creation it requests the group list; for each group returned, it starts a
 * separate member request. Each member reply posts message 1 to the handler, which counts the
 * replies and attaches the adapter only when the count reaches the number of groups. The groups
 * list, groupNum and loadedGroupNum are shared by the network callbacks and the handler. Tapping a
 * member opens the person info screen through ContactsAct, tapping the search field opens
 * Organization_serchAct, and back opens the slide menu.
 */
package cn.com.pelrovio.projectk.act.contacts;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我加入的群组列表
 */
@SuppressLint("ValidFragment")
public class Groups_I_Join extends Fragment {
    GroupListView listview;
    EditText serch;
 
    /**
     * Handed to the adapter as the same list object. Each group's child list is replaced when its
     * members arrive.
     */
    private List<Contacts_Group> groups = new ArrayList<Contacts_Group>();
    private Group_Adapter addapter;
    ImageButton back;
    ProgressBar progressbar;
    private View mainView;
    AQuery aq;
    /**
     * Number of groups in the last list reply; the handler compares loadedGroupNum against it.
     */
    private int groupNum;
    /**
     * Incremented for each member reply of any outcome. It is never reset.
     */
    private int loadedGroupNum;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.contact_group, container, false);
        aq = new AQuery(getActivity());
        listview = (GroupListView) mainView.findViewById(R.id.contacts_group_listview);
        
        ((TextView)mainView.findViewById(R.id.title_text)).setText(R.string.contact_addgroups);

        // The header uses the same layout as group rows, so configureQQHeader finds the same view
        // ids.
        listview.setHeaderView(getActivity().getLayoutInflater().inflate(R.layout.contact_group_title_addapter, null));
        // Requires the host activity to be a ContactsAct. Returning false leaves the click
        // unconsumed.
        listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            	
            	((ContactsAct) getActivity()).starttoPersonInfo(""+ groups.get(groupPosition).getChild().get(childPosition).getId());
                return false;
            }
        });
        serch = (EditText) mainView.findViewById(R.id.contacts_group_serch);
        back = (ImageButton) mainView.findViewById(R.id.contacts_group_back);
        // Requires the host activity to be a BaseFragActivity.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseFragActivity) getActivity()).showSlidmenuMenu();
            }
        });
        progressbar = (ProgressBar) mainView.findViewById(R.id.main_funct_progress);
        getGroups();
        initWidget_Linsener();
        return mainView;
    }

    /**
     * 获取群组列表
     */
    private void getGroups() {

        Map<String, Object> params = new HashMap<String, Object>();

        // 直接写死
        params.put("token", Login_util.getInstance().getToken(getActivity()));
        // Fixed request values, sent as strings.
        params.put("source", "3");
        params.put("group_type", "2");
        params.put("group_owner", "2");

        aq.ajax(HttpAddress.GROUP_LIST, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                if (object == null) {
                    // No body at all: message 4 shows a connection-error toast, and the handler
                    // hides the progress bar.
                    handler.sendEmptyMessage(4);
                } else {
                    // 转换为json对象数据
                    JSONObject responseObj;
                    try {
                        Log.i("======i-joined===", object.toString());
                        // If the body does not parse, it is parsed again without its first
                        // character. If that also fails, the outer catch only logs it.
                        try {
                            responseObj = new JSONObject(object);
                        } catch (JSONException e) {
                            responseObj = new JSONObject(object.substring(1));
                        }
                        int codeValue = responseObj.getInt("code");
                        if (codeValue == 0) {
                            // 有群组
                            JSONArray member = responseObj.getJSONArray("data");
                            // Cleared before refilling so a repeated reply does not duplicate
                            // groups.
                            groups.clear();
                            // Set before any member request starts, so the handler's target count
                            // is known.
                            groupNum = member.length();
                            // With zero groups no member reply ever comes, so the progress bar is
                            // hidden here and the adapter is never created.
                            if (member.length() == 0) {
                                progressbar.setVisibility(View.GONE);
                            }
                            for (int i = 0; i < member.length(); i++) {
                                JSONObject userobj = member.getJSONObject(i);
                                Contacts_Group group = new Contacts_Group();
                                group.setId(userobj.getInt("group_id"));
                                group.setName(userobj.getString("group_name"));
                                group.setIcon(userobj.getString("group_logo"));
                                // The creation time is stored as the nickname and the leader's
                                // name as the position; the adapter reads them back from those
                                // fields.
                                group.setNickname(userobj.getString("create_time"));
                                group.setPosition(userobj.getString("group_leader_name"));
                                // Called before the group is added. getGroutMembers gives it an
                                // empty child list right away, so the adapter never sees a missing
                                // list.
                                getGroutMembers(group);
                                groups.add(group);
                            }
                        } else {
                            // A nonzero code only shows the server message. No handler message is
                            // sent, so the progress bar stays visible and no adapter is created.
                            ShowServiceMessage.Show(getActivity(), responseObj.getString("code"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

        });

    }

    /**
     *  获取群成员
     * @param group
     */
    private void getGroutMembers(final Contacts_Group group) {

        // Members are gathered here and attached only after the whole array has parsed. Until then
        // the group keeps the empty list set just below.
        final List<Contacts_Group> childs = new ArrayList<Contacts_Group>();
        group.setChild(new ArrayList<Contacts_Group>());
        Map<String, Object> param = new HashMap<String, Object>();

        param.put("token", Login_util.getInstance().getToken(getActivity()));
        param.put("source", "3");
        param.put("group_id", group.getId());
        aq.ajax(HttpAddress.GROUP_LIST_MEMBERS, param, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
            	JSONObject responseObj;
            	
                if (object == null) {
                    // A missing body still counts as a finished group (message 1), so the other
                    // groups can still trigger display. This group then stays empty.
                    handler.sendEmptyMessage(1);
                } else {
                    try {
						try {
							responseObj = new JSONObject(object);
						} catch (JSONException e) {
							responseObj = new JSONObject(object.substring(1));
						}
                        Log.i("======i-GROUP_LIST_MEMBERS===", object.toString());
                        int codeValue = responseObj.getInt("code");
                        if (codeValue == 0) {
                            // 有数据
                            JSONArray member = responseObj.getJSONArray("data");
                            for (int j = 0; j < member.length(); j++) {
                                Contacts_Group childgroup = new Contacts_Group();
                                JSONObject userobj = member.getJSONObject(j);
                                int userid = userobj.getInt("member_id");
                                // position_name is read only for non-leaders, so a leader's
                                // position is never set here.
                                if (userobj.getInt("group_leader") == 1) {
                                    childgroup.setLeader(true);
                                } else {
                                    childgroup.setLeader(false);
                                    childgroup.setPosition(userobj.getString("position_name"));
                                }
                                childgroup.setId(userid);
                                childgroup.setName(userobj.getString("member_name"));
                                childgroup.setNickname(userobj.getString("nickname"));
                                childgroup.setPosition_id(userobj.getInt("position_id"));
                                childgroup.setMessage(userobj.getString("email"));
                                childgroup.setIcon(userobj.getString("avatar"));
                                childgroup.setPhone(userobj.getString("phone"));
                                childgroup.setMobile(userobj.getString("mobile"));
                                childs.add(childgroup);
                            }
                            // A JSONException partway through the loop skips this line, leaving
                            // the group with its empty list.
                            group.setChild(childs);
                            handler.sendEmptyMessage(1);
                        } else {
                            ShowServiceMessage.Show(getActivity(), responseObj.getString("code"));
                            // Error codes also count toward loadedGroupNum, so display is not
                            // blocked.
                            handler.sendEmptyMessage(1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Parse failures count too, for the same reason.
                        handler.sendEmptyMessage(1);
                    }

                }
            }

        });

    }

    private void initWidget_Linsener() {
        // 搜索
        serch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Scrolls the fragment view up by the height of the search field's parent before
                // opening the search screen. Request code 100 lets onActivityResult undo this.
                mainView.scrollTo(0, ((View) v.getParent()).getMeasuredHeight());
                Intent intent = new Intent();
                intent.setClass(getActivity(), Organization_serchAct.class);
                startActivityForResult(intent, 100);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            // Scroll is reset for request 100 whatever the result code is.
            mainView.scrollTo(0, 0);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message, whatever its code, hides the progress bar first.
            progressbar.setVisibility(View.GONE);
            switch (msg.what) {
                case 1:
                    // 一个群组的成员加载完毕，全部加载完后显示列表
                    loadedGroupNum++;
                    // Example with 3 groups: the third message 1 makes 3 == 3 and the adapter is
                    // created. The null check keeps it from being set twice. If any member reply
                    // never comes, the list stays empty.
                    if (loadedGroupNum == groupNum && addapter == null) {
                        addapter = new Group_Adapter(getActivity(), listview, groups);
                        listview.setAdapter(addapter);
                    }
                    break;
                // Codes 4 and 5 show the same connection-error toast.
                case 4:
                    Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
}
