/*
 * Opens the book tab of ContentFragmentActivity and checks its six rows of entries and where a tap
 * on an entry leads. openBookTab is public and static so other tests can reuse it; it returns once
 * the evil row has children, the condition this code takes as the rows being filled.
 */
package com.torbero.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbero.seer.AppTest;
import com.torbero.seer.ItemCommonActivity;
import com.torbero.seer.R;
import com.torbero.seer.WebViewActivity;
import com.torbero.seer.entity.REMSP;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BookFragmentTest extends AppTest {

	/** The book tab as the home tile opens it, once its rows are filled. */
	public static ContentFragmentActivity openBookTab() throws Exception {
		Intent intent = new Intent();
		// Type 3 selects the book tab.
		intent.putExtra("type", 3);
		final ContentFragmentActivity activity = Robolectric.buildActivity(ContentFragmentActivity.class, intent).setup().get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				LinearLayout evil = (LinearLayout) activity.findViewById(R.id.linear_evil);
				return evil != null && evil.getChildCount() > 0;
			}
		});
		return activity;
	}

	private static ViewGroup row(ContentFragmentActivity activity, int id) {
		return (ViewGroup) activity.findViewById(id);
	}

	@Test
	public void bookTabShowsSixRowsAndOpensTheTappedEntry() throws Exception {
		ContentFragmentActivity activity = openBookTab();
		int[] rows = {R.id.linear_wv, R.id.linear_robot, R.id.linear_mars, R.id.linear_elf, R.id.linear_pirate, R.id.linear_evil};
		// Entries expected in each row, in the order of rows.
		int[] counts = {3, 2, 2, 2, 2, 2};
		for (int i = 0; i < rows.length; i++) {
			assertEquals(counts[i], row(activity, rows[i]).getChildCount());
		}
		// The first mars entry must carry the expected label in its item_text view.
		assertEquals("守护联盟", ((TextView) row(activity, R.id.linear_mars).getChildAt(0).findViewById(R.id.item_text)).getText().toString());

		// The second entry of the first row opens a web page of type 0.
		row(activity, R.id.linear_wv).getChildAt(1).performClick();
		Intent web = nextStarted();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(0, web.getIntExtra("type", -1));
		assertTrue(web.getStringExtra("url").endsWith("/page/world2.html"));

		// The second pirate entry opens the common item screen with the tapped position and the
		// row's whole list, so list.get(position) is the tapped entry.
		row(activity, R.id.linear_pirate).getChildAt(1).performClick();
		Intent entry = nextStarted();
		assertEquals(ItemCommonActivity.class.getName(), entry.getComponent().getClassName());
		assertEquals(3, entry.getIntExtra("type", -1));
		assertEquals(1, entry.getIntExtra("position", -1));
		assertEquals("宇宙海盗", entry.getStringExtra("activity_title"));
		ArrayList<REMSP> list = entry.getParcelableArrayListExtra("list");
		assertEquals("海盗首领", list.get(1).getTitle());
	}
}
