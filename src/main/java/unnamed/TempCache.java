package unnamed;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/** Bitmaps kept in memory while an image is being edited. */
public class TempCache {

	/**
	 * Shared by every caller, so every access goes through a static synchronized method.
	 */
	private static final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();

	public static synchronized void clear() {
		// Drops the map's references only; it does not recycle the bitmaps.
		cache.clear();
	}
}
