package unnamed;

import android.webkit.URLUtil;

import com.torbero.seer.entity.SplitVideo;

public class UrlValidator {

	/** Whether the video has at least one segment and every segment URL is an http(s) URL. */
	public static boolean check(SplitVideo video) {
		// Null video, null list or no segments fails. A single non-http(s) segment fails the whole
		// video, and so does a null entry.
		if (video == null || video.getUrls() == null || video.getUrls().length == 0) {
			return false;
		}
		for (String url : video.getUrls()) {
			if (!URLUtil.isNetworkUrl(url)) {
				return false;
			}
		}
		return true;
	}
}
