/*
 * Mutable holder for one contact or organisation entry: name, phone, position, nickname and leader
 * fields plus display flags, each exposed through a plain getter and setter with no validation and
 * no derived values. Nothing in the class links father_tag, tag and deep_level to each other, so
 * any consistency between entries has to be kept by whoever fills them.
 */
package cn.com.pelrovio.projectk.domain;

public class Contacts_Org {
    private String father_tag;
    private int deep_level;
    /**
     * Defaults to false, as does ishaschild, while expandAble below starts true, so a freshly
     * built instance reports collapsed, childless but expandable until a setter changes it.
     */
    private boolean isexpand;
    private boolean ishaschild;
    private String icon;
    private String name;
    private String department_leader_name;
    private String tag;
    private String mobile;
    private String phone;
    private String position;
    private String nickname;
    private String message;
    /**
     * Kept as an int rather than a boolean, so callers compare it against numbers; nothing here
     * limits its range.
     */
    private int is_department_member;
    private int position_id;
    private boolean expandAble = true;

    public int getDeep_level() {
        return deep_level;
    }

    public String getDepartment_leader_name() {
        return department_leader_name;
    }

    public String getFather_tag() {
        return father_tag;
    }

    public String getIcon() {
        return icon;
    }

    public int getIs_department_member() {
        return is_department_member;
    }

    public String getMessage() {
        return message;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhone() {
        return phone;
    }

    public String getPosition() {
        return position;
    }

    public int getPosition_id() {
        return position_id;
    }

    public String getTag() {
        return tag;
    }

    public boolean isExpandAble() {
        return expandAble;
    }

    /**
     * The boolean accessor for the field isexpand is named isIsexpand, so bean introspection sees
     * a property called isexpand rather than expand; renaming either side changes that property
     * name.
     */
    public boolean isIsexpand() {
        return isexpand;
    }

    public boolean isIshaschild() {
        return ishaschild;
    }

    public void setDeep_level(int deep_level) {
        this.deep_level = deep_level;
    }

    public void setDepartment_leader_name(String department_leader_name) {
        this.department_leader_name = department_leader_name;
    }

    /**
     * Apart from its initializer, this setter is the only writer of expandAble; nothing in the
     * class resets it.
     */
    public void setExpandAble(boolean expandAble) {
        this.expandAble = expandAble;
    }

    public void setFather_tag(String father_tag) {
        this.father_tag = father_tag;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIs_department_member(int is_department_member) {
        this.is_department_member = is_department_member;
    }

    public void setIsexpand(boolean isexpand) {
        this.isexpand = isexpand;
    }

    public void setIshaschild(boolean ishaschild) {
        this.ishaschild = ishaschild;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setPosition_id(int position_id) {
        this.position_id = position_id;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

}
