/*
 * Exercises the micro-blog screens under Robolectric. Each test opens the feed through the home
 * grid with microblog, then acts on rows, the sliding menu and the compose, comment, detail and
 * vote screens. It checks both the views and the replies of HTTP calls made with the inherited
 * post helper. Screens the app starts are never launched by the framework: the test reads the next
 * started intent from the caller's shadow, asserts its target class, builds that activity from it
 * and hands results back with receiveResult. Feed rows are found by their text through rows and
 * row, and older pulls one more page when a text is missing. The static MediaFiles.files list and
 * the static opened intent are shared across calls, so media tests clear the list first, and
 * opened holds only the latest open call's intent.
 */
package cn.com.pelrovio.projectk.act.micro_chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.com.pelrovio.projectk.AppTestBase;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.gallery.GalleryActivity;
import cn.com.pelrovio.projectk.act.main.MainActivity;
import cn.com.pelrovio.projectk.act.memberselect.ActMemberSelect;
import cn.com.pelrovio.projectk.act.person.PersonInfoAct;
import cn.com.pelrovio.projectk.domain.Micro_Chat_bean;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.imgselector.ImgSelectorActivity;
import cn.com.pelrovio.projectk.pubv.imgselector.ImgsActivity;
import cn.com.pelrovio.projectk.pubv.previewImg.ActPreViewImage;

public class MicroblogTest extends AppTestBase {

	/** The phone's media files: pictures and audio, with their paths, as the media provider serves them. */
	public static class MediaFiles extends ContentProvider {
		/**
		 * Shared by both providers and filled by a test before it registers a provider. Being
		 * static, it keeps its entries from test to test until a test calls clear, which each
		 * media test does first.
		 */
		static final List<String> files = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			// Returning true reports that the provider loaded; there is no state to prepare.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// With a projection the cursor takes exactly those columns while each row below
			// carries only the path, so it fits a one-column projection such as the data column.
			// With no projection it serves _id and the data column.
			MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[] { "_id", MediaStore.MediaColumns.DATA });
			for (String file : files) {
				// Without a projection every row gets id 1. For example, two files and no
				// projection give rows (1, path1) and (1, path2).
				cursor.addRow(projection != null ? new Object[] { file } : new Object[] { 1, file });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// No MIME type is reported for any URI.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The provider is read-only in effect: insert returns null, and delete and update
			// report zero rows changed.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A provider whose row names the document and its type before its path, which stands under _data. */
	public static class Documents extends MediaFiles {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The projection is ignored and these three columns are always served with the path
			// third, so a reader has to find the data column by name rather than by position.
			MatrixCursor cursor = new MatrixCursor(new String[] { "document_id", "mime_type", MediaStore.MediaColumns.DATA });
			// Only the first entry of files is served, typed as mp4 video under a fixed id. An
			// empty list makes get(0) throw IndexOutOfBoundsException.
			cursor.addRow(new Object[] { "video:1", "video/mp4", files.get(0) });
			return cursor;
		}
	}

	/** The micro-blog as its home grid cell opens it, for the member, its home feed loaded. */
	private static ActivityController<Micro_chatAct> microblog(String account, String memberId) throws Exception {
		// The account goes to home. The memberId is only passed on to openModule once the grid
		// cell is showing.
		MainActivity main = home(account);
		// The grid's pages are made when the pager is laid out: lay the screen out until its cell shows.
		String name = main.getString(R.string.main_center_weibo);
		// The cell's label is taken from its string resource, so the match follows the app's
		// strings rather than a literal.
		await("the grid shows the cell", () -> {
			layout(main);
			return withText(main.getWindow().getDecorView(), name) != null;
		});
		openModule(main, memberId, R.string.main_center_weibo);
		// openModule does not build Micro_chatAct itself. The intent it fires is read from the
		// shadow and its class asserted, so a cell wired to another screen fails here.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Micro_chatAct.class.getName(), intent.getComponent().getClassName());
		// setup drives create, start, resume and visible in turn, so the feed's first load begins
		// here.
		ActivityController<Micro_chatAct> blog = Robolectric.buildActivity(Micro_chatAct.class, intent).setup();
		// The first page must hold exactly ten posts. Posts beyond those ten are reached only by
		// pulling older pages.
		await("the home feed is listed", () -> rows(feed(blog.get())).size() == 10);
		return blog;
	}

	/** The feed list of the view shown. */
	private static ListView feed(Activity screen) {
		// More than one view can carry Micro_Chat_listview, for example the one in the restored
		// HotChats fragment. Every match is collected and the first that is currently shown is
		// used.
		List<View> found = new ArrayList<View>();
		all(screen.getWindow().getDecorView(), R.id.Micro_Chat_listview, found);
		for (View v : found) {
			if (v.isShown()) {
				// The id sits on the pull-to-refresh wrapper. Its inner ListView is the one that
				// holds the adapter, header and footer.
				return ((PullToRefreshListView) v).getRefreshableView();
			}
		}
		throw new AssertionError("no feed shown");
	}

	/**
	 * Depth-first walk that adds the root and every descendant having the id, in tree order.
	 */
	private static void all(View root, int id, List<View> into) {
		if (root.getId() == id) {
			into.add(root);
		}
		// The instanceof test sits in the loop condition, so a leaf view ends the loop at once
		// without a cast.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			all(((ViewGroup) root).getChildAt(i), id, into);
		}
	}

	/** The texts of the feed's rows (the refresh header and footer left out), each tag as the words it shows. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		// Header and footer views are subtracted. For example, an adapter count of 12 with one
		// header and one footer gives 10 posts; with no adapter the result is empty.
		int posts = list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
		// Starts at 1 because position 0 is the refresh header, so item i is the i-th post. This
		// assumes exactly one header comes before the posts.
		for (int i = 1; i <= posts; i++) {
			String content = ((Micro_Chat_bean) list.getAdapter().getItem(i)).getContent();
			// Each tag whose last field is text is replaced by that text. For example,
			// <KK{"type":2,"identifier":"102","text":"@A"}KK> hi becomes @A hi. A tag with no text
			// field, or with text not last, stays as it is.
			rows.add(content.replaceAll("<KK\\{[^}]*\"text\":\"([^\"]*)\"\\}KK>", "$1").trim());
		}
		return rows;
	}

	/** Pulls the feed up for its next page. */
	private static void older(ListView list, String words) throws Exception {
		// The ListView sits two levels under the PullToRefreshListView, so its grandparent is the
		// pull wrapper.
		PullToRefreshListView pull = (PullToRefreshListView) list.getParent().getParent();
		// Pulling from the end makes setRefreshing load the next, older page instead of reloading
		// the first one.
		pull.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pull.setRefreshing();
		// Only one page is requested. If the words are not on it, the wait fails rather than
		// pulling again.
		await(words + " follows", () -> row(list, words) > 0);
	}

	/** The list position of the first row whose text holds the words, or -1. */
	private static int row(ListView list, String words) {
		List<String> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).contains(words)) {
				// Returns i + 1, a ListView position that already counts the header, so it can go
				// straight to performItemClick or getView. The match is by substring, and the
				// first matching row wins.
				return i + 1;
			}
		}
		return -1;
	}

	/** The row that holds the words, the older pages pulled up while it is not listed. */
	private static View rowView(ListView list, String words) throws Exception {
		// At most one older page is pulled; the assertion below fails if the words are still
		// missing after it.
		if (row(list, words) < 0) {
			older(list, words);
		}
		int position = row(list, words);
		assertTrue(words + " is listed", position > 0);
		// The row comes straight from the adapter, so it does not depend on the list having laid
		// out or scrolled to that position.
		return list.getAdapter().getView(position, null, list);
	}

	/** Presses a row of the sliding menu. */
	private static void menu(Micro_chatAct blog, int position) {
		((ListView) blog.getSlidChildView(R.id.menu_list)).performItemClick(null, position, position);
		// Idling the looper runs the work the click posted, such as the fragment swap, before the
		// caller looks at the feed.
		idle();
	}

	/** The intent of the screen last opened from a feed row. */
	private static Intent opened;

	/** Opens the feed row that holds the words: the screen that the app starts, built from its intent. */
	private static <T extends Activity> T open(Activity from, ListView list, String words, Class<T> type) throws Exception {
		if (row(list, words) < 0) {
			older(list, words);
		}
		int position = row(list, words);
		assertTrue(words + " is listed", position > 0);
		list.performItemClick(null, position, position);
		// opened keeps the intent so a later step can send a result back to the feed as if the
		// detail were closing. Each call overwrites it.
		Intent intent = opened = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The built activity goes through setup, so its first load has started when it is
		// returned.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The screen that one started, built from the app's intent. */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// The shadow's queue of started intents is consumed one at a time. If nothing was started,
		// getNextStartedActivity returns null and getComponent throws NullPointerException instead
		// of failing an assertion.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The screen comes to the front again. */
	private static void resume(Activity screen) {
		// Activity.performResume is not public, so it is called by reflection. The boolean and
		// String parameter types must match the platform's signature or the lookup fails. This
		// runs the screen's resume code without pausing it first, as when a screen it started has
		// finished.
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(Activity.class, screen, "performResume",
				org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, true),
				org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, "test"));
	}

	/** The comments that a post's detail lists. */
	private static List<String> comments(Activity detail, int listId) {
		// The list id must name a ListView in the detail's layout. With no adapter yet, the result
		// is empty.
		ListView list = (ListView) detail.findViewById(listId);
		List<String> out = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// Every adapter position is visited, header included. Rows without the comment content
			// view, such as the header, are skipped by the null check.
			View row = list.getAdapter().getView(i, null, list);
			TextView text = (TextView) row.findViewById(R.id.micro_chat_detail_list_item_content);
			if (text != null) {
				out.add(text.getText().toString().trim());
			}
		}
		return out;
	}

	/** Presses the clickable words of a text. */
	private static void tap(TextView view, String words) {
		// The shown text must be Spanned or the cast fails. Among all clickable spans, the first
		// whose covered text, trimmed, equals the words exactly is pressed.
		Spanned text = (Spanned) view.getText();
		for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
			if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().trim().equals(words)) {
				// onClick is called directly, so no touch event or movement method is involved.
				span.onClick(view);
				return;
			}
		}
		throw new AssertionError(words + " is no link in " + text);
	}

	/** Logs a member in as the app does; the token. */
	private static String login(String account) throws Exception {
		// Signs in with the shared test password and reads data.token. A reply without data or
		// token throws JSONException and fails the test.
		return new JSONObject(post(HttpAddress.LOGIN, "email=" + account + "&password=123456")).getJSONObject("data").getString("token");
	}

	/** A member's feed messages of the micro-blog (app 5). */
	private static List<JSONObject> messages(String token) throws Exception {
		// per_page=50 bounds the search, so hasMessage sees at most the newest fifty messages.
		JSONArray rows = new JSONObject(post(HttpAddress.MESSAGE_MESSAGE_LIST, "token=" + token + "&app_id=5&per_page=50")).getJSONArray("data");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < rows.length(); i++) {
			out.add(rows.getJSONObject(i));
		}
		return out;
	}

	private static boolean hasMessage(String token, int type, int ichatId) throws Exception {
		for (JSONObject m : messages(token)) {
			// content is itself a JSON string and is parsed a second time. A message of the
			// matching type whose content lacks ichat_id throws JSONException.
			if (m.getInt("type_id") == type && new JSONObject(m.getString("content")).getInt("ichat_id") == ichatId) {
				return true;
			}
		}
		return false;
	}

	/** The stand-in's view of a post for the member, or null when it is gone. */
	private static JSONObject postOf(String token, int ichatId) throws Exception {
		// optJSONObject gives null when data is absent or is not an object, which the deletion
		// test reads as the post being gone.
		return new JSONObject(post(HttpAddress.MICRO_CHAT_WEILIAO, "token=" + token + "&ichat_id=" + ichatId)).optJSONObject("data");
	}

	/** The stand-in's newest post in a member's view (tab). */
	private static JSONObject newest(String token, int tab) throws Exception {
		// Takes element 0 of data, so it relies on the list coming newest first. An empty list
		// throws JSONException.
		return new JSONObject(post(HttpAddress.MICRO_CHAT_LIST, "token=" + token + "&tab=" + tab)).getJSONArray("data").getJSONObject(0);
	}

	/** A picture file on the phone (in one folder). */
	private static String picture(String name) throws Exception {
		// Every call writes into the same folder under the temp directory, so earlier files stay
		// there and a repeated name is overwritten.
		File file = new File(System.getProperty("java.io.tmpdir"), "microblog-pictures/" + name);
		file.getParentFile().mkdirs();
		// The same fixed bytes are written whatever the name, so the suffix alone sets what kind
		// of file it looks like; the audio and video tests rely on that.
		Files.write(file.toPath(), java.util.Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
		return file.getAbsolutePath();
	}

	/** Lays the screen out as the phone draws it. */
	private static void layout(Activity screen) {
		View decor = screen.getWindow().getDecorView();
		// Exact 480 by 800 specs. Views built only during layout, such as pager pages and grid
		// cells, exist after this call and not before.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
	}

	private static void idle() {
		// Runs every task already queued on the main looper, so posted UI work finishes before the
		// next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String token(Activity screen) {
		// Reads the token the app itself stored at sign-in, so HTTP checks act as the same member
		// the screen shows.
		return Login_util.getInstance().getToken(screen);
	}

	/** Asks the stand-in as the app would; the reply. */
	private static JSONObject ask(Activity screen, String url, String form) throws Exception {
		// The form follows the token. For example, ask(s, url, "ichat_id=12") sends
		// token=<token>&ichat_id=12, and the whole reply, code included, is returned.
		return new JSONObject(post(url, "token=" + token(screen) + "&" + form));
	}

	@Test
	public void theHomeFeedShowsTheCompanysPostsNewestFirstWithTheirTagsAndPages() throws Exception {
		ListView list = feed(microblog("zhangsan", "101").get());
		// Paging check: the greeting is absent from the first page and present after one pull,
		// while the meeting post is on neither page.
		assertEquals(-1, row(list, "大家好"));
		older(list, "大家好");
		assertEquals(-1, row(list, "销售部本周例会"));
		Spanned text = (Spanned) ((TextView) rowView(list, "大家好").findViewById(R.id.content)).getText();
		// The greeting's face code is drawn as exactly one ImageSpan in the row's content.
		assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
		assertEquals("Android客户端", ((TextView) rowView(list, "大家好").findViewById(R.id.from)).getText().toString());
		View forward = rowView(list, "转发一下");
		// A forwarded row shows its quoted block, and the quoted text begins with the original
		// post.
		assertEquals(View.VISIBLE, forward.findViewById(R.id.linear).getVisibility());
		assertTrue(((TextView) forward.findViewById(R.id.content_parent)).getText().toString().startsWith("大家好"));
	}

	@Test
	public void eachViewOfTheMenuListsWhatMembersDid() throws Exception {
		Micro_chatAct blog = microblog("zhangsan", "101").get();
		// menu row, a post it lists, one it does not
		Object[][] views = { { 1, "大家好", "新办公室的前台" }, { 2, "下周一系统升级", "本周五下午大扫除" }, { 3, "本月销售目标已完成", "本周五下午大扫除" },
				{ 4, "转发一下", "本月销售目标已完成" }, { 5, "@李四 同意", "第十一条" }, { 6, "第十一条", "同意" }, { 7, "新办公室的前台", "本周五下午大扫除" } };
		// Each menu row from 1 to 7 switches the view. The wait finds a post that view lists, then
		// a post it must not list is checked; for example, row 2 lists the upgrade notice but not
		// the cleanup post.
		for (Object[] view : views) {
			menu(blog, (Integer) view[0]);
			// The feed is looked up again inside the lambda because each view shows its own list
			// under the same id.
			await(view[1] + " is listed in view " + view[0], () -> row(feed(blog), (String) view[1]) > 0);
			assertEquals(-1, row(feed(blog), (String) view[2]));
		}
		menu(blog, 5);
		await("the comments on my posts are listed", () -> row(feed(blog), "@李四 同意") > 0);
		// A row of view 5 opens the detail of the post that was commented on, so the head shows a
		// different text than the row.
		Micro_chat_detail detail = open(blog, feed(blog), "@李四 同意", Micro_chat_detail.class);
		await("the post commented on is shown", () -> detail.findViewById(R.id.micro_chat_detail_head_content) != null
				&& ((TextView) detail.findViewById(R.id.micro_chat_detail_head_content)).getText().toString().startsWith("@李四 看看团建的照片"));
	}

	@Test
	public void aPostWithAnAtAPlaceAndAPhotoReachesTheFeedAndTheMemberNamed() throws Exception {
		MediaFiles.files.clear();
		MediaFiles.files.add(picture("report.png"));
		// Registered under MediaStore.AUTHORITY, so the app's media queries see only the one
		// picture written above.
		Robolectric.setupContentProvider(MediaFiles.class, MediaStore.AUTHORITY);
		ActivityController<Micro_chatAct> blog = microblog("zhangsan", "101");
		blog.get().findViewById(R.id.public_add_homepage).performClick();
		Micro_newChat compose = next(blog.get(), Micro_newChat.class);

		compose.findViewById(R.id.micro_chat_new_at).performClick();
		// The @ button starts the member picker for a result. Its request intent is kept so the
		// picker's result can be handed to compose later.
		Intent pick = shadowOf(compose).getNextStartedActivityForResult().intent;
		ActMemberSelect picker = Robolectric.buildActivity(ActMemberSelect.class, pick).setup().get();
		ViewPager pager = (ViewPager) picker.findViewById(R.id.viewpager);
		// The member list is reached through the fragment that the pager adapter gives for page 0.
		ListView people = (ListView) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.micro_chat_memberlist);
		await("the colleagues arrive", () -> people.getAdapter() != null && people.getAdapter().getCount() > 1);
		int named = 0;
		// Scans rows until one shows the colleague's name. With no such row, the index runs past
		// the end and getView fails.
		while (withText(people.getAdapter().getView(named, null, people), "李四") == null) {
			named++;
		}
		people.performItemClick(people.getAdapter().getView(named, null, people), named, named);
		picker.findViewById(R.id.title_right).performClick();
		// Picking a row and pressing the title's right button sets the picker's result. Since the
		// activities were built by hand, that result is delivered to compose here explicitly.
		shadowOf(compose).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		EditText edit = (EditText) compose.findViewById(R.id.micro_chat_new_edit);
		// Compose inserts the picked name as an @ mention followed by one space.
		assertEquals("@李四 ", edit.getText().toString());
		// The face code is typed after the words; the content check below expects it as a type 4
		// tag after the words.
		edit.append("看看报告 /呵呵 ");

		// The property is set only around the location click and cleared in finally, so no later
		// test keeps the fixed place.
		System.setProperty("projectk.location", "31.2,121.5,上海市浦东新区");
		try {
			compose.findViewById(R.id.micro_chat_new_location).performClick();
			TextView place = (TextView) compose.findViewById(R.id.micro_chat_new_txt_location);
			await("the place is found", () -> "上海市浦东新区".equals(place.getText().toString()));
		} finally {
			System.clearProperty("projectk.location");
		}

		compose.findViewById(R.id.micro_chat_new_camer).performClick();
		idle();
		((GridView) compose.findViewById(R.id.upload_gridview)).performItemClick(null, 0, 0);
		// The photo dialog's second item starts the album picker for a result.
		firstOf(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, 1, 1);
		Intent album = shadowOf(compose).getNextStartedActivityForResult().intent;
		ImgSelectorActivity folders = Robolectric.buildActivity(ImgSelectorActivity.class, album).setup().get();
		((ListView) folders.findViewById(R.id.imgselector_folder_list)).performItemClick(null, 0, 0);
		Intent folder = shadowOf(folders).getNextStartedActivityForResult().intent;
		ImgsActivity pictures = Robolectric.buildActivity(ImgsActivity.class, folder).setup().get();
		((GridView) pictures.findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
		// sendfiles is called directly with a null view to confirm the pressed picture.
		pictures.sendfiles(null);
		// Results go back in the reverse order of opening: pictures to folders, then folders to
		// compose.
		shadowOf(folders).receiveResult(folder, Activity.RESULT_OK, shadowOf(pictures).getResultIntent());
		shadowOf(compose).receiveResult(album, Activity.RESULT_OK, shadowOf(folders).getResultIntent());

		compose.findViewById(R.id.title_right).performClick();
		// Compose finishes once publishing succeeds, and the wait uses that as the sign the post
		// went out.
		await("the post is sent", compose::isFinishing);
		JSONObject sent = newest(token(compose), 4);
		// The content must start with the mention tag carrying member id 102, then the words, then
		// a type 4 tag.
		assertTrue(sent.getString("content"), sent.getString("content").startsWith("<KK{\"type\":2,\"identifier\":\"102\",\"text\":\"@李四\"}KK> 看看报告 <KK{\"type\":4"));
		assertEquals("上海市浦东新区", sent.getString("address"));
		String image = new JSONArray(sent.getString("images")).getJSONObject(0).getString("images");
		// Both sides are decoded as ISO-8859-1, which maps each byte to one char, so the uploaded
		// file must equal the local one byte for byte.
		assertEquals(new String(Files.readAllBytes(new File(MediaFiles.files.get(0)).toPath()), "ISO-8859-1"),
				new String(new java.net.URL(HttpAddress.GL_ADDRESS + image).openStream().readAllBytes(), "ISO-8859-1"));
		String lisi = login("lisi");
		// The mentioned member gets a type 7 message for this post and sees it first in tab 3.
		assertTrue(hasMessage(lisi, 7, sent.getInt("ichat_id")));
		assertEquals(sent.getInt("ichat_id"), newest(lisi, 3).getInt("ichat_id"));

		// Pausing and resuming the feed makes it load again, so the new post is listed.
		blog.pause().resume();
		await("the feed shows the post", () -> row(feed(blog.get()), "@李四 看看报告") > 0);
		assertEquals(View.VISIBLE, rowView(feed(blog.get()), "@李四 看看报告").findViewById(R.id.image).getVisibility());
	}

	@Test
	public void severalPhotosAreUploadedFirstAndTheFeedOpensThemInTheGallery() throws Exception {
		MediaFiles.files.clear();
		MediaFiles.files.add(picture("one.png"));
		MediaFiles.files.add(picture("two.png"));
		Robolectric.setupContentProvider(MediaFiles.class, MediaStore.AUTHORITY);
		ActivityController<Micro_chatAct> blog = microblog("zhangsan", "101");
		blog.get().findViewById(R.id.public_add_homepage).performClick();
		Micro_newChat compose = next(blog.get(), Micro_newChat.class);
		((EditText) compose.findViewById(R.id.micro_chat_new_edit)).setText("两张图");
		compose.findViewById(R.id.micro_chat_new_camer).performClick();
		idle();
		((GridView) compose.findViewById(R.id.upload_gridview)).performItemClick(null, 0, 0);
		firstOf(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, 1, 1);
		Intent album = shadowOf(compose).getNextStartedActivityForResult().intent;
		ImgSelectorActivity folders = Robolectric.buildActivity(ImgSelectorActivity.class, album).setup().get();
		((ListView) folders.findViewById(R.id.imgselector_folder_list)).performItemClick(null, 0, 0);
		Intent folder = shadowOf(folders).getNextStartedActivityForResult().intent;
		ImgsActivity pictures = Robolectric.buildActivity(ImgsActivity.class, folder).setup().get();
		((GridView) pictures.findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
		((GridView) pictures.findViewById(R.id.gridView1)).performItemClick(null, 1, 1);
		pictures.sendfiles(null);
		shadowOf(folders).receiveResult(folder, Activity.RESULT_OK, shadowOf(pictures).getResultIntent());
		shadowOf(compose).receiveResult(album, Activity.RESULT_OK, shadowOf(folders).getResultIntent());
		layout(compose);
		// The upload count is read just before sending, so the check measures only this post: two
		// pictures add two hits.
		int uploads = server.hits(HttpAddress.MICRO_PHOTOUPLOAD);
		compose.findViewById(R.id.title_right).performClick();
		await("the post is sent", compose::isFinishing);
		assertEquals(uploads + 2, server.hits(HttpAddress.MICRO_PHOTOUPLOAD));
		assertEquals(2, new JSONArray(newest(token(compose), 4).getString("images")).length());

		blog.pause().resume();
		await("the feed shows the post", () -> row(feed(blog.get()), "两张图") > 0);
		GridView grid = (GridView) rowView(feed(blog.get()), "两张图").findViewById(R.id.gridview_imgs);
		// Pressing the second picture opens the gallery with both paths, not only the one pressed.
		grid.performItemClick(null, 1, 1);
		Intent gallery = shadowOf(blog.get()).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals(2, gallery.getStringArrayListExtra("img_list").size());
		Robolectric.buildActivity(GalleryActivity.class, gallery).setup();
		older(feed(blog.get()), "新办公室的前台");
		rowView(feed(blog.get()), "新办公室的前台").findViewById(R.id.image).performClick();
		Intent preview = shadowOf(blog.get()).getNextStartedActivity();
		// A single picture opens the preview with a full URL built from GL_ADDRESS and the stored
		// path.
		assertEquals(HttpAddress.GL_ADDRESS + "static/microblog/photo1.png", preview.getStringExtra("bmp_big"));
		Robolectric.buildActivity(ActPreViewImage.class, preview).setup();
	}

	@Test
	public void eightPhotosAreUploadedAndPosted() throws Exception {
		MediaFiles.files.clear();
		// Eight files, named eight1.png to eight8.png.
		for (int i = 1; i <= 8; i++) {
			MediaFiles.files.add(picture("eight" + i + ".png"));
		}
		Robolectric.setupContentProvider(MediaFiles.class, MediaStore.AUTHORITY);
		ActivityController<Micro_chatAct> blog = microblog("zhangsan", "101");
		blog.get().findViewById(R.id.public_add_homepage).performClick();
		Micro_newChat compose = next(blog.get(), Micro_newChat.class);
		((EditText) compose.findViewById(R.id.micro_chat_new_edit)).setText("八张图");
		compose.findViewById(R.id.micro_chat_new_camer).performClick();
		idle();
		((GridView) compose.findViewById(R.id.upload_gridview)).performItemClick(null, 0, 0);
		firstOf(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, 1, 1);
		Intent album = shadowOf(compose).getNextStartedActivityForResult().intent;
		ImgSelectorActivity folders = Robolectric.buildActivity(ImgSelectorActivity.class, album).setup().get();
		((ListView) folders.findViewById(R.id.imgselector_folder_list)).performItemClick(null, 0, 0);
		Intent folder = shadowOf(folders).getNextStartedActivityForResult().intent;
		ImgsActivity pictures = Robolectric.buildActivity(ImgsActivity.class, folder).setup().get();
		// Each of the eight grid cells is pressed once.
		for (int i = 0; i < 8; i++) {
			((GridView) pictures.findViewById(R.id.gridView1)).performItemClick(null, i, i);
		}
		pictures.sendfiles(null);
		shadowOf(folders).receiveResult(folder, Activity.RESULT_OK, shadowOf(pictures).getResultIntent());
		shadowOf(compose).receiveResult(album, Activity.RESULT_OK, shadowOf(folders).getResultIntent());
		layout(compose);
		int uploads = server.hits(HttpAddress.MICRO_PHOTOUPLOAD);
		compose.findViewById(R.id.title_right).performClick();
		await("the post is sent", compose::isFinishing);
		// Each picture goes up in its own request, so eight pictures add eight hits.
		assertEquals(uploads + 8, server.hits(HttpAddress.MICRO_PHOTOUPLOAD));
		assertEquals(8, new JSONArray(newest(token(compose), 4).getString("images")).length());
	}

	@Test
	public void anAudioPostIsUploadedAndPlaysInlineAndAVideoOpensItsPlayer() throws Exception {
		MediaFiles.files.clear();
		// Written by the picture helper, the audio file holds the same bytes under an .mp3 name.
		MediaFiles.files.add(picture("morning.mp3"));
		Robolectric.setupContentProvider(MediaFiles.class, MediaStore.AUTHORITY);
		ActivityController<Micro_chatAct> blog = microblog("zhangsan", "101");
		blog.get().findViewById(R.id.public_add_homepage).performClick();
		Micro_newChat compose = next(blog.get(), Micro_newChat.class);
		((EditText) compose.findViewById(R.id.micro_chat_new_edit)).setText("早上好");
		compose.findViewById(R.id.micro_chat_new_media).performClick();
		// The media dialog's first item picks audio through ACTION_GET_CONTENT.
		firstOf(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, 0, 0);
		Intent audio = shadowOf(compose).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, audio.getAction());
		// This URI is answered by MediaFiles, whose single row gives the path of morning.mp3.
		shadowOf(compose).receiveResult(audio, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/audio/media/1")));
		compose.findViewById(R.id.title_right).performClick();
		await("the post is sent", compose::isFinishing);
		JSONObject sent = newest(token(compose), 4);
		assertEquals(2, sent.getInt("media_type"));
		assertTrue(sent.getString("media").endsWith("morning.mp3"));

		blog.pause().resume();
		await("the feed shows the post", () -> row(feed(blog.get()), "早上好") > 0);
		View media = rowView(feed(blog.get()), "早上好").findViewById(R.id.micro_media_lay);
		assertEquals("morning.mp3", ((TextView) media.findViewById(R.id.micro_media_txt)).getText().toString());
		media.performClick();
		// Pressing an audio row plays it inline, with a buffering toast, rather than opening a
		// screen.
		assertEquals("正在缓冲...", ShadowToast.getTextOfLatestToast());
		rowView(feed(blog.get()), "产品演示录像").findViewById(R.id.micro_media_lay).performClick();
		Intent video = shadowOf(blog.get()).getNextStartedActivity();
		assertEquals(VideoViewActivity.class.getName(), video.getComponent().getClassName());
		// A video row instead starts VideoViewActivity with the full URL in the VedioUrl extra,
		// under the key as spelled there.
		assertEquals(HttpAddress.GL_ADDRESS + "static/microblog/demo.mp4", video.getStringExtra("VedioUrl"));
		ActivityController<VideoViewActivity> player = Robolectric.buildActivity(VideoViewActivity.class, video).setup();
		assertEquals(HttpAddress.GL_ADDRESS + "static/microblog/demo.mp4",
				shadowOf((android.widget.VideoView) player.get().findViewById(R.id.study_videoview)).getVideoURIString());
		// Both controllers are driven through pause, stop and destroy so their teardown code runs
		// before the next test.
		player.pause().stop().destroy();
		blog.pause().stop().destroy();
	}

	@Test
	public void aVideoFromAProviderThatListsItsPathLaterShowsThatFile() throws Exception {
		File clip = new File(System.getProperty("java.io.tmpdir"), "microblog-pictures/clip.mp4");
		clip.getParentFile().mkdirs();
		// 5000 zero bytes. 5000 / 1024 is 4 with the remainder dropped, which matches the 4kb the
		// compose screen must show.
		Files.write(clip.toPath(), new byte[5000]);
		MediaFiles.files.clear();
		MediaFiles.files.add(clip.getAbsolutePath());
		// Documents places the path under _data behind two other columns, so the app must find the
		// path by column name.
		Robolectric.setupContentProvider(Documents.class, "documents");
		Micro_chatAct blog = microblog("zhangsan", "101").get();
		blog.findViewById(R.id.public_add_homepage).performClick();
		Micro_newChat compose = next(blog, Micro_newChat.class);
		compose.findViewById(R.id.micro_chat_new_media).performClick();
		firstOf(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, 1, 1);
		Intent video = shadowOf(compose).getNextStartedActivityForResult().intent;
		assertEquals("video/*", video.getType());
		shadowOf(compose).receiveResult(video, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://documents/video/1")));
		assertEquals("clip.mp4", ((TextView) compose.findViewById(R.id.micro_chat_new_filename)).getText().toString());
		assertEquals("4kb", ((TextView) compose.findViewById(R.id.micro_chat_new_txt_progress)).getText().toString());
	}

	@Test
	public void aCommentIsSentShownAndItsFeedMessageOpensThePostForItsAuthor() throws Exception {
		ListView list = feed(microblog("zhangsan", "101").get());
		Activity blog = (Activity) list.getContext();
		Micro_chat_detail detail = open(blog, list, "食堂今天有饺子", Micro_chat_detail.class);
		detail.findViewById(R.id.micro_chat_detail_comment).performClick();
		Micro_chat_comment_act comment = next(detail, Micro_chat_comment_act.class);
		((EditText) comment.findViewById(R.id.micro_chat_forward_edit)).setText("我也去");
		comment.findViewById(R.id.title_right).performClick();
		await("the comment is sent", comment::isFinishing);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		// Built activities do not pause or resume each other, so resume is called directly to let
		// the detail reload.
		resume(detail);
		await("the detail lists it", () -> comments(detail, R.id.micro_chat_detail_list).contains("我也去"));

		MainActivity lisi = home("lisi");
		ListView feed = (ListView) lisi.findViewById(R.id.main_lstv_main);
		String text = "张三评论了我的微聊";
		await("lisi's feed tells him", () -> inList(feed, text) >= 0);
		// The adapter position found by inList doubles as the click position, with 0 passed as the
		// id.
		feed.performItemClick(null, inList(feed, text), 0);
		Micro_chat_detail opened = next(lisi, Micro_chat_detail.class);
		await("the post and its comment are shown", () -> comments(opened, R.id.micro_chat_detail_list).contains("我也去"));
		assertTrue(((TextView) opened.findViewById(R.id.micro_chat_detail_head_content)).getText().toString().startsWith("食堂今天有饺子"));
	}

	/** The position of the feed row that shows the text, or -1. */
	private static int inList(ListView list, String text) {
		// Unlike row, these are raw adapter positions, header included, matched by a substring in
		// any TextView of the row.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row != null && withTextPart(row, text)) {
				return i;
			}
		}
		return -1;
	}

	private static boolean withTextPart(View root, String text) {
		// Descends through every child until a TextView whose text contains the words is found.
		if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
			return true;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			if (withTextPart(((ViewGroup) root).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void aReplyAnswersACommentAndTellsItsWriter() throws Exception {
		ListView list = feed(microblog("zhangsan", "101").get());
		older(list, "看看团建的照片");
		Micro_chat_detail detail = open((Activity) list.getContext(), list, "看看团建的照片", Micro_chat_detail.class);
		// Two comments are expected; with the header, the list count is three.
		await("the comments are listed", () -> comments(detail, R.id.micro_chat_detail_list).size() == 2);
		ListView replies = (ListView) detail.findViewById(R.id.micro_chat_detail_list);
		assertEquals("the list shows the header and both", 3, replies.getCount());
		int position = 0;
		while (withText(replies.getAdapter().getView(position, null, replies), "李四") == null) {
			position++;
		}
		replies.getAdapter().getView(position, null, replies).findViewById(R.id.micro_chat_detail_list_item_reply).performClick();
		Micro_chat_comment_act reply = next(detail, Micro_chat_comment_act.class);
		((EditText) reply.findViewById(R.id.micro_chat_forward_edit)).setText("谢谢");
		reply.findViewById(R.id.title_right).performClick();
		await("the reply is sent", reply::isFinishing);
		// The newest comment on post 3 comes first in data. Its parent_id must be 13, and its
		// content must end with the mention tag and the reply words.
		JSONObject sent = new JSONObject(post(HttpAddress.MICRO_CHAT_DETAIL, "token=" + token(detail) + "&ichat_id=3")).getJSONArray("data").getJSONObject(0);
		assertEquals(13, sent.getInt("parent_id"));
		assertTrue(sent.getString("content"), sent.getString("content").endsWith("\"text\":\"@李四\"}KK> 谢谢"));
		String lisi = login("lisi");
		// The writer of the answered comment gets a type 6 message for post 3.
		assertTrue(hasMessage(lisi, 6, 3));
		resume(detail);
		await("the detail lists it", () -> comments(detail, R.id.micro_chat_detail_list).contains("@李四 谢谢"));
	}

	@Test
	public void aForwardQuotesThePostHeadsTheFeedAndTellsItsAuthor() throws Exception {
		ActivityController<Micro_chatAct> blog = microblog("zhangsan", "101");
		// frowarded_layout, spelled as in the layout, is the row's forward button.
		rowView(feed(blog.get()), "上有新的报价单").findViewById(R.id.frowarded_layout).performClick();
		Micro_chat_comment_act forward = next(blog.get(), Micro_chat_comment_act.class);
		// The comment screen also serves forwarding, and its title shows which mode it opened in.
		assertEquals(forward.getString(R.string.micro_forward), ((TextView) forward.findViewById(R.id.title_text)).getText().toString());
		// Sent with nothing typed, the forward gets the default content checked below.
		forward.findViewById(R.id.title_right).performClick();
		await("the forward is sent", forward::isFinishing);
		JSONObject sent = newest(token(forward), 5);
		assertEquals(9, sent.getInt("parent_id"));
		assertEquals("转发微聊", sent.getString("content"));
		// After this single forward, the parent post's forward count reads 1.
		assertEquals(1, sent.getJSONObject("parent").getInt("transnum"));
		assertTrue(hasMessage(login("lisi"), 8, sent.getInt("ichat_id")));
		blog.pause().resume();
		// After the reload, the forward heads the feed.
		await("the feed heads with it", () -> rows(feed(blog.get())).get(0).equals("转发微聊"));
		View row = rowView(feed(blog.get()), "转发微聊");
		assertTrue(((TextView) row.findViewById(R.id.content_parent)).getText().toString().contains("上有新的报价单"));
	}

	@Test
	public void likesAndFavouritesToggleOnTheServerAndARefusedOneShowsWhy() throws Exception {
		ListView list = feed(microblog("zhangsan", "101").get());
		String token = token((Activity) list.getContext());
		// count re-reads the row from the adapter each time, so the shown number follows the data
		// the click updated.
		rowView(list, "本周五下午大扫除").findViewById(R.id.priase_layout).performClick();
		await("the like counts", () -> "1".equals(count(list, "本周五下午大扫除", R.id.priase_num)));
		assertEquals(1, postOf(token, 10).getInt("isDiged"));
		rowView(list, "本周五下午大扫除").findViewById(R.id.save_layout).performClick();
		await("the favourite counts", () -> "1".equals(count(list, "本周五下午大扫除", R.id.save_num)));
		assertEquals(1, postOf(token, 10).getInt("mfav"));
		rowView(list, "本周五下午大扫除").findViewById(R.id.priase_layout).performClick();
		await("the like is taken back", () -> "0".equals(count(list, "本周五下午大扫除", R.id.priase_num)));
		assertEquals(0, postOf(token, 10).getInt("mdig"));

		Micro_chat_detail detail = open((Activity) list.getContext(), list, "本周五下午大扫除", Micro_chat_detail.class);
		// The favourite set from the feed is taken back in the detail. The wait needs both a
		// cancel request and the server's isFaved at 0, and the label then returns to the add
		// text.
		detail.findViewById(R.id.micro_chat_detail_collect).performClick();
		await("the favourite is taken back", () -> server.hits(HttpAddress.MICRO_CHAT_FAVORITES_CANCEL) > 0 && unfavoured(token));
		assertEquals(detail.getString(R.string.micro_fav), ((TextView) detail.findViewById(R.id.weiliao_detial_faver)).getText().toString());

		// Liking post 12 through the API first means the click below is refused: the toast carries
		// the server's reason and the count stays 0.
		assertEquals(0, ask(detail, HttpAddress.MICRO_CHAT_PRAISE, "ichat_id=12").getInt("code"));
		rowView(list, "下周一系统升级").findViewById(R.id.priase_layout).performClick();
		await("the refusal is shown", () -> "你已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", ((TextView) rowView(list, "下周一系统升级").findViewById(R.id.priase_num)).getText().toString());
	}

	/** A count that the listed row shows. */
	private static String count(ListView list, String words, int id) {
		// Uses row's position; missing words give -1, and getView then fails.
		return ((TextView) list.getAdapter().getView(row(list, words), null, list).findViewById(id)).getText().toString();
	}

	private static boolean unfavoured(String token) {
		try {
			return postOf(token, 10).getInt("isFaved") == 0;
		} catch (Exception e) {
			// Wraps checked exceptions in AssertionError so the call can sit in a condition lambda
			// without declaring them.
			throw new AssertionError(e);
		}
	}

	@Test
	public void aPostsDetailPagesItsCommentsNewestFirst() throws Exception {
		ListView list = feed(microblog("zhangsan", "101").get());
		older(list, "大家好");
		Micro_chat_detail detail = open((Activity) list.getContext(), list, "大家好", Micro_chat_detail.class);
		await("the first ten comments are listed", () -> comments(detail, R.id.micro_chat_detail_list).size() == 10);
		// The first page lists ten comments, newest first.
		assertEquals("最新一条", comments(detail, R.id.micro_chat_detail_list).get(0));

		ListView replies = (ListView) detail.findViewById(R.id.micro_chat_detail_list);
		// Clicking the adapter's last row loads the next page, growing the list from 10 to 12 with
		// the oldest comment last.
		replies.getAdapter().getView(replies.getAdapter().getCount() - 1, null, replies).performClick();
		await("the older comments follow", () -> comments(detail, R.id.micro_chat_detail_list).size() == 12);
		assertEquals("欢迎", comments(detail, R.id.micro_chat_detail_list).get(11));
	}

	@Test
	public void myOwnPostAloneIsDeletedAndThenLeavesEveryView() throws Exception {
		ActivityController<Micro_chatAct> blog = microblog("zhangsan", "101");
		ListView list = feed(blog.get());
		Micro_chat_detail other = open(blog.get(), list, "本周五下午大扫除", Micro_chat_detail.class);
		assertTrue(other.findViewById(R.id.title_right).getVisibility() != View.VISIBLE);
		// Another member's post shows no delete button, and the server refuses its deletion with
		// code 12601.
		assertEquals(12601, ask(other, HttpAddress.MICRO_CHAT_DELETE, "ichat_id=10").getInt("code"));

		Micro_chat_detail mine = open(blog.get(), list, "旧的值班表作废", Micro_chat_detail.class);
		mine.findViewById(R.id.title_right).performClick();
		await("the post is deleted", mine::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(postOf(token(mine), 15));
		// The feed gets the detail's result through the intent saved by open, and the post is gone
		// from the feed right after, with no reload.
		shadowOf(blog.get()).receiveResult(opened, Activity.RESULT_OK, shadowOf(mine).getResultIntent());
		assertEquals(-1, row(feed(blog.get()), "旧的值班表作废"));
		Intent fromFeed = new Intent(blog.get(), Micro_chat_detail.class);
		cn.com.pelrovio.projectk.domain.Micro_Chat_bean gone = new cn.com.pelrovio.projectk.domain.Micro_Chat_bean();
		gone.setIchat_id(15);
		fromFeed.putExtra("microChatBean", gone).putExtra("WEILIAO_TYPE", 1);
		// A detail built for the deleted id 15 finishes itself and shows a toast.
		Micro_chat_detail gone15 = Robolectric.buildActivity(Micro_chat_detail.class, fromFeed).setup().get();
		await("a deleted post says so", gone15::isFinishing);
		assertEquals("该投票已删除", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aVoteCountsTheBallotOnceAndItsFeedMessageShowsTheResult() throws Exception {
		ListView list = feed(microblog("zhangsan", "101").get());
		older(list, "去哪里");
		Micro_VoteDetail vote = open((Activity) list.getContext(), list, "去哪里", Micro_VoteDetail.class);
		LinearLayout options = (LinearLayout) vote.findViewById(R.id.toupiao_layout_item);
		assertEquals(3, options.getChildCount());
		int votes = server.hits(HttpAddress.VOTE);
		vote.findViewById(R.id.toupiao_btn).performClick();
		// Pressing vote with no option chosen sends nothing: the hit count is unchanged.
		assertEquals(votes, server.hits(HttpAddress.VOTE));
		options.getChildAt(0).performClick();
		vote.findViewById(R.id.toupiao_btn).performClick();
		// With 3 participants, 2 votes is 66.67%, shown rounded as 67.0%.
		await("the result is shown", () -> withText(vote.findViewById(R.id.toupiao_layout_item), "2票(67.0%)") != null);
		assertEquals(vote.getString(R.string.voted), ((TextView) vote.findViewById(R.id.toupiao_btn)).getText().toString());
		assertEquals("3人参与", ((TextView) vote.findViewById(R.id.toupiao_in_num)).getText().toString());
		JSONObject again = ask(vote, HttpAddress.VOTE, "vote_id=1&option_ids=12");
		assertEquals(12609, again.getInt("code"));
		// A second ballot is refused with 12609, whose message resource is found by the name
		// error_ plus the code.
		assertEquals("你已经投过票了", vote.getString(vote.getResources().getIdentifier("error_12609", "string", vote.getPackageName())));

		MainActivity lisi = home("lisi");
		ListView feed = (ListView) lisi.findViewById(R.id.main_lstv_main);
		await("lisi's feed tells of the vote", () -> inList(feed, "王五发起了投票") >= 0);
		feed.performItemClick(null, inList(feed, "王五发起了投票"), 0);
		Micro_VoteDetail opened = next(lisi, Micro_VoteDetail.class);
		await("the result is shown", () -> withText(opened.findViewById(R.id.toupiao_layout_item), "2票(67.0%)") != null);
		opened.findViewById(R.id.toupiao_btn).performClick();
		// On a poll already voted in, the button only toasts the voted label.
		assertEquals(opened.getString(R.string.voted), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTopicListsItsPostsAndAnAtNameOrAvatarOpensTheProfile() throws Exception {
		ListView list = feed(microblog("zhangsan", "101").get());
		Activity blog = (Activity) list.getContext();
		// Tapping the topic link opens the topic list, which lists two posts, the vote among them.
		tap((TextView) rowView(list, "节目报名开始了").findViewById(R.id.content), "#年会#");
		Micro_chat_IssuesList topic = next(blog, Micro_chat_IssuesList.class);
		ListView posts = ((PullToRefreshListView) topic.findViewById(R.id.Micro_Chat_listview)).getRefreshableView();
		await("the topic's posts are listed", () -> rows(posts).size() == 2);
		assertTrue(row(posts, "去哪里") > 0);

		tap((TextView) rowView(list, "下周一系统升级").findViewById(R.id.content), "@张三");
		Intent profile = shadowOf(blog).getNextStartedActivity();
		assertEquals(PersonInfoAct.class.getName(), profile.getComponent().getClassName());
		// An @ link opens the profile with the member id as UserID; 101 is the member passed to
		// microblog.
		assertEquals("101", profile.getStringExtra("UserID"));
		rowView(list, "本周五下午大扫除").findViewById(R.id.userIcon).performClick();
		// The avatar opens the poster's profile in the same way.
		assertEquals("103", shadowOf(blog).getNextStartedActivity().getStringExtra("UserID"));
	}

	@Test
	public void emptyOrTooLongTextIsNotSent() throws Exception {
		Micro_chatAct blog = microblog("zhangsan", "101").get();
		int published = server.hits(HttpAddress.MICRO_NEWCHAT_PUBLISH);
		int replies = server.hits(HttpAddress.MICRO_CHAT_REPLY);
		blog.findViewById(R.id.public_add_homepage).performClick();
		Micro_newChat compose = next(blog, Micro_newChat.class);
		compose.findViewById(R.id.title_right).performClick();
		assertEquals("你还没有输入任何内容", ShadowToast.getTextOfLatestToast());
		((EditText) compose.findViewById(R.id.micro_chat_new_edit)).setText(new String(new char[501]).replace('\0', '长'));
		compose.findViewById(R.id.title_right).performClick();
		assertEquals("输入字数超出限制", ShadowToast.getTextOfLatestToast());
		// The unchanged hit count shows no request went out for either refused text.
		assertEquals(published, server.hits(HttpAddress.MICRO_NEWCHAT_PUBLISH));

		// An empty bean is enough to reach the comment screen's checks without a real post.
		MicroChatUtil.startComment(blog, new cn.com.pelrovio.projectk.domain.Micro_Chat_bean());
		Micro_chat_comment_act comment = next(blog, Micro_chat_comment_act.class);
		comment.findViewById(R.id.title_right).performClick();
		assertEquals("你还没有输入任何内容", ShadowToast.getTextOfLatestToast());
		((EditText) comment.findViewById(R.id.micro_chat_forward_edit)).setText(new String(new char[141]).replace('\0', '长'));
		comment.findViewById(R.id.title_right).performClick();
		assertEquals("输入字数超出限制", ShadowToast.getTextOfLatestToast());
		assertEquals(replies, server.hits(HttpAddress.MICRO_CHAT_REPLY));
	}

	@Test
	public void aMenuViewTurnedWithThePhoneKeepsItsTitleAndItsPosts() throws Exception {
		ActivityController<Micro_chatAct> blog = microblog("zhangsan", "101");
		menu(blog.get(), 1);
		await("the hot posts are listed", () -> row(feed(blog.get()), "大家好") > 0);
		List<String> hot = rows(feed(blog.get()));
		// recreate destroys and rebuilds the activity as a rotation would. The loop keeps the last
		// HotChats fragment found.
		blog.recreate();
		Fragment restored = null;
		for (Fragment f : blog.get().getSupportFragmentManager().getFragments()) {
			restored = f instanceof Micro_chatAct.HotChats ? f : restored;
		}
		assertEquals(blog.get().getString(R.string.hotdiscuss), ((TextView) restored.getView().findViewById(R.id.main_settext)).getText().toString());
		ListView list = ((PullToRefreshListView) restored.getView().findViewById(R.id.Micro_Chat_listview)).getRefreshableView();
		// The restored list must show the same posts in the same order.
		await("the hot posts are listed again", () -> rows(list).equals(hot));
	}

	@Test
	public void theFacePanelMarksThePageShownAndItsDeleteCellNeedsNoFocus() throws Exception {
		Micro_chatAct blog = microblog("zhangsan", "101").get();
		blog.findViewById(R.id.public_add_homepage).performClick();
		Micro_newChat compose = next(blog, Micro_newChat.class);
		compose.findViewById(R.id.biaoqing_image).performClick();
		ViewGroup dots = (ViewGroup) compose.findViewById(R.id.faceview_pagecontrol);
		// Opening the face panel marks dot 0, the page shown, with the green drawable.
		assertEquals(R.drawable.point_green_p, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
		EditText edit = (EditText) compose.findViewById(R.id.micro_chat_new_edit);
		edit.setText("你好");
		// No view holds focus when the delete cell is pressed.
		assertNull(compose.getCurrentFocus());
		layout(compose);
		GridView faces = firstOf(compose.findViewById(R.id.faceview_viewpager), GridView.class);
		// The grid's last cell is the delete cell; pressed with no focused field, it must leave
		// the text unchanged.
		faces.performItemClick(null, faces.getCount() - 1, faces.getCount() - 1);
		assertEquals("你好", edit.getText().toString());
	}
}
