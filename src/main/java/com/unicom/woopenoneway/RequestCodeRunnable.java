package com.unicom.woopenoneway;

/**
 * Runs requestSmsCode on a worker thread, so that method must not touch views directly.
 */
final class RequestCodeRunnable implements Runnable {

	private PhoneNumberDialog owner;
	
	RequestCodeRunnable(PhoneNumberDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// The dialog is passed in because requestSmsCode is static.
		PhoneNumberDialog.requestSmsCode(owner);
	}
}
