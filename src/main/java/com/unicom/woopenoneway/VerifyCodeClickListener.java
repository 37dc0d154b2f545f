/*
 * Checks the typed verification code. When it is valid, it shows progress and runs
 * VerifyCodeRunnable on a new thread; UiHandler cases 1, 2 and 5 dismiss that progress dialog.
 */
package com.unicom.woopenoneway;

import android.view.View;
import android.widget.Toast;

import unnamed.ResourceUtil;

final class VerifyCodeClickListener implements View.OnClickListener {

	private VerifyCodeDialog owner;

	VerifyCodeClickListener(VerifyCodeDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		// The code is trimmed first, so " 123456 " passes as 123456.
		owner.verificationCode = owner.codeEditText.getText().toString().trim();
		// Exactly 6 characters are required; the code goes into verificationCode.
		if (owner.verificationCode.length() != 6) {
			Toast.makeText(
					owner.activity,
					ResourceUtil.GetResourceId(owner.activity,
							"unicom_enter_right_verificationcode", "string"),
					Toast.LENGTH_SHORT).show();
			return;
		}
		owner.progressDialog.show();
		new Thread(new VerifyCodeRunnable(owner)).start();
	}
}
