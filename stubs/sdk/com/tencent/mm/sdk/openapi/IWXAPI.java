// Stand-in for com.tencent.mm.sdk.openapi.IWXAPI (WeChat SDK): the calls the app makes to
// share through WeChat; WXAPIFactory makes the one in use. Written from the app's calls.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}
