package com.torbero.seer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.torbero.seer.entity.DownloadItem;
import com.torbero.seer.entity.Episode;
import com.torbero.seer.entity.Series;
import com.torbero.seer.service.DownloadService;

import unnamed.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** Choosing episodes, the download service and the download manager. */
public class DownloadActivityTest extends AppTest {

	private File cache;
	private int requestsBefore;

	@Before
	public void freeSpaceAndLogin() throws Exception {
		// Each task gets an id_name subfolder under this folder, as record() and the assertions
		// expect.
		cache = new File(Environment.getExternalStorageDirectory(), "赛尔号/videoCache");
		// The server's request log persists across tests, so requested() only looks past this
		// mark.
		requestsBefore = server.requests().size();
		// Every block is reported free, so any free-space check finds room.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		app().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("userid", "10001").commit();
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The intent SelectDownloadActivity sends for an episode of series 1. */
	private static Intent episode(String id, String name) {
		return new Intent(app(), DownloadService.class).putExtra("id", id).putExtra("seriesId", "1")
				.putExtra("taskType", 2).putExtra("vname", name).putExtra("video_clear", 2);
	}

	private static DownloadService service(Intent intent) {
		// This passes flags 0 and start id 1. Later commands to the same instance pass ids 2, 3
		// and 4.
		return Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1).get();
	}

	private static void waitStatus(final String id, final int status) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The record may not exist until the service inserts it, so null is checked before
				// reading the status.
				return SeerApplication.appHelper.getById(id) != null && status(id) == status;
			}
		});
	}

	/** Waits (holding the stand-in's lock) until a request of the app waits for it. */
	private static void awaitHeldRequest() throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				for (Thread t : Thread.getAllStackTraces().keySet()) {
					// This depends on the server thread's name. If the name differs, this waits
					// until the 60 s timeout.
					if (t.getName().equals("SeerServer") && t.getState() == Thread.State.BLOCKED) {
						return true;
					}
				}
				return false;
			}
		});
	}

	private static int status(String id) {
		return SeerApplication.appHelper.getById(id).getStatus();
	}

	private boolean requested(String prefix) {
		List<String> all = server.requests();
		for (String r : all.subList(requestsBefore, all.size())) {
			if (r.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	private static ListView list(DownloadActivity activity) throws Exception {
		// The list is re-read after a tab switch because the container's child is looked up again
		// each time. The run(100) lets rows load and lay out before counts are read.
		ListView list = (ListView) ((android.view.ViewGroup) activity.findViewById(R.id.layout_container)).getChildAt(0);
		run(100);
		return list;
	}

	private static void tapRow(ListView list, int position) {
		// getChildAt counts visible rows, so it matches position only while the list is
		// unscrolled.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	/** The video detail the intent opens, once its title has come. */
	private static VideoDetailActivity detail(Intent intent) throws Exception {
		final VideoDetailActivity detail = launch(intent);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// A filled title means the detail request has been answered.
				return ((TextView) detail.findViewById(R.id.title)).length() > 0;
			}
		});
		return detail;
	}

	/** Taps the first downloaded row and returns the player's video once it has its first path. */
	private static VideoView playFirstRow(ListView done) throws Exception {
		tapRow(done, 0);
		MediaPlayerActivity player = launch(nextStarted());
		final VideoView video = (VideoView) player.findViewById(R.id.surfaceView);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(video).getVideoPath() != null;
			}
		});
		return video;
	}

	private static void confirmDelete() throws Exception {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		run(50);
	}

	private DownloadItem record(String id, String name, int status) throws Exception {
		DownloadItem item = new DownloadItem();
		item.setId(id);
		item.setSeriesId("1");
		item.setName(name);
		item.setClear(2);
		item.setStatus(status);
		// The folder uses the same id_name layout as the service, so the service and the manager
		// both find these files.
		item.setLocal_path(new File(cache, id + "_" + name).getAbsolutePath());
		new File(item.getLocal_path()).mkdirs();
		SeerApplication.appHelper.updateOrInsert(item);
		return item;
	}

	@Test
	public void selectAllSendsEveryShownEpisodeThatIsOutAndWarnsOffWifi() throws Exception {
		Series series = new Series();
		series.setId("2");
		List<Episode> episodes = new ArrayList<Episode>();
		for (int i = 1; i <= 4; i++) {
			Episode e = new Episode();
			e.setCnum("" + i);
			// Episodes 1 and 2 are out, with ids 201 and 202. Episodes 3 and 4 have no id, so
			// select-all counts two.
			e.setHave(i <= 2);
			if (i <= 2) {
				e.setId("20" + i);
			}
			episodes.add(e);
		}
		series.setList_episode(episodes);
		VideoDetailActivity detail = detail(new Intent(app(), VideoDetailActivity.class).putExtra("vid", "201").putExtra("series", series));
		detail.findViewById(R.id.bt_download).performClick();
		SelectDownloadActivity select = launch(nextStarted());
		run(100);
		select.findViewById(R.id.bt_select_all).performClick();
		assertEquals("开始下载(2)", ((TextView) select.findViewById(R.id.bt_download)).getText().toString());
		select.findViewById(R.id.bt_download).performClick();
		boolean warned = false;
		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			warned |= toast.getView() instanceof TextView && ((TextView) toast.getView()).getText().toString().contains("流量");
		}
		assertTrue(warned);
		// There is one service start per chosen episode, in list order, and no more.
		for (String id : new String[] {"201", "202"}) {
			Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			assertEquals(id, sent.getStringExtra("id"));
			assertEquals("2", sent.getStringExtra("seriesId"));
			assertEquals(2, sent.getIntExtra("taskType", 0));
		}
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void aMovieDownloadEndsInTheDownloadedTabWhereItPlaysAndIsDeleted() throws Exception {
		VideoDetailActivity detail = detail(new Intent(app(), VideoDetailActivity.class).putExtra("vid", "902"));
		detail.findViewById(R.id.bt_download).performClick();
		// Robolectric only records startService, so the service is built by hand from the recorded
		// intent.
		service(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		waitStatus("902", 2);
		File dir = new File(cache, "902_深空救援");
		for (int i = 0; i < 3; i++) {
			assertArrayEquals(VideoDetailActivityTest.fetch(server.url() + "video/902/2/" + i + ".ts"),
					Files.readAllBytes(new File(dir, i + ".ts").toPath()));
		}
		// The v_download log ends with #finished# only once every split is in.
		assertTrue(new String(Files.readAllBytes(new File(dir, "v_download").toPath()), "UTF-8").endsWith("#finished#"));

		DownloadActivity manager = launch(nextStarted());
		// The finished task has left the downloading tab.
		assertEquals(0, list(manager).getCount());
		manager.findViewById(R.id.tab_downloaded).performClick();
		ListView done = list(manager);
		assertEquals(1, done.getCount());
		VideoView video = playFirstRow(done);
		assertEquals(new File(dir, "0.ts").getAbsolutePath(), shadowOf(video).getVideoPath());
		// A simulated end of split 0 must move the player on to split 1.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertEquals(new File(dir, "1.ts").getAbsolutePath(), shadowOf(video).getVideoPath());

		manager.findViewById(R.id.bt_edit).performClick();
		tapRow(done, 0);
		manager.findViewById(R.id.bt_delete).performClick();
		confirmDelete();
		assertEquals(0, done.getCount());
		assertNull(SeerApplication.appHelper.getById("902"));
		assertFalse(dir.exists());
	}

	@Test
	public void anEpisodeWatchedOnlineFirstIsDownloadedIntoItsOwnFolderAndPlaysFromIt() throws Exception {
		Series series = new Series();
		series.setId("1");
		Episode first = new Episode();
		first.setCnum("1");
		first.setHave(true);
		first.setId("101");
		first.setTitle("启航");
		series.setList_episode(new ArrayList<Episode>(Collections.singletonList(first)));
		VideoDetailActivity detail = detail(new Intent(app(), VideoDetailActivity.class).putExtra("vid", "101").putExtra("series", series));
		detail.findViewById(R.id.bt_play).performClick();
		// Playing online also starts the download service, which caches splits while watching.
		ActivityController<MediaPlayerActivity> watching = Robolectric.buildActivity(MediaPlayerActivity.class, nextStarted()).setup();
		DownloadService service = service(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return FileUtil.getVideoFromLocal("101", "1.ts") != null;
			}
		});
		// The player is closed only after split 1 is cached. The run(100) lets the close settle
		// before choosing the download.
		watching.pause().stop().destroy();
		run(100);

		detail.findViewById(R.id.bt_download).performClick();
		SelectDownloadActivity select = launch(nextStarted());
		GridView grid = (GridView) select.findViewById(R.id.episode_grid);
		run(100);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		ViewGroup layer = (ViewGroup) select.findViewById(R.id.layout_animation);
		TextView label = (TextView) layer.getChildAt(0); // measured as the next layout pass would, before the animation ends
		// EXACTLY specs at the layer's current size make the label's measure reflect the layer,
		// not a leftover size.
		layer.measure(MeasureSpec.makeMeasureSpec(layer.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(layer.getHeight(), MeasureSpec.EXACTLY));
		assertEquals("1", label.getText().toString());
		// The flying label must be smaller than half the layer in each direction.
		assertTrue(label.getMeasuredWidth() < layer.getWidth() / 2 && label.getMeasuredHeight() < layer.getHeight() / 2);
		select.findViewById(R.id.bt_download).performClick();
		// This reuses the same service instance with start id 2, so the download joins the task
		// that cached while watching.
		service.onStartCommand(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), 0, 2);
		waitStatus("101", 2);

		File dir = new File(cache, "101_启航");
		// There is only one folder, because the watching cache and the download share 101_启航.
		assertArrayEquals(new String[] {dir.getName()}, cache.list());
		select.findViewById(R.id.bt_to_download).performClick();
		DownloadActivity manager = launch(nextStarted());
		manager.findViewById(R.id.tab_downloaded).performClick();
		ListView done = list(manager);
		VideoView video = playFirstRow(done);
		assertEquals(new File(dir, "0.ts").getAbsolutePath(), shadowOf(video).getVideoPath());
		manager.findViewById(R.id.bt_edit).performClick();
		tapRow(done, 0);
		manager.findViewById(R.id.bt_delete).performClick();
		confirmDelete();
		assertFalse(dir.exists());
	}

	@Test
	public void atMostThreeRunAtOnceAndTheOthersWaitTheirTurn() throws Exception {
		synchronized (server) { // the stand-in answers nothing while this is held
			DownloadService service = service(episode("101", "启航"));
			service.onStartCommand(episode("102", "陨石带"), 0, 2);
			service.onStartCommand(episode("103", "冰封星球"), 0, 3);
			service.onStartCommand(episode("104", "归途"), 0, 4);
			// Three tasks run at once. 101 to 103 take status 1, and the fourth waits with status
			// 3.
			assertEquals(1, status("101"));
			assertEquals(1, status("102"));
			assertEquals(1, status("103"));
			assertEquals(3, status("104"));
		}
		for (String id : new String[] {"101", "102", "103", "104"}) {
			// Once the lock is released, the waiting task must also finish.
			waitStatus(id, 2);
		}
	}

	@Test
	public void aTaskPausedFromItsRowStaysPaused() throws Exception {
		DownloadService service;
		DownloadActivity manager;
		synchronized (server) {
			service = service(episode("101", "启航"));
			// This waits until 101's request is blocked in the server, so the task is truly
			// downloading when its row is tapped.
			awaitHeldRequest();
			manager = launch(new Intent(app(), DownloadActivity.class));
			ListView rows = list(manager);
			assertEquals("下载中", ((TextView) rows.getChildAt(0).findViewById(R.id.cache_status)).getText().toString());
			// Tapping a downloading row pauses it.
			tapRow(rows, 0);
			run(100);
			// A new task is added while 101 is paused, and it must not restart 101.
			service.onStartCommand(episode("102", "陨石带"), 0, 2);
		}
		waitStatus("102", 2);
		// This extra time gives a restarted 101 the chance to make a request, which requested()
		// would then catch.
		run(300);
		assertEquals(4, status("101"));
		assertFalse(requested("/video/101/"));
		assertEquals("暂停", ((TextView) list(manager).getChildAt(0).findViewById(R.id.cache_status)).getText().toString());
	}

	@Test
	public void restoredTasksGoOnAndAnInterruptedSegmentResumesWhole() throws Exception {
		// These records are set up as a previous run would have left them: 101 with status 1 and
		// 102 with status 4.
		DownloadItem running = record("101", "启航", 1);
		record("102", "陨石带", 4);
		byte[] whole = VideoDetailActivityTest.fetch(server.url() + "video/101/2/0.ts");
		FileOutputStream part = new FileOutputStream(new File(running.getLocal_path(), "cache_0.ts"));
		// The first 1000 bytes of split 0 are kept as a partial cache_ file.
		part.write(whole, 0, 1000);
		part.close();
		service(new Intent(app(), DownloadService.class).putExtra("taskType", 4)); // as DownloadActivity starts it
		waitStatus("101", 2);
		// The result must equal the whole split, with the 1000 kept bytes plus the rest and no gap
		// or repeat.
		assertArrayEquals(whole, Files.readAllBytes(new File(running.getLocal_path(), "0.ts").toPath()));
		// Only the status 1 record resumes. The status 4 one is never requested.
		assertEquals(4, status("102"));
		assertFalse(requested("/video/102/"));
	}

	@Test
	public void deletingADownloadingRowRemovesItsFilesAndRecordAndClearsTheSelection() throws Exception {
		DownloadItem kept = record("101", "启航", 4);
		DownloadItem gone = record("102", "陨石带", 5);
		// Both folders get a file so the test can tell which one was removed.
		new File(kept.getLocal_path(), "0.ts").createNewFile();
		new File(gone.getLocal_path(), "0.ts").createNewFile();
		DownloadActivity manager = launch(new Intent(app(), DownloadActivity.class));
		ListView rows = list(manager);
		manager.findViewById(R.id.bt_edit).performClick();
		// Row 1 holds 102, as the assertions below confirm.
		tapRow(rows, 1);
		manager.findViewById(R.id.bt_delete).performClick();
		confirmDelete();
		final File goneDir = new File(gone.getLocal_path());
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !goneDir.exists();
			}
		});
		assertNull(SeerApplication.appHelper.getById("102"));
		assertTrue(new File(kept.getLocal_path(), "0.ts").exists());
		assertEquals(1, rows.getCount());
		// Deleting clears the selection, so a second delete asks for a choice first.
		manager.findViewById(R.id.bt_delete).performClick();
		assertEquals("请先选择要删除的记录。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offMobileDataDownloadsPauseUntilWifi() throws Exception {
		app().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("isMobileNet", false).commit();
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		synchronized (server) {
			service(episode("101", "启航"));
			awaitHeldRequest();
			// The connectivity broadcast arrives while 101 is blocked mid-request. It must pause
			// the task because isMobileNet is false.
			app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			run(100);
		}
		run(300);
		// The task stays paused (status 4), and no request for 101 follows once the lock is
		// released.
		assertEquals(4, status("101"));
		assertFalse(requested("/video/101/"));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitStatus("101", 2);
	}

	@Test
	public void aSegmentResumedFromAServerThatIgnoresRangeIsWrittenWhole() throws Exception {
		DownloadItem running = record("101", "启航", 1);
		byte[] whole = VideoDetailActivityTest.fetch(server.url() + "video/101/2/0.ts");
		FileOutputStream part = new FileOutputStream(new File(running.getLocal_path(), "cache_0.ts"));
		part.write(whole, 0, 1000);
		part.close();
		// The server now answers a Range request with the whole body. This must not be appended
		// after the 1000 kept bytes.
		server.setRangeIgnored(true);
		try {
			service(new Intent(app(), DownloadService.class).putExtra("taskType", 4));
			waitStatus("101", 2);
		} finally {
			// The server is shared by later tests, so Range handling is restored even if this test
			// fails.
			server.setRangeIgnored(false);
		}
		assertArrayEquals(whole, Files.readAllBytes(new File(running.getLocal_path(), "0.ts").toPath()));
	}

	@Test
	public void aSplitCacheResumedFromAServerThatIgnoresRangeIsWrittenWhole() throws Exception {
		File dir = new File(cache, "902_深空救援");
		dir.mkdirs();
		byte[] whole = VideoDetailActivityTest.fetch(server.url() + "video/902/2/1.ts");
		FileOutputStream part = new FileOutputStream(new File(dir, "cache_1.ts"));
		part.write(whole, 0, 1000);
		part.close();
		// Playing online with a partial cache_1.ts starts the service to complete that split.
		launch(new Intent(app(), MediaPlayerActivity.class).putExtra("id", "902").putExtra("vname", "深空救援")
				.putExtra("resource_type", MediaPlayerActivity.RESOURCE_TYPE_ONLINE));
		final File cached = new File(dir, "1.ts");
		server.setRangeIgnored(true);
		try {
			waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					// peek leaves the intent in place, so the next line can take it.
					return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null;
				}
			});
			service(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
			waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return cached.exists();
				}
			});
		} finally {
			server.setRangeIgnored(false);
		}
		assertArrayEquals(whole, Files.readAllBytes(cached.toPath()));
	}

	/** Chooses episodes of a series with count episodes, all out (ids 301 on), more than the grid shows. */
	private static SelectDownloadActivity chooseFromLongSeries(int count) throws Exception {
		Series series = new Series();
		series.setId("3");
		List<Episode> episodes = new ArrayList<Episode>();
		for (int i = 1; i <= count; i++) {
			Episode e = new Episode();
			e.setCnum("" + i);
			e.setHave(true);
			// Ids run from 301 to 300 + count.
			e.setId("" + (300 + i));
			episodes.add(e);
		}
		series.setList_episode(episodes);
		SelectDownloadActivity select = launch(new Intent(app(), SelectDownloadActivity.class).putExtra("series", series));
		run(100);
		return select;
	}

	@Test
	public void selectAllOnASeriesLongerThanTheGridSelectsEveryEpisode() throws Exception {
		SelectDownloadActivity select = chooseFromLongSeries(60);
		// The grid shows only part of the series, so select-all has to act on the episode data,
		// not on the cells.
		assertTrue(((GridView) select.findViewById(R.id.episode_grid)).getChildCount() < 60);
		select.findViewById(R.id.bt_select_all).performClick();
		assertEquals("开始下载(60)", ((TextView) select.findViewById(R.id.bt_download)).getText().toString());
		// A second tap clears the whole selection.
		select.findViewById(R.id.bt_select_all).performClick();
		assertEquals("开始下载(0)", ((TextView) select.findViewById(R.id.bt_download)).getText().toString());
	}

	@Test
	public void anEpisodeStartedFromAScrolledGridShowsAsDownloading() throws Exception {
		SelectDownloadActivity select = chooseFromLongSeries(60);
		GridView grid = (GridView) select.findViewById(R.id.episode_grid);
		grid.setSelection(40);
		run(100);
		// This is the adapter position of the second visible cell. Being above 1 proves the grid
		// scrolled.
		int position = grid.getFirstVisiblePosition() + 1;
		assertTrue(position > 1);
		// Child index 1 and the adapter position differ here, so the app has to use the position.
		grid.performItemClick(grid.getChildAt(1), position, position);
		select.findViewById(R.id.bt_download).performClick();
		// Tapping the now-downloading episode selects nothing and shows the toast instead.
		grid.performItemClick(grid.getChildAt(1), position, position);
		assertEquals("开始下载", ((TextView) select.findViewById(R.id.bt_download)).getText().toString());
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		assertEquals("正在下载", ((TextView) toasts.get(toasts.size() - 1).getView()).getText().toString());
	}

	@Test
	public void seekingPastASplitMissingFromADownloadMeasuresTheOffsetInMillisecondsFromTheSplitBefore() throws Exception {
		File dir = new File(cache, "110_归途");
		dir.mkdirs();
		FileOutputStream log = new FileOutputStream(new File(dir, "v_download"));
		// This is a finished log with four 10 s splits, 0.ts to 3.ts.
		log.write("110\t110\t40\t4\t1\t归途\t0\t2\r\n0\t10\t0.ts\r\n1\t10\t1.ts\r\n2\t10\t2.ts\r\n3\t10\t3.ts\r\n#finished#".getBytes("UTF-8"));
		log.close();
		for (String name : new String[] {"0.ts", "1.ts", "3.ts"}) { // 2.ts is gone from the card
			new File(dir, name).createNewFile();
		}
		MediaPlayerActivity player = launch(new Intent(app(), MediaPlayerActivity.class).putExtra("id", "110").putExtra("vname", "归途"));
		final VideoView video = (VideoView) player.findViewById(R.id.surfaceView);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(video).getVideoPath() != null;
			}
		});
		SeekBar bar = (SeekBar) player.findViewById(R.id.videoSeekBar);
		// 25000 ms falls in split 2 (20 to 30 s), which is missing, so the player opens split 1.
		bar.setProgress(25000);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals(new File(dir, "1.ts").getAbsolutePath(), shadowOf(video).getVideoPath());
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		// The player seeks on prepare to the offset within split 1: 25000 − 10000 = 15000 ms.
		assertEquals(25000 - 10000, video.getCurrentPosition()); // from the start of split 1, at 10 s
	}

	@Test
	public void selectAllAfterSwitchingTabsSelectsEveryRow() throws Exception {
		record("101", "启航", 4);
		DownloadActivity manager = launch(new Intent(app(), DownloadActivity.class));
		list(manager);
		// Select-all is left on in each tab before switching, so a selection state carried between
		// tabs would show up.
		for (int tab : new int[] {R.id.tab_downloaded, R.id.tab_downloading}) {
			manager.findViewById(R.id.bt_edit).performClick();
			manager.findViewById(R.id.bt_selectAll).performClick();
			manager.findViewById(tab).performClick();
		}
		manager.findViewById(R.id.bt_edit).performClick();
		manager.findViewById(R.id.bt_selectAll).performClick();
		// After the switches, select-all has selected every row, so the button now offers to
		// clear.
		assertEquals("全不选", ((TextView) manager.findViewById(R.id.bt_selectAll)).getText().toString());
		manager.findViewById(R.id.bt_delete).performClick();
		confirmDelete();
		assertNull(SeerApplication.appHelper.getById("101"));
	}
}
