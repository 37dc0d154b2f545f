/*
 * Runnable that calls activity.authenticateUser off the main thread; case 12 of the message
 * handler starts it on a new Thread.
 */
package com.unicom.woopenoneway;

final class AuthenticateTask implements Runnable {
	private UnicomWoOpenPaymentMainActivity activity = null;

	AuthenticateTask(UnicomWoOpenPaymentMainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.authenticateUser();
	}
}
