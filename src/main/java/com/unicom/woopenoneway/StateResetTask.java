package com.unicom.woopenoneway;

final class StateResetTask implements Runnable {
	private UnicomWoOpenPaymentMainActivity activity = null;
	
	StateResetTask(UnicomWoOpenPaymentMainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		UnicomWoOpenPaymentMainActivity.requestPayment(activity);
	};
}
