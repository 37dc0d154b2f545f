/*
 * Receives the send report for the number-fetch SMS and moves the payment activity on. Success
 * posts message 11 after one second; failure hides the progress dialog and posts message 19. In
 * both cases the activity's smsReceiver is then unregistered.
 */
package com.unicom.woopenoneway;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.AppDataLogger;

final class SmsSendReceiver extends BroadcastReceiver {

	private UnicomWoOpenPaymentMainActivity activity;
	
	SmsSendReceiver(
			UnicomWoOpenPaymentMainActivity activity)	{
		this.activity = activity;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		//取返回的广播码
		int resultCode = getResultCode();
		
		// Only the SMS_SEND_ACTION send report is handled; any other action leaves the activity
		// untouched and the receiver stays registered.
		if(action.equals(UnicomWoOpenPaymentMainActivity.SMS_SEND_ACTION)){
			/*
			 * RESULT_OK 表示短信发送成功，其余结果码表示发送失败
			 */
			if(resultCode == Activity.RESULT_OK){
				// smsSent guards both branches, so only the first report changes state; any later
				// report only reaches the unregister step.
				if(!activity.smsSent){
				
					AppDataLogger.writeEndLog("取号短信发送成功");
					
					UnicomWoOpenPaymentMainActivity.markSmsSent(activity, true);
					activity.messageHandler.sendEmptyMessageDelayed(11, 1000);
				}
			} else {
				if(!activity.smsSent){
					AppDataLogger.writeEndLog("取号短信发送失败");
					
					UnicomWoOpenPaymentMainActivity.markSmsSent(activity, true);
					
					//取消等待中的进度条
					if(activity.progressDialog.isShowing()){
						activity.progressDialog.dismiss();
					}
					
					activity.messageHandler.sendEmptyMessage(19);
					
				}
			}
			// unregisterReceiver throws if the receiver is not registered, for example after an
			// earlier report already removed it. That exception is caught and printed.
			try {
				activity.unregisterReceiver(activity.smsReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

}
