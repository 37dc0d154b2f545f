package com.unicom.woopenoneway;

final class PayTimeoutRetryTask implements Runnable {
	private UnicomWoOpenPaymentMainActivity activity = null;
	
	PayTimeoutRetryTask(UnicomWoOpenPaymentMainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		UnicomWoOpenPaymentMainActivity.requestNetNumber(activity);
		activity.messageHandler.sendEmptyMessage(19);
	}
}
