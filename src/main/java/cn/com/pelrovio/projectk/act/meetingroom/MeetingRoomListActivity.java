/*
 * Lets the user pick a meeting room from a list loaded from the server, and returns the choice to
 * the calling activity. loadData posts the login token, refills mRooms in place and calls
 * sortData. sortData gives each room upper-case first-letter and full spellings plus a sort
 * letter, then orders the list. Each change in the search box goes to filterData, which matches
 * against the name and those spellings, so filtering depends on sortData having run. The side bar
 * jumps to the first row of a touched letter, and tapping a row ends the activity with result code
 * 999 and the room in the "room" extra.
 */
package cn.com.pelrovio.projectk.act.meetingroom;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.LegWorkBaseActivity;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.example.androidwidgetlibrary.sortlistview.CharacterParser;
import com.example.androidwidgetlibrary.sortlistview.ClearEditText;
import com.example.androidwidgetlibrary.sortlistview.GB2Alpha;
import com.example.androidwidgetlibrary.sortlistview.PinyinComparator;
import com.example.androidwidgetlibrary.sortlistview.SideBar;
import com.google.common.collect.Lists;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingRoomListActivity extends LegWorkBaseActivity
{
    /**
     * Built in initData over mRooms; filterData later hands it filtered lists through
     * updateListView.
     */
    private MeetingRoomListAapter mAdapter;

    /**
     * This activity's own HttpUtils rather than the application-wide one; initVariable sets its
     * cache expiry.
     */
    private HttpUtils             mHttpUtils = new HttpUtils();

    /**
     * Full room list as last loaded, and the same object the adapter was built with, so loadData
     * clears and refills it rather than reassigning it.
     */
    private List<MeetingRoom>     mRooms     = Lists.newArrayList();

    private ListView  mListView;

    private SideBar   mSideBar;

    private TextView  mDialog;

    private ClearEditText mClearEditText;

    private View mProgressView;
    private View mNoDataView;

    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;

    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;
    
    /**
     * 根据输入框输入值的改变来过滤搜索
     *
     * @param filterStr
     */
    private void filterData(String filterStr){
        // When filterStr is empty this fresh list is dropped and mRooms itself is used, so the
        // sort below reorders mRooms in place; otherwise a new list of matches is built.
        List<MeetingRoom> filterDateList = new ArrayList<MeetingRoom>();

        if(TextUtils.isEmpty(filterStr)){
            filterDateList = mRooms;
        }else{
            filterDateList.clear();
            for(MeetingRoom sortModel : mRooms){
                String name = sortModel.getRoom_name();
                String fullSpell = sortModel.getFullSpell();
                String firstSpell = sortModel.getFirstSpell();
                // A room matches when its name contains the text exactly as typed, or when its
                // full or first-letter spelling starts with the upper-cased text; e.g. "ab" is
                // compared as "AB", so a first spelling "ABC" matches. The spellings can be
                // compared in upper case because sortData upper-cases them.
                if(name.indexOf(filterStr.toString()) != -1 || fullSpell.startsWith(filterStr.toUpperCase())
                        ||  firstSpell.startsWith(filterStr.toUpperCase())){
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, new Comparator<MeetingRoom>() {

            // Same ordering as in sortData: equal letters tie, "#" sorts before every other
            // letter, "@" after every other, and the rest compare as strings. E.g. o1 "#" against
            // o2 "B": the second test fails, the third sees o1 is "#" and returns -1.
            @Override
            public int compare(MeetingRoom o1, MeetingRoom o2) {
                if (o1.getSortLetters().equals(o2.getSortLetters())) {
                    return 0;
                } else if (o1.getSortLetters().equals("@")
                        || o2.getSortLetters().equals("#")) {
                    return 1;
                } else if (o1.getSortLetters().equals("#")
                        || o2.getSortLetters().equals("@")) {
                    return -1;
                } else {
                    return o1.getSortLetters().compareTo(o2.getSortLetters());
                }
            }
        });
        mAdapter.updateListView(filterDateList);
    }

    /**
     * Posts the token to the room-list endpoint; the callbacks run later and change the views and
     * mRooms.
     */
    private void loadData()
    {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", Login_util.getInstance().getToken(this));

        mHttpUtils.send(HttpRequest.HttpMethod.POST, HttpAddress.MEETING_ROOM_LIST, params, new RequestCallBack<String>()
        {
            @Override
            public void onFailure(HttpException e, String s)
            {
                // On a network failure the spinner is replaced by the no-data view and a
                // connection error toast is shown.
                mProgressView.setVisibility(View.GONE);
                mNoDataView.setVisibility(View.VISIBLE);
                Toast.makeText(MeetingRoomListActivity.this,R.string.error_connect,Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                mProgressView.setVisibility(View.GONE);
                // A non-200 status shows the error toast only; the no-data view stays hidden and
                // mRooms is unchanged.
                if(responseInfo.statusCode != 200){
                    Toast.makeText(MeetingRoomListActivity.this,R.string.error_connect,Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    JSONObject jsontext = new JSONObject(responseInfo.result);
                    // A non-zero "code" is passed as a string to ShowServiceMessage to show the
                    // server's message; only code 0 reads "data".
                    if(jsontext.getInt("code") != 0)
                    {
                        ShowServiceMessage.Show(MeetingRoomListActivity.this,jsontext.getString("code"));
                    }else{
                        List<MeetingRoom> mList = MeetingRoom.json2List(jsontext.getString("data"));
                        // A null parse result shows the no-data view and leaves any rooms loaded
                        // earlier in place.
                        if(mList == null){
                            mNoDataView.setVisibility(View.VISIBLE);
                        }else{
                            mRooms.clear();
                            mRooms.addAll(mList);
                            // sortData must run before the notify so that every room has the
                            // spellings and sort letter that filterData and the side bar use.
                            sortData();
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Derives the search and sort keys for every room in mRooms, then sorts mRooms in place with
     * the same comparator filterData uses.
     */
    private void sortData(){
       
        characterParser = CharacterParser.getInstance();
        
        pinyinComparator = new PinyinComparator();
        
        for(MeetingRoom room : mRooms){
            room.setFirstSpell(GB2Alpha.getInstance().String2Alpha(room.getRoom_name()).toUpperCase());
            room.setFullSpell(characterParser.getSelling(room.getRoom_name()).toUpperCase());
            // The sort letter is the first character of the upper-cased full spelling: "ABC" gives
            // "A", while a spelling starting with a digit or symbol fails the A–Z test below and
            // gets "#".
            String sortString = room.getFullSpell().substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if(sortString.matches("[A-Z]")){
                room.setSortLetters(sortString.toUpperCase());
            }else{
                room.setSortLetters("#");
            }
        }
        
        Collections.sort(mRooms, new Comparator<MeetingRoom>() {

            @Override
            public int compare(MeetingRoom o1, MeetingRoom o2) {
                if (o1.getSortLetters().equals(o2.getSortLetters())) {
                    return 0;
                } else if (o1.getSortLetters().equals("@")
                        || o2.getSortLetters().equals("#")) {
                    return 1;
                } else if (o1.getSortLetters().equals("#")
                        || o2.getSortLetters().equals("@")) {
                    return -1;
                } else {
                    return o1.getSortLetters().compareTo(o2.getSortLetters());
                }
            }
        });
       
    }

    @Override
    protected int getActionBarLeftImageResource()
    {
        return R.drawable.pub_back;
    }

    @Override
    protected int getActionBarRightImageResource()
    {
        return R.drawable.icon_btn_confrim_btn_selector;
    }

    @Override
    protected int getContentView()
    {
        return R.layout.meeting_room_layout;
    }

    /**
     * Needs mListView from initView; the adapter is attached before loading, so the empty list is
     * shown while the request runs.
     */
    @Override
    protected void initData()
    {
        mAdapter = new MeetingRoomListAapter(this, mRooms);
        mListView.setAdapter(mAdapter);

        loadData();
    }

    @Override
    protected void initListener()
    {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The room is taken from the adapter rather than from mRooms, so the position is
                // looked up in whatever the adapter currently holds.
                MeetingRoom room = mAdapter.getItem(position);
                Intent i = new Intent(MeetingRoomListActivity.this, CreateRoomActivity.class);
                i.putExtra("room",room);
                // Result code 999 with the room under "room" is what the caller receives; the
                // intent's target class only carries the extra.
                setResult(999,i);
                finish();
            }
        });

        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = mAdapter.getPositionForSection(s.charAt(0));
                // -1 means no row starts with that letter, so the list is not moved.
                if(position != -1){
                    mListView.setSelection(position);
                }

            }
        });

        //根据输入框输入值的改变来过滤搜索
        mClearEditText.addTextChangedListener(new TextWatcher() {

            // Every keystroke re-filters and re-sorts; an empty box brings back the full list in
            // sorted order.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void initVariable()
    {
        // Sets this instance's HTTP cache expiry to 30000 ms, i.e. 30 seconds.
        mHttpUtils.configCurrentHttpCacheExpiry(30000L);
    }

    @Override
    protected void initView()
    {
        mListView = getView(R.id.listview);
        mProgressView = getView(R.id.progress);
        mNoDataView = getView(R.id.nodata_wrapper);
        mSideBar = getView(R.id.sidebar);
        mDialog = getView(R.id.dialog);
        mClearEditText = getView(R.id.filter_edit);

        // Gives the side bar the dialog TextView from the layout.
        mSideBar.setTextView(mDialog);
    }

    @Override
    protected void onActionBarLeftClick()
    {
        finish();
    }

    @Override
    protected void onActionBarRightClick()
    {

    }

    @Override
    protected void setActionBarTitle(TextView title)
    {
        title.setText("选择会议室");
    }
}
