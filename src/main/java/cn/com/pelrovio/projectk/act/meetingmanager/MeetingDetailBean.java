/*
 * Holds one meeting's detail record as plain fields whose names match the server's JSON keys, so
 * Gson can fill it by reflection from the data object of the detail reply. The editor can also
 * receive a whole instance as a Serializable intent extra. The editor reads timing, people, type,
 * project, remind, room and loop fields from it. The nested Receipt, Summary and Document types
 * hold feedback entries, minutes and attached files. Accessors only get and set fields, with no
 * checks or copying, so a list returned is the same object held inside.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import cn.com.pelrovio.projectk.act.meetingroom.MeetingDetail;

import java.io.Serializable;
import java.util.List;

public class MeetingDetailBean implements Serializable {
	private int can_receipt;
	private long create_time;
	/**
	 * Nested member objects may be absent from the JSON and then stay null; the editor checks
	 * emcee_info and noter_info before reading them.
	 */
	private MeetingListItemBean.Members_info emcee_info;
	private int emcee_id;
	private String end_date;
	private String end_time;
	/**
	 * end_timetamp and start_timetamp are in seconds; the editor multiplies them by 1000 before
	 * formatting, so 90 becomes 90000 ms.
	 */
	private long end_timetamp;
	private int is_creator;
	private int is_del;
	private int is_draft;
	private int is_noter;
	private long last_delay_time;
	private String meeting_address;
	private String meeting_code;
	/**
	 * The editor copies meeting_id into its own id after loading, and that nonzero id marks the
	 * screen as editing an existing meeting.
	 */
	private int meeting_id;
	/**
	 * A separate text form of the members; the editor builds its member list only from
	 * meeting_members_info.
	 */
	private String meeting_members;
	private int meeting_room_id;
	/**
	 * The editor passes this id to setMeettingJoinWayID and shows meeting_type_name as its label.
	 */
	private int meeting_type;
	private int member_id;
	private MeetingListItemBean.Members_info member_info;
	private String project;
	private int project_id;
	private int receipt_id;
	private int receipt_status;
	/**
	 * Kept as text, but the editor runs Integer.parseInt on it, so when a bean is loaded there it
	 * has to hold a decimal integer such as "30".
	 */
	private String remind;
	private String remind_name;
	private String start_date;
	private String start_time;
	private long start_timetamp;
	/**
	 * Independent of meeting_status; each has its own key and accessors.
	 */
	private int status;
	private String title;
	private int type_id;
	private String type_name;
	private int type_tagging;
	private String content;
	private int company_id;
	private long cancel_time;
	private Summary summary;
	private int noter_id;
	private MeetingListItemBean.Members_info noter_info;
	/**
	 * Describes repetition; the editor treats a null loop or an empty loop_type as no repetition
	 * and otherwise hands this same object to the activity helper.
	 */
	private MeetingDetail.Loop meeting_loop;
	private String  meeting_type_name;
	
	 /**
	  * The editor adds each entry, in list order, to the activity's member list.
	  */
	 private List<MeetingListItemBean.Members_info> meeting_members_info;//全部与会人员信息 
	 private List<Receipt> receipts;//反馈列表 
	 private List<Document> documents;//文档列表 
	 private int meeting_status;
	 
	 
	 /**
	  * Static and Serializable; Gson fills it from the keys receipt_content, receipt_status and
	  * receiver_info, and getAudit_info and setAudit_info read and write receiver_info without
	  * changing that key.
	  */
	 static class Receipt implements Serializable{

		    String receipt_content ;
		   int  receipt_status;
		  MeetingListItemBean.Members_info receiver_info  ;
			public MeetingListItemBean.Members_info getAudit_info() {
				return receiver_info;
			}
			public String getReceipt_content() {
				return receipt_content;
			}
			public int getReceipt_status() {
				return receipt_status;
			}
			public void setAudit_info(MeetingListItemBean.Members_info receiverInfo) {
				receiver_info = receiverInfo;
			}
			public void setReceipt_content(String receiptContent) {
				receipt_content = receiptContent;
			}
			public void setReceipt_status(int receiptStatus) {
				receipt_status = receiptStatus;
			}
	 }
	 
	 /**
	  * Minutes of the meeting, carrying its own list of the same Document type used for the
	  * meeting-level documents.
	  */
	 class Summary {
		public String content;
		public int summary_id;
		private List<Document> documents;
		public String getContent() {
			return content;
		}
		public int getSummary_id() {
			return summary_id;
		}
		public List<Document> getDocuments() {
			return documents;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public void setSummary_id(int summaryId) {
			summary_id = summaryId;
		}
		public void setDocuments(List<Document> documents) {
			this.documents = documents;
		}
		 
	 }
	 /**
	  * One attached file; each field is filled from the JSON key of the same name, and size is a
	  * long so large values do not overflow an int.
	  */
	 class Document {
		private int document_id;
		private String name;
		private long size;
		private String path;
		private int view;
		private int permission;
		public int getDocument_id() {
			return document_id;
		}
		public  String getName() {
			return name;
		}
		public  long getSize() {
			return size;
		}
		public  String getPath() {
			return path;
		}
		public int getView() {
			return view;
		}
		public int getPermission() {
			return permission;
		}
		public void setDocument_id(int documentId) {
			document_id = documentId;
		}
		public void setName(String name) {
			this.name = name;
		}
		public void setSize(long size) {
			this.size = size;
		}
		public void setPath(String path) {
			this.path = path;
		}
		public void setView(int view) {
			this.view = view;
		}
		public void setPermission(int permission) {
			this.permission = permission;
		}
		 
	 }
	public int getCan_receipt() {
		return can_receipt;
	}
	public long getCancel_time() {
		return cancel_time;
	}
	public int getCompany_id() {
		return company_id;
	}
	public String getContent() {
		return content;
	}
	public long getCreate_time() {
		return create_time;
	}
	/**
	 * Returns the held list itself, so changes made by a caller show up in this bean.
	 */
	public List<Document> getDocuments() {
		return documents;
	}
	public int getEmcee_id() {
		return emcee_id;
	}
	public MeetingListItemBean.Members_info getEmcee_info() {
		return emcee_info;
	}
	public String getEnd_date() {
		return end_date;
	}
	public String getEnd_time() {
		return end_time;
	}
	public long getEnd_timetamp() {
		return end_timetamp;
	}
	public int getIs_creator() {
		return is_creator;
	}
	public int getIs_del() {
		return is_del;
	}
	public int getIs_draft() {
		return is_draft;
	}
	public int getIs_noter() {
		return is_noter;
	}
	public long getLast_delay_time() {
		return last_delay_time;
	}
	public String getMeeting_address() {
		return meeting_address;
	}
	public String getMeeting_code() {
		return meeting_code;
	}
	public int getMeeting_id() {
		return meeting_id;
	}
	/**
	 * The editor passes the returned object straight to setLoop, so both sides share one loop
	 * instance.
	 */
	public MeetingDetail.Loop getMeeting_loop() {
		return meeting_loop;
	}
	public String getMeeting_members() {
		return meeting_members;
	}
	public List<MeetingListItemBean.Members_info> getMeeting_members_info() {
		return meeting_members_info;
	}
	public int getMeeting_room_id() {
		return meeting_room_id;
	}
	public int getMeeting_status() {
		return meeting_status;
	}
	public int getMeeting_type() {
		return meeting_type;
	}
	public String getMeeting_type_name() {
		return this.meeting_type_name;
	}
	public int getMember_id() {
		return member_id;
	}
	public MeetingListItemBean.Members_info getMember_info() {
		return member_info;
	}
	public int getNoter_id() {
		return noter_id;
	}
	public MeetingListItemBean.Members_info getNoter_info() {
		return noter_info;
	}
	public String getProject() {
		return project;
	}
	public int getProject_id() {
		return project_id;
	}
	public int getReceipt_id() {
		return receipt_id;
	}
	public int getReceipt_status() {
		return receipt_status;
	}
	public List<Receipt> getReceipts() {
		return receipts;
	}
	/**
	 * Text form of the remind setting; see the rule on the remind field.
	 */
	public String getRemind() {
		return remind;
	}
	public String getRemind_name() {
		return remind_name;
	}
	public String getStart_date() {
		return start_date;
	}
	public String getStart_time() {
		return start_time;
	}
	public long getStart_timetamp() {
		return start_timetamp;
	}
	public int getStatus() {
		return status;
	}
	public Summary getSummary() {
		return summary;
	}
	public String getTitle() {
		return title;
	}
	public int getType_id() {
		return type_id;
	}
	public String getType_name() {
		return type_name;
	}
	public int getType_tagging() {
		return type_tagging;
	}
	public void setCan_receipt(int canReceipt) {
		can_receipt = canReceipt;
	}
	public void setCancel_time(long cancelTime) {
		cancel_time = cancelTime;
	}
	public void setCompany_id(int companyId) {
		company_id = companyId;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setCreate_time(long createTime) {
		create_time = createTime;
	}
	public void setDocuments(List<Document> documents) {
		this.documents = documents;
	}
	public void setEmcee_id(int emceeId) {
		emcee_id = emceeId;
	}
	public void setEmcee_info(MeetingListItemBean.Members_info emceeInfo) {
		emcee_info = emceeInfo;
	}
	public void setEnd_date(String endDate) {
		end_date = endDate;
	}
	public void setEnd_time(String endTime) {
		end_time = endTime;
	}
	public void setEnd_timetamp(long endTimetamp) {
		end_timetamp = endTimetamp;
	}
	public void setIs_creator(int isCreator) {
		is_creator = isCreator;
	}
	public void setIs_del(int isDel) {
		is_del = isDel;
	}
	public void setIs_draft(int isDraft) {
		is_draft = isDraft;
	}
	public void setIs_noter(int isNoter) {
		is_noter = isNoter;
	}
	public void setLast_delay_time(long lastDelayTime) {
		last_delay_time = lastDelayTime;
	}
	public void setMeeting_address(String meetingAddress) {
		meeting_address = meetingAddress;
	}
	public void setMeeting_code(String meetingCode) {
		meeting_code = meetingCode;
	}
	public void setMeeting_id(int meetingId) {
		meeting_id = meetingId;
	}
	public void setMeeting_loop(MeetingDetail.Loop meetingLoop) {
		meeting_loop = meetingLoop;
	}
	public void setMeeting_members(String meetingMembers) {
		meeting_members = meetingMembers;
	}
	public void setMeeting_members_info(
			List<MeetingListItemBean.Members_info> meetingMembersInfo) {
		meeting_members_info = meetingMembersInfo;
	}
	public void setMeeting_room_id(int meetingRoomId) {
		meeting_room_id = meetingRoomId;
	}
	/**
	 * Writes meeting_status, not status, even though its parameter is named status.
	 */
	public void setMeeting_status(int status) {
		this.meeting_status = status;
	}
	public void setMeeting_type(int meetingType) {
		meeting_type = meetingType;
	}
	public void setMeeting_type_name(String meetingTypeName) {
		this.meeting_type_name = meetingTypeName;
	}
	public void setMember_id(int memberId) {
		member_id = memberId;
	}
	public void setMember_info(MeetingListItemBean.Members_info memberInfo) {
		member_info = memberInfo;
	}
	public void setNoter_id(int noterId) {
		noter_id = noterId;
	}
	public void setNoter_info(MeetingListItemBean.Members_info noterInfo) {
		noter_info = noterInfo;
	}
	public void setProject(String project) {
		this.project = project;
	}
	public void setProject_id(int projectId) {
		project_id = projectId;
	}
	public void setReceipt_id(int receiptId) {
		receipt_id = receiptId;
	}
	public void setReceipt_status(int receiptStatus) {
		receipt_status = receiptStatus;
	}
	/**
	 * Stores the given list reference without copying it.
	 */
	public void setReceipts(List<Receipt> receipts) {
		this.receipts = receipts;
	}
	public void setRemind(String remind) {
		this.remind = remind;
	}
	public void setRemind_name(String remindName) {
		remind_name = remindName;
	}
	public void setStart_date(String startDate) {
		start_date = startDate;
	}
	public void setStart_time(String startTime) {
		start_time = startTime;
	}
	public void setStart_timetamp(long startTimetamp) {
		start_timetamp = startTimetamp;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setSummary(Summary summary) {
		this.summary = summary;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setType_id(int typeId) {
		type_id = typeId;
	}
	public void setType_name(String typeName) {
		type_name = typeName;
	}
	public void setType_tagging(int typeTagging) {
		type_tagging = typeTagging;
	}

	 
}
