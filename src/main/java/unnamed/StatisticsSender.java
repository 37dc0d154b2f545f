package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reports one usage event to the app's server: the user's uid and ak (prefs "config") and the
 * event type, and for some events the id of the thing used (a saved wallpaper's, type "5"),
 * posted to ApiUrls.userActionUrl as UpdateActivity does for type "6". The reply is not read.
 */
public class StatisticsSender {

	/**
	 * Posts no "id" field; same as calling the three-argument form with a null id.
	 */
	public static void sendType(Context context, String type) {
		sendType(context, type, null);
	}

	public static void sendType(Context context, String type, String id) {
		SharedPreferences preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		RequestParams rp = new RequestParams();
		// With no saved login, uid and ak are sent as empty strings rather than left out.
		rp.put("uid", preferences.getString("userid", ""));
		rp.put("ak", preferences.getString("accesskey", ""));
		rp.put("type", type);
		// A null id leaves the "id" key out of the request entirely.
		if (id != null) {
			rp.put("id", id);
		}
		// Nothing is passed back to the caller, so a failed post goes unnoticed here.
		new AsyncHttpClient().post(ApiUrls.userActionUrl, rp, new ResponseHandler());
	}
}
