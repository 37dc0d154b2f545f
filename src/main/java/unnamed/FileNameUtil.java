package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileNameUtil {

	/** A file name stem from the current date and time, e.g. "20140715_143005". */
	public static String getNameByDate() {
		// Locale.US keeps the digits ASCII whatever the device's language.
		return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
	}
}
