/*
 * Shared base for the app's Robolectric tests. It starts one OfficeServer per test class, makes
 * the host behave like a touched phone before each test, and finishes every open screen after it.
 * Its static helpers log an account in, open home-grid modules, wait on the main looper for
 * asynchronous answers, search view trees by text or type, and post forms as the app does. Screens
 * are chained through awaitStarted, which consumes the one intent a screen started and returns a
 * Parcel round-trip copy, so the next activity reads its extras as after a real launch.
 */
package cn.com.pelrovio.projectk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login;
import cn.com.pelrovio.projectk.act.main.MainActivity;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.service.ActivityManager;
import cn.com.pelrovio.projectk.util.DbUtil;
import cn.com.pelrovio.projectk.server.OfficeServer;

/** Runs the app under Robolectric against the office server stand-in, started once per test class. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Shared by every test of a class; subclasses read request hit counts from it to prove whether
	 * a form was sent.
	 */
	protected static OfficeServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new OfficeServer().start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * Sets the host's clock (paused, from 1970 on) to the machine's time, as a phone's clock is, and
	 * puts it in touch mode, as a phone that a person touches is: out of it, a list keeps its
	 * selected row in place, so a header that grows above it (the home grid) is pushed off screen.
	 */
	@Before
	public void setHostAsAPhone() {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
	}

	/**
	 * Closes the screens that the app's list of open screens still holds at a test's end (a chat left
	 * open there would keep the next test's letters from being notified); the next test is a new
	 * process, whose list starts empty.
	 */
	@After
	public void closeOpenScreens() {
		ActivityManager.getInstant().finishAll();
	}

	/** Lets the main looper run until the condition holds (AQuery answers there), at most 30 s. */
	public static void await(String what, BooleanSupplier done) throws InterruptedException {
		// Each turn checks the condition, idles the main looper so posted callbacks run, and
		// sleeps 20 ms so background network threads can progress. The deadline stops it after
		// 30000 ms.
		long deadline = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// The condition is checked once more at the end, so a condition that became true during
		// the last sleep still passes; otherwise the failure names the thing awaited.
		assertTrue(what, done.getAsBoolean());
	}

	/**
	 * The login screen with a name and password typed and the login button pressed. What the
	 * previous login left is emptied first: the screens it started (so that the next one started is
	 * this login's own) and its profile (so that the profile that arrives is this login's).
	 */
	protected static Login typeLogin(String name, String password) {
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// openModule waits for member_id to equal the new member, so emptying it here keeps a
		// previous login's value from ending that wait early.
		GlobalVar.UserInfo.member_id = "";
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.init_login_username)).setText(name);
		((EditText) login.findViewById(R.id.init_login_password)).setText(password);
		login.findViewById(R.id.init_login_login).performClick();
		return login;
	}

	/**
	 * Logs the account in (password 123456) and opens the main screen; the member before it has
	 * logged out, which empties the cached subordinates as the More tab does.
	 */
	protected static MainActivity home(String account) throws Exception {
		DbUtil.deletePersonsTable(RuntimeEnvironment.getApplication());
		// The login screen starting its next activity marks the login as answered. That intent is
		// dropped, and MainActivity is built fresh.
		awaitStarted(typeLogin(account, "123456"));
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Presses a module's cell, once the member's profile and the grid have arrived, after swiping
	 * the grid to the cell's page (the grid reads a cell's module from the page shown, and keeps
	 * only the pages beside it).
	 */
	protected static void openModule(MainActivity screen, String memberId, int name) throws Exception {
		View root = screen.getWindow().getDecorView();
		await("the profile arrives", () -> memberId.equals(GlobalVar.UserInfo.member_id));
		String text = screen.getString(name);
		// A one-element array lets the lambda store the cell it found, since a lambda cannot
		// assign a local variable.
		View[] cell = new View[1];
		await(text + " is on the grid", () -> (cell[0] = cell(root, text)) != null);
		cell[0].performClick();
	}

	/** The grid's cell that shows the text, with the grid swiped to its page, or null. */
	private static View cell(View root, String text) {
		ViewPager grid = grid(root);
		try {
			// ViewPager.LayoutParams.position is not public, so it is read by reflection; it tells
			// which page a child view belongs to.
			Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
			position.setAccessible(true);
			for (int i = 0; grid != null && i < grid.getAdapter().getCount(); i++) {
				// Each page is shown in turn without animation, and idling lets the pager populate
				// the shown page and its neighbours.
				grid.setCurrentItem(i, false);
				shadowOf(Looper.getMainLooper()).idle();
				for (int j = 0; j < grid.getChildCount(); j++) {
					View found = withText(grid.getChildAt(j), text);
					// A match must sit on the page shown. With page 1 shown, pages 0 and 2 are
					// still children, so a match on page 0 is skipped until page 0 itself is
					// shown.
					if (found != null && position.getInt(grid.getChildAt(j).getLayoutParams()) == i) {
						// The text's parent is returned as the cell that is pressed.
						return (View) found.getParent();
					}
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		return null;
	}

	/** The home grid's pager under root, or null. */
	private static ViewPager grid(View root) {
		// Only a pager that holds the main_centralay_1 view counts as the grid, which tells it
		// from other pagers on the screen.
		if (root instanceof ViewPager && root.findViewById(R.id.main_centralay_1) != null) {
			return (ViewPager) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			ViewPager found = grid(((ViewGroup) root).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Posts a form to the server stand-in as the app does, and gives its reply. */
	protected static String post(String url, String form) throws IOException {
		// Sends a POST of the form as UTF-8 bytes and reads the reply whole; an error status makes
		// getInputStream throw IOException.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The view under root that shows the text, or null. */
	protected static View withText(View root, String text) {
		// The whole text must match, and the tree is searched depth-first, with hidden views
		// included.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = withText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The first view under root (root included) of the given class, or null. */
	protected static <T extends View> T firstOf(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = firstOf(((ViewGroup) root).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The next activity that one started, once it has started one. */
	protected static Intent awaitStarted(Activity from) throws InterruptedException {
		// Peeking leaves the intent queued while waiting, and getNextStartedActivity then removes
		// it, so each started intent is returned only once.
		await("an activity is started", () -> shadowOf(from).peekNextStartedActivity() != null);
		return handedOver(shadowOf(from).getNextStartedActivity());
	}

	/** A copy of the intent made through a Parcel, as the system hands a started intent's extras over. */
	protected static Intent handedOver(Intent intent) {
		Parcel parcel = Parcel.obtain();
		try {
			intent.writeToParcel(parcel, 0);
			// Rewinds the parcel before reading. The extras class loader lets extras of the app's
			// own Parcelable types be read back from the copy.
			parcel.setDataPosition(0);
			Intent copy = Intent.CREATOR.createFromParcel(parcel);
			copy.setExtrasClassLoader(AppTestBase.class.getClassLoader());
			return copy;
		} finally {
			parcel.recycle();
		}
	}
}
