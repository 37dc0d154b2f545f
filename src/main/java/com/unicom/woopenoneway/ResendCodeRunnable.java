package com.unicom.woopenoneway;

/**
 * Requests a new verification code on a worker thread.
 */
final class ResendCodeRunnable implements Runnable {

	private VerifyCodeDialog owner;

	ResendCodeRunnable(VerifyCodeDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// The dialog is passed explicitly because VerifyCodeDialog.requestSmsCode is static.
		VerifyCodeDialog.requestSmsCode(owner);
	}
}
