/*
 * Checks sharing to Weibo, which passes through a second screen. The panel starts
 * ShareResponseActivity; returnFromWeibo runs that screen until it finishes and hands its result
 * code and Intent back to the panel. The test then checks the WeiboShare log line, the toast and
 * whether the panel closed.
 */
package com.torbero.seer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.torbero.seer.entity.ShareInfo;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ShareResponseActivityTest extends AppTest {

	/** Starts the Weibo screen the panel asked for, waits until Weibo's answer closes it, and hands its result back. */
	public static void returnFromWeibo(Activity panel, Intent started) throws Exception {
		// The panel must have started ShareResponseActivity; any other screen fails here, before
		// it is launched.
		assertEquals(ShareResponseActivity.class.getName(), started.getComponent().getClassName());
		final ShareResponseActivity weibo = launch(started);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return weibo.isFinishing();
			}
		});
		// Hands the Weibo screen's result to the panel the way a return from a started activity
		// arrives, so the panel reacts to it.
		shadowOf(panel).receiveResult(started, shadowOf(weibo).getResultCode(), shadowOf(weibo).getResultIntent());
	}

	@Test
	public void weiboSharesTextAndPictureThenBothScreensClose() throws Exception {
		ShareActivity panel = ShareActivityTest.panelFromWallpaper();
		panel.findViewById(R.id.share_to_weibo).performClick();
		returnFromWeibo(panel, nextStarted());
		assertEquals("share to Weibo: text=" + ShareActivityTest.shareOf(panel).getSummary() + ", image 60x100",
				ShareActivityTest.logged("WeiboShare", "share to Weibo"));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(panel.isFinishing());
	}

	@Test
	public void withoutThePictureTheTextIsStillShared() throws Exception {
		// the web page's picture is on a host that cannot be reached
		ShareActivity panel = ShareActivityTest.panelFromWebPage();
		panel.findViewById(R.id.share_to_weibo).performClick();
		returnFromWeibo(panel, nextStarted());
		// Without the picture the text is still shared, logged with 'no image'.
		assertEquals("share to Weibo: text=" + ShareActivityTest.shareOf(panel).getSummary() + ", no image",
				ShareActivityTest.logged("WeiboShare", "share to Weibo"));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSummaryOver140CharactersIsCut() throws Exception {
		// Twenty pieces of 8 characters each ('星海探索第', one digit, '站。') make a 160-character
		// summary.
		StringBuilder desc = new StringBuilder();
		for (int i = 0; i < 20; i++) {
			desc.append("星海探索第").append(i % 10).append("站。");
		}
		ShareActivity_welcome panel = ShareActivityTest.panelFromSplashAd(desc.toString());
		panel.findViewById(R.id.share_to_weibo).performClick();
		returnFromWeibo(panel, nextStarted());
		ShareInfo share = ShareActivityTest.shareOf(panel);
		String shared = ShareActivityTest.logged("WeiboShare", "share to Weibo");
		// The shared text keeps the first 138 characters of the summary and ends with '…'.
		assertTrue(shared, shared.startsWith("share to Weibo: text=" + share.getSummary().substring(0, 138) + "…, image "));
		assertTrue(panel.isFinishing());
	}
}
