// Stand-in for com.sina.weibo.sdk.api.share.IWeiboShareAPI (Sina Weibo share SDK): the calls
// the app makes to share through the Weibo client; WeiboShareSDK makes the one in use.
// Written from the app's calls.
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public interface IWeiboShareAPI {
	boolean registerApp();

	boolean isWeiboAppInstalled();

	int getWeiboAppSupportAPI();

	void registerWeiboDownloadListener(IWeiboDownloadListener listener);

	boolean sendRequest(SendMultiMessageToWeiboRequest request);

	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
