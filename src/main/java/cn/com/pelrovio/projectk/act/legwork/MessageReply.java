/*
 * Data holder for one reply to a message, filled by Gson. Gson matches JSON keys to the field
 * names, so these snake_case names must equal the server's keys.
 */
package cn.com.pelrovio.projectk.act.legwork;

import cn.com.pelrovio.projectk.domain.Member_id_info;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class MessageReply {
    private String add_date, content, add_time;
    private int company_id, member_id, message_id, reply_id;
    private Member_id_info member_id_info;

    public MessageReply() {
    }

    /**
     * The ids stay 0 and add_time stays null, because this constructor sets only the date, the
     * content and the member info.
     */
    public MessageReply(String add_date, String content, Member_id_info member_id_info) {
        this.add_date = add_date;
        this.content = content;
        this.member_id_info = member_id_info;
    }

    /**
     * The anonymous TypeToken subclass keeps the generic type List<MessageReply>, which erasure
     * would otherwise lose, so Gson builds MessageReply elements rather than maps. A null input
     * yields null rather than an empty list.
     */
    public static List<MessageReply> json2List(String json) {
        Type type = new TypeToken<List<MessageReply>>() {
        }.getType();
        return new Gson().fromJson(json, type);
    }

    public String getAdd_date() {
        return add_date;
    }

    public void setAdd_date(String add_date) {
        this.add_date = add_date;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public int getCompany_id() {
        return company_id;
    }

    public void setCompany_id(int company_id) {
        this.company_id = company_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getMember_id() {
        return member_id;
    }

    public void setMember_id(int member_id) {
        this.member_id = member_id;
    }

    public Member_id_info getMember_id_info() {
        return member_id_info;
    }

    public void setMember_id_info(Member_id_info member_id_info) {
        this.member_id_info = member_id_info;
    }

    public int getMessage_id() {
        return message_id;
    }

    public void setMessage_id(int message_id) {
        this.message_id = message_id;
    }

    public int getReply_id() {
        return reply_id;
    }

    public void setReply_id(int reply_id) {
        this.reply_id = reply_id;
    }
}
