/*
 * Holds one asset request record as a serializable bean. It has plain fields with getters and
 * setters, an ordered map from audit-step key to Process, each Process listing its Member entries,
 * and a list of ApplyMember entries. ApplyRecordAdapter reads type, subtype, times, brand, the
 * JSON content string, active and the audit map to draw a row. It relies on the map's insertion
 * order for step order and on member status 0, 1 and 2. The nested types are inner classes, so
 * each instance holds a reference to its enclosing record, which Java serialization writes along
 * with it.
 */
package cn.com.pelrovio.projectk.act.assets;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class AssetRecord implements Serializable {
	/**
	 * Root element name "flow_list"; no code in this class reads it.
	 */
	public static final String ROOT_ELEMENT = "flow_list";
	/**
	 * ApplyRecordAdapter shows 0 as under review, 1 as approved and 2 as rejected.
	 */
	private int active;
	private String add_time;
	private String assets_number;
	private int audit_begin;
	private String brand;
	/**
	 * JSON text from which the adapter reads is_long, remark and return_date.
	 */
	private String content;
	private String current_audit_process;
	private int flow_action_id;
	private int flow_active;
	private int flow_audit_id;
	private int flow_type;
	private int flow_type_id;
	private int goods_id;
	private int member_id;
	private String member_name;
	private String remark;
	private String subtype;
	private int subtype_id;
	private String t_member_name;
	private String type;
	private int type_id;

	/**
	 * Starts empty rather than null, so the getter returns a usable list until a setter replaces
	 * it.
	 */
	private List<ApplyMember> contents = new ArrayList<ApplyMember>();
	/**
	 * A LinkedHashMap iterates in insertion order, which sets the order of the step lines. In the
	 * adapter, key 0 labels the review step and keys 1 to 9 label numbered steps.
	 */
	private LinkedHashMap<Integer, Process> audit_process = Maps.newLinkedHashMap();

	public int getActive() {
		return active;
	}

	public String getAdd_time() {
		return add_time;
	}

	public String getAssets_number() {
		return assets_number;
	}

	public int getAudit_begin() {
		return audit_begin;
	}

	/**
	 * Returns the stored map itself, so a caller's changes show up in this record.
	 */
	public LinkedHashMap<Integer, Process> getAudit_process() {
		return audit_process;
	}

	public String getBrand() {
		return brand;
	}

	public String getContent() {
		return content;
	}

	public List<ApplyMember> getContents() {
		return contents;
	}

	public String getCurrent_audit_process() {
		return current_audit_process;
	}

	public int getFlow_action_id() {
		return flow_action_id;
	}

	public int getFlow_active() {
		return flow_active;
	}

	public int getFlow_audit_id() {
		return flow_audit_id;
	}

	public int getFlow_type() {
		return flow_type;
	}

	public int getFlow_type_id() {
		return flow_type_id;
	}

	public int getGoods_id() {
		return goods_id;
	}

	public int getMember_id() {
		return member_id;
	}

	public String getMember_name() {
		return member_name;
	}

	public String getRemark() {
		return remark;
	}

	public String getSubtype() {
		return subtype;
	}

	public int getSubtype_id() {
		return subtype_id;
	}

	public String getT_member_name() {
		return t_member_name;
	}

	public String getType() {
		return type;
	}

	public int getType_id() {
		return type_id;
	}

	public void setActive(int active) {
		this.active = active;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public void setAssets_number(String assets_number) {
		this.assets_number = assets_number;
	}

	public void setAudit_begin(int audit_begin) {
		this.audit_begin = audit_begin;
	}

	/**
	 * Typed as LinkedHashMap rather than Map, so any replacement must also keep insertion order.
	 */
	public void setAudit_process(LinkedHashMap<Integer, Process> audit_process) {
		this.audit_process = audit_process;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setContents(List<ApplyMember> contents) {
		this.contents = contents;
	}

	public void setCurrent_audit_process(String current_audit_process) {
		this.current_audit_process = current_audit_process;
	}

	public void setFlow_action_id(int flow_action_id) {
		this.flow_action_id = flow_action_id;
	}

	public void setFlow_active(int flow_active) {
		this.flow_active = flow_active;
	}

	public void setFlow_audit_id(int flow_audit_id) {
		this.flow_audit_id = flow_audit_id;
	}

	public void setFlow_type(int flow_type) {
		this.flow_type = flow_type;
	}

	public void setFlow_type_id(int flow_type_id) {
		this.flow_type_id = flow_type_id;
	}

	public void setGoods_id(int goods_id) {
		this.goods_id = goods_id;
	}

	public void setMember_id(int member_id) {
		this.member_id = member_id;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setSubtype(String subtype) {
		this.subtype = subtype;
	}

	public void setSubtype_id(int subtype_id) {
		this.subtype_id = subtype_id;
	}

	public void setT_member_name(String t_member_name) {
		this.t_member_name = t_member_name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setType_id(int type_id) {
		this.type_id = type_id;
	}

	class ApplyMember implements Serializable {
		public String add_date;
		public String content;
		public int member_id;
		public String member_name;
		public int type;
	}

	/**
	 * One audit step. Its members are shown in list order, and type is not read by the adapter.
	 */
	public class Process implements Serializable {
		List<Member> audit_members = Lists.newArrayList();
		int type;

		@Override
		public String toString() {
			// Each name is followed by a comma, so members "A" and "B" give "A,B," and an empty
			// list gives "".
			StringBuffer sb = new StringBuffer();
			Iterator<Member> iter = audit_members.iterator();
			while (iter.hasNext()) {
				sb.append(iter.next().name + ",");
			}
			return sb.toString();
		}

	}

	/**
	 * Fields are package-private and read directly by the adapter. Status 0, 1 and 2 render as
	 * pending, passed and rejected.
	 */
	class Member implements Serializable {
		int id;
		String name;
		int member_id;
		int status;
	}
}
