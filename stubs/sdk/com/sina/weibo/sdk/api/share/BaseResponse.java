// Stand-in for com.sina.weibo.sdk.api.share.BaseResponse (Sina Weibo share SDK): Weibo's
// answer to a share (a WBConstants.ErrorCode and its message). Written from the app's calls.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
	public String errMsg;
}
