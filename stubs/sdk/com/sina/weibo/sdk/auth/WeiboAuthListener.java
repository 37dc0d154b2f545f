// Stand-in for com.sina.weibo.sdk.auth.WeiboAuthListener (Sina Weibo SDK): the callback of a
// sign-in. Written from the app's calls.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
	void onComplete(Bundle values);

	void onCancel();

	void onWeiboException(WeiboException e);
}
