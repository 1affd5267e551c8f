/*
 * Data holder for one item in the course-detail grid; the grey-out flag is an int rather than a
 * boolean and has a setter only.
 */
package cn.com.bc.pk.sd.bean;

/**
 * 课程详情页下方格子里的一项：图标、文字，以及是否置灰（1 为置灰）。
 */
public class CourseDetailAction {

	private String text;
	/**
	 * Drawable resource id used for the item's icon.
	 */
	private int resourcesID;
	private int isClickable;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getResourcesID() {
		return resourcesID;
	}

	public void setResourcesID(int resourcesID) {
		this.resourcesID = resourcesID;
	}

	public void setIsClickable(int isClickable) {
		this.isClickable = isClickable;
	}
}
