// Stand-in for com.tencent.tauth.UiError (Tencent Open SDK): the error IUiListener.onError
// gets, with the fields the app reads. Written from the app's calls.
package com.tencent.tauth;

public class UiError {
	public String errorMessage;
	public String errorDetail;
}
