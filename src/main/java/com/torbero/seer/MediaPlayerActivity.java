/*
 * Takes its settings from the intent extras, registers both receivers, and asks an M3u8Provider
 * for the split list, which comes back through m3u8Handler. That sets the seek bar to the whole
 * video's length in ms and opens split 0. The seek bar and the gestures always work in whole-video
 * milliseconds: progressRunnable adds the current split's start to VideoView's position, and
 * seekToPosition maps a position back to a split and an offset through SplitVideo. Each split is
 * opened by playSplit, which stores the offset in pendingSeek. onPrepared applies it and starts
 * playback, and completion or an error moves on through playNextOrFinish. onDestroy cancels the
 * runnables and receivers and, online, broadcasts a clean request.
 */
package com.torbero.seer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.torbero.player.LocalM3u8Provider;
import com.torbero.player.M3u8Provider;
import com.torbero.player.NetworkM3u8Provider;
import com.torbero.player.VideoPlayerControl;
import com.torbero.seer.entity.Series;
import com.torbero.seer.entity.SplitVideo;
import com.torbero.seer.service.DownloadService;

import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.FileUtil;

/**
 * 视频播放: plays a video that is cut into splits, one split after the other. An online video
 * (resource_type b, from VideoDetailActivity) gets its splits from the server and has
 * DownloadService cache the coming split (taskType 1) while the current one plays; a downloaded
 * video (from DownloadActivity) reads them from its folder. The controls: title, battery and
 * clock on top; seek bar over the whole video, previous / next split, play / pause and lock
 * below; sliding sideways seeks, sliding up and down on the right sets the volume, on the left
 * the light.
 */
public class MediaPlayerActivity extends BaseActivity implements VideoPlayerControl,
		View.OnClickListener {

	/** resource_type of an online video, whose splits come from the server */
	public static final int RESOURCE_TYPE_ONLINE = 1;

	/** the clarity asked of the server, DownloadService's default */
	private static final int VIDEO_CLEAR = 2;
	/** sliding across the whole screen moves this many milliseconds */
	private static final int SCROLL_RANGE_MS = 90 * 1000;

	/**
	 * Gesture kind, decided once per touch in onTouchEvent and kept until the finger lifts.
	 */
	private static final int SCROLL_NONE = 0;
	private static final int SCROLL_TIME = 1;
	private static final int SCROLL_VOLUME = 2;
	private static final int SCROLL_LIGHT = 3;

	private VideoView videoView;
	private View loadingFrame;
	private ImageView loadingImage;
	private View controllersLayout;
	private View scrollingLayout;
	private TextView scrollingTimeText;
	private TextView scrollingOffsetText;
	private View processFrame;
	private ProgressBar lightVolumeProgress;
	private View lockFrame;
	private SeekBar seekBar;
	private TextView currentText;
	private TextView totalText;
	private ImageButton playButton;
	private ImageView batteryImage;
	private TextView clockText;

	/**
	 * Keys the provider request, the cache folder and the split broadcasts. Broadcasts with
	 * another id are ignored.
	 */
	private String id;
	private String vid;
	private String vname;
	private int videoFrom;
	/**
	 * True only when the resource_type extra equals RESOURCE_TYPE_ONLINE. Any other value plays
	 * from the card through LocalM3u8Provider.
	 */
	private boolean online;
	/**
	 * Null until m3u8Handler receives the split list, so the click, seek, gesture and receiver
	 * paths check it first.
	 */
	private SplitVideo splitVideo;
	/** where to seek once the split being opened is prepared */
	private int pendingSeek;
	/** the split DownloadService is caching */
	private int cachingIndex = -1;

	private AudioManager audioManager;
	/**
	 * Gesture state: down point from ACTION_DOWN; scrollStartValue in ms for time, or a 0..100
	 * percent for volume and light; scrollTarget is the ms position applied on release.
	 */
	private int scrollMode;
	private float downX;
	private float downY;
	private int scrollStartValue;
	private int scrollTarget;

	/**
	 * Created on the main thread, so both runnables run there. onDestroy clears everything posted
	 * to it.
	 */
	private Handler handler = new Handler();

	private Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			if (splitVideo != null && videoView.isPlaying()) {
				// Example: a split starting at 300000 ms, 12000 ms into it, gives 312000, shown as
				// 05:12.
				int position = splitVideo.getCurrentSplitPosition() + videoView.getCurrentPosition();
				seekBar.setProgress(position);
				currentText.setText(formatTime(position));
			}
			// Reposts itself every second until onDestroy removes it.
			handler.postDelayed(this, 1000);
		}
	};

	private Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			// Posted 5 s after the controls appear. showControllers and the seek bar drag cancel
			// and repost it.
			controllersLayout.setVisibility(View.GONE);
		}
	};

	private Handler m3u8Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The provider puts the SplitVideo under the key "m3u8".
			splitVideo = (SplitVideo) msg.getData().getSerializable("m3u8");
			// With no list or no splits there is nothing to play: a toast, then the screen closes.
			if (splitVideo == null || splitVideo.split_num == 0) {
				Toast.makeText(MediaPlayerActivity.this, "视频加载失败", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			// total_seconds is fractional and rounded to ms, e.g. 5400.4 s gives 5400400, shown as
			// 1:30:00.
			int total = Math.round(splitVideo.total_seconds * 1000);
			seekBar.setMax(total);
			totalText.setText(formatTime(total));
			playSplit(0, 0);
		}
	};

	/** the progress of the split cache, from SplitDownloadTask */
	private BroadcastReceiver splitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignored before the split list arrives, before any split is being cached, or for
			// another video.
			if (splitVideo == null || cachingIndex < 0 || !id.equals(intent.getStringExtra("id"))) {
				return;
			}
			// A completed broadcast counts as 100% and marks the split in split_cached.
			int percent = 100;
			if ("torbero.seer.split.update".equals(intent.getAction())) {
				percent = intent.getIntExtra("percent", 0);
			} else {
				splitVideo.split_cached[cachingIndex] = true;
			}
			// Example: a split starting at 600000 ms, 300 s long, at 40% gives 600000 + 120000 =
			// 720000.
			seekBar.setSecondaryProgress(splitVideo.getSplitPosition(cachingIndex)
					+ Math.round(splitVideo.seconds[cachingIndex] * 1000) * percent / 100);
		}
	};

	/** battery level and the minute's tick for the clock */
	private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				// A scale of 0 gives 0 instead of a division by zero. Example: level 45 of scale
				// 50 gives 90, which shows battery_100.
				int percent = scale > 0 ? level * 100 / scale : 0;
				if (percent >= 75) {
					batteryImage.setImageResource(R.drawable.battery_100);
				} else if (percent >= 50) {
					batteryImage.setImageResource(R.drawable.battery_75);
				} else if (percent >= 25) {
					batteryImage.setImageResource(R.drawable.battery_50);
				} else if (percent >= 10) {
					batteryImage.setImageResource(R.drawable.battery_25);
				} else {
					batteryImage.setImageResource(R.drawable.battery_4);
				}
			} else {
				// The other action is the minute tick, which redraws the clock.
				showClock();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.player);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		vid = intent.getStringExtra("vid");
		vname = intent.getStringExtra("vname");
		videoFrom = intent.getIntExtra("from", 0);
		online = intent.getIntExtra("resource_type", 0) == RESOURCE_TYPE_ONLINE;

		initViews();

		IntentFilter splitFilter = new IntentFilter();
		splitFilter.addAction("torbero.seer.split.update");
		splitFilter.addAction("torbero.seer.split.completed");
		// Both receivers stay registered for the screen's life and are unregistered in onDestroy.
		registerReceiver(splitReceiver, splitFilter);
		IntentFilter statusFilter = new IntentFilter();
		statusFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		statusFilter.addAction(Intent.ACTION_TIME_TICK);
		registerReceiver(statusReceiver, statusFilter);

		M3u8Provider provider;
		if (online) {
			Series series = (Series) intent.getSerializableExtra("series");
			// 电影的seriesId = "movie_" + 电影id
			String seriesId = series != null ? series.getId() : "movie_" + id;
			provider = new NetworkM3u8Provider(seriesId, VIDEO_CLEAR);
		} else {
			provider = new LocalM3u8Provider();
		}
		// The spinner stays until the first split is prepared.
		showLoading(true);
		provider.getVideoM3u8(id, m3u8Handler);
		handler.post(progressRunnable);
		// The controls start visible and hide after 5 s unless touched.
		handler.postDelayed(hideRunnable, 5000);
	}

	private void initViews() {
		videoView = (VideoView) findViewById(R.id.surfaceView);
		loadingFrame = findViewById(R.id.frame_loading);
		loadingImage = (ImageView) findViewById(R.id.img_loading);
		controllersLayout = findViewById(R.id.layout_controllers);
		scrollingLayout = findViewById(R.id.layout_scrolling_progress);
		scrollingTimeText = (TextView) findViewById(R.id.scrolling_current_time);
		scrollingOffsetText = (TextView) findViewById(R.id.scrolling_offset);
		processFrame = findViewById(R.id.frame_process);
		lightVolumeProgress = (ProgressBar) findViewById(R.id.progress_light_volume);
		lockFrame = findViewById(R.id.frame_lock);
		seekBar = (SeekBar) findViewById(R.id.videoSeekBar);
		currentText = (TextView) findViewById(R.id.txt_current_position);
		totalText = (TextView) findViewById(R.id.txt_total_duration);
		playButton = (ImageButton) findViewById(R.id.bt_play);
		batteryImage = (ImageView) findViewById(R.id.img_battery);
		clockText = (TextView) findViewById(R.id.txt_clock);
		((TextView) findViewById(R.id.video_title)).setText(vname);
		showClock();

		findViewById(R.id.bt_back).setOnClickListener(this);
		findViewById(R.id.bt_prev).setOnClickListener(this);
		findViewById(R.id.bt_next).setOnClickListener(this);
		findViewById(R.id.bt_lock).setOnClickListener(this);
		findViewById(R.id.bt_unlock).setOnClickListener(this);
		playButton.setOnClickListener(this);

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				// During a drag only the time text follows; the seek itself waits for the release.
				if (fromUser) {
					currentText.setText(formatTime(progress));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				// Hiding is held off while the user drags and re-armed on release.
				handler.removeCallbacks(hideRunnable);
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				seekToPosition(bar.getProgress());
				handler.postDelayed(hideRunnable, 5000);
			}
		});

		setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				showLoading(false);
				// The seek waits until the new split is prepared. A pendingSeek of 0 plays from
				// the start.
				if (pendingSeek > 0) {
					seekTo(pendingSeek);
				}
				start();
				// The button shows pause while playing.
				playButton.setImageResource(R.drawable.play_bt_pause);
			}
		});
		setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// The end of a split opens the next. After the last split the screen closes.
				playNextOrFinish();
			}
		});
		setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(MediaPlayerActivity.this, "播放出错", Toast.LENGTH_SHORT).show();
				playNextOrFinish();
				// Returning true marks the error handled, so VideoView shows no error dialog of
				// its own and does not call the completion listener as well.
				return true;
			}
		});
	}

	/**
	 * Opens split index at offset ms. Online, a split that is already cached is played from the
	 * card, and the split after it is given to DownloadService to cache.
	 */
	private void playSplit(int index, int offset) {
		// current_index is set first because getCurrentUrl reads the current split.
		splitVideo.current_index = index;
		String url = splitVideo.getCurrentUrl(online);
		pendingSeek = offset;
		showLoading(true);
		if (online) {
			// The next split is cached while this one loads. cacheSplit ignores an index past the
			// last split.
			cacheSplit(index + 1);
		}
		if (url == null) {
			// a split of a downloaded video that is not on the card
			playNextOrFinish();
			return;
		}
		setVideoPath(url);
	}

	/**
	 * Called only after the split list has arrived, so splitVideo is set.
	 */
	private void playNextOrFinish() {
		if (splitVideo.isLastSplit()) {
			finish();
		} else {
			playSplit(splitVideo.current_index + 1, 0);
		}
	}

	private void cacheSplit(int index) {
		// Past the last split there is nothing to cache, and cachingIndex keeps its value.
		if (index >= splitVideo.split_num) {
			return;
		}
		// SplitDownloadTask writes into the video's folder: a download's, or this one, removed when the player closes.
		if (FileUtil.getVideoDir(id) == null) {
			FileUtil.makeDir(FileUtil.getSDcardRoot() + "/赛尔号/videoCache/" + id + "_" + vname);
		}
		// Set before the service starts so the broadcasts it sends are read against this split.
		cachingIndex = index;
		Intent intent = new Intent(this, DownloadService.class);
		intent.putExtra("taskType", 1);
		// The extras carry the video's id, vid, name and source, plus the URL and index of the one
		// split to fetch.
		intent.putExtra("id", id);
		intent.putExtra("vid", vid);
		intent.putExtra("vname", vname);
		intent.putExtra("video_from", videoFrom);
		intent.putExtra("download_url", splitVideo.urls[index]);
		intent.putExtra("split_index", index);
		startService(intent);
	}

	/** Seeks the whole video to position ms, opening another split if it lies there. */
	private void seekToPosition(int position) {
		if (splitVideo == null) {
			return;
		}
		// Either way split_offset is read as the ms into the target split. A new split gets it as
		// pendingSeek, while the current one is seeked directly.
		if (splitVideo.switchSplitIndexByPosition(position)) {
			playSplit(splitVideo.current_index, (int) splitVideo.split_offset);
		} else {
			seekTo((int) splitVideo.split_offset);
		}
	}

	private void showLoading(boolean show) {
		if (show) {
			loadingFrame.setVisibility(View.VISIBLE);
			// The rotation animation is restarted each time the spinner is shown.
			loadingImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_loading));
		} else {
			loadingImage.clearAnimation();
			loadingFrame.setVisibility(View.GONE);
		}
	}

	private void showControllers() {
		controllersLayout.setVisibility(View.VISIBLE);
		// Removing first leaves one pending hide, timed 5 s from now.
		handler.removeCallbacks(hideRunnable);
		handler.postDelayed(hideRunnable, 5000);
	}

	private void showClock() {
		// Formatted afresh on each call: once at start and on every minute tick.
		clockText.setText(new SimpleDateFormat("HH:mm").format(new Date()));
	}

	/** mm:ss, or h:mm:ss from an hour on */
	private static String formatTime(int ms) {
		// Example: 3725000 ms gives 3725 s, shown as 1:02:05. 65000 ms gives 01:05.
		int seconds = ms / 1000;
		if (seconds >= 3600) {
			return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
		}
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.bt_play:
			// The icon shows the action the button will take next.
			if (isPlaying()) {
				pause();
				playButton.setImageResource(R.drawable.play_bt_play);
			} else {
				start();
				playButton.setImageResource(R.drawable.play_bt_pause);
			}
			showControllers();
			break;
		case R.id.bt_prev:
			if (splitVideo != null) {
				// Clamped at 0, so on the first split this restarts it.
				playSplit(Math.max(0, splitVideo.current_index - 1), 0);
			}
			showControllers();
			break;
		case R.id.bt_next:
			// Ignored on the last split.
			if (splitVideo != null && !splitVideo.isLastSplit()) {
				playSplit(splitVideo.current_index + 1, 0);
			}
			showControllers();
			break;
		case R.id.bt_lock:
			// The pending hide is cancelled so the controls do not change while locked.
			handler.removeCallbacks(hideRunnable);
			controllersLayout.setVisibility(View.GONE);
			lockFrame.setVisibility(View.VISIBLE);
			break;
		case R.id.bt_unlock:
			lockFrame.setVisibility(View.GONE);
			showControllers();
			break;
		default:
			break;
		}
	}

	/**
	 * Touches the views leave (frame_lock takes them all while locked): a tap shows or hides the
	 * controls, sliding sideways seeks, up and down sets the volume (right half) or the light.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The player layout's size scales the gestures.
		View screen = findViewById(R.id.layout_player);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			// Each touch starts undecided; the mode is chosen on the first move beyond the
			// threshold.
			scrollMode = SCROLL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - downX;
			float dy = event.getY() - downY;
			// A mode is chosen once the finger has moved more than 30 px on either axis, and the
			// larger axis wins.
			if (scrollMode == SCROLL_NONE && Math.max(Math.abs(dx), Math.abs(dy)) > 30) {
				if (Math.abs(dx) > Math.abs(dy)) {
					// Without a split list, a sideways slide picks no mode, so later moves can
					// still pick one and a release counts as a tap.
					if (splitVideo == null) {
						break;
					}
					scrollMode = SCROLL_TIME;
					scrollStartValue = seekBar.getProgress();
					scrollingLayout.setVisibility(View.VISIBLE);
				} else if (downX > screen.getWidth() / 2) {
					scrollMode = SCROLL_VOLUME;
					int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					// Volume as a percent of the stream's maximum, e.g. step 9 of 15 gives 60.
					scrollStartValue = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / max;
					processFrame.setVisibility(View.VISIBLE);
				} else {
					scrollMode = SCROLL_LIGHT;
					float light = getWindow().getAttributes().screenBrightness;
					// A negative screenBrightness means the window follows the system setting. It
					// is treated as 50 here.
					scrollStartValue = light < 0 ? 50 : (int) (light * 100);
					processFrame.setVisibility(View.VISIBLE);
				}
			}
			if (scrollMode == SCROLL_TIME) {
				// A slide across the full width moves 90 s. Example: on a 1920 px wide layout, dx
				// 640 gives 30000 ms, shown as +30.
				int offset = (int) (dx * SCROLL_RANGE_MS / screen.getWidth());
				// Clamped to the video's range, 0..max.
				scrollTarget = Math.max(0, Math.min(seekBar.getMax(), scrollStartValue + offset));
				scrollingTimeText.setText(formatTime(scrollTarget) + "/" + formatTime(seekBar.getMax()));
				scrollingOffsetText.setText((offset < 0 ? "-" : "+") + Math.abs(offset) / 1000 + "秒");
			} else if (scrollMode != SCROLL_NONE) {
				// Sliding up (negative dy) raises the value, and the full height spans 100 points.
				// Example: start 60, dy -270 on a 1080 px height gives 60 + 25 = 85.
				int percent = Math.max(0, Math.min(100,
						scrollStartValue - (int) (dy * 100 / screen.getHeight())));
				lightVolumeProgress.setProgress(percent);
				if (scrollMode == SCROLL_VOLUME) {
					int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					// Percent back to a volume step with integer division, e.g. 85 × 15 / 100 =
					// 12.
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, percent * max / 100, 0);
				} else {
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					// Floored at 0.01 so the value stays positive.
					lp.screenBrightness = Math.max(0.01f, percent / 100f);
					getWindow().setAttributes(lp);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// No mode means no slide beyond the threshold, so the touch counts as a tap.
			if (scrollMode == SCROLL_NONE) {
				if (controllersLayout.getVisibility() == View.VISIBLE) {
					controllersLayout.setVisibility(View.GONE);
				} else {
					showControllers();
				}
			} else if (scrollMode == SCROLL_TIME) {
				// Volume and light apply while moving, but a time slide seeks only on release.
				seekToPosition(scrollTarget);
			}
			scrollingLayout.setVisibility(View.GONE);
			processFrame.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		// Consumes every touch so the whole gesture keeps arriving here.
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen pauses playback and shows the play icon. Nothing shown here resumes
		// it.
		if (isPlaying()) {
			pause();
			playButton.setImageResource(R.drawable.play_bt_play);
		}
	}

	@Override
	protected void onDestroy() {
		// Progress and hide callbacks are cleared before the views and player go away.
		handler.removeCallbacksAndMessages(null);
		unregisterReceiver(splitReceiver);
		unregisterReceiver(statusReceiver);
		stopPlayback();
		if (online) {
			// the split cache is dropped unless the video is also being downloaded
			Intent intent = new Intent("torbero.seer.split.clean");
			intent.putExtra("id", id);
			sendBroadcast(intent);
		}
		super.onDestroy();
	}

	// VideoPlayerControl, on the layout's VideoView

	@Override
	public void setVideoScale(int width, int height, boolean alignCenter) {
		// Width and height are pixels or LayoutParams constants, placed either centred or at the
		// top left of a FrameLayout.
		android.widget.FrameLayout.LayoutParams params =
				new android.widget.FrameLayout.LayoutParams(width, height);
		params.gravity = alignCenter ? android.view.Gravity.CENTER
				: android.view.Gravity.TOP | android.view.Gravity.LEFT;
		videoView.setLayoutParams(params);
	}

	@Override
	public void setSizeParams(int width, int height) {
		videoView.getHolder().setFixedSize(width, height);
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		videoView.setLayoutParams(params);
	}

	@Override
	public int getWidth() {
		// The video view's width, not the activity's.
		return videoView.getWidth();
	}

	@Override
	public void setVideoPath(String path) {
		videoView.setVideoPath(path);
	}

	@Override
	public void setOnPreparedListener(Object listener) {
		// The listener is cast, so any other type throws ClassCastException here.
		videoView.setOnPreparedListener((MediaPlayer.OnPreparedListener) listener);
	}

	@Override
	public void setOnErrorListener(Object listener) {
		videoView.setOnErrorListener((MediaPlayer.OnErrorListener) listener);
	}

	@Override
	public void start() {
		videoView.start();
	}

	@Override
	public void setOnCompletionListener(Object listener) {
		videoView.setOnCompletionListener((MediaPlayer.OnCompletionListener) listener);
	}

	@Override
	public void stopPlayback() {
		videoView.stopPlayback();
	}

	@Override
	public int getBufferPercentage() {
		return videoView.getBufferPercentage();
	}

	@Override
	public boolean isPlaying() {
		return videoView.isPlaying();
	}

	@Override
	public void pause() {
		videoView.pause();
	}

	@Override
	public void seekTo(int msec) {
		videoView.seekTo(msec);
	}
}
