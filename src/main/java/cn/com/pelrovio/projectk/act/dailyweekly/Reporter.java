/*
 * Maps one row of the Reporter database table through xUtils @Table and @Column annotations,
 * holding the member id and name as strings and the two type codes as ints, each with a plain
 * getter and setter.
 */
package cn.com.pelrovio.projectk.act.dailyweekly;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "Reporter")
public class Reporter extends EntityBase {

	@Column(column = "member_id")
	private String member_id;
	@Column(column = "member_name")
	public String member_name;
	@Column(column = "member_type")
	private int member_type;
	@Column(column = "report_type")
	private int report_type;

	public String getMember_id() {
		return member_id;
	}

	public String getMember_name() {
		return member_name;
	}

	public int getMember_type() {
		return member_type;
	}

	public int getReport_type() {
		return report_type;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	public void setMember_type(int member_type) {
		this.member_type = member_type;
	}

	public void setReport_type(int report_type) {
		this.report_type = report_type;
	}

}
