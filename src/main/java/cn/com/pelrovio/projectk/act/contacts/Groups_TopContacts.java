/*
 * Lists the user's "nearest" or "frequently" contacts, switched by two tabs. onCreateView attaches
 * Org_Addapter to listdatas and loads the "frequently" list first. Each tab tap clears the list,
 * shows the spinner and calls getMembers with its type. getMembers replaces listdatas in place
 * with the server's rows and notifies the adapter. A row tap opens that person's profile using the
 * member id kept in the row's tag.
 */
package cn.com.pelrovio.projectk.act.contacts;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseFragActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.person.PersonInfoAct;
import cn.com.pelrovio.projectk.domain.Contacts_Org;
import cn.com.pelrovio.projectk.http.HttpAddress;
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

@SuppressLint("ValidFragment")
public class Groups_TopContacts extends Fragment {
    ListView listview;
    TextView lastSerch;
    TextView timeSerch;
    ProgressBar progressbar;
    EditText serch;
    ImageButton back;
    AQuery aq;

    /**
     * These are the two type values sent by getMembers, one per tab: keyword_last goes with
     * lastSerch and keyword_time with timeSerch.
     */
    private final String keyword_last = "nearest";
    private final String keyword_time = "frequently";

    /**
     * The adapter was built with this same list, so it is changed in place with clear and addAll
     * and never reassigned here.
     */
    List<Contacts_Org> listdatas = new ArrayList<Contacts_Org>();
    Org_Addapter addapter;

    /**
     * Fetches one contact list for the given type and hides the spinner as soon as any reply
     * arrives. A null reply, which AQuery gives on a failed request, only shows a connection toast
     * and leaves the list as it was.
     */
    private void getMembers(String type) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", Login_util.getInstance().getToken(getActivity()));
        params.put("source", "3");
        params.put("type", type);
        aq.ajax(HttpAddress.SEARTECH_PERSON, params, String.class, new AjaxCallback<String>() {

            @Override
            public void callback(String url, String object, AjaxStatus status) {
                progressbar.setVisibility(View.GONE);
                if (object == null) {
                    Toast.makeText(getActivity(), R.string.toast_public_connecterror,
                            Toast.LENGTH_SHORT).show();
                } else {
                    progressbar.setVisibility(View.GONE);
                    Log.e("====SEARTECH_PERSON========", object.toString());
                    JSONObject json;
                    try {
                        try {
                            json = new JSONObject(object);
                        } catch (final JSONException e) {
                            // Retries parsing once without the first character; a second failure
                            // is caught below and only logged.
                            json = new JSONObject(object.substring(1));
                        }

                        if (json.getInt("code") == 0) {
                            JSONArray jsonarray = json.getJSONArray("data");
                            // Rows are built in a separate list first, so a JSON error midway
                            // leaves listdatas as it was.
                            List<Contacts_Org> rows = new ArrayList<Contacts_Org>();
                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject jsongroup = jsonarray.getJSONObject(i);
                                Contacts_Org persion = new Contacts_Org();
                                persion.setName(jsongroup.getString("member_name"));// 人员姓名
                                persion.setIcon(jsongroup.getString("avatar")); // 人员头像地址
                                persion.setPhone(jsongroup.getString("phone"));
                                persion.setMobile(jsongroup.getString("mobile"));
                                persion.setMessage(jsongroup.getString("email"));// 邮箱
                                persion.setPosition_id(jsongroup.getInt("position_id"));// 职位ID
                                persion.setPosition(jsongroup.getString("position_name"));// 职位
                                // member_id is kept as a string in the tag, and the row click
                                // sends it as the UserID extra.
                                persion.setTag(jsongroup.getString("member_id"));
                                persion.setNickname(jsongroup.getString("nickname"));
                                persion.setIshaschild(false);
                                rows.add(persion);
                            }
                            listdatas.clear();
                            listdatas.addAll(rows);
                            addapter.notifyDataSetChanged();
                        } else {
                            ShowServiceMessage.Show(getActivity(), json.getString("code"));

                        }
                    } catch (JSONException e) {
                        progressbar.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mianView = inflater.inflate(R.layout.contact_topcontacts, container, false);
        aq = new AQuery(getActivity());
        listview = (ListView) mianView.findViewById(R.id.contacts_org_listview);
        lastSerch = (TextView) mianView.findViewById(R.id.contact_topcontact_last);
        timeSerch = (TextView) mianView.findViewById(R.id.contact_topcontact_times);
        progressbar = (ProgressBar) mianView.findViewById(R.id.main_funct_progress);
        // The adapter exists before the first request, so the callback can always notify it.
        addapter = new Org_Addapter(getActivity(), listdatas, listview, true);
        listview.setAdapter(addapter);
        getMembers(keyword_time);
        lastSerch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Marks this tab's parent with centry_gray and the other with deep_gray. It
                // empties the list before the new request so old rows are not shown while loading.
                if (addapter != null) {
                    ((View) lastSerch.getParent()).setBackgroundResource(R.color.centry_gray);
                    ((View) timeSerch.getParent()).setBackgroundResource(R.color.deep_gray);
                    listdatas.clear();
                    addapter.notifyDataSetChanged();
                    progressbar.setVisibility(View.VISIBLE);
                    getMembers(keyword_last);

                }

            }
        });
        timeSerch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same as the lastSerch handler with the two colours swapped and keyword_time as
                // the type.
                if (addapter != null) {
                    ((View) lastSerch.getParent()).setBackgroundResource(R.color.deep_gray);
                    ((View) timeSerch.getParent()).setBackgroundResource(R.color.centry_gray);
                    listdatas.clear();
                    addapter.notifyDataSetChanged();
                    progressbar.setVisibility(View.VISIBLE);
                    getMembers(keyword_time);
                }

            }
        });
        serch = (EditText) mianView.findViewById(R.id.contacts_org_serch);

        back = (ImageButton) mianView.findViewById(R.id.contacts_org_back);
        // Opens the side menu, so the host must be a BaseFragActivity.
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((BaseFragActivity) getActivity()).showSlidmenuMenu();
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The position indexes listdatas, the list the adapter shows, and that row's tag
                // supplies the UserID extra.
                Intent intent = new Intent(getActivity(), PersonInfoAct.class);
                intent.putExtra("UserID", listdatas.get(position).getTag());
                startActivity(intent);
            }
        });
        return mianView;
    }

}
