/*
 * Carries the choices for meeting settings: meeting forms, reminder kinds, meeting categories and
 * a net-meeting switch value, each read and written through plain accessors. Forms and reminder
 * kinds share the Meeting_type shape of an id and a title, while categories use the richer Type
 * shape.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import java.util.List;

public class MeettingSeettingBean {
	List<Meeting_type> meeting_type;
	/**
	 * Kept as an int rather than a boolean, so any integer is stored; nothing here decides which
	 * values mean on.
	 */
	int net_meeting_on;
	List<Meeting_type> remind_type;
	List<Type> type;
	public List<Meeting_type> getMeeting_type() {
		return meeting_type;
	}
	public int getNet_meeting_on() {
		return net_meeting_on;
	}
	public List<Meeting_type> getRemind_type() {
		return remind_type;
	}
	public List<Type> getType() {
		return type;
	}
	public void setMeeting_type(List<Meeting_type> meeting_type) {
		this.meeting_type = meeting_type;
	}
	public void setNet_meeting_on(int net_meeting_on) {
		this.net_meeting_on = net_meeting_on;
	}
	public void setRemind_type(List<Meeting_type> remind_type) {
		this.remind_type = remind_type;
	}
	public void setType(List<Type> type) {
		this.type = type;
	}
	/**
	 * These are inner, not static, classes, so creating a Meeting_type or Type needs an enclosing
	 * MeettingSeettingBean instance. With package access, only code in this package can name them.
	 */
	class Meeting_type{
		private int id; 
		private String title;
		public int getId() {
			return id;
		}
		public String getTitle() {
			return title;
		}
		public void setId(int id) {
			this.id = id;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		
	}
	
	class Type{
		private int company_id;
		private int is_del;
		private String name;
		private String remark;
		private int tagging;
		private int type_id;
		public int getCompany_id() {
			return company_id;
		}
		public int getIs_del() {
			return is_del;
		}
		public String getName() {
			return name;
		}
		public String getRemark() {
			return remark;
		}
		public int getTagging() {
			return tagging;
		}
		public int getType_id() {
			return type_id;
		}
		public void setCompany_id(int company_id) {
			this.company_id = company_id;
		}
		public void setIs_del(int is_del) {
			this.is_del = is_del;
		}
		public void setName(String name) {
			this.name = name;
		}
		public void setRemark(String remark) {
			this.remark = remark;
		}
		public void setTagging(int tagging) {
			this.tagging = tagging;
		}
		public void setType_id(int type_id) {
			this.type_id = type_id;
		}
		 
		
	}
}
