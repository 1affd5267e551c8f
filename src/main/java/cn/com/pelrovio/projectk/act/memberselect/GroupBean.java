/*
 * Holds one discussion group as Gson fills it from the group list response, matching JSON keys to
 * field names, plus a selection flag used by the group picker.
 */
package cn.com.pelrovio.projectk.act.memberselect;

/**
 * Description: 群组<br>
 */
public class GroupBean {
    String create_time;
    int group_id;
    String group_leader;
    String group_leader_name;
    String group_logo;
    String group_name;
    /**
     * GroupFragment flips this on each tap and draws a pressed or plain check icon from it; it
     * starts false for each new bean unless the response carries an isChecked key.
     */
    boolean isChecked;

    public String getCreate_time() {
        return create_time;
    }

    public int getGroup_id() {
        return group_id;
    }

    public String getGroup_leader() {
        return group_leader;
    }

    public String getGroup_leader_name() {
        return group_leader_name;
    }

    public String getGroup_logo() {
        return group_logo;
    }

    public String getGroup_name() {
        return group_name;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    public void setGroup_leader(String group_leader) {
        this.group_leader = group_leader;
    }

    public void setGroup_leader_name(String group_leader_name) {
        this.group_leader_name = group_leader_name;
    }

    public void setGroup_logo(String group_logo) {
        this.group_logo = group_logo;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

}
