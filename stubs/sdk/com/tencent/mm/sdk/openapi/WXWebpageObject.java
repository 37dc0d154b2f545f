// Stand-in for com.tencent.mm.sdk.openapi.WXWebpageObject (WeChat SDK): a shared web page.
// Written from the app's calls.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {
	public String webpageUrl;
}
