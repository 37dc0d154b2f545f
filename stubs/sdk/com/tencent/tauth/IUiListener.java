// Stand-in for com.tencent.tauth.IUiListener (Tencent Open SDK): the callback of a QQ
// sign-in, user-info or share call. Written from the app's calls.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
