// Stand-in for com.alipay.android.app.sdk.AliPay (the legacy Alipay payment SDK).
// pay() answers unpaid: a cancelled result in Alipay's result-string format. Only a test's
// own call to setPaidForTests(true) makes it answer paid. Written from the app's calls.
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

public class AliPay {
	private static final String TAG = "AliPay";
	private static volatile boolean paidForTests;

	public AliPay(Activity activity, Handler handler) {
	}

	/** For tests only: makes the following pay() calls answer paid (true) or cancelled (false). */
	public static void setPaidForTests(boolean paid) {
		paidForTests = paid;
	}

	/** Returns the result string at once; the app calls it on a worker thread. */
	public String pay(String orderInfo) {
		Log.i(TAG, "pay " + orderInfo);
		if (paidForTests) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "}";
		}
		return "resultStatus={6001};memo={用户取消支付};result={}";
	}
}
