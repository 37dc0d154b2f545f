// Stand-in for com.sina.weibo.sdk.api.share.IWeiboHandler (Sina Weibo share SDK): Response is
// what receives Weibo's answer to a share. Written from the app's calls.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
	interface Response {
		void onResponse(BaseResponse response);
	}
}
