/*
 * Backs a list of document comments: each row shows the commenter's name, avatar, time and
 * rich-text content, plus a reply icon that opens Document_discussAct for that comment. Rows are
 * recycled through a Holder kept in the view tag, so every field is rewritten on each getView
 * call. The reply screen is started for a result with Document_Detail.DOC_PL_RQ_CODE on the
 * activity passed in, which therefore receives the outcome.
 */
package cn.com.pelrovio.projectk.act.document_center;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.micro_chat.CustomTagHandler;
import cn.com.pelrovio.projectk.act.micro_chat.RichtextParse;
import cn.com.pelrovio.projectk.domain.commentDocument_bean;
import cn.com.pelrovio.projectk.http.HttpAddress;

import com.androidquery.AQuery;
import com.example.androidwidgetlibrary.face.MyTextViewEx;

import java.util.List;

public class document_detail_Adapter extends BaseAdapter {
    private Activity mContext;
    private AQuery mAQuery;
    /**
     * Held by reference, not copied; getCount and getItem read it live.
     */
    private List<commentDocument_bean> mReplies;

    public document_detail_Adapter(final Activity context, List<commentDocument_bean> replies) {
        this.mContext = context;
         mAQuery = new AQuery(mContext);
        this.mReplies = replies;
    }


    @Override
    public int getCount() {
        return mReplies.size();
    }

    @Override
    public Object getItem(int i) {
        return mReplies.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup viewGroup) {
        Holder holder = null;
        final commentDocument_bean item = (commentDocument_bean) getItem(position);
        if (view == null) {
            holder = new Holder();
            view = LayoutInflater.from(mContext).inflate(R.layout.micro_chat_detail_list_item, null);
            holder.imgUserhead = (ImageView) view.findViewById(R.id.micro_chat_detail_list_item_userhead);
            holder.imgReply = (ImageView) view.findViewById(R.id.micro_chat_detail_list_item_reply);
            holder.txtUsername = (TextView) view.findViewById(R.id.micro_chat_detail_list_item_username);
            holder.txtContent = (MyTextViewEx) view.findViewById(R.id.micro_chat_detail_list_item_content);
            holder.txtTime = (TextView) view.findViewById(R.id.micro_chat_detail_list_item_time);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        holder.txtUsername.setText(item.getMember_name());
        holder.txtContent.setText(item.getContent());
        Spanned spanned = null;
        String content = item.getContent();
        // Turns the stored markers into a well-formed element for Html.fromHtml: "<KK12KK>"
        // becomes "<KK12</KK>" after the first replace and "<KK>12</KK>" after the second. The
        // second replace cannot touch "</KK>", because there "<" is followed by "/".
        content = content.replace("KK>", "</KK>").replace("<KK", "<KK>");
        //加载富文本
        spanned = Html.fromHtml(content, null, new CustomTagHandler());
        // Only the plain text of the parsed result is passed on, so spans from CustomTagHandler
        // are dropped; insertGif works on that text, and formatContentNoClick then reformats
        // whatever the view now holds.
        holder.txtContent.insertGif(spanned.toString());
        SpannableString spannableString = RichtextParse.formatContentNoClick(holder.txtContent.getText(), mContext);
        holder.txtContent.setText(spannableString);
        holder.txtContent.setMovementMethod(LinkMovementMethod.getInstance());
        holder.txtTime.setText(item.getCreate_time());

        // Values containing "http" are used as full URLs, and others are treated as paths relative
        // to HttpAddress.GL_ADDRESS; the AQuery flags turn off the memory cache and keep the file
        // cache.
        if (item.getAvatar() != null && !"".equals(item.getAvatar())) {
            if (item.getAvatar().contains("http")) {
                mAQuery.id(holder.imgUserhead).image(item.getAvatar(), false, true);
            } else {
                mAQuery.id(holder.imgUserhead).image(HttpAddress.GL_ADDRESS + item.getAvatar(), false, true);
            }
        }

        // A fresh listener is attached on every bind, so a recycled view always replies to the row
        // at its current position.
        holder.imgReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commentDocument_bean item = (commentDocument_bean) getItem(position);
                Intent intent = new Intent(mContext, Document_discussAct.class);
                intent.putExtra(Document_discussAct.DOCUMENT_ID, item.getDocuments_id());
                intent.putExtra(Document_discussAct.REPLY_ID, item.getComment_id());
                intent.putExtra(Document_discussAct.MEMBER_NAME, item.getMember_name());
                mContext.startActivityForResult(intent, Document_Detail.DOC_PL_RQ_CODE);
            }
        });

        view.setBackgroundResource(R.drawable.listview_item_bg_bottom);
        return view;
    }

    class Holder {
        ImageView imgUserhead;
        ImageView imgReply;
        TextView txtUsername;
        MyTextViewEx txtContent;
        TextView txtTime;
    }

}
