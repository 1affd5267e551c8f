/*
 * Holds one comment on a document, with private fields reachable only through setters and getters,
 * and turns a JSON array into a list of such comments with Gson. The ids are long values while
 * create_time is kept as text, so it comes back exactly as the JSON string gave it.
 */
package cn.com.pelrovio.projectk.domain;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class commentDocument_bean {

    private String  avatar      ;
    private long  comment_id  ;
    private long  company_id  ;
    private String  content 	;
    private String  create_time ;
    private long  documents_id  ;
    private long  member_id 	;
    private String  member_name 	;
    private long  reply_id      ;

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setComment_id(long comment_id) {
        this.comment_id = comment_id;
    }

    public void setCompany_id(long company_id) {
        this.company_id = company_id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setDocuments_id(long documents_id) {
        this.documents_id = documents_id;
    }

    public void setMember_id(long member_id) {
        this.member_id = member_id;
    }

    public void setMember_name(String member_name) {
        this.member_name = member_name;
    }

    public void setReply_id(long reply_id) {
        this.reply_id = reply_id;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getComment_id() {
        return comment_id;
    }

    public long getCompany_id() {
        return company_id;
    }

    public String getContent() {
        return content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public long getDocuments_id() {
        return documents_id;
    }

    public long getMember_id() {
        return member_id;
    }

    public String getMember_name() {
        return member_name;
    }

    public long getReply_id() {
        return reply_id;
    }

    /**
     * Gson builds an ArrayList for a List target type, which lets the result be returned as
     * ArrayList. A null json yields null, and malformed text throws JsonSyntaxException.
     */
    public static ArrayList<commentDocument_bean> str2List(String json) {      //json 转化为list
        return new Gson().fromJson(json,new TypeToken<List<commentDocument_bean>>() {}.getType());
    }
}
