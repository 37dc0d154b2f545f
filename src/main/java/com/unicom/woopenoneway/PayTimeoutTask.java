/*
 * Runnable that sleeps 20 seconds and then, if activity.isAuthorized is still false, posts 19 so
 * the handler runs dispatchResult. An interrupt cuts the wait short, but the check still runs.
 */
package com.unicom.woopenoneway;

//支付超时检测
final class PayTimeoutTask implements Runnable {
	private UnicomWoOpenPaymentMainActivity activity = null;
	
	PayTimeoutTask(UnicomWoOpenPaymentMainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		try {
			Thread.sleep(20000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (!activity.isAuthorized) {
			// 等待20秒后仍未认证，则通知界面处理
			activity.messageHandler.sendEmptyMessage(19);
		}
	}
}
