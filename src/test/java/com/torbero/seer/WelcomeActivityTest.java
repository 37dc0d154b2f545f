/*
 * Exercises the splash screen against the ad set on the test server with server.setAd. Tests note
 * how many requests the server has logged before a launch, so the requests after it show what the
 * splash fetched. They then check where the splash goes: home, a screen chosen by the ad type, or
 * nowhere after back. The ad picture appears only after a delayed post, so showAd polls through
 * runUntil, which keeps the main looper's clock moving.
 */
package com.torbero.seer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbero.camera.ImageTakeActivity;
import com.torbero.seer.entity.ShareInfo;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

public class WelcomeActivityTest extends AppTest {

	@After
	public void restoreAd() {
		// Resets the ad to id 1 with null type and target after each test, so no test's ad carries
		// into the next.
		server.setAd("1", null, null);
	}

	@Test
	public void splashGoesOnToHome() throws Exception {
		server.setAd("1", "-1", "");
		// Counts the requests so far, so the sublist below holds only this launch's requests.
		int asked = server.requests().size();
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		Intent next = nextStarted();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// an ad of type -1 is the splash alone: its picture is not fetched
		List<String> requests = server.requests().subList(asked, server.requests().size());
		assertTrue(requests.contains("Ad.ad"));
		assertFalse(requests.contains("/img/ad/1.png"));
		// the first launch asks the launcher for the camera shortcut
		Intent shortcut = null;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
				shortcut = sent;
			}
		}
		Intent camera = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(ImageTakeActivity.class.getName(), camera.getComponent().getClassName());
		assertTrue(camera.getBooleanExtra("from_short_cuts", false));
	}

	@Test
	public void adTapLandsOnItsScreen() throws Exception {
		String page = server.url() + "page/world1.html";
		// Each ad type sends the tap elsewhere. Type 0 opens a video detail for target 201, and 2
		// loads the page in WebViewActivity. Type 3 hands the page to a browser by ACTION_VIEW,
		// and 4 opens ShareActivity_welcome carrying the page as its redirect url. For types 2 to
		// 4 the target is a server path, and the checks expect the full page URL.
		for (String type : new String[] {"0", "2", "3", "4"}) {
			server.setAd("1", type, "0".equals(type) ? "201" : "/page/world1.html");
			ActivityController<WelcomeActivity> splash = showAd();
			splash.get().findViewById(R.id.img_welcome).performClick();
			Intent next = nextStarted();
			if ("0".equals(type)) {
				final VideoDetailActivity detail = launch(next);
				// The video title comes from the server, so this polls until it ends with the
				// expected text.
				waitUntil(new Callable<Boolean>() {
					public Boolean call() {
						return ((TextView) detail.findViewById(R.id.title)).getText().toString().endsWith("神秘信号");
					}
				});
			} else if ("2".equals(type)) {
				WebViewActivity web = launch(next);
				assertEquals(page, shadowOf((WebView) web.findViewById(R.id.wv)).getLastLoadedUrl());
			} else if ("3".equals(type)) {
				assertEquals(Intent.ACTION_VIEW, next.getAction());
				assertEquals(page, next.getDataString());
			} else {
				assertEquals(ShareActivity_welcome.class.getName(), next.getComponent().getClassName());
				ShareInfo share = (ShareInfo) next.getSerializableExtra("share");
				assertEquals(page, share.getRedirect_url());
				assertEquals("第二季每周五播出", share.getSummary());
			}
			// Each splash is torn down before the next type, so only one splash is running at a
			// time.
			splash.pause().stop().destroy();
		}
	}

	@Test
	public void withoutNetworkTheOfflineAdShowsThenHome() throws Exception {
		server.setAd("1", "0", "201");
		// Starts online first, so the offline start has kept data to show; asked counts only the
		// requests after that.
		showAd().pause().stop().destroy();
		int asked = server.requests().size();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		showAd();
		List<String> requests = server.requests().subList(asked, server.requests().size());
		// Offline, neither the ad list nor its picture is fetched, yet showAd saw the picture and
		// home follows.
		assertFalse(requests.contains("Ad.ad") || requests.contains("/img/ad/1.png"));
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	/** Starts the splash from the launcher and waits for its ad picture to show. */
	private static ActivityController<WelcomeActivity> showAd() throws Exception {
		ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
		final ImageView ad = (ImageView) splash.get().findViewById(R.id.img_welcome);
		runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ad.getDrawable() != null;
			}
		});
		return splash;
	}

	/** waitUntil, with the main looper's clock going on (the splash shows its ad after a delay). */
	static void runUntil(final Callable<Boolean> condition) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Idles 20 ms of main-looper time per poll, so work posted with a delay comes due
				// while polling.
				ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
				return condition.call();
			}
		});
	}

	@Test
	public void backDuringTheSplashOpensNoHomeLater() throws Exception {
		// offline and nothing kept from an earlier start: the splash has no ad and goes home when it ends
		new File(Environment.getExternalStorageDirectory(), "赛尔号/offlineData/welcome.json").delete();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
		// Back and teardown come before the splash ends; run(3000) lets any delayed post come due,
		// and no screen may start.
		splash.get().onBackPressed();
		splash.pause().stop().destroy();
		run(3000);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
