/*
 * Turns numbered messages from PhoneNumberDialog into UI actions on the Looper of the thread that
 * creates it, since the constructor relies on Handler's default constructor. Message 1 closes the
 * progress dialog and the phone dialog, 2 closes the progress dialog and toasts the String in obj,
 * and 3 ends the host activity with an error result.
 */
package com.unicom.woopenoneway;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import unnamed.ResourceUtil;

final class DialogHandler extends Handler{
	private PhoneNumberDialog dialog;
	DialogHandler(PhoneNumberDialog d){
		dialog = d;
	}
	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == 1) {
			dialog.progressDialog.dismiss();
			dialog.dismiss();
		}
		else if (msg.what == 2) {
			dialog.progressDialog.dismiss();
			String str = (String)msg.obj;
			Toast.makeText(dialog.activity, str, Toast.LENGTH_SHORT).show();
		}
		else if (msg.what == 3) {
			Intent intent = new Intent();
			intent.putExtra("result", 1);
			intent.putExtra("errorstr", dialog.activity.getResources().getString(
					ResourceUtil.GetResourceId(dialog.activity, "unicom_no_payment_return", "string")));
			// The caller receives result code 1000 with the extras result=1 and errorstr, the text
			// of the named string resource.
			dialog.activity.setResult(1000,intent);			
			dialog.activity.finish();
		}
	}
}
