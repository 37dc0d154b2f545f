package com.torbero.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.torbero.seer.AppTest;
import com.torbero.seer.R;
import com.torbero.seer.view.SatelliteMenu;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ContentFragmentActivityTest extends AppTest {

	@Test
	public void menuSwitchesSections() throws Exception {
		ContentFragmentActivity host = launch(new Intent(RuntimeEnvironment.getApplication(), ContentFragmentActivity.class)
				.putExtra("type", 0));
		TextView title = (TextView) host.findViewById(R.id.nav_title);
		SatelliteMenu menu = (SatelliteMenu) host.findViewById(R.id.nav_icon);
		String[] titles = {"赛尔号周播剧", "赛尔号电影", "赛尔号相机", "赛尔号宝典"};
		Class<?>[] fragments = {WeekSeriesFragment.class, MovieFragment.class, CameraFragment.class, BookFragment.class};
		// opened from the home tile with type 0, then each item of the menu, each tapped again while it shows
		int[] items = {0, 0, 1, 1, 2, 2, 3, 3, 0};
		for (int i = 0; i < items.length; i++) {
			int item = items[i];
			if (i > 0) {
				// Item 0 is not tapped on the first pass, because the type 0 extra already shows
				// it.
				tap(menu, item);
			}
			Fragment shown = host.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
			assertEquals(titles[item], title.getText().toString());
			assertEquals(fragments[item], shown.getClass());
			assertTrue(shown.getView().isShown());
		}
		// Index 4, past the four sections, finishes the host.
		tap(menu, 4);
		assertTrue(host.isFinishing());
	}

	/** Opens the menu with its main button and taps its item at index (the items lie under the main button, last first). */
	private static void tap(SatelliteMenu menu, int index) {
		int count = menu.getChildCount();
		menu.getChildAt(count - 1).performClick();
		// Index 0 is child count-2, index 1 is count-3, and so on. With five items plus the
		// button, count is 6, so index 4 is child 0.
		menu.getChildAt(count - 2 - index).performClick();
		// Menu clicks take effect on the main looper, so it is idled before reading the title and
		// fragment.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
