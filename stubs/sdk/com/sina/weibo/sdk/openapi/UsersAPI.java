// Stand-in for com.sina.weibo.sdk.openapi.UsersAPI (Sina Weibo SDK open API, users/show).
// show() answers on the main thread with the JSON of the account the system properties name:
// seer.weibo.uid (id), seer.weibo.name (nickname), seer.weibo.avatar (picture URL). An invalid
// token or another id is reported as a WeiboException. Written from the app's calls.
package com.sina.weibo.sdk.openapi;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersAPI {
	private static final String TAG = "WeiboUsersAPI";

	private final Oauth2AccessToken accessToken;

	public UsersAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public void show(final long uid, final RequestListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!accessToken.isSessionValid()) {
					listener.onWeiboException(new WeiboException("invalid access token"));
					return;
				}
				if (!String.valueOf(uid).equals(System.getProperty("seer.weibo.uid"))) {
					listener.onWeiboException(new WeiboException("user does not exist: " + uid));
					return;
				}
				try {
					JSONObject user = new JSONObject();
					user.put("id", uid);
					user.put("name", System.getProperty("seer.weibo.name", ""));
					user.put("avatar_large", System.getProperty("seer.weibo.avatar", ""));
					Log.i(TAG, "show " + user);
					listener.onComplete(user.toString());
				} catch (JSONException e) {
					listener.onWeiboException(new WeiboException(e.getMessage()));
				}
			}
		});
	}
}
