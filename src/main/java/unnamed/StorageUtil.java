package unnamed;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/** Free and total space of the external storage (SD card), in bytes. */
public class StorageUtil {

	public static boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Whether the SD card is mounted and has more than the given number of bytes free. */
	public static boolean isEnoughSDSpace(long bytes) {
		// Strictly more: free space equal to the asked size counts as not enough.
		return isExternalStorageAvailable() && getAvailableExternalMemorySize() > bytes;
	}

	/** Bytes free on the file system that holds the given path. */
	public static long getFileAvailable(String path) {
		StatFs stat = new StatFs(path);
		// The cast to long comes before the multiply, so large cards don't overflow int: 1,000,000
		// blocks × 4096 bytes = 4,096,000,000, above Integer.MAX_VALUE.
		return (long) stat.getAvailableBlocks() * stat.getBlockSize();
	}

	/** Bytes free on the SD card, 0 when it is not mounted. */
	public static long getAvailableExternalMemorySize() {
		// Checked first, because StatFs on an unmounted card's path has nothing to measure.
		if (!isExternalStorageAvailable()) {
			return 0;
		}
		return getFileAvailable(Environment.getExternalStorageDirectory().getPath());
	}

	/** Size of the SD card in bytes, 0 when it is not mounted. */
	public static long getTotalExternalMemorySize() {
		if (!isExternalStorageAvailable()) {
			return 0;
		}
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		// Same long cast as in getFileAvailable, for the same overflow.
		return (long) stat.getBlockCount() * stat.getBlockSize();
	}
}
