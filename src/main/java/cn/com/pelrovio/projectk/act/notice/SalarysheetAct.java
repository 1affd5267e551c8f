/*
 * Lists salary sheets in a pull-to-refresh list, fetched page by page from the salary sheet
 * endpoint with the login token and an offset. Pulling down requests offset 0, which replaces
 * listdata; pulling up requests from the current list size and appends, and each reply decides
 * whether pull-up stays enabled. Tapping a row opens the detail screen for a result, passing the
 * bean and remembering its index, and a RESULT_OK return removes that row. The inner adapter
 * renders listdata directly, so every change to the list is followed by notifyDataSetChanged.
 */
package cn.com.pelrovio.projectk.act.notice;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.Salarysheet_bean;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.NotificationUtil;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalarysheetAct extends BaseActivity {
    AQuery aq;
    /**
     * Shared by the adapter, the network callback and the click and result handlers, all of which
     * run on the main thread.
     */
    private List<Salarysheet_bean> listdata = new ArrayList<Salarysheet_bean>();
    NoticelistAddapter addapter;
    PullToRefreshListView noticeList;
    
    private static final int SUB_ID_NOTICE = 15;//notification
    /**
     * APP_ID_NOTICE serves both as the request code for the detail screen and, together with
     * SUB_ID_NOTICE, as the notification ids cleared on open.
     */
    private static final int APP_ID_NOTICE=0;//notification
    
    /**
     * Index into listdata of the row last opened; onActivityResult removes the row at this index,
     * so it must still match the row the detail screen reports on.
     */
    private int currentSelectIndex = 0;
    
    /**
     * offset is the number of rows already held: 0 reloads from the start, while 20 loaded rows
     * request offset 20 and append the next page.
     */
    private void getSalarysheetList(final int offset) {
    	final Map<String, Object> map = new HashMap<String, Object>();
        map.put("token", Login_util.getInstance().getToken(this));
        map.put("source", "3");
        map.put("offset", offset);
        aq.ajax(HttpAddress.SALARYSHEET_LIST, map, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                // Ends the pull animation on every reply, success or failure, before the reply is
                // handled.
                noticeList.onRefreshComplete();
                if (object == null) {
                    noticeList.setFailureLoadBg(R.drawable.pub_connectfailed, "网络加载失败,请尝试刷新!");
                    // After a failed request only pull-down stays available, so the user retries
                    // from offset 0.
                    noticeList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    Log.i("====SALARYSHEET_LIST===", object.toString());
                    JSONObject json;
                    try {
                        try {
                            json = new JSONObject(object);
                        } catch (JSONException e) {
                            json = new JSONObject(object.substring(1));

                        }
                        if (json.getInt("code") != 0) {
                            ShowServiceMessage.Show(getActivity(),json.getInt("code")+"");
                        } else {
                        	// A refresh empties the list only here, after a reply with code 0, so
                        	// a refresh with no response or a non-zero code keeps the old rows.
                        	if(offset == 0){
                        		listdata.clear();
                        		addapter.notifyDataSetChanged();
                        	}
                        	List<Salarysheet_bean> list = new ArrayList<Salarysheet_bean>();
                            // data is read as text and parsed again as an array, and each element
                            // becomes one bean; a missing field throws JSONException, and that
                            // page is not added.
                            JSONArray jsonarray = new JSONArray(json.getString("data"));
                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject item = jsonarray.getJSONObject(i);
                                Salarysheet_bean model=new Salarysheet_bean();
                                model.setWage_list_id(item.getString("wage_list_id"));
                                model.setWage_id(item.getString("wage_id"));
                                model.setMember_id(item.getString("member_id"));
                                model.setCompany_id(item.getString("company_id"));
                                model.setEmail(item.getString("email"));
                                model.setName(item.getString("name"));
                                model.setStatus(item.getString("status"));
                                model.setCreate_date(item.getString("create_date"));
                                model.setWage_name(item.getString("wage_name"));
                                model.setAvatar(item.getString("avatar"));
                                model.setMember_name(item.getString("member_name"));
                                model.setTitle_field(item.getString("title_field"));
                                model.setData(item.getString("data"));
                                model.setData_length(item.getInt("data_length"));
                                list.add(model);
                            }
                            if (!list.isEmpty()) {
                            	listdata.addAll(list);
                            }
                           
                            // An empty page shows a no-more-data toast. If the whole list is still
                            // empty after that, the empty background is shown and pull-up is
                            // switched off; otherwise both directions stay enabled.
                            if (list.size() == 0) {
                                Toast.makeText(getActivity(), "没有更多数据!", Toast.LENGTH_SHORT).show();
                            }
                            if (listdata.size() == 0) {
                                noticeList.setFailureLoadBg(R.drawable.pub_fauseload_icon, "没有更多数据");
                                noticeList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                noticeList.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                        }
                        // This also runs after a non-zero server code, once that code's message
                        // has been shown.
                        addapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }

                }
                
            }

            
        });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// requestCode is not checked, so any RESULT_OK return removes the remembered row.
    	if(resultCode == RESULT_OK){
    		listdata.remove(currentSelectIndex);
    		addapter.notifyDataSetChanged();
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.notice);
        super.onCreate(savedInstanceState);
        setTitle("工资条");
        aq = new AQuery(this);
        //点击进入notification中心,清除通知消息
        NotificationUtil.getInstance(this).clearNotification(1000);
        noticeList = (PullToRefreshListView) findViewById(R.id.notice_listview);
        noticeList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getSalarysheetList(0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				final int size = listdata.size();
				// With no rows loaded there is nothing to continue from, so no request is made.
				if (size > 0) {
					getSalarysheetList(size);
				}
				
			}
        	
		});
        
        // Starts refreshing at once, which calls onPullDownToRefresh and so makes the first load;
        // the adapter set below is in place before the asynchronous reply arrives.
        noticeList.setRefreshing();
        noticeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position,
        			long id) {
        		Intent intent = new Intent();
        		// Click positions are one higher than listdata indices (position 1 is listdata
        		// index 0), so one is subtracted both for the bean and for the remembered index.
        		intent.putExtra("NoticeBean", (Serializable) listdata.get(position - 1));
        		currentSelectIndex = position -1;
        		intent.setClass(getBaseContext(), SalarysheetDetialAct.class);
        		startActivityForResult(intent, APP_ID_NOTICE);

        	}
        });
        addapter = new NoticelistAddapter();
        noticeList.setAdapter(addapter);
        
        
      //clear notification
      	NotificationUtil.getInstance(this).clearNotification(APP_ID_NOTICE,SUB_ID_NOTICE);
    }

    

    class NoticelistAddapter extends BaseAdapter {
        @Override
        public int getCount() {
            return listdata.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the bean; the code here reads listdata
            // directly instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // Recycled row views are reused, and each call sets all three text fields again, so no
            // values from an earlier row remain.
            if (convertView == null) {
                view = getLayoutInflater().inflate(R.layout.notice_item, null);
            } else
                view = convertView;
            Salarysheet_bean model = listdata.get(position);
            TextView username = (TextView) view.findViewById(R.id.username);
            TextView content = (TextView) view.findViewById(R.id.content);
            TextView time_content =  (TextView) view.findViewById(R.id.time_content);
            // The row shows wage_name in the username field, the creation date in the time field
            // and member_name in the content field.
            username.setText(model.getWage_name());
            time_content.setText(model.getCreate_date());
            content.setText(model.getMember_name());
            return view;
        }
    }
}
