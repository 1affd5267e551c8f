/*
 * Models a push payload: two int ids plus a nested Message holding the event's many ids, names,
 * dates and a target location. json2Obj builds an instance from JSON with Gson, and equals and
 * hashCode let payloads be compared or deduplicated. Outer equality depends on app_id, sub_id and
 * Message equality, and Message compares only sixteen of its thirty-four fields, so two payloads
 * that differ only in, say, type, tab or the target coordinates count as equal. Both hashCode
 * methods read mutable fields, so an instance should not be changed while it sits in a hash-based
 * collection.
 */
package cn.com.pelrovio.projectk.domain;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;

public class PushNotification implements Serializable {

	/**
	 * Both ints default to 0 and both take part in equals and hashCode.
	 */
	private int app_id;
	private int sub_id;
	/**
	 * Starts as an empty Message rather than null; Gson runs the no-argument constructor first, so
	 * JSON without a message key keeps this empty object.
	 */
	private Message message =new Message();
	
	/**
	 * Parses a whole JSON object into a new instance; keys matching no field are ignored,
	 * malformed JSON makes Gson throw JsonSyntaxException, and a null string gives null.
	 */
	public static PushNotification json2Obj(String json){
		return new Gson().fromJson(json, new TypeToken<PushNotification>() {
		}.getType());
	}
		
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses getClass rather than instanceof, so a subclass instance is never equal to a plain
		// PushNotification.
		if (getClass() != obj.getClass())
			return false;
		PushNotification other = (PushNotification) obj;
		if (app_id != other.app_id)
			return false;
		// Null-safe comparison: two null messages match, one null and one not do not, otherwise
		// Message.equals decides.
		if (message == null) {
			if (other.message != null)
				return false;
		} else if (!message.equals(other.message))
			return false;
		if (sub_id != other.sub_id)
			return false;
		return true;
	}

	public int getApp_id() {
		return app_id;
	}

	/**
	 * Returns the live object, so setters called on it change this payload's equality and hash.
	 */
	public Message getMessage() {
		return message;
	}

	public int getSub_id() {
		return sub_id;
	}

	@Override
	public int hashCode() {
		// Folds the same three fields equals checks, so equal objects share a hash. Example:
		// app_id 2, null message, sub_id 5 gives 31 times 1 plus 2 = 33, then 33 times 31 plus 0 =
		// 1023, then 1023 times 31 plus 5 = 31718.
		final int prime = 31;
		int result = 1;
		result = prime * result + app_id;
		result = prime * result + ((message == null) ? 0 : message.hashCode());
		result = prime * result + sub_id;
		return result;
	}

	public void setApp_id(int app_id) {
		this.app_id = app_id;
	}

	/**
	 * Accepts null; equals and hashCode handle a null message, but getMessage callers then get
	 * null instead of the default empty object.
	 */
	public void setMessage(Message message) {
		this.message = message;
	}

	public void setSub_id(int sub_id) {
		this.sub_id = sub_id;
	}

	/**
	 * Non-static inner class, so each Message is tied to an enclosing PushNotification. Creating
	 * one elsewhere needs outer.new Message(), and serializing a Message with Java serialization
	 * also writes that enclosing instance.
	 */
	public class Message implements Serializable {
		/**
		 * Id fields here are ints that default to 0 when not set or absent from the JSON; nothing
		 * marks 0 as missing.
		 */
		private int action_id;
		private String add_date;
		private int announce_id;
		private String checking_unusual_apply_date;
		private String content;
		private String create_member_name;
		private int documents_id;
		private String documents_name;
		private String end_date;
		private String from_member_id;
		private String group_name;
		private int ichat_id;
		private int is_folder;
		private String leave_member_name;
		private String leave_name;
		private int meeting_id;
		private int member_id;
		private String member_name;
		private int micromail_inbox_id;
		private int micromail_outbox_id;
		private int reply_id;
		private int report_id;
		private String send_date;
		private String send_member_name;
		private int tab;
		private String target_address;
		private String target_finish_time;
		/**
		 * Latitude and longitude are doubles that default to 0.0 when absent, so a zero pair
		 * cannot be told apart from an unset location here.
		 */
		private double target_latitude;
		private double target_longitude;
		private int task_id;
		private String title;
		private int todolist_id;
		private int type;
		private int wage_id;

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Message other = (Message) obj;
			if (action_id != other.action_id)
				return false;
			if (documents_id != other.documents_id)
				return false;
			if (ichat_id != other.ichat_id)
				return false;
			if (todolist_id != other.todolist_id)
				return false;
			// Each string check follows one pattern: both null match, a single null does not,
			// otherwise String.equals decides.
			if (leave_name == null) {
				if (other.leave_name != null)
					return false;
			} else if (!leave_name.equals(other.leave_name))
				return false;
			if (member_id != other.member_id)
				return false;
			if (micromail_inbox_id != other.micromail_inbox_id)
				return false;
			if (micromail_outbox_id != other.micromail_outbox_id)
				return false;
			if (reply_id != other.reply_id)
				return false;
			// Goes through the getter, which returns the same field, so the result matches a
			// direct field comparison.
			if (announce_id != other.getAnnounce_id())
				return false;
			if (title == null) {
				if (other.title != null)
					return false;
			} else if (!title.equals(other.title))
				return false;
			
			if (content == null) {
				if (other.content != null)
					return false;
			} else if (!content.equals(other.content))
				return false;
			if (from_member_id == null) {
				if (other.from_member_id != null)
					return false;
			} else if (!from_member_id.equals(other.from_member_id))
				return false;
			if (send_date == null) {
				if (other.send_date != null)
					return false;
			} else if (!send_date.equals(other.send_date))
				return false;
			if (wage_id != other.wage_id)
				return false;
			if (meeting_id != other.meeting_id)
				return false;
			return true;
		}

		public int getAction_id() {
			return action_id;
		}

		public String getAdd_date() {
			return add_date;
		}

		public int getAnnounce_id() {
			return announce_id;
		}

		public String getChecking_unusual_apply_date() {
			return checking_unusual_apply_date;
		}

		public String getContent() {
			return content;
		}

		public String getCreate_member_name() {
			return create_member_name;
		}

		public int getDocuments_id() {
			return documents_id;
		}

		public String getDocuments_name() {
			return documents_name;
		}

		public String getEnd_date() {
			return end_date;
		}

		public String getFrom_member_id() {
			return from_member_id;
		}

		public String getGroup_name() {
			return group_name;
		}

		public int getIchat_id() {
			return ichat_id;
		}

		public int getIs_folder() {
			return is_folder;
		}

		public String getLeave_member_name() {
			return leave_member_name;
		}

		public String getLeave_name() {
			return leave_name;
		}

		public int getMeeting_id() {
			return meeting_id;
		}

		public int getMember_id() {
			return member_id;
		}

		public String getMember_name() {
			return member_name;
		}

		public int getMicromail_inbox_id() {
			return micromail_inbox_id;
		}

		public int getMicromail_outbox_id() {
			return micromail_outbox_id;
		}

		public int getReply_id() {
			return reply_id;
		}

		public int getReport_id() {
			return report_id;
		}

		public String getSend_date() {
			return send_date;
		}

		public String getSend_member_name() {
			return send_member_name;
		}

		public int getTab() {
			return tab;
		}

		public String getTarget_address() {
			return target_address;
		}

		public String getTarget_finish_time() {
			return target_finish_time;
		}

		public double getTarget_latitude() {
			return target_latitude;
		}

		public double getTarget_longitude() {
			return target_longitude;
		}

		public int getTask_id() {
			return task_id;
		}

		public String getTitle() {
			return title;
		}

		public int getTodolist_id() {
			return todolist_id;
		}

		public int getType() {
			return type;
		}

		public int getWage_id() {
			return wage_id;
		}

		/**
		 * Combines exactly the sixteen fields equals compares, in a different order, which changes
		 * only the hash value and not its agreement with equals; the int arithmetic may overflow
		 * and wrap, which is allowed for a hash.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + action_id;
			result = prime * result + announce_id;
			result = prime * result + documents_id;
			result = prime * result + ichat_id;
			result = prime * result + todolist_id;
			result = prime * result
					+ ((leave_name == null) ? 0 : leave_name.hashCode());
			result = prime * result + member_id;
			result = prime * result + micromail_inbox_id;
			result = prime * result + micromail_outbox_id;
			result = prime * result + reply_id;
			result = prime * result + ((title == null) ? 0 : title.hashCode());
			result = prime * result
					+ ((content == null) ? 0 : content.hashCode());
			result = prime * result
					+ ((from_member_id == null) ? 0 : from_member_id.hashCode());
			result = prime * result
					+ ((send_date == null) ? 0 : send_date.hashCode());
			result = prime * result + wage_id;
			result = prime * result + meeting_id;
			return result;
		}

		public void setAction_id(int action_id) {
			this.action_id = action_id;
		}

		public void setAdd_date(String add_date) {
			this.add_date = add_date;
		}

		public void setAnnounce_id(int announce_id) {
			this.announce_id = announce_id;
		}

		public void setChecking_unusual_apply_date(
				String checking_unusual_apply_date) {
			this.checking_unusual_apply_date = checking_unusual_apply_date;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public void setCreate_member_name(String create_member_name) {
			this.create_member_name = create_member_name;
		}

		public void setDocuments_id(int documents_id) {
			this.documents_id = documents_id;
		}

		public void setDocuments_name(String documents_name) {
			this.documents_name = documents_name;
		}

		public void setEnd_date(String end_date) {
			this.end_date = end_date;
		}

		public void setFrom_member_id(String from_member_id) {
			this.from_member_id = from_member_id;
		}

		public void setGroup_name(String group_name) {
			this.group_name = group_name;
		}

		public void setIchat_id(int ichat_id) {
			this.ichat_id = ichat_id;
		}

		public void setIs_folder(int is_folder) {
			this.is_folder = is_folder;
		}

		public void setLeave_member_name(String leave_member_name) {
			this.leave_member_name = leave_member_name;
		}

		public void setLeave_name(String leave_name) {
			this.leave_name = leave_name;
		}

		public void setMeeting_id(int meeting_id) {
			this.meeting_id = meeting_id;
		}

		public void setMember_id(int member_id) {
			this.member_id = member_id;
		}

		public void setMember_name(String member_name) {
			this.member_name = member_name;
		}

		public void setMicromail_inbox_id(int micromail_inbox_id) {
			this.micromail_inbox_id = micromail_inbox_id;
		}

		public void setMicromail_outbox_id(int micromail_outbox_id) {
			this.micromail_outbox_id = micromail_outbox_id;
		}

		public void setReply_id(int reply_id) {
			this.reply_id = reply_id;
		}

		public void setReport_id(int report_id) {
			this.report_id = report_id;
		}

		public void setSend_date(String send_date) {
			this.send_date = send_date;
		}

		public void setSend_member_name(String send_member_name) {
			this.send_member_name = send_member_name;
		}

		public void setTab(int tab) {
			this.tab = tab;
		}

		public void setTarget_address(String target_address) {
			this.target_address = target_address;
		}

		public void setTarget_finish_time(String target_finish_time) {
			this.target_finish_time = target_finish_time;
		}

		public void setTarget_latitude(double target_latitude) {
			this.target_latitude = target_latitude;
		}

		public void setTarget_longitude(double target_longitude) {
			this.target_longitude = target_longitude;
		}

		public void setTask_id(int task_id) {
			this.task_id = task_id;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setTodolist_id(int todolist_id) {
			this.todolist_id = todolist_id;
		}

		public void setType(int type) {
			this.type = type;
		}

		public void setWage_id(int wage_id) {
			this.wage_id = wage_id;
		}
	}
}
