/*
 * Button handler for leaving without paying: it returns result code 1000 with result 1 and the
 * localized no-payment text, then finishes the activity, without any confirmation step.
 */
package com.unicom.woopenoneway;

import android.content.Intent;
import android.view.View;

import unnamed.ResourceUtil;

//无支付返回按键的监听
final class NoPaymentReturnButtonListener implements View.OnClickListener {
	private UnicomWoOpenPaymentMainActivity activity = null;
	
	NoPaymentReturnButtonListener(UnicomWoOpenPaymentMainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent();
		intent.putExtra("result", 1);
		intent.putExtra("errorstr", activity.getResources().getString(
				ResourceUtil.GetResourceId(activity,
						"unicom_no_payment_return", "string")));
		// The result is set before finish so that it reaches the caller.
		activity.setResult(1000, intent);
		activity.finish();
	}
}
