/*
 * Shows the user's interest groups as an expandable list whose children are the group members.
 * onCreateView wires the widgets and calls getGroups, which fetches the group list and starts
 * getGroutMembers for each group. Every member response posts message 1 to the handler, which
 * counts them and, once the count reaches the number of groups, hides the progress bar and
 * attaches the adapter over the shared groups list. The groups list, groupNum and loadedGroupNum
 * are the state these callbacks share. The search box scrolls the view and opens a search screen,
 * and the scroll is undone when that screen returns.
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
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class Groups_Interest extends Fragment {

    /**
     * Backing list for the adapter and the child click handler; its indexes match group positions
     * in the list view, and each group's children are filled in later by that group's own member
     * request.
     */
    private List<Contacts_Group> groups = new ArrayList<Contacts_Group>();

    GroupListView      listview;
    private Group_Adapter addapter;
    AQuery             aq;
    ProgressBar        progressbar;
    private View mainView;
    ImageButton    back;
    EditText serch;

    /**
     * Number of groups in the last successful list response; the handler compares loadedGroupNum
     * against it.
     */
    private int groupNum;
    /**
     * Count of member requests that have reported back through message 1; it starts at zero and is
     * only ever incremented.
     */
    private int loadedGroupNum;

    /**
     * Requests the interest groups (group_type 1) and builds one Contacts_Group per entry; the
     * adapter itself is created later by the handler.
     */
    private void getGroups(){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("token", Login_util.getInstance().getToken(getActivity()));// token
        map.put("source", "3");
        map.put("group_type", "1");
        aq.ajax(HttpAddress.GROUP_LIST, map, String.class,
                new AjaxCallback<String>() {
            @Override
            public void callback(String url, String json,
                    AjaxStatus status) {
                if (json == null) {// 网络请求出错
                    // Message 4 only shows a connection-error toast; the progress bar stays
                    // visible in this case.
                    handler.sendEmptyMessage(4);
                } else {
                    JSONObject obj;
                    try {
                        // If the body does not parse, the first character is dropped and it is
                        // parsed once more; a second failure goes to the outer catch, which only
                        // logs it.
                        try {
                            obj = new JSONObject(json);
                        } catch (JSONException e) {
                            obj = new JSONObject(json.substring(1));
                        }

                        if (obj.getInt("code") == 0) {
                            JSONArray arr = obj.getJSONArray("data");
                            groups.clear();
                            // groupNum is set before the loop sends any member request, so the
                            // handler knows the target count; e.g. with 3 groups, the third
                            // message 1 builds the adapter.
                            groupNum = arr.length();
                            // With no groups no member requests are made and message 1 never
                            // arrives, so the bar has to be hidden here.
                            if(arr.length()==0){
                            	progressbar.setVisibility(View.GONE);	
                            }
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject obj2 = arr.getJSONObject(i);
                                Contacts_Group gr = new Contacts_Group();
                                gr.setId(obj2.getInt("group_id"));
                                gr.setName(obj2.getString("group_name"));
                                gr.setIcon(obj2.getString("group_logo"));
                                gr.setNickname(obj2.getString("create_time")); 		// 暂时用 作群创始人时间
                                gr.setPosition(obj2.getString("group_leader_name"));
                                // The member request is asynchronous, so its result arrives after
                                // this group has been added to the list below.
                                getGroutMembers(gr);
                                groups.add(gr);
                            }
                        } else {
                            // On a non-zero code only the server message is shown; the progress
                            // bar and the list are left as they are.
                            ShowServiceMessage.Show(
                                    getActivity(),
                                    obj.getString("code"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Bound to the thread the fragment was created on; each message first closes any progress
     * dialog from ProgressBar_util.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ProgressBar_util.stopProgressDialog();
            switch (msg.what) {
            case 1:
            	// Message 1 arrives once per member request, whatever its outcome, so counting
            	// them tells when every group has been processed.
            	loadedGroupNum++;
                if(loadedGroupNum==groupNum){
                	progressbar.setVisibility(View.GONE);
                	 // The adapter is created once over the groups list, so member lists attached
                	 // later are read from the same group objects.
                	 if(addapter==null){
                     	addapter = new Group_Adapter(getActivity(), listview, groups);
                     	listview.setAdapter(addapter);
                     }
                }
                break;
            // Cases 4 and 5 show the same connection-error toast.
            case 4:
                Toast.makeText(getActivity(),
                        R.string.toast_public_connecterror,
                        Toast.LENGTH_SHORT).show();
                break;
            case 5:
                Toast.makeText(getActivity(),
                        R.string.toast_public_connecterror,
                        Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
            }

        }
    };

    /**
     * 获取群成员列表
     */
    private void getGroutMembers(final Contacts_Group gr) {

        // Members are collected here and attached only after the whole array parses; if a field is
        // missing midway, the JSONException skips setChild and the group keeps the empty list set
        // next.
        final List<Contacts_Group> childs = new ArrayList<Contacts_Group>();
        // An empty child list is set up front so the adapter and the click handler find a non-null
        // list even when the request fails.
        gr.setChild(new ArrayList<Contacts_Group>());
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("token", Login_util.getInstance().getToken(getActivity()));// token
        map.put("source", "3");
        map.put("group_id", gr.getId());// 群ID
        aq.ajax(HttpAddress.GROUP_LIST_MEMBERS, map, String.class,
                new AjaxCallback<String>() {
                    @Override
                    public void callback(String url, String json,
                            AjaxStatus status) {
                        if (json == null) {// 网络请求出错
                            // A failed request, a non-zero code and a JSON error each still send
                            // one message 1, so the handler's count can reach groupNum.
                            handler.sendEmptyMessage(1);
                        } else {
                            JSONObject obj;
                            try {
                                Log.i("========GROUP_LIST_MEMBERS==========", json);
                                try {
                                    obj = new JSONObject(json);
                                } catch (JSONException e) {
                                    obj = new JSONObject(json.substring(1));
                                }

                                if (obj.getInt("code") == 0) {
                                    JSONArray arr = obj.getJSONArray("data");
                                    for (int i = 0; i < arr.length(); i++) {
                                        Contacts_Group childgr = new Contacts_Group();
                                        JSONObject obj2 = arr.getJSONObject(i);
                                        // A group_leader value of 1 marks the leader; only other
                                        // members take position_name as their position.
                                        int otherID = obj2.getInt("member_id");
                                        // 1为群负责人
                                    	if(obj2.getInt("group_leader")==1){
                                    		childgr.setLeader(true);
                                    	}else{
                                    		childgr.setLeader(false);
                                    		childgr.setPosition(obj2
                                                    .getString("position_name"));
                                    	}
                                        childgr.setId(otherID);
                                        childgr.setName(obj2
                                                .getString("member_name"));
                                        childgr.setNickname(obj2
                                                .getString("nickname"));
                                        childgr.setPosition_id(obj2
                                                .getInt("position_id"));
                                        childgr.setMessage(obj2
                                                .getString("email"));
                                        childgr.setIcon(obj2
                                                .getString("avatar"));
                                        childgr.setPhone(obj2
                                                .getString("phone"));
                                        childgr.setMobile(obj2
                                                .getString("mobile"));
                                        childs.add(childgr);
                                    }
                                    gr.setChild(childs);
                                    handler.sendEmptyMessage(1);
                                } else {
                                    handler.sendEmptyMessage(1);
                                    ShowServiceMessage.Show(
                                            getActivity(),
                                            obj.getString("code"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(1);
                            }

                        }
                    }
                });
    }

    /**
     * Tapping the search box scrolls the fragment view up by the height of the box's parent, then
     * opens Organization_serchAct with request code 100.
     */
    private void initWidget_Linsener() {
        // 输入框
    	serch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mainView.scrollTo(0, ((View)v.getParent()).getMeasuredHeight());
				Intent intent = new Intent();
				intent.setClass(getActivity(), Organization_serchAct.class);
				startActivityForResult(intent,100);
			}
		});

    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Any return with request code 100, whatever the result code, scrolls the view back to the
    	// top, undoing the scroll made on tap.
    	if(requestCode==100){
    		mainView.scrollTo(0, 0);
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // The views are looked up before getGroups and initWidget_Linsener run, since the
        // callbacks and listeners use listview, progressbar and serch.
        mainView =inflater.inflate(R.layout.contact_group, container, false);
        aq = new AQuery(getActivity());
        listview = (GroupListView) mainView.findViewById(R.id.contacts_group_listview);
        TextView titleView = (TextView) mainView.findViewById(R.id.title_text);
        titleView.setText(R.string.contact_groups);
        listview.setHeaderView(getActivity().getLayoutInflater().inflate(R.layout.contact_group_title_addapter, null));
        listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			// Group and child positions index straight into groups and that group's child list;
			// the member id is passed as a string, and returning false leaves the click
			// unconsumed.
			@Override
			public boolean onChildClick(ExpandableListView arg0, View arg1,
					int groupPosition, int childPosition, long arg4) {
				((ContactsAct)getActivity()).starttoPersonInfo((groups.get(groupPosition).getChild().get(childPosition).getId()+""));
				return false;
			}
		});
        serch = (EditText)mainView.findViewById(R.id.contacts_group_serch);
        back = (ImageButton)mainView.findViewById(R.id.contacts_group_back);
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

}
