package unnamed;

import android.graphics.Bitmap;

/**
 * Noise reduction by a Gaussian blur of standard deviation sigma, in pixels.
 */
public class NoiseReductionFilter implements ImageProcessor {

	private ImageBuffer image = null;

	/** The blur's standard deviation in pixels; below 1 the picture is left as it is. */
	int sigma = 2;

	public NoiseReductionFilter(Bitmap bmp) {
		image = new ImageBuffer(bmp);
	}

	public ImageBuffer imageProcess() {
		if (sigma < 1) {
			return image;
		}
		int width = image.getWidth();
		int height = image.getHeight();
		// Three sigma covers almost the whole bell. Sigma 2 gives radius 6, a kernel of 13
		// weights.
		int radius = 3 * sigma;
		float[] kernel = new float[2 * radius + 1];
		float total = 0;
		for (int i = -radius; i <= radius; i++) {
			kernel[i + radius] = (float) Math.exp(-(i * i) / (2.0 * sigma * sigma));
			total += kernel[i + radius];
		}
		// The weights are scaled to sum to 1, so flat areas keep their brightness.
		for (int i = 0; i < kernel.length; i++) {
			kernel[i] /= total;
		}
		// Rows first into these planes, then columns back into the image; pixels past a border
		// repeat the border pixel.
		float[] r = new float[width * height];
		// The planes are floats so the row pass is not rounded before the column pass.
		float[] g = new float[width * height];
		float[] b = new float[width * height];
		for (int y = 0; y < height; ++y) {
			for (int x = 0; x < width; ++x) {
				float sr = 0, sg = 0, sb = 0;
				for (int k = -radius; k <= radius; k++) {
					int sx = Math.min(width - 1, Math.max(0, x + k));
					float w = kernel[k + radius];
					sr += image.getRComponent(sx, y) * w;
					sg += image.getGComponent(sx, y) * w;
					sb += image.getBComponent(sx, y) * w;
				}
				int i = y * width + x;
				r[i] = sr;
				g[i] = sg;
				b[i] = sb;
			}
		}
		for (int y = 0; y < height; ++y) {
			for (int x = 0; x < width; ++x) {
				float sr = 0, sg = 0, sb = 0;
				for (int k = -radius; k <= radius; k++) {
					int i = Math.min(height - 1, Math.max(0, y + k)) * width + x;
					float w = kernel[k + radius];
					sr += r[i] * w;
					sg += g[i] * w;
					sb += b[i] * w;
				}
				// The result is rounded, then clamped, before it goes back to 0..255.
				image.setPixelColor(x, y, ImageBuffer.safeColor(Math.round(sr)),
						ImageBuffer.safeColor(Math.round(sg)), ImageBuffer.safeColor(Math.round(sb)));
			}
		}
		return image;
	}
}
