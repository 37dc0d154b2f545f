/*
 * Robolectric tests that open the content tabs of ContentFragmentActivity (type 0 weekly series,
 * type 1 movies), VideoDetailActivity, MediaPlayerActivity with DownloadService caching the next
 * segment, and RecAppDetailActivity downloading an APK. Each helper launches a screen and waits
 * until the server's data has filled it, then tests click its views and check the intents started,
 * the toasts, preferences and files on external storage. fetch() reads a URL straight from the
 * server, so expected file contents come from the same source the app downloads from. Before each
 * test, external storage is registered with free space so that downloads and caching can go ahead.
 */
package com.torbero.seer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.torbero.fragment.ContentFragmentActivity;
import com.torbero.seer.entity.AppEntity;
import com.torbero.seer.entity.Series;
import com.torbero.seer.entity.ShareInfo;
import com.torbero.seer.service.DownloadService;
import com.torbero.seer.view.EllipsizingTextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import unnamed.Md5Util;

/** The weekly series and movie tabs, the video detail, the player and a recommended app. */
public class VideoDetailActivityTest extends AppTest {

	@Before
	public void freeSpace() throws Exception {
		// Registers 100000 total, free and available blocks for external storage, so StatFs
		// queries on it report room.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
	}

	private static ViewGroup tab(int type) throws Exception {
		// The "type" extra picks the tab: 0 for the weekly series, 1 for movies.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentFragmentActivity.class).putExtra("type", type);
		final ContentFragmentActivity activity = launch(intent);
		final LinearLayout seasons = (LinearLayout) activity.findViewById(R.id.seasons);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The tab counts as loaded once the server's data has filled in exactly three
				// season rows.
				return seasons.getChildCount() == 3;
			}
		});
		return seasons;
	}
	static byte[] fetch(String url) throws Exception {
		// Used to get expected bytes straight from the server for comparison with what the app
		// wrote.
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// read() returns -1 at the end of the stream; each pass copies at most 4096 bytes.
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	@Test
	public void weekSeriesTabOpensAnEpisodeWithItsSeries() throws Exception {
		ViewGroup seasons = tab(0);
		View first = seasons.getChildAt(0);
		assertEquals("星际巡航 第一季", ((TextView) first.findViewById(R.id.season)).getText().toString());
		assertEquals("船员们驾驶飞船出发，探索未知的星系。", ((TextView) first.findViewById(R.id.serie_intro)).getText().toString());
		ViewGroup episodes = (ViewGroup) first.findViewById(R.id.ji_list_season);
		assertEquals(4, episodes.getChildCount());
		// Each episode item is a group whose child 1 is its label, here "2" for the episode at
		// index 1, and whose child 0 is the clickable part.
		assertEquals("2", ((TextView) ((ViewGroup) episodes.getChildAt(1)).getChildAt(1)).getText().toString());
		((ViewGroup) episodes.getChildAt(1)).getChildAt(0).performClick();
		Intent detail = nextStarted();
		assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The episode at index 1 opens video "102" with a series whose id is "1" attached.
		assertEquals("102", detail.getStringExtra("vid"));
		assertEquals("1", ((Series) detail.getSerializableExtra("series")).getId());

		// an episode not out yet opens nothing
		ViewGroup second = (ViewGroup) seasons.getChildAt(1).findViewById(R.id.ji_list_season);
		((ViewGroup) second.getChildAt(2)).getChildAt(0).performClick();
		// A short wait, so a late activity start would still show up below.
		run(100);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("队长，片子有点不给力(>_<)", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void movieTabPlaysOnlyMoviesThatAreOut() throws Exception {
		ViewGroup seasons = tab(1);
		assertEquals("星河守护者", ((TextView) seasons.getChildAt(0).findViewById(R.id.season_name)).getText().toString());
		assertEquals("周航", ((TextView) seasons.getChildAt(0).findViewById(R.id.writer)).getText().toString());
		// The movie at row 2 is not out: its play button only shows a toast.
		seasons.getChildAt(2).findViewById(R.id.s1_play).performClick();
		run(100);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("暂未上映 敬请期待", ShadowToast.getTextOfLatestToast());
		seasons.getChildAt(1).findViewById(R.id.s1_play).performClick();
		assertEquals("902", nextStarted().getStringExtra("vid"));
		// The top banner plays "901", while the movie at row 1 plays "902".
		seasons.getRootView().findViewById(R.id.top_bg).performClick();
		assertEquals("901", nextStarted().getStringExtra("vid"));
	}

	private static VideoDetailActivity detail(String vid) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class).putExtra("vid", vid);
		final VideoDetailActivity activity = launch(intent);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				GridView grid = (GridView) activity.findViewById(R.id.rec_apps);
				// Both the recommended apps grid and the title must be filled, since they come
				// from the server separately.
				return grid.getAdapter() != null && grid.getAdapter().getCount() > 0
						&& ((TextView) activity.findViewById(R.id.title)).length() > 0;
			}
		});
		return activity;
	}

	@Test
	public void detailFoldsPraisesOnceSharesAndShowsAppsFourAtATime() throws Exception {
		VideoDetailActivity activity = detail("901");
		assertEquals("星河守护者", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		assertEquals("时长：01:00", ((TextView) activity.findViewById(R.id.length)).getText().toString());
		EllipsizingTextView text = (EllipsizingTextView) activity.findViewById(R.id.detail);
		// The description starts folded to 4 lines; unfold sets Integer.MAX_VALUE, and a second
		// click folds it back to 4.
		assertEquals(4, text.getMaxLines());
		activity.findViewById(R.id.bt_unfold).performClick();
		assertEquals(Integer.MAX_VALUE, text.getMaxLines());
		activity.findViewById(R.id.bt_unfold).performClick();
		assertEquals(4, text.getMaxLines());

		TextView praise = (TextView) activity.findViewById(R.id.bt_praise);
		assertEquals("1024", praise.getText().toString());
		praise.performClick();
		assertEquals("1025", praise.getText().toString());
		// A praise is stored in "video_praised" under the video id with value true.
		assertTrue(activity.getSharedPreferences("video_praised", 0).getBoolean("901", false));
		praise.performClick(); // a second tap takes the praise back
		assertEquals("1024", praise.getText().toString());
		// Taking the praise back removes the key instead of storing false.
		assertFalse(activity.getSharedPreferences("video_praised", 0).contains("901"));

		activity.findViewById(R.id.bt_share).performClick();
		Intent share = nextStarted();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertTrue(share.getSerializableExtra("share") instanceof ShareInfo);

		GridView apps = (GridView) activity.findViewById(R.id.rec_apps);
		// With this server's apps, the grid shows four, then one after a refresh, then four again
		// after the next.
		assertEquals(4, apps.getAdapter().getCount());
		activity.findViewById(R.id.bt_refresh_app).performClick();
		assertEquals(1, apps.getAdapter().getCount());
		assertEquals("星际拼图", ((AppEntity) apps.getAdapter().getItem(0)).getName());
		activity.findViewById(R.id.bt_refresh_app).performClick();
		assertEquals(4, apps.getAdapter().getCount());
		// Item position 1 with id 1 opens the app whose id is "2".
		apps.performItemClick(null, 1, 1);
		Intent app = nextStarted();
		assertEquals(RecAppDetailActivity.class.getName(), app.getComponent().getClassName());
		assertEquals("2", ((AppEntity) app.getSerializableExtra("app")).getId());
	}

	@Test
	public void playerPlaysSegmentsInOrderAndCachesTheNextOne() throws Exception {
		VideoDetailActivity detail = detail("902");
		detail.findViewById(R.id.bt_play).performClick();
		Intent play = nextStarted();
		assertEquals(MediaPlayerActivity.class.getName(), play.getComponent().getClassName());
		MediaPlayerActivity player = launch(play);
		final VideoView video = (VideoView) player.findViewById(R.id.surfaceView);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(video).getVideoPath() != null;
			}
		});
		// Playback starts with segment 0 loaded from the server.
		assertEquals(server.url() + "video/902/2/0.ts", shadowOf(video).getVideoPath());

		// the coming segment is cached by the download service
		Intent cache = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Task type 1, with split_index 1, asks for the segment after the one now playing.
		assertEquals(1, cache.getIntExtra("taskType", 0));
		assertEquals(1, cache.getIntExtra("split_index", -1));
		Robolectric.buildService(DownloadService.class, cache).create().startCommand(0, 1);
		// The cache file is named by segment index inside a folder named from the video id and
		// title.
		final File cached = new File(Environment.getExternalStorageDirectory(), "赛尔号/videoCache/902_深空救援/1.ts");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return cached.exists();
			}
		});
		// The cached file must hold exactly the bytes the server serves for segment 1.
		assertArrayEquals(fetch(server.url() + "video/902/2/1.ts"), Files.readAllBytes(cached.toPath()));

		shadowOf(video).getOnCompletionListener().onCompletion(null);
		// On completion of segment 0, the player plays the cached file for segment 1 and asks for
		// segment 2 to be cached.
		assertEquals(cached.getAbsolutePath(), shadowOf(video).getVideoPath());
		assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getIntExtra("split_index", -1));
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		// Segment 2 was never cached, since that service request was not run, so it plays from the
		// server.
		assertEquals(server.url() + "video/902/2/2.ts", shadowOf(video).getVideoPath());
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		// Completion of the last segment finishes the player.
		assertTrue(player.isFinishing());
	}

	private static RecAppDetailActivity recApp(String id) throws Exception {
		AppEntity app = new AppEntity();
		app.setId(id);
		app.setName("app" + id);
		// The APK URL is built from the id, so "99" points at a file the server does not have.
		app.setUrl(server.url() + "apk/app" + id + ".apk");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecAppDetailActivity.class).putExtra("app", app);
		RecAppDetailActivity activity = launch(intent);
		// Gives the launched screen time to start loading its details.
		run(300);
		return activity;
	}

	@Test
	public void recommendedAppDownloadsItsApkThenAsksToInstall() throws Exception {
		final RecAppDetailActivity activity = recApp("1");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) activity.findViewById(R.id.title)).length() > 0;
			}
		});
		assertEquals("星图", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		assertEquals("费用：免费", ((TextView) activity.findViewById(R.id.price)).getText().toString());
		activity.findViewById(R.id.bt_download).performClick();
		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		String url = server.url() + "apk/app1.apk";
		// The APK is saved in the app's temp folder under the MD5 of its URL, with ".apk" added.
		File apk = new File(Environment.getExternalStorageDirectory(), "赛尔号/temp/" + Md5Util.MD5Encode(url) + ".apk");
		assertEquals("file://" + apk.getAbsolutePath(), install.getData().toString());
		assertArrayEquals(fetch(url), Files.readAllBytes(apk.toPath()));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aFailedApkDownloadInstallsNothing() throws Exception {
		RecAppDetailActivity activity = recApp("99"); // the server has no such app
		activity.findViewById(R.id.bt_download).performClick();
		run(1500);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// After a failed download the screen stays open, and no partial APK is left under the name
		// a good download would use.
		assertFalse(activity.isFinishing());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "赛尔号/temp/"
				+ Md5Util.MD5Encode(server.url() + "apk/app99.apk") + ".apk").exists());
	}
}
