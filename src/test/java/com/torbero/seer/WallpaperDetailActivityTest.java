/*
 * Checks the wallpaper detail screen, launched with the Intent the grid would send. The test waits
 * for the picture to show, then saves it, which writes a file and reports an event to the server.
 * It toggles love as a preference, taps the picture to slide the bottom menu out and back, and
 * shares, which starts ShareActivity. A second test launches offline and shows that saving works
 * once the network returns. File and event checks poll, since saving finishes asynchronously.
 */
package com.torbero.seer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torbero.seer.entity.Wallpaper;

import java.io.File;
import java.io.FileInputStream;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class WallpaperDetailActivityTest extends AppTest {

	/** The Intent the wallpaper grid sends for the served wallpaper with this id. */
	static Intent detailIntent(String id) {
		Wallpaper wallpaper = new Wallpaper();
		wallpaper.setId(id);
		// Both URLs point at the test server, e.g. id 4 gives img/wallpaper/4.png and 4_thumb.png
		// under server.url().
		wallpaper.setUrl(server.url() + "img/wallpaper/" + id + ".png");
		wallpaper.setUrl_thumb(server.url() + "img/wallpaper/" + id + "_thumb.png");
		wallpaper.setType("0");
		return new Intent(RuntimeEnvironment.getApplication(), WallpaperDetailActivity.class).putExtra("wallpaper", wallpaper);
	}

	@Test
	public void wallpaperShowsSavesLovesSharesAndSlidesItsMenu() throws Exception {
		final WallpaperDetailActivity activity = launch(detailIntent("4"));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) activity.findViewById(R.id.img_wallpaper)).getDrawable() != null;
			}
		});

		activity.findViewById(R.id.bt_download).performClick();
		final File saved = new File(Environment.getExternalStorageDirectory(), "赛尔号/壁纸/4.jpg");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for more than two bytes, so the header read below is present even while
				// the file is still being written.
				return saved.length() > 2;
			}
		});
		FileInputStream in = new FileInputStream(saved);
		// 0xFF 0xD8 is the JPEG start-of-image marker, matching the .jpg name of the saved file.
		assertEquals(0xFF, in.read());
		assertEquals(0xD8, in.read());
		in.close();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				for (Map<String, String> e : server.events()) {
					// The save reports an event of type 5 for id 4 to the server; this waits until
					// the server has logged it.
					if ("5".equals(e.get("type")) && "4".equals(e.get("id"))) {
						return true;
					}
				}
				return false;
			}
		});

		SharedPreferences love = activity.getSharedPreferences("wallpaper_love", Context.MODE_PRIVATE);
		activity.findViewById(R.id.bt_love).performClick();
		// Love is kept per id in the wallpaper_love preferences: the first click stores true, and
		// the second removes the key.
		assertTrue(love.getBoolean("4", false));
		activity.findViewById(R.id.bt_love).performClick();
		assertFalse(love.contains("4"));

		View menu = activity.findViewById(R.id.layout_menu);
		// Read while the menu is shown; hiding moves the bottom margin to minus this height, e.g.
		// -120 for a 120 px menu.
		int height = menu.getHeight();
		assertTrue(height > 0);
		activity.findViewById(R.id.img_wallpaper).performClick();
		// run(1000) lets the slide finish before its margin and visibility are read.
		run(1000);
		assertEquals(-height, ((RelativeLayout.LayoutParams) menu.getLayoutParams()).bottomMargin);
		assertEquals(View.INVISIBLE, menu.getVisibility());
		activity.findViewById(R.id.img_wallpaper).performClick();
		run(1000);
		assertEquals(0, ((RelativeLayout.LayoutParams) menu.getLayoutParams()).bottomMargin);
		assertEquals(View.VISIBLE, menu.getVisibility());

		activity.findViewById(R.id.bt_share).performClick();
		Intent share = nextStarted();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		// Launching the share Intent shows that ShareActivity accepts it and stays open.
		assertFalse(launch(share).isFinishing());
	}

	@Test
	public void openedOfflineTheWallpaperIsSavedOnceTheNetworkIsBack() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		WallpaperDetailActivity activity = launch(detailIntent("5"));
		assertEquals(activity.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(network);
		activity.findViewById(R.id.bt_download).performClick();
		final File saved = new File(Environment.getExternalStorageDirectory(), "赛尔号/壁纸/5.jpg");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return saved.length() > 2;
			}
		});
	}
}
