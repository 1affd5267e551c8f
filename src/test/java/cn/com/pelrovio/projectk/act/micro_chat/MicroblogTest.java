package cn.com.pelrovio.projectk.act.micro_chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.com.pelrovio.projectk.AppTestBase;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.main.MainActivity;
import cn.com.pelrovio.projectk.http.HttpAddress;

public class MicroblogTest extends AppTestBase {

	/** The micro-blog as its home grid cell opens it, for the member. */
	private static Micro_chatAct microblog(String account, String memberId) throws Exception {
		MainActivity main = home(account);
		openModule(main, memberId, R.string.main_center_weibo);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Micro_chatAct.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(Micro_chatAct.class, intent).setup().get();
	}

	/** The feed list of the view shown. */
	private static ListView feed(Activity screen) {
		List<View> found = new ArrayList<View>();
		all(screen.getWindow().getDecorView(), R.id.Micro_Chat_listview, found);
		for (View v : found) {
			if (v.isShown()) {
				return ((PullToRefreshListView) v).getRefreshableView();
			}
		}
		throw new AssertionError("no feed shown");
	}

	private static void all(View root, int id, List<View> into) {
		if (root.getId() == id) {
			into.add(root);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			all(((ViewGroup) root).getChildAt(i), id, into);
		}
	}

	/** The texts of the feed's rows (the refresh header and footer left out). */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		int posts = list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
		for (int i = 1; i <= posts; i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.content)).getText().toString().trim());
		}
		return rows;
	}

	/** The list position of the first row whose text holds the words, or -1. */
	private static int row(ListView list, String words) {
		List<String> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).contains(words)) {
				return i + 1;
			}
		}
		return -1;
	}

	private static View rowView(ListView list, String words) {
		int position = row(list, words);
		assertTrue(words + " is listed", position > 0);
		return list.getAdapter().getView(position, null, list);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String token(Activity screen) {
		return Login_util.getInstance().getToken(screen);
	}

	/** Asks the stand-in as the app would; the reply. */
	private static JSONObject ask(Activity screen, String url, String form) throws Exception {
		return new JSONObject(post(url, "token=" + token(screen) + "&" + form));
	}

	@Test
	public void theHomeFeedShowsTheCompanysPostsNewestFirstWithTheirTagsAndPages() throws Exception {
		Micro_chatAct blog = microblog("zhangsan", "101");
		ListView list = feed(blog);
		await("the first page is listed", () -> rows(list).size() == 10);
		assertTrue(rows(list).get(0), rows(list).get(0).startsWith("本月销售目标已完成"));
		assertEquals(-1, row(list, "销售部本周例会"));
		PullToRefreshListView pull = (PullToRefreshListView) list.getParent().getParent();
		pull.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pull.setRefreshing();
		await("the older posts follow", () -> rows(list).size() == 13);
		assertEquals(-1, row(list, "销售部本周例会"));
		View welcome = rowView(list, "大家好");
		Spanned text = (Spanned) ((TextView) welcome.findViewById(R.id.content)).getText();
		assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
	}
}
