/*
 * Runnable that looks up the phone number by IMSI through the activity and then posts 19, so the
 * handler runs dispatchResult.
 */
package com.unicom.woopenoneway;

final class PhoneNumberTask implements Runnable {
	private UnicomWoOpenPaymentMainActivity activity = null;
	
	PhoneNumberTask(UnicomWoOpenPaymentMainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		UnicomWoOpenPaymentMainActivity.requestPhoneNumberByImsi(activity);
		activity.messageHandler.sendEmptyMessage(19);
	}
}
