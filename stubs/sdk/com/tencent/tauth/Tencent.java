// Stand-in for com.tencent.tauth.Tencent (Tencent Open SDK: QQ sign-in and sharing).
// login() answers on the main thread, signed in as the account whose openid the system property
// seer.qq.openid names, with the JSON {"ret":0,"openid":...}; with none set it reports a cancel.
// shareToQQ()/shareToQzone() log what would be shared and answer success ({"ret":0}).
// Written from the app's calls.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Tencent {
	private static final String TAG = "Tencent";
	public static final String OPENID_PROPERTY = "seer.qq.openid";

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void login(Activity activity, String scope, final IUiListener listener) {
		final String openId = System.getProperty(OPENID_PROPERTY);
		if (TextUtils.isEmpty(openId)) {
			Log.i(TAG, "login: no " + OPENID_PROPERTY + " set, cancelled");
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onCancel();
				}
			});
		} else {
			Log.i(TAG, "login: signed in as " + openId);
			Map<String, Object> response = new HashMap<String, Object>();
			response.put("openid", openId);
			answer(listener, response);
		}
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		Log.i(TAG, "shareToQQ " + describe(params));
		answer(listener, new HashMap<String, Object>());
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		Log.i(TAG, "shareToQzone " + describe(params));
		answer(listener, new HashMap<String, Object>());
	}

	private void answer(final IUiListener listener, final Map<String, Object> response) {
		response.put("ret", 0);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(new JSONObject(response));
			}
		});
	}

	private static String describe(Bundle params) {
		StringBuilder text = new StringBuilder();
		for (String key : params.keySet()) {
			text.append(key).append('=').append(params.get(key)).append("; ");
		}
		return text.toString();
	}
}
