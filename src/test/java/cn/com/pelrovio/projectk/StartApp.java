/*
 * Launches the app as a launcher would and reports what it shows. It asks the package manager for
 * the launch intent, builds that activity, and then follows every activity each screen starts
 * until a screen starts nothing. The reached screen's visible texts are printed, and its window is
 * drawn into a PNG under target, using native graphics so the drawing has real pixels. When the
 * first screen has a skip image, it is pressed and the screen it leads to is reported too.
 */
package cn.com.pelrovio.projectk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import cn.com.pelrovio.projectk.act.R;

/**
 * The start command (see README), left out of the plain test run: starts the server stand-in and
 * the app's launcher activity, follows the screens it opens, prints what each shows and writes a
 * PNG of it under target/. On a first run that is the guide; its skip leads to the login screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		Activity screen = follow(Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get());
		show(screen, "start");
		View skip = screen.findViewById(R.id.img_skip);
		if (skip != null) {
			skip.performClick();
			show(follow(screen), "start-after-skip");
		}
	}

	/** The screen that the given one ends on, following the activities that it starts. */
	private static Activity follow(Activity from) throws Exception {
		Activity screen = from;
		Intent next;
		// Each started intent is consumed as it is followed, so the loop ends on the first screen
		// that started nothing.
		while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			screen = Robolectric.buildActivity(type, handedOver(next)).setup().get();
			await("the screen settles", () -> true);
		}
		return screen;
	}

	private static void show(Activity screen, String name) throws Exception {
		View root = screen.getWindow().getDecorView();
		System.out.println("== " + screen.getClass().getName());
		print(root);
		// A bitmap cannot be created with zero width or height, so each side is at least 1, as for
		// a window that was never laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== picture: " + png.getAbsolutePath());
	}

	private static void print(View view) {
		// A hidden or gone view is skipped with all its children, and empty texts are left out.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
