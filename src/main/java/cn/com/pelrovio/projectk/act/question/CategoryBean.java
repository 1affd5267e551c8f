/*
 * Bean for one question category, pairing a numeric id with a display name, read and written only
 * through its getters and setters.
 */
package cn.com.pelrovio.projectk.act.question;

/**
 * 问题分类
 */
public class CategoryBean {
	private int category_id;
	private String category_name;

	public int getCategory_id() {
		return category_id;
	}

	public String getCategory_name() {
		return category_name;
	}

	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}
}
