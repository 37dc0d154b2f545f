// Stand-in for com.sina.weibo.sdk.api.ImageObject (Sina Weibo share SDK): the picture of a
// Weibo message. Written from the app's calls.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
	private Bitmap bitmap;

	public void setImageObject(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	@Override
	public String toString() {
		return bitmap == null ? "no image" : "image " + bitmap.getWidth() + "x" + bitmap.getHeight();
	}
}
