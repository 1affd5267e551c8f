/*
 * A plain data holder for one list item: an id, an app id, commend, learn and file size counts,
 * and image, member name, time and title strings, each with a getter and setter that does no
 * checks.
 */
package cn.com.pelrovio.projectk.act.main;

public class MessageBean {
	/**
	 * The fields are package-private, so code in this package can read and set them directly
	 * without the accessors.
	 */
	int id;
	int app_id;
	int commend_count;
	int learn_count;
	int file_size;
	public int getApp_id() {
		return app_id;
	}

	public int getCommend_count() {
		return commend_count;
	}

	public String getData_time() {
		return data_time;
	}

	public int getFile_size() {
		return file_size;
	}

	public int getId() {
		return id;
	}

	public String getImages() {
		return images;
	}

	public int getLearn_count() {
		return learn_count;
	}

	public String getMember_name() {
		return member_name;
	}

	public String getTitle() {
		return title;
	}

	String images;
	String member_name;
	String data_time;
	public void setApp_id(int app_id) {
		this.app_id = app_id;
	}

	public void setCommend_count(int commend_count) {
		this.commend_count = commend_count;
	}

	public void setData_time(String data_time) {
		this.data_time = data_time;
	}

	public void setFile_size(int file_size) {
		this.file_size = file_size;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public void setLearn_count(int learn_count) {
		this.learn_count = learn_count;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	String title;
}
