/*
 * Shows a dialog that cannot be cancelled, where the user enters the SMS code sent to phone. It
 * has a resend button that starts disabled and a countdown set to 60 and ticked every second by a
 * Timer. verifyCode RSA-encrypts the number with the entered code and posts them; requestSmsCode
 * asks for a new code the same way, using the number alone. Both parse the server's nested JSON
 * reply and report outcomes as messages to handler. They share one errorCount, so failures from
 * either path add up and turn the failure message from 2 into 5 when the count reaches two. A
 * verified code is passed to the caller's resultHandler as message 12.
 */
package com.unicom.woopenoneway;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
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
import android.widget.Toast;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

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

public class VerifyCodeDialog extends Dialog {
    Activity activity = null;
    private LinearLayout rootLayout;
    private TextView tipView;
    Button confirmButton;
    private Button cancelButton;
    ProgressDialog progressDialog;
    EditText codeEditText;
    Button resendButton;
    String phone;
    /**
     * startCountdown sets it to 60 each time it runs; it starts at 0 before onCreate.
     */
    int countdown = 0;
    /**
     * Shared failure counter for both requestSmsCode and verifyCode. Only the exact value 2
     * selects message 5, and any other value selects message 2.
     */
    int errorCount = 0;
    /**
     * A new Timer and task are created on every startCountdown call.
     */
    Timer timer;
    TimerTask timerTask;
    /**
     * Messages 1, 2 and 5 are posted to it below, with the display text in obj for 2 and 5.
     */
    Handler handler = new UiHandler(this);
    String verificationCode; //输入的验证码
    /**
     * Receives message 12 with the phone number in obj once the server confirms the code.
     */
    private Handler resultHandler;

    public VerifyCodeDialog(Activity context, String phoneNum, Handler rhandler) {
        super(context);
        activity = context;
        this.phone = phoneNum;
        resultHandler = rhandler;
    }

    // Requests a new SMS verification code for the phone number
    static void requestSmsCode(VerifyCodeDialog dialog) {
        // Same request as in PhoneNumberDialog: the tag "1003" and the payload {"cellphone":
        // phone}. Here, though, each failure also counts toward errorCount.
        AppDataLogger.writeStartLog("1003 \u5f00\u59cb\u7533\u8bf7\u77ed\u4fe1\u9a8c\u8bc1\u7801");
        JSONObject datainfo = new JSONObject();
        byte[] encrypted;
        try {
            datainfo.put("cellphone", dialog.phone);
            encrypted = RsaUtil.encryptByPublicKey(datainfo.toString().getBytes(),
                    "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAi/B5xv8Fw6qKXgzKs2onO3hf19+Ytn7YbwYT6J3Wk05gH2ojmQcj9RgK96rtSMCvupdrE5vUz914FRcXPUQXjOaCITJTtHrdKtdjCPetSe/wryBtHlrw79yZ3QBW09aocdNQgspWV/IWdcp65EQtEtpdtosyGGH8ozm3pMY6TnuvPS8C/gfkhYLRpjgutp7o8sVv8YcFrZc8wW2o+MV0N+2LvwrHnIo+HfP8NYfE3tHEvyWE/4xzdCjMknDwkljeQP0zpzDMnniBkg7mZ86/Xj/6vrv+j3tsKHSQIkizYUXx5gCbM56Co4uCP3OW4xE5FCOrHp4gT+dxf7rzUuSY0wIDAQAB");
        } catch (JSONException e) {
            AppDataLogger.writeEndLog("1003 \u7533\u8bf7\u77ed\u4fe1\u9a8c\u8bc1\u7801\u5931\u8d25");
            e.printStackTrace();
            // Worked count: one failed resend raises errorCount from 0 to 1 and posts 2 with the
            // send-failed text. A later wrong code then makes it 2 and posts 5 with the
            // two-failures text, and a third failure makes it 3 and posts 2 again.
            dialog.errorCount += 1;
            if (dialog.errorCount == 2) {
                String str = dialog.activity.getResources().getString(
                        ResourceUtil.GetResourceId(dialog.activity, "unicom_enterverificationcodeerror_twice", "string"));
                Message msg = dialog.handler.obtainMessage(5, str);
                dialog.handler.sendMessage(msg);
                encrypted = null;
            } else {
                String str = dialog.activity.getResources().getString(
                        ResourceUtil.GetResourceId(dialog.activity, "unicom_send_sms_faild", "string"));
                Message msg = dialog.handler.obtainMessage(2, str);
                dialog.handler.sendMessage(msg);
                encrypted = null;
            }
            return;
        } catch (Exception e) {
            AppDataLogger.writeEndLog("1003 \u7533\u8bf7\u77ed\u4fe1\u9a8c\u8bc1\u7801\u5931\u8d25");
            e.printStackTrace();
            dialog.errorCount += 1;
            if (dialog.errorCount == 2) {
                String str = dialog.activity.getResources().getString(
                        ResourceUtil.GetResourceId(dialog.activity, "unicom_enterverificationcodeerror_twice", "string"));
                Message msg = dialog.handler.obtainMessage(5, str);
                dialog.handler.sendMessage(msg);
                encrypted = null;
            } else {
                String str = dialog.activity.getResources().getString(
                        ResourceUtil.GetResourceId(dialog.activity, "unicom_send_sms_faild", "string"));
                Message msg = dialog.handler.obtainMessage(2, str);
                dialog.handler.sendMessage(msg);
                encrypted = null;
            }
            return;
        }
        // A failed encryption returned above, so this post only runs with a ciphertext. The reply
        // text is read from the map key "rsponseStr".
        String respStr = (String) NetworkClient.SendHttpPost(NetworkClient.WOOPEN_SERVER + "/payPlatform/payment.do", "1003",
                new String(Base64Codec2.encode(encrypted)), null, "", UnicomWoOpenPaymentMainActivity.accessToken).get("rsponseStr");
        JSONTokener jsonParser = new JSONTokener(respStr);
        try {
            String data = ((JSONObject) jsonParser.nextValue()).getString("data");
            // The outer "data" field holds a second JSON string, and only its resultCode "0000"
            // counts as success.
            if (((JSONObject) new JSONTokener(data).nextValue()).getString("resultCode").equals("0000")) {
                AppDataLogger.writeEndLog("1003 \u7533\u8bf7\u77ed\u4fe1\u9a8c\u8bc1\u7801\u6210\u529f");
                String str = dialog.activity.getResources().getString(
                        ResourceUtil.GetResourceId(dialog.activity, "unicom_wait_verificationcode_sms", "string"));
                // On success only a hint toast (2) is posted. The dialog stays open for the code,
                // and errorCount is left unchanged.
                Message msg = dialog.handler.obtainMessage(2, str);
                dialog.handler.sendMessage(msg);
            } else {
                AppDataLogger.writeEndLog("1003 \u7533\u8bf7\u77ed\u4fe1\u9a8c\u8bc1\u7801\u5931\u8d25");
                // A result code other than "0000" counts as a failure, just like the exceptions.
                dialog.errorCount += 1;
                if (dialog.errorCount == 2) {
                    String str = dialog.activity.getResources().getString(
                            ResourceUtil.GetResourceId(dialog.activity, "unicom_enterverificationcodeerror_twice", "string"));
                    Message msg = dialog.handler.obtainMessage(5, str);
                    dialog.handler.sendMessage(msg);
                } else {
                    String str = dialog.activity.getResources().getString(
                            ResourceUtil.GetResourceId(dialog.activity, "unicom_send_sms_faild", "string"));
                    Message msg = dialog.handler.obtainMessage(2, str);
                    dialog.handler.sendMessage(msg);
                }
            }
        } catch (JSONException e) {
            // A missing data or resultCode field ends up here and is counted like any other
            // failure.
            AppDataLogger.writeEndLog("1003 \u7533\u8bf7\u77ed\u4fe1\u9a8c\u8bc1\u7801\u5931\u8d25");
            e.printStackTrace();
            dialog.errorCount += 1;
            if (dialog.errorCount == 2) {
                String str = dialog.activity.getResources().getString(
                        ResourceUtil.GetResourceId(dialog.activity, "unicom_enterverificationcodeerror_twice", "string"));
                Message msg = dialog.handler.obtainMessage(5, str);
                dialog.handler.sendMessage(msg);
            } else {
                String str = dialog.activity.getResources().getString(
                        ResourceUtil.GetResourceId(dialog.activity, "unicom_send_sms_faild", "string"));
                Message msg = dialog.handler.obtainMessage(2, str);
                dialog.handler.sendMessage(msg);
            }
        }
    }

    /**
     * Resets countdown to 60 and has a new Timer run CountdownTask at once and then every 1000 ms.
     * java.util.Timer runs the task on its own background thread, not on the thread that owns
     * handler.
     */
    final void startCountdown() {
        countdown = 60;
        timer = new Timer();
        timerTask = new CountdownTask(this);
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Posts the phone number and the entered code under the tag "1004" and turns the reply into
     * handler messages. A success sends phone to resultHandler as 12 and then posts 1. Every other
     * outcome raises errorCount and posts 5 when the count reaches exactly 2, otherwise 2 with a
     * failure text.
     */
    final void verifyCode(){
        byte[] encrypted = null;
        AppDataLogger.writeStartLog("1004 \u6821\u9a8c\u77ed\u4fe1\u9a8c\u8bc1\u7801");
        JSONObject datainfo = new JSONObject();
        try {
            datainfo.put("cellphone", phone);
            // The payload has two keys, e.g. {"cellphone":"12345678901","verifyCode":"123456"},
            // where the code is whatever verificationCode holds at call time.
            datainfo.put("verifyCode", verificationCode);
            encrypted = RsaUtil.encryptByPublicKey(datainfo.toString().getBytes(),
            		"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAi/B5xv8Fw6qKXgzKs2onO3hf19+Ytn7YbwYT6J3Wk05gH2ojmQcj9RgK96rtSMCvupdrE5vUz914FRcXPUQXjOaCITJTtHrdKtdjCPetSe/wryBtHlrw79yZ3QBW09aocdNQgspWV/IWdcp65EQtEtpdtosyGGH8ozm3pMY6TnuvPS8C/gfkhYLRpjgutp7o8sVv8YcFrZc8wW2o+MV0N+2LvwrHnIo+HfP8NYfE3tHEvyWE/4xzdCjMknDwkljeQP0zpzDMnniBkg7mZ86/Xj/6vrv+j3tsKHSQIkizYUXx5gCbM56Co4uCP3OW4xE5FCOrHp4gT+dxf7rzUuSY0wIDAQAB");
            
		} catch (JSONException e) {	
			e.printStackTrace();
			AppDataLogger.writeEndLog("1004 \u77ed\u4fe1\u9a8c\u8bc1\u7801\u6821\u9a8c\u5931\u8d25");
            // An encryption failure posts its failure message here; this catch has no return.
            errorCount += 1;
            if (errorCount == 2) {
                String str = activity.getResources().getString(
                        ResourceUtil.GetResourceId(activity, "unicom_enterverificationcodeerror_twice", "string") );
                Message msg = handler.obtainMessage(5, str);
                handler.sendMessage(msg);
            } else {
                String str = activity.getResources().getString(
                        ResourceUtil.GetResourceId(activity, "unicom_verification_faild", "string") );
                Message msg = handler.obtainMessage(2, str);
                handler.sendMessage(msg);
            }
		} catch (Exception e) {
			e.printStackTrace();
			AppDataLogger.writeEndLog("1004 \u77ed\u4fe1\u9a8c\u8bc1\u7801\u6821\u9a8c\u5931\u8d25");
            errorCount += 1;
            if (errorCount == 2) {
                String str = activity.getResources().getString(
                        ResourceUtil.GetResourceId(activity, "unicom_enterverificationcodeerror_twice", "string") );
                Message msg = handler.obtainMessage(5, str);
                handler.sendMessage(msg);
            }
            else {
                String str = activity.getResources().getString(
                        ResourceUtil.GetResourceId(activity, "unicom_verification_faild", "string") );
                Message msg = handler.obtainMessage(2, str);
                handler.sendMessage(msg);
            }
		}
		// The post uses the same URL and token as the SMS request, but the tag "1004".
		Map<String,Object> result = NetworkClient.SendHttpPost(NetworkClient.WOOPEN_SERVER + "/payPlatform/payment.do", "1004", new String(Base64Codec2.encode(encrypted)), null,"",UnicomWoOpenPaymentMainActivity.accessToken);
		String respStr = (String) result.get("rsponseStr");
        JSONTokener jsonParser = new JSONTokener(respStr);
        try {
			JSONObject resultjo = (JSONObject) jsonParser.nextValue();
			String data = resultjo.getString("data");
			jsonParser = new JSONTokener(data);
			JSONObject jo = (JSONObject) jsonParser.nextValue();
			// A success needs the inner resultCode "0000" and also the inner verifyResult "1". For
			// example, data {"resultCode":"0000","verifyResult":"0"} is a rejected code rather
			// than a request error.
			if(jo.getString("resultCode").equals("0000")){
				if ("1".equals(jo.getString("verifyResult"))) {
                    AppDataLogger.writeEndLog("1004 \u77ed\u4fe1\u9a8c\u8bc1\u7801\u6821\u9a8c\u6210\u529f");
                    Message returnMsg = new Message();
                    returnMsg.what = 12;
                    returnMsg.obj = phone;
                    // resultHandler receives the phone number before handler gets message 1.
                    resultHandler.sendMessage(returnMsg);
                    handler.sendEmptyMessage(1);
                }else {
                    AppDataLogger.writeEndLog("1004 \u77ed\u4fe1\u9a8c\u8bc1\u7801\u6821\u9a8c\u5931\u8d25");
                    // A rejected code counts toward the shared errorCount, the same as a failed
                    // request.
                    errorCount += 1;
                    if (errorCount == 2) {
                        String str = activity.getResources().getString(
                                ResourceUtil.GetResourceId(activity, "unicom_enterverificationcodeerror_twice", "string") );
                        Message msg = handler.obtainMessage(5, str);
                        handler.sendMessage(msg);
                    } else {
                        // Below the limit, the toast text is the outer reply's "desc" field, not a
                        // local string. If desc is missing, getString throws, and the catch below
                        // raises errorCount a second time.
                        Message msg = handler.obtainMessage(2, resultjo.getString("desc"));
                        handler.sendMessage(msg);
                    }
                }
			}else{
				// A result code other than "0000" shows the local verification-failed text instead
				// of desc.
				AppDataLogger.writeEndLog("1004 \u77ed\u4fe1\u9a8c\u8bc1\u7801\u6821\u9a8c\u5931\u8d25");
                errorCount += 1;
                if (errorCount == 2) {
                    String str = activity.getResources().getString(
                            ResourceUtil.GetResourceId(activity, "unicom_enterverificationcodeerror_twice", "string") );
                    Message msg = handler.obtainMessage(5, str);
                    handler.sendMessage(msg);
                }
                else {
                    String str = activity.getResources().getString(
                            ResourceUtil.GetResourceId(activity, "unicom_verification_faild", "string") );
                    Message msg = handler.obtainMessage(2, str);
                    handler.sendMessage(msg);
                }
			}
		} catch (JSONException e) {
			AppDataLogger.writeEndLog("1004 \u77ed\u4fe1\u9a8c\u8bc1\u7801\u6821\u9a8c\u5931\u8d25");
			e.printStackTrace();
			// JSON errors from either parse level count as failures here.
			errorCount += 1;
			if (errorCount == 2) {
	            String str = activity.getResources().getString(
	                    ResourceUtil.GetResourceId(activity, "unicom_enterverificationcodeerror_twice", "string") );
	            Message msg = handler.obtainMessage(5, str);
	            handler.sendMessage(msg);
	        } else {
	            String str = activity.getResources().getString(
	                    ResourceUtil.GetResourceId(activity, "unicom_verification_faild", "string") );
	            Message msg = handler.obtainMessage(2, str);
	            handler.sendMessage(msg);
	        }
		}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout matches PhoneNumberDialog, with an extra full-width resend button between the
        // input field and the button row.
        rootLayout = new LinearLayout(activity);
        rootLayout.setLayoutParams(
                new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setGravity(Gravity.CENTER);
        rootLayout.setBackgroundColor(Color.parseColor("#55000000"));

        tipView = new TextView(activity);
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

        codeEditText = new EditText(activity);

        LinearLayout.LayoutParams paramsphoneEditText = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsphoneEditText.setMargins(DensityUtil.dipToPx(activity, 10),
                DensityUtil.dipToPx(activity, 10),DensityUtil.dipToPx(activity, 10),0);
        codeEditText.setLayoutParams(paramsphoneEditText);
        // The code field keeps the 11-character cap; CodeKeyListener is set on it below.
        codeEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        rootLayout.addView(codeEditText);
        
        // The resend button spans the column width with 10 dp margins on the left, top and right.
        resendButton = new Button(activity);
        LinearLayout.LayoutParams resendlp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        resendlp.setMargins(DensityUtil.dipToPx(activity, 10),
                DensityUtil.dipToPx(activity, 10),DensityUtil.dipToPx(activity, 10),0);
        resendButton.setLayoutParams(resendlp);
        resendButton.setText(ResourceUtil.GetResourceId(activity,"unicom_sendagain","string"));

        rootLayout.addView(resendButton);

        LinearLayout buttonLayout = new LinearLayout(activity);
        buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        buttonLayout.setPadding(DensityUtil.dipToPx(activity, 10),
                DensityUtil.dipToPx(activity, 10),DensityUtil.dipToPx(activity, 10),0);

        confirmButton = new Button(activity);
        confirmButton.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,1));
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
        this.setCancelable(false);

        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(ResourceUtil.GetResourceId(activity,"unicom_waiting_title","string"));
        String tip = activity.getResources().getString(
        		ResourceUtil.GetResourceId(activity, "unicom_enter_verificationcode_msg", "string"));
        tipView.setText(tip);

        codeEditText.setKeyListener(new CodeKeyListener(this));
        confirmButton.setOnClickListener(new VerifyCodeClickListener(this));
        resendButton.setOnClickListener(new ResendClickListener(this));
        // Resend starts disabled, and the countdown started at the end of onCreate runs while it
        // is off.
        resendButton.setEnabled(false);
        cancelButton.setOnClickListener(new ExitConfirmClickListener(this));

        // onCreate runs when the dialog is first created, so the countdown starts then, not in the
        // constructor.
        startCountdown();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // Back opens the confirm dialog with this dialog's handler and code 6, then returns true
        // so the key is consumed. Code 6 is left to UiHandler.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            DialogUtil.startConfirmDialog(activity,
                    activity.getResources().getString(
                            ResourceUtil.GetResourceId(activity, "unicom_exit_payment", "string")),
                    handler, 6, -1);
        } else {
            // Other keys keep the default Dialog behaviour.
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
}
