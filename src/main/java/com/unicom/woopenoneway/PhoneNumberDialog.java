/*
 * Shows a dialog that cannot be cancelled, where the user types a phone number of up to 11
 * characters and asks the server to text a verification code to it. onCreate builds the whole
 * layout in code and attaches the listeners. requestSmsCode RSA-encrypts the number, posts it,
 * parses the nested JSON reply and reports each handled outcome as messages to handler, a
 * DialogHandler that closes the progress dialog and this dialog. On success it also passes the
 * number to the caller's resultHandler as message 10. The back key is routed to a confirm dialog
 * from DialogUtil instead of closing anything directly.
 */
package com.unicom.woopenoneway;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import unnamed.AppDataLogger;
import unnamed.Base64Codec2;
import unnamed.DialogUtil;
import unnamed.DensityUtil;
import unnamed.NetworkClient;
import unnamed.ResourceUtil;
import unnamed.RsaUtil;

public class PhoneNumberDialog extends Dialog {
	Activity activity = null;
	/**
	 * Created in onCreate, so it stays null until the dialog is first created; DialogHandler
	 * dismisses it on messages 1 and 2.
	 */
	ProgressDialog progressDialog;
	/**
	 * DialogHandler calls Handler's default constructor, so it is bound to the Looper of the
	 * thread that constructs this dialog, and every message posted below is handled there.
	 */
	Handler handler = new DialogHandler(this);
	EditText phoneEditText;
	private LinearLayout rootLayout;
	private TextView tipView;
	private Button confirmButton;
	private Button cancelButton;
	/**
	 * requestSmsCode reads this value as it stands, so it must hold the entered number before that
	 * call.
	 */
	String phoneNumber;
	/**
	 * The caller's handler; it receives message 10 with the phone number in obj once the server
	 * accepts the SMS request.
	 */
	Handler resultHandler;
	public PhoneNumberDialog(Activity context,Handler rhandler) {
		super(context);
		activity = context;
		resultHandler = rhandler;
	}

	// Requests an SMS verification code for the entered phone number
	static void requestSmsCode(PhoneNumberDialog dialog) {
		// A start log entry opens each request, and each handled outcome below writes exactly one
		// end entry.
		AppDataLogger.writeStartLog("1003 \u5f00\u59cb\u7533\u8bf7\u77ed\u4fe1\u9a8c\u8bc1\u7801");
		JSONObject datainfo = new JSONObject();
		byte[] encrypted;
		try {
			// The payload is a one-key object, e.g. number 12345678901 gives
			// {"cellphone":"12345678901"}.
			datainfo.put("cellphone", dialog.phoneNumber);
			// The JSON text's bytes in the platform default charset are encrypted with the
			// embedded public key. A failure here toasts the send-failed text and returns before
			// any network call.
			encrypted = RsaUtil.encryptByPublicKey(datainfo.toString().getBytes(),
					"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAi/B5xv8Fw6qKXgzKs2onO3hf19+Ytn7YbwYT6J3Wk05gH2ojmQcj9RgK96rtSMCvupdrE5vUz914FRcXPUQXjOaCITJTtHrdKtdjCPetSe/wryBtHlrw79yZ3QBW09aocdNQgspWV/IWdcp65EQtEtpdtosyGGH8ozm3pMY6TnuvPS8C/gfkhYLRpjgutp7o8sVv8YcFrZc8wW2o+MV0N+2LvwrHnIo+HfP8NYfE3tHEvyWE/4xzdCjMknDwkljeQP0zpzDMnniBkg7mZ86/Xj/6vrv+j3tsKHSQIkizYUXx5gCbM56Co4uCP3OW4xE5FCOrHp4gT+dxf7rzUuSY0wIDAQAB");
		} catch (JSONException e) {
			e.printStackTrace();
			AppDataLogger.writeEndLog("1003 \u7533\u8bf7\u77ed\u4fe1\u9a8c\u8bc1\u7801\u5931\u8d25");
			String str = dialog.activity.getResources().getString(
					ResourceUtil.GetResourceId(dialog.activity, "unicom_send_sms_faild", "string"));
			Message msg = dialog.handler.obtainMessage(2, str);
			dialog.handler.sendMessage(msg);
			encrypted = null;
			return;
		} catch (Exception e) {
			AppDataLogger.writeEndLog("1003 \u7533\u8bf7\u77ed\u4fe1\u9a8c\u8bc1\u7801\u5931\u8d25");
			e.printStackTrace();
			String str = dialog.activity.getResources().getString(
					ResourceUtil.GetResourceId(dialog.activity, "unicom_send_sms_faild", "string"));
			Message msg = dialog.handler.obtainMessage(2, str);
			dialog.handler.sendMessage(msg);
			encrypted = null;
			return;
		}
		// Posts the Base64 text of the ciphertext with the tag "1003" and the main activity's
		// static accessToken, then takes the reply text from the returned map under the key
		// "rsponseStr".
		String respStr = (String) NetworkClient.SendHttpPost(NetworkClient.WOOPEN_SERVER + "/payPlatform/payment.do", "1003",
				new String(Base64Codec2.encode(encrypted)), null, "", UnicomWoOpenPaymentMainActivity.accessToken).get("rsponseStr");
		JSONTokener jsonParser = new JSONTokener(respStr);
		try {
			// The reply has two levels: the outer object's "data" field is itself a JSON string,
			// which is parsed again to read resultCode. For example,
			// {"data":"{\"resultCode\":\"0000\"}"} succeeds, and a missing data or resultCode
			// field falls into the JSONException branch.
			String data = ((JSONObject) jsonParser.nextValue()).getString("data");
			if (((JSONObject) new JSONTokener(data).nextValue()).getString("resultCode").equals("0000")) {
				AppDataLogger.writeEndLog("1003 \u7533\u8bf7\u77ed\u4fe1\u9a8c\u8bc1\u7801\u6210\u529f");
				String str = dialog.activity.getResources().getString(
						ResourceUtil.GetResourceId(dialog.activity, "unicom_wait_verificationcode_sms", "string"));
				// The toast (2) and the close (1) go to the same handler and run in the order
				// sent, so the hint shows before both dialogs close. The number reaches
				// resultHandler as message 10 in between.
				Message msg = dialog.handler.obtainMessage(2, str);
				dialog.handler.sendMessage(msg);
				Message returnMsg = new Message();
				returnMsg.what = 10;
				returnMsg.obj = dialog.phoneNumber;
				dialog.resultHandler.sendMessage(returnMsg);
				dialog.handler.sendEmptyMessage(1);
			} else {
				AppDataLogger.writeEndLog("1003 \u7533\u8bf7\u77ed\u4fe1\u9a8c\u8bc1\u7801\u5931\u8d25");
				String str = dialog.activity.getResources().getString(
						ResourceUtil.GetResourceId(dialog.activity, "unicom_send_sms_faild", "string"));
				Message msg = dialog.handler.obtainMessage(2, str);
				dialog.handler.sendMessage(msg);
			}
		} catch (JSONException e) {
			AppDataLogger.writeEndLog("1003 \u7533\u8bf7\u77ed\u4fe1\u9a8c\u8bc1\u7801\u5931\u8d25");
			e.printStackTrace();
			String str = dialog.activity.getResources().getString(
					ResourceUtil.GetResourceId(dialog.activity, "unicom_send_sms_faild", "string"));
			Message msg = dialog.handler.obtainMessage(2, str);
			dialog.handler.sendMessage(msg);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The root is a vertical, centred column on a translucent black background that holds the
		// tip text, the input field and a row of two buttons. Sizes in dp are converted to pixels
		// through DensityUtil.
		rootLayout = new LinearLayout(activity);
		rootLayout.setLayoutParams(
				new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT));
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setGravity(Gravity.CENTER);
		rootLayout.setBackgroundColor(Color.parseColor("#55000000"));
		tipView = new TextView(activity);
		// The tip is 260 dp wide, with 10 dp of padding on the left, top and right.
		LinearLayout.LayoutParams tipViewParams = new LinearLayout.LayoutParams(
				DensityUtil.dipToPx(activity, 260),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tipView.setLayoutParams(tipViewParams);
		tipView.setPadding(DensityUtil.dipToPx(activity, 10),
				DensityUtil.dipToPx(activity, 10),
				DensityUtil.dipToPx(activity, 10),0);
		tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		tipView.setTextColor(Color.WHITE);
		rootLayout.addView(tipView);

		phoneEditText = new EditText(activity);

		LinearLayout.LayoutParams paramsphoneEditText = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsphoneEditText.setMargins(DensityUtil.dipToPx(activity, 10),
				DensityUtil.dipToPx(activity, 10),DensityUtil.dipToPx(activity, 10),0);
		phoneEditText.setLayoutParams(paramsphoneEditText);
		// Input is capped at 11 characters; the key listener is replaced below with
		// PhoneKeyListener.
		phoneEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
		rootLayout.addView(phoneEditText);		

		LinearLayout buttonLayout = new LinearLayout(activity);
		buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		buttonLayout.setPadding(DensityUtil.dipToPx(activity, 10),
				DensityUtil.dipToPx(activity, 10),DensityUtil.dipToPx(activity, 10),0);

		confirmButton = new Button(activity);
		// Both buttons have weight 1, so they split the row width equally, and the cancel button
		// adds a 10 dp gap on its left.
		confirmButton.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT,1));
		// Texts and titles are set from resource ids that ResourceUtil finds by name and type, not
		// from R constants.
		confirmButton.setText(ResourceUtil.GetResourceId(activity, "unicom_confirm", "string"));
		buttonLayout.addView(confirmButton);

		cancelButton = new Button(activity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT,1);
		params.setMargins(DensityUtil.dipToPx(activity, 10), 0, 0, 0);
		cancelButton.setLayoutParams(params);
		cancelButton.setText(ResourceUtil.GetResourceId(activity, "unicom_cancel", "string"));
		buttonLayout.addView(cancelButton);

		rootLayout.addView(buttonLayout);
		
		this.setContentView(rootLayout);
		
		this.setTitle(ResourceUtil.GetResourceId(activity, "unicom_prompt", "string"));
		// With cancelling turned off, neither a tap outside nor the default back handling can
		// dismiss the dialog. It closes only through DialogHandler message 1.
		this.setCancelable(false);
		
		// The progress dialog is only created and titled here, and DialogHandler dismisses it
		// later.
		progressDialog = new ProgressDialog(activity);
		progressDialog.setTitle(ResourceUtil.GetResourceId(activity, "unicom_waiting_title", "string"));
		
		tipView.setText(ResourceUtil.GetResourceId(activity, "unicom_enter_phonenum_msg", "string"));
		
		// Listeners are attached last, after every view and the progress dialog they may use
		// exist.
		phoneEditText.setKeyListener(new PhoneKeyListener(this));
		confirmButton.setOnClickListener(new GetCodeClickListener(this));
		cancelButton.setOnClickListener(new ExitPaymentClickListener(this));
	}

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back opens a confirm dialog given this dialog's handler and code 3, the code
		// DialogHandler handles by finishing the activity with result 1000. Returning true without
		// calling super consumes the key.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
        	DialogUtil.startConfirmDialog(activity,
        			activity.getResources().getString(ResourceUtil.GetResourceId(activity, "unicom_exit_payment", "string")),
        			handler,
        			3,-1);
        }else{ 
        	// Other keys keep the default Dialog behaviour.
        	flag = super.onKeyDown(keyCode, event);
        }
        return flag;
	}
}
