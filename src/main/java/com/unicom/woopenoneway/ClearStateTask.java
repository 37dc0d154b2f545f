package com.unicom.woopenoneway;

final class ClearStateTask implements Runnable {
	private UnicomWoOpenPaymentMainActivity activity = null;
	
	ClearStateTask(UnicomWoOpenPaymentMainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		UnicomWoOpenPaymentMainActivity.requestSmsNumber(activity);
	}
}
