package unnamed;

import android.graphics.Bitmap;

/**
 * Brightness and contrast: each component is spread around mid grey by contrast, then raised by
 * brightness.
 */
public class BrightenFilter implements ImageProcessor {

	private ImageBuffer image = null;

	/** Added to each component, as a part of full scale (0.2 adds 51 of 255). */
	float brightness = 0.2f;
	/** Factor of each component's distance from mid grey (1 leaves it). */
	float contrast = 1.1f;

	public BrightenFilter(Bitmap bmp) {
		image = new ImageBuffer(bmp);
	}

	/**
	 * Works on the given buffer itself.
	 */
	public BrightenFilter(ImageBuffer buffer) {
		image = buffer;
	}

	public ImageBuffer imageProcess() {
		int width = image.getWidth();
		int height = image.getHeight();
		// One table entry per component value, so the formula runs 256 times rather than once per
		// pixel.
		int[] table = new int[256];
		for (int i = 0; i < 256; i++) {
			// With the defaults, i=128 gives 128+51=179 and i=0 gives round(-140.8+128+51)=38.
			// Every value passes through safeColor.
			table[i] = ImageBuffer.safeColor(Math.round((i - 128) * contrast + 128 + brightness * 255));
		}
		for (int y = 0; y < height; ++y) {
			for (int x = 0; x < width; ++x) {
				image.setPixelColor(x, y, table[image.getRComponent(x, y)],
						table[image.getGComponent(x, y)], table[image.getBComponent(x, y)]);
			}
		}
		return image;
	}
}
