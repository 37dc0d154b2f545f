package com.unicom.woopenoneway;

import android.content.Intent;
import android.view.View;

/**
 * The back arrow of the failure screen in portrait: returns 3000 with result=2 (not paid).
 */
final class PortraitBackClickListener implements View.OnClickListener {
	private UnicomSMSFaildActivity activity = null;

	PortraitBackClickListener(UnicomSMSFaildActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent();
		// Code 3000 with result 2 is also what the landscape back arrow returns, through the
		// failure screen's onKeyDown.
		intent.putExtra("result", 2);
		activity.setResult(3000, intent);
		activity.finish();
	}
}
