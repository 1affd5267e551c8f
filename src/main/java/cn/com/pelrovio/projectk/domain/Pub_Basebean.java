/*
 * Carries five text values (id, content, desc, time and imageIncon), each with a plain getter and
 * setter and no checks.
 */
package cn.com.pelrovio.projectk.domain;

public class Pub_Basebean {
	/**
	 * Fields have no access modifier, so classes in this package can read or write them without
	 * the accessors.
	 */
	String id;
	String content;
	String desc;
	String time;
	String imageIncon;
	
	public String getContent() {
		return content;
	}
	public String getDesc() {
		return desc;
	}
	public String getId() {
		return id;
	}
	public String getImageIncon() {
		return imageIncon;
	}
	public String getTime() {
		return time;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setImageIncon(String imageIncon) {
		this.imageIncon = imageIncon;
	}
	public void setTime(String time) {
		this.time = time;
	}
	
	
	

}
