/*
 * Checks the share panels through what they log, toast and start. The helpers open ShareActivity
 * from a wallpaper detail or a web page, or ShareActivity_welcome from a ShareInfo built as for a
 * splash ad, and return the panel for clicks. Each share target is judged by the line logged under
 * its SDK's tag and, for QQ friends, by the toast and the event the server records.
 * ShareResponseActivityTest reuses these static helpers.
 */
package com.torbero.seer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.torbero.seer.entity.ShareInfo;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class ShareActivityTest extends AppTest {

	/**
	 * The redirect link the shares in these tests are expected to carry, both from the wallpaper
	 * and from the splash ad.
	 */
	static final String LINK = "http://as.baidu.com/a/item?pid=1182300";

	/** Opens the detail of wallpaper 1 and taps its share button; returns the panel it starts. */
	static ShareActivity panelFromWallpaper() throws Exception {
		// Builds the detail for wallpaper id '1'; the Intent the share button starts is then
		// launched as the panel.
		Activity activity = Robolectric.buildActivity(WallpaperDetailActivity.class, WallpaperDetailActivityTest.detailIntent("1")).setup().get();
		activity.findViewById(R.id.bt_share).performClick();
		return launch(nextStarted());
	}

	/** Opens the web page (type 0) and taps its share button; returns the panel it starts. */
	static ShareActivity panelFromWebPage() throws Exception {
		Intent page = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
		page.putExtra("url", server.url() + "page/world1.html");
		page.putExtra("type", 0);
		Activity activity = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
		activity.findViewById(R.id.bt_share).performClick();
		return launch(nextStarted());
	}

	/** The splash's share-ad panel, started with the Intent the splash builds for an ad of type "4". */
	static ShareActivity_welcome panelFromSplashAd(String desc) throws Exception {
		ShareInfo share = new ShareInfo();
		share.setTitle(RuntimeEnvironment.getApplication().getString(R.string.app_name));
		share.setSummary(desc);
		share.setImg_url(server.url() + "img/ad/1.png");
		share.setRedirect_url(LINK);
		// The panel reads these fields back from the 'share' extra.
		share.setShare_from(6);
		share.setClose_share_window(true);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity_welcome.class);
		intent.putExtra("share", share);
		return launch(intent);
	}

	static ShareInfo shareOf(Activity panel) {
		// Reads the ShareInfo from the panel's own Intent, so the checks compare against exactly
		// what the panel was given.
		return (ShareInfo) panel.getIntent().getSerializableExtra("share");
	}

	/** Waits for a log line of the tag that starts with the prefix and returns the last such line. */
	public static String logged(final String tag, final String prefix) throws Exception {
		// A one-element array lets the anonymous Callable store the match, since it can only
		// capture final locals.
		final String[] found = new String[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The tag's whole log is scanned on each call and the last matching line wins, so
				// a later share of the same kind replaces an earlier one.
				for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
					if (item.msg.startsWith(prefix)) {
						found[0] = item.msg;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	private static boolean serverHasEvent(String type) {
		// True as soon as any event the server has received has this 'type' value.
		for (Map<String, String> event : server.events()) {
			if (type.equals(event.get("type"))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void qqFriendAndQzoneShareTheWallpaperAndCountByShareFrom() throws Exception {
		ShareActivity panel = panelFromWallpaper();
		ShareInfo share = shareOf(panel);
		String thumb = server.url() + "img/wallpaper/1_thumb.png";

		panel.findViewById(R.id.share_to_qq_friend).performClick();
		String qq = logged("Tencent", "shareToQQ");
		// Each field is checked with its trailing ';', so a longer value that only starts the same
		// way fails; the log line is the failure message.
		assertTrue(qq, qq.contains("title=" + share.getTitle() + ";"));
		assertTrue(qq, qq.contains("summary=" + share.getSummary() + ";"));
		assertTrue(qq, qq.contains("targetUrl=" + LINK + ";"));
		assertTrue(qq, qq.contains("imageUrl=" + thumb + ";"));
		// Waits for the statistics event labelled with the target.
		logged("BaiduStat", "onEvent count_of_share_wallpaper label=QQ好友");
		assertEquals("成功分享到QQ好友", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// After the QQ-friend share of a wallpaper, the server is expected to record an
				// event of type '9'.
				return serverHasEvent("9");
			}
		});

		panel.findViewById(R.id.share_to_qq_zone).performClick();
		String qzone = logged("Tencent", "shareToQzone");
		assertTrue(qzone, qzone.contains("title=" + share.getTitle() + ";"));
		assertTrue(qzone, qzone.contains("summary=" + share.getSummary() + ";"));
		assertTrue(qzone, qzone.contains("targetUrl=" + LINK + ";"));
		// Qzone takes a list of images, so its imageUrl is logged in brackets.
		assertTrue(qzone, qzone.contains("imageUrl=[" + thumb + "];"));
		logged("BaiduStat", "onEvent count_of_share_wallpaper label=QQ空间");
	}

	@Test
	public void weixinChatAndMomentsGetAWebPageWithTheThumbnail() throws Exception {
		ShareActivity panel = panelFromWallpaper();
		ShareInfo share = shareOf(panel);
		// the 60x100 thumbnail picture, scaled to 200 wide
		String page = ": title=" + share.getTitle() + ", description=" + share.getSummary() + ", url=" + LINK
				+ ", thumbnail 200x333";

		// Both WeChat targets get the same page; the thumbnail height 333 is 100 × 200 / 60 =
		// 333.33 rounded down.
		panel.findViewById(R.id.share_to_weixin).performClick();
		assertEquals("share to chat" + page, logged("WeChat", "share to chat"));
		panel.findViewById(R.id.share_to_weixin_friend).performClick();
		assertEquals("share to timeline" + page, logged("WeChat", "share to timeline"));
	}

	@Test
	public void aTapAboveEitherPanelClosesIt() throws Exception {
		ShareActivity panel = panelFromWebPage();
		assertFalse(panel.isFinishing());
		// layout_top is the area above the panel; clicking it finishes the activity.
		panel.findViewById(R.id.layout_top).performClick();
		assertTrue(panel.isFinishing());

		ShareActivity_welcome welcome = panelFromSplashAd("第二季每周五播出");
		assertFalse(welcome.isFinishing());
		welcome.findViewById(R.id.layout_top).performClick();
		assertTrue(welcome.isFinishing());
	}
}
