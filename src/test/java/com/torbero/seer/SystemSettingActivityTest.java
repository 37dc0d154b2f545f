/*
 * Robolectric tests that drive the settings screen by clicking its rows and switches, then check
 * what each click left behind: the intent it started, the "config" preferences, a started or
 * stopped service, a toast or a deleted file. Some of the captured intents are launched in turn,
 * so the screens they open are checked as well. The update tests run UpdateActivity from two
 * entries, the settings row with jumpType 1 and a message-style intent with jumpType 2. They wait
 * until it hands a non-empty APK to the installer, or, for a download that fails, until it
 * finishes. The shared server from the base class serves pages and APKs and records events; a test
 * that changes its reply puts it back in a finally block.
 */
package com.torbero.seer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torbero.seer.service.NetworkStateService;
import com.torbero.seer.view.LoadingDialog;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The settings and what they open: agreement, version, update check and the update itself. */
public class SystemSettingActivityTest extends AppTest {

	/**
	 * The preferences file the screens read the user and switches from; the tests read it again
	 * after each click to see what was written.
	 */
	private SharedPreferences config;

	@Before
	public void logIn() {
		// Runs before every test, so each test starts signed in as the same user; commit() writes
		// synchronously, so the values are stored before any activity is built.
		config = RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
		config.edit().putString("userid", server.userId("13800000000"))
				.putString("accesskey", server.accessKey("13800000000")).commit();
	}

	private static SystemSettingActivity settings() {
		// setup() takes the activity through create, start and resume, so its views exist and
		// respond to clicks.
		return Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
	}

	@Test
	public void rowsOpenTheirScreensAndSwitchesAreKept() throws Exception {
		SystemSettingActivity settings = settings();
		// These two arrays are parallel: the row at index i must open the screen at index i. The
		// order also matters later, because the policy intent is read back at index 1 and the
		// version intent at index 3.
		int[] rows = {R.id.ll_infoSetting, R.id.ll_privatePolicy, R.id.ll_feedBack, R.id.ll_copyright};
		Class<?>[] screens = {MyInfoActivity.class, PrivatePolicyActivity.class, FeedBackActivity.class, VersionInfoActivity.class};
		Intent[] started = new Intent[rows.length];
		for (int i = 0; i < rows.length; i++) {
			settings.findViewById(rows[i]).performClick();
			// Each intent is taken right after its own click, so the index pairs it with its row.
			started[i] = nextStarted();
			assertEquals(screens[i].getName(), started[i].getComponent().getClassName());
		}
		// The info row must open MyInfoActivity with the "is_edit_flag" extra set to true.
		assertTrue(started[0].getBooleanExtra("is_edit_flag", false));

		// The policy screen is launched from the intent its row started, not from a new one, so it
		// gets the same extras.
		final WebView page = (WebView) ((PrivatePolicyActivity) launch(started[1])).findViewById(R.id.webView);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The page URL is only loaded after an answer from the server, so the check waits
				// until the last loaded URL equals the server base plus "page/agreement.html".
				return (server.url() + "page/agreement.html").equals(shadowOf(page).getLastLoadedUrl());
			}
		});
		assertEquals("Android:1.0", ((TextView) launch(started[3]).findViewById(R.id.tv_versionName)).getText().toString());

		// Push is on by default, so one click turns it off.
		settings.findViewById(R.id.iv_push).performClick();
		// The default here is true, so the assertion passes only if the click actually stored
		// false, not if the key is still missing.
		assertFalse(config.getBoolean("is_receive_message", true));

		File cached = new File(Environment.getExternalStorageDirectory(), "赛尔号/temp/old.png");
		cached.getParentFile().mkdirs();
		// createNewFile() returns false when the file already exists, so a file left over from
		// another run fails here instead of hiding a wipe that did nothing.
		assertTrue(cached.createNewFile());
		settings.findViewById(R.id.ll_wipeCache).performClick();
		assertFalse(cached.exists());
		assertEquals("清理成功除", ShadowToast.getTextOfLatestToast());
	}

	private static NetworkInfo network(int type, String name) {
		// Builds an info that is connected and available for the given type, with subtype 0.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
		// newInstance takes no type name, so the private field is set directly; getTypeName() then
		// returns name.
		ReflectionHelpers.setField(info, "mTypeName", name);
		return info;
	}

	private static void connectivityChanges(NetworkInfo now) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null argument leaves no active network at all, which the last step of the watcher test
		// relies on.
		shadowOf(cm).setActiveNetworkInfo(now);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling the main looper delivers the broadcast to any registered receiver before the
		// caller looks at toasts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void mobileNetworkSwitchStartsTheWatcherWhichWarns() throws Exception {
		// The switch starts off, so the click below turns it on and should start the watcher.
		config.edit().putBoolean("isMobileNet", false).commit();
		settings().findViewById(R.id.iv_network).performClick();
		assertTrue(config.getBoolean("isMobileNet", false));
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(NetworkStateService.class.getName(), started.getComponent().getClassName());

		// The service is built from the intent the switch started, then created and given one
		// start command with flags 0 and start id 1.
		Robolectric.buildService(NetworkStateService.class, started).create().startCommand(0, 1);
		connectivityChanges(network(ConnectivityManager.TYPE_WIFI, "WIFI")); // the first (sticky) broadcast is only the current state
		assertNull(ShadowToast.getLatestToast());
		// A second Wi-Fi state after the first must not warn either.
		connectivityChanges(network(ConnectivityManager.TYPE_WIFI, "WIFI"));
		assertNull(ShadowToast.getLatestToast());
		// Changing from Wi-Fi to mobile gives the first toast.
		connectivityChanges(network(ConnectivityManager.TYPE_MOBILE, "MOBILE"));
		assertEquals("队长，信号中断，是否使用2G/3G继续播放？", ShadowToast.getTextOfLatestToast());
		// Losing the network entirely gives a different toast from the change to mobile.
		connectivityChanges(null);
		assertEquals("信号中断，您与赛尔号飞船失去联系了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void switchingMobileNetworkOffStopsTheWatcher() throws Exception {
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(RuntimeEnvironment.getApplication(), NetworkStateService.class);
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		// The activity manager now lists the watcher as running when the switch is turned off.
		shadowOf(am).setServices(Collections.singletonList(running));

		settings().findViewById(R.id.iv_network).performClick(); // on by default
		assertFalse(config.getBoolean("isMobileNet", true));
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(NetworkStateService.class.getName(), stopped.getComponent().getClassName());
	}

	@Test
	public void logOutLeavesNoUserAndOpensLogin() throws Exception {
		// The self-centre screen is created before logging out, so the check at the end can see
		// that logging out finishes it too.
		SelfCentreActivity centre = Robolectric.buildActivity(SelfCentreActivity.class).setup().get();
		SystemSettingActivity settings = settings();
		settings.findViewById(R.id.bt_exit).performClick();
		// These use "" as the default, so they pass whether the keys were removed or set to empty.
		assertEquals("", config.getString("userid", ""));
		assertEquals("", config.getString("accesskey", ""));
		assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertTrue(settings.isFinishing());
		assertTrue(centre.isFinishing());
	}

	/** Waits for the update screen to hand the downloaded APK to the installer. */
	private static void installed(final UpdateActivity update) throws Exception {
		// A one-element array lets the anonymous Callable pass the intent it found back out, since
		// it can only capture final locals.
		final Intent[] install = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll takes the next started activity, and the wait ends on the first one
				// that appears.
				install[0] = shadowOf(update).getNextStartedActivity();
				return install[0] != null;
			}
		});
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(install[0].getData().getPath());
		// The path is the failure message; a length above 0 means a file exists there and holds
		// downloaded bytes.
		assertTrue(apk.getPath(), apk.length() > 0);
		assertTrue(update.isFinishing());
	}

	@Test
	public void anUpdateMessageDownloadsAtOnce() throws Exception {
		// Registers 100000 total, free and available blocks for external storage, so StatFs
		// queries on it report room for the download.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateActivity.class) // as the message centre sends it
				.putExtra("title", "新版本可以下载").putExtra("url", server.url() + "apk/seer-2.apk").putExtra("jumpType", 2);
		UpdateActivity update = launch(intent);
		// The title comes from the "title" extra, and with jumpType 2 the download starts without
		// a click.
		assertEquals("新版本可以下载", ((TextView) update.findViewById(R.id.tv_title)).getText().toString());
		installed(update);
	}

	@Test
	public void updateCheckShowsTheNewVersionAndUpdateDownloadsAndInstallsIt() throws Exception {
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		settings().findViewById(R.id.ll_updateVer).performClick();
		Intent intent = nextStarted();
		// The update-check row asks for jumpType 1; with it the screen shows the update notes and
		// waits for the update button.
		assertEquals(1, intent.getIntExtra("jumpType", 0));
		final UpdateActivity update = launch(intent);
		assertEquals("修正了播放和下载的问题。", ((TextView) update.findViewById(R.id.tv_updateinfo)).getText().toString());

		update.findViewById(R.id.bt_update).performClick();
		installed(update);
		// After the install intent the progress bar must read 100, its full value.
		assertEquals(100, ((ProgressBar) update.findViewById(R.id.pb_update)).getProgress());
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				for (Map<String, String> e : server.events()) {
					// Only an event of type "6" from this test's user ends the wait; the
					// failed-download test checks that no such event is recorded.
					if ("6".equals(e.get("type")) && server.userId("13800000000").equals(e.get("uid"))) {
						return true;
					}
				}
				return false;
			}
		});
	}

	@Test
	public void anAgreementAnswerWithoutItsPageClosesTheLoadingDialog() throws Exception {
		// The agreement call now answers with an empty map, so the answer carries no page.
		server.setReply("Index.userAgreement", new HashMap<String, Object>());
		try {
			settings().findViewById(R.id.ll_privatePolicy).performClick();
			PrivatePolicyActivity policy = launch(nextStarted());
			final Dialog loading = ShadowDialog.getLatestDialog();
			// The policy screen must show its LoadingDialog while the call runs.
			assertTrue(loading instanceof LoadingDialog);
			waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return !loading.isShowing();
				}
			});
			// The dialog has closed even though the answer had no page, and the web view loaded
			// nothing.
			assertNull(shadowOf((WebView) policy.findViewById(R.id.webView)).getLastLoadedUrl());
		} finally {
			// In finally, so the empty reply is cleared even when an assertion above fails.
			server.setReply("Index.userAgreement", null);
		}
	}

	@Test
	public void aFailedUpdateDownloadInstallsNothingAndReportsNothing() throws Exception {
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		// The server's events are shared with the other tests, so only those recorded after this
		// count are checked.
		final int events = server.events().size();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateActivity.class) // as the message centre sends it
				.putExtra("title", "新版本可以下载").putExtra("url", server.url() + "apk/seer-1.apk").putExtra("jumpType", 2); // no longer served
		final UpdateActivity update = launch(intent);
		// Finishing is the only sign the screen gives after a failed download.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return update.isFinishing();
			}
		});
		// Extra time after finishing, so a late install intent or report event would still be
		// caught by the checks below.
		run(1500);
		assertNull(shadowOf(update).getNextStartedActivity());
		for (Map<String, String> e : server.events().subList(events, server.events().size())) {
			assertFalse("6".equals(e.get("type")));
		}
	}
}
