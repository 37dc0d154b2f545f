package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The app's image loader, handing on to Universal Image Loader (set up in SeerApplication), with
 * pictures kept in memory and on the card.
 */
public class BitmapLoader {
	private static BitmapLoader instance;
	private final DisplayImageOptions options;

	private BitmapLoader() {
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
	}

	/**
	 * The context is unused. One instance serves the whole app.
	 */
	public static synchronized BitmapLoader getInstance(Context context) {
		if (instance == null) {
			instance = new BitmapLoader();
		}
		return instance;
	}

	/** Loads url in the background and shows it in imageView. */
	public void addTask(String url, ImageView imageView) {
		// ImageLoader must already be initialised, as it is in SeerApplication.
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	/** Loads url on the calling thread; null if it cannot be had. */
	public Bitmap getBitmap(String url) {
		// Blocks the calling thread until the image is loaded or has failed.
		return ImageLoader.getInstance().loadImageSync(url, options);
	}
}
