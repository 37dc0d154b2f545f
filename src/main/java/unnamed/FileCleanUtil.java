package unnamed;

import java.io.File;

public class FileCleanUtil {

	/** Deletes everything inside the folder, keeping the folder; true when all of it went. */
	public static boolean cleanCustomFileDir(File dir) {
		boolean cleaned = true;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				// A sub-folder is emptied first, because File.delete() fails on a folder that
				// still has entries.
				if (file.isDirectory() && !cleanCustomFileDir(file)) {
					cleaned = false;
				}
				if (!file.delete()) {
					cleaned = false;
				}
			}
		}
		return cleaned;
	}
}
