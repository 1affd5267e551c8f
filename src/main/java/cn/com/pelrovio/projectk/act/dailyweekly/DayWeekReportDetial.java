/*
 * Shows the detail page of one daily, weekly or monthly work report, loaded from the server, with
 * a comment drawer and an attachment list. onCreate reads the tab and report id from the launching
 * intent, then builds the title, comment drawer and comment box in initWidget, then requests the
 * report detail. The detail callback parses the response into mReportBean, and initDatas fills the
 * header, the recipient lists, the numbered work rows and the attachment list. The delete icon,
 * wired only after loading, posts a delete request; when the server returns code 0 the activity
 * returns RESULT_OK to its caller and finishes. Tapping an attachment opens a download screen.
 */
package cn.com.pelrovio.projectk.act.dailyweekly;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.email.ActFileDownLoad;
import cn.com.pelrovio.projectk.act.email.RichText_Namelist;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.NotificationUtil;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.example.androidwidgetlibrary.sortlistview.SortModel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DayWeekReportDetial extends BaseActivity {
    /**
     * Put under the "OperateCode" extra of the result intent after a successful delete, so the
     * calling screen can tell that the report was removed.
     */
    public static int OPERATE_CODE_DELETE = 100; //删除操作
    private AQuery aq;
    /**
     * Taken from the "tab" intent extra, with -1 when it is missing. Tabs 0 and 1 select the day
     * title, 2 and 3 the week title, and 4 and 5 the month title; the value is also sent with both
     * requests.
     */
    private int mTab;
    /**
     * Taken from the "report_id" extra, with -1 when it is missing. It is sent as "id" in the
     * delete request and as "report_id" in the detail request.
     */
    private int mReport_id;
    /**
     * Stays null until the detail request succeeds. initDatas and the attachment click handler
     * read it only after that point.
     */
    private ReportBean mReportBean;
    private SlidingDrawer mdrawer;
    private EditText mEdtComment;
    private ListView mLvAddedFile; //附件

    DayWeekCommentView commentView;
    /**
     * Filled in initRecievers from the plain names in the report. Each entry gets an empty member
     * id and type 0 before it is rendered into the send-to text.
     */
    private HashSet<SortModel> sendtoMembers = new HashSet<SortModel>();//成员
    private HashSet<SortModel> copytoMembers = new HashSet<SortModel>();//成员

    /**
     * Shows a progress dialog, then posts token, source "3", the report id and the tab to the
     * delete endpoint.
     */
    private void deleteReport() {
        ProgressBar_util.startProgressDialog(getActivity());
        Map<String, Object> maps = new HashMap<String, Object>();
        maps.put("token", Login_util.getInstance().getToken(getActivity()));
        maps.put("source", "3");
        maps.put("id", mReport_id);
        maps.put("tab", mTab);
        aq.ajax(HttpAddress.REPORT_DELETE, maps, String.class,
                new AjaxCallback<String>() {
                    public void callback(String url, String json,
                                         AjaxStatus status) {
                        // The dialog is stopped first, so it closes on every outcome: HTTP error,
                        // parse failure or server error code.
                        ProgressBar_util.stopProgressDialog();
                        if (status.getCode() == 200) {
                            Log.i("======REPORT_DELETE======", json);
                            JSONObject jso;
                            try {
                                // If the body does not parse as JSON, the code retries once after
                                // dropping its first character. If that also fails, the callback
                                // returns without any message to the user.
                                try {
                                    jso = new JSONObject(json);
                                } catch (JSONException e) {
                                    try {
                                        jso = new JSONObject(json.substring(1));
                                    } catch (JSONException jsonE) {
                                        jsonE.printStackTrace();
                                        return;
                                    }
                                }
                                // A missing "code" key throws JSONException, which the outer catch
                                // only logs.
                                int code = jso.getInt("code");
                                if (code != 0) {
                                    aq.id(R.id.pub_progress).visibility(View.GONE);
                                    ShowServiceMessage.Show(getActivity(), code + "");
                                } else {
                                    // On code 0 the caller receives RESULT_OK with OperateCode
                                    // 100, and this screen closes.
                                    Intent intent = new Intent();
                                    intent.putExtra("OperateCode", OPERATE_CODE_DELETE);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Any HTTP status other than 200 only shows a toast, and the screen
                            // stays open.
                            Toast.makeText(getActivity(), "未能成功删除该报告！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Posts token, source "3", report_id and tab to the detail endpoint. The pub_progress view is
     * hidden on every response, while pub_progress_lay is hidden only after a successful parse and
     * render.
     */
    private void getReportDetialData() {
        Map<String, Object> maps = new HashMap<String, Object>();
        maps.put("token", Login_util.getInstance().getToken(getActivity()));
        maps.put("source", "3");
        maps.put("report_id", mReport_id);
        maps.put("tab", mTab);
        aq.ajax(HttpAddress.REPORT_DETAIL, maps, String.class, new AjaxCallback<String>() {
            public void callback(String url, String json, AjaxStatus status) {
                aq.id(R.id.pub_progress).visibility(View.GONE);
                if (status.getCode() != 200) {
                    Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
                } else {
                    System.out.println("=====REPORT_DETIAL======= " + json);
                    JSONObject jso;
                    try {
                        try {
                            // Uses the same one-character-skip retry as the delete callback.
                            jso = new JSONObject(json);
                        } catch (JSONException e) {
                            try {
                                jso = new JSONObject(json.substring(1));
                            } catch (JSONException jsonE) {
                                jsonE.printStackTrace();
                                return;
                            }
                        }
                        int code = jso.getInt("code");
                        if (code != 0) {
                            aq.id(R.id.pub_progress).visibility(View.GONE);
                            ShowServiceMessage.Show(getActivity(), code + "");
                        } else {
                            // The "data" field is read as a string and converted by
                            // ReportBean.json2bean. The page is rendered before the loading layout
                            // is removed.
                            mReportBean = ReportBean.json2bean(jso.getString("data"));
                            initDatas();
                            aq.id(R.id.pub_progress_lay).visibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Runs once per successful load. It appends rows to report_maincontent_layout without clearing
     * it, so a second call would show every row twice.
     */
    private void initDatas() {
        //接受/抄送

        initRecievers();
        String title = "";
        String done = "";
        String plan = "";
        // An empty start_date marks a daily report titled by report_date. Otherwise the report is
        // weekly, titled with the range from start_date to report_date. start_date must not be
        // null here.
        if (mReportBean.start_date.equals("")) {
            title = mReportBean.member_name + mReportBean.report_date + "的工作日报";
            done = "今日工作";
            plan = "第二日工作安排";
        } else {
            title = mReportBean.member_name + mReportBean.start_date + "至" + mReportBean.report_date + "的工作周报";
            done = "本周工作";
            plan = "下周工作安排";
        }
        // Tabs 4 and 5 replace whichever title and labels were chosen above with a year-month
        // monthly title.
        if (mTab == 5 || mTab == 4) {
            title = mReportBean.member_name + mReportBean.year + "-" + mReportBean.month + "的工作月报";
            done = "本月工作";
            plan = "下月工作安排";
        }
        // The delete click listener is attached only here, after the detail has loaded.
        aq.id(R.id.title_right).visibility(View.VISIBLE).image(R.drawable.icon_del2).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteReport();
            }
        });
        aq.id(R.id.report_title).text(title);
        aq.id(R.id.report_bumen).text(mReportBean.department_name);
        aq.id(R.id.report_gangwei).text(mReportBean.position_name);
        aq.id(R.id.report_time).text(mReportBean.create_datetime);
        LinearLayout lay = (LinearLayout) (aq.id(R.id.report_maincontent_layout).getView());

        // Only the first row carries the section label; later rows pass null, which hides their
        // title. Numbers are 1-based, so three done items show 1, 2 and 3 under one "done"
        // heading. planview false keeps their status badges.
        if (!mReportBean.doneEvents.isEmpty()) {
            for (int i = 0; i < mReportBean.doneEvents.size(); i++) {
                ReportBean.MyEvent doneEvent = mReportBean.doneEvents.get(i);
                if (i == 0) {
                    View view = getView(done, i + 1, doneEvent, null, false);
                    lay.addView(view);
                } else {
                    View view = getView(null, i + 1, doneEvent, null, false);
                    lay.addView(view);
                }
            }
        }
        // The help text becomes a single row with no event and number 0, placed between the done
        // and plan sections.
        if (mReportBean.needhelp != null && !mReportBean.needhelp.equals("")) {
            View view = getView("需要帮助 ", 0, null, mReportBean.needhelp, true);
            lay.addView(view);
        }
        // Plan rows pass planview true, so getView hides their status badge whatever the item's
        // status.
        if (!mReportBean.nextEvents.isEmpty()) {
            for (int i = 0; i < mReportBean.nextEvents.size(); i++) {
                ReportBean.MyEvent nextEvent = mReportBean.nextEvents.get(i);
                if (i == 0) {
                    View view = getView(plan, i + 1, nextEvent, null, true);
                    lay.addView(view);
                } else {
                    View view = getView(null, i + 1, nextEvent, null, true);
                    lay.addView(view);
                }
            }
        }

        //added file
        if (mReportBean.files != null && mReportBean.files.size() != 0) {
            mLvAddedFile.setVisibility(View.VISIBLE);
            // The list is given a fixed height of file count × public_dimen_dp × 50 pixels. For
            // example, 3 files with a dimen of 2 px give 300 px, enough for every row.
            mLvAddedFile.getLayoutParams().height = mReportBean.files.size() * getResources().getDimensionPixelSize(R.dimen.public_dimen_dp) * 50;
            mLvAddedFile.setAdapter(new AddedFileAdapter(mReportBean.files));
            mLvAddedFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // The click position indexes straight into mReportBean.files, matching the
                    // adapter, whose item ids are the positions.
                    DayWeekBean db = mReportBean.files.get(position);
                    showFujianDialog(db);
                }
            });

        }
    }

    /**
     * A null sendsList leaves the send-to set empty. A null or empty ccsList hides the copy-to
     * block. Both text views are still passed to PaseNameList, even when a set is empty.
     */
    private void initRecievers() {
        //发送给
        if (null != mReportBean.sendsList) {
            for (String cName : mReportBean.sendsList) {
                SortModel model = new SortModel();
                model.setMember_id("");
                model.setMember_name(cName);
                model.setType(0);
                sendtoMembers.add(model);
            }
        }
        //抄送给
        if (null == mReportBean.ccsList || mReportBean.ccsList.isEmpty()) {
            aq.id(R.id.report_copyto_layout).visibility(View.GONE);
        } else {
            for (String cName : mReportBean.ccsList) {
                SortModel model = new SortModel();
                model.setMember_id("");
                model.setMember_name(cName);
                model.setType(0);
                copytoMembers.add(model);
            }
        }
        RichText_Namelist.PaseNameList(aq.id(R.id.report_sendto).getTextView(), sendtoMembers, false);
        RichText_Namelist.PaseNameList(aq.id(R.id.report_copyto).getTextView(), copytoMembers, false);
    }

    /**
     * A tab outside 0 to 5, including the default -1, leaves the activity title unchanged.
     */
    private void initWidget() {
        //标题
        if (mTab == 0 || mTab == 1) {
            setTitle(R.string.report_day_detail);
        } else if (mTab == 2 || mTab == 3) {
            setTitle(R.string.report_week_detail);
        } else if (mTab == 5 || mTab == 4) {
            setTitle(R.string.report_month_detail);
        }
        //评论
        commentView = new DayWeekCommentView(getActivity(), mTab, mReport_id);
        commentView.setSlidingDrawer(mdrawer);
        RelativeLayout contentFrame = (RelativeLayout) findViewById(R.id.slidingDrawer_content);
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentFrame.addView(commentView.getContentView(), 0, rp);

        mdrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                // While the drawer is open, its handle is collapsed to zero width.
                mdrawer.getHandle().getLayoutParams().width = 0;
            }
        });
        mdrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                // On close, the handle width is restored to 5 × GlobalVar.getPx; for example,
                // getPx of 3 gives 15 px.
                mdrawer.getHandle().getLayoutParams().width = (int) (5 * GlobalVar.getPx(getActivity()));
            }
        });
        mEdtComment = (EditText) findViewById(R.id.dayweek_comment_content);
        mEdtComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any typed text swaps the comment wrapper for the submit button. Clearing the box
                // swaps them back.
                if (charSequence.length() > 0) {
                    aq.id(R.id.information_detail_comment_wrapper).visibility(View.GONE);
                    aq.id(R.id.information_detail_txt_submit).visibility(View.VISIBLE);
                } else {
                    aq.id(R.id.information_detail_comment_wrapper).visibility(View.VISIBLE);
                    aq.id(R.id.information_detail_txt_submit).visibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        //added file
        mLvAddedFile = (ListView) findViewById(R.id.email_detial_content_added);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dayweekreport_detial);
        super.onCreate(savedInstanceState);

        aq = new AQuery(this);
        mTab = getIntent().getIntExtra("tab", -1);
        mReport_id = getIntent().getIntExtra("report_id", -1);
        mdrawer = (SlidingDrawer) findViewById(R.id.slidingDrawer);

        // The drawer is opened before initWidget registers the open listener, so that listener
        // does not run for this opening.
        if (getIntent().getBooleanExtra("isShowComment", false)) {
            mdrawer.open();
        }

        initWidget();
        // The request is sent after initWidget, so commentView, mEdtComment and mLvAddedFile
        // already exist when the response arrives.
        getReportDetialData();
        NotificationUtil.getInstance(this).clearNotification(DayWeeklyAct.APP_ID_DOCUEMNT);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open drawer and consumes the event. Only a back press with the
        // drawer closed reaches the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mdrawer.isOpened()) {
                mdrawer.close();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onclick(View view) {
        switch (view.getId()) {
            case R.id.dayweek_comment_bt:

                // The drawer opens even for an empty comment, but only non-empty text is
                // published. Clearing the box fires the text watcher, which restores the comment
                // wrapper.
                String txtContent = mEdtComment.getText().toString();
                mdrawer.open();
                if (!txtContent.equals("")) {
                    mEdtComment.getEditableText().clear();
                    commentView.publishNewComment(false, 0, txtContent);
                }
                break;
        }
    }

    /**
     * Holds the list passed in, which is mReportBean.files, and renders one name-and-icon row per
     * file.
     */
    private class AddedFileAdapter extends BaseAdapter {
        List<DayWeekBean> files;

        AddedFileAdapter(List<DayWeekBean> files) {
            this.files = files;
        }

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int i) {
            return files.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            String fileName = "";
            // A recycled row view is reused, and a new one is inflated only when none is supplied.
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.email_detial_item, null);
            }
            fileName = files.get(position).getSubject();
            AQuery aqv = new AQuery(view);
            aqv.id(R.id.email_detial_added_txt).text(fileName);
            // The icon is chosen by the first suffix that matches, in this order, and the check is
            // case-sensitive. "report.PDF" therefore gets the generic file icon, while
            // "report.pdf" gets the PDF icon.
            if (fileName.endsWith("xlsx") || fileName.endsWith("xls")) {
                aqv.id(R.id.email_detial_added_img).image(R.drawable.icon_excel);
            } else if (fileName.endsWith("txt")) {
                aqv.id(R.id.email_detial_added_img).image(R.drawable.icon_txt);
            } else if (fileName.endsWith("docx") || fileName.endsWith("doc")) {
                aqv.id(R.id.email_detial_added_img).image(R.drawable.icon_word);
            } else if (fileName.endsWith("pptx") || fileName.endsWith("ppt")) {
                aqv.id(R.id.email_detial_added_img).image(R.drawable.icon_ppt);
            } else if (fileName.endsWith("pdf")) {
                aqv.id(R.id.email_detial_added_img).image(R.drawable.icon_pdf);
            } else if (fileName.endsWith("jpg") || fileName.endsWith("jpeg") || fileName.endsWith("png") || fileName.endsWith("bmp")) {
                aqv.id(R.id.email_detial_added_img).image(R.drawable.icon_pic);
            } else if (fileName.endsWith("wav") || fileName.endsWith("mp3") || fileName.endsWith("wma") || fileName.endsWith("amr")) {
                aqv.id(R.id.email_detial_added_img).image(R.drawable.icon_audio);
            } else if (fileName.endsWith("avi") || fileName.endsWith("3gp") || fileName.endsWith("mp4") || fileName.endsWith("mpg") || fileName.endsWith("mpeg") || fileName.endsWith("rm") || fileName.endsWith("rmvb") || fileName.endsWith("wmv") || fileName.endsWith("dat") || fileName.endsWith("ts") || fileName.endsWith("asx")) {
                aqv.id(R.id.email_detial_added_img).image(R.drawable.icon_vedio);
            } else if (fileName.endsWith("rar") || fileName.endsWith("zip")) {
                aqv.id(R.id.email_detial_added_img).image(R.drawable.icon_rar);
            } else {
                aqv.id(R.id.email_detial_added_img).image(R.drawable.icon_file);
            }
            return view;
        }
    }

    /**
     * Builds one report row. A null start hides the row title. A null event makes a text-only row
     * that shows help when help is non-null. Otherwise the row shows the number, the status badge,
     * the work text and an optional note. planview true hides the badge in every case.
     */
    public View getView(String start, int count, ReportBean.MyEvent doneEvent, String help, boolean planview) {
        View view = LayoutInflater.from(this).inflate(R.layout.report_item, null);
        AQuery aqv = new AQuery(view);
        if (start != null) {
            aqv.id(R.id.item_title).text(start);
        } else {
            aqv.id(R.id.item_title).visibility(View.GONE);
        }
        if (doneEvent == null) {
            // Both the event block and the note are hidden first, and the note is shown again only
            // when help is non-null.
            aqv.id(R.id.item_relativelayout).visibility(View.GONE);
            aqv.id(R.id.item_shuoming).visibility(View.GONE);
            if (help != null) {
                aqv.id(R.id.item_shuoming).text(help).visibility(View.VISIBLE);
            }
        } else {
            aqv.id(R.id.item_num).text(count + "");
            String status = "";
            int type = doneEvent.getType();
            // Type 1 items hide the badge with INVISIBLE, which keeps its space. Statuses 0, 1 and
            // 2 map to red, green and yellow badges; any other status leaves the badge as the
            // layout defines it.
            if (type != 1) {
                if (doneEvent.getStatus() == 0) {
                    status = "未完成";
                    aqv.id(R.id.item_status).text(status).backgroundColorId(R.color.report_red);
                } else if (doneEvent.getStatus() == 1) {
                    status = "完成";
                    aqv.id(R.id.item_status).text(status).backgroundColorId(R.color.report_green);

                } else if (doneEvent.getStatus() == 2) {
                    status = "进行中";
                    aqv.id(R.id.item_status).text(status).backgroundColorId(R.color.report_yellow);

                }
            } else {
                aqv.id(R.id.item_status).visibility(View.INVISIBLE);
            }
            aqv.id(R.id.report_content).text(doneEvent.getWork());
            // A non-empty info value is shown after the "备注：" prefix. A null or empty one hides
            // the note.
            if (doneEvent.getInfo() != null && !doneEvent.getInfo().equals("")) {
                String info = "备注：" + doneEvent.getInfo();
                aqv.id(R.id.item_shuoming).text(info);
            } else {
                aqv.id(R.id.item_shuoming).visibility(View.GONE);
            }
        }
        if (planview) {
            aqv.id(R.id.item_status).visibility(View.INVISIBLE);
        }
        return view;
    }

    /**
     * 打开附件下载页面
     */
    private void showFujianDialog(DayWeekBean file) {
        String url = file.getMember_names();
        if (!url.startsWith("http://")) {
            url = HttpAddress.GL_ADDRESS + url;
        }
        String fileName = file.getSubject();
        Intent intent = new Intent();
        intent.setClass(getActivity(), ActFileDownLoad.class);
        // The download screen receives the resolved URL and the file's subject as its file name.
        intent.putExtra("DownLoadUrl", url);
        intent.putExtra("FileName", fileName);
        startActivity(intent);
    }
}
