package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import org.json.JSONObject;

import java.io.File;

/**
 * Shows the ad of type adType (ApiUrls.adUrl + adType, e.g. "2" for the news screen) in imageView,
 * fetched as the splash fetches its own: the ad's JSON, then its picture "pic". With cache set,
 * both are kept on the card (/赛尔号/offlineData/ad_<type>.json, /赛尔号/temp/<md5 of pic>) and
 * shown from there when there is no network or the picture was fetched before.
 */
public class AdImageTask extends AsyncTask<Void, Void, Bitmap> {
	private Activity activity;
	private ImageView imageView;
	private String adType;
	private boolean cache;

	public AdImageTask(Activity activity, ImageView imageView, String adType, boolean cache) {
		this.activity = activity;
		this.imageView = imageView;
		this.adType = adType;
		this.cache = cache;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		try {
			File file_local = null;
			// Without cache, file_local and local_img stay null, so nothing is read from or
			// written to the card.
			String dir_offline = cache ? FileUtil.getDefaultLocalDir("/赛尔号/offlineData/") : null;
			if (dir_offline != null) {
				file_local = new File(dir_offline + "ad_" + adType + ".json");
			}
			boolean connected = NetworkUtil.dataConnected(activity);
			String str_json = null;
			if (connected) {
				str_json = NetworkUtil.getHttpString(ApiUrls.adUrl + adType, null, 5000);
				// The stored JSON is replaced only when the request actually returned text.
				if (str_json != null && file_local != null) {
					FileUtil.saveStringToLocal(str_json, file_local);
				}
			}
			// Falls back to the stored JSON when there is no network or the request failed.
			if (str_json == null && file_local != null && file_local.exists()) {
				str_json = FileUtil.getLocalString(file_local);
			}
			if (str_json == null) {
				return null;
			}
			String pic = new JSONObject(str_json).optString("pic");
			// A missing pic key gives an empty string here, so nothing is fetched or shown.
			if ("".equals(pic)) {
				return null;
			}
			Bitmap bitmap = null;
			File local_img = null;
			String dir_temp = cache ? FileUtil.getDefaultLocalDir("/赛尔号/temp/") : null;
			if (dir_temp != null) {
				// The file name is the MD5 of the picture URL, so each URL maps to one cached
				// file.
				local_img = new File(dir_temp + Md5Util.MD5Encode(pic));
				if (local_img.exists()) {
					bitmap = FileUtil.getLocalBitmap(local_img.getAbsolutePath());
				}
			}
			// Offline with no cached picture, this returns null and onPostExecute leaves the view
			// unchanged.
			if (bitmap == null && connected) {
				bitmap = NetworkUtil.getHttpBitmap(pic, null, 10000);
				if (bitmap != null && local_img != null) {
					FileUtil.saveBitmapToLocal(bitmap, local_img, Bitmap.CompressFormat.JPEG);
				}
			}
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
