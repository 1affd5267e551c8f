/*
 * Builds a standalone member list view for a host activity to embed, sorted by the pinyin of each
 * name, with a letter side bar and a search box. The constructor inflates the layout and ties the
 * adapter to the members list. It then fills that list from the members passed in, or, when none
 * are given, from member cache slot 0 or the SEARTECH_PERSON request. Every entry gets an initials
 * spelling, a full spelling and a sort letter before sorting, and both the search box and the side
 * bar depend on these. In single-choice mode a tap returns the member and finishes the activity;
 * in multi-choice mode taps toggle selection, which getSelectDatas collects.
 */
package cn.com.pelrovio.projectk.act.memberselect;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.sortlistview.CharacterParser;
import com.example.androidwidgetlibrary.sortlistview.ClearEditText;
import com.example.androidwidgetlibrary.sortlistview.GB2Alpha;
import com.example.androidwidgetlibrary.sortlistview.PinyinComparator;
import com.example.androidwidgetlibrary.sortlistview.SideBar;
import com.example.androidwidgetlibrary.sortlistview.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Memb_Allpeople {
    Activity act;
    View mainView;
    AQuery mAQuery;
    ListView mSortListView;
    SideBar sideBar;
    TextView dialog;
    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;

    private PinyinComparator pinyinComparator;
    private MemberList_adapter mAdapter;
    ClearEditText mClearEditText;
    /**
     * Set once in the constructor; chooses between returning one picked member and toggling
     * selections.
     */
    private boolean isMutilChoice = false;
    /**
     * Passed to the adapter at construction; later code fills and sorts this same object rather
     * than replacing it, and then calls notifyDataSetChanged.
     */
    private ArrayList<SortModel> members = new ArrayList<SortModel>();

    public Memb_Allpeople(Activity act, boolean isMutilchoice, ArrayList<SortModel> allMembers) {
        this.act = act;
        this.isMutilChoice = isMutilchoice;
        mAQuery = new AQuery(act);
        mainView = LayoutInflater.from(act).inflate(R.layout.memberselect_members, null);
        mSortListView = (ListView) mainView.findViewById(R.id.micro_chat_memberlist);
        sideBar = (SideBar) mainView.findViewById(R.id.sidrbar);
        dialog = (TextView) mainView.findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        mAdapter = new MemberList_adapter(act, members, isMutilchoice);
        mSortListView.setAdapter(mAdapter);
        mClearEditText = (ClearEditText) mainView.findViewById(R.id.filter_edit);
        // Passed-in members get both spellings derived from member_name here, because filledData
        // reads the full spelling.
        if (allMembers != null) {
            for (SortModel sortModel : allMembers) {
                sortModel.setFirstSpell(GB2Alpha.getInstance().String2Alpha(sortModel.getMember_name()).toUpperCase());
                sortModel.setFullSpell(characterParser.getSelling(sortModel.getMember_name()).toUpperCase());
            }
            ArrayList<SortModel> mlist = (ArrayList<SortModel>) filledData(allMembers);
            Collections.sort(mlist, pinyinComparator);
            members.addAll(mlist);
            mAdapter.notifyDataSetChanged();
            // No load happens on this path, so the micro_chat_memberlist_ view is hidden at once.
            mainView.findViewById(R.id.micro_chat_memberlist_).setVisibility(View.GONE);
        } else {
            loadData();
        }
        initListener();

    }

    private void initListener() {
        mSortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                if (isMutilChoice) {
                    SortModel sortModel = (SortModel) mAdapter.getItem(position);
                    sortModel.setSelected(!sortModel.getIsSelected());
                    mAdapter.notifyDataSetChanged();
                } else {
                    SortModel sortModel = (SortModel) mAdapter.getItem(position);
                    Intent intent = new Intent();
                    // Single choice hands the SortModel back under the extra key "member" with
                    // RESULT_OK and closes the host activity.
                    intent.putExtra("member", sortModel);
                    act.setResult(Activity.RESULT_OK, intent);
                    act.finish();
                }

            }
        });
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = mAdapter.getPositionForSection(s.charAt(0));
                // A result of -1 means no member has this sort letter, so the list is not
                // scrolled.
                if (position != -1) {
                    mSortListView.setSelection(position);
                }
            }
        });
        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * Sets each entry's sort letter in place from the first character of its full spelling and
     * returns the same list. Example: a full spelling of ZHANGSAN gives Z, while one that starts
     * with a digit, or is empty, gives #.
     */
    private List<SortModel> filledData(List<SortModel> date) {
        for (int i = 0; i < date.size(); i++) {
            SortModel sortModel = date.get(i);

            // An empty full spelling sorts under "#".
            String sortString = date.get(i).getFullSpell().length() > 0 ? date.get(i).getFullSpell().substring(0, 1).toUpperCase() : "#";
            // 正则表达式，判断首字母是否是英文字母

            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }
        }
        return date;
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterData(String filterStr) {
        List<SortModel> filterDateList = new ArrayList<SortModel>();
        // An empty filter shows the whole members list, which the sort below then reorders in
        // place.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = members;
        } else {
            filterDateList.clear();
            for (SortModel sortModel : members) {
                String name = sortModel.getMember_name();
                String fulName = sortModel.getFullSpell();
                String firstName = sortModel.getFirstSpell();
                // The name check is a case-sensitive substring test; the spelling checks are
                // prefix tests against the upper-cased input, so typing zhang matches a full
                // spelling of ZHANGSAN.
                if (name.indexOf(filterStr.toString()) != -1 || fulName.startsWith(filterStr.toUpperCase())
                        || firstName.startsWith(filterStr.toUpperCase())) {
                    filterDateList.add(sortModel);
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        mAdapter.updateListView(filterDateList);
    }

    private void loadData() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", Login_util.getInstance().getToken(act));
        // A cached response skips the request; only the network path checks the HTTP status, and a
        // non-200 status or a null result shows the connection error toast.
        String cakedata_memb = Cakecontrol.getMemberscake(act, 0);
        if (cakedata_memb != null) {
            mainView.findViewById(R.id.micro_chat_memberlist_).setVisibility(View.GONE);
            paseJsonStr(cakedata_memb);
        } else {
            mAQuery.ajax(HttpAddress.SEARTECH_PERSON, params, String.class, new AjaxCallback<String>() {

                @Override
                public void callback(String url, String result,
                                     AjaxStatus status) {
                    mainView.findViewById(R.id.micro_chat_memberlist_).setVisibility(View.GONE);
                    if (status.getCode() == 200 && result != null) {
                        paseJsonStr(result);
                    } else {
                        Toast.makeText(act, R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }
    }

    /**
     * Appends one SortModel for each entry in data to members, deriving both spellings from
     * member_name, then assigns sort letters and sorts. Each entry needs member_id, member_name,
     * avatar and department_name, because getInt and getString throw on a missing key and the
     * catch then skips the remaining entries.
     */
    private void paseJsonStr(String str) {
        try {
            JSONObject json = new JSONObject(str);
            Log.i("SEARTECH_PERSON", str);
            int code = json.getInt("code");
            if (code == 0) {
                // Only a code-0 response is cached, under slot 0, for later loads.
                Cakecontrol.setMembersCake(act, str, 0);
                JSONArray data = json.getJSONArray("data");
                if (data != null && data.length() != 0) {
                    for (int i = 0; i < data.length(); i++) {
                        SortModel memberBean = new SortModel();
                        JSONObject jObject = data.getJSONObject(i);
                        int member_id = jObject.getInt("member_id");
                        String member_name = jObject.getString("member_name");
                        String avatar = jObject.getString("avatar");
                        String department_name = jObject.getString("department_name");

                        memberBean.setMember_name(member_name);
                        memberBean.setMember_id(member_id + "");
                        memberBean.setAvatar(avatar);
                        memberBean.setDepartment_name(department_name);
                        memberBean.setFirstSpell(GB2Alpha.getInstance().String2Alpha(memberBean.getMember_name()).toUpperCase());
                        String pinyin = characterParser.getSelling(memberBean.getMember_name());
                        memberBean.setFullSpell(pinyin.toUpperCase());
                        members.add(memberBean);
                    }
                    // filledData returns its argument, so this assignment leaves members as the
                    // same list object the adapter holds.
                    members = (ArrayList<SortModel>) filledData(members);
                    Collections.sort(members, pinyinComparator);
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                // Other codes are passed to ShowServiceMessage as a string.
                ShowServiceMessage.Show(act, json.getString("code"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    public View getContentView() {
        return mainView;
    }

    /**
     * The same set is reused by every getSelectDatas call and returned directly to the caller.
     */
    private HashSet<SortModel> mSelectMembers = new HashSet<SortModel>();

    /**
     * 获取被选中的人
     */
    public HashSet<SortModel> getSelectDatas() {
        // Scans the full members list rather than the filtered view, so selected members hidden by
        // the search box are still included.
        for (SortModel selectModel : members) {
            if (selectModel.getIsSelected()) {
                mSelectMembers.add(selectModel);
            }
        }
        return mSelectMembers;
    }

}
