// Stand-in for com.tencent.mm.sdk.openapi.WXMediaMessage (WeChat SDK): a message with a
// title, a description, a web page and a thumbnail. Written from the app's calls.
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

public class WXMediaMessage {
	public String title;
	public String description;
	final WXWebpageObject mediaObject;
	Bitmap thumb;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	public void setThumbImage(Bitmap thumb) {
		this.thumb = thumb;
	}
}
