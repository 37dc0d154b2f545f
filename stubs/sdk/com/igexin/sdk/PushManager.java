// Stand-in for com.igexin.sdk.PushManager (Getui push SDK): it keeps whether push is on
// and logs each change; no messages are received. Written from the app's calls.
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager {
	private static final String TAG = "GetuiPush";
	private static PushManager instance;

	private boolean on;

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	public void initialize(Context context) {
		on = true;
		Log.i(TAG, "initialize: push on=" + on);
	}

	public void stopService(Context context) {
		on = false;
		Log.i(TAG, "stopService: push on=" + on);
	}
}
