/*
 * Starts another verification round: confirm is enabled, errors are reset, a new code is requested
 * off the UI thread and the resend countdown begins.
 */
package com.unicom.woopenoneway;

import android.view.View;

final class ResendClickListener implements View.OnClickListener {

	private VerifyCodeDialog owner;
	
	ResendClickListener(VerifyCodeDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		// Stays disabled until UiHandler's case 4 enables it when the countdown ends.
		owner.resendButton.setEnabled(false);
		owner.confirmButton.setEnabled(true);
		owner.errorCount = 0;
		owner.progressDialog.show();
		new Thread(new ResendCodeRunnable(owner)).start();
		owner.startCountdown();

	}
}
