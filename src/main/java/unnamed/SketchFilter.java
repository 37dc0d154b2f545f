package unnamed;

import android.graphics.Bitmap;

/**
 * Pencil sketch: the grey picture is colour-dodged with its blurred negative, which leaves flat
 * areas white and draws the edges as grey lines.
 */
public class SketchFilter implements ImageProcessor {

	/** Radius in pixels of the box blur of the negative. */
	private static final int RADIUS = 3;

	private ImageBuffer image = null;

	public SketchFilter(Bitmap bmp) {
		image = new ImageBuffer(bmp);
	}

	public ImageBuffer imageProcess() {
		int width = image.getWidth();
		int height = image.getHeight();
		int[] gray = new int[width * height];
		int[] negative = new int[width * height];
		for (int y = 0; y < height; ++y) {
			for (int x = 0; x < width; ++x) {
				int i = y * width + x;
				// These are luma weights per mille (299 + 587 + 114 = 1000), so white stays 255.
				gray[i] = (image.getRComponent(x, y) * 299 + image.getGComponent(x, y) * 587
						+ image.getBComponent(x, y) * 114) / 1000;
				negative[i] = 255 - gray[i];
			}
		}
		// The first pass blurs rows (step 1) and the second blurs columns (step width). Together
		// they give a 7 by 7 box.
		int[] blurred = boxBlur(boxBlur(negative, height, width, 1, width), width, height, width, 1);
		for (int y = 0; y < height; ++y) {
			for (int x = 0; x < width; ++x) {
				int i = y * width + x;
				// Colour dodge: base * 255 / (255 - blend).
				int value = blurred[i] >= 255 ? 255 : gray[i] * 255 / (255 - blurred[i]);
				value = ImageBuffer.safeColor(value);
				image.setPixelColor(x, y, value, value, value);
			}
		}
		return image;
	}

	/**
	 * Averages each value with those up to RADIUS steps along a line, for every line of the
	 * array: `lines` lines of `length` values, a step of `step` between values and of `lineStep`
	 * between lines.
	 */
	private static int[] boxBlur(int[] src, int lines, int length, int step, int lineStep) {
		int[] dst = new int[src.length];
		for (int line = 0; line < lines; line++) {
			int start = line * lineStep;
			for (int i = 0; i < length; i++) {
				int sum = 0;
				int count = 0;
				// Near the ends the window is cut off and count shrinks with it, so edge values
				// average fewer neighbours.
				int from = Math.max(0, i - RADIUS);
				int to = Math.min(length - 1, i + RADIUS);
				for (int j = from; j <= to; j++) {
					sum += src[start + j * step];
					count++;
				}
				dst[start + i * step] = sum / count;
			}
		}
		return dst;
	}
}
