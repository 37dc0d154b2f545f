// Stand-in for com.sina.weibo.sdk.api.share.WeiboShareSDK (Sina Weibo share SDK). The API it
// makes plays an installed Weibo client: sendRequest() logs what would be shared and then, on
// the main thread, answers success the way the client does, by handing the sending activity
// an Intent through onNewIntent; handleWeiboResponse() turns that Intent into a BaseResponse
// for the app's handler. Written from the app's calls.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sina.weibo.sdk.constant.WBConstants;

public class WeiboShareSDK {
	private static final String TAG = "WeiboShare";
	private static final String EXTRA_ERR_CODE = "weibo_resp_errcode";
	private static final String EXTRA_ERR_MSG = "weibo_resp_errmsg";

	public static IWeiboShareAPI createWeiboAPI(final Context context, final String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean registerApp() {
				Log.i(TAG, "registerApp " + appKey);
				return true;
			}

			@Override
			public boolean isWeiboAppInstalled() {
				return true;
			}

			@Override
			public int getWeiboAppSupportAPI() {
				return 1;
			}

			@Override
			public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {
			}

			@Override
			public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
				Log.i(TAG, "share to Weibo: text=" + request.multiMessage.textObject.text
						+ ", " + (request.multiMessage.mediaObject == null ? "no image" : request.multiMessage.mediaObject));
				final Intent answer = new Intent();
				answer.putExtra(EXTRA_ERR_CODE, WBConstants.ErrorCode.ERR_OK);
				answer.putExtra(EXTRA_ERR_MSG, "");
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						new Instrumentation().callActivityOnNewIntent((Activity) context, answer);
					}
				});
				return true;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				BaseResponse response = new BaseResponse();
				response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, WBConstants.ErrorCode.ERR_FAIL);
				response.errMsg = intent.getStringExtra(EXTRA_ERR_MSG);
				handler.onResponse(response);
				return true;
			}
		};
	}
}
