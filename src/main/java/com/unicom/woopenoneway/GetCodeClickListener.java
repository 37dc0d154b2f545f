/*
 * Checks the typed phone number. When it has 11 characters, it shows progress and requests the SMS
 * code on a new thread.
 */
package com.unicom.woopenoneway;

import android.view.View;
import android.widget.Toast;

import unnamed.ResourceUtil;

final class GetCodeClickListener implements View.OnClickListener {

	private PhoneNumberDialog owner;

	GetCodeClickListener(PhoneNumberDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {

		owner.phoneNumber = owner.phoneEditText.getText().toString().trim();

		// Only the length is checked, after trimming; for example " 1380013800 " trims to 10
		// characters and is refused.
		if (owner.phoneNumber.length() != 11) {
			Toast.makeText(
					owner.activity,
					ResourceUtil.GetResourceId(owner.activity,
							"unicom_enter_right_phonenumber", "string"),
					Toast.LENGTH_SHORT).show();
			return;
		}

		owner.progressDialog.show();
		// RequestCodeRunnable calls PhoneNumberDialog.requestSmsCode on this worker thread.
		new Thread(new RequestCodeRunnable(owner)).start();
	}
}
