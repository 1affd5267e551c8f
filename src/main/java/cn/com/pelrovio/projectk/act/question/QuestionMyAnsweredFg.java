/*
 * Shows a paged, pull-to-refresh list of questions the user has answered, always requested with
 * tab QTAG_ANSWERED, and lets each row's praise button toggle a praise on the server. onCreateView
 * inflates the layout and calls initWidget, which builds a private adapter over listDatas,
 * registers the listeners and starts a refresh. The refresh listeners call getListDatas, which
 * fills listDatas and notifies the adapter. Rows open the detail screen without asking for a
 * result. The adapter changes a row's praise state before sending the request and reverts it when
 * the request fails.
 */
package cn.com.pelrovio.projectk.act.question;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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

@SuppressLint("ValidFragment")
public class QuestionMyAnsweredFg extends Fragment {
    public static final int QTAG_ANSWERED = 7;
    /**
     * Shared by reference with the inner adapter, so clears and appends made in getListDatas show
     * after notifyDataSetChanged.
     */
    List<QuestionBean> listDatas = new ArrayList<QuestionBean>();
    QListAdapter mAadapter;
    PullToRefreshListView mListView;
    private View mainView;
    private AQuery mAq;
    /**
     * Never reassigned, so every request asks for tab QTAG_ANSWERED.
     */
    private int QTAG = QTAG_ANSWERED;

    public QuestionMyAnsweredFg() {

    }

    /**
     * Loads up to 10 answered questions starting at offset. An offset of 0 replaces the list, and
     * a non-zero offset such as the current size appends the next page.
     */
    private void getListDatas(final int offset) {
        Map<String, Object> map = new HashMap<>();
        map.put("token", Login_util.getInstance().getToken(QuestionMyAnsweredFg.this.getActivity()));
        map.put("source", "3");
        map.put("version", "21");
        map.put("tab", QTAG);
        map.put("offset", offset);
        map.put("perpage", 10);
        mAq.ajax(HttpAddress.QUESTION_MY, map, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                // Called first so the pull indicator stops whatever the outcome.
                mListView.onRefreshComplete();
                if (object == null) {
                    // A null activity means the fragment was detached before the response came, so
                    // no toast is shown.
                    if (QuestionMyAnsweredFg.this.getActivity() != null) {
                        Toast.makeText(QuestionMyAnsweredFg.this.getActivity(), R.string.error_connect, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    try {
                        // Strips byte order marks so that the JSON parser accepts the body.
                        object = object.replace("\uFEFF", "");
                        Log.e("========QUESTION_LIST========", object);
                        JSONObject ob = new JSONObject(object);
                        int code = ob.getInt("code");
                        // A non-zero code shows the server message for that code and keeps the
                        // current rows.
                        if (code != 0) {
                            ShowServiceMessage.Show(QuestionMyAnsweredFg.this.getActivity(), code + "");
                        } else {
                            JSONArray data = ob.getJSONArray("data");
                            if (offset == 0) {
                                listDatas.clear();
                            }
                            // Each entry is parsed on its own, so one bad entry drops only that
                            // row.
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
                String label = DateUtils.formatDateTime(QuestionMyAnsweredFg.this.getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                getListDatas(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(QuestionMyAnsweredFg.this.getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // The current row count is the offset, so each pull-up continues where the list
                // ends.
                getListDatas(listDatas.size());
            }
        });
        mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looked up by the raw position because the ListView's adapter includes the header
                // row.
                QuestionBean bean = (QuestionBean) mListView.getRefreshableView().getAdapter().getItem(position);
                Intent it = new Intent();
                it.setClass(QuestionMyAnsweredFg.this.getActivity(), QuestionDetialAct.class);
                it.putExtra("QuestionBean", bean);
                // This index into listDatas is one below the ListView position.
                it.putExtra("position", position - 1);
                it.putExtra(QuestionDetialAct.FROM_INTERNET, QuestionDetialAct.FROM_INTERNET_ASK);
                // Started without a result request, so nothing in this fragment updates the row
                // after the detail screen closes.
                startActivity(it);
            }
        });
        mainView.findViewById(R.id.question_img_handlerbar).setVisibility(View.GONE);
        mAq.id(R.id.title_right).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                it.setClass(QuestionMyAnsweredFg.this.getActivity(), QNewORCommentAct.class);
                it.putExtra(QNewORCommentAct.Q_OPERATE_TYPE, QNewORCommentAct.Q_OPERATE_ASK);
                // Started through the host activity, so the activity rather than this fragment
                // receives the result.
                getActivity().startActivityForResult(it, QNewORCommentAct.Q_OPERATE_ASK);
            }
        });
    }

    private void initWidget() {
        mAadapter = new QListAdapter(QuestionMyAnsweredFg.this.getActivity(), listDatas);
        mListView = (PullToRefreshListView) mainView.findViewById(R.id.public_listview);
        mListView.setAdapter(mAadapter);
        initListener();
        // Comes after initListener so the initial refresh has a listener to load offset 0.
        mListView.setRefreshing();
        ((ImageButton) mainView.findViewById(R.id.title_left)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ((BaseFragActivity) QuestionMyAnsweredFg.this.getActivity()).showSlidmenuMenu();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.question_list, null);
        mAq = new AQuery(mainView);
        initWidget();
        mAq.id(R.id.title_text).text("我的回答");
        return mainView;
    }

    /**
     * Within this fragment, this private adapter takes the place of the package's QListAdapter. It
     * reads the same list object that the fragment mutates, and each item id is simply its
     * position.
     */
    private class QListAdapter extends BaseAdapter {
        List<QuestionBean> listDatas;
        Context context;

        QListAdapter(Context context, List<QuestionBean> listDatas) {
            this.context = context;
            this.listDatas = listDatas;
        }

        @Override
        public int getCount() {
            return listDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return listDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates only when no recycled view is given. The values set below overwrite what a
            // recycled row showed before.
            if (convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.question_list_item, null);

            }

            AQuery itemAq = new AQuery(convertView);

            QuestionBean bean = (QuestionBean) getItem(position);
            String avator = bean.getAvatar();
            // A relative avatar path is prefixed with HttpAddress.GL_ADDRESS, and a path starting
            // with "http" is used as is.
            if (!avator.startsWith("http")) {
                avator = HttpAddress.GL_ADDRESS + avator;
            }
            // AQuery loads the image with memory and file caching at a target width of 60, using
            // the default avatar as fallback.
            itemAq.id(R.id.img_avator).image(avator, true, true, 60, R.drawable.user_default_avator);
            itemAq.id(R.id.txt_name).text(bean.getMember_name());
            // The content passes through RichtextParse so that @-mentions are coloured.
            CharSequence s = RichtextParse.parse(bean.getContent());
            itemAq.id(R.id.txt_content).text(s);

            itemAq.id(R.id.txt_collectnum).text(bean.getMfav() + "");
            itemAq.id(R.id.txt_replynum).text(bean.getAnswernum() + "");
            itemAq.id(R.id.txt_date).text(bean.getCreate_datetime());
            itemAq.id(R.id.txt_collectnum).text(bean.getCommendnum() + "");
            itemAq.id(R.id.img_collect).image(R.drawable.icon_zan_2);

            itemAq.id(R.id.txt_replynum).text(bean.getReply_num() + "");
            // Every row is tagged "answer" in green.
            itemAq.id(R.id.txt_tag).text("回答");
            itemAq.id(R.id.txt_tag).textColor(context.getResources().getColor(R.color.centry_green));
            // Listeners are rebound on each getView so the captured position matches the row this
            // view currently shows.
            setOnclickListener(itemAq, position);
            return convertView;
        }

        @SuppressWarnings("deprecation")
        private void setOnclickListener(AQuery itemAq, final int position) {
            itemAq.id(R.id.bt_collect).clicked(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    // The button stays unclickable until the callback runs, so no second request
                    // for this row starts while one is pending.
                    v.setClickable(false);
                    // toggle the praise locally first; it is reverted if the server reports an error
                    final QuestionBean ec = listDatas.get(position);
                    if (ec.getIs_commend() == 0) {
                        ec.setIs_commend(1);
                        ec.setCommendnum(ec.getCommendnum() + 1);
                    } else {
                        ec.setIs_commend(0);
                        ec.setCommendnum(ec.getCommendnum() - 1);
                    }
                    notifyDataSetChanged();
                    Map<String, Object> map = new HashMap<>();
                    map.put("token", Login_util.getInstance().getToken(context));
                    map.put("source", "3");
                    map.put("version", "21");
                    map.put("reply_id", listDatas.get(position).getReply_id());
                    AQuery aq = new AQuery(v);
                    aq.ajax(HttpAddress.QUESTION_PRAISE, map, String.class, new AjaxCallback<String>() {

                        @Override
                        public void callback(String url, String object, AjaxStatus status) {
                            // Re-reads the row by the captured position when the response arrives.
                            QuestionBean ec = listDatas.get(position);
                            v.setClickable(true);
                            if (object == null) {
                                // A null response means the request failed, so the local toggle is
                                // undone and a connection error is shown.
                                if (ec.getIs_commend() == 0) {
                                    ec.setIs_commend(1);
                                    ec.setCommendnum(ec.getCommendnum() + 1);
                                } else {
                                    ec.setIs_commend(0);
                                    ec.setCommendnum(ec.getCommendnum() - 1);
                                }
                                Toast.makeText(context, R.string.error_connect, Toast.LENGTH_SHORT).show();
                            } else {
                                object = object.replace("\uFEFF", "");
                                Log.e("========QUESTION_PRAISE=======", object);
                                try {
                                    JSONObject obj = new JSONObject(object);
                                    int code = obj.getInt("code");
                                    if (code != 0) {
                                        // The server rejected the praise, so the toggle is undone
                                        // and the message for the code is shown.
                                        if (ec.getIs_commend() == 0) {
                                            ec.setIs_commend(1);
                                            ec.setCommendnum(ec.getCommendnum() + 1);
                                        } else {
                                            ec.setIs_commend(0);
                                            ec.setCommendnum(ec.getCommendnum() - 1);
                                        }
                                        ShowServiceMessage.Show(context, obj.getString("code"));
                                    }
                                } catch (Exception e) {
                                    // A body that cannot be parsed leaves the local toggle in
                                    // place.
                                    e.printStackTrace();
                                }
                            }
                            // Runs on every outcome.
                            notifyDataSetChanged();
                        }
                    });
                }
            });
            itemAq.id(R.id.bt_reply).clickable(false);
        }


    }
}
