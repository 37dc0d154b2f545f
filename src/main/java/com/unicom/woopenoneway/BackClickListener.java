package com.unicom.woopenoneway;

import android.view.View;

/**
 * The back arrow of the success screen (portrait): closes it.
 */
final class BackClickListener implements View.OnClickListener {
	private UnicomSMSSuccessActivity activity = null;

	BackClickListener(UnicomSMSSuccessActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Closes the screen without setting a result, unlike the failure screen's back arrow.
		activity.finish();
	}
}
