package com.torbero.seer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.SeerServer;

/** Base of the app's tests: the backend stand-in on the port the build names, storage mounted. */
@RunWith(SeerTestRunner.class)
public abstract class AppTest {

	protected static SeerServer server;

	@Before
	public void startServer() {
		// The port comes from the seer.port system property, or 18080 when it is unset.
		server = SeerServer.shared(Integer.parseInt(System.getProperty("seer.port", "18080")));
		// This is set before every test, so a test that changes the storage state cannot carry it
		// into the next one.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Runs the main looper, its clock going on, and lets the other threads work until the condition holds (or fails after 60 s). */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		// This uses the wall clock, not the looper clock, because the condition may wait on
		// background threads.
		long end = System.currentTimeMillis() + 60000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// This advances the paused main looper by 20 ms and runs what falls due, then sleeps
			// so worker threads get real time.
			ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		// A final idle runs messages already due, so callers see UI updates posted by the thread
		// that met the condition.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app run for the given time: timers, requests and the main looper's delayed messages. */
	protected static void run(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// Unlike waitUntil, this always runs the full time. It lets a test check that something
		// did not happen.
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
	}

	/** Waits for the app to start an activity and returns its Intent. */
	protected static Intent nextStarted() throws Exception {
		final Intent[] found = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** Starts the activity the Intent names, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T launch(Intent intent) throws Exception {
		// The class is read from the intent's component, so only explicit intents work here.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
