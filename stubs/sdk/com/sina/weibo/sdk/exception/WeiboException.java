// Stand-in for com.sina.weibo.sdk.exception.WeiboException (Sina Weibo SDK): the error a
// Weibo call reports. Written from the app's calls.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
	public WeiboException(String message) {
		super(message);
	}
}
