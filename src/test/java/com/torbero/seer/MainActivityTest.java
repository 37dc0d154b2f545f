/*
 * Checks the home screen against the test server: banners, background, weather for a city given
 * through the seer.location.city property, the update prompt, where each tile leads and the double
 * back press. One test writes a download index on external storage before launch and checks the
 * record the app rebuilds from it. Another replaces the firstPage reply with an empty banner list
 * and restores it in finally, so the other tests get the server's usual reply. clearCity removes
 * the city property after each test.
 */
package com.torbero.seer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbero.fragment.ContentFragmentActivity;
import com.torbero.seer.entity.DownloadItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTest {

	@After
	public void clearCity() {
		// Left set, the city would decide the weather that later tests see.
		System.clearProperty("seer.location.city");
	}

	@Test
	public void homeShowsBannersWeatherAndTiles() throws Exception {
		System.setProperty("seer.location.city", "北京市");
		final MainActivity home = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		final ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
		final ImageView background = (ImageView) home.findViewById(R.id.main_bg);
		final TextView weather = (TextView) home.findViewById(R.id.weather);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for all three parts, since they come from separate replies and appear in
				// no fixed order.
				return pager.getChildCount() > 0 && background.getDrawable() != null && weather.length() > 0;
			}
		});
		assertEquals("北京市", ((TextView) home.findViewById(R.id.district)).getText().toString());
		assertEquals("26℃", ((TextView) home.findViewById(R.id.degree)).getText().toString());
		assertEquals("晴", weather.getText().toString());
		// the server has a newer version
		Intent update = nextStarted();
		assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
		assertEquals(1, update.getIntExtra("jumpType", 0));
		// The apk address is built on the server's base url.
		assertEquals(server.url() + "apk/seer-2.apk", update.getStringExtra("url"));

		// the first banner is a video, the second a web page; the carousel turns by itself
		pager.setCurrentItem(0);
		pager.getChildAt(0).performClick();
		Intent banner = nextStarted();
		assertEquals(VideoDetailActivity.class.getName(), banner.getComponent().getClassName());
		assertEquals("201", banner.getStringExtra("vid"));
		// Remembers the shown banner so the carousel's own turn can be seen.
		int shown = pager.getCurrentItem();
		// Moving the looper clock 3.1 s fires the carousel timer, so the current index must grow.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		assertTrue(pager.getCurrentItem() > shown);
		pager.setCurrentItem(1);
		pager.getChildAt(0).performClick();
		banner = nextStarted();
		assertEquals(WebViewActivity.class.getName(), banner.getComponent().getClassName());
		assertEquals(server.url() + "page/world1.html", banner.getStringExtra("url"));

		// Tiles and their screens are paired by index; the first four all open
		// ContentFragmentActivity and differ only in their type extra, 0 to 3.
		int[] tiles = {R.id.week_series, R.id.movie, R.id.camera, R.id.book, R.id.wall_paper, R.id.information, R.id.private_center};
		Class<?>[] opens = {ContentFragmentActivity.class, ContentFragmentActivity.class, ContentFragmentActivity.class,
				ContentFragmentActivity.class, WallPaper.class, Info.class, LoginActivity.class};
		for (int i = 0; i < tiles.length; i++) {
			home.findViewById(tiles[i]).performClick();
			Intent opened = nextStarted();
			assertEquals(opens[i].getName(), opened.getComponent().getClassName());
			if (i < 4) {
				assertEquals(i, opened.getIntExtra("type", -1));
			}
		}

		home.onBackPressed();
		assertFalse(home.isFinishing());
		// The first back press keeps the home screen, the second finishes it.
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	@Test
	public void firstRunRestoresTheDownloadRecords() throws Exception {
		// a download left on the card: one of its three segments is there
		File dir = new File(Environment.getExternalStorageDirectory(), "赛尔号/videoCache/201_神秘信号");
		dir.mkdirs();
		Writer index = new OutputStreamWriter(new FileOutputStream(new File(dir, "v_download")), "UTF-8");
		// The index is UTF-8 text with tab-separated fields and CRLF line ends.
		index.write("201\t201\t30\t3\t1\t神秘信号\t0\t1\r\n0\t10\t0.ts\r\n1\t10\t1.ts\r\n");
		index.close();
		// Only 0.ts exists, one segment of three, which matches the progress of 33 asserted below.
		new File(dir, "0.ts").createNewFile();
		launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The record appears only after the app has scanned the card, some time after
				// launch.
				return SeerApplication.appHelper.getById("201") != null;
			}
		});
		DownloadItem item = SeerApplication.appHelper.getById("201");
		assertEquals(4, item.getStatus());
		assertEquals(33, item.getProgress());
		assertEquals("神秘信号", item.getName());
	}

	@Test
	public void unknownCityShowsNoWeather() throws Exception {
		System.setProperty("seer.location.city", "火星");
		// Counts requests before launch so that only this launch's weather call is looked for.
		final int asked = server.requests().size();
		MainActivity home = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				List<String> requests = server.requests();
				return requests.subList(asked, requests.size()).contains("Index.weather");
			}
		});
		// Gives the weather reply time to be applied, so the empty fields show its result rather
		// than a reply still pending.
		run(500);
		assertEquals("火星", ((TextView) home.findViewById(R.id.district)).getText().toString());
		assertEquals("", ((TextView) home.findViewById(R.id.degree)).getText().toString());
		assertEquals("", ((TextView) home.findViewById(R.id.weather)).getText().toString());
	}

	@Test
	public void aHomePageWithoutBannersStillShowsAndOpensItsTiles() throws Exception {
		Map<String, Object> page = new HashMap<String, Object>();
		page.put("backImage", Collections.singletonMap("pic_android", server.url() + "img/home/background.png"));
		page.put("scrollView", new ArrayList<Object>());
		// Only firstPage is replaced; the other replies stay as the server gives them.
		server.setReply("Index.firstPage", page);
		try {
			MainActivity home = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
			// Taken right after launch; the dialog closing and the background showing mark the
			// page as handled.
			final Dialog loading = ShadowDialog.getLatestDialog();
			final ImageView background = (ImageView) home.findViewById(R.id.main_bg);
			waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return !loading.isShowing() && background.getDrawable() != null;
				}
			});
			run(3500); // the carousel's timer goes round once
			// An empty scrollView list leaves the pager with no pages at all.
			assertEquals(0, ((ViewPager) home.findViewById(R.id.viewpager)).getChildCount());
			home.findViewById(R.id.information).performClick();
			assertEquals(Info.class.getName(), nextStarted().getComponent().getClassName());
		} finally {
			// null brings back the server's usual reply even when an assertion failed.
			server.setReply("Index.firstPage", null);
		}
	}
}
