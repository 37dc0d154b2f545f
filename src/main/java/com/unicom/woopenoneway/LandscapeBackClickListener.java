package com.unicom.woopenoneway;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

/**
 * The back arrow of the landscape layouts: does what the back key does on that screen (the
 * failure screen returns 3000 with result=2, the success screen just closes).
 */
final class LandscapeBackClickListener implements View.OnClickListener {
	private Activity activity = null;

	LandscapeBackClickListener(Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Sends a made-up back key press straight to onKeyDown. That way each screen's own back
		// handling picks the result and close behaviour.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
