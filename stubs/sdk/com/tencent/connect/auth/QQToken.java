// Stand-in for com.tencent.connect.auth.QQToken (Tencent Open SDK): the token of a QQAuth,
// which the app only passes on to UserInfo. Written from the app's calls.
package com.tencent.connect.auth;

public class QQToken {
	QQToken() {
	}
}
