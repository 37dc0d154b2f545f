// Stand-in for com.umeng.analytics.MobclickAgent (Umeng analytics SDK):
// it only logs each page the app reports. Written from the app's calls.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "Umeng";

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context.getClass().getSimpleName());
	}
}
