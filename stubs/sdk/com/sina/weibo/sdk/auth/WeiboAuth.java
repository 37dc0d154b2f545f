// Stand-in for com.sina.weibo.sdk.auth.WeiboAuth (Sina Weibo SDK): what a sign-in is for,
// handed to SsoHandler; the stand-in needs none of it. Written from the app's calls.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {
	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}
}
