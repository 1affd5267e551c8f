/*
 * Groups the micro chat entry points: static helpers that open the new-chat, comment, reply,
 * forward and member-selection screens, and AQuery calls that send praise and favorite requests.
 * The network methods share the static mAQuery, which only getInstance creates, so getInstance
 * must run before any of them, the static favoritesCancel included. Comment, reply and forward all
 * open Micro_chat_comment_act and differ only in the "type" extra.
 */
package cn.com.pelrovio.projectk.act.micro_chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.com.pelrovio.projectk.act.memberselect.ActMemberSelect;
import cn.com.pelrovio.projectk.domain.Micro_Chat_bean;
import cn.com.pelrovio.projectk.http.HttpAddress;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;

import java.util.HashMap;

public class MicroChatUtil {

    private static Context mContext;
    private static AQuery mAQuery;
    private static MicroChatUtil microChatUtil;

    private static final String EXTRA_KEY_TYPE = "type";
    public static final String EXTRA_KEY_BEAN = "microChatBean";
    public static final int REQUEST_CODE_MEMBER_LIST = 0x9;

    private MicroChatUtil() {
    }

    /**
     * When no cached instance exists, records the given context and builds the shared AQuery
     * client from it, then returns a new instance.
     */
    public synchronized static MicroChatUtil getInstance(Context mContext) {

        if (microChatUtil == null) {
            MicroChatUtil.mContext = mContext;
            mAQuery = new AQuery(MicroChatUtil.mContext);
            return new MicroChatUtil();

        } else {
            return microChatUtil;
        }
    }

    public static void newChat(Context mContext) {
        mContext.startActivity(new Intent(mContext, Micro_newChat.class));
    }

    public static void startComment(Context mContext, Micro_Chat_bean micro_Chat_bean) {
        Intent intent = new Intent(mContext, Micro_chat_comment_act.class);
        intent.putExtra(EXTRA_KEY_BEAN, micro_Chat_bean);
        intent.putExtra(EXTRA_KEY_TYPE, COMMENT_TYPE);
        mContext.startActivity(intent);
    }

    /**
     * Besides the bean and type 3, forward adds forward_father under the "forword_father" key for
     * the comment screen to read.
     */
    public static void startForward(Context mContext, Micro_Chat_bean microChatBean, String forward_father) {
        Intent intent = new Intent(mContext, Micro_chat_comment_act.class);
        intent.putExtra(EXTRA_KEY_BEAN, microChatBean);
        intent.putExtra(EXTRA_KEY_TYPE, FORWARD_TYPE);
        intent.putExtra(FORWORD_FATHER, forward_father);
        mContext.startActivity(intent);
    }

    public static void startReply(Context mContext, Micro_Chat_bean micro_Chat_bean) {
        Intent intent = new Intent(mContext, Micro_chat_comment_act.class);
        intent.putExtra(EXTRA_KEY_BEAN, micro_Chat_bean);
        intent.putExtra(EXTRA_KEY_TYPE, REPLY_TYPE);
        mContext.startActivity(intent);
    }

    /**
     * Values of the "type" extra sent to Micro_chat_comment_act: 1 for comment, 2 for reply, 3 for
     * forward.
     */
    private static final int COMMENT_TYPE = 1;
    private static final int REPLY_TYPE = 2;
    private static final int FORWARD_TYPE = 3;
    private static final String FORWORD_FATHER = "forword_father";

    /**
     * 点赞
     */
    public void praise(HashMap<String, Object> params, AjaxCallback<String> callback) {
        // Sends params to the praise endpoint; the response reaches callback as a String.
        mAQuery.ajax(HttpAddress.MICRO_CHAT_PRAISE, params, String.class, callback);
    }

    /**
     * 撤销点赞
     */
    public void praiseCancel(HashMap<String, Object> params, AjaxCallback<String> callback) {
        mAQuery.ajax(HttpAddress.MICRO_CHAT_PRAISE_CANCEL, params, String.class, callback);
    }

    /**
     * Opens member selection in multi-choice mode for a result; the caller's onActivityResult
     * should match REQUEST_CODE_MEMBER_LIST, which is 9.
     */
    public static void startMemberListMulti(Activity activity) {
        boolean isMultiChoice = true;
        Intent intent = new Intent(activity, ActMemberSelect.class);
        intent.putExtra(ActMemberSelect.MULTI_CHOICE_KEY, isMultiChoice);
        activity.startActivityForResult(intent, REQUEST_CODE_MEMBER_LIST);
    }


    //添加至收藏
    public void favorites(HashMap<String, Object> params, AjaxCallback<String> callback) {
        mAQuery.ajax(HttpAddress.MICRO_CHAT_FAVORITES, params, String.class, callback);
    }

    //取消收藏
    public static void favoritesCancel(HashMap<String, Object> params, AjaxCallback<String> callback) {
        // Sends params to the favorite-cancel endpoint; as with the other requests, the String
        // response goes to callback.
        mAQuery.ajax(HttpAddress.MICRO_CHAT_FAVORITES_CANCEL, params, String.class, callback);
    }
}
