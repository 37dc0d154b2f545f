package unnamed;

import android.graphics.Bitmap;

/**
 * Feather: the picture fades to white towards its edges, fully white in the corners, while the
 * middle keeps its colours.
 */
public class FeatherFilter implements ImageProcessor {

	/** The part of the distance from the centre to a corner that keeps its colours. */
	private static final float CLEAR = 0.35f;

	private ImageBuffer image = null;

	public FeatherFilter(Bitmap bmp) {
		image = new ImageBuffer(bmp);
	}

	public ImageBuffer imageProcess() {
		int width = image.getWidth();
		int height = image.getHeight();
		float cx = width / 2f;
		float cy = height / 2f;
		for (int y = 0; y < height; ++y) {
			for (int x = 0; x < width; ++x) {
				// Distance from the centre, 1 in the corners and about 0.71 at the middle of each
				// side.
				float dx = (x - cx) / cx;
				float dy = (y - cy) / cy;
				// Dividing by 1.4142 (the square root of 2) scales the corner distance down to 1,
				// since dx and dy each reach 1 there.
				float d = (float) Math.sqrt(dx * dx + dy * dy) / 1.4142f;
				// The fade is 0 where d equals CLEAR and 1 in the corners. At the middle of a side
				// it is (0.71 - 0.35) / 0.65, about 0.55.
				float fade = (d - CLEAR) / (1f - CLEAR);
				if (fade <= 0) {
					continue;
				}
				if (fade > 1) {
					fade = 1;
				}
				int r = image.getRComponent(x, y);
				int g = image.getGComponent(x, y);
				int b = image.getBComponent(x, y);
				// Each component moves towards 255 by the share fade, and the cast truncates: r =
				// 100 at fade 0.5 gives 100 + 77 = 177.
				image.setPixelColor(x, y, r + (int) ((255 - r) * fade),
						g + (int) ((255 - g) * fade), b + (int) ((255 - b) * fade));
			}
		}
		return image;
	}
}
