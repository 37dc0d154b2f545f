/*
 * Asks the user to confirm leaving payment from the verify-code dialog by opening a confirm dialog
 * wired to that dialog's handler with code 6.
 */
package com.unicom.woopenoneway;

import android.view.View;

import unnamed.DialogUtil;
import unnamed.ResourceUtil;

final class ExitConfirmClickListener implements View.OnClickListener {
	private VerifyCodeDialog owner;
	
	ExitConfirmClickListener(VerifyCodeDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		// The prompt is looked up by resource name at click time. UiHandler treats what 6 as
		// ending the activity with result 1000.
		DialogUtil.startConfirmDialog(owner.activity, owner.activity
				.getResources().getString(
						ResourceUtil.GetResourceId(owner.activity,
								"unicom_exit_payment", "string")), owner.handler,
				6, -1); 
	}
}
