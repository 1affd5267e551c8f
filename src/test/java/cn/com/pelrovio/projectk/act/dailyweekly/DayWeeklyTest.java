package cn.com.pelrovio.projectk.act.dailyweekly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.com.pelrovio.projectk.AppTestBase;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.main.MainActivity;
import cn.com.pelrovio.projectk.act.memberselect.ActMemberSelect;
import cn.com.pelrovio.projectk.http.HttpAddress;

public class DayWeeklyTest extends AppTestBase {

	/** The reports module opened from the home grid by the account. */
	private static DayWeeklyAct open(String account, String memberId) throws Exception {
		MainActivity main = home(account);
		openModule(main, memberId, R.string.main_center_dayweekly);
		return Robolectric.buildActivity(DayWeeklyAct.class, awaitStarted(main)).setup().get();
	}

	/** The module opened at a tab, as its menu rows and feed entries open it. */
	private static DayWeeklyAct tab(int subId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DayWeeklyAct.class).putExtra("subId", subId);
		return Robolectric.buildActivity(DayWeeklyAct.class, intent).setup().get();
	}

	private static ListView list(Activity screen) {
		return ((PullToRefreshListView) screen.findViewById(R.id.listview_report)).getRefreshableView();
	}

	/** The subjects that the list shows. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof DayWeekBean) {
				rows.add(((DayWeekBean) list.getAdapter().getItem(i)).getSubject());
			}
		}
		return rows;
	}

	/** A finger down on the row of the subject and up again dx further right (0: a tap). */
	private static void touch(ListView list, String subject, int dx) {
		shadowOf(Looper.getMainLooper()).idle();
		int index = rows(list).indexOf(subject);
		assertTrue(subject + " is listed", index >= 0);
		View row = list.getChildAt(index + 1 - list.getFirstVisiblePosition());
		int y = row.getTop() + row.getHeight() / 2;
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10 + dx, y, 0));
	}

	private static String token(String account) throws Exception {
		return new JSONObject(post(HttpAddress.LOGIN, "email=" + account + "&password=123456")).getJSONObject("data").getString("token");
	}

	/** What the stand-in answers the account. */
	private static JSONObject ask(String account, String url, String form) throws Exception {
		return new JSONObject(post(url, "token=" + token(account) + "&" + form));
	}

	private static String subjects(JSONArray rows) throws Exception {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < rows.length(); i++) {
			out.append(rows.getJSONObject(i).getString("subject")).append('|');
		}
		return out.toString();
	}

	private static final String DAY = java.time.LocalDate.now().toString();

	@Test
	public void theCellOpensMySubordinatesDailyReportsAndAPickedMemberStaysWhilePaging() throws Exception {
		DayWeeklyAct reports = open("zhangsan", "101");
		ListView list = list(reports);
		await("the first page", () -> rows(list).size() == 10);
		assertEquals("李四" + java.time.LocalDate.now().minusDays(1) + "的工作日报", rows(list).get(0));
		assertTrue(rows(list).contains("王五" + java.time.LocalDate.now().minusDays(1) + "的工作日报"));

		reports.findViewById(R.id.title_layout_dayweekly).performClick();
		ListView members = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popmenu_listview);
		int lisi = -1;
		for (int i = 0; i < members.getAdapter().getCount(); i++) {
			lisi = "李四".equals(((SubMemberBean) members.getAdapter().getItem(i)).getMember_name()) ? i : lisi;
		}
		assertEquals("全部 + 2 subordinates", 3, members.getAdapter().getCount());
		members.performItemClick(null, lisi, lisi);
		await("only 李四's reports", () -> rows(list).size() == 10 && rows(list).stream().allMatch(s -> s.startsWith("李四")));
		assertEquals("李四", ((TextView) reports.findViewById(R.id.title_dayweekly)).getText().toString());

		PullToRefreshListView pull = (PullToRefreshListView) reports.findViewById(R.id.listview_report);
		pull.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pull.setRefreshing();
		await("the next page of 李四's", () -> rows(list).size() == 12);
		assertTrue(rows(list).stream().allMatch(s -> s.startsWith("李四")));
	}
}
