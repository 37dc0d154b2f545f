/*
 * Runnable that runs the activity's SMS-number request off the main thread; case 11 of the message
 * handler starts it.
 */
package com.unicom.woopenoneway;

final class SmsNumberTask implements Runnable {
	private UnicomWoOpenPaymentMainActivity activity = null;
	
	SmsNumberTask(UnicomWoOpenPaymentMainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		UnicomWoOpenPaymentMainActivity.requestSmsNumber(activity);
	}
}
