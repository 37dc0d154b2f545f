/*
 * The same digits-only filter, built for the phone number dialog.
 */
package com.unicom.woopenoneway;

//手机号码输入限制（只能输入数字）
final class PhoneKeyListener extends CodeInputKeyListener {

	PhoneKeyListener(PhoneNumberDialog owner) {
	}
}
