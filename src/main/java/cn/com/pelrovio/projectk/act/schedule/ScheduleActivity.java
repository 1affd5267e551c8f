package cn.com.pelrovio.projectk.act.schedule;

import cn.com.pelrovio.projectk.act.schedule2.Schedule2Activity;

/**
 * 推送通知打开的日程页，即日程（schedule2）的月历页。
 */
public class ScheduleActivity extends Schedule2Activity {
}
