/*
 * Shows one mail box as a pull-to-refresh list, with the box picked by the "EmailType" intent
 * extra (0 inbox, 1 sent, any other value drafts, going by the titles set). Pages are fetched by
 * getEmailList and merged by parseJsonStrData into listdatas, which is kept newest first. That way
 * its first item's create_time anchors the next pull-down request and its size is the offset for
 * pull-up. The adapter and shownDatas are always switched together, to the full list or to
 * listdatas_serch while a search text is entered. Tapping a row opens it and marks it read; a long
 * press deletes it locally at once and then on the server, and a delete made on the detail screen
 * comes back through onActivityResult.
 */
package cn.com.pelrovio.projectk.act.email;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.weiyou;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.M_Dialog;
import com.example.androidwidgetlibrary.dialog.M_Dialog.M_DialogClick;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邮件列表页
 */
public class Act_EmailList extends BaseActivity {

    PullToRefreshListView mListView;
    AQuery aq;
    Button inbox, sendbox;
    /**
     * Full list of loaded items for this box, newest first; the adapter holds this same list
     * object, so changes to it show after notifyDataSetChanged.
     */
    private List<weiyou> listdatas = new ArrayList<weiyou>();
    /**
     * Created in initWidget with the box type, which the adapter uses to choose what each row
     * shows.
     */
    Adp_EmailList addapter;
    // 搜索关键字时的临时列表
    private List<weiyou> listdatas_serch = new ArrayList<weiyou>();
    // The list the adapter is currently showing
    private List<weiyou> shownDatas = listdatas;
    // 当前列表是收件箱还是发件箱还是草稿
    int datasType = 0;
    // 用户当前选择的条目
    private int currentSelectItem = 0;
    public static final int APP_ID_EMAIL = 6;
    public static final int APP_ID_SUB_ID = 9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's onCreate already runs with
        // this content view in place.
        setContentView(R.layout.email_list);
        super.onCreate(savedInstanceState);
        aq = new AQuery(this);
        // A missing extra falls back to 0, the inbox.
        datasType = this.getIntent().getIntExtra("EmailType", 0);
        initWidget();
    }

    private void initWidget() {
        mListView = (PullToRefreshListView) findViewById(R.id.public_listview);
        // The right title-bar button opens the compose screen with an intent that carries no
        // extras.
        this.setRightButtonListener(R.drawable.icon_xie_xml,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(),
                                Act_EmailNew.class);
                        startActivity(intent);
                    }
                });
        // This only sets the title; the same type is also sent as "tab" in every request and
        // decides the row layout in the adapter.
        if (datasType == 0) {
            this.setTitle(R.string.wei_email_inbox);
        } else if (datasType == 1) {
            this.setTitle(R.string.wei_email_sendbox);
        } else {
            this.setTitle(R.string.wei_email_draftbox);
        }
        mListView
                .setOnRefreshListener(new OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        String label = DateUtils.formatDateTime(
                                getActivity(), System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        // Update the LastUpdatedLabel
                        refreshView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel(label);
                        if (listdatas != listdatas_serch) {
                            // An empty list asks for the first page with time 0 and offset 0.
                            // Otherwise the newest item's create_time is sent with offset 0; for
                            // example, a top item with create_time 1700 gives a request with
                            // time=1700, and the reply is inserted at the front of the list.
                            if (listdatas.size() == 0) {
                                getEmailList(0, 0);
                            } else {
                                getEmailList(
                                        listdatas.get(0)
                                                .getCreate_time(), 0);
                            }
                        }
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        if (listdatas != listdatas_serch) {
                            // Pull-up asks for the page after what is loaded: with 20 items shown
                            // the request is time=0, offset=20, and parseJsonStrData appends the
                            // reply because time is 0 and offset is not.
                            getEmailList(0, listdatas.size());
                        }
                    }
                });
        // Enters the refreshing state; nothing else in onCreate calls getEmailList, so the first
        // page is expected to come through the pull-down listener above.
        mListView.setRefreshing();
        addapter = new Adp_EmailList(getActivity(), datasType);
        // The adapter keeps a reference to listdatas, not a copy, which is why later additions and
        // removals only need notifyDataSetChanged.
        addapter.setDatas(listdatas);
        mListView.setAdapter(addapter);
        mListView
                .setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(
                            AdapterView<?> arg0, View arg1,
                            int position, long id) {
                        // Positions include the list header, so the shown row is position - 1. Its
                        // index in the full list is kept for onActivityResult, which removes that
                        // row after a delete.
                        weiyou item = shownDatas.get(position - 1);
                        currentSelectItem = listdatas.indexOf(item);
                        String micromail_id = item.getMicromail_id();
                        Intent intent = new Intent();
                        intent.putExtra("emailID", micromail_id);
                        intent.putExtra("EmailType", datasType);
                        // Drafts (type 2) reopen in the compose screen without waiting for a
                        // result; inbox and sent items open the detail screen with request code
                        // 1000, which onActivityResult checks for.
                        if (datasType == 2) {
                            intent.setClass(getActivity(),
                                    Act_EmailNew.class);
                            startActivity(intent);
                        } else {
                            intent.setClass(getActivity(),
                                    Act_EmailDetial.class);
                            startActivityForResult(intent, 1000);
                        }
                        // The read flag is changed only in memory; no request in this handler
                        // tells the server.
                        item.setIs_read(1);
                        addapter.notifyDataSetChanged();
                    }
                });

        // The long-press listener is set on the inner ListView, whose positions also count the
        // header row, hence position - 1 in the dialog below.
        mListView.getRefreshableView().setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v,
                                           final int position, long id) {
                M_Dialog dialog = new M_Dialog(getActivity());
                dialog.setMessage("确定要删除该邮件！");
                dialog.setOK(R.string.determine, new M_DialogClick() {

                    @Override
                    public void click(Dialog dialog, View view) {
                        dialog.dismiss();
                        // The row is looked up in shownDatas so deleting works while a search
                        // filter is shown; it is then removed from both lists so neither keeps it.
                        weiyou item = shownDatas.get(position - 1);
                        String micromail_id = item.getMicromail_id();
                        // Removal happens before the server replies, and no branch of the callback
                        // puts the item back, so a failed request still leaves it out of the list.
                        listdatas.remove(item);
                        listdatas_serch.remove(item);
                        addapter.notifyDataSetChanged();
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("token", Login_util.getInstance()
                                .getToken(getActivity()));
                        map.put("source", "3");
                        map.put("ids", micromail_id);
                        map.put("tab", datasType);
                        // The "confirm" flag is sent only for inbox and sent items, not for
                        // drafts.
                        if (datasType == 0 || datasType == 1) {
                            map.put("confirm", "1");
                        }
                        aq.ajax(HttpAddress.WEIYOU_DELETE, map,
                                String.class,
                                new AjaxCallback<String>() {
                                    @Override
                                    public void callback(
                                            String url,
                                            String responseStr,
                                            AjaxStatus status) {
                                        // Only HTTP 200 is parsed; any other status code shows the
                                        // toast.
                                        if (status.getCode() == 200) {
                                            Log.i("======WEIYOU_DELETE======",
                                                    responseStr);
                                            JSONObject r;
                                            try {
                                                // If the body does not parse as JSON, parsing is
                                                // retried without its first character; a second
                                                // failure falls to the outer catch and is only
                                                // printed.
                                                try {
                                                    r = new JSONObject(
                                                            responseStr);
                                                } catch (JSONException e) {
                                                    r = new JSONObject(
                                                            responseStr.substring(1));
                                                }
                                                // A non-zero "code" hides the progress view and
                                                // passes the code, as text, to ShowServiceMessage;
                                                // code 0 leaves nothing to do because the row was
                                                // already removed.
                                                if (r.getInt("code") != 0) {
                                                    aq.id(R.id.pub_progress)
                                                            .visibility(
                                                                    View.GONE);
                                                    ShowServiceMessage
                                                            .Show(getActivity(),
                                                                    ""
                                                                            + r.getInt("code"));
                                                    return;
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            Toast.makeText(
                                                    getActivity(),
                                                    "未能成功删除该邮件！",
                                                    Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    }
                                });
                    }
                });
                dialog.setCancel(R.string.cancel, new M_DialogClick() {

                    @Override
                    public void click(Dialog dialog, View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                return true;
            }
        });

        // Filtering runs on every text change, always over the full list, and rebuilds
        // listdatas_serch from scratch each time.
        aq.id(R.id.email_list_serch).getEditText()
                .addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                        listdatas_serch.clear();
                        for (weiyou dataBean : listdatas) {
                            // An item matches when its create_datetime, subject or member_names
                            // contains the trimmed text; typing " 周报 " keeps every item whose
                            // subject contains "周报".
                            if (dataBean
                                    .getCreate_datetime()
                                    .contains(s.toString().trim())
                                    || dataBean.getSubject().contains(
                                    s.toString().trim())
                                    || dataBean
                                    .getMember_names()
                                    .contains(s.toString().trim())) {
                                listdatas_serch.add(dataBean);
                            }
                        }
                        // Empty or blank text returns to the full list, and the filtered list
                        // built above is not shown.
                        if (!s.toString().trim().equals("")) {
                            addapter.setDatas(listdatas_serch);
                            shownDatas = listdatas_serch;
                        } else {
                            addapter.setDatas(listdatas);
                            shownDatas = listdatas;
                        }
                        addapter.notifyDataSetChanged();
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s,
                                                  int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
    }

    /**
     * Handles one list reply; time and offset are the values the request was sent with, and they
     * decide whether the new page replaces, is put before, or is put after the loaded items.
     */
    private void parseJsonStrData(long time, int offset, String resultStr) {
        // A null body comes from a failed request: the failure background is shown and the mode is
        // limited to pull-down, so the user can only retry from the top.
        if (resultStr == null) {
            mListView.setFailureLoadBg(R.drawable.pub_connectfailed,
                    "网络加载失败,请尝试刷新!");
            mListView.setMode(Mode.PULL_FROM_START);
        } else {
            Log.i("====WEIYOU_LIST===", resultStr.toString());
            JSONObject r;
            try {
                try {
                    r = new JSONObject(resultStr);
                } catch (JSONException e) {
                    r = new JSONObject(resultStr.substring(1));
                }
                // A non-zero "code" shows the server message and leaves the list and its mode
                // unchanged.
                if (r.getInt("code") != 0) {
                    ShowServiceMessage.Show(getActivity(), "" + r.getInt("code"));
                    return;
                }
                Gson gson = new Gson();
                List<weiyou> emails = gson.fromJson(
                        r.getString("data"),
                        new TypeToken<List<weiyou>>() {
                        }.getType());
                // For sent and draft boxes a request with offset 0 (a pull-down or first load)
                // clears the list, so the reply replaces it; the inbox keeps its items and adds
                // the newer ones.
                if ((datasType == 1 || datasType == 2) && offset == 0) {
                    listdatas.clear();
                }
                // Only a pull-up page (time 0, offset above 0) is appended; every other reply is
                // inserted at index 0 to keep the newest first. For example, an inbox holding B, A
                // that receives C from a pull-down becomes C, B, A.
                if (time == 0 && offset != 0) {
                    listdatas.addAll(emails);
                } else {
                    listdatas.addAll(0, emails);
                }
                // The toast appears on any empty page, including a pull-down that brings nothing
                // new.
                if (emails.size() == 0) {
                    Toast.makeText(getActivity(), "没有更多数据!",
                            Toast.LENGTH_SHORT).show();
                }
                // 发件箱 默认已读
                if (datasType == 1 || datasType == 2) {
                    // Runs over every loaded item, not just the new page, and also covers the
                    // draft box.
                    for (weiyou weiyou : listdatas) {
                        weiyou.setIs_read(1);
                    }
                }
                // With nothing loaded at all, the empty background is shown and pull-up is turned
                // off; once any item is loaded both directions are on.
                if (listdatas.size() == 0) {
                    mListView.setFailureLoadBg(R.drawable.pub_fauseload_icon,
                            "没有更多数据!");
                    mListView.setMode(Mode.PULL_FROM_START);
                } else {
                    mListView.setMode(Mode.BOTH);
                }
                // Points the adapter and shownDatas back to the full list, so a search filter that
                // was being shown gives way to all items while the search box keeps its text.
                addapter.setDatas(listdatas);
                shownDatas = listdatas;
                addapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests one page of 10 items for the current box; time and offset are passed on to
     * parseJsonStrData so the callback knows how to merge the reply.
     */
    private void getEmailList(final long time, final int offset) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("token", Login_util.getInstance().getToken(this));
        map.put("source", "3");
        map.put("tab", datasType);
        map.put("perpage", "10");
        map.put("time", time);
        map.put("offset", offset);
        aq.ajax(HttpAddress.WEIYOU_LIST, map, String.class,
                new AjaxCallback<String>() {
                    @Override
                    public void callback(
                            String url, String responseStr,
                            AjaxStatus status) {
                        // The refresh indicator is stopped before parsing, whatever the status, so
                        // a failed or empty reply still ends it.
                        mListView.onRefreshComplete();
                        parseJsonStrData(time, offset, responseStr);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1000 with RESULT_OK is handled; any other result changes nothing.
        if (resultCode == RESULT_OK && requestCode == 1000) {
            int code = data.getIntExtra("OperateCode", 0);
            if (code == Act_EmailDetial.OPERATE_CODE_DELETE) {
                // Clearing the search text fires the text watcher, which switches the adapter back
                // to the full list before the removal below.
                if (aq.id(R.id.email_list_serch).getText().toString() != null
                        && !aq.id(R.id.email_list_serch).getText().toString()
                        .equals("")) {
                    aq.id(R.id.email_list_serch).text("");
                }
                // currentSelectItem is the index into listdatas recorded when the row was tapped;
                // remove(int) drops the item at that index.
                listdatas.remove(currentSelectItem);
                addapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


}
