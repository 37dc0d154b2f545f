/*
 * When the activity's canPay flag is set, a click calls disablePay, shows the waiting dialog and
 * starts paymentTask on a new thread, keeping the payment work off the UI thread.
 */
package com.unicom.woopenoneway;

import android.view.View;

import unnamed.DialogUtil;
import unnamed.ResourceUtil;

//确认支付按钮的监听
final class PayClickListener implements View.OnClickListener {
	private UnicomWoOpenPaymentMainActivity activity = null;
	
	PayClickListener(UnicomWoOpenPaymentMainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		if (activity.canPay) {
			UnicomWoOpenPaymentMainActivity.disablePay(activity, false);
			// Skips the dialog when the activity is closing or the dialog already shows.
			if (!activity.isFinishing() && !activity.progressDialog.isShowing()) {
				DialogUtil.startWaitDialog(activity.getResources().getString(
						ResourceUtil.GetResourceId(activity, "unicom_waiting_pay", "string")),
						activity.progressDialog, activity);
			}
			new Thread(activity.paymentTask).start();
		}
	}
}
