/*
 * Meant for a worker thread: blocks 30 seconds, then sends message 15 to the activity's
 * messageHandler if smsSent is still false.
 */
package com.unicom.woopenoneway;

//取号短信发送结果等待
final class SmsWaitTask implements Runnable {
	private UnicomWoOpenPaymentMainActivity activity = null;
	
	SmsWaitTask(UnicomWoOpenPaymentMainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		// An interrupt ends the wait early and still reaches the smsSent check.
		try {
			Thread.sleep(30000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (!activity.smsSent) {
			// 30秒内没有收到短信发送结果，按发送失败处理
			activity.messageHandler.sendEmptyMessage(15);
		}
	}
}
