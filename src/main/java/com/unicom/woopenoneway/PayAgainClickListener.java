package com.unicom.woopenoneway;

import android.content.Intent;
import android.view.View;

/**
 * "Pay again" on the failure screen: returns 3000 with result=1, so the payment screen lets the
 * user pay again.
 */
final class PayAgainClickListener implements View.OnClickListener {
	private UnicomSMSFaildActivity activity = null;

	PayAgainClickListener(UnicomSMSFaildActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent();
		// Code 3000 is shared with the back arrow, so only the result extra tells them apart: 1
		// here, 2 there.
		intent.putExtra("result", 1);
		activity.setResult(3000, intent);
		activity.finish();
	}
}
