// Stand-in for com.sina.weibo.sdk.auth.sso.SsoHandler (Sina Weibo SDK single sign-on).
// authorize() plays the Weibo client: on the main thread it answers the activity's request
// through its onActivityResult, as Android delivers a result, signed in as the account whose
// numeric id the system property seer.weibo.uid names; with none set the answer is a cancel.
// authorizeCallBack() then calls the app's listener. Written from the app's calls.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.lang.reflect.Method;

public class SsoHandler {
	private static final String TAG = "WeiboSso";
	public static final String UID_PROPERTY = "seer.weibo.uid";
	private static final int REQUEST_CODE = 0x5742;

	private final Activity activity;
	private WeiboAuthListener listener;

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
		this.activity = activity;
	}

	public void authorize(WeiboAuthListener listener) {
		this.listener = listener;
		String uid = System.getProperty(UID_PROPERTY);
		final Intent data;
		final int resultCode;
		if (TextUtils.isEmpty(uid)) {
			Log.i(TAG, "authorize: no " + UID_PROPERTY + " set, cancelled");
			data = null;
			resultCode = Activity.RESULT_CANCELED;
		} else {
			Log.i(TAG, "authorize: signed in as " + uid);
			data = new Intent();
			data.putExtra("uid", uid);
			data.putExtra("access_token", "standin-" + uid);
			data.putExtra("expires_in", "86400");
			resultCode = Activity.RESULT_OK;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
							int.class, int.class, Intent.class);
					onActivityResult.setAccessible(true);
					onActivityResult.invoke(activity, REQUEST_CODE, resultCode, data);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE || listener == null) {
			return;
		}
		if (resultCode == Activity.RESULT_OK && data != null) {
			listener.onComplete(data.getExtras());
		} else {
			listener.onCancel();
		}
	}
}
