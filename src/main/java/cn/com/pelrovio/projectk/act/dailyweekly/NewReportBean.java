/*
 * Package-private data holder for one report: its type, two dates, recipients and copy recipients
 * with their names, and content as JSON.
 */
package cn.com.pelrovio.projectk.act.dailyweekly;

/**
 * 提交给 HA.REPORT_WRITE 的报告
 */
class NewReportBean {
	int report_type;
	String start_date;
	String report_date;
	String send_to;
	String send_to_name;
	String send_cc;
	String send_cc_name;
	String content_json;
}
