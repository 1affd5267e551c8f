/*
 * Row of the report list, built from a JSON array by str2List; it is Serializable, so it can be
 * put into a Bundle or Intent.
 */
package cn.com.pelrovio.projectk.act.dailyweekly;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

/**
 * 报告列表的一行(HA.REPORT 的 data)。报告详情的附件也用它: subject 为文件名, member_names 为下载地址。
 */
public class DayWeekBean implements Serializable {

	private int report_id;
	private String subject;
	private String member_names;
	/** 列表中这一行是否显示删除按钮, 只在本地使用 */
	private transient boolean canDel;

	/**
	 * Expects a JSON array; a JSON object makes Gson throw JsonSyntaxException.
	 */
	public static List<DayWeekBean> str2List(String json) {
		Gson gson = new Gson();
		return gson.fromJson(json,
				new TypeToken<List<DayWeekBean>>() {
				}.getType());
	}

	public int getReport_id() {
		return report_id;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getMember_names() {
		return member_names;
	}

	public void setMember_names(String member_names) {
		this.member_names = member_names;
	}

	/**
	 * canDel is transient, so both Gson parsing and Java deserialization leave it false until
	 * setCanDel is called.
	 */
	public boolean isCanDel() {
		return canDel;
	}

	public void setCanDel(boolean canDel) {
		this.canDel = canDel;
	}
}
