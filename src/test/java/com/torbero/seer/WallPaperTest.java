/*
 * Drives the wallpaper grid under Robolectric against the test server. Each test launches
 * WallPaper and waits for the adapter to reach an expected count, then pulls, taps or switches
 * tabs and checks the items, toasts and started Intents. The grid field must be set, by open() or
 * directly, before waitForCount or idAt run, as both read its adapter. Login and VIP state come
 * from userid and isvip in the config preferences.
 */
package com.torbero.seer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.torbero.seer.entity.Wallpaper;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A tall screen, so that a whole page of the grid shows and can be pulled at both ends. */
@Config(qualifiers = "w320dp-h1000dp")
public class WallPaperTest extends AppTest {

	private GridView grid;

	/** The wallpapers as the home tile opens them, once the first page is shown. */
	private WallPaper open() throws Exception {
		WallPaper activity = launch(new Intent(RuntimeEnvironment.getApplication(), WallPaper.class));
		grid = (GridView) activity.findViewById(R.id.grid_wallpager);
		// The first page holds nine items; open() returns only once all of them are in the
		// adapter.
		waitForCount(9);
		return activity;
	}

	private void waitForCount(final int count) throws Exception {
		// Polls because pages load asynchronously; the match is exact, so a count of 11 does not
		// satisfy a wait for 9.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == count;
			}
		});
	}

	private String idAt(int position) {
		return ((Wallpaper) grid.getAdapter().getItem(position)).getId();
	}

	/** A finger pulls the list from y1 to y2 and lets go. */
	private static void pull(View view, int y1, int y2) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y1, 0));
		// A first move a quarter of the way comes before the full travel, e.g. 600 to 475 for a
		// pull from 600 to 100.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, y1 + (y2 - y1) / 4, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, y2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, y2, 0));
	}

	private void tap(int position) {
		// getChildAt counts visible children, so this matches the adapter position only while the
		// grid shows its top.
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	@Test
	public void wallpapersPageByCategoryRefreshAndOpen() throws Exception {
		WallPaper activity = open();
		assertEquals("1", idAt(0));
		View pullView = activity.findViewById(R.id.pull_refresh_listview);
		// The upward drag pulls at the bottom and appends the next page: 9 items become 11, the
		// eleventh with id 11. The downward pull then refreshes back to nine.
		pull(pullView, 600, 100);
		waitForCount(11);
		assertEquals("11", idAt(10));
		pull(pullView, 100, 600);
		waitForCount(9);

		activity.findViewById(R.id.menu_2).performClick();
		// Waits on the first id rather than the count, until the second tab's data has replaced
		// the first; that tab holds four items.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "12".equals(idAt(0));
			}
		});
		assertEquals(4, grid.getAdapter().getCount());

		tap(0);
		Intent detail = nextStarted();
		assertEquals(WallpaperDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The tapped Wallpaper reaches the detail screen as a serializable extra under the key
		// wallpaper.
		assertEquals("12", ((Wallpaper) detail.getSerializableExtra("wallpaper")).getId());
	}

	@Test
	public void vipWallpaperAsksToLogInAndThenToUpgrade() throws Exception {
		open();
		assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.item_tip).getVisibility());
		tap(2);
		assertEquals("队长你还没有登录飞船！", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

		// Stores a logged-in, non-VIP user; commit() writes before returning, so the next tap sees
		// it.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("userid", "10001").putString("isvip", "0").commit();
		tap(2);
		Dialog ask = ShadowDialog.getLatestDialog();
		// The dialog starts nothing by itself; only its sure button starts UpgradeVIPActivity, and
		// nothing else follows.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		ask.findViewById(R.id.sure).performClick();
		assertEquals(UpgradeVIPActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void openedOfflineTheTabsLoadOnceTheNetworkIsBack() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// The real network info is kept so it can be restored; with none active, the launch shows
		// the no_network toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		WallPaper activity = launch(new Intent(RuntimeEnvironment.getApplication(), WallPaper.class));
		grid = (GridView) activity.findViewById(R.id.grid_wallpager);
		assertEquals(activity.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(network);
		activity.findViewById(R.id.menu_2).performClick();
		waitForCount(4);
		assertEquals("12", idAt(0));
	}
}
