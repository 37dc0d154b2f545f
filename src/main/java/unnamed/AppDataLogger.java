/*
 * Appends timestamped lines to a log.txt file under a "woopen" folder on external storage, and
 * keeps small values AES-encrypted in the private "data" shared preferences. writeStartLog records
 * a start time that the next writeEndLog subtracts to report one step's duration. The first start
 * time ever recorded feeds writeAllEndLog's total and its separator line. The three log methods
 * are synchronized on the class, so their lines do not interleave and the shared timestamps are
 * read consistently. getUUID supplies a hyphen-free random identifier.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.UUID;

public class AppDataLogger {

	/**
	 * Key passed to AesUtil by both getShareData and setShareData; a value written with one key
	 * can only be read back with the same key.
	 */
	public static final String SHARE_KEY = "<share-data-key>";

	public static final String PLAYER_SI_KEY = "payment_playersi";
	public static final String PLAYER_ID_KEY = "payment_playerid";

	/**
	 * Resolved once at class load from the external storage root.
	 */
	private static final String LOG_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath() + File.separator + "woopen";
	private static long startTime = 0;
	/**
	 * Set only by the first writeStartLog call, while it is still zero; nothing in this class
	 * resets it, so writeAllEndLog measures from the earliest start.
	 */
	public static long firstStartTime = 0;

	public static synchronized void writeStartLog(String startKey) {
		startTime = System.currentTimeMillis();
		if (firstStartTime == 0) {
			firstStartTime = System.currentTimeMillis();
		}
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		// Calendar months are zero-based, hence the +1; fields are not zero-padded, so 9:05:03 on
		// March 7 is written as "-3-7 9:5:3" after the year.
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int second = c.get(Calendar.SECOND);

		File dir = new File(LOG_DIR);
		// The results of mkdirs and createNewFile are ignored; FileWriter in append mode creates
		// the file anyway, and a write failure is only printed.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File logFile = new File(LOG_DIR + File.separator + "log.txt");
		if (!logFile.exists()) {
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			FileWriter fw = new FileWriter(LOG_DIR + File.separator + "log.txt",
					true);
			fw.write(year + "-" + month + "-" + day + " " + hour + ":"
					+ minute + ":" + second + " [" + startKey + "]\r\n");
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static synchronized void writeEndLog(String endKey) {
		// If no writeStartLog has run yet, startTime is still 0 and this yields the full epoch
		// time in milliseconds rather than a duration.
		long time = System.currentTimeMillis() - startTime;
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int second = c.get(Calendar.SECOND);

		File dir = new File(LOG_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File logFile = new File(LOG_DIR + File.separator + "log.txt");
		if (!logFile.exists()) {
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			FileWriter fw = new FileWriter(LOG_DIR + File.separator + "log.txt",
					true);
			fw.write(year + "-" + month + "-" + day + " " + hour + ":"
					+ minute + ":" + second + " [" + endKey + "] 耗时：" + time
					+ "毫秒\r\n");
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static synchronized void writeAllEndLog() {
		long time = System.currentTimeMillis() - firstStartTime;
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int second = c.get(Calendar.SECOND);

		File dir = new File(LOG_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File logFile = new File(LOG_DIR + File.separator + "log.txt");
		if (!logFile.exists()) {
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			FileWriter fw = new FileWriter(LOG_DIR + File.separator + "log.txt",
					true);
			// Appends the total time since the first start, then a separator line that marks the
			// end of a run.
			fw.write(year + "-" + month + "-" + day + " " + hour + ":"
					+ minute + ":" + second + " 总耗时：" + time
					+ "毫秒\r\n<===========================>\r\n");
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String getShareData(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences("data",
				Context.MODE_PRIVATE);
		// A missing key and a stored empty string both read as "", and a decryption failure also
		// returns "".
		String value = sp.getString(key, "");
		String data = "";
		if (!"".equals(value)) {
			try {
				data = AesUtil.decrypt(SHARE_KEY, value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	public static void setShareData(Context context, String key, String value) {
		String newValue = "";
		// Null values, empty values and values whose encryption throws are all stored as "", which
		// getShareData reads back as "".
		if (value != null && !"".equals(value)) {
			try {
				newValue = AesUtil.encrypt(SHARE_KEY, value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		SharedPreferences sp = context.getSharedPreferences("data",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, newValue);
		// commit writes synchronously, so the value is on disk before this method returns.
		editor.commit();
	}

	public static String getUUID() {
		String s = UUID.randomUUID().toString();
		// A UUID string has hyphens at indexes 8, 13, 18 and 23; the five substrings skip them and
		// give 32 hex characters.
		return s.substring(0, 8) + s.substring(9, 13) + s.substring(14, 18)
				+ s.substring(19, 23) + s.substring(24);
	}

}
