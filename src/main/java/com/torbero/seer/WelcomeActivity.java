/*
 * Runs the splash screen. On create it starts or stops the push service according to the "config"
 * preferences, adds a launcher shortcut on first launch and starts LoadAdTask. That task reads the
 * ad description from the network, falling back to a cached JSON file, and gets the ad image from
 * a local cache or by download. onResume arms a fallback timer that opens MainActivity, the task
 * replaces it when no image applies, and a tap on the image acts by ad type. The task thread and
 * onDestroy share the timer under the activity's lock.
 */
package com.torbero.seer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.torbero.camera.ImageTakeActivity;
import com.torbero.seer.entity.ListItem;
import com.torbero.seer.entity.ShareInfo;
import com.torbero.seer.view.MessageToast;
import com.igexin.sdk.PushManager;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.FileUtil;
import unnamed.Md5Util;
import unnamed.NetworkUtil;

public class WelcomeActivity extends BaseActivity {

	/**
	 * Receives message 0, which showWelcomeAd posts with a delay; it runs on the main thread
	 * because it is created in onCreate.
	 */
	private Handler handler;
	/**
	 * The one pending jump to MainActivity; each scheduleMainActivity call cancels the previous
	 * timer, so only the latest delay counts.
	 */
	private Timer timer;

	private ImageView welcomeImage;
	/**
	 * Written on the task's worker thread in loadWelcomeAd and read later on the main thread.
	 */
	private Bitmap welcomeBitmap = null;

	/**
	 * Stays null until the ad JSON parses, and while it is null a tap on the image does nothing.
	 */
	private ListItem adInfo;
	private boolean firstLaunch;
	private SharedPreferences firstLaunchPrefs;
	private SharedPreferences configPrefs;
	/**
	 * Set by any tap on the image; onPause uses it to choose the fade transition instead of the
	 * slide.
	 */
	private boolean adClicked = false;

	/**
	 * Milliseconds the splash stays up at least. maxWaitTime is added to it for the first timer,
	 * which gives 2000 + 5000 = 7000 ms for the ad to load and show.
	 */
	private int minDisplayTime = 2000;
	private int maxWaitTime = 5000;

	protected final static int SHARE_REQUEST_CODE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome);
		firstLaunchPrefs = getSharedPreferences(
				"preferences_is_first", Context.MODE_PRIVATE);
		configPrefs = getSharedPreferences("config", Context.MODE_PRIVATE);
		// Defaults to true, so push starts unless the preference was explicitly set to false.
		boolean can_push = configPrefs
				.getBoolean("is_receive_message", true);
		if (can_push) {
			// 初始化个推推送sdk
			PushManager.getInstance().initialize(this.getApplicationContext());
		} else {
			// 停止所有push
			PushManager.getInstance().stopService(
					this.getApplicationContext());
		}
		firstLaunch = firstLaunchPrefs.getBoolean(
				"is_first_launch", true);
		// The flag is written false right after, so later launches skip the shortcut and its
		// toast.
		if (firstLaunch) {
			// 创建快捷方式
			createShortcut();

			SharedPreferences.Editor editor_first = firstLaunchPrefs.edit();
			editor_first.putBoolean("is_first_launch", false);
			editor_first.commit();
		}
		welcomeImage = (ImageView) findViewById(R.id.img_welcome);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// With no ad image there is nothing to show, so the jump to MainActivity happens
				// at once.
				if (welcomeBitmap != null) {
					welcomeImage.setImageBitmap(welcomeBitmap);
				} else {
					scheduleMainActivity(0);
				}

			}
		};

		welcomeImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				adClicked = true;
				// Type codes: "0" opens video detail with id_Url as the vid, "2" opens the in-app
				// web view, "3" opens the external browser, and "4" opens the share screen. Any
				// other type, "-1" included, ignores the tap apart from setting adClicked.
				if (adInfo != null) {
					if ("0".equals(adInfo.getType())) {// 进入视频详情
						if (adInfo.getId_Url() != null) {
							Intent intent = new Intent();
							intent.putExtra("vid", adInfo.getId_Url());
							intent.putExtra("from_short_cuts_cartoon", true);
							intent.setClass(WelcomeActivity.this,
									VideoDetailActivity.class);
							// finish() runs before the start, so the splash is not kept behind the
							// new screen. onDestroy then cancels the pending timer.
							WelcomeActivity.this.finish();
							WelcomeActivity.this.startActivity(intent);
						}
					} else if ("2".equals(adInfo.getType())) {
						StatService.onEvent(WelcomeActivity.this, "count_of_welcome_page",
								adInfo.getName(), 1);
						// 内部web
						Intent intent = new Intent();
						intent.setClass(WelcomeActivity.this,
								WebViewActivity.class);
						intent.putExtra("type", 2);
						intent.putExtra("url", adInfo.getId_Url());
						WelcomeActivity.this.finish();
						WelcomeActivity.this.startActivity(intent);
						if (timer != null) {
							timer.cancel();
						}

					} else if ("3".equals(adInfo.getType())) {// 跳外部浏览器

						// A parse or launch failure is only logged; the timer is not cancelled
						// then, so the splash still moves on to MainActivity.
						try {

							StatService.onEvent(WelcomeActivity.this,
									"count_of_welcome_page", adInfo.getName(), 1);
							Uri uri = Uri.parse(adInfo.getId_Url());
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);

							if (timer != null) {
								timer.cancel();
							}
							// The splash stays alive behind the browser, so the listener is
							// removed to stop repeat opens. On return, onResume schedules
							// MainActivity in 1000 ms.
							welcomeImage.setOnClickListener(null);

						} catch (Exception e) {
							e.printStackTrace();
						}

					} else if ("4".equals(adInfo.getType())) {// 跳分享页面
						Intent intent = new Intent();

						ShareInfo share = new ShareInfo();
						share.setTitle(getResources().getString(R.string.app_name));
						// An empty desc falls back to the built-in summary, and an empty id_Url to
						// the built-in redirect link.
						share.setSummary("".equals(adInfo.getDesc()) ?
								"#赛尔号# 为了拯救地球，和赛尔号们一起寻找传说中的"
								+ "无尽能源！最炫酷的赛尔号壁纸，就在@赛尔号 官方APP！"
								+ "选择自己的最爱，你还在看什么，还不赶紧来下！http://as.baidu.com/a/item?pid=1182300"
								: adInfo.getDesc());
						share.setImg_url(adInfo.getImg());
						share.setRedirect_url("".equals(adInfo.getId_Url())
								? "http://as.baidu.com/a/item?pid=1182300" : adInfo.getId_Url());
						share.setShare_from(6);
						share.setClose_share_window(true);

						intent.putExtra("share", share);
						intent.setClass(WelcomeActivity.this,
								ShareActivity_welcome.class);
						// The timer is cancelled while the share screen is open; after the return,
						// onResume schedules MainActivity in 1000 ms.
						startActivityForResult(intent, SHARE_REQUEST_CODE);
						timer.cancel();
					}

				}
			}
		});
		new LoadAdTask().execute();

	}

	// 延时进入主界面
	// Synchronized with onDestroy, as the ad task calls it from its own thread; once the splash
	// is finishing (back pressed, or the main screen already opened) no timer is set.
	private synchronized void scheduleMainActivity(long length) {
		// Once finish() has been called no new timer is set, so a late call from the ad task
		// cannot open MainActivity a second time.
		if (isFinishing()) {
			return;
		}

		if (timer != null)
			timer.cancel();

		// The ad task passes a negative delay when loading took longer than minDisplayTime, and
		// Timer.schedule throws IllegalArgumentException for a negative delay.
		if (length < 0) {
			length = 0;
		}
		// A new Timer is made each time because a cancelled Timer rejects new tasks with
		// IllegalStateException.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's own thread, not the main thread.
				Intent intent_main = new Intent();
				intent_main.setClass(WelcomeActivity.this, MainActivity.class);
				WelcomeActivity.this.finish();
				WelcomeActivity.this.startActivity(intent_main);
			}
		}, length);
	}

	private boolean firstResume = true;

	@Override
	public void onResume() {
		super.onResume();
		// The first resume gets the 7000 ms fallback. Later resumes, after returning from the
		// browser or share screen, leave in 1000 ms.
		if (firstResume) {
			scheduleMainActivity(minDisplayTime + maxWaitTime);
			firstResume = false;
		}else{
			scheduleMainActivity(1000);
		}
	}

	// 创建快捷方式
	private void createShortcut() {
		// 搜狗渠道不添加快捷方式
		String channels[] = { "搜狗" };
		// For a listed channel both the shortcut and its toast are skipped.
		for (String channel : channels) {
			if (channel.equals(SeerApplication.channel)) {
				return;
			}
		}

		// 第一次启动
		MessageToast.makeText(this, "赛尔号相机已放到您的桌面", Toast.LENGTH_SHORT)
				.show();
		// Asks the launcher through a broadcast to add a shortcut that opens ImageTakeActivity,
		// with both an icon bitmap extra and an icon resource extra.
		Intent shortcut = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		// 不允许重复创建
		shortcut.putExtra("duplicate", false);
		// 快捷方式名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, "赛尔号相机");
		Parcelable icon = Intent.ShortcutIconResource.fromContext(
				getApplicationContext(), R.drawable.shortcut);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
		// 不允许重复创建
		shortcut.putExtra("duplicate", false);
		// 直接通过图片资源
		Parcelable iconResource = Intent.ShortcutIconResource.fromContext(this,
				R.drawable.shortcut);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
		// 设置关联程序
		Intent launchIntent = new Intent(Intent.ACTION_MAIN);

		// The setFlags call further down replaces these two flags, which leaves only
		// FLAG_ACTIVITY_CLEAR_TOP.
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);

		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		launchIntent.putExtra("from_short_cuts", true);
		launchIntent.setClass(this, ImageTakeActivity.class);
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
		sendBroadcast(shortcut);

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adClicked) {
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		} else {
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Uses the same lock as scheduleMainActivity, so a timer the ad thread is setting right
		// now is either cancelled here or refused by the isFinishing check.
		synchronized (this) {
			if (timer != null) {
				timer.cancel();
			}
		}
	}

	/**
	 * doInBackground runs loadWelcomeAd on a worker thread; onPostExecute runs showWelcomeAd on
	 * the main thread with the result.
	 */
	class LoadAdTask extends AsyncTask<Integer, Void, Bitmap> {
		private long startTime;

		@Override
		protected Bitmap doInBackground(Integer... params) {
			return loadWelcomeAd(params);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			showWelcomeAd(bitmap);
		}

		protected Bitmap loadWelcomeAd(Integer... params) {

			// startTime is the base for both minimum-display checks: the "-1" branch here and
			// showWelcomeAd.
			startTime = System.currentTimeMillis();

			String dir_offline = FileUtil
					.getDefaultLocalDir("/赛尔号/offlineData/");
			File file_local = null;
			if (dir_offline != null) {
				file_local = new File(dir_offline
						+ "welcome.json");
			}
			String str_json = null;
			try {
				// A fetched response overwrites the cached welcome.json. The cached copy is read
				// only when offline or when the fetch returned null.
				if (NetworkUtil.dataConnected(WelcomeActivity.this)) {
					str_json = NetworkUtil.getHttpString(ApiUrls.adUrl + 1,
							null, 5000);

					if (str_json != null && file_local != null) {
						FileUtil.saveStringToLocal(str_json, file_local);
					}
				}
				if (str_json == null && file_local != null
						&& file_local.exists()) {
					str_json = FileUtil.getLocalString(file_local);
				}
				if (str_json == null) {
					return null;
				}
				JSONObject json = new JSONObject(str_json);
				// Missing keys become "", except type, which becomes "-1".
				adInfo = new ListItem();
				adInfo.setName(json.has("ad_name") ? json.getString("ad_name")
						: "");
				adInfo.setType(json.has("type") ? json.getString("type")
						: "-1");// 默认闪屏
				// 活动id 或者页面 url
				adInfo.setId_Url(json.has("id_url") ? json.getString("id_url")
						: "");
				adInfo.setImg(json.has("pic") ? json.getString("pic") : "");
				adInfo.setDesc(json.has("desc") ? json.getString("desc") : "");

				// Type "-1" means there is no ad image, so the splash only fills its minimum time.
				// For example, a load of 600 ms schedules MainActivity in 2000 - 600 = 1400 ms.
				if ("-1".equals(adInfo.getType())) {
					long time_finish = System.currentTimeMillis();
					long during = time_finish - startTime;
					long length = minDisplayTime - during;
					scheduleMainActivity(length);
					return null;
				}

				// The image file is named by the MD5 of its URL, so the same URL hits the cache on
				// later launches.
				String str_md5 = Md5Util.MD5Encode(adInfo.getImg());

				String dir_temp = FileUtil
						.getDefaultLocalDir("/赛尔号/temp/");

				File local_img = new File(dir_temp + str_md5);
				if (dir_temp != null && local_img.exists()) {
					welcomeBitmap = FileUtil.getLocalBitmap(local_img
							.getAbsolutePath());
				}

				// A download uses a 10000 ms timeout, and a successful one is saved as JPEG under
				// the same MD5 name for next time.
				if (welcomeBitmap == null) {// 本地没有就加载网络广告图片

					if (NetworkUtil.dataConnected(WelcomeActivity.this)) {
						welcomeBitmap = NetworkUtil.getHttpBitmap(
								adInfo.getImg(), null, 10000);
						if (welcomeBitmap != null) {
							FileUtil.saveBitmapToLocal(welcomeBitmap,
									local_img, Bitmap.CompressFormat.JPEG);
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			return welcomeBitmap;
		}

		/**
		 * Reads the welcomeBitmap field rather than the parameter. For example, a load of 800 ms
		 * delays the message by 2000 - 800 = 1200 ms. A shown image stays until the 7000 ms timer
		 * fires or the user taps it.
		 */
		protected void showWelcomeAd(Bitmap bitmap) {
			long time_finish = System.currentTimeMillis();
			long during = time_finish - startTime;

			if (during < minDisplayTime) {
				handler.sendEmptyMessageDelayed(0, minDisplayTime - during);
			} else {
				if (welcomeBitmap != null) {
					welcomeImage.setImageBitmap(welcomeBitmap);
				} else {
					scheduleMainActivity(0);
				}
			}

		}

	}

}
