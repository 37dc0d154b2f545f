/*
 * Works on an ImageBuffer made from the bitmap; imageProcess rewrites every pixel of that buffer
 * in place and returns the same buffer.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * Black and white: each pixel becomes the grey of its luminance.
 */
public class BlackWhiteFilter implements ImageProcessor {

	private ImageBuffer image = null;

	public BlackWhiteFilter(Bitmap bmp) {
		image = new ImageBuffer(bmp);
	}

	public ImageBuffer imageProcess() {
		int width = image.getWidth();
		int height = image.getHeight();
		for (int y = 0; y < height; ++y) {
			for (int x = 0; x < width; ++x) {
				// Weights 0.299, 0.587 and 0.114 in integer thousandths; pure red 255 gives
				// 255*299/1000 = 76 after integer division.
				int gray = (image.getRComponent(x, y) * 299 + image.getGComponent(x, y) * 587
						+ image.getBComponent(x, y) * 114) / 1000;
				image.setPixelColor(x, y, gray, gray, gray);
			}
		}
		return image;
	}
}
