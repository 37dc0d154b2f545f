/*
 * Asks the user to confirm leaving payment from the phone-number dialog by opening a confirm
 * dialog wired to that dialog's handler with code 3.
 */
package com.unicom.woopenoneway;

import android.view.View;

import unnamed.DialogUtil;
import unnamed.ResourceUtil;

final class ExitPaymentClickListener implements View.OnClickListener {
	private PhoneNumberDialog owner;

	ExitPaymentClickListener(PhoneNumberDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		// The prompt string is the same as the verify-code exit; only the owner, its handler and
		// the code 3 differ.
		DialogUtil.startConfirmDialog(owner.activity, owner.activity
				.getResources().getString(
						ResourceUtil.GetResourceId(owner.activity,
								"unicom_exit_payment", "string")), owner.handler,
				3, -1);
	}
}
