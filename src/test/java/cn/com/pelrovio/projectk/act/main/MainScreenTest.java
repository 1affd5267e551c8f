/*
 * Robolectric tests of the main screen after login: the home grid, the tabs, the feed, session
 * expiry, weather, the version check and logout, each checked against the views and where needed
 * the server. Before each test, the login screen is driven and awaited, then a fresh MainActivity
 * is built and kept as main. A test that needs another account logs in again and builds a second
 * MainActivity. Rows are found through adapter views built off screen, and results are polled with
 * await.
 */
package cn.com.pelrovio.projectk.act.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.pelrovio.projectk.AppTestBase;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.document_center.DcumentAct;
import cn.com.pelrovio.projectk.act.init.Login;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.LegWorkActivity;
import cn.com.pelrovio.projectk.act.notice.NoticeDetialAct;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.UserPreferenceUtil;

public class MainScreenTest extends AppTestBase {

	private MainActivity main;

	@Before
	public void logInAndOpenTheMainScreen() throws Exception {
		// Waits for the start that follows a successful login, so the token is stored before the
		// main screen asks for its data.
		awaitStarted(typeLogin("zhangsan", "123456"));
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private View root() {
		return main.getWindow().getDecorView();
	}

	/** Whether a row of the list (laid out or below the screen's edge) shows the text. */
	private boolean inList(int listId, String text) {
		ListView list = (ListView) main.findViewById(listId);
		// A missing list counts as no match; every adapter position is built, so rows below the
		// screen's edge are checked too.
		for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
			if (withText(list.getAdapter().getView(i, null, list), text) != null) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void theHomeGridShowsTheInstalledModulesAndACellOpensItsModule() throws Exception {
		// Company 1 has documents (4) installed but not the advanced attendance (23).
		await("the installed modules are shown", () -> withText(root(), main.getString(R.string.main_center_file)) != null);
		// A module that is not installed gets no cell at all.
		assertNull(withText(root(), main.getString(R.string.main_center_kaoqin)));
		View documents = withText(root(), main.getString(R.string.main_center_file));
		((View) documents.getParent()).performClick();
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(DcumentAct.class.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void fieldWorkOpensOnlyForFieldStaff() throws Exception {
		openModule(main, "101", R.string.legwork);
		assertEquals(LegWorkActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		awaitStarted(typeLogin("lisi", "123456"));
		MainActivity office = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The second account is refused with a toast, and no activity starts.
		openModule(office, "102", R.string.legwork);
		assertEquals("非外勤人员,不能使用该功能", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(office).getNextStartedActivity());
	}

	@Test
	public void eachTabShowsItsScreenWithTheServersData() throws Exception {
		// The home tab comes last, so the loop also checks the return to the first screen.
		int[] tabs = { R.id.rb_schedule, R.id.rb_recommend, R.id.rb_more, R.id.rb_home };
		Class<?>[] screens = { ScheduleFragment.class, RecommendFragment.class, MoreFragment.class, HomePageFragment.class };
		// Today's event, the company's top news, and a message of the home feed.
		String[] shows = { "周例会", "员工手册", null, "李四于2026-12-01发布公告：年终总结会议通知" };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			shadowOf(android.os.Looper.getMainLooper()).idle();
			for (int j = 0; j < main.mFragments.size(); j++) {
				boolean shown = main.mFragments.get(j).isVisible();
				// Exactly the fragment of the pressed tab must be visible; the failure message
				// names the expected screen.
				assertEquals(screens[i].getSimpleName(), screens[i].isInstance(main.mFragments.get(j)), shown);
			}
			// The More tab has no server text to wait for.
			if (shows[i] != null) {
				String text = shows[i];
				await(text + " is shown", () -> withText(root(), text) != null || inList(R.id.main_lstv_main, text));
			}
		}
	}

	@Test
	public void aTokenTheServerNoLongerKnowsAsksToLogInAgainAndForgetsIt() throws Exception {
		String token = Login_util.getInstance().getToken(main);
		// Ends the session on the server, so the next main screen presents a token the server no
		// longer knows.
		post(HttpAddress.LOGIN_OUT, "token=" + token);
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		String expired = again.getString(R.string.login_error);
		await("the login error is shown", () -> ShadowDialog.getLatestDialog() != null
				&& withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), expired) != null);
		// The stored token must exist and be empty; a removed key would return the null default
		// instead.
		assertEquals("", UserPreferenceUtil.getInstance().getUserPreference(again).getString("TOKEN", null));
	}

	@Test
	public void theHomeTabShowsTheWeatherWhereThePhoneIs() throws Exception {
		// Cleared in finally, so other tests don't inherit the location.
		System.setProperty("projectk.location", "31.2,121.5,上海市");
		try {
			MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
			await("the weather is shown", () -> withText(home.getWindow().getDecorView(), "上海 多云") != null);
			assertNotNull(withText(home.getWindow().getDecorView(), "6℃~12℃"));
		} finally {
			System.clearProperty("projectk.location");
		}
	}

	@Test
	public void aMessageOfTheFeedOpensItsDetailAndIsMarkedRead() throws Exception {
		String text = "李四于2026-12-01发布公告：年终总结会议通知";
		await("the feed is loaded", () -> inList(R.id.main_lstv_main, text));
		ListView feed = (ListView) main.findViewById(R.id.main_lstv_main);
		int position = 0;
		// Unbounded, but the wait above already proved that a row with this text exists.
		while (withText(feed.getAdapter().getView(position, null, feed), text) == null) {
			position++;
		}
		feed.performItemClick(null, position, position);
		assertEquals(NoticeDetialAct.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		String token = Login_util.getInstance().getToken(main);
		await("the server marks it read", () -> {
			try {
				JSONArray messages = new JSONObject(post(HttpAddress.MESSAGE_MESSAGE_LIST, "token=" + token)).getJSONArray("data");
				for (int i = 0; i < messages.length(); i++) {
					// Finds message 1 and polls until the server reports status 1 for it.
					if ("1".equals(messages.getJSONObject(i).getString("message_id"))) {
						return messages.getJSONObject(i).getInt("status") == 1;
					}
				}
				return false;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	@Test
	public void aRecommendationOpensItsModule() throws Exception {
		main.findViewById(R.id.rb_recommend).performClick();
		await("the news is shown", () -> withText(root(), "员工手册") != null);
		View row = withText(root(), "员工手册");
		// Climbs from the label to the list's direct child, because getPositionForView needs the
		// row itself.
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		ListView list = (ListView) row.getParent();
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, position);
		assertEquals(DcumentAct.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theVersionCheckSaysThisIsTheLatest() throws Exception {
		main.findViewById(R.id.rb_more).performClick();
		// Lets the More tab's fragment appear before its views are looked up.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		main.findViewById(R.id.main_set_version).performClick();
		await("the answer is shown", () -> "当前最新版本，无需更新".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void logOutReturnsToTheLoginScreen() throws Exception {
		String token = Login_util.getInstance().getToken(main);
		main.findViewById(R.id.rb_more).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		main.findViewById(R.id.login_out).performClick();
		View switchAccount = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "切换账号");
		assertNotNull(switchAccount);
		switchAccount.performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(Login.class.getName(), next.getComponent().getClassName());
		// Cleared locally at once, while the server's session ends later and is polled for.
		assertEquals("", UserPreferenceUtil.getInstance().getUserPreference(main).getString("TOKEN", null));
		await("the server ends the session", () -> server.memberOf(token) == null);
		assertTrue(main.isFinishing());
		// Confirms the token checked above was a real one, so the server check was not run on an
		// empty value.
		assertFalse(token.isEmpty());
	}
}
