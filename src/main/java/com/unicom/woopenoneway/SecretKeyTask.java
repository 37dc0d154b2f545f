/*
 * Lets the activity's getSecreKey run on whatever thread runs this Runnable, such as a new Thread.
 */
package com.unicom.woopenoneway;

//生成密钥对
final class SecretKeyTask implements Runnable {
	private UnicomWoOpenPaymentMainActivity activity = null;
	
	SecretKeyTask(UnicomWoOpenPaymentMainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.getSecreKey();
	}
}
