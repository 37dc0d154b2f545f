// Stand-in for com.sina.weibo.sdk.api.TextObject (Sina Weibo share SDK): the text of a
// Weibo message. Written from the app's calls.
package com.sina.weibo.sdk.api;

public class TextObject {
	public String text;
}
