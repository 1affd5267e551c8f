/*
 * Displays one micro-chat post that carries a vote, lets the user cast the vote, and pages through
 * the post's replies. onCreate takes the post from the launching Intent and either renders it at
 * once or, when WEILIAO_TYPE is nonzero, refetches it first. initData then fills the list header,
 * builds one row per vote option through parseVoteDetail and getView, and starts loadData for
 * replies. Rows in mOptLayout stay in the same order as mVote.optionsList, which the selection
 * limit relies on. Praise and collect change the shown state and the bean's counters before the
 * server answers, and onKeyDown hands the bean back to the caller.
 */
package cn.com.pelrovio.projectk.act.micro_chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.person.PersonInfoAct;
import cn.com.pelrovio.projectk.domain.Micro_Chat_bean;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.previewImg.ActPreViewImage;
import cn.com.pelrovio.projectk.util.NotificationUtil;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.example.androidwidgetlibrary.face.MyTextViewEx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the four action buttons itself through onClick; every other click goes through an inner
 * listener.
 */
public class Micro_VoteDetail extends BaseActivity implements OnClickListener {
    private static final String TAG = "zj";
    private static final String EXTRA_KEY = "microChatBean";
    /**
     * When true, debug() writes each message to the log at info level under TAG.
     */
    private static final boolean DEBUG = true;
    /**
     * Page size for replies: the footer advances replyOffset by this much, and a loaded reply
     * count that is a multiple of it is taken to mean more may follow.
     */
    private static final int REPLY_SIZE = 10;
    /**
     * Offset sent with each reply request; onResume resets it to 0 when a refresh is requested.
     */
    private int replyOffset = 0;
    /**
     * Read from the Intent; 0 means the passed bean is shown as is, and any other value makes
     * onCreate refetch the post from the server first.
     */
    private int WEILIAO_TYPE = 0;
    private Micro_Chat_bean microChatBean;
    MyTextViewEx textViewEx;
    private Micro_chat_detail_adapter mAdapter;
    /**
     * Backing list of the reply adapter; loadData appends each page to it and onResume empties it.
     */
    private ArrayList<Micro_Chat_bean> mReplies = new ArrayList<Micro_Chat_bean>();
    /**
     * Load-more row; initView inflates it detached, and only loadData attaches it to the list,
     * when a full page arrives.
     */
    private View mFooterView;
    private ImageView mImgPraise, mImgFavories;
    private ListView mListView;
    private AQuery mAQuery;
    /**
     * Parsed vote; parseVoteDetail replaces it, and parseVoteResultData and the option rows update
     * it in place.
     */
    private Vote mVote = null;
    /**
     * Holds the option rows, where row i corresponds to mVote.optionsList index i.
     */
    private LinearLayout mOptLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.micro_votedetail);
        super.onCreate(savedInstanceState);
        setTitle(R.string.micro_votedetail);
        WEILIAO_TYPE = getIntent().getIntExtra("WEILIAO_TYPE", 0);
        mAQuery = new AQuery(this);

        // Without extras, or without a serialized bean among them, only a connection-error toast
        // is shown and nothing is rendered.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            microChatBean = (Micro_Chat_bean) bundle.getSerializable(EXTRA_KEY);
            if (microChatBean == null) {
                Toast.makeText(this, getResources().getString(R.string.toast_public_connecterror), Toast.LENGTH_LONG).show();
            } else {
                initView();
                // For type 0 the passed bean is rendered as is and the progress overlay is hidden
                // now; otherwise getWEILIAODetial hides it once the fresh copy arrives.
                if (WEILIAO_TYPE == 0) {
                    mAQuery.id(R.id.pub_progress_lay).visibility(View.GONE);
                    initData(microChatBean);
                } else {
                    getWEILIAODetial();
                }
                this.initListener();
                // Clears any pending reply notification for this post's id.
                NotificationUtil.getInstance(this).clearMicroChatReplyNotification(microChatBean.getIchat_id());
            }
        } else {

            Toast.makeText(this, getResources().getString(R.string.toast_public_connecterror), Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Fetches the full post by ichat_id and renders it with initData. A code 0 answer without a
     * data object is treated as a deleted vote, so the screen closes with a toast.
     */
    private void getWEILIAODetial() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("token", Login_util.getInstance().getToken(this.getActivity()));
        map.put("version", "21");
        map.put("ichat_id", microChatBean.getIchat_id());
        map.put("source", "3");


        mAQuery.ajax(HttpAddress.MICRO_CHAT_WEILIAO, map, String.class,
                new AjaxCallback<String>() {

                    @Override
                    public void callback(String url, String object,
                                         AjaxStatus status) {

                        if (status.getCode() == 200 && object != null) {
                            JSONObject response = null;
                            // A body that fails to parse is retried without its first character;
                            // if that also fails, response stays null and the callback returns
                            // without any feedback.
                            try {
                                response = new JSONObject(object);
                            } catch (JSONException e) {
                                try {
                                    response = new JSONObject(object.substring(1));
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }

                            }
                            try {
                                if (response == null)
                                    return;

                                if (response.getInt("code") == 0) {
                                    mAQuery.id(R.id.pub_progress_lay).visibility(View.GONE);
                                    JSONObject dataJsonObject = response.optJSONObject("data");
                                    if (dataJsonObject == null) {
                                        Toast.makeText(Micro_VoteDetail.this.getActivity(), "该投票已删除", Toast.LENGTH_SHORT).show();
                                        Micro_VoteDetail.this.finish();
                                        return;
                                    }
                                    microChatBean = getChatBean(dataJsonObject);
                                    initData(microChatBean);

                                } else {
                                    // Any nonzero code is passed to ShowServiceMessage as text.
                                    ShowServiceMessage.Show(getBaseContext(), response.getString("code"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            // On a non-200 status or an empty body only a toast appears; the
                            // progress overlay stays visible.
                            Toast.makeText(Micro_VoteDetail.this, getResources().getString(R.string.toast_public_connecterror), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }


    /**
     * Renders the post into a newly inflated list header and starts reply loading. Each call adds
     * another header view; onCreate calls it once on either path. The vote rows are built before
     * the header texts are filled, and setView sets the praise and collect icons from the bean.
     */
    private void initData(final Micro_Chat_bean microChatBean) {
        mAdapter = new Micro_chat_detail_adapter(this, mReplies);

        View view = getLayoutInflater().inflate(R.layout.micro_votedetail_head, null);
        // The header is not attached until the list lays out, so its views are found through it.
        AQuery headAQuery = new AQuery(this, view);
        mListView.addHeaderView(view);
        mListView.setAdapter(mAdapter);
        // Looked up once; parseVoteDetail and parseVoteResultData then add rows to the same
        // layout.
        if (mOptLayout == null) {
            mOptLayout = (LinearLayout) mAQuery.id(R.id.toupiao_layout_item).getView();
        }
        initVoteOpt(microChatBean);
        String member_name = microChatBean.getMember_name();
        String create_date = microChatBean.getCreate_date();
        String content = microChatBean.getContent();
        String avatar = microChatBean.getAvatar();
        headAQuery.id(R.id.micro_chat_detail_head_membername).text(member_name);
        headAQuery.id(R.id.micro_chat_detail_head_create_date).text(create_date);
        headAQuery.id(R.id.micro_chat_detail_head_source).text(microChatBean.getSource());
        // The comment count view is made visible only when the post has replies, but its text is
        // set either way.
        if (microChatBean.getMreply() != 0) {
            headAQuery.id(R.id.micro_chat_detail_head_comment_num).visibility(View.VISIBLE);
        }
        headAQuery.id(R.id.micro_chat_detail_head_comment_num).text(microChatBean.getMreply() + " " + getString(R.string.micro_comment));
        textViewEx = (MyTextViewEx) view.findViewById(R.id.micro_chat_detail_head_content);

        // Example of the tag rewrite: "<KKabcKK>" first becomes "<KKabc</KK>", then
        // "<KK>abc</KK>", which Html.fromHtml hands to CustomTagHandler. The order matters:
        // rewriting "<KK" first would let the second step also rewrite the new "<KK>", giving
        // "<</KK>abc</KK>".
        if (content != null && !content.equals("")) {
            String html = content.replace("KK>", "</KK>").replace("<KK", "<KK>");
            Spanned sp = Html.fromHtml(html, null, new CustomTagHandler());
            debug("sp = " + sp.toString());
            // Only the plain text of the parsed HTML reaches insertGif. The view's resulting text
            // is then formatted by RichtextParse, and LinkMovementMethod lets link spans in it
            // react to touches.
            textViewEx.insertGif(sp.toString());
            SpannableString ss = RichtextParse.formatContentNoClick(textViewEx.getText(), this);
            textViewEx.setText(ss);
            textViewEx.setMovementMethod(LinkMovementMethod.getInstance());
        }
        ImageView headImageView = (ImageView) view.findViewById(R.id.micro_chat_detail_head_userhead);
        // Without an avatar, the image keeps its layout default and gets no click handler.
        if (avatar != null && !avatar.equals("")) {
            ImageOptions options = new ImageOptions();
            options.memCache = true;
            options.fileCache = true;
            options.fallback = R.drawable.user_default_avator;
            // Values containing "http" are used as full URLs; any other value is treated as a path
            // under HttpAddress.GL_ADDRESS.
            if (avatar.contains("http")) {
                mAQuery.id(headImageView).image(avatar, options);
            } else
                mAQuery.id(headImageView).image(HttpAddress.GL_ADDRESS + avatar, options);

            headImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(Micro_VoteDetail.this.getActivity(), PersonInfoAct.class);

                    // The author's id is compared as a string with the logged-in user's id. A
                    // match opens the profile with isME; otherwise the author's id is passed as
                    // UserID.
                    if (("" + microChatBean.getMember_id()).equals(GlobalVar.UserInfo.member_id)) {
                        intent.putExtra("isME", true);
                    } else {
                        intent.putExtra("UserID", "" + microChatBean.getMember_id());
                    }
                    Micro_VoteDetail.this.startActivity(intent);
                }
            });
        }
        this.setView();

        // Replies are requested only when the post reports some; otherwise the reply spinner is
        // hidden at once.
        if (microChatBean.getMreply() > 0) {
            loadData();
        } else {
            mAQuery.id(R.id.progress).visibility(View.GONE);
        }
    }


    /**
     * Wires the action buttons, the author-only delete button and the load-more footer. It reads
     * microChatBean and mFooterView, so onCreate calls it only after initView and only when a bean
     * is present.
     */
    private void initListener() {
        mAQuery.id(R.id.micro_chat_detail_forward).clicked(this);
        mAQuery.id(R.id.micro_chat_detail_comment).clicked(this);
        mAQuery.id(R.id.micro_chat_detail_praise).clicked(this);
        mAQuery.id(R.id.micro_chat_detail_collect).clicked(this);

        // Only the post's author gets the delete button: the global member_id string is parsed and
        // compared with the author's id as a number.
        if (Integer.valueOf(GlobalVar.UserInfo.member_id) == microChatBean.getMember_id()) {
            setRightButtonListener(R.drawable.icon_del2, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion posts ichat_id with the token. On code 0 the result carries
                    // Delete=1 so the caller can drop the post, and then the screen closes.
                    Micro_VoteDetail.this.showProgreessDialog(null);
                    Map<String, Object> param = new HashMap<String, Object>();
                    param.put("token", Login_util.getInstance().getToken(Micro_VoteDetail.this.getActivity()));
                    param.put("source", "3");
                    param.put("ichat_id", microChatBean.getIchat_id());
                    mAQuery.ajax(HttpAddress.MICRO_CHAT_DELETE, param, String.class,
                            new AjaxCallback<String>() {

                                @Override
                                public void callback(String url, String object,
                                                     AjaxStatus status) {
                                    Micro_VoteDetail.this.dismissProgressDialog();
                                    // A non-200 status shows a failure toast. A 200 body that
                                    // cannot be parsed returns silently, since the dialog has
                                    // already been dismissed.
                                    if (status.getCode() == 200) {
                                        Log.e("======WEIYOU_DELETE==============", object);

                                        JSONObject response = null;
                                        try {
                                            response = new JSONObject(object);
                                        } catch (JSONException e) {
                                            try {
                                                response = new JSONObject(object.substring(1));
                                            } catch (JSONException e1) {

                                                e1.printStackTrace();
                                            }
                                        }
                                        try {
                                            if (response == null)
                                                return;

                                            if (response.getInt("code") == 0) {
                                                Intent intent = new Intent();
                                                intent.putExtra("Delete", 1);
                                                setResult(RESULT_OK, intent);
                                                Micro_VoteDetail.this.finish();
                                                Toast.makeText(Micro_VoteDetail.this.getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                                            } else {
                                                ShowServiceMessage.Show(Micro_VoteDetail.this.getActivity(), response.getInt("code") + "");
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    } else {
                                        Toast.makeText(Micro_VoteDetail.this.getActivity(), "未能成功删除该邮件！", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                }
            });
        }
        mFooterView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The offset advances before the request, so the first tap asks for offset 10 and
                // the second for offset 20.
                replyOffset += REPLY_SIZE;
                // The footer stays disabled until loadData's callback re-enables it, which keeps a
                // second tap from firing another request while one is pending.
                mFooterView.setEnabled(false);
                ((TextView) mFooterView.findViewById(R.id.list_footer_txt)).setText(getResources().getString(R.string.micro_listview_loading));
                ((ProgressBar) mFooterView.findViewById(R.id.list_footer_progress)).setVisibility(View.VISIBLE);
                loadData();
            }
        });
    }


    /**
     * Finds the views that the listeners and setView need. The footer is inflated without a parent
     * because loadData decides whether to attach it.
     */
    private void initView() {
        mListView = (ListView) findViewById(R.id.vote_list);
        mFooterView = getLayoutInflater().inflate(R.layout.listview_footer, null);
        mImgPraise = (ImageView) findViewById(R.id.micro_chat_detail_img_praise);
        mImgFavories = (ImageView) findViewById(R.id.micro_chat_detail_img_collect);
    }


    /**
     * Sets the vote button handler and then parses the vote, which builds the option rows. The
     * handler picks its action from the button's current label, which parseVoteDetail and userVote
     * set.
     */
    private void initVoteOpt(Micro_Chat_bean chatBean) {
        mAQuery.id(R.id.toupiao_btn).clicked(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String text = mAQuery.id(R.id.toupiao_btn).getText().toString();
                if (Micro_VoteDetail.this.getResources().getString(R.string.vote).equals(text)) {
                    // Checked option ids are joined with "||", each preceded by the separator, and
                    // the leading one is cut off. For example, ids 4 and 7 give "||4||7", then
                    // "4||7". With nothing checked, no dialog is shown and no request is sent.
                    String options = "";
                    if (mVote.optionsList != null) {
                        for (VoteOption vo : mVote.optionsList) {
                            options = vo.isCheck() ? options + "||" + vo.getVote_option_id() : options;
                        }
                        if (!options.equals("")) {
                            options = options.substring(2);
                            Micro_VoteDetail.this.showProgreessDialog("");
                            userVote(options);
                        }
                    }
                } else if (Micro_VoteDetail.this.getResources().getString(R.string.voted).equals(text)) {

                    Toast.makeText(Micro_VoteDetail.this.getActivity(), R.string.voted, Toast.LENGTH_LONG).show();

                }
            }
        });
        parseVoteDetail(chatBean.getVote_data());

    }


    /**
     * Requests one page of replies at replyOffset and appends it to mReplies. Every callback first
     * resets the footer to its idle state, whatever the outcome.
     */
    private void loadData() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("token", Login_util.getInstance().getToken(this.getActivity()));
        map.put("version", "21");
        map.put("ichat_id", microChatBean.getIchat_id());
        map.put("offset", replyOffset);
        map.put("source", "3");
        mAQuery.ajax(HttpAddress.MICRO_CHAT_DETAIL, map, String.class,
                new AjaxCallback<String>() {

                    @Override
                    public void callback(String url, String object,
                                         AjaxStatus status) {
                        mFooterView.setEnabled(true);
                        ((TextView) mFooterView.findViewById(R.id.list_footer_txt)).setText(getResources().getString(R.string.micro_listview_loadmore));
                        ((ProgressBar) mFooterView.findViewById(R.id.list_footer_progress)).setVisibility(View.GONE);
                        debug("code ---> " + status.getCode());

                        if (status.getCode() == 200 && object != null) {
                            debug("detail json = " + object.toString());
                            JSONObject response = null;
                            try {
                                response = new JSONObject(object);
                            } catch (JSONException e) {
                                try {
                                    response = new JSONObject(object.substring(1));
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }

                            }
                            try {
                                if (response == null)
                                    return;

                                if (response.getInt("code") == 0) {
                                    String arrayStr = response.getString("data");
                                    // Empty data at offset 0 just means there are no replies. Past
                                    // the first page it marks the end, so the footer is hidden and
                                    // removed and a no-more toast is shown.
                                    if (arrayStr == null || "".equals(arrayStr) || "[]".equals(arrayStr)) {
                                        if (replyOffset > 0) {
                                            mFooterView.setVisibility(View.GONE);
                                            if (mListView.getFooterViewsCount() != 0) {
                                                mListView.removeFooterView(mFooterView);
                                            }
                                            Toast.makeText(Micro_VoteDetail.this, Micro_VoteDetail.this.getResources().getString(R.string.micro_reply_no_more_data), Toast.LENGTH_LONG).show();
                                        }
                                        return;
                                    }
                                    ArrayList<Micro_Chat_bean> temp = Micro_Chat_bean.str2List(arrayStr);
                                    mReplies.addAll(temp);
                                    // The header count and the bean's mreply follow the number of
                                    // replies loaded so far, not a server total.
                                    if (mReplies.size() > 0) {
                                        mAQuery.id(R.id.micro_chat_detail_head_comment_num).visibility(View.VISIBLE);
                                        mAQuery.id(R.id.micro_chat_detail_head_comment_num).text(mReplies.size() + " " + Micro_VoteDetail.this.getString(R.string.micro_comment));
                                        microChatBean.setMreply(mReplies.size());
                                        mAdapter.notifyDataSetChanged();
                                    }
                                    // A full page suggests more may follow. With 10 or 20 loaded
                                    // replies the footer is attached; with 15 it is removed. The
                                    // footer count check keeps it from being added twice.
                                    if (mReplies.size() % REPLY_SIZE == 0) {
                                        if (mListView.getFooterViewsCount() == 0) {
                                            mListView.addFooterView(mFooterView);
                                        }
                                    } else {
                                        if (mListView.getFooterViewsCount() != 0) {
                                            mListView.removeFooterView(mFooterView);
                                        }
                                    }
                                } else {
                                    ShowServiceMessage.Show(getBaseContext(), response.getString("code"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            Toast.makeText(Micro_VoteDetail.this, getResources().getString(R.string.toast_public_connecterror), Toast.LENGTH_LONG).show();
                        }
                    }
                });

    }


    /**
     * Builds a bean from a post JSON object. The opt getters fill missing keys with an empty
     * string or 0 instead of throwing. A nested parent object is parsed by this same method and
     * attached to the bean.
     */
    private Micro_Chat_bean  getChatBean(JSONObject dataJsonObject) {
        Micro_Chat_bean bean = new Micro_Chat_bean();
        try {
            // The avatar is set only when it is non-empty; otherwise the bean's avatar is left
            // untouched.
            if (dataJsonObject.optString("avatar") != null && !dataJsonObject.optString("avatar").equals("")) {
                bean.setAvatar(dataJsonObject.optString("avatar"));
            }
            bean.setNickname(dataJsonObject.optString("nickname"));
            bean.setCompany_id(dataJsonObject.optInt("company_id"));
            bean.setContent(dataJsonObject.optString("content"));
            bean.setCreate_date(dataJsonObject.optString("create_date"));
            bean.setCreate_time(dataJsonObject.optLong("create_time"));
            bean.setIchat_id(dataJsonObject.optInt("ichat_id"));
            bean.setImages(dataJsonObject.optString("images"));
            bean.setIsDiged(dataJsonObject.optInt("isDiged"));
            bean.setIsFaved(dataJsonObject.optInt("isFaved"));
            bean.setMdig(dataJsonObject.optInt("mdig"));
            bean.setMember_id(dataJsonObject.optInt("member_id"));
            bean.setMember_name(dataJsonObject.optString("member_name"));
            bean.setMfav(dataJsonObject.optInt("mfav"));
            bean.setMreply(dataJsonObject.optInt("mreply"));
            bean.setAddress(dataJsonObject.optString("address"));
            bean.setParent_id(dataJsonObject.optInt("parent_id"));
            bean.setSource(dataJsonObject.optString("source"));
            bean.setTransnum(dataJsonObject.optInt("transnum"));
            bean.setViewnum(dataJsonObject.optInt("viewnum"));
            bean.setExpand_type(dataJsonObject.optInt("expand_type"));
            bean.setExpand_id(dataJsonObject.optInt("expand_id"));
            // vote_data is kept as a raw string here; parseVoteDetail parses it later.
            bean.setVote_data(dataJsonObject.optString("vote_data"));

            if (dataJsonObject.optJSONObject("parent") != null) {
                Micro_Chat_bean b = getChatBean(dataJsonObject.getJSONObject("parent"));
                bean.setParent(b);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }


    void debug(String msg) {
        if (DEBUG) {
            Log.i(TAG, msg);
        }
    }


    /**
     * Builds a new row for the option at position. While voting is open, a tap toggles the option
     * and keeps the number checked at or below option_type. Otherwise the row shows the option's
     * vote count and percentage.
     */
    public View getView(final int position) {
        final VoteOption voteOpt = mVote.optionsList.get(position);
        View view = LayoutInflater.from(this).inflate(R.layout.toupiao_list_item, null);
        AQuery aq = new AQuery(view);
        aq.id(R.id.toupiao_item_name).text(voteOpt.getText());
        final String imgThumb;
        // A row with an image shows the small variant, and a tap opens it in the preview screen.
        // The same small URL is passed as both the thumb and the big image.
        if (voteOpt.getImage() != null && !voteOpt.getImage().equals("") && voteOpt.getImage().length() != 0) {
            imgThumb = HttpAddress.GL_ADDRESS + voteOpt.getImage_small();
            aq.id(R.id.toupiao_item_imageView).visibility(View.VISIBLE);
            aq.id(R.id.toupiao_item_imageView).image(imgThumb, false, true);
            aq.id(R.id.toupiao_item_imageView).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(Micro_VoteDetail.this.getActivity(), ActPreViewImage.class);
                    intent.putExtra("bmp_thumb", imgThumb);
                    intent.putExtra("bmp_big", imgThumb);
                    Micro_VoteDetail.this.startActivity(intent);
                }
            });
        } else {
            aq.id(R.id.toupiao_item_imageView).visibility(View.GONE);
        }
        // The row is interactive only while the user may vote and the vote has not ended.
        if (mVote.can_vote && !mVote.is_over) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageView imgv = (ImageView) v.findViewById(R.id.toupiao_item_checkBox);

                    if (mVote.optionsList.get(position).isCheck()) {
                        imgv.setImageResource(R.drawable.danxuan);
                        mVote.optionsList.get(position).setCheck(false);
                        // The row tag mirrors the check state; only the value "true" is tested
                        // below.
                        v.setTag("fasle");
                    } else {
                        imgv.setImageResource(R.drawable.danxuan_press);
                        mVote.optionsList.get(position).setCheck(true);
                        v.setTag("true");
                    }
                    // Counts all checked options after this tap has been applied.
                    int count = 0;
                    for (int i = 0; i < mVote.optionsList.size(); i++) {
                        if (mVote.optionsList.get(i).isCheck()) {
                            count++;
                        }
                    }
                    // Too many options selected: unselect the first other checked one
                    if (count > mVote.option_type) {
                        // Row index i is used as the option index, which holds because
                        // parseVoteDetail adds rows in list order. Example with option_type 1: A
                        // is checked and tapping B makes the count 2, so A, the first other row
                        // tagged "true", is unchecked.
                        for (int i = 0; i < mOptLayout.getChildCount(); i++) {
                            if ("true".equals(mOptLayout.getChildAt(i).getTag())) {
                                if (i != position) {
                                    ImageView imgv1 = (ImageView) mOptLayout.getChildAt(i).findViewById(R.id.toupiao_item_checkBox);
                                    imgv1.setImageResource(R.drawable.danxuan);
                                    mOptLayout.getChildAt(i).setTag("fasle");
                                    mVote.optionsList.get(i).setCheck(false);
                                    break;
                                }
                            }
                        }
                    }
                }
            });

        } else {
            // In result mode the check icon appears only for options that are marked checked and
            // also have votes; the others hide it but keep its space.
            if (voteOpt.isCheck && voteOpt.getVote_num() > 0) {
                aq.id(R.id.toupiao_item_checkBox).image(R.drawable.danxuan_press);
            } else {
                aq.id(R.id.toupiao_item_checkBox).visibility(View.INVISIBLE);
            }
            // The label shows the vote count followed by the percentage, for example 12票(40%).
            aq.id(R.id.toupiao_item_result).text(voteOpt.getVote_num() + "票(" + voteOpt.getPercentage() + "%)");

        }
        return view;
    }


    /**
     * Parses vote_data into a fresh mVote, fills the summary views and builds one row per option.
     * Every key is read with a throwing getter, so a missing or mistyped key lands in the catch,
     * which treats the vote as deleted and closes the screen.
     */
    private void parseVoteDetail(String data) {
        try {
            mVote = new Vote();
            JSONObject jsonObject = new JSONObject(data);
            mVote.vote_id = jsonObject.getString("vote_id");
            mVote.subject = jsonObject.getString("subject");
            mVote.content = jsonObject.getString("content");
            mVote.member_id = jsonObject.getString("member_id");
            mVote.company_id = jsonObject.getString("company_id");
            mVote.starttime = jsonObject.getString("starttime");
            mVote.endtime = jsonObject.getString("endtime");
            mVote.vote_type = jsonObject.getString("vote_type");
            mVote.option_type = jsonObject.getInt("option_type");
            mVote.vote_num = jsonObject.getString("vote_num");
            mVote.result_see_type = jsonObject.getString("result_see_type");
            mVote.member_name = jsonObject.getString("member_name");
            mVote.end_date = jsonObject.getString("end_date");
            mVote.is_over = jsonObject.getBoolean("is_over");
            mVote.can_vote = jsonObject.getBoolean("can_vote");
            String optionsStr = jsonObject.getString("options");
            mVote.optionsList = VoteOption.str2List(optionsStr);

            mAQuery.id(R.id.vote_layout_option).visibility(View.VISIBLE);
            mAQuery.id(R.id.toupiao_in_num).text(mVote.vote_num + "人参与");
            mAQuery.id(R.id.toupiao_max_num).text("最多选" + mVote.option_type + "项");
            // When the user can no longer vote, the title switches to the result title. The button
            // becomes a grey, non-clickable label reading vote over if the vote has ended and
            // voted otherwise.
            if (!mVote.can_vote) {
                this.setTitle(R.string.vote_result);
                if (mVote.is_over) {
                    mAQuery.id(R.id.toupiao_btn).text(R.string.vote_over);
                } else {
                    mAQuery.id(R.id.toupiao_btn).text(R.string.voted);
                }

                mAQuery.id(R.id.toupiao_btn).clickable(false);
                mAQuery.id(R.id.toupiao_btn).backgroundColor(this.getResources().getColor(R.color.deep_gray));
            } else {
                mAQuery.id(R.id.toupiao_btn).text(R.string.vote);
            }
            // Only in result mode does sortList mark the leading options before the rows are
            // built, so getView can show their check icons.
            if (!mVote.optionsList.isEmpty()) {
                if (!mVote.can_vote) {
                    sortList();
                }
                for (int i = 0; i < mVote.optionsList.size(); i++) {
                    mOptLayout.addView(getView(i));
                }
            }
        } catch (JSONException e) {
            Toast.makeText(getActivity(), "该投票已删除", Toast.LENGTH_SHORT).show();
            finish();
            e.printStackTrace();
        }
    }


    /**
     * Applies the tally returned after a vote. vote_num and each option's percentage and vote
     * count are copied in by matching option_id, and then the rows are rebuilt. can_vote is forced
     * false first, so getView renders results and the check below always passes.
     */
    private void parseVoteResultData(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONArray jsonArray = new JSONArray(jsonObject.getString("options"));

            mVote.vote_num = jsonObject.getString("vote_num");
            mVote.can_vote = false;
            mAQuery.id(R.id.toupiao_in_num).text(mVote.vote_num + "人参与");

            // Old rows are removed before rebuilding so that each option appears only once.
            if (mOptLayout != null) {
                mOptLayout.removeAllViews();
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                String option_id = obj.getString("option_id");
                // Result entries matching no option are ignored, and options missing from the
                // result keep their old numbers.
                for (VoteOption opt : mVote.optionsList) {
                    if (opt.getVote_option_id().equals(option_id)) {
                        opt.setPercentage(obj.getInt("percentage"));
                        opt.setVote_num(obj.getInt("vote_num"));
                    }
                }
            }
            // sortList only sets isCheck to true, so the options the user checked stay checked
            // alongside the highest-ranked ones.
            if (!mVote.can_vote) {
                sortList();
                for (int i = 0; i < mVote.optionsList.size(); i++) {
                    mOptLayout.addView(getView(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Praise and collect update the icon, tag, label and counters at once and only then send the
     * request; their callbacks undo the change if the request fails.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.micro_chat_detail_forward:
                // The displayed content text is passed on only when the post has a parent with
                // content; otherwise forwarding starts with empty text.
                Micro_Chat_bean bean = microChatBean.getParent();
                String text = "";
                if (textViewEx != null && bean != null && bean.getContent() != null && !"".equals(bean.getContent())) {
                    text = textViewEx.getText().toString();
                }
                MicroChatUtil.startForward(this, microChatBean, text);
                break;
            case R.id.micro_chat_detail_comment:
                MicroChatUtil.startComment(this, microChatBean);
                break;
            case R.id.micro_chat_detail_praise:
                // The icon tag stores the drawable id currently shown. Without a tag it counts as
                // 0, so the first tap takes the default branch and praises.
                Integer tag = (Integer) mImgPraise.getTag();
                switch (tag == null ? 0 : tag) {
                    case R.drawable.icon_zan_2_p:
                        mAQuery.id(R.id.weiliao_detial_praise).text(R.string.micro_praise);
                        mImgPraise.setImageResource(R.drawable.icon_zan_2);
                        mImgPraise.setTag(R.drawable.icon_zan_2);
                        microChatBean.setMdig(microChatBean.getMdig() - 1);
                        microChatBean.setIsDiged(0);
                        this.praiseCancel();
                        break;

                    default:
                        mAQuery.id(R.id.weiliao_detial_praise).text(R.string.micro_praise_cancel);
                        mImgPraise.setImageResource(R.drawable.icon_zan_2_p);
                        mImgPraise.setTag(R.drawable.icon_zan_2_p);
                        microChatBean.setMdig(microChatBean.getMdig() + 1);
                        microChatBean.setIsDiged(1);
                        this.praise();
                        break;
                }
                break;
            case R.id.micro_chat_detail_collect:
                // Same toggle as praise, keyed on the collect icon's tag.
                Integer tagFaver = (Integer) mImgFavories.getTag();
                switch (tagFaver == null ? 0 : tagFaver) {
                    case R.drawable.icon_shoucang_2_p:
                        mAQuery.id(R.id.weiliao_detial_faver).text(R.string.micro_fav);
                        mImgFavories.setImageResource(R.drawable.icon_shoucang_2);
                        mImgFavories.setTag(R.drawable.icon_shoucang_2);
                        microChatBean.setMfav(microChatBean.getMfav() - 1);
                        microChatBean.setIsFaved(0);
                        this.favoritesCancel();
                        break;

                    default:
                        mAQuery.id(R.id.weiliao_detial_faver).text(R.string.micro_fav_cancel);
                        mImgFavories.setImageResource(R.drawable.icon_shoucang_2_p);
                        mImgFavories.setTag(R.drawable.icon_shoucang_2_p);
                        microChatBean.setMfav(microChatBean.getMfav() + 1);
                        microChatBean.setIsFaved(1);
                        this.favorites();
                        break;
                }

                break;

            default:
                break;
        }

    }

    /**
     * Sets the pressed icons and tags from the bean; onClick and both callbacks read these tags as
     * the current state.
     */
    private void setView() {
        if (microChatBean.getIsDiged() == 1) {
            mImgPraise.setImageResource(R.drawable.icon_zan_2_p);
            mImgPraise.setTag(R.drawable.icon_zan_2_p);
            mAQuery.id(R.id.weiliao_detial_praise).text(R.string.micro_praise_cancel);
        }
        if (microChatBean.getIsFaved() == 1) {
            mImgFavories.setImageResource(R.drawable.icon_shoucang_2_p);
            mImgFavories.setTag(R.drawable.icon_shoucang_2_p);
            mAQuery.id(R.id.weiliao_detial_faver).text(R.string.micro_fav_cancel);
        }
    }

    /**
     * Builds the request map as an anonymous HashMap subclass filled in its initializer. The four
     * request methods differ only in which MicroChatUtil call and which callback they use.
     */
    private void praiseCancel() {
        if (microChatBean != null) {
            HashMap<String, Object> map = new HashMap<String, Object>() {{
                put("token", Login_util.getInstance().getToken(Micro_VoteDetail.this.getActivity()));
                put("ichat_id", microChatBean.getIchat_id());
            }};
            MicroChatUtil.getInstance(this).praiseCancel(map, new PraiseCallback());
        }
    }

    private void praise() {
        if (microChatBean != null) {
            HashMap<String, Object> map = new HashMap<String, Object>() {{
                put("token", Login_util.getInstance().getToken(Micro_VoteDetail.this.getActivity()));
                put("ichat_id", microChatBean.getIchat_id());
            }};
            MicroChatUtil.getInstance(this).praise(map, new PraiseCallback());
        }
    }

    private void favorites() {
        if (microChatBean != null) {
            HashMap<String, Object> map = new HashMap<String, Object>() {{
                put("token", Login_util.getInstance().getToken(Micro_VoteDetail.this.getActivity()));
                put("ichat_id", microChatBean.getIchat_id());
            }};
            MicroChatUtil.getInstance(this).favorites(map, new FavoritesCallback());
        }
    }

    private void favoritesCancel() {
        if (microChatBean != null) {
            HashMap<String, Object> map = new HashMap<String, Object>() {{
                put("token", Login_util.getInstance().getToken(Micro_VoteDetail.this.getActivity()));
                put("ichat_id", microChatBean.getIchat_id());
            }};
            MicroChatUtil.getInstance(this).favoritesCancel(map, new FavoritesCallback());
        }
    }

    // Reverts the collect state shown in the UI when the server rejects the request or it fails
    private class FavoritesCallback extends AjaxCallback<String> {
        @Override
        public void callback(String url, String object, AjaxStatus status) {
            debug("result---> " + object);
            try {
                // Failure means a null body or a code other than 0, and the current tag is then
                // flipped back. Example: collecting set the pressed tag and raised mfav from 3 to
                // 4; a code 1 answer finds the pressed tag and restores the plain icon and mfav 3.
                if (object == null || new JSONObject(object).getInt("code") != 0) {
                    if ((Integer) mImgFavories.getTag() != R.drawable.icon_shoucang_2_p) {
                        mAQuery.id(R.id.weiliao_detial_faver).text(R.string.micro_fav_cancel);
                        mImgFavories.setImageResource(R.drawable.icon_shoucang_2_p);
                        mImgFavories.setTag(R.drawable.icon_shoucang_2_p);
                        microChatBean.setMfav(microChatBean.getMfav() + 1);
                        microChatBean.setIsFaved(1);
                    } else {
                        mAQuery.id(R.id.weiliao_detial_faver).text(R.string.micro_fav);
                        mImgFavories.setImageResource(R.drawable.icon_shoucang_2);
                        mImgFavories.setTag(R.drawable.icon_shoucang_2);
                        microChatBean.setMfav(microChatBean.getMfav() - 1);
                        microChatBean.setIsFaved(0);
                    }
                }
            } catch (JSONException e) {
                // A body that is not JSON only leads to one more parse without its first
                // character, whose result is not used, so the shown state is kept.
                try {
                    new JSONObject(object.substring(1));
                } catch (JSONException e1) {
                }
            }
        }

    }

    // Reverts the praise state shown in the UI when the server rejects the request or it fails
    private class PraiseCallback extends AjaxCallback<String> {
        @Override
        public void callback(String url, String object, AjaxStatus status) {
            debug("result---> " + object);
            try {
                // Example: praising set the pressed tag and raised mdig from 5 to 6; a failing
                // answer finds a tag other than the plain icon and goes back to the plain icon
                // with mdig 5.
                if (object == null || new JSONObject(object).getInt("code") != 0) {
                    if ((Integer) mImgPraise.getTag() != R.drawable.icon_zan_2) {
                        mAQuery.id(R.id.weiliao_detial_praise).text(R.string.micro_praise);
                        mImgPraise.setImageResource(R.drawable.icon_zan_2);
                        mImgPraise.setTag(R.drawable.icon_zan_2);
                        microChatBean.setMdig(microChatBean.getMdig() - 1);
                        microChatBean.setIsDiged(0);
                    } else {
                        mAQuery.id(R.id.weiliao_detial_praise).text(R.string.micro_praise_cancel);
                        mImgPraise.setImageResource(R.drawable.icon_zan_2_p);
                        mImgPraise.setTag(R.drawable.icon_zan_2_p);
                        microChatBean.setMdig(microChatBean.getMdig() + 1);
                        microChatBean.setIsDiged(1);
                    }
                }
            } catch (JSONException e) {
                // As in FavoritesCallback, a body that is not JSON leaves the shown praise state
                // unchanged.
                try {
                    new JSONObject(object.substring(1));
                } catch (JSONException e1) {
                }
            }

        }
    }


    /**
     * Marks the option_type options with the highest percentages as checked. A sorted copy is used
     * so that optionsList keeps its order, which the row indexes depend on. Example: percentages
     * 20, 50 and 30 with option_type 2 sort to 50, 30, 20, so the second and third options are
     * marked.
     */
    private void sortList() {

        List<VoteOption> list = new ArrayList<VoteOption>();
        list.addAll(mVote.optionsList);
        Collections.sort(list, new ValComparator());
        for (int i = 0; i < mVote.option_type; i++) {
            VoteOption opt = list.get(i);
            // The copy holds the same objects, so indexOf finds each one's place in the original
            // order.
            if (mVote.optionsList.contains(opt)) {
                int index = mVote.optionsList.indexOf(opt);
                mVote.optionsList.get(index).isCheck = true;
            }
        }
        list.clear();
    }


    /**
     * Returns obj1's percentage minus obj's, which sorts higher percentages first.
     */
    public class ValComparator implements Comparator<VoteOption> {
        @Override
        public int compare(VoteOption obj, VoteOption obj1) {
            return (int) (obj1.getPercentage() - obj.getPercentage());
        }
    }

    /**
     * Sends the chosen option ids for this vote. On code 0 the button becomes a grey voted label
     * and the info object is applied by parseVoteResultData. The progress dialog is dismissed on
     * every response.
     */
    private void userVote(String options) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("token", Login_util.getInstance().getToken(getActivity()));
        map.put("source", "3");
        map.put("version", "21");
        map.put("vote_id", mVote.vote_id);
        map.put("option_ids", options);
        mAQuery.ajax(HttpAddress.VOTE, map, String.class, new AjaxCallback<String>() {

            @Override
            public void callback(String url, String object, AjaxStatus status) {
                dismissProgressDialog();
                // The option area is shown again whatever the outcome.
                mAQuery.id(R.id.vote_layout_option).visibility(View.VISIBLE);
                if (status.getCode() == 200 && object != null) {
                    debug("detail json = " + object.toString());
                    JSONObject response = null;
                    try {
                        response = new JSONObject(object);
                    } catch (JSONException e) {
                        try {
                            response = new JSONObject(object.substring(1));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                    }
                    try {
                        if (response == null)
                            return;

                        if (response.getInt("code") == 0) {
                            mAQuery.id(R.id.toupiao_btn).clickable(false);
                            mAQuery.id(R.id.toupiao_btn).backgroundColor(Micro_VoteDetail.this.getResources().getColor(R.color.deep_gray));
                            mAQuery.id(R.id.toupiao_btn).text(R.string.voted);
                            String data = response.getString("info");
                            parseVoteResultData(data);
                        } else {
                            ShowServiceMessage.Show(getBaseContext(), response.getString("code"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(Micro_VoteDetail.this, getResources().getString(R.string.toast_public_connecterror), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * On any key, including back, the current bean with its updated counters is set as the result
     * before the default key handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_KEY, microChatBean);
        setResult(RESULT_OK, intent);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the global refresh flag is set, it is cleared, paging restarts from offset 0 and
        // the replies are reloaded. The header first shows one more than the bean's reply count;
        // loadData later replaces that with the loaded count.
        if (GlobalVar.MICRO_CHAT_DETAIL_REFRESH) {
            GlobalVar.MICRO_CHAT_DETAIL_REFRESH = false;
            replyOffset = 0;
            mReplies.clear();
            mAQuery.id(R.id.micro_chat_detail_head_comment_num).getTextView().setText("评论" + (microChatBean.getMreply() + 1));
            loadData();
        }
    }
}
