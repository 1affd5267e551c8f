/*
 * Holds a project's details parsed from JSON by Gson, which binds each JSON key to the field with
 * exactly the same snake_case name. ProjectDetailActivity parses the "data" string of the detail
 * reply with json2Obj and copies the id, name and documents_id into a ProjectListBean. Group
 * members are parsed into the nested ProjectMember list.
 */
package cn.com.pelrovio.projectk.act.projectmanager;

import com.google.common.collect.Lists;
import com.google.gson.Gson;

import java.util.List;

public class ProjectDetailBean
{
	private int client_level;
	private int project_id;
	private int project_progress;
	/**
	 * Starts as an empty list, so a reply without "group_member" leaves an empty list instead of
	 * null, because Gson runs the default constructor and field initializers before filling the
	 * keys that are present.
	 */
	private List<ProjectMember> group_member = Lists.newArrayList();
	
	
	/**
	 * Creates a new Gson on each call; malformed input raises Gson's unchecked
	 * JsonSyntaxException, not org.json's JSONException.
	 */
	public static ProjectDetailBean json2Obj(String json){
	     Gson gson = new Gson();
	     return gson.fromJson(json, ProjectDetailBean.class);
	   }
	/**
	 * ProjectDetailActivity copies this into ProjectListBean as folder_id.
	 */
	private int documents_id;
	private long end_time;
	private String client_company;
	public String getClient_company() {
		return client_company;
	}
	public String getClient_contact_name() {
		return client_contact_name;
	}
	public int getClient_level() {
		return client_level;
	}
	public String getClient_phone() {
		return client_phone;
	}
	public int getDocuments_id() {
		return documents_id;
	}
	public long getEnd_time() {
		return end_time;
	}
	public List<ProjectMember> getGroup_member() {
		return group_member;
	}
	public int getProject_id() {
		return project_id;
	}
	public String getProject_manager() {
		return project_manager;
	}
	public String getProject_name() {
		return project_name;
	}

	public int getProject_progress() {
		return project_progress;
	}
	public long getStart_time() {
		return start_time;
	}
	public void setClient_company(String client_company) {
		this.client_company = client_company;
	}
	public void setClient_contact_name(String client_contact_name) {
		this.client_contact_name = client_contact_name;
	}
	public void setClient_level(int client_level) {
		this.client_level = client_level;
	}
	public void setClient_phone(String client_phone) {
		this.client_phone = client_phone;
	}
	public void setDocuments_id(int documents_id) {
		this.documents_id = documents_id;
	}
	public void setEnd_time(long end_time) {
		this.end_time = end_time;
	}
	public void setGroup_member(List<ProjectMember> group_member) {
		this.group_member = group_member;
	}
	public void setProject_id(int project_id) {
		this.project_id = project_id;
	}
	public void setProject_manager(String project_manager) {
		this.project_manager = project_manager;
	}
	public void setProject_name(String project_name) {
		this.project_name = project_name;
	}
	
	public void setProject_progress(int project_progress) {
		this.project_progress = project_progress;
	}
	public void setStart_time(long start_time) {
		this.start_time = start_time;
	}
	/**
	 * Declared after the accessors; Gson binds by name, so where a field sits in the class does
	 * not matter.
	 */
	private String client_contact_name;
	private String client_phone;
	private String project_manager;
	private String project_name;
	private long start_time;


	
	 /**
	  * Each element is filled from the "member_name" and "nickname" keys of one group_member
	  * entry.
	  */
	 class ProjectMember
	{
		private String member_name;
		private String nickname;
		public String getMember_name() {
			return member_name;
		}
		public String getNickname() {
			return nickname;
		}
		public void setMember_name(String member_name) {
			this.member_name = member_name;
		}
		public void setNickname(String nickname) {
			this.nickname = nickname;
		}
		
	}
}
