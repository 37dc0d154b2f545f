// Stand-in for com.tencent.connect.UserInfo (Tencent Open SDK, get_user_info).
// getUserInfo() answers on the main thread with the JSON of the account the system properties
// name: seer.qq.nickname and seer.qq.figureurl (picture URL), as "nickname" and "figureurl_2";
// with no seer.qq.openid set it reports a cancel. Written from the app's calls.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserInfo {
	public UserInfo(Context context, QQToken token) {
	}

	public void getUserInfo(final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(System.getProperty("seer.qq.openid"))) {
					listener.onCancel();
					return;
				}
				Map<String, Object> info = new HashMap<String, Object>();
				info.put("ret", 0);
				info.put("nickname", System.getProperty("seer.qq.nickname", ""));
				info.put("figureurl_2", System.getProperty("seer.qq.figureurl", ""));
				Log.i("QQUserInfo", "getUserInfo " + info);
				listener.onComplete(new JSONObject(info));
			}
		});
	}
}
