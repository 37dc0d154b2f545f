package unnamed;

import android.graphics.Bitmap;

import java.util.Random;

/**
 * Fog: each pixel takes the colour of a random neighbour a few pixels away, which diffuses the
 * picture as if seen through frosted glass.
 */
public class FogFilter implements ImageProcessor {

	/** How far, in pixels, a colour may be taken from. */
	private static final int SPREAD = 4;

	private ImageBuffer image = null;

	public FogFilter(Bitmap bmp) {
		image = new ImageBuffer(bmp);
	}

	public ImageBuffer imageProcess() {
		int width = image.getWidth();
		int height = image.getHeight();
		Random random = new Random();
		// Colours are taken from the unchanged copy, so moved pixels do not move again.
		ImageBuffer clone = image.clone();
		for (int y = 0; y < height; ++y) {
			for (int x = 0; x < width; ++x) {
				int sx = x + random.nextInt(2 * SPREAD + 1) - SPREAD;
				int sy = y + random.nextInt(2 * SPREAD + 1) - SPREAD;
				sx = sx < 0 ? 0 : (sx >= width ? width - 1 : sx);
				sy = sy < 0 ? 0 : (sy >= height ? height - 1 : sy);
				image.setPixelColor(x, y, clone.getRComponent(sx, sy),
						clone.getGComponent(sx, sy), clone.getBComponent(sx, sy));
			}
		}
		return image;
	}
}
