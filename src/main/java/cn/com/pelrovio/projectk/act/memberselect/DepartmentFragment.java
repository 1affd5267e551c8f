/*
 * Shows the department tree for member selection as one flat ListView whose rows expand and
 * collapse in place. onViewCreated runs setup in a fixed order, because loading needs the AQuery
 * and the list view and needs the adapter already attached. Data comes from member cache slot 1
 * when present, otherwise from the DEPARTMENT request. Both paths go through paseJsonStr, which
 * refills the shared mDepartments list and writes a successful response back to slot 1. Row clicks
 * then splice a department's children into or out of that same list.
 */
package cn.com.pelrovio.projectk.act.memberselect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 部门成员Fragment<br>
 */
public class DepartmentFragment extends SelectBaseFragment {
    private View mRootView;

    private ListView mListView;

    private AdpMemb_Department addapter;

    private AQuery mAQuery;


    /**
     * A cached string skips the network entirely; otherwise department_id "0" and source "3" are
     * sent as strings along with the login token.
     */
    private void getDepartment() {
        String data_str = Cakecontrol.getMemberscake(getActivity(), 1);
        if (data_str != null) {
            paseJsonStr(data_str);
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("token", Login_util.getInstance().getToken(getActivity()));
            params.put("department_id", "0");
            params.put("source", "3");
            mAQuery.ajax(HttpAddress.DEPARTMENT, params, String.class, new AjaxCallback<String>() {

                @Override
                public void callback(String url, String result, AjaxStatus status) {
                    // The fragment may have been detached while the request ran, so the result is
                    // dropped rather than parsed with no activity for the toast and the cache
                    // write.
                    if (getActivity() == null) {
                        return;
                    }
                    paseJsonStr(result);

                }


            });
        }
    }


    private void initData() {
        // The adapter is created before loading starts because paseJsonStr calls
        // notifyDataSetChanged on it, even when the cached path returns at once.
        addapter = new AdpMemb_Department(getActivity(), mDepartments);
        mListView.setAdapter(addapter);
        getDepartment();
    }


    private void initListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DepartBean departBean = mDepartments.get(position);
                if (departBean.getChilds() == null || departBean.getChilds().size() == 0)
                    return;
                // Leaf rows with null or empty childs were already ignored above. Example: rows
                // [A, B, D, C], where B is expanded with child D; clicking A collapses B and
                // removes D, then removes B and C, leaving [A]; clicking A again inserts B and C
                // at positions 1 and 2.
                if (departBean.isExpanbled) {
                    departBean.setExpanbled(false);
                    collapseChilds(departBean.getChilds());
                    mDepartments.removeAll(departBean.getChilds());
                } else {
                    departBean.setExpanbled(true);
                    // Children go directly after the clicked row, one level at a time.
                    mDepartments.addAll(position + 1, departBean.getChilds());
                }
                addapter.notifyDataSetChanged();


            }
        });
    }

    /**
     * Collapses expanded descendants depth first, removing each deeper level from mDepartments
     * before the caller removes the direct children; children that are not expanded are skipped,
     * because their own children are not in the list.
     */
    private void collapseChilds(List<? extends DepartBean> childs) {
        for (DepartBean child : childs) {
            if (child.isExpanbled && child.getChilds() != null) {
                child.setExpanbled(false);
                collapseChilds(child.getChilds());
                mDepartments.removeAll(child.getChilds());
            }
        }
    }

    private void initVariable() {
        mAQuery = new AQuery(getActivity());

    }

    private void initView() {
        mListView = (ListView) mRootView.findViewById(R.id.contacts_org_listview);
    }

    public static DepartmentFragment newInstance() {
        return new DepartmentFragment();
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
        // The progress view is hidden before any check, so it disappears on success, on a null
        // response (the request failed) and on unparseable text.
        mRootView.findViewById(R.id.pub_progress).setVisibility(View.GONE);
        if (jsonStr == null) {
            //链接失败
            Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
        } else {
            JSONObject json;
            try {
                // If the text does not parse, it is retried without its first character; a second
                // failure is logged and the list is left as it was.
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
                    Cakecontrol.setMembersCake(getActivity(), jsonStr, 1);

                    JSONArray data = json.getJSONArray("data");
                    Gson gson = new Gson();
                    List<DepartBean> departBeans = gson.fromJson(data.toString(), new TypeToken<List<DepartBean>>() {
                    }.getType());
                    // The list is replaced rather than appended to, so a reload does not duplicate
                    // rows, and any expanded state is lost with the old beans.
                    mDepartments.clear();
                    mDepartments.addAll(departBeans);
                    addapter.notifyDataSetChanged();

                } else {
                    ShowServiceMessage.Show(getActivity(), json.getString("code"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
