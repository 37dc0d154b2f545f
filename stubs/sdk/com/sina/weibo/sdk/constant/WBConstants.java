// Stand-in for com.sina.weibo.sdk.constant.WBConstants (Sina Weibo SDK): the error codes of
// a share answer. Written from the app's calls.
package com.sina.weibo.sdk.constant;

public class WBConstants {
	public static class ErrorCode {
		public static final int ERR_OK = 0;
		public static final int ERR_CANCEL = 1;
		public static final int ERR_FAIL = 2;
	}
}
