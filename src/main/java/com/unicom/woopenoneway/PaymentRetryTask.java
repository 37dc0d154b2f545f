package com.unicom.woopenoneway;

final class PaymentRetryTask implements Runnable {
	private UnicomWoOpenPaymentMainActivity activity = null;
	
	PaymentRetryTask(UnicomWoOpenPaymentMainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.authenticateUser2();
		activity.messageHandler.sendEmptyMessage(19);
	}
}
