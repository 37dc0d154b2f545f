package com.unicom.woopenoneway;

import java.util.TimerTask;

/**
 * Counts the resend wait down once a second: message 3 shows the seconds left, message 4 ends the
 * countdown.
 */
final class CountdownTask extends TimerTask {

	private VerifyCodeDialog owner;

	CountdownTask(VerifyCodeDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// Runs on the Timer's thread, so views are only changed through the handler. When
		// countdown is 1, it drops to 0 and message 4 is sent.
		owner.countdown--;
		if (owner.countdown > 0) {
			owner.handler.sendEmptyMessage(3);
		} else {
			owner.handler.sendEmptyMessage(4);
		}
	}
}
