package com.unicom.woopenoneway;

import android.view.View;

/**
 * The confirm button of the success screen: closes it.
 */
final class ConfirmClickListener implements View.OnClickListener {
	private UnicomSMSSuccessActivity activity = null;

	ConfirmClickListener(UnicomSMSSuccessActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Closes the screen without setting a result, just as the back arrow does.
		activity.finish();
	}
}
