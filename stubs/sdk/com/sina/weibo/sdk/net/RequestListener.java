// Stand-in for com.sina.weibo.sdk.net.RequestListener (Sina Weibo SDK): the callback of an
// open-API request. Written from the app's calls.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {
	void onComplete(String response);

	void onWeiboException(WeiboException e);
}
