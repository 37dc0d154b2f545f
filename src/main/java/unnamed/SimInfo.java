package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;

/** The SIM's own phone number (needs READ_PHONE_STATE). */
public class SimInfo {

	private TelephonyManager telephonyManager;

	public SimInfo(Context context) {
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** The line-1 number; may be null or empty, or start with "+86". */
	public String getNativePhoneNumber() {
		// Handle null, empty and a leading "+86" before comparing numbers.
		return telephonyManager.getLine1Number();
	}
}
