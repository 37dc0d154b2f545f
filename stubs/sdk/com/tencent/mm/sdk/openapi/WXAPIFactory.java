// Stand-in for com.tencent.mm.sdk.openapi.WXAPIFactory (WeChat SDK). The API it makes logs
// what would be shared and reports the request as sent; the app waits for no answer.
// Written from the app's calls.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

public class WXAPIFactory {
	private static final String TAG = "WeChat";

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				Log.i(TAG, "registerApp " + appId);
				return true;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				WXMediaMessage message = req.message;
				Log.i(TAG, "share to " + (req.scene == SendMessageToWX.Req.WXSceneTimeline ? "timeline" : "chat")
						+ ": title=" + message.title + ", description=" + message.description
						+ ", url=" + message.mediaObject.webpageUrl
						+ (message.thumb == null ? ", no thumbnail"
								: ", thumbnail " + message.thumb.getWidth() + "x" + message.thumb.getHeight()));
				return true;
			}
		};
	}
}
