// Stand-in for com.tencent.stat.StatService (Tencent MTA analytics SDK):
// it only logs each custom event the app reports. Written from the app's calls.
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class StatService {
	private static final String TAG = "TencentStat";

	public static void trackCustomEvent(Context context, String eventId, String... args) {
		Log.i(TAG, "trackCustomEvent " + eventId + " " + Arrays.toString(args)
				+ " in " + context.getClass().getSimpleName());
	}
}
