// Stand-in for com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest (Sina Weibo share
// SDK): the request that carries a message to Weibo. Written from the app's calls.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest {
	public String transaction;
	public WeiboMultiMessage multiMessage;
}
