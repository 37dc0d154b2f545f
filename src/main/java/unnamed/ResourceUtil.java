package unnamed;

import android.content.Context;

/**
 * Looks up the carrier-billing screens' resources by name in the host app, and turns the billing
 * server's error codes into text.
 */
public class ResourceUtil {

	// request code of the phone-bill payment screen (UnicomWoOpenPaymentMainActivity)
	public static final int REQUEST_CODE_PAY = 1001;

	// id of the resource "name" of the given type ("string", "drawable") in the app's own
	// package, 0 if there is none
	public static int GetResourceId(Context context, String name, String type) {
		// Lookup is by name at run time, so a renamed or removed resource gives 0 rather than a
		// build error.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	// text for a result code of the billing server
	public static String getErrorStr(String code) {
		if ("0001".equals(code)) {
			return "网络异常，请稍候。";
		} else if ("1010".equals(code) || "1012".equals(code) || "1101".equals(code)) {
			return "报文签名验证错误";
		}
		return "未知错误";
	}
}
