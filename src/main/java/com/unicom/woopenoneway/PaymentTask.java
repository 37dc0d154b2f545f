/*
 * Runnable that performs the activity's payment request off the main thread. It posts nothing
 * itself, so any result message has to come from requestPayment.
 */
package com.unicom.woopenoneway;

final class PaymentTask implements Runnable {
	private UnicomWoOpenPaymentMainActivity activity = null;
	
	PaymentTask(UnicomWoOpenPaymentMainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		UnicomWoOpenPaymentMainActivity.requestPayment(activity);
	};
}
