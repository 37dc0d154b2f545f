// Stand-in for com.tencent.mm.sdk.openapi.SendMessageToWX (WeChat SDK): Req carries a message
// to a chat (the default scene) or to the timeline. Written from the app's calls.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
	public static class Req {
		public static final int WXSceneTimeline = 1;

		public int scene;
		public String transaction;
		public WXMediaMessage message;
	}
}
