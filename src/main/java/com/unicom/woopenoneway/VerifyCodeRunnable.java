package com.unicom.woopenoneway;

/**
 * Runs verifyCode on a worker thread.
 */
final class VerifyCodeRunnable implements Runnable {

	private VerifyCodeDialog owner;

	VerifyCodeRunnable(VerifyCodeDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.verifyCode();
	}
}
