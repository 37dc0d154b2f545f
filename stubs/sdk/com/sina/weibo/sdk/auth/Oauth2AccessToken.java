// Stand-in for com.sina.weibo.sdk.auth.Oauth2AccessToken (Sina Weibo SDK): the token a
// sign-in gives, read from its Bundle ("uid", "access_token", "expires_in" in seconds).
// Written from the app's calls.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
	private String uid;
	private String token;
	private long expiresTime;

	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken accessToken = new Oauth2AccessToken();
		if (values != null) {
			accessToken.uid = values.getString("uid");
			accessToken.token = values.getString("access_token");
			String expiresIn = values.getString("expires_in");
			if (!TextUtils.isEmpty(expiresIn)) {
				accessToken.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
			}
		}
		return accessToken;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
	}

	public String getUid() {
		return uid;
	}
}
