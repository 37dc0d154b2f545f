/*
 * The same digits-only filter, built for the verification code dialog.
 */
package com.unicom.woopenoneway;

//短信验证码输入限制（只能输入数字）
final class CodeKeyListener extends CodeInputKeyListener {

	CodeKeyListener(VerifyCodeDialog owner) {
	}
}
