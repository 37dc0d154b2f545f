package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * SIM and network state for the carrier-billing screens.
 */
public class PhoneUtil {

	// IMSI of the SIM card (null when there is none)
	public static String getSubscriberId(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Without READ_PHONE_STATE, this call throws a SecurityException.
		return tm.getSubscriberId();
	}

	// whether any network is connected
	public static boolean isConnectingToInternet(Context context) {
		return NetworkUtil.dataConnected(context);
	}

	// whether the connection is by WLAN
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This asks about the Wi-Fi network itself, unlike NetworkUtil.isWifi(), which checks the
		// active network's type.
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}
}
