// Stand-in for com.baidu.location.LocationClient (Baidu Location SDK). After start() or
// requestLocation() it hands its listeners, on the main thread, a fix in the city that the
// system property seer.location.city names, and again every scan span (1 s or more) while
// started. With no such property there is no fix. Written from the app's calls.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static final String TAG = "BaiduLocation";
	public static final String CITY_PROPERTY = "seer.location.city";

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable locate = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			String city = System.getProperty(CITY_PROPERTY);
			if (city == null || city.length() == 0) {
				Log.i(TAG, "no " + CITY_PROPERTY + " set: no fix");
			} else {
				Log.i(TAG, "fix in " + city);
				BDLocation location = new BDLocation(city);
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
			if (option.scanSpan >= 1000) {
				mainHandler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void requestLocation() {
		if (started) {
			mainHandler.removeCallbacks(locate);
			mainHandler.post(locate);
		}
	}

	public boolean isStarted() {
		return started;
	}

	public void stop() {
		started = false;
		mainHandler.removeCallbacks(locate);
	}
}
