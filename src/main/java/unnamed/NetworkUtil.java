/*
 * Reports connectivity from the active NetworkInfo and fetches URLs by HTTP GET. Every fetch goes
 * through getHttpBytes, which appends the encoded parameters to the URL, reads the whole body into
 * memory and returns null for any status other than 200. The string, bitmap and JSON methods wrap
 * that result and pass the null on to their callers instead of throwing.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Network state and synchronous HTTP GETs; the GETs block, so call them off the main thread.
 */
public class NetworkUtil {

	public static boolean dataConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, which counts as not
		// connected.
		return info != null && info.isConnected();
	}

	public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Only the active network's type is tested here, not its connected state; a null active
		// network gives false.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** The response body as UTF-8 text, or null when the server does not answer 200. */
	public static String getHttpString(String url, Map<String, String> params, int timeout) throws IOException {
		byte[] data = getHttpBytes(url, params, timeout);
		return data == null ? null : new String(data, "UTF-8");
	}

	/** The decoded image, or null when the server does not answer 200 with an image. */
	public static Bitmap getHttpBitmap(String url, Map<String, String> params, int timeout) throws IOException {
		byte[] data = getHttpBytes(url, params, timeout);
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	public static JSONObject getJsonObject(String url, Map<String, String> params, int timeout) throws IOException, JSONException {
		String text = getHttpString(url, params, timeout);
		// Text that is not a JSON object throws JSONException; a non-200 reply still comes back as
		// null.
		return text == null ? null : new JSONObject(text);
	}

	public static JSONArray getJsonArray(String url, Map<String, String> params, int timeout) throws IOException, JSONException {
		String text = getHttpString(url, params, timeout);
		return text == null ? null : new JSONArray(text);
	}

	private static byte[] getHttpBytes(String url, Map<String, String> params, int timeout) throws IOException {
		if (params != null) {
			StringBuilder sb = new StringBuilder(url);
			sb.append(url.indexOf('?') < 0 ? '?' : '&');
			for (Map.Entry<String, String> entry : params.entrySet()) {
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8")).append('&');
			}
			// Drops the trailing '&'. With an empty map it drops the lone '?' or '&', so the URL
			// is left as it was.
			url = sb.substring(0, sb.length() - 1);
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// The timeout is in milliseconds and covers both connecting and each read; 0 waits without
		// limit.
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		try {
			// getResponseCode opens the connection; on any non-200 status the body is never read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				// Reads 4096-byte chunks until end of stream, so a large body is held in memory in
				// full.
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				return out.toByteArray();
			} finally {
				in.close();
			}
		} finally {
			// Runs after the stream is closed, and also on the null return or an IOException.
			conn.disconnect();
		}
	}
}
