/*
 * Dialog click handler that closes the dialog and re-runs authentication by posting message 12
 * with the activity's current inputCellphone, so the last number entered is retried.
 */
package com.unicom.woopenoneway;

import android.content.DialogInterface;
import android.os.Message;

//重新认证提示框的监听
final class AuthConfirmDialogListener implements DialogInterface.OnClickListener {
	private UnicomWoOpenPaymentMainActivity activity = null;
	
	AuthConfirmDialogListener(UnicomWoOpenPaymentMainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Message msg = new Message();
		msg.what = 12;
		msg.obj = activity.inputCellphone;
		activity.messageHandler.sendMessage(msg);
	}
}
