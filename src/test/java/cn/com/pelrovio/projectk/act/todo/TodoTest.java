package cn.com.pelrovio.projectk.act.todo;

import static cn.com.pelrovio.projectk.act.projectmanager.ProjectTest.awaitRow;
import static cn.com.pelrovio.projectk.act.projectmanager.ProjectTest.data;
import static cn.com.pelrovio.projectk.act.projectmanager.ProjectTest.idle;
import static cn.com.pelrovio.projectk.act.projectmanager.ProjectTest.module;
import static cn.com.pelrovio.projectk.act.projectmanager.ProjectTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.com.pelrovio.projectk.AppTestBase;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.http.HttpAddress;

public class TodoTest extends AppTestBase {

	private ToDoListAct todo() throws Exception {
		// Opens the module as account zhangsan and blocks until the row 给客户回电话 is listed, so every
		// test starts from a loaded mListView and mListdata.
		ToDoListAct act = module("zhangsan", "101", R.string.main_center_todo, ToDoListAct.class);
		awaitRow(act.mListView, "给客户回电话");
		return act;
	}

	/** The member's to-do of that content as the stand-in holds it, or null. */
	private static JSONObject held(ToDoListAct act, String content) throws Exception {
		// The status=-1 query is the one whose length the first test equates with the whole list,
		// finished items included. So a completed to-do is still found here, and null means it was
		// deleted or never sent.
		JSONArray all = new JSONArray(data(act, HttpAddress.TODOLIST, "status=-1"));
		for (int i = 0; i < all.length(); i++) {
			// Matching is by exact content and the first hit wins, so two to-dos with the same
			// text cannot be told apart.
			if (content.equals(all.getJSONObject(i).getString("content"))) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	/** The laid-out row view of the to-do of that content. */
	private static View rowView(ToDoListAct act, String content) {
		// A ListView creates no child views until it is laid out; the tall frame gives rows
		// further down children too.
		act.mListView.layout(0, 0, 320, 2000);
		for (int i = 0; i < act.mListdata.size(); i++) {
			if (content.equals(act.mListdata.get(i).getContent())) {
				// getChildAt counts from the first visible row, so the data index is shifted: data
				// index 3 with the list scrolled to position 1 is child 2.
				return act.mListView.getChildAt(i - act.mListView.getFirstVisiblePosition());
			}
		}
		// Reached only when no item in mListdata has that content.
		throw new AssertionError(content + " is not listed");
	}

	/** A finger put down at fromX on the row, moved to toX (and down by dy), and lifted. */
	private static void swipe(ToDoListAct act, String content, float fromX, float toX, float dy) {
		ListView list = act.mListView;
		View row = rowView(act, content);
		// The gesture runs along the row's vertical middle, so a purely horizontal swipe stays on
		// that row.
		float y = row.getTop() + row.getHeight() / 2f;
		long t = 0;
		// Times start at 0 and rise 10 ms per move, so the lift comes at 110 ms. The moves
		// interpolate linearly: from 100 to 300 they land at 120, 140 and so on up to 300.
		list.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int step = 1; step <= 10; step++) {
			t += 10;
			list.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 10, y + dy * step / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(0, t + 10, MotionEvent.ACTION_UP, toX, y + dy, 0));
		// 500 ms of main-looper time lets callbacks and animations started by the gesture finish
		// before the caller inspects the list.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static String order(ToDoListAct act) {
		// Joins the contents in list order, each followed by a comma (for example a,b,c,), so two
		// orders compare as plain strings.
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < act.mListdata.size(); i++) {
			s.append(act.mListdata.get(i).getContent()).append(',');
		}
		return s.toString();
	}

	@Test
	public void theListShowsTheMembersToDosAndFinishedOnesGreyed() throws Exception {
		ToDoListAct act = todo();
		// Every to-do the backend returns must be a row, finished ones included.
		assertEquals(new JSONArray(data(act, HttpAddress.TODOLIST, "status=-1")).length(), act.mListdata.size());
		// getView builds a fresh row for the adapter position that row() finds, whether or not
		// that row is laid out.
		View done = act.mAdapter.getView(row(act.mListView, "提交周报"), null, act.mListView);
		// A finished to-do is shown struck through and with its status labels hidden.
		assertTrue((((TextView) done.findViewById(R.id.content)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals(View.GONE, done.findViewById(R.id.statue_lay).getVisibility());
		View open = act.mAdapter.getView(row(act.mListView, "给客户回电话"), null, act.mListView);
		assertEquals("重要", ((TextView) open.findViewById(R.id.thing_isimportent)).getText().toString());
		assertEquals(View.VISIBLE, open.findViewById(R.id.statue_lay).getVisibility());
	}

	@Test
	public void aNewToDoGoesOnTopAndOneOverFiftyCharactersIsNotSent() throws Exception {
		ToDoListAct act = todo();
		EditText input = (EditText) act.findViewById(R.id.todo_new);
		assertEquals(View.GONE, act.findViewById(R.id.title_right).getVisibility());
		// A NUL-filled char[51] turned into 51 copies of one character, one over the 50-character
		// limit.
		String tooLong = new String(new char[51]).replace('\0', '长');
		input.setText(tooLong);
		// Over-long text turns the input gray, and the click that follows must send nothing.
		assertEquals(act.getResources().getColor(R.color.gray), input.getCurrentTextColor());
		act.findViewById(R.id.title_right).performClick();
		// Idling lets any request from the refused click run, so the null check at the end really
		// shows nothing was stored.
		idle();
		input.setText("联系供应商");
		act.findViewById(R.id.title_right).performClick();
		await("the new to-do is on top", () -> !act.mListdata.isEmpty() && "联系供应商".equals(act.mListdata.get(0).getContent()));
		// A successful send clears the input.
		assertEquals("", input.getText().toString());
		// A new to-do is stored with is_important 1.
		assertEquals(1, held(act, "联系供应商").getInt("is_important"));
		assertEquals(null, held(act, tooLong));
	}

	@Test
	public void aDraggedOrderIsKeptOnTheNextStart() throws Exception {
		// The activity is built from the intent that module produced, so destroy can end exactly
		// this instance before a second one starts.
		ActivityController<ToDoListAct> first = Robolectric.buildActivity(ToDoListAct.class, module("zhangsan", "101", R.string.main_center_todo, ToDoListAct.class).getIntent()).setup();
		ToDoListAct act = first.get();
		awaitRow(act.mListView, "给客户回电话");
		String before = order(act);
		String top = act.mListdata.get(0).getContent();
		View row = rowView(act, top);
		// No horizontal movement, only a drag down by two row heights; the top item then sits at
		// index 2.
		swipe(act, top, 10, 10, row.getHeight() * 2);
		assertFalse(before.equals(order(act)));
		assertEquals(top, act.mListdata.get(2).getContent());
		String dragged = order(act);
		first.destroy();

		// The second instance gets no intent, so the order it shows can only come from what the
		// first instance kept.
		ToDoListAct again = Robolectric.buildActivity(ToDoListAct.class).setup().get();
		// The wait is on the row count rather than the order, so the comparison below really tests
		// what was kept.
		await("the list is loaded", () -> again.mListdata.size() == act.mListdata.size());
		assertEquals(dragged, order(again));
	}

	@Test
	public void flingingRightSetsImportanceUrgencyAndAReminder() throws Exception {
		ToDoListAct act = todo();
		// A 200-pixel left-to-right fling opens the row's operation panel.
		swipe(act, "预订会议室", 100, 300, 0);
		View row = rowView(act, "预订会议室");
		row.findViewById(R.id.todo_list_operate_important_yes).performClick();
		// Each click is followed by a fresh lookup, so the next click lands on the row as it is
		// currently laid out.
		row = rowView(act, "预订会议室");
		row.findViewById(R.id.todo_list_operate_urgency_no).performClick();
		row = rowView(act, "预订会议室");
		row.findViewById(R.id.todo_list_operate_time_lay).performClick();
		ListView reminders = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.pub_listitem_dialog_list);
		// Item 3 of the reminder dialog; the assertions below expect it to give interval_time 60
		// and a tip_time one hour ahead.
		reminders.performItemClick(null, 3, 3);
		// The expected tip time in Unix seconds; the check below allows 60 s either way for the
		// time the save takes.
		long hourOn = System.currentTimeMillis() / 1000 + 3600;
		rowView(act, "预订会议室").findViewById(R.id.todo_list_operate_submit).performClick();
		// The wait is on is_important alone; the other fields are then read from the same stored
		// to-do.
		await("the settings are kept", () -> {
			try {
				return held(act, "预订会议室").getInt("is_important") == 1;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		JSONObject held = held(act, "预订会议室");
		assertEquals(0, held.getInt("is_urgent"));
		assertEquals(60, held.getInt("interval_time"));
		assertTrue(Math.abs(held.getLong("tip_time") - hourOn) <= 60);
		View shown = act.mAdapter.getView(row(act.mListView, "预订会议室"), null, act.mListView);
		assertEquals("重要", ((TextView) shown.findViewById(R.id.thing_isimportent)).getText().toString());
		assertEquals("不紧急", ((TextView) shown.findViewById(R.id.thing_ishurry)).getText().toString());
	}

	@Test
	public void flingingLeftCompletesOrDeletesAndAFinishedOneFlungIsDeleted() throws Exception {
		ToDoListAct act = todo();
		// A right-to-left fling opens the complete and delete actions.
		swipe(act, "买打印纸", 300, 100, 0);
		rowView(act, "买打印纸").findViewById(R.id.todo_list_operate_complete).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Completing moves the item to the end of the list at once, before the backend has
		// confirmed it.
		assertEquals("买打印纸", act.mListdata.get(act.mListdata.size() - 1).getContent());
		await("it is done", () -> {
			try {
				// status 1 marks the to-do as done on the backend.
				return held(act, "买打印纸").getInt("status") == 1;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});

		// A second left fling on the now finished item deletes it without any button press.
		swipe(act, "买打印纸", 300, 100, 0);
		await("a finished one flung is deleted", () -> {
			try {
				return row(act.mListView, "买打印纸") < 0 && held(act, "买打印纸") == null;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});

		swipe(act, "整理桌面", 300, 100, 0);
		rowView(act, "整理桌面").findViewById(R.id.todo_list_operate_delete).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// The deleted row leaves the list at once, and row() then answers -1.
		assertEquals(-1, row(act.mListView, "整理桌面"));
		await("it is deleted", () -> {
			try {
				return held(act, "整理桌面") == null;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}
}
