/*
 * Turns integer message codes posted by worker tasks, dialogs and itself into UI steps of the
 * payment flow: showing or dismissing activity.progressDialog, opening dialogs, launching result
 * activities and starting worker threads. The handler binds to the Looper of the thread that
 * creates it, and it touches views, so it has to be built on the main thread. All state lives in
 * activity fields: a worker writes fields before posting, and the handler reads them here. Code 14
 * confirms into 8, which posts 12 or sends a verification SMS; 12 starts authentication; 13 starts
 * the product fetch, which posts 18, 3 or 21; and 21 loops back to 14.
 */
package com.unicom.woopenoneway;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import unnamed.AppDataLogger;
import unnamed.PhoneUtil;
import unnamed.ResourceUtil;
import unnamed.DialogUtil;

final class MainMessageHandler extends Handler {
	private UnicomWoOpenPaymentMainActivity activity = null;

	MainMessageHandler(UnicomWoOpenPaymentMainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Only cases 3 and 5 set errorStr; everywhere else it stays empty.
		String errorStr = "";
		switch (msg.what) {
		// This dismisses without a null or isShowing check, so progressDialog must already exist.
		case 0:
			activity.progressDialog.dismiss();
			break;
		// When the product has expired, an exit dialog opens and is handed payTimeoutRunnable and
		// the value 1, the same arguments as case 3.
		case 1:
			DialogUtil.exitDialog(activity, activity.getResources()
					.getString(
							ResourceUtil.GetResourceId(activity,
									"unicom_product_expired", "string")),
					activity.payTimeoutRunnable, 1);
			break;
		// Paying is disabled before the timeout screen opens; that screen's result returns under
		// request code 4000.
		case 2: {
			UnicomWoOpenPaymentMainActivity.disablePay(activity, true);
			Intent intent = new Intent(activity, UnicomSMSTimeOutActivity.class);
			activity.startActivityForResult(intent, 4000);
		}
			break;
		// For a fatal error, msg.obj goes through String.valueOf, so a null obj shows the text
		// null. This is the only case that checks progressDialog for null before dismissing it.
		case 3: {
			if (activity.progressDialog != null
					&& activity.progressDialog.isShowing()) {
				activity.progressDialog.dismiss();
			}
			errorStr = String.valueOf(msg.obj);
			DialogUtil.exitDialog(activity, errorStr,
					activity.payTimeoutRunnable, 1);
		}
			break;
		// The success screen gets goodAmount as costMoney, and its result returns under request
		// code 2000.
		case 4: {
			if (activity.progressDialog.isShowing()) {
				activity.progressDialog.dismiss();
			}
			Intent intent = new Intent(activity, UnicomSMSSuccessActivity.class);
			intent.putExtra("costMoney", activity.goodAmount);
			activity.startActivityForResult(intent, 2000);
		}
			break;
		// The failure screen gets all of the activity's launch extras plus the error text as
		// resultDescription, and its result returns under request code 3000.
		case 5: {
			if (activity.progressDialog.isShowing()) {
				activity.progressDialog.dismiss();
			}
			errorStr = String.valueOf(msg.obj);
			Intent intent = new Intent(activity, UnicomSMSFaildActivity.class);
			intent.putExtras(activity.launchExtras);
			intent.putExtra("resultDescription", errorStr);
			activity.startActivityForResult(intent, 3000);
		}
			break;
		// With a stored player id, this acts only when the stored subscriber id differs from the
		// SIM's current one; with no stored id, it always acts. Acting means posting 12 with the
		// SIM line number minus +86, or, when the line number is null or empty, opening a confirm
		// dialog whose positive button posts 8. A stored id with an unchanged subscriber id does
		// nothing.
		case 7: {
			if (!"".equals(AppDataLogger.getShareData(activity,
					"payment_playerid"))) {
				if (!AppDataLogger.getShareData(activity,
						"payment_playersi")
						.equals(PhoneUtil.getSubscriberId(activity))) {
					TelephonyManager tManager = (TelephonyManager) activity
							.getSystemService(Context.TELEPHONY_SERVICE);
					String curPhoneNumber = tManager.getLine1Number();
					if (curPhoneNumber != null
							&& !"".equals(curPhoneNumber)) {
						curPhoneNumber = curPhoneNumber.replace("+86", "");
						Message msg1 = new Message();
						msg1.what = 12;
						msg1.obj = curPhoneNumber;
						activity.messageHandler.sendMessage(msg1);
					} else {
						DialogUtil
								.startConfirmDialog(
										activity,
										activity.getResources()
												.getString(
														ResourceUtil
																.GetResourceId(
																		activity,
																		"unicom_send_sms_text_char",
																		"string")),
										activity.messageHandler,
										8, -1);
					}
				}
			} else {
				TelephonyManager tManager = (TelephonyManager) activity
						.getSystemService(Context.TELEPHONY_SERVICE);
				String curPhoneNumber = tManager.getLine1Number();
				if (curPhoneNumber != null && !"".equals(curPhoneNumber)) {
					curPhoneNumber = curPhoneNumber.replace("+86", "");
					Message msg1 = new Message();
					msg1.what = 12;
					msg1.obj = curPhoneNumber;
					activity.messageHandler.sendMessage(msg1);
				} else {
					DialogUtil
							.startConfirmDialog(
									activity,
									activity.getResources()
											.getString(
													ResourceUtil
															.GetResourceId(
																	activity,
																	"unicom_send_sms_text_char",
																	"string")),
									activity.messageHandler, 8, -1);
				}
			}
		}
			break;
		// Opening logs the click, shows the sending wait dialog unless the activity is finishing,
		// and starts secretKeyTask. It then chooses between authenticating with the SIM line
		// number and taking the SMS path.
		case 8: {
			AppDataLogger.writeStartLog("点击首次开通确定按钮");
			if(!activity.isFinishing()) {
				if (!activity.progressDialog.isShowing()) {
					DialogUtil
							.startWaitDialog(
									activity.getResources()
											.getString(
													ResourceUtil
															.GetResourceId(
																	activity,
																	"unicom_sms_sending",
																	"string")),
									activity.progressDialog, activity);
				} else {
					// A dialog that is already showing is dismissed and shown again, so its text
					// becomes the sending text.
					activity.progressDialog.dismiss();
					DialogUtil
							.startWaitDialog(
									activity.getResources()
											.getString(
													ResourceUtil
															.GetResourceId(
																	activity,
																	"unicom_sms_sending",
																	"string")),
									activity.progressDialog, activity);
				}
			}
			// secretKeyTask starts even when the activity is finishing.
			new Thread(activity.secretKeyTask).start();
			TelephonyManager tManager = (TelephonyManager) activity
					.getSystemService(Context.TELEPHONY_SERVICE);
			String curPhoneNumber = tManager.getLine1Number();
			// For example, +8613012345678 loses +86 and 8613012345678 loses its leading 86, both
			// leaving 11 digits and posting 12 with that number. Any other length falls through to
			// the SMS path.
			if (curPhoneNumber != null && !"".equals(curPhoneNumber)) {
				// 去掉号码中的+86或86前缀
				curPhoneNumber = curPhoneNumber.replace("+86", "");
				if (curPhoneNumber.startsWith("86")) {
					curPhoneNumber = curPhoneNumber.substring(2, curPhoneNumber.length());
				}
				if (curPhoneNumber.length() == 11){
					try {
						Message msg1 = new Message();
						msg1.what = 12;
						msg1.obj = curPhoneNumber;
						activity.messageHandler.sendMessage(msg1);
					} catch (NumberFormatException e) {
						e.printStackTrace();
						AppDataLogger.writeStartLog("开始发送短信");
						activity.unicomNumber = "";
						activity.phoneNumber = "";
						activity.smsNumber = "";
						activity.hasNetNumber = false;
						activity.hasSmsNumber = false;
						activity.hasPhoneNumber = false;
						activity.resourceCode = "";
						activity.callbackCount = 0;
						activity.numberCount = 0;
						activity.resourceCode = AppDataLogger.getUUID();
						UnicomWoOpenPaymentMainActivity.sendVerificationSms(activity, activity.resourceCode);
						new Thread(activity.netNumberTask).start();
						new Thread(activity.phoneNumberTask).start();
					} 
				}else{
					// The SMS path clears every looked-up number, their flags and both counters,
					// and takes a fresh UUID as resourceCode. It then sends the verification SMS
					// carrying that code and starts the net-number and phone-number lookups, each
					// of which posts 19 when it finishes.
					AppDataLogger.writeStartLog("开始发送短信");
					activity.unicomNumber = "";
					activity.phoneNumber = "";
					activity.smsNumber = "";
					activity.hasNetNumber = false;
					activity.hasSmsNumber = false;
					activity.hasPhoneNumber = false;
					activity.resourceCode = "";
					activity.callbackCount = 0;
					activity.numberCount = 0;
					activity.resourceCode = AppDataLogger.getUUID();
					UnicomWoOpenPaymentMainActivity.sendVerificationSms(activity, activity.resourceCode);
					new Thread(activity.netNumberTask).start();
					new Thread(activity.phoneNumberTask).start();
				}
			} else {
				// The same SMS path runs when the SIM reports no line number.
				AppDataLogger.writeStartLog("开始发送短信");
				activity.unicomNumber = "";
				activity.phoneNumber = "";
				activity.smsNumber = "";
				activity.hasNetNumber = false;
				activity.hasSmsNumber = false;
				activity.hasPhoneNumber = false;
				activity.resourceCode = "";
				activity.callbackCount = 0;
				activity.numberCount = 0;
				activity.resourceCode = AppDataLogger.getUUID();
				UnicomWoOpenPaymentMainActivity.sendVerificationSms(activity, activity.resourceCode);
				new Thread(activity.netNumberTask).start();
				new Thread(activity.phoneNumberTask).start();
			}
		}
			break;
		// Opens a dialog for typing a phone number by hand, bound to this handler.
		case 9: {
			if (activity.progressDialog.isShowing()) {
				activity.progressDialog.dismiss();
			}
			new PhoneNumberDialog(activity, activity.messageHandler).show();
		}
			break;
		// msg.obj carries the phone number that the code dialog verifies.
		case 10: {
			String phoneNumber = String.valueOf(msg.obj);
			new VerifyCodeDialog(activity, phoneNumber, activity.messageHandler)
					.show();
		}
			break;
		case 11: {
			new Thread(activity.smsNumberTask).start();
		}
			break;
		// The wait dialog opens only if none is showing. A null obj keeps the previous
		// inputCellphone, so a message without obj retries the last number.
		case 12:
			if (!activity.isFinishing() && !activity.progressDialog.isShowing()) {
				DialogUtil.startWaitDialog(activity.getResources()
						.getString(
								ResourceUtil.GetResourceId(activity,
										"unicom_authentication", "string")),
						activity.progressDialog, activity);
			}
			if (msg.obj != null) {
				activity.inputCellphone = String.valueOf(msg.obj);
			}
			new Thread(activity.authenticateTask).start();
			break;
		// The authentication dialog is dismissed first, so the isShowing check below lets the
		// product-info wait dialog open with its own text.
		case 13:
			if (activity.progressDialog.isShowing()) {
				activity.progressDialog.dismiss();
			}
			Toast.makeText(
					activity,
					activity.getResources().getString(
							ResourceUtil.GetResourceId(activity,
									"unicom_verification_success", "string")),
					Toast.LENGTH_SHORT).show();
			if(!activity.isFinishing() && !activity.progressDialog.isShowing()) {
				DialogUtil.startWaitDialog(activity
						.getResources()
						.getString(
								ResourceUtil.GetResourceId(activity,
										"unicom_getproductmessage", "string")),
						activity.progressDialog, activity);
			}
			new Thread(activity.productInfoTask).start();
			break;
		// On the first-time prompt, the positive button posts 8 to start opening and the negative
		// button posts 16 to ask about leaving.
		case 14:
			if (activity.progressDialog.isShowing()) {
				activity.progressDialog.dismiss();
			}
			DialogUtil.startConfirmDialog(activity, activity.getResources()
					.getString(
							ResourceUtil.GetResourceId(activity,
									"unicom_firsttime_prompt", "string")),
					activity.messageHandler, 8, 16);
			break;
		// This overload of Toast.makeText takes the resource id and looks up the string itself.
		// unregisterReceiver throws if smsReceiver is not registered, so that exception is caught
		// and the flow still returns to 14.
		case 15: {
			if (activity.progressDialog.isShowing()) {
				activity.progressDialog.dismiss();
			}
			Toast.makeText(
					activity,
					ResourceUtil.GetResourceId(activity,
							"unicom_verificationsms_faild", "string"),
					Toast.LENGTH_SHORT).show();
			try {
				activity.unregisterReceiver(activity.smsReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			activity.messageHandler.sendEmptyMessage(14);
		}
			break;
		// The positive button posts 17 to exit and the negative posts 14, so the user can move
		// back and forth between the two prompts.
		case 16:
			DialogUtil.startConfirmDialog(activity, activity.getResources()
					.getString(
							ResourceUtil.GetResourceId(activity,
									"unicom_nopersional_exit", "string")),
					activity.messageHandler, 17, 14);
			break;
		// Gives the same result as the no-payment listeners: code 1000 with result 1 and the
		// no-payment text.
		case 17: {
			Intent intent = new Intent();
			intent.putExtra("result", 1);
			intent.putExtra("errorstr", activity.getResources().getString(
					ResourceUtil.GetResourceId(activity,
							"unicom_no_payment_return", "string")));
			activity.setResult(1000, intent);
			activity.finish();
		}
			break;
		case 18: //显示商品信息
			if (activity.progressDialog.isShowing()) {
				activity.progressDialog.dismiss();
			}
			// These fields are written by ProductInfoFetchTask just before it posts 18; both
			// amounts get the unit string appended.
			activity.productView.setText(activity.productName);
			activity.gameNameView.setText(activity.gameName);
			activity.companyView.setText(activity.companyName);
			activity.paidAmountView.setText(activity.goodAmount + activity.getResources().getString(
					ResourceUtil.GetResourceId(activity, "unicom_yuan", "string")));
			activity.goodPriceView.setText(activity.goodPrice + activity.getResources().getString(
					ResourceUtil.GetResourceId(activity, "unicom_yuan", "string")));
			activity.goodCountView.setText(activity.goodCount);
			activity.developerPhoneView.setText(activity.servicePhone);
			activity.servicePhoneView.setText(activity.serviceHotline);
			activity.userPhoneView.setText(activity.userPhone);
			break;
		// Posted by the number lookups and by PayTimeoutTask; the activity decides the outcome in
		// dispatchResult.
		case 19:
			activity.dispatchResult();
			break;
		// progressDialog is dismissed without an isShowing check before showHttpAgainDialog runs.
		case 20:
			activity.progressDialog.dismiss();
			activity.showHttpAgainDialog();
			break;
		// Posted when the product fetch gets code 1012. While pendingCount is below 3, each retry
		// clears the number, both keys and the private key file and returns to the first-time
		// prompt. Starting from 0, three retries are allowed, and the fourth 1012 sends a fixed
		// signature error to case 3 as a fatal exit.
		case 21:
			if(activity.pendingCount < 3) {
				activity.pendingCount++;
				activity.inputCellphone = "";
				activity.privateKey = "";
				activity.publicKey = "";
				activity.clearPrivateKeyFile(0);
				activity.messageHandler.sendEmptyMessage(14);
			} else {
				Message message = new Message();
				message.what = 3;
				message.obj = "报文签名验证错误";
				activity.messageHandler.sendMessage(message);
			}
			break;
		default:
			break;
		}
	}
}
