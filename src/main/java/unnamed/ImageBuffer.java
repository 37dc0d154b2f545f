package unnamed;

import android.graphics.Bitmap;

/**
 * A copy of a bitmap's pixels that filters read and write by column x and row y; the bitmap it
 * was made from is left as it is.
 */
public class ImageBuffer {

	private int width;
	private int height;
	/** ARGB colours, row after row. */
	private int[] pixels;

	public ImageBuffer(Bitmap src) {
		width = src.getWidth();
		height = src.getHeight();
		pixels = new int[width * height];
		// The stride is width, so row y starts at index y * width.
		src.getPixels(pixels, 0, width, 0, 0, width, height);
	}

	private ImageBuffer(int width, int height, int[] pixels) {
		this.width = width;
		this.height = height;
		this.pixels = pixels;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getRComponent(int x, int y) {
		// Alpha is not read. Shifting and masking keep each component within 0..255.
		return (pixels[y * width + x] >> 16) & 0xff;
	}

	public int getGComponent(int x, int y) {
		return (pixels[y * width + x] >> 8) & 0xff;
	}

	public int getBComponent(int x, int y) {
		return pixels[y * width + x] & 0xff;
	}

	/**
	 * Sets an opaque pixel from components in 0..255.
	 */
	public void setPixelColor(int x, int y, int r, int g, int b) {
		// Alpha is always set to 255. A component above 255 or below 0 spills into the other
		// channels, so clamp first with safeColor().
		pixels[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
	}

	/**
	 * Clamps a component to 0..255.
	 */
	public static int safeColor(int value) {
		return value < 0 ? 0 : (value > 255 ? 255 : value);
	}

	@Override
	public ImageBuffer clone() {
		// The pixel array is copied, so writes to the clone never reach this buffer.
		return new ImageBuffer(width, height, pixels.clone());
	}

	/**
	 * A new bitmap of the current pixels.
	 */
	public Bitmap getDstBitmap() {
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}
}
