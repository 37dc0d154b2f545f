/*
 * Limits a text field to the ten digits 0 to 9 and reports a number input type, so the number
 * keyboard is offered.
 */
package com.unicom.woopenoneway;

import android.text.InputType;
import android.text.method.NumberKeyListener;

//验证码输入限制（只能输入数字）
class CodeInputKeyListener extends NumberKeyListener {

	CodeInputKeyListener() {
	}

	CodeInputKeyListener(UnicomWoOpenPaymentMainActivity activity) {
	}

	@Override
	public final int getInputType() {
		return InputType.TYPE_CLASS_NUMBER;
	}

	@Override
	protected final char[] getAcceptedChars() {
		return new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
	}
}
