/*
 * Drives the news screen against the test server: each test launches Info, waits while the main
 * looper runs until the list's wrapped adapter holds the expected row count, then checks rows,
 * footer paging, the article intent or the offline state. The helpers share the list field, which
 * open() sets, so news(), row() and waitForRows() work only after open() or a launch has filled
 * it. newsRequests() counts News.newsList entries in the server's request log, which lets a test
 * prove that no further page was asked for.
 */
package com.torbero.seer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.torbero.seer.view.DropDownListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class InfoTest extends AppTest {

	/**
	 * Set by open() and read by every other helper, so it always points at the screen of the
	 * current test.
	 */
	private DropDownListView list;

	/** The news screen as the home tile opens it, once its first page is shown. */
	private Info open() throws Exception {
		Info info = launch(new Intent(RuntimeEnvironment.getApplication(), Info.class));
		list = (DropDownListView) info.findViewById(R.id.list_news);
		waitForRows(4);
		return info;
	}

	private ListAdapter news() {
		// The list carries header and footer views, so its adapter is a HeaderViewListAdapter;
		// going through the wrapped adapter keeps counts and positions free of the header offset.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private void waitForRows(final int count) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return news().getCount() == count;
			}
		});
	}

	private View row(int position) {
		// A null convert view makes the adapter inflate a fresh row on each call, so assertions
		// see its current state, such as the new-marker after a click.
		return news().getView(position, null, list);
	}

	private int newsRequests() {
		int n = 0;
		for (String r : server.requests()) {
			// Only exact matches count; other calls in the log are ignored.
			n += "News.newsList".equals(r) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void newsShowsTheAdAndPagesAndOpensTheArticle() throws Exception {
		final Info info = open();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) info.findViewById(R.id.img_ad)).getDrawable() != null;
			}
		});
		assertEquals("百科频道更新", ((TextView) row(0).findViewById(R.id.item_title)).getText().toString());
		assertEquals("星际日报", ((TextView) row(0).findViewById(R.id.item_from)).getText().toString());
		info.findViewById(R.id.drop_down_list_footer_button).performClick();
		// The first page gives 4 rows and the footer button loads 3 more, so 7 rows mean the
		// second page arrived.
		waitForRows(7);
		assertEquals("飞船完成第一次跃迁", ((TextView) row(6).findViewById(R.id.item_title)).getText().toString());
		assertEquals(View.VISIBLE, row(1).findViewById(R.id.item_img_new).getVisibility());

		// The click must hide the new-marker of row 1 while row 0 keeps its own.
		list.performItemClick(row(1), 1, 1);
		Intent article = nextStarted();
		assertEquals(WebViewActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(1, article.getIntExtra("type", -1));
		assertTrue(article.getStringExtra("url").endsWith("/page/news/6.html"));
		assertEquals(View.INVISIBLE, row(1).findViewById(R.id.item_img_new).getVisibility());
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.item_img_new).getVisibility());
	}

	@Test
	public void theLastPageStopsLoadingMore() throws Exception {
		Info info = open();
		Button footer = (Button) info.findViewById(R.id.drop_down_list_footer_button);
		footer.performClick();
		waitForRows(7);
		int requests = newsRequests();
		footer.performClick();
		// Gives the app half a second in which it could send a request; the count taken before
		// must not change.
		run(500);
		assertEquals(requests, newsRequests());
		assertEquals(7, news().getCount());
		assertEquals("已经是最后一页了", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		assertEquals(info.getString(R.string.drop_down_list_footer_no_more_text), footer.getText().toString());
		assertFalse(footer.isEnabled());
	}

	@Test
	public void offlineTheNewsSaySo() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// With no active network the screen toasts and hides the list without waiting for any
		// reply.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Info info = launch(new Intent(app, Info.class));
		assertEquals(info.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, info.findViewById(R.id.list_news).getVisibility());
	}
}
