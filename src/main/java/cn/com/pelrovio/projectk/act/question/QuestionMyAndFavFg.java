/*
 * Shows a paged, pull-to-refresh list of the user's own questions or collected questions, chosen
 * by the tag given to the constructor and sent to the server as "tab". onCreateView inflates the
 * layout and calls initWidget, which builds the adapter over the shared listDatas, registers the
 * listeners and starts a refresh. The refresh listeners call getListDatas, whose callback fills
 * listDatas and notifies the adapter. Tapping a row opens the detail screen for a result, and
 * onActivityResult writes the returned reply count back into that row.
 */
package cn.com.pelrovio.projectk.act.question;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseFragActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint check is silenced because the fragment takes its tag through a non-default constructor.
 */
@SuppressLint("ValidFragment")
public class QuestionMyAndFavFg extends Fragment {
    public static final int QTAG_MINE = 6;
    public static final int QTAG_COLLECTED = 9;
    /**
     * Shared by reference with the adapter. getListDatas clears it or appends to it, and its size
     * is the offset for the next page.
     */
    List<QuestionBean> listDatas = new ArrayList<QuestionBean>();
    QListAdapter mAadapter;
    PullToRefreshListView mListView;
    private View mainView;
    private AQuery mAq;
    /**
     * Sent as the "tab" request parameter and used to pick the title: QTAG_MINE shows the
     * questions title, and any other value shows the collected title.
     */
    private int QTAG = 6;

    public QuestionMyAndFavFg(int QTAG) {
        this.QTAG = QTAG;
    }

    /**
     * Requests one page of up to 10 questions starting at offset. An offset of 0 replaces the list
     * and any other offset appends, so with 20 rows loaded a pull-up asks for offset 20 and adds
     * at most rows 20 to 29. It needs mAq and mListView, which are set in onCreateView.
     */
    private void getListDatas(final int offset) {
        Map<String, Object> map = new HashMap<>();
        map.put("token", Login_util.getInstance().getToken(QuestionMyAndFavFg.this.getActivity()));
        map.put("source", "3");
        map.put("version", "21");
        map.put("tab", QTAG);
        map.put("offset", offset);
        map.put("perpage", 10);

        mAq.ajax(HttpAddress.QUESTION_MY, map, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                // Stops the refresh indicator first so that it ends on every outcome, errors
                // included.
                mListView.onRefreshComplete();
                if (object == null) {
                    // The fragment may be detached when the response arrives, so the toast is
                    // skipped when there is no activity.
                    if (QuestionMyAndFavFg.this.getActivity() != null) {
                        Toast.makeText(QuestionMyAndFavFg.this.getActivity(), R.string.error_connect, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    try {
                        // Strips any byte order mark, which would otherwise make the JSON parser
                        // fail.
                        object = object.replace("\uFEFF", "");
                        Log.e("========QUESTION_LIST========", object);
                        JSONObject ob = new JSONObject(object);
                        int code = ob.getInt("code");
                        if (code != 0) {
                            // A non-zero code is passed as text to ShowServiceMessage, and the
                            // list is left unchanged.
                            ShowServiceMessage.Show(QuestionMyAndFavFg.this.getActivity(), code + "");
                        } else {
                            JSONArray data = ob.getJSONArray("data");
                            if (offset == 0) {
                                listDatas.clear();
                            }
                            // A malformed entry is skipped by the inner catch, so the rest of the
                            // page still loads.
                            for (int i = 0; i < data.length(); i++) {
                                try {
                                    listDatas.add(QuestionBean.getBean(data.getJSONObject(i)));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            mAadapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void initListener() {
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The last-updated label shows the current date and time in abbreviated form.
                String label = DateUtils.formatDateTime(QuestionMyAndFavFg.this.getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                getListDatas(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(QuestionMyAndFavFg.this.getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                getListDatas(listDatas.size());
            }
        });
        mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it = new Intent();
                it.setClass(QuestionMyAndFavFg.this.getActivity(), QuestionDetialAct.class);
                // The ListView's own adapter covers the header row, so it takes the raw position,
                // unlike the index put below.
                it.putExtra("QuestionBean", (QuestionBean) mListView.getRefreshableView().getAdapter().getItem(position));
                // the list view has a header row, so the adapter position is one less
                it.putExtra("position", position - 1);
                // Started from the fragment so the result comes back to this fragment's
                // onActivityResult.
                startActivityForResult(it, QuestionDetialAct.DETIAL_TYPE_ASK);

            }
        });
        mainView.findViewById(R.id.question_img_handlerbar).setVisibility(View.GONE);
        mAq.id(R.id.title_right).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                it.setClass(QuestionMyAndFavFg.this.getActivity(), QNewORCommentAct.class);
                it.putExtra(QNewORCommentAct.Q_OPERATE_TYPE, QNewORCommentAct.Q_OPERATE_ASK);
                // Started through the host activity, so the result goes to the activity's
                // onActivityResult rather than this fragment's.
                getActivity().startActivityForResult(it, QNewORCommentAct.Q_OPERATE_ASK);
            }
        });
    }

    /**
     * setRefreshing is called after initListener so the refresh it starts is handled by the
     * listener registered there, which loads the first page.
     */
    private void initWidget() {
        mAadapter = new QListAdapter(QuestionMyAndFavFg.this.getActivity(), listDatas);
        mAadapter.setCanCollect(false);
        mListView = (PullToRefreshListView) mainView.findViewById(R.id.public_listview);
        mListView.setAdapter(mAadapter);
        initListener();
        mListView.setRefreshing();
        ((ImageButton) mainView.findViewById(R.id.title_left)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ((BaseFragActivity) QuestionMyAndFavFg.this.getActivity()).showSlidmenuMenu();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the detail screen's result is handled, and position is the listDatas index sent in
        // onItemClick. A replynum of 0, which is also the default when it is absent, leaves the
        // row untouched. For example, position 2 with replynum 5 sets the third row's answer count
        // to 5.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == QuestionDetialAct.DETIAL_TYPE_ASK) {
                int position = data.getIntExtra("position", 0);
                int replynum = data.getIntExtra("replynum", 0);
                QuestionBean item = (QuestionBean) mAadapter.getItem(position);
                if (replynum != 0) {
                    item.setAnswernum(replynum);
                    mAadapter.notifyDataSetChanged();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.question_list, null);
        mAq = new AQuery(mainView);
        initWidget();

        if (QTAG == QTAG_MINE) {
            mAq.id(R.id.title_text).text("我的提问");
        } else {
            mAq.id(R.id.title_text).text("我的收藏");
        }
        return mainView;
    }

    /**
     * Lets the host restart the refresh. mListView exists only after onCreateView has run.
     */
    public void setRefreshing() {
        mListView.setRefreshing();
    }
}
