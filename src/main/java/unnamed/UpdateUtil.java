package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

/**
 * Asks the server for the newest version of the app (GET ApiUrls.versionUrl, answered as
 * {versionCode:int, url, updateinfo}) and always posts one Message to the handler. Its data holds
 * "update" (true when the server's versionCode is above the running one), "url", "versionCode" and
 * "updateinfo"; when the server cannot be asked, "update" is false.
 */
public class UpdateUtil {
	private Handler handler;

	public UpdateUtil(Context context, Handler handler) {
		// The context is not kept; only the handler is used later.
		this.handler = handler;
	}

	public void chechUpdate(final int versionCode) {
		final Bundle bundle = new Bundle();
		// Set before the request, so any reply that fails to parse still reports no update.
		bundle.putBoolean("update", false);
		new AsyncHttpClient().get(ApiUrls.versionUrl, new ResponseHandler() {
			@Override
			public void onSuccess(String content) {
				// versionCode and url are required (getInt and getString throw when they are
				// absent). Both reads come before any put, so a reply missing either adds nothing
				// to the bundle.
				try {
					JSONObject json = new JSONObject(content);
					int newVersionCode = json.getInt("versionCode");
					String url = json.getString("url");
					bundle.putString("url", url);
					bundle.putInt("versionCode", newVersionCode);
					// Optional: optString gives "" when the key is absent.
					bundle.putString("updateinfo", json.optString("updateinfo"));
					// Written last, so "update" turns true only once url and versionCode are in
					// the bundle.
					bundle.putBoolean("update", newVersionCode > versionCode);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				Message msg = handler.obtainMessage();
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		});
	}
}
