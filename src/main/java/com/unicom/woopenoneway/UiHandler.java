/*
 * Applies the verify-code dialog's UI updates, chosen by msg.what. Case 1 closes the dialog, cases
 * 2 and 5 show error text from msg.obj, cases 3 and 4 drive the resend countdown, and case 6 ends
 * the activity. Cases 1, 2 and 5 dismiss the progress dialog that the click listeners show before
 * starting worker threads.
 */
package com.unicom.woopenoneway;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import unnamed.ResourceUtil;

final class UiHandler extends Handler {

	private VerifyCodeDialog owner;

	UiHandler(VerifyCodeDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);

		if (msg.what == 1) {
			if (owner.progressDialog.isShowing()) {
				owner.progressDialog.dismiss();
			}
			owner.dismiss();
		} else if (msg.what == 2) {
			if (owner.progressDialog.isShowing()) {
				owner.progressDialog.dismiss();
			}
			String errorStr = (String) msg.obj;
			Toast.makeText(owner.activity, errorStr, Toast.LENGTH_SHORT)
					.show();
		} else if (msg.what == 3) {
			// Example: with countdown 42, the button shows the resend string, four spaces, then
			// 42.
			owner.resendButton.setText(owner.activity.getResources().getString(
					ResourceUtil.GetResourceId(owner.activity,
							"unicom_sendagain", "string"))
					+ "    " + owner.countdown);
		} else if (msg.what == 4) {
			owner.resendButton.setText(ResourceUtil.GetResourceId(
					owner.activity, "unicom_sendagain", "string"));
			owner.resendButton.setEnabled(true);

			// Each one is cancelled and then nulled, and the null checks make a repeated case 4 do
			// nothing further.
			if (owner.timer != null) {
				owner.timer.cancel();
				owner.timer = null;
			}

			if (owner.timerTask != null) {
				owner.timerTask.cancel();
				owner.timerTask = null;
			}
		} else if (msg.what == 5) {
			if (owner.progressDialog.isShowing()) {
				owner.progressDialog.dismiss();
			}
			// Unlike case 2, this error also disables confirm; ResendClickListener enables it
			// again.
			owner.confirmButton.setEnabled(false);

			String errorInfo = (String) msg.obj;
			Toast.makeText(owner.activity, errorInfo, Toast.LENGTH_SHORT)
					.show();

		} else if (msg.what == 6) {
			Intent intent = new Intent();
			intent.putExtra("result", 1);

			intent.putExtra("errorstr", owner.activity.getResources().getString(
									ResourceUtil.GetResourceId(
											owner.activity,
											"unicom_no_payment_return",
											"string")));
			// The caller receives result code 1000 with extras result=1 and errorstr set to the
			// no-payment-return text.
			owner.activity.setResult(1000, intent);

			owner.activity.finish();
		}
	}
}
