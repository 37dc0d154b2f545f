// Stand-in for com.sina.weibo.sdk.api.WeiboMultiMessage (Sina Weibo share SDK): a message of
// text and a picture. Written from the app's calls.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject textObject;
	public ImageObject mediaObject;
}
