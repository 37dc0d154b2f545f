// Stand-in for com.baidu.mobstat.StatService (Baidu Mobile Statistics analytics SDK):
// it only logs each page and event the app reports. Written from the app's calls.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {
	private static final String TAG = "BaiduStat";

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId, String label, int acc) {
		Log.i(TAG, "onEvent " + eventId + " label=" + label + " acc=" + acc);
	}
}
