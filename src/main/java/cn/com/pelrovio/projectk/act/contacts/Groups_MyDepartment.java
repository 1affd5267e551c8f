/*
 * Shows the members of the logged-in user's department in a pull-to-refresh list. Each refresh,
 * including the one started when the view is created, calls getGroutMembers with the department id
 * from GlobalVar; its callback refills listdata_menbers and posts message 1, and the handler
 * either creates the adapter over that list or tells it the data changed. Tapping a row opens that
 * member's profile through ContactsAct, and the search box opens a search screen the same way as
 * in Groups_Interest.
 */
package cn.com.pelrovio.projectk.act.contacts;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseFragActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.Contacts_Org;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class Groups_MyDepartment extends Fragment{

    
    /**
     * The adapter holds this same list object, so it is cleared and refilled rather than replaced;
     * item clicks index into it.
     */
    private List<Contacts_Org>             listdata_menbers = new ArrayList<Contacts_Org>();
    PullToRefreshListView    listview;
    Org_Addapter addapter;
    AQuery         aq;
    EditText serch;
    ImageButton back;
    private View mainView;
    /**
     * 获取部门员工
     */
    private void getGroutMembers(String department_id){
        
        // Sends the department id with the login token; the response is handled asynchronously in
        // the callback below.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("token", Login_util.getInstance().getToken(getActivity()));// token
        map.put("source", "3");
        map.put("department_id", department_id);// 根据部门ID获取部门人员列表

        aq.ajax(HttpAddress.DEPARTMENT_MENBER, map, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String json, AjaxStatus status) {
            	// The refresh indicator is stopped first so it ends on every outcome, including a
            	// failed request.
            	listview.onRefreshComplete();
                if (json == null) {// 网络请求出错
                		listview.setFailureLoadBg(R.drawable.pub_connectfailed, "网络加载失败,请尝试刷新!");
                	}else{
	                	JSONObject obj;
	                	try {
	                	    // A body that fails to parse is retried once without its first
	                	    // character.
	                	    try {
	                        obj = new JSONObject(json);
	                        } catch (JSONException e) {
	                            obj = new JSONObject(json.substring(1));
	                        }	

	                        if (obj.getInt("code") == 0) {
	                            JSONArray arr = obj.getJSONArray("data");
	                            // Only the local list is cleared; each member is also appended to
	                            // Organization's static list, which this method leaves uncleared.
	                            listdata_menbers.clear();
	                            for (int i = 0; i < arr.length(); i++) {
	                                JSONObject obj2 = arr.getJSONObject(i);
	                                Contacts_Org gr = new Contacts_Org();
	                                gr.setName(obj2.getString("member_name"));
	                                gr.setIcon(obj2.getString("avatar"));
	                                gr.setPhone(obj2.getString("phone"));
	                                gr.setMobile(obj2.getString("mobile"));
	                                gr.setMessage(obj2.getString("email"));
	                                gr.setPosition_id(obj2.getInt("position_id"));
	                                gr.setPosition(obj2.getString("position_name"));
	                                // member_id is kept as the tag because the row click passes
	                                // the tag to starttoPersonInfo.
	                                gr.setTag(obj2.getString("member_id"));
	                                gr.setNickname(obj2.getString("nickname"));
	                                gr.setIshaschild(false);
	                                Organization.listdata_menbers.add(gr);
	                                listdata_menbers.add(gr);
	                            }
	                            // An empty result shows the no-data background but still sends
	                            // message 1, so an existing adapter redraws with no rows.
	                            if(listdata_menbers.size()==0){
		                            listview.setFailureLoadBg(R.drawable.pub_fauseload_icon, "没有更多数据!");
		                        }
	                            handler.sendEmptyMessage(1);
	                        } else {
	                            // With a non-zero code no message is sent, so the adapter keeps
	                            // showing the previous rows.
	                            ShowServiceMessage.Show(getActivity(), obj.getString("code"));
	                        }
	                    } catch (JSONException e) {
	                        e.printStackTrace();
	                        // On a JSON error the adapter is refreshed with whatever members were
	                        // added before the error, then message 4 shows the connection toast.
	                        handler.sendEmptyMessage(1);
	                        handler.sendEmptyMessage(4);
	                    }

                }
            }
        });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ProgressBar_util.stopProgressDialog();
            switch (msg.what) {
            case 1:
            	// The first message creates the adapter over the inner ListView; later ones only
            	// notify it, because it reads listdata_menbers directly.
            	if(addapter==null){
                	addapter = new Org_Addapter(getActivity(), listdata_menbers, listview.getRefreshableView(), true);
                    listview.setAdapter(addapter );
                }else{
        			addapter.notifyDataSetChanged();
        		}

                break;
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
    	if(requestCode==100){
    		mainView.scrollTo(0, 0);
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    	mainView =inflater.inflate(R.layout.contact_organization, container, false);
        aq=new AQuery(getActivity());
        listview = (PullToRefreshListView)mainView.findViewById(R.id.contacts_org_listview);
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stamps the pull header with the current abbreviated date and time before
				// reloading.
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getGroutMembers(GlobalVar.UserInfo.department_id);
			}
        });
        listview.setAdapter(null);
    	// setRefreshing puts the list into its refreshing state, which runs the refresh listener
    	// above, so the first load takes the same path as a pull.
    	listview.setRefreshing();
        serch = (EditText)mainView.findViewById(R.id.contacts_org_serch);
        back = (ImageButton)mainView.findViewById(R.id.contacts_org_back);
        back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseFragActivity) getActivity()).showSlidmenuMenu();
			}
		});
        // With the header in place, position 1 is the first member and maps to index 0.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// 减去下拉刷新头部占用的位置
				((ContactsAct)getActivity()).starttoPersonInfo(listdata_menbers.get(position-1).getTag());
			}
		});
        initWidget_Linsener();
        return mainView;
    }

}
