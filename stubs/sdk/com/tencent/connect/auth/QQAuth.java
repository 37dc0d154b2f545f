// Stand-in for com.tencent.connect.auth.QQAuth (Tencent Open SDK): a new QQ session with its
// own QQToken. Nothing signs it in (Tencent.login answers the app's listener instead), so it
// is never valid and logout only logs. Written from the app's calls.
package com.tencent.connect.auth;

import android.content.Context;
import android.util.Log;

public class QQAuth {
	private final QQToken token = new QQToken();

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth();
	}

	public boolean isSessionValid() {
		return false;
	}

	public void logout(Context context) {
		Log.i("QQAuth", "logout");
	}

	public QQToken getQQToken() {
		return token;
	}
}
