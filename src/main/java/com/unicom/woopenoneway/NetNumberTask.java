/*
 * Runnable that runs the activity's net-number request and then posts message 19, so the handler
 * calls dispatchResult on the main thread.
 */
package com.unicom.woopenoneway;

final class NetNumberTask implements Runnable {
	private UnicomWoOpenPaymentMainActivity activity = null;
	
	NetNumberTask(UnicomWoOpenPaymentMainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		UnicomWoOpenPaymentMainActivity.requestNetNumber(activity);
		activity.messageHandler.sendEmptyMessage(19);
	}
}
