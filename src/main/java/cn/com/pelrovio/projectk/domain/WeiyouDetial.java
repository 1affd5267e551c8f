/*
 * Carries the full field set of one micromail record as fields behind getters and setters: subject
 * and content, next and prev, read and copy flags kept as Strings, and send and copy targets.
 * Targets appear twice, once as String fields such as send_to_ids and once as lists of the nested
 * SubMenber type, and no code here keeps the two forms in step. Setters store the reference they
 * are given and getters hand the same reference back, so a list changed through a getter changes
 * the bean itself.
 */
package cn.com.pelrovio.projectk.domain;

import java.io.Serializable;
import java.util.List;

/**
 * Implements Serializable. The List fields are declared only as the interface, so serializing a
 * bean succeeds only when each assigned list is a serializable implementation.
 */
public class WeiyouDetial implements Serializable {
	/**
	 * Fields have no access modifier, so any class in this package can read or write them directly
	 * without going through the accessors.
	 */
	int member_id;
	String next;
	String prev;
	/**
	 * The replyType accessors sit above the field's declaration; Java lets a method use a field
	 * declared later in the class body.
	 */
	public int getReplyType() {
		return replyType;
	}
	public void setReplyType(int replyType) {
		this.replyType = replyType;
	}
	String subject;
	String content;
	String cc_ids;
	String micromail_id;
	String is_cc;
	String create_time;
	String is_read;
	String send_group_ids;
	String send_department_ids;
	String create_datetime;
	/**
	 * Only weiyouType (0) and replyType (10000) have explicit initializers; every other field
	 * starts as null, or 0 for member_id.
	 */
	int weiyouType=0;
	int replyType=10000;
	String send_to_ids;
	String sends;
	String cc_department_ids;
	String cc_group_ids;
	String ccs;
	String mail_type;
	/**
	 * Every SubMenber list starts null and stays null until a setter or same-package code assigns
	 * one, so callers must check for null before iterating.
	 */
	List<SubMenber> files;
	List<SubMenber> send_to_members;
	List<SubMenber> cc_members;
	List<SubMenber> send_groups;
	List<SubMenber> send_departments;
	List<SubMenber> cc_groups;
	List<SubMenber> cc_departments;
	String send_name;
	public String getCc_department_ids() {
		return cc_department_ids;
	}
	public List<SubMenber> getCc_departments() {
		return cc_departments;
	}
	public String getCc_group_ids() {
		return cc_group_ids;
	}
	public List<SubMenber> getCc_groups() {
		return cc_groups;
	}
	public String getCc_ids() {
		return cc_ids;
	}
	public List<SubMenber> getCc_members() {
		return cc_members;
	}
	public String getCcs() {
		return ccs;
	}
	public String getContent() {
		return content;
	}
	public String getCreate_datetime() {
		return create_datetime;
	}
	public String getCreate_time() {
		return create_time;
	}
	public List<SubMenber> getFiles() {
		return files;
	}
	public String getIs_cc() {
		return is_cc;
	}
	public String getIs_read() {
		return is_read;
	}
	public String getMail_type() {
		return mail_type;
	}
	public int getMember_id() {
		return member_id;
	}
	public String getMicromail_id() {
		return micromail_id;
	}
	public String getNext() {
		return next;
	}
	public String getPrev() {
		return prev;
	}
	public String getSend_department_ids() {
		return send_department_ids;
	}
	public List<SubMenber> getSend_departments() {
		return send_departments;
	}
	public String getSend_group_ids() {
		return send_group_ids;
	}
	public List<SubMenber> getSend_groups() {
		return send_groups;
	}
	public String getSend_name() {
		return send_name;
	}
	public String getSend_to_ids() {
		return send_to_ids;
	}
	public List<SubMenber> getSend_to_members() {
		return send_to_members;
	}
	public String getSends() {
		return sends;
	}
	public String getSubject() {
		return subject;
	}
	public void setCc_department_ids(String cc_department_ids) {
		this.cc_department_ids = cc_department_ids;
	}
	public void setCc_departments(List<SubMenber> cc_departments) {
		this.cc_departments = cc_departments;
	}
	public void setCc_group_ids(String cc_group_ids) {
		this.cc_group_ids = cc_group_ids;
	}
	public void setCc_groups(List<SubMenber> cc_groups) {
		this.cc_groups = cc_groups;
	}
	public void setCc_ids(String cc_ids) {
		this.cc_ids = cc_ids;
	}
	public void setCc_members(List<SubMenber> cc_members) {
		this.cc_members = cc_members;
	}
	public void setCcs(String ccs) {
		this.ccs = ccs;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setCreate_datetime(String create_datetime) {
		this.create_datetime = create_datetime;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public void setFiles(List<SubMenber> files) {
		this.files = files;
	}
	public void setIs_cc(String is_cc) {
		this.is_cc = is_cc;
	}
	public void setIs_read(String is_read) {
		this.is_read = is_read;
	}
	public void setMail_type(String mail_type) {
		this.mail_type = mail_type;
	}
	public void setMember_id(int member_id) {
		this.member_id = member_id;
	}
	public void setMicromail_id(String micromail_id) {
		this.micromail_id = micromail_id;
	}
	public void setNext(String next) {
		this.next = next;
	}
	public void setPrev(String prev) {
		this.prev = prev;
	}
	public void setSend_department_ids(String send_department_ids) {
		this.send_department_ids = send_department_ids;
	}
	public void setSend_departments(List<SubMenber> send_departments) {
		this.send_departments = send_departments;
	}
	public void setSend_group_ids(String send_group_ids) {
		this.send_group_ids = send_group_ids;
	}
	public void setSend_groups(List<SubMenber> send_groups) {
		this.send_groups = send_groups;
	}
	public void setSend_name(String send_name) {
		this.send_name = send_name;
	}
	public void setSend_to_ids(String send_to_ids) {
		this.send_to_ids = send_to_ids;
	}
	public void setSend_to_members(List<SubMenber> send_to_members) {
		this.send_to_members = send_to_members;
	}
	public void setSends(String sends) {
		this.sends = sends;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public int getWeiyouType() {
		return weiyouType;
	}
	public void setWeiyouType(int weiyouType) {
		this.weiyouType = weiyouType;
	}
	
	/**
	 * Non-static inner class: each instance is tied to an enclosing WeiyouDetial, so creating one
	 * needs an outer instance (outer.new SubMenber()), and serializing a SubMenber also writes
	 * that outer bean.
	 */
	public class SubMenber implements Serializable{
		String id;
		String name;
		String file_name;
		/**
		 * Primitive boolean that is false until setDoc runs; its accessors use the JavaBeans
		 * boolean form isDoc() and setDoc() instead of getIsDoc().
		 */
		boolean isDoc;
		
		public String getFile_name() {
			return file_name;
		}
		public String getId() {
			return id;
		}
		public String getName() {
			return name;
		}
		public boolean isDoc() {
			return isDoc;
		}
		public void setDoc(boolean isDoc) {
			this.isDoc = isDoc;
		}
		public void setFile_name(String file_name) {
			this.file_name = file_name;
		}
		public void setId(String id) {
			this.id = id;
		}
		public void setName(String name) {
			this.name = name;
		}
	}
}
