/*
 * Sets up process-wide state when the application starts: it configures the image loader singleton
 * and fills static fields with the version code, a channel value from manifest meta-data, the
 * storage root and a DownloadDatabase. Other code reads these static fields after onCreate has
 * run.
 */
package com.torbero.seer;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import unnamed.DownloadDatabase;
import unnamed.FileUtil;

/**
 * 这个自定义的Application类是单例的。
 * 这里可以设置一些整个进程数据共享的对象的初始化，以及保存一些全局的对象
 * 对于Activity而言，一切和生命周期有关的对象，应该让Activity的对象在其生命周期之内，则可以防止内存泄漏问题
 *
 */
public class SeerApplication extends Application {
	/** 用户的id */
	public static String userId;
	/** 版本号 */
	public static int versionCode = 0;
	public static String channel;
	public static DownloadDatabase appHelper;
	public static String sdcardRoot;
	/**
	 * With Thread.NORM_PRIORITY equal to 5, this is 3.
	 */
	public static int maxRunningDownloads = Thread.NORM_PRIORITY - 2;

	@Override
	public void onCreate() {
		super.onCreate();
		initImageLoader(getApplicationContext());
		initAppInfo();
	}

	/**
	 * 异步加载图片的缓冲框架的初始化
	 * @param context
	 */
	public static void initImageLoader(Context context) {
		 // Loader threads run at priority 3, memory keeps one decoded size per image, disk cache
		 // files are named by MD5, and the newest queued task runs first.
		 ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		 .threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
		 .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                 .build();
		// ImageLoader needs init before it displays images, so this runs in onCreate before any
		// activity starts.
		ImageLoader.getInstance().init(config);
	}

	private void initAppInfo() {
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			// If the manifest has no meta-data, or any earlier step throws, the catch skips the
			// remaining assignments and sdcardRoot and appHelper stay null.
			channel = appInfo.metaData.getString("BaiduMobAd_CHANNEL");
			sdcardRoot = FileUtil.getSDcardRoot_default();
			appHelper = new DownloadDatabase(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void exit() {

	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Both calls are only requests to the runtime, which may ignore them.
		System.gc();
		System.runFinalization();
	}

}
