/*
 * Dialog click handler for leaving without paying: it closes the dialog, returns result code 1000
 * with result 1 and the localized no-payment text, then finishes the activity.
 */
package com.unicom.woopenoneway;

import android.content.DialogInterface;
import android.content.Intent;

import unnamed.ResourceUtil;

final class DialogNoPaymentReturnListener implements
		DialogInterface.OnClickListener {
	private UnicomWoOpenPaymentMainActivity activity = null;

	DialogNoPaymentReturnListener(UnicomWoOpenPaymentMainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Intent intent = new Intent();
		intent.putExtra("result", 1);
		intent.putExtra("errorstr", activity.getResources().getString(
				ResourceUtil.GetResourceId(activity,
						"unicom_no_payment_return", "string")));
		// These are the same code and extras that message 17 and both no-payment click listeners
		// set, so the caller sees one outcome however the user leaves.
		activity.setResult(1000, intent);
		activity.finish();
	}
}
