package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.torbero.seer.entity.DownloadItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

/**
 * Files on the SD card. Downloaded videos live in <sd>/赛尔号/videoCache/<id>_<name>/, holding the
 * segment files and the index v_download that DownloadTask writes: a header line "id, vid, total
 * seconds, segment count, series id, name, source, clarity" (tab-separated), then one
 * "index, seconds, file name" line per segment, and "#finished#" once the video is complete.
 */
public class FileUtil {

	/**
	 * Video folders sit here under the card's root and are named "<id>_<name>".
	 */
	private static final String videoCacheDir = "/赛尔号/videoCache";

	/** The card's root, without a trailing "/". */
	public static String getSDcardRoot_default() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static String getSDcardRoot() {
		return getSDcardRoot_default();
	}

	/**
	 * The folder rel (e.g. "/赛尔号/temp/") under the card's root, made if missing, ending with
	 * "/"; null when the card is not mounted or the folder cannot be made.
	 */
	public static String getDefaultLocalDir(String rel) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		// The root has no trailing "/", so rel has to start with one.
		String dir = getSDcardRoot() + rel;
		if (!dir.endsWith("/")) {
			dir = dir + "/";
		}
		File file = new File(dir);
		// mkdirs() returns false when the folder already exists, hence the exists() check first.
		if (!file.exists() && !file.mkdirs()) {
			return null;
		}
		return dir;
	}

	public static String getDir(String rel) {
		return getDefaultLocalDir(rel);
	}

	/** Makes the folder path if missing; returns path, or null if it cannot be made. */
	public static String makeDir(String path) {
		File file = new File(path);
		// As above, an existing path is returned as it is.
		if (!file.exists() && !file.mkdirs()) {
			return null;
		}
		return path;
	}

	public static boolean rename(String dir, String from, String to) {
		// renameTo() reports failure as false and does not throw.
		return new File(dir, from).renameTo(new File(dir, to));
	}

	public static void saveStringToLocal(String str, File file) throws IOException {
		// This overwrites the file. UTF-8 is used here and in getLocalString(), so text
		// round-trips.
		Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try {
			writer.write(str);
		} finally {
			writer.close();
		}
	}

	public static String getLocalString(File file) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		try {
			StringBuilder sb = new StringBuilder();
			char[] buf = new char[4096];
			int n;
			while ((n = reader.read(buf)) != -1) {
				sb.append(buf, 0, n);
			}
			return sb.toString();
		} finally {
			reader.close();
		}
	}

	/** The picture at path, or null if there is none or it cannot be read. */
	public static Bitmap getLocalBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** Writes bitmap to file in format; false if it could not be written. */
	public static boolean saveBitmapToLocal(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Quality 100 is the top setting; a lossless format such as PNG ignores it.
			return bitmap.compress(format, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** The folder of the video id (videoCache/<id>_<name>), or null if it has none. */
	public static String getVideoDir(String id) {
		File[] dirs = new File(getSDcardRoot() + videoCacheDir).listFiles();
		if (dirs == null) {
			return null;
		}
		for (File dir : dirs) {
			// The "_" in the prefix keeps id "12" from matching a folder "123_...". When several
			// folders match, the first one listed wins.
			if (dir.isDirectory() && dir.getName().startsWith(id + "_")) {
				return dir.getAbsolutePath();
			}
		}
		return null;
	}

	/** The path of the file name in the video id's folder, or null if it is not there. */
	public static String getVideoFromLocal(String id, String name) {
		String dir = getVideoDir(id);
		if (dir == null) {
			return null;
		}
		File file = new File(dir, name);
		return file.exists() ? file.getAbsolutePath() : null;
	}

	/** Whether the video id has a download index (v_download), i.e. it is a download. */
	public static boolean isLogFileExisted(String id) {
		String dir = getVideoDir(id);
		return dir != null && new File(dir, "v_download").exists();
	}

	/** Removes the player's cache of the video id with its folder, so a later download makes its own. */
	public static void clearDownloadFiles(String id) {
		deleteDownloadFiles(id);
	}

	/** Removes the video id's folder with everything in it. */
	public static void deleteDownloadFiles(String id) {
		String dir = getVideoDir(id);
		if (dir != null) {
			deleteFile(new File(dir));
		}
	}

	/**
	 * Children are removed first. Failed deletes are ignored, so some files may remain.
	 */
	private static void deleteFile(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				deleteFile(child);
			}
		}
		file.delete();
	}

	/** Bytes of all files under file. */
	public static long getDirSize(File file) {
		File[] files = file.listFiles();
		if (files == null) {
			// For a plain file, listFiles() is null, so its length counts. A missing path counts
			// 0.
			return file.isFile() ? file.length() : 0;
		}
		long size = 0;
		for (File child : files) {
			size += getDirSize(child);
		}
		return size;
	}

	/**
	 * Reads back every video in videoCache that has a download index: done (status 2, progress
	 * 100) when the index is finished, otherwise paused (4) with the share of segments already on
	 * the card as progress.
	 */
	public static ArrayList<DownloadItem> scanVideoCache() {
		ArrayList<DownloadItem> list = new ArrayList<DownloadItem>();
		File[] dirs = new File(getSDcardRoot() + videoCacheDir).listFiles();
		if (dirs == null) {
			return list;
		}
		for (File dir : dirs) {
			File log = new File(dir, "v_download");
			// Folders without an index are left out of the list.
			if (!log.isFile()) {
				continue;
			}
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(log), "UTF-8"));
				String line = reader.readLine();
				// An empty index is skipped.
				if (line == null) {
					continue;
				}
				String[] head = line.split("\t");
				// A header with fewer than 8 tab-separated fields is skipped.
				if (head.length < 8) {
					continue;
				}
				// If a number does not parse, the catch below skips just this folder.
				int split_num = Integer.parseInt(head[3]);
				int done = 0;
				boolean finished = false;
				while ((line = reader.readLine()) != null) {
					// Nothing after the marker is read.
					if (line.startsWith("#finished#")) {
						finished = true;
						break;
					}
					String[] split = line.split("\t");
					// Only segment lines whose file is on the card count as done.
					if (split.length >= 3 && new File(dir, split[2]).exists()) {
						done++;
					}
				}
				DownloadItem item = new DownloadItem();
				item.setId(head[0]);
				// The header holds the text "null" when there is no vid.
				item.setVid("null".equals(head[1]) ? null : head[1]);
				item.setSeriesId(head[4]);
				item.setName(head[5]);
				item.setVideo_from(Integer.parseInt(head[6]));
				item.setClear(Integer.parseInt(head[7]));
				item.setLocal_path(dir.getAbsolutePath());
				item.setStatus(finished ? 2 : 4);
				// Integer division: 3 of 8 segments gives 37. A segment count of 0 gives 0.
				item.setProgress(finished ? 100 : (split_num > 0 ? done * 100 / split_num : 0));
				list.add(item);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return list;
	}
}
