/*
 * One course's download record; DownloadListActivity compares state by name with HttpHandler.State
 * and divides progress and fileLength by 1024 to show kb.
 */
package cn.com.bc.pk.sd.bean;

/**
 * 一门课程的课件下载记录（存在本地库里，按课程 id 查找）。
 * state 为 HttpHandler.State 的名称；path 为本地文件的完整路径。
 */
public class VideoCourse {

	/** 本地库的主键 */
	private int id;
	/**
	 * The course the record belongs to; lookups and deletes go by this value, not by id.
	 */
	private int courseId;
	private String title;
	private String url;
	private String path;
	private String state;
	/**
	 * Uses the same unit as fileLength; the list computes its percent as progress*100/fileLength.
	 */
	private long progress;
	private long fileLength;

	public int getCourseId() {
		return courseId;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public long getProgress() {
		return progress;
	}

	public void setProgress(long progress) {
		this.progress = progress;
	}

	public long getFileLength() {
		return fileLength;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}
}
