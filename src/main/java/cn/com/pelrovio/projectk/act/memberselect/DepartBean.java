/*
 * Holds one department node: the server fields plus the display state that AdpMemb_Department
 * reads and changes. The adapter finds a row's parent by matching department_pid to another row's
 * department_id. It uses childs to decide whether to show the arrow and which rows a checkbox
 * change spreads to. deep_level sets the indent, and isExpanbled picks the arrow image. The fields
 * are package-private, so classes in this package can read them directly as well as through the
 * accessors.
 */
package cn.com.pelrovio.projectk.act.memberselect;

import java.util.List;

public class DepartBean {
	
	int							department_id;
	int 						company_id;
	/**
	 * Matched against other beans' department_id to find this department's parent in a flat list.
	 */
	int 						department_pid;
	int 						department_order;
	int 						department_leader_id;
	String  					department_leader_name;
	String 						department_name;
	int 						fatherIndex;
	
	/**
	 * Chooses the down-arrow or right-arrow image in the adapter.
	 */
	boolean 					isExpanbled;
	/**
	 * Null or empty makes the row a leaf with no arrow. A new checked state is copied to these
	 * direct children.
	 */
	List<DepartBean> 			childs;
	/**
	 * Read directly as a field by the adapter, as well as through isChecked().
	 */
	boolean						 isChecked;
	/**
	 * Level 1 means no indent. Each further level adds 5 pixels, so level 3 gets 10 pixels of left
	 * padding.
	 */
	int 						deep_level;
	public List<DepartBean> getChilds() {
		return childs;
	}
	public int getCompany_id() {
		return company_id;
	}
	public int getDeep_level() {
		return deep_level;
	}
	public int getDepartment_id() {
		return department_id;
	}
	public int getDepartment_leader_id() {
		return department_leader_id;
	}
	public String getDepartment_leader_name() {
		return department_leader_name;
	}
	public String getDepartment_name() {
		return department_name;
	}
	public int getDepartment_order() {
		return department_order;
	}
	public int getDepartment_pid() {
		return department_pid;
	}
	public int getFatherIndex() {
		return fatherIndex;
	}
	public boolean isChecked() {
		return isChecked;
	}
	public boolean isExpanbled() {
		return isExpanbled;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	public void setChilds(List<DepartBean> childs) {
		this.childs = childs;
	}
	public void setCompany_id(int company_id) {
		this.company_id = company_id;
	}
	public void setDeep_level(int deep_level) {
		this.deep_level = deep_level;
	}
	public void setDepartment_id(int department_id) {
		this.department_id = department_id;
	}
	public void setDepartment_leader_id(int department_leader_id) {
		this.department_leader_id = department_leader_id;
	}
	public void setDepartment_leader_name(String department_leader_name) {
		this.department_leader_name = department_leader_name;
	}
	public void setDepartment_name(String department_name) {
		this.department_name = department_name;
	}
	public void setDepartment_order(int department_order) {
		this.department_order = department_order;
	}
	public void setDepartment_pid(int department_pid) {
		this.department_pid = department_pid;
	}
	public void setExpanbled(boolean isExpanbled) {
		this.isExpanbled = isExpanbled;
	}
	public void setFatherIndex(int fatherIndex) {
		this.fatherIndex = fatherIndex;
	}
	

}
