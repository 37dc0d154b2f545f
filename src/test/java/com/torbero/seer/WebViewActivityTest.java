/*
 * Launches WebViewActivity with url and type extras. It checks the title the type gives, the URL
 * the WebView loads, and that share starts a ShareActivity that stays open.
 */
package com.torbero.seer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class WebViewActivityTest extends AppTest {

	private static WebViewActivity open(String url, int type) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("type", type);
		return launch(intent);
	}

	@Test
	public void webPageShowsTheUrlUnderItsTitleAndShares() throws Exception {
		String url = server.url() + "page/world1.html";
		WebViewActivity world = open(url, 0);
		assertEquals("世界观", ((TextView) world.findViewById(R.id.activity_title)).getText().toString());
		assertEquals(url, shadowOf((WebView) world.findViewById(R.id.wv)).getLastLoadedUrl());
		// The same url with type 1 gets a different title, so the title follows the type extra,
		// not the page.
		assertEquals("赛尔号资讯", ((TextView) open(url, 1).findViewById(R.id.activity_title)).getText().toString());

		world.findViewById(R.id.bt_share).performClick();
		Intent share = nextStarted();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertFalse(launch(share).isFinishing());
	}
}
