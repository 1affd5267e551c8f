/*
 * Serializable value object for one department, holding a child count, ids and names with no logic
 * beyond field access. The field names repeat the snake_case keys of the sample record above, so a
 * field-based mapper can fill them directly.
 */
package cn.com.pelrovio.projectk.domain;

import java.io.Serializable;

//"child_num":0,"
//company_id":4,"
//department_id":9,"
//department_leader_name":"\ufffdBB","
//department_name":"\ufffdy\ufffd\ufffdO"},
public class Department implements Serializable {

    private int child_num;
    private int company_id;
    private int department_id;
    private String department_leader_name;
    private String department_name;

    /**
     * The accessor name differs from the field child_num, so tools that go through accessors see a
     * property called childNum while field-based mapping uses child_num.
     */
    public int getChildNum() {
        return child_num;
    }

    public int getCompany_id() {
        return company_id;
    }

    public int getDepartment_id() {
        return department_id;
    }

    public String getDepartment_leader_name() {
        return department_leader_name;
    }

    public String getDepartment_name() {
        return department_name;
    }

    public void setChildNum(int childNum) {
        this.child_num = childNum;
    }

    public void setCompany_id(int company_id) {
        this.company_id = company_id;
    }

    public void setDepartment_id(int department_id) {
        this.department_id = department_id;
    }

    public void setDepartment_leader_name(String department_leader_name) {
        this.department_leader_name = department_leader_name;
    }

    public void setDepartment_name(String department_name) {
        this.department_name = department_name;
    }

}
