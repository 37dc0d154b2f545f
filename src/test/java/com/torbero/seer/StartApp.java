package com.torbero.seer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.SeerServer;
import stubs.WoOpenServer;

/**
 * The start (README, "Start"), not a test: both stand-in servers on this machine, the settings
 * pointed at them, then the app as Android starts it: Robolectric creates SeerApplication, this
 * starts the launcher activity from the manifest and then each activity the app goes on to start,
 * while the main looper, the app's timers and its requests go on. Each screen shown is drawn to a
 * PNG under the build directory's screens/ with one console line naming it. As a user would, it
 * declines the update offer and opens one tile of the home screen; it stops by itself after
 * SECONDS. Run it with: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(SeerTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

	private static final int SECONDS = 30;
	/** How long a screen is shown before its picture is taken (unless it closes sooner). */
	private static final long SHOW_MS = 3000;

	/** A started activity: its controller, when it was started, whether its picture is taken. */
	private static class Screen {
		ActivityController<? extends Activity> controller;
		long started;
		boolean shot;
	}

	/**
	 * Screens in the order started; the last one is in front.
	 */
	private final List<Screen> stack = new ArrayList<Screen>();
	private File dir;
	private int shots;

	@Test
	public void start() throws Exception {
		// Ports can be set with -Dseer.port and -Dwoopen.port; the defaults are 18080 and 18081.
		SeerServer seer = SeerServer.start(Integer.parseInt(System.getProperty("seer.port", "18080")));
		WoOpenServer woOpen = WoOpenServer.start(Integer.parseInt(System.getProperty("woopen.port", "18081")));
		System.setProperty("seer.server", seer.url());
		System.setProperty("woopen.server", woOpen.url());
		// A city given on the command line is kept; only a missing one gets the default.
		if (System.getProperty("seer.location.city") == null) {
			System.setProperty("seer.location.city", "北京市");
		}
		System.out.println("start: backend " + seer.url() + ", billing " + woOpen.url() + ", city "
				+ System.getProperty("seer.location.city"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		dir = new File(buildDir(), "screens");
		dir.mkdirs();
		// The servers are stopped even if following the app fails.
		try {
			follow();
		} finally {
			seer.stop();
			woOpen.stop();
		}
	}

	private void follow() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The launcher activity is looked up in the manifest, so the run starts from whatever the
		// manifest declares.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
		launcher.setClassName(app.getPackageName(), info.activityInfo.name);
		open(launcher);
		boolean updateDeclined = false, tileOpened = false;
		long end = System.currentTimeMillis() + SECONDS * 1000L;
		while (System.currentTimeMillis() < end && !stack.isEmpty()) {
			// The main looper advances 20 ms while real time passes too, so the app's own threads,
			// timers and requests make progress.
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
			Intent next = shadowOf(app).getNextStartedActivity();
			// A started activity is handled first; continue so several starts in a row are all
			// followed before anything else.
			if (next != null) {
				if (next.getComponent() == null) {
					System.out.println("not followed (outside the app): " + next);
				} else {
					open(next);
				}
				continue;
			}
			for (Screen screen : stack) {
				if (!screen.shot && System.currentTimeMillis() - screen.started >= SHOW_MS) {
					shoot(screen);
				}
			}
			Screen top = stack.get(stack.size() - 1);
			Activity activity = top.controller.get();
			if (activity.isFinishing()) {
				// A timer's thread may call finish() just before its startActivity(): wait for that first.
				Thread.sleep(200);
				// A pending start is followed first; open() then destroys the finishing top
				// itself.
				if (shadowOf(app).peekNextStartedActivity() != null) {
					continue;
				}
				if (!top.shot) {
					shoot(top);
				}
				stack.remove(top);
				top.controller.pause().stop().destroy();
				if (!stack.isEmpty()) {
					Screen below = stack.get(stack.size() - 1);
					// The screen below comes back to the front, as it does when the top one
					// closes.
					below.controller.restart().resume();
				}
			} else if (top.shot && activity instanceof UpdateActivity && !updateDeclined) {
				updateDeclined = activity.findViewById(R.id.bt_close).performClick();
			} else if (top.shot && activity instanceof MainActivity && !tileOpened) {
				tileOpened = activity.findViewById(R.id.week_series).performClick();
			} else if (top.shot && tileOpened && !(activity instanceof MainActivity)) {
				break;
			}
		}
		for (Screen screen : stack) {
			if (!screen.shot) {
				shoot(screen);
			}
		}
		System.out.println("start: stopped after " + SECONDS + " s at the latest; pictures in " + dir);
	}

	/** Starts the activity the Intent names, as the system would; the one under it stops. */
	@SuppressWarnings("unchecked")
	private void open(Intent intent) throws Exception {
		System.out.println("start: " + intent.getComponent().getShortClassName());
		if (!stack.isEmpty()) {
			Screen top = stack.get(stack.size() - 1);
			if (top.controller.get().isFinishing()) {
				if (!top.shot) {
					shoot(top);
				}
				stack.remove(top);
				top.controller.pause().stop().destroy();
			} else {
				top.controller.pause().stop();
			}
		}
		Screen screen = new Screen();
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		screen.controller = Robolectric.buildActivity(type, intent).setup();
		screen.started = System.currentTimeMillis();
		stack.add(screen);
	}

	/** Draws the screen's window into a PNG. */
	private void shoot(Screen screen) throws Exception {
		// Marked before the size check, so a window never laid out is not retried every pass.
		screen.shot = true;
		Activity activity = screen.controller.get();
		View decor = activity.getWindow().getDecorView();
		if (decor.getWidth() == 0 || decor.getHeight() == 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// Numbered in order of taking, e.g. 03-MainActivity.png; two digits keep the names sorted
		// up to 99.
		File file = new File(dir, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
		OutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		System.out.println("screen " + shots + ": " + activity.getClass().getSimpleName() + " -> " + file);
	}

	/** The build directory (target/ unless the build names another): the parent of test-classes. */
	private static File buildDir() {
		try {
			URL self = StartApp.class.getClassLoader().getResource("com/torbero/seer/StartApp.class");
			// From test-classes/com/torbero/seer/StartApp.class, five parents up are seer,
			// torbero, com, test-classes, then the build directory.
			return new File(self.toURI()).getParentFile().getParentFile().getParentFile().getParentFile().getParentFile();
		} catch (Exception e) {
			return new File("target");
		}
	}
}
