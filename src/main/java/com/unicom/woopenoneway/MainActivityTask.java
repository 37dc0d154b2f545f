package com.unicom.woopenoneway;

final class MainActivityTask implements Runnable {
	private UnicomWoOpenPaymentMainActivity activity = null;

	MainActivityTask(UnicomWoOpenPaymentMainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.authenticateUser();
	}
}
