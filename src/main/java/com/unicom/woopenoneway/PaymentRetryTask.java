package com.unicom.woopenoneway;

final class PaymentRetryTask implements Runnable {
	private UnicomWoOpenPaymentMainActivity activity = null;
	
	PaymentRetryTask(UnicomWoOpenPaymentMainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		UnicomWoOpenPaymentMainActivity.requestPhoneNumberByImsi(activity);
		activity.messageHandler.sendEmptyMessage(19);
	}
}
