/*
 * Holds every field of an unsent report draft so the write page can be refilled; package-private
 * fields, read and written directly, with no behaviour.
 */
package cn.com.pelrovio.projectk.act.dailyweekly;

import com.example.androidwidgetlibrary.sortlistview.SortModel;

import java.util.HashSet;
import java.util.List;

/**
 * 未发送的报告草稿(写报告页返回时保存在内存中)
 */
class CacheReportBean {
	int report_type;
	HashSet<SortModel> sendList;
	HashSet<SortModel> copyList;
	String start_date;
	String report_date;
	String title;
	String help;
	String department_name;
	String position_name;
	List<WorkEnevt> curList;
	List<WorkEnevt> nextList;
}
