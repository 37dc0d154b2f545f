/*
 * Runs one carrier-billing purchase screen. onCreate checks the launch extras, the channel
 * meta-data, the SIM operator, the network and that amount equals count times price, then either
 * restores a saved cellphone and private key from the private file sign.wo and fetches product
 * details, or posts message 14 to begin first-time enrollment. For enrollment, getSecreKey makes
 * an RSA key pair, three number lookups feed dispatchResult, and authenticateUser sends requests
 * 1001 then 1005 and writes sign.wo. requestPayment runs 1007 then 1008. The request methods
 * report back only by posting what codes to messageHandler, and the static key, cellphone and
 * token fields persist across instances in the process.
 */
package com.unicom.woopenoneway;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import unnamed.Base64Codec2;
import unnamed.AppDataLogger;
import unnamed.DensityUtil;
import unnamed.NetworkClient;
import unnamed.Md5Util;
import unnamed.PhoneUtil;
import unnamed.RsaUtil;
import unnamed.ResourceUtil;
import unnamed.DialogUtil;

/**
 * SendHttpPost returns its response map directly, so every request method below blocks until the
 * server answers and belongs off the UI thread; results reach the screen only through
 * messageHandler. authenticateUser and dispatchResult are synchronized on the activity, so two
 * threads cannot run either of them at the same time. The counters callbackCount, numberCount,
 * smsRetryCount and keyRetryCount are plain ints, and the static reset helpers are how a new round
 * of lookups or key attempts is started.
 */
public class UnicomWoOpenPaymentMainActivity extends Activity {
	
	/**
	 * Every numbered request in this class (1001, 1002, 1005, 1007, 1008, 1009) posts to this one
	 * endpoint. SendHttpPost takes the URL, the request code, the body, a signature or null, an
	 * extra field (empty except in 1008) and accessToken, and returns a map whose response text is
	 * under the key rsponseStr, spelled as written.
	 */
	protected static final String PAYMENT_URL = NetworkClient.WOOPEN_SERVER + "/woPlatformPaySDKT/payment.do";
	
	//结果码
	public static final int  RESULT_OK = 1;
	/**
	 * Inside this class RESULT_OK names this value 1 and hides Activity.RESULT_OK.
	 * onActivityResult reads the result extra of request 3000 with RESULT_FAILED as the default,
	 * so a missing extra counts as failure and finishes the screen, while any other value keeps
	 * the screen open and re-enables payment.
	 */
	public static final int  RESULT_FAILED = 2;
	
	//服务号码
	public static final String SERVICE_NUMBER = "10600000";
	//发送短信标识一
	public static final String SMS_FLAG = "1";
	//渠道号
	public static final String CHANNEL_CODE = "DC";
	
	public static final int FLAG_ENABLED  = 1;
	public static final int FLAG_DISABLED = 0;
	//发送短信的广播
	public static final String SMS_SEND_ACTION = "com.example.sms.send";
	//短信送达的广播
	public static final String SMS_DELIVERY_ACTION = "com.example.sms.delivery";
	//接收短信的广播
	public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
	
	//用户的手机号码
	protected static String userCellphone =""; 
	
	//用户的私钥（本地生成）
	protected static String privateKey = "";
	//用户的公钥（本地生成）
	protected static String publicKey = "";
	//申请的AccessToken
	protected static String accessToken;
	public static String statusText = ""; 
	
	/**
	 * The same view fields are assigned whether buildPortraitLayout or the landscape branch of
	 * onCreate builds the screen, so other code can fill them without knowing the orientation;
	 * each field points at a view of whichever layout was built.
	 */
	TextView userPhoneView;      //1. 用户手机号码
	TextView gameNameView;       //2. 游戏名称
	TextView companyView;        //3. 游戏的开发商
	TextView productView;        //4. 计费点
	TextView goodPriceView;      //5. 商品单价
	TextView goodCountView;      //6. 商品数量
	TextView paidAmountView;     //7. 支付金额
	TextView developerPhoneView; //8. 开发商客服电话
	TextView servicePhoneView;   //9. 客服电话
	/**
	 * codeHintView and codeInput sit inside inputLayout, which both layouts create with visibility
	 * GONE; codeInput is also inside payCodeLayout, and both of those start GONE as well, so all
	 * levels must be made visible before the input can be seen.
	 */
	private TextView codeHintView;
	private EditText codeInput;
	/**
	 * payButton gets its PayClickListener only at the end of onCreate's checks, so after any early
	 * return the button is shown but a press does nothing.
	 */
	private Button payButton;
	private LinearLayout rootLayout;
	
	/**
	 * Filled in onCreate from Calendar.getInstance(); Calendar.MONTH is zero-based, so
	 * currentMonth is 0 for January and 11 for December.
	 */
	private Calendar calendar;
	private int currentYear;
	private int currentMonth;

	/**
	 * Extras of the launching intent; onCreate reads the keys appid, goodid, goodprice, goodcount,
	 * goodamount, devloperpayid and access_token from it, spelled exactly as the caller must send
	 * them.
	 */
	Bundle launchExtras;       //全局的Intent参数
	ProgressDialog progressDialog;    //自有的加载提示框
	
	/**
	 * Holds the server's signature from the 1007 reply and is then overwritten by the 1008 reply,
	 * so after a successful payment it belongs to returnJson; onActivityResult for request 2000
	 * hands both back to the caller.
	 */
	String serverSignature = "";   //服务端返回的签名
	
	String orderId;
	String orderNo;
	String signatureCache;

	String appId;                
	String sessionToken;
	String tradeToken;
	/**
	 * 0 means the meta-data value was missing or unreadable, and onCreate stops with an exit
	 * dialog in that case. Otherwise it is sent to 1005 as channelServiceId and to 1008 as cid.
	 */
	int channelId;           //渠道号（来自meta-data）
	String notifyUrl;
	String developerPayId;   //开发商支付流水号
	String productId;     //计费点id
	
	/**
	 * The three purchase strings come straight from the extras; onCreate parses them and requires
	 * count times price to equal the amount, and requestPayment sends them unchanged as pri, amt
	 * and mon.
	 */
	String goodPrice = "";    //单价  外部传递过来的值
	String goodCount;    //数量 外部传递过来的值
	String goodAmount;   //支付金额 外部传递过来的值
	String productName, gameName, companyName, servicePhone, serviceHotline, userPhone;   //商品信息（1011返回）
	//当前的支付按钮是否可用
	boolean canPay = true;    
	
	boolean isAuthorized = false;       //是否授权
	/**
	 * sendVerificationSms clears smsSent right before starting SmsWaitTask, and markSmsSent sets
	 * it to true, so the flag describes only the most recent send.
	 */
	boolean smsSent = false;
	
	//*************************************以下只用于校检手机号码是否正确
	String inputCellphone = "";   //用户的手机号码
	/**
	 * Filled from the verified 1007 reply and sent as rdn in the 1008 body built in the same
	 * requestPayment call.
	 */
	String randomNumber = "";    //服务端返回的随机码
	/**
	 * unicomNumber, phoneNumber and smsNumber are the candidates from requestNetNumber,
	 * requestPhoneNumberByImsi and requestSmsNumber. A source counts only when its value is
	 * neither empty nor "0"; that sets its has flag and raises numberCount, and dispatchResult
	 * compares the counted ones.
	 */
	String unicomNumber = "";     //通过HTTP请求中返回的用户手机号码
	String phoneNumber = "";     //通过IMSI查询获取到的号码 
	String smsNumber = "";       //通过上行短信获取的号码
	
	/**
	 * Each has flag is true only while its source produced a usable number; the clear helpers
	 * reset them one at a time before a new round.
	 */
	boolean hasNetNumber = false;   //是否有从HTTP网络获取的手机号码
	boolean hasPhoneNumber = false;  //是否通过IMSI获取到手机号码
	boolean hasSmsNumber = false;     //是否通过上行短信获取到手机号码
	boolean firstSmsFlag = false;
	
	/**
	 * Sent, encrypted with the embedded public key, as resourceCode in request 1002.
	 */
	String resourceCode = "";    //资源代码
	
	/**
	 * callbackCount counts finished lookups reported to dispatchResult, which decides at 2 or 3;
	 * numberCount counts lookups that produced a usable number; smsRetryCount counts consecutive
	 * 1002 failures up to 5; resultDispatched records that a decision was already made at the
	 * second report, so the third report posts nothing more.
	 */
	int callbackCount = 0;      //回调计数
	int numberCount = 0;        //获取到的号码个数
	int smsRetryCount = 0;      //上行短信取号重试次数
	private boolean resultDispatched = false;   //是否已经分发结果
    
	/*************************************以下是退出Activity的返回参数**************************/
	String returnJson = "";         //返回给用户支付操作的内容
	
	//密钥生成错误重试次数
	int keyRetryCount = 0;
    int pendingCount = 0;

    /**
     * Each task is built with a reference to this activity. onCreate runs productInfoTask on a new
     * Thread and sendVerificationSms starts an SmsWaitTask the same way; because the HTTP calls
     * block, the request methods below belong on such threads, with messageHandler carrying the
     * results back.
     */
    Runnable secretKeyTask = new SecretKeyTask(this);

	Runnable netNumberTask = new NetNumberTask(this);

	Runnable phoneNumberTask = new PhoneNumberTask(this);

	Runnable smsNumberTask = new SmsNumberTask(this);

	Runnable authenticateTask = new AuthenticateTask(this); 

	Runnable productInfoTask = new ProductInfoFetchTask(this);

	Runnable paymentTask = new PaymentTask(this);

	Runnable payTimeoutRunnable = new PayTimeoutTask(this);

	//消息处理
	Handler messageHandler = new MainMessageHandler(this);

	//短信发送广播接收器
	SmsSendReceiver smsReceiver;

	
    /**
     * 认证用户步骤1001
     */
    final synchronized void authenticateUser()
    {
       //-------------------------------------------------------------------------------------------------------------------- 步骤二、用户鉴权
    	//密钥生成重试次数已超过就放弃
		if (keyRetryCount > 1) {
			// keyRetryCount reaches 2 only after getSecreKey failed twice and already posted its
			// own error, so enrollment ends here without a second message.
			return;  
		} 
		
		//用户手机号码为空，就放弃
		if ("".equals(inputCellphone)){
			// Returns without any message when no cellphone was entered, so inputCellphone must be
			// filled before this is called.
			return;
		}
		
		//公钥为空就放弃
		if ("".equals(publicKey)){
			// publicKey is static and set only by getSecreKey, so the key pair must exist before
			// enrollment; an empty key ends the call silently.
			return;
		}
		
        // Runs two requests back to back. 1001 sends the entered cellphone, the IMSI, appId and
        // the user's public key as plain JSON with no signature; on resultCode 0000 the method
        // goes on to 1005. Code 1010 posts 21 in either step, an unparseable 1001 or 1005 reply
        // posts 20, and other failures post 3 with the unicom_verification_faild text, plus the
        // code and its getErrorStr text where the server sent a code.
        AppDataLogger.writeStartLog("1001 开始用户鉴权");
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("cellphone", inputCellphone);
            // PhoneUtil.getSubscriberId reads the SIM's IMSI; the same call supplies the IMSI
            // saved in sign.wo after 1005, so the server and the saved record refer to one SIM.
            jsonObject.put("imsi", PhoneUtil.getSubscriberId(this)); 
            jsonObject.put("appId", appId);
            jsonObject.put("userPublicKey", publicKey); 
        } catch (JSONException e) {
            e.printStackTrace();
            AppDataLogger.writeEndLog("1001 用户鉴权失败");
            Message message = new Message();
            message.what = 3;
            message.obj = getResources().getString(ResourceUtil.GetResourceId(this, "unicom_verification_faild", "string"));
            messageHandler.sendMessage(message);
            return;
        } catch (Exception e) {
        	 AppDataLogger.writeEndLog("1001 用户鉴权失败");
            e.printStackTrace();
            Message message = new Message();
            message.what = 3;
            message.obj = getResources().getString(ResourceUtil.GetResourceId(this, "unicom_verification_faild", "string"));
            messageHandler.sendMessage(message);
            return;
        }

        //发送1001请求，返回本机电话号码
        Map data = NetworkClient.SendHttpPost(PAYMENT_URL, "1001", jsonObject.toString(), null, "", accessToken);
        // The reply is parsed twice: the outer object's data value is itself a JSON string, so it
        // is tokenized again before resultCode and cellphone are read. The 1001 reply is neither
        // encrypted nor signed, unlike the 1005 reply.
        String returnStr = (String)data.get("rsponseStr");
        JSONTokener jsonTokener = new JSONTokener(returnStr);
        JSONObject jsonObj;
        try
        {
        	jsonObj = (JSONObject)jsonTokener.nextValue(); 
            String str = jsonObj.getString("data");
            JSONTokener jsonTokener1 = new JSONTokener(str);
            JSONObject jsonObj1 = (JSONObject)jsonTokener1.nextValue();
            String resultCode = jsonObj1.getString("resultCode");//取出返回码
            if (resultCode.equals("0000"))
            {
            	  // On success userCellphone is replaced by the cellphone the server returns, not
            	  // the one entered, and because it is static this value is what 1005, the saved
            	  // record and later payments all use.
            	  AppDataLogger.writeEndLog("1001 用户鉴权成功");
            	  //用户的手机号码
                  userCellphone = jsonObj1.getString("cellphone");
                  
                  
                  //-------------------------------------------------------------------------------------------------------------------- 步骤三、首次开通
                  AppDataLogger.writeStartLog("1005 开始首次开通");
                  // The 1005 body holds appFingerprint, appId, appVersion, channelServiceId,
                  // randomNum, cellphone and signType; it is encrypted with the Base64 public key
                  // embedded below and separately signed with the user's private key.
                  JSONObject jsonObject2 = new JSONObject();
                  byte[] encodedBytes;
                  try
                  { 
                	 //获取App的版本号
                	 int version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
                	 
                	 // getAppFingerprint looks at the task on top when it runs, so the value sent
                	 // depends on which app is in front at this moment.
                	 String appFinger = this.getAppFingerprint();
                	 
                	 //获取时间戳
                	 long currentTimeMillis = System.currentTimeMillis();
                	 // randomNum is the current epoch time in milliseconds as a decimal string, so
                	 // each 1005 body differs from the previous one.
                	 String stringTime = String.valueOf(currentTimeMillis);
                	 
                	 //开始生成该几个参数
                	 jsonObject2.put("appFingerprint", appFinger);       
                	 jsonObject2.put("appId", appId);     
                	 jsonObject2.put("appVersion", version + "");
                	 jsonObject2.put("channelServiceId", channelId);
                	 jsonObject2.put("randomNum", stringTime);     
                	 jsonObject2.put("cellphone", userCellphone);
                	 jsonObject2.put("signType", "RSA");
                     // Encryption here and signing below both take jsonObject2.toString() of an
                     // object that is not changed in between, so the server decrypts exactly the
                     // text that was signed; getBytes() uses the platform default charset, which
                     // is UTF-8 on Android.
                     encodedBytes = RsaUtil.encryptByPublicKey(jsonObject2.toString().getBytes(), 
                           "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAi/B5xv8Fw6qKXgzKs2onO3hf19+Ytn7YbwYT6J3Wk05gH2ojmQcj9RgK96rtSMCvupdrE5vUz914FRcXPUQXjOaCITJTtHrdKtdjCPetSe/wryBtHlrw79yZ3QBW09aocdNQgspWV/IWdcp65EQtEtpdtosyGGH8ozm3pMY6TnuvPS8C/gfkhYLRpjgutp7o8sVv8YcFrZc8wW2o+MV0N+2LvwrHnIo+HfP8NYfE3tHEvyWE/4xzdCjMknDwkljeQP0zpzDMnniBkg7mZ86/Xj/6vrv+j3tsKHSQIkizYUXx5gCbM56Co4uCP3OW4xE5FCOrHp4gT+dxf7rzUuSY0wIDAQAB");
                  } catch (JSONException e) {
                	  AppDataLogger.writeEndLog("1005 首次开通失败");
                      e.printStackTrace();
                      Message message = new Message();
                      message.what = 3;
                      message.obj = getResources().getString(ResourceUtil.GetResourceId(this, "unicom_verification_faild", "string"));
                      messageHandler.sendMessage(message);
                      return;
                  } catch (Exception e) {
                	  AppDataLogger.writeEndLog("1005 首次开通失败");
                      e.printStackTrace();
                      Message message = new Message();
                      message.what = 3;
                      message.obj = getResources().getString(ResourceUtil.GetResourceId(this, "unicom_verification_faild", "string"));
                      messageHandler.sendMessage(message);
                      return;
                  }

                  //对请求内容生成签名
                  String encryData = new String(jsonObject2.toString());
                  // A signing failure, for example a privateKey that RsaUtil cannot parse, ends
                  // enrollment with message 3 before anything is sent.
                  String signature;
                  try
                  {
                      signature = RsaUtil.sign(encryData.getBytes(), privateKey);
                  } catch (Exception e2) {
                 	  AppDataLogger.writeEndLog("1005 首次开通失败");
                     e2.printStackTrace();
                     Message message = new Message();
                     message.what = 3;
                     message.obj = getResources().getString(ResourceUtil.GetResourceId(this, "unicom_verification_faild", "string"));
                     messageHandler.sendMessage(message);
                     return;
                  }

                  //发送加密后的内容和签名
                  data = NetworkClient.SendHttpPost(PAYMENT_URL, 
                        "1005", new String(Base64Codec2.encode(encodedBytes)), signature, "", accessToken);
                  
                  //------------------------------------------------------------------------------------------------------------------服务端返回
                  String returnStr1 = (String)data.get("rsponseStr");
                  // The 1005 request sends Base64 ciphertext with the signature. Unlike 1001, its
                  // reply keeps code, signature and data at the top level, and data is Base64
                  // ciphertext addressed to the user's key.
                  JSONTokener jsonTokener2 = new JSONTokener(returnStr1);
                  JSONObject jsonObj2;
                  try 
                  {
                	  //服务端返回的第一层字符串
                     jsonObj2 = (JSONObject)jsonTokener2.nextValue();
                     //服务端返回的签名
                     String verifySign = jsonObj2.getString("signature");
                     //服务端加密之后的串
                     String dataString = jsonObj2.getString("data");
                     
                     String getCode = jsonObj2.getString("code");
                     if (getCode.equals("0000")) 
                     {
                         // The server encrypts its reply for the public key sent in 1001, so
                         // decryptByPrivateKey needs the matching static privateKey; the decrypted
                         // bytes are then checked with verify against the embedded public key and
                         // the server signature, and only verified content is read.
                         byte[] outbuf = RsaUtil.decryptByPrivateKey(Base64Codec2.decode(dataString), privateKey);
                         
                         boolean rs = RsaUtil.verify(outbuf, "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAi/B5xv8Fw6qKXgzKs2onO3hf19+Ytn7YbwYT6J3Wk05gH2ojmQcj9RgK96rtSMCvupdrE5vUz914FRcXPUQXjOaCITJTtHrdKtdjCPetSe/wryBtHlrw79yZ3QBW09aocdNQgspWV/IWdcp65EQtEtpdtosyGGH8ozm3pMY6TnuvPS8C/gfkhYLRpjgutp7o8sVv8YcFrZc8wW2o+MV0N+2LvwrHnIo+HfP8NYfE3tHEvyWE/4xzdCjMknDwkljeQP0zpzDMnniBkg7mZ86/Xj/6vrv+j3tsKHSQIkizYUXx5gCbM56Co4uCP3OW4xE5FCOrHp4gT+dxf7rzUuSY0wIDAQAB", verifySign);
                        if (rs)
                        {
                            // verifyResult "1" is the only value taken as a completed enrollment;
                            // any other value posts 3 with an extra verification-failed line.
                            String verifyResult = ((JSONObject) new JSONTokener(new String(outbuf)).nextValue()).getString("verifyResult");
                
                            //校验开通结果
                            if ("1" == verifyResult || "1".equals(verifyResult)) 
                            {
                                // The current IMSI is saved with the record so onCreate can detect
                                // a changed SIM and start enrollment again.
                                String getSubscriberId = PhoneUtil.getSubscriberId(this);
                                try 
                                {
                                   AppDataLogger.writeEndLog("1005 首次开通完成");
                                   // Mode 0 is Context.MODE_PRIVATE, which replaces any earlier
                                   // sign.wo. The record is a boolean, a double and one
                                   // modified-UTF-8 string, written in the order onCreate reads
                                   // them back.
                                   FileOutputStream openFileOutput = openFileOutput("sign.wo", 0);
                                   DataOutputStream out = new DataOutputStream(openFileOutput);
                                   Boolean flag = Boolean.valueOf(true);
                                   out.writeBoolean(flag.booleanValue());
                                   out.writeDouble(12.567D);
                                   // The string is cellphone, privateKey and IMSI joined by '&',
                                   // for example P&K&I; onCreate splits on '&' and needs exactly
                                   // three parts, so none of the three may contain '&'. writeUTF
                                   // throws UTFDataFormatException, an IOException, above 65535
                                   // encoded bytes, which lands in the IOException branch below.
                                   out.writeUTF(new StringBuilder(String.valueOf(userCellphone)).append("&").append(privateKey).append("&").append(getSubscriberId).toString());
                                   openFileOutput.flush();
                                   openFileOutput.close();
                                   out.flush();
                                   out.close();
  
                               
                                   // Message 13 is posted only after the record was written
                                   // without an exception, so it marks enrollment as both finished
                                   // and saved.
                                   messageHandler.sendEmptyMessage(13);

                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                    //写入文件不成功，后面也不会往下走
                                } catch (IOException e1) {
                                	  AppDataLogger.writeEndLog("1005 首次开通失败");
                                    e1.printStackTrace();
                                    Message message = new Message();
                                    message.what = 3;
                                    message.obj = getResources().getString(ResourceUtil.GetResourceId(this, "unicom_verification_faild", "string"));
                                    messageHandler.sendMessage(message);
                                }

                            } else {
                            	  AppDataLogger.writeEndLog("1005 首次开通失败");
                                //签名验证错误
                                Message message = new Message();
                                message.what = 3;
                                // Reached when the signature verified but verifyResult was not
                                // "1"; the failure text gets an extra verification-failed line.
                                message.obj = getResources().getString(ResourceUtil.GetResourceId(this, "unicom_verification_faild", "string")) + "\n"+"验签失败";
                                messageHandler.sendMessage(message);
                            }
                        } else {
                        	  // verify returned false, so the decrypted content is never read and
                        	  // the generic failure text is posted.
                        	  AppDataLogger.writeEndLog("1005 首次开通失败");
                            //签名验证错误
                            Message message = new Message();
                            message.what = 3;
                            message.obj = getResources().getString(ResourceUtil.GetResourceId(this, "unicom_verification_faild", "string"));
                            messageHandler.sendMessage(message);
                        }
                     } else if (getCode.equals("1010")){
                	     // Code 1010 is handed to message 21 without an end log entry; 1001 and
                	     // 1007 do the same with 1010, and 1008 posts 21 for 1101.
                	     messageHandler.sendEmptyMessage(21);
                     } else {
                    	  AppDataLogger.writeEndLog("1005 首次开通失败");
                    	  // getErrorStr turns the server code into text, which is appended under
                    	  // the generic failure text as a code line and a message line.
                    	  String errorText = ResourceUtil.getErrorStr(getCode);
                    	  String contentString = "错误代码：" + getCode + "\n"+"错误信息：" + errorText;
                         Message message = new Message();
                         message.what = 3;
                         message.obj = getResources().getString(ResourceUtil.GetResourceId(this, "unicom_verification_faild", "string"));
                         message.obj = message.obj + "\n" + contentString;
                         messageHandler.sendMessage(message);
                     } 

                  } catch (JSONException e) {
                     // A JSON error in the 1005 reply posts 20, the same message as an unparseable
                     // 1001 reply, and writes no end log entry.
                     messageHandler.sendEmptyMessage(20);
                  } catch (Exception e) {
                	  AppDataLogger.writeEndLog("1005 首次开通失败");
                     e.printStackTrace();
                     Message message = new Message();
                     message.what = 3;
                     message.obj = getResources().getString(ResourceUtil.GetResourceId(this, "unicom_verification_faild", "string"));
                     messageHandler.sendMessage(message);
                  }

             } else if (resultCode.equals("1010")){
                  messageHandler.sendEmptyMessage(21);
            } else {
         	      // Any 1001 resultCode other than 0000 or 1010 posts 3 with the code and its
         	      // text, and 1005 is not attempted.
         	      AppDataLogger.writeEndLog("1001 用户鉴权失败");
                  String errorText = ResourceUtil.getErrorStr(resultCode);
                  String contentString = "错误代码：" + resultCode + "\n"+"错误信息：" + errorText;
                  Message message = new Message();
                  message.what = 3;
                  message.obj = getResources().getString(ResourceUtil.GetResourceId(this, "unicom_verification_faild", "string"));
                  message.obj = message.obj + "\n" + contentString;
                  messageHandler.sendMessage(message);
            } 

        } catch (JSONException e) {
            e.printStackTrace();
            messageHandler.sendEmptyMessage(20);
        }

    }

    /**
     * 非WIFI环境下通过HTTP接口获取本机号码
     */
    static void requestNetNumber(UnicomWoOpenPaymentMainActivity activity)
    {
        // Runs only when Wi-Fi is not connected; on Wi-Fi unicomNumber keeps its old value and
        // neither numberCount nor hasNetNumber changes. A returned "" or "0" also counts as no
        // number. Unlike the other two lookups it sends no encrypted body and posts no message.
        if (!PhoneUtil.isWifiConnected(activity)) {
            activity.unicomNumber = NetworkClient.getUnicomNum(activity, NetworkClient.WOOPEN_SERVER + "/woPlatformPaySDKT/netNumber.jsp");
            if (!"".equals(activity.unicomNumber) && !"0".equals(activity.unicomNumber)) {
                activity.numberCount++;
                activity.hasNetNumber = true;
            }
        }
    }

    /**
     * Puts callbackCount back to zero so dispatchResult starts counting a new round of lookup
     * reports.
     */
    static void resetCallbackCount(UnicomWoOpenPaymentMainActivity activity, int count)
    {
        activity.callbackCount = 0;
    }

    /**
     * Sets smsSent to true, marking the send started by sendVerificationSms as done.
     */
    static void markSmsSent(UnicomWoOpenPaymentMainActivity activity, boolean sent)
    {
        activity.smsSent = true;
    }
    
    //获取Appfingerprint码字
    final String getAppFingerprint()
    {
            // Builds a fingerprint from the front task: the package of its top activity, the class
            // of that package's launcher activity and this class's full name are concatenated and
            // hashed with Md5Util.MD5Encode. For example, package a.b whose launcher is a.b.Main
            // hashes the text a.ba.b.Maincom.unicom.woopenoneway.UnicomWoOpenPaymentMainActivity.
            // getRunningTasks(1) returns only the front task, so the result depends on what is in
            // front when this runs.
            ActivityManager am =  (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            RunningTaskInfo rti = am.getRunningTasks(1).get(0);
            ComponentName topActivity = rti.topActivity;
            String packageName = topActivity.getPackageName();
            Intent comp = getPackageManager().getLaunchIntentForPackage(packageName);
            ComponentName componentName = comp.getComponent();
            String className = componentName.getClassName();
            StringBuilder sb = new StringBuilder();
            // The appended class name is a fixed string, so moving or renaming this class does not
            // change the fingerprint sent to the server.
            sb.append(packageName).append(className).append("com.unicom.woopenoneway.UnicomWoOpenPaymentMainActivity");
            String srcString = sb.toString();
            String keyString = Md5Util.MD5Encode(srcString);
            return keyString;
    }

    /**
     * 通过IMSI查询本机号码（1009）
     */
    static void requestPhoneNumberByImsi(UnicomWoOpenPaymentMainActivity activity)
    {
        // Asks the server (1009) for the number tied to this SIM's IMSI; the IMSI is encrypted
        // with the embedded public key, no signature is sent, and the reply is read as plain
        // two-layer JSON. Every failure only prints a stack trace: no message is posted and
        // hasPhoneNumber stays as it was.
        JSONObject jsonObject = new JSONObject();
        byte[] encodedBytes;
        try
        {
            jsonObject.put("imsi", PhoneUtil.getSubscriberId(activity));
            encodedBytes = RsaUtil.encryptByPublicKey(jsonObject.toString().getBytes(),
                  "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAi/B5xv8Fw6qKXgzKs2onO3hf19+Ytn7YbwYT6J3Wk05gH2ojmQcj9RgK96rtSMCvupdrE5vUz914FRcXPUQXjOaCITJTtHrdKtdjCPetSe/wryBtHlrw79yZ3QBW09aocdNQgspWV/IWdcp65EQtEtpdtosyGGH8ozm3pMY6TnuvPS8C/gfkhYLRpjgutp7o8sVv8YcFrZc8wW2o+MV0N+2LvwrHnIo+HfP8NYfE3tHEvyWE/4xzdCjMknDwkljeQP0zpzDMnniBkg7mZ86/Xj/6vrv+j3tsKHSQIkizYUXx5gCbM56Co4uCP3OW4xE5FCOrHp4gT+dxf7rzUuSY0wIDAQAB");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        String returnStr = (String) NetworkClient.SendHttpPost(PAYMENT_URL, "1009",
              new String(Base64Codec2.encode(encodedBytes)), null, "", accessToken).get("rsponseStr");
        JSONTokener jsonTokener = new JSONTokener(returnStr);
        try
        {
            String str = ((JSONObject) jsonTokener.nextValue()).getString("data");
            JSONObject jsonObj = (JSONObject) new JSONTokener(str).nextValue();
            if (jsonObj.getString("resultCode").equals("0000")) {
                // "+86" is removed and the rest trimmed, so +86NNN becomes NNN; an empty or "0"
                // value after that does not count as a number.
                activity.phoneNumber = jsonObj.getString("cellphone").replace("+86", "").trim();
                if (!"".equals(activity.phoneNumber) && !"0".equals(activity.phoneNumber)) {
                    activity.numberCount++;
                    activity.hasPhoneNumber = true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts numberCount back to zero for a new round; the has flags are cleared separately by their
     * own helpers.
     */
    static void resetNumberCount(UnicomWoOpenPaymentMainActivity activity, int count)
    {
        activity.numberCount = 0;
    }

    static void clearNetNumberFlag(UnicomWoOpenPaymentMainActivity activity, boolean flag)
    {
        activity.hasNetNumber = false;
    }
    
    /**
     * 获取渠道号
     */
    private int getChannelId()
    {
        // Reads the int meta-data CHINA_UNICOM_MOBILE_CHANNEL of this package. Bundle.getInt
        // returns 0 when the key is absent or not stored as an int, and a missing meta-data bundle
        // throws inside the try, so every failure comes back as 0, which onCreate rejects.
        int ChannelId = 0;
        ApplicationInfo applicationInfo;
        try
        {
            PackageManager packageManager = getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            ChannelId = metaData.getInt("CHINA_UNICOM_MOBILE_CHANNEL");
        } catch (Exception el) {
            el.printStackTrace();
        }
        return ChannelId;
    }

    /**
     * 上行短信取号（1002），失败时最多重试5次
     */
    static void requestSmsNumber(UnicomWoOpenPaymentMainActivity activity)
    {
        // Asks the server (1002) for the number, sending resourceCode encrypted with the embedded
        // public key. Each failure, whether building the body, a code other than 0000, an empty or
        // "0" number, or bad JSON, raises smsRetryCount; below 5 it posts 11 after 1000 ms, and at
        // 5 it resets the counter to 0 and posts 19. So failures 1 to 4 post 11 and the fifth
        // posts 19. Success also posts 19 but leaves smsRetryCount unchanged.
        AppDataLogger.writeStartLog("1002 开始上行短信取号");
        JSONObject jsonObject = new JSONObject();
        byte[] encodedBytes;
        try
        {
            jsonObject.put("resourceCode", activity.resourceCode);
            encodedBytes = RsaUtil.encryptByPublicKey(jsonObject.toString().getBytes(),
                  "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAi/B5xv8Fw6qKXgzKs2onO3hf19+Ytn7YbwYT6J3Wk05gH2ojmQcj9RgK96rtSMCvupdrE5vUz914FRcXPUQXjOaCITJTtHrdKtdjCPetSe/wryBtHlrw79yZ3QBW09aocdNQgspWV/IWdcp65EQtEtpdtosyGGH8ozm3pMY6TnuvPS8C/gfkhYLRpjgutp7o8sVv8YcFrZc8wW2o+MV0N+2LvwrHnIo+HfP8NYfE3tHEvyWE/4xzdCjMknDwkljeQP0zpzDMnniBkg7mZ86/Xj/6vrv+j3tsKHSQIkizYUXx5gCbM56Co4uCP3OW4xE5FCOrHp4gT+dxf7rzUuSY0wIDAQAB");
        } catch (JSONException e) {
            e.printStackTrace();
            AppDataLogger.writeEndLog("1002 上行短信取号失败");
            // The same five-attempt rule is repeated in all four failure branches of this method,
            // so a change to the limit or delay has to be made in each.
            activity.smsRetryCount++;
            if (activity.smsRetryCount < 5) {
                activity.messageHandler.sendEmptyMessageDelayed(11, 1000L);
                return;
            }
            activity.smsRetryCount = 0;
            activity.messageHandler.sendEmptyMessage(19);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            AppDataLogger.writeEndLog("1002 上行短信取号失败");
            activity.smsRetryCount++;
            if (activity.smsRetryCount < 5) {
                activity.messageHandler.sendEmptyMessageDelayed(11, 1000L);
                return;
            }
            activity.smsRetryCount = 0;
            activity.messageHandler.sendEmptyMessage(19);
            return;
        }
        // The reply uses the same two-layer layout as 1001 and 1009, with cellphone inside data,
        // and is neither encrypted nor signed.
        String returnStr = (String) NetworkClient.SendHttpPost(PAYMENT_URL, "1002",
              new String(Base64Codec2.encode(encodedBytes)), null, "", accessToken).get("rsponseStr");
        JSONTokener jsonTokener = new JSONTokener(returnStr);
        try
        {
            String str = ((JSONObject) jsonTokener.nextValue()).getString("data");
            JSONObject jsonObj = (JSONObject) new JSONTokener(str).nextValue();
            if (jsonObj.getString("resultCode").equals("0000")) {
                activity.smsNumber = jsonObj.getString("cellphone").replace("+86", "").trim();
                if (!"".equals(activity.smsNumber) && !"0".equals(activity.smsNumber)) {
                    AppDataLogger.writeEndLog("1002 上行短信取号成功");
                    activity.numberCount++;
                    activity.hasSmsNumber = true;
                    if (!activity.firstSmsFlag) {
                        activity.firstSmsFlag = true;
                    }
                    activity.messageHandler.sendEmptyMessage(19);
                } else {
                    AppDataLogger.writeEndLog("1002 上行短信取号失败");
                    activity.smsRetryCount++;
                    if (activity.smsRetryCount < 5) {
                        activity.messageHandler.sendEmptyMessageDelayed(11, 1000L);
                    } else {
                        activity.smsRetryCount = 0;
                        activity.messageHandler.sendEmptyMessage(19);
                    }
                }
            } else {
                AppDataLogger.writeEndLog("1002 上行短信取号失败");
                activity.smsRetryCount++;
                if (activity.smsRetryCount < 5) {
                    activity.messageHandler.sendEmptyMessageDelayed(11, 1000L);
                } else {
                    activity.smsRetryCount = 0;
                    activity.messageHandler.sendEmptyMessage(19);
                }
            }
        } catch (JSONException e) {
            AppDataLogger.writeEndLog("1002 上行短信取号失败");
            e.printStackTrace();
            activity.smsRetryCount++;
            if (activity.smsRetryCount < 5) {
                activity.messageHandler.sendEmptyMessageDelayed(11, 1000L);
            } else {
                activity.smsRetryCount = 0;
                activity.messageHandler.sendEmptyMessage(19);
            }
        }
    }

    static void clearPhoneNumberFlag(UnicomWoOpenPaymentMainActivity activity, boolean flag)
    {
        activity.hasPhoneNumber = false;
    }

    /**
     * Builds the portrait screen into rootLayout: a dark title bar with a back button, a 105dp
     * banner, then a ScrollView holding rows for phone, game, developer, product, price, count and
     * amount, two service numbers, a hidden verification block and the pay button. It assigns the
     * same view fields as onCreate's landscape branch, and rootLayout must already exist, which
     * onCreate ensures before calling it.
     */
    private void buildPortraitLayout()
    {
        /**********************************竖屏的布局********************************/
        RelativeLayout payTitleLayout = new RelativeLayout(this);
        // All dp sizes go through DensityUtil.dipToPx, while the -2 row margins below are raw
        // pixels and look thinner on dense screens.
        payTitleLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
        payTitleLayout.setBackgroundColor(Color.parseColor("#1c222d"));
        payTitleLayout.setPadding(DensityUtil.dipToPx(this, 20),DensityUtil.dipToPx(this, 5),DensityUtil.dipToPx(this, 10),
                DensityUtil.dipToPx(this, 5));
        ImageView cancelPayment = new ImageView(this);
        RelativeLayout.LayoutParams cancelPaymentParams = new RelativeLayout.LayoutParams(DensityUtil.dipToPx(this, 16),
                DensityUtil.dipToPx(this, 30));
        cancelPaymentParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        cancelPaymentParams.addRule(RelativeLayout.CENTER_VERTICAL);
        cancelPayment.setLayoutParams(cancelPaymentParams);
        cancelPayment.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_back_button", "drawable"));
        // Portrait uses NoPaymentReturnClickListener here while the landscape layout uses
        // NoPaymentReturnButtonListener, so back-arrow behaviour lives in two classes.
        cancelPayment.setOnClickListener(new NoPaymentReturnClickListener(this));
        payTitleLayout.addView(cancelPayment);

        LinearLayout payTitle = new LinearLayout(this);
        RelativeLayout.LayoutParams payTitleParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
        payTitleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        payTitle.setLayoutParams(payTitleParams);
        payTitle.setGravity(Gravity.CENTER);
        ImageView payTitleImage = new ImageView(this);
        payTitleImage.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dipToPx(this, 50),DensityUtil.dipToPx(this, 35)));
        payTitleImage.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_icon", "drawable"));
        payTitle.addView(payTitleImage);
        TextView payTitleView = new TextView(this);
        LinearLayout.LayoutParams payTitleViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        payTitleViewParams.setMargins(DensityUtil.dipToPx(this, 5),0,0,0);
        payTitleView.setLayoutParams(payTitleViewParams);
        payTitleView.setText(ResourceUtil.GetResourceId(this, "unicom_mobile_calls_pay", "string"));
        payTitleView.setTextColor(Color.WHITE);
        payTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        payTitle.addView(payTitleView);
        payTitleLayout.addView(payTitle);

        rootLayout.addView(payTitleLayout);

        LinearLayout payTitleImageLayout = new LinearLayout(this);
        payTitleImageLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,DensityUtil.dipToPx(this, 105)));
        payTitleImageLayout.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_banner", "drawable"));
        payTitleImageLayout.setGravity(Gravity.LEFT|Gravity.BOTTOM);
        payTitleImageLayout.setPadding(DensityUtil.dipToPx(this, 20),0,0,
                DensityUtil.dipToPx(this, 20));
        ImageView payTitleImageView = new ImageView(this);
        payTitleImageView.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dipToPx(this, 190),DensityUtil.dipToPx(this, 35)));
        payTitleImageView.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_ltlogo_w", "drawable"));
        payTitleImageLayout.addView(payTitleImageView);
        rootLayout.addView(payTitleImageLayout);

        ScrollView payDetailsLayout = new ScrollView(this);
        payDetailsLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
        LinearLayout payDetails = new LinearLayout(this);
        // FrameLayout.LayoutParams are used because the parent is a ScrollView, which lays out its
        // single child as a FrameLayout does.
        payDetails.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
        payDetails.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        payDetails.setOrientation(LinearLayout.VERTICAL);
        payDetails.setPadding(DensityUtil.dipToPx(this, 10),DensityUtil.dipToPx(this, 10),DensityUtil.dipToPx(this, 10),DensityUtil.dipToPx(this, 5));
        //用户手机号码
        LinearLayout payPhoneNumberLayout = new LinearLayout(this);
        payPhoneNumberLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
        payPhoneNumberLayout.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_shape", "drawable"));
        payPhoneNumberLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        ImageView payPhoneNumberImageView = new ImageView(this);
        payPhoneNumberImageView.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dipToPx(this, 15),DensityUtil.dipToPx(this, 15)));
        payPhoneNumberImageView.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_profile", "drawable"));
        payPhoneNumberLayout.addView(payPhoneNumberImageView);
        TextView payPhoneNumberViewTitle = new TextView(this);
        LinearLayout.LayoutParams payPhoneNumberParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        payPhoneNumberParams.setMargins(DensityUtil.dipToPx(this, 5),0,0,0);
        payPhoneNumberViewTitle.setLayoutParams(payPhoneNumberParams);
        payPhoneNumberViewTitle.setText(ResourceUtil.GetResourceId(this, "unicom_userphone_title", "string"));
        payPhoneNumberViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        payPhoneNumberViewTitle.setTextColor(Color.parseColor("#666666"));
        payPhoneNumberLayout.addView(payPhoneNumberViewTitle);
        userPhoneView = new TextView(this);
        userPhoneView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
        userPhoneView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        userPhoneView.setTextColor(Color.BLACK);
        userPhoneView.setGravity(Gravity.RIGHT);
        payPhoneNumberLayout.addView(userPhoneView);
        payDetails.addView(payPhoneNumberLayout);

        //游戏名称
        LinearLayout payGameNameLayout = new LinearLayout(this);
        LinearLayout.LayoutParams payGameNameParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
        payGameNameParams.setMargins(0,DensityUtil.dipToPx(this, 10),0,0);
        payGameNameLayout.setLayoutParams(payGameNameParams);
        payGameNameLayout.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_shape_top", "drawable"));
        TextView payGameNameTile = new TextView(this);
        payGameNameTile.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
        payGameNameTile.setText(ResourceUtil.GetResourceId(this, "unicom_gamename_title", "string"));
        payGameNameTile.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        payGameNameTile.setTextColor(Color.parseColor("#666666"));
        payGameNameLayout.addView(payGameNameTile);
        gameNameView = new TextView(this);
        gameNameView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
        gameNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        gameNameView.setTextColor(Color.BLACK);
        gameNameView.setGravity(Gravity.RIGHT);
        payGameNameLayout.addView(gameNameView);
        payDetails.addView(payGameNameLayout);

        //游戏开发商
        LinearLayout payCompanyLayout = new LinearLayout(this);
        LinearLayout.LayoutParams payCompanyParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
        // A top margin of -2 raw pixels pulls each middle row up to overlap the row above; these
        // rows use the unicom_shape_center background below the unicom_shape_top game row.
        payCompanyParams.setMargins(0,-2,0,0);
        payCompanyLayout.setLayoutParams(payCompanyParams);
        payCompanyLayout.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_shape_center", "drawable"));
        TextView payCompanyTitle = new TextView(this);
        payCompanyTitle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
        payCompanyTitle.setText(ResourceUtil.GetResourceId(this, "unicom_company_title", "string"));

        payCompanyTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        payCompanyTitle.setTextColor(Color.parseColor("#666666"));
        payCompanyLayout.addView(payCompanyTitle);
        companyView = new TextView(this);
        companyView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
        companyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        companyView.setTextColor(Color.BLACK);
        companyView.setGravity(Gravity.RIGHT);
        payCompanyLayout.addView(companyView);
        payDetails.addView(payCompanyLayout);

        //计费点
        LinearLayout payProductLayout = new LinearLayout(this);
        LinearLayout.LayoutParams goodPriceParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
        goodPriceParams.setMargins(0,-2,0,0);
        payProductLayout.setLayoutParams(goodPriceParams);
        payProductLayout.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_shape_center", "drawable"));
        TextView payProductTitle = new TextView(this);
        payProductTitle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
        payProductTitle.setText(ResourceUtil.GetResourceId(this, "unicom_product_title", "string"));
        payProductTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        payProductTitle.setTextColor(Color.parseColor("#666666"));
        payProductLayout.addView(payProductTitle);
        productView = new TextView(this);
        productView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
        productView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        productView.setTextColor(Color.BLACK);
        productView.setGravity(Gravity.RIGHT);
        payProductLayout.addView(productView);
        payDetails.addView(payProductLayout);
        //商品单价
        LinearLayout goodPriceLayout = new LinearLayout(this);
        LinearLayout.LayoutParams GoodPriceParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
        GoodPriceParams.setMargins(0,-2,0,0);
        goodPriceLayout.setLayoutParams(GoodPriceParams);
        goodPriceLayout.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_shape_center", "drawable"));
        TextView goodPriceTitle = new TextView(this);
        goodPriceTitle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
        goodPriceTitle.setText(ResourceUtil.GetResourceId(this, "unicom_goodprice_title", "string"));

        goodPriceTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        goodPriceTitle.setTextColor(Color.parseColor("#666666"));
        goodPriceLayout.addView(goodPriceTitle);
        goodPriceView = new TextView(this);
        goodPriceView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
        goodPriceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        goodPriceView.setTextColor(Color.BLACK);
        goodPriceView.setGravity(Gravity.RIGHT);
        goodPriceLayout.addView(goodPriceView);
        payDetails.addView(goodPriceLayout);
        //商品数量
        LinearLayout goodCountLayout = new LinearLayout(this);
        LinearLayout.LayoutParams GoodCountParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
        GoodCountParams.setMargins(0,-2,0,0);
        goodCountLayout.setLayoutParams(GoodCountParams);
        goodCountLayout.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_shape_center", "drawable"));
        TextView goodCountTitle = new TextView(this);
        goodCountTitle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
        goodCountTitle.setText(ResourceUtil.GetResourceId(this, "unicom_goodcount_title", "string"));
        goodCountTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        goodCountTitle.setTextColor(Color.parseColor("#666666"));
        goodCountLayout.addView(goodCountTitle);
        goodCountView = new TextView(this);
        goodCountView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
        goodCountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        goodCountView.setTextColor(Color.BLACK);
        goodCountView.setGravity(Gravity.RIGHT);
        goodCountLayout.addView(goodCountView);
        payDetails.addView(goodCountLayout);
        //支付金额
        LinearLayout payAmountLayout = new LinearLayout(this);
        LinearLayout.LayoutParams PayAmountParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
        PayAmountParams.setMargins(0,DensityUtil.dipToPx(this, 10),0,0);
        payAmountLayout.setLayoutParams(PayAmountParams);
        payAmountLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        payAmountLayout.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_shape", "drawable"));
        ImageView payAmountImageView = new ImageView(this);
        LinearLayout.LayoutParams payAmountImageParams = new LinearLayout.LayoutParams(DensityUtil.dipToPx(this, 15),DensityUtil.dipToPx(this, 15));
        payAmountImageView.setLayoutParams(payAmountImageParams);
        payAmountImageView.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_money_icon", "drawable"));
        payAmountLayout.addView(payAmountImageView);
        TextView payAmountTitle = new TextView(this);
        LinearLayout.LayoutParams payAmountParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        payAmountParams.setMargins(DensityUtil.dipToPx(this, 5),0,0,0);
        payAmountTitle.setLayoutParams(payAmountParams);
        payAmountTitle.setText(ResourceUtil.GetResourceId(this, "unicom_paidamount_title", "string"));
        payAmountTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        payAmountTitle.setTextColor(Color.parseColor("#666666"));
        payAmountLayout.addView(payAmountTitle);
        paidAmountView = new TextView(this);
        paidAmountView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
        paidAmountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        paidAmountView.setTextColor(Color.parseColor("#ff6600"));
        paidAmountView.setGravity(Gravity.RIGHT);
        payAmountLayout.addView(paidAmountView);
        payDetails.addView(payAmountLayout);
        //开发商客服电话号码
        LinearLayout developerPhoneNumLayout = new LinearLayout(this);
        LinearLayout.LayoutParams developerPhoneNumParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
        developerPhoneNumParams.setMargins(0,DensityUtil.dipToPx(this, 10),0,0);
        developerPhoneNumLayout.setLayoutParams(developerPhoneNumParams);
        developerPhoneNumLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        developerPhoneNumLayout.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_shape", "drawable"));
        ImageView developerPhoneNumImage = new ImageView(this);
        LinearLayout.LayoutParams developerPhoneNumImageParams = new LinearLayout.LayoutParams(DensityUtil.dipToPx(this, 15),DensityUtil.dipToPx(this, 15));
        developerPhoneNumImage.setLayoutParams(developerPhoneNumImageParams);
        developerPhoneNumImage.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_phone_icon", "drawable"));
        developerPhoneNumLayout.addView(developerPhoneNumImage);
        TextView developerPhoneNumTitle = new TextView(this);
        LinearLayout.LayoutParams developerPhoneNumTitleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        developerPhoneNumTitleParams.setMargins(DensityUtil.dipToPx(this, 5),0,0,0);
        developerPhoneNumTitle.setLayoutParams(developerPhoneNumTitleParams);
        developerPhoneNumTitle.setText(ResourceUtil.GetResourceId(this, "unicom_developers_service_phonenum", "string"));
        developerPhoneNumTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        developerPhoneNumTitle.setTextColor(Color.parseColor("#666666"));

        developerPhoneNumLayout.addView(developerPhoneNumTitle);
        developerPhoneView = new TextView(this);
        developerPhoneView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
        developerPhoneView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        developerPhoneView.setTextColor(Color.BLACK);
        developerPhoneView.setGravity(Gravity.RIGHT);
        developerPhoneNumLayout.addView(developerPhoneView);
        payDetails.addView(developerPhoneNumLayout);

        //客服电话号码
        LinearLayout servicePhoneNumLayout = new LinearLayout(this);
        // servicePhoneNumLayout reuses the developerPhoneNumParams object, and its title below
        // reuses developerPhoneNumTitleParams, so editing either params object changes both rows.
        servicePhoneNumLayout.setLayoutParams(developerPhoneNumParams);
        servicePhoneNumLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        servicePhoneNumLayout.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_shape", "drawable"));
        ImageView servicePhoneNumImage = new ImageView(this);
        LinearLayout.LayoutParams servicePhoneNumImageParams = new LinearLayout.LayoutParams(DensityUtil.dipToPx(this, 15),DensityUtil.dipToPx(this, 15));
        servicePhoneNumImage.setLayoutParams(servicePhoneNumImageParams);
        servicePhoneNumImage.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_phone_icon", "drawable"));
        servicePhoneNumLayout.addView(servicePhoneNumImage);
        TextView servicePhoneNumTitle = new TextView(this);
        servicePhoneNumTitle.setLayoutParams(developerPhoneNumTitleParams);
        servicePhoneNumTitle.setText(ResourceUtil.GetResourceId(this, "unicom_service_phonenum", "string"));
        servicePhoneNumTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        servicePhoneNumTitle.setTextColor(Color.parseColor("#666666"));

        servicePhoneNumLayout.addView(servicePhoneNumTitle);
        servicePhoneView = new TextView(this);
        servicePhoneView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
        servicePhoneView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        servicePhoneView.setTextColor(Color.BLACK);
        servicePhoneView.setGravity(Gravity.RIGHT);
        servicePhoneNumLayout.addView(servicePhoneView);
        payDetails.addView(servicePhoneNumLayout);
        //输入框和输提示框
        LinearLayout inputLayout = new LinearLayout(this);
        LinearLayout.LayoutParams inputLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
        inputLayoutParams.setMargins(0,DensityUtil.dipToPx(this, 10),0,0);
        inputLayout.setLayoutParams(inputLayoutParams);
        inputLayout.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_shape", "drawable"));
        inputLayout.setOrientation(LinearLayout.VERTICAL);
        // The verification block starts GONE, and so do payCodeLayout, payCodeHintView and
        // codeInput inside it; codeHintView is hidden through its parent.
        inputLayout.setVisibility(View.GONE);
        codeHintView = new TextView(this);
        codeHintView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
        codeHintView.setTextColor(Color.parseColor("#666666"));
        codeHintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        inputLayout.addView(codeHintView);
        LinearLayout payCodeLayout = new LinearLayout(this);
        payCodeLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
        payCodeLayout.setVisibility(View.GONE);
        TextView payCodeHintView = new TextView(this);
        payCodeHintView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
        payCodeHintView.setText(ResourceUtil.GetResourceId(this, "unicom_please_enter_verificationcode", "string"));

        payCodeHintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        payCodeHintView.setTextColor(Color.parseColor("#666666"));
        payCodeHintView.setVisibility(View.GONE);
        payCodeLayout.addView(payCodeHintView);
        // codeInput is 100dp wide; onCreate later gives it a CodeInputKeyListener that governs
        // what can be typed.
        codeInput = new EditText(this);
        codeInput.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dipToPx(this, 100),LayoutParams.WRAP_CONTENT));
        codeInput.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_shape", "drawable"));
        codeInput.setVisibility(View.GONE);
        payCodeLayout.addView(codeInput);
        inputLayout.addView(payCodeLayout);
        payDetails.addView(inputLayout);
        //确认按钮
        payButton = new Button(this);
        LinearLayout.LayoutParams payButtonParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,DensityUtil.dipToPx(this, 50));
        payButtonParams.setMargins(0, DensityUtil.dipToPx(this, 10), 0, 0);
        payButton.setLayoutParams(payButtonParams);
        payButton.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_payment_button", "drawable"));
        payButton.setText(ResourceUtil.GetResourceId(this, "unicom_confirm_purchase", "string"));
        payButton.setTextColor(Color.WHITE);
        payButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
        payDetails.addView(payButton);
        payDetailsLayout.addView(payDetails);

        rootLayout.addView(payDetailsLayout);
    }

    /**
     * Puts keyRetryCount back to zero so getSecreKey may again try twice and authenticateUser no
     * longer returns at its first check.
     */
    static void resetKeyRetryCount(UnicomWoOpenPaymentMainActivity activity, int count)
    {
        activity.keyRetryCount = 0;
    }

    static void clearSmsNumberFlag(UnicomWoOpenPaymentMainActivity activity, boolean flag)
    {
        activity.hasSmsNumber = false;
    }

    /**
     * 统计回调结果并返回信息
     */
    final synchronized void dispatchResult() {
        // Each call reports one finished lookup. At the second report a decision is made only if
        // exactly two numbers were found: the first pair whose flags are both set, in the order
        // net+IMSI, net+SMS, IMSI+SMS, is compared, equal numbers post 12 with the number, unequal
        // ones post 9, and resultDispatched is set. Otherwise the call waits for the third report.
        // For example, net A and IMSI A post 12 with A; net A and SMS B post 9.
        callbackCount ++;
        // callbackCount is only raised here; later calls match neither branch until
        // resetCallbackCount sets it back to 0.
        if (callbackCount == 2) {
            // numberCount 2 at the second report means both finished lookups succeeded, so their
            // numbers can be compared without waiting for the third.
            if (numberCount == 2) {
                resultDispatched = true;
                if (hasNetNumber && hasPhoneNumber){
                    if (unicomNumber.equals(phoneNumber)){
                        Message message = new Message();
                        message.what = 12;
                        message.obj = unicomNumber;
                        messageHandler.sendMessage(message);
                    } else {
                        messageHandler.sendEmptyMessage(9);
                    }
                } else if (hasNetNumber && hasSmsNumber){
                    if (unicomNumber.equals(smsNumber)){
                        Message message = new Message();
                        message.what = 12;
                        message.obj = smsNumber;
                        messageHandler.sendMessage(message);
                    } else {
                        messageHandler.sendEmptyMessage(9);
                    }
                } else if (hasPhoneNumber && hasSmsNumber){
                    if (phoneNumber.equals(smsNumber)){
                        Message message = new Message();
                        message.what = 12;
                        message.obj = phoneNumber;
                        messageHandler.sendMessage(message);
                    } else {
                        messageHandler.sendEmptyMessage(9);
                    }
                } else {
                    messageHandler.sendEmptyMessage(9);
                }
            }
        } else if (callbackCount == 3){
            // At the third report, if no decision was made yet: zero numbers post 9, one number
            // posts 12 with that number, and two numbers are compared as at the second report. For
            // example, if only the SMS lookup succeeded, numberCount is 1 and 12 is posted with
            // smsNumber.
            if (!resultDispatched) {
                if (numberCount == 0 ){
                    messageHandler.sendEmptyMessage(9);
                } else if (numberCount == 1){
                    if (hasNetNumber){
                        Message message = new Message();
                        message.what = 12;
                        message.obj = unicomNumber;
                        messageHandler.sendMessage(message);
                    } else if (hasPhoneNumber){
                        Message message = new Message();
                        message.what = 12;
                        message.obj = phoneNumber;
                        messageHandler.sendMessage(message);
                    }else if (hasSmsNumber){
                        Message message = new Message();
                        message.what = 12;
                        message.obj = smsNumber;
                        messageHandler.sendMessage(message);
                    } else {
                        messageHandler.sendEmptyMessage(9);
                    }
                } else if (numberCount == 2){
                    // Reached when two numbers arrived but the second report came from the failed
                    // lookup, for example net failed first while IMSI and SMS both succeeded
                    // afterwards.
                    if (hasNetNumber && hasPhoneNumber){
                        if (unicomNumber.equals(phoneNumber)){
                            Message message = new Message();
                            message.what = 12;
                            message.obj = unicomNumber;
                            messageHandler.sendMessage(message);
                        } else {
                            messageHandler.sendEmptyMessage(9);
                        }
                    } else if (hasNetNumber && hasSmsNumber){
                        if (unicomNumber.equals(smsNumber)){
                            Message message = new Message();
                            message.what = 12;
                            message.obj = smsNumber;
                            messageHandler.sendMessage(message);
                        } else {
                            messageHandler.sendEmptyMessage(9);
                        }
                    } else if (hasPhoneNumber && hasSmsNumber){
                        if (phoneNumber.equals(smsNumber)){
                            Message message = new Message();
                            message.what = 12;
                            message.obj = phoneNumber;
                            messageHandler.sendMessage(message);
                        } else {
                            messageHandler.sendEmptyMessage(9);
                        }
                    } else {
                        messageHandler.sendEmptyMessage(9);
                    }
                }
            }
        }
    }

    static void markAuthorized(UnicomWoOpenPaymentMainActivity activity, boolean authorized)
    {
        activity.isAuthorized = true;
    }

    /**
     * Clears canPay; onActivityResult sets it back to true for a request 3000 reply that is not
     * RESULT_FAILED.
     */
    static void disablePay(UnicomWoOpenPaymentMainActivity activity, boolean enabled)
    {
        activity.canPay = false;
    }

    /**
     * 获取全局唯一码（1007）后发起支付请求（1008）
     */
    static void requestPayment(UnicomWoOpenPaymentMainActivity activity)
    {
        // Runs two signed and encrypted requests. 1007 sends cellphone, appId and signType,
        // encrypted with the embedded public key and signed with privateKey; the reply's data is
        // decrypted with privateKey and checked against the server signature, and resultCode 0000
        // yields randomNumber. 1008 then sends the purchase itself. Failures post 5, mostly with
        // text as obj; 1010 from 1007 and 1101 from 1008 post 21, and success posts 4. Both steps
        // need the static userCellphone and privateKey, set either by enrollment or by onCreate's
        // restore.
        AppDataLogger.writeStartLog("1007 获取全局唯一码");
        JSONObject jsonObject = new JSONObject();
        byte[] encodedBytes;
        try
        {
            jsonObject.put("cellphone", userCellphone);
            jsonObject.put("appId", activity.appId);
            jsonObject.put("signType", "RSA");
            // The key string passed here is the same embedded Base64 public key used by every
            // request, and replies are verified with it through RsaUtil.verify.
            encodedBytes = RsaUtil.encryptByPublicKey(jsonObject.toString().getBytes(),
                  "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAi/B5xv8Fw6qKXgzKs2onO3hf19+Ytn7YbwYT6J3Wk05gH2ojmQcj9RgK96rtSMCvupdrE5vUz914FRcXPUQXjOaCITJTtHrdKtdjCPetSe/wryBtHlrw79yZ3QBW09aocdNQgspWV/IWdcp65EQtEtpdtosyGGH8ozm3pMY6TnuvPS8C/gfkhYLRpjgutp7o8sVv8YcFrZc8wW2o+MV0N+2LvwrHnIo+HfP8NYfE3tHEvyWE/4xzdCjMknDwkljeQP0zpzDMnniBkg7mZ86/Xj/6vrv+j3tsKHSQIkizYUXx5gCbM56Co4uCP3OW4xE5FCOrHp4gT+dxf7rzUuSY0wIDAQAB");
        } catch (JSONException e) {
            e.printStackTrace();
            AppDataLogger.writeEndLog("1007 获取全局唯一码失败");
            Message message = new Message();
            message.what = 5;
            message.obj = activity.getResources().getString(ResourceUtil.GetResourceId(activity, "unicom_pay_faild", "string"));
            activity.messageHandler.sendMessage(message);
            return;
        } catch (Exception e) {
            AppDataLogger.writeEndLog("1007 获取全局唯一码失败");
            e.printStackTrace();
            Message message = new Message();
            message.what = 5;
            message.obj = activity.getResources().getString(ResourceUtil.GetResourceId(activity, "unicom_pay_faild", "string"));
            activity.messageHandler.sendMessage(message);
            return;
        }
        String signature;
        try
        {
            // The signature covers the plain JSON text that was encrypted, taken from the same
            // unchanged object.
            signature = RsaUtil.sign(jsonObject.toString().getBytes(), privateKey);
        } catch (Exception e) {
            AppDataLogger.writeEndLog("1007 获取全局唯一码失败");
            e.printStackTrace();
            Message message = new Message();
            message.what = 5;
            message.obj = activity.getResources().getString(ResourceUtil.GetResourceId(activity, "unicom_pay_faild", "string"));
            activity.messageHandler.sendMessage(message);
            return;
        }
        // 1007 passes an empty fifth argument; only 1008 fills it with the developer's payment id.
        String returnStr = (String) NetworkClient.SendHttpPost(PAYMENT_URL, "1007",
              new String(Base64Codec2.encode(encodedBytes)), signature, "", accessToken).get("rsponseStr");
        JSONTokener jsonTokener = new JSONTokener(returnStr);
        try
        {
            JSONObject jsonObj = (JSONObject) jsonTokener.nextValue();
            activity.serverSignature = jsonObj.getString("signature");
            // The reply has signature and data at the top level; data is Base64 ciphertext that
            // only the static privateKey can open, and resultCode is read only after verify
            // accepts the decrypted bytes.
            byte[] outbuf = RsaUtil.decryptByPrivateKey(Base64Codec2.decode(jsonObj.getString("data")), privateKey);
            if (RsaUtil.verify(outbuf,
                  "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAi/B5xv8Fw6qKXgzKs2onO3hf19+Ytn7YbwYT6J3Wk05gH2ojmQcj9RgK96rtSMCvupdrE5vUz914FRcXPUQXjOaCITJTtHrdKtdjCPetSe/wryBtHlrw79yZ3QBW09aocdNQgspWV/IWdcp65EQtEtpdtosyGGH8ozm3pMY6TnuvPS8C/gfkhYLRpjgutp7o8sVv8YcFrZc8wW2o+MV0N+2LvwrHnIo+HfP8NYfE3tHEvyWE/4xzdCjMknDwkljeQP0zpzDMnniBkg7mZ86/Xj/6vrv+j3tsKHSQIkizYUXx5gCbM56Co4uCP3OW4xE5FCOrHp4gT+dxf7rzUuSY0wIDAQAB",
                  activity.serverSignature))
            {
                String resultStr = new String(outbuf);
                JSONObject resultObj = (JSONObject) new JSONTokener(resultStr).nextValue();
                String resultCode = resultObj.getString("resultCode");
                if (resultCode.equals("0000"))
                {
                    AppDataLogger.writeEndLog("1007 获取全局唯一码成功");
                    // randomNumber is kept in a field so the 1008 body built next can send it as
                    // rdn; each requestPayment call fetches a new one.
                    activity.randomNumber = resultObj.getString("randomNumber");

                    //-------------------------------------------------------------------------------- 支付请求
                    AppDataLogger.writeStartLog("1008 开始支付请求");
                    JSONObject payObject = new JSONObject();
                    byte[] payBytes;
                    try
                    {
                        // The 1008 body uses short keys filled from fields: sid is the fixed "2",
                        // cph userCellphone, pid productId, pri goodPrice, amt goodCount, mon
                        // goodAmount, cid channelId, aid appId, avs the versionCode, rdn the fresh
                        // randomNumber and afp a new getAppFingerprint value.
                        int version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                        payObject.put("sid", "2");
                        payObject.put("cph", userCellphone);
                        payObject.put("pid", activity.productId);
                        payObject.put("pri", activity.goodPrice);
                        payObject.put("amt", activity.goodCount);
                        payObject.put("mon", activity.goodAmount);
                        payObject.put("cid", activity.channelId);
                        payObject.put("aid", activity.appId);
                        payObject.put("avs", version + "");
                        payObject.put("rdn", activity.randomNumber);
                        payObject.put("afp", activity.getAppFingerprint());
                        payBytes = RsaUtil.encryptByPublicKey(payObject.toString().getBytes(),
                              "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAi/B5xv8Fw6qKXgzKs2onO3hf19+Ytn7YbwYT6J3Wk05gH2ojmQcj9RgK96rtSMCvupdrE5vUz914FRcXPUQXjOaCITJTtHrdKtdjCPetSe/wryBtHlrw79yZ3QBW09aocdNQgspWV/IWdcp65EQtEtpdtosyGGH8ozm3pMY6TnuvPS8C/gfkhYLRpjgutp7o8sVv8YcFrZc8wW2o+MV0N+2LvwrHnIo+HfP8NYfE3tHEvyWE/4xzdCjMknDwkljeQP0zpzDMnniBkg7mZ86/Xj/6vrv+j3tsKHSQIkizYUXx5gCbM56Co4uCP3OW4xE5FCOrHp4gT+dxf7rzUuSY0wIDAQAB");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppDataLogger.writeEndLog("1008 支付请求失败");
                        // Failures while building or signing the 1008 body post 5 with no obj,
                        // unlike the 1007 failures, which carry a text.
                        activity.messageHandler.sendEmptyMessage(5);
                        return;
                    } catch (Exception e) {
                        AppDataLogger.writeEndLog("1008 支付请求失败");
                        e.printStackTrace();
                        activity.messageHandler.sendEmptyMessage(5);
                        return;
                    }
                    String paySignature;
                    try
                    {
                        paySignature = RsaUtil.sign(payObject.toString().getBytes(), privateKey);
                    } catch (Exception e) {
                        e.printStackTrace();
                        activity.messageHandler.sendEmptyMessage(5);
                        return;
                    }
                    Map data;
                    // The fifth SendHttpPost argument is Base64 of developerPayId, or Base64 of
                    // the four-letter text null when it is null or empty, so this field is never
                    // empty.
                    if (activity.developerPayId != null && !"".equals(activity.developerPayId)) {
                        data = NetworkClient.SendHttpPost(PAYMENT_URL, "1008",
                              new String(Base64Codec2.encode(payBytes)), paySignature,
                              new String(Base64Codec2.encode(activity.developerPayId.getBytes())), accessToken);
                    } else {
                        data = NetworkClient.SendHttpPost(PAYMENT_URL, "1008",
                              new String(Base64Codec2.encode(payBytes)), paySignature,
                              new String(Base64Codec2.encode("null".getBytes())), accessToken);
                    }
                    // rsponseCode 0001 is taken as a network failure: the body is not parsed and 5
                    // is posted with a fixed network message.
                    if ("0001".equals(data.get("rsponseCode"))) {
                        Message message = new Message();
                        message.what = 5;
                        message.obj = "网络异常，请稍候。";
                        activity.messageHandler.sendMessage(message);
                    } else {
                        String payReturnStr = (String) data.get("rsponseStr");
                        JSONTokener payTokener = new JSONTokener(payReturnStr);
                        try
                        {
                            JSONObject payJsonObj = (JSONObject) payTokener.nextValue();
                            // serverSignature is overwritten with the 1008 signature, so the value
                            // returned on success belongs to returnJson.
                            activity.serverSignature = payJsonObj.getString("signature");
                            byte[] payOutbuf = RsaUtil.decryptByPrivateKey(Base64Codec2.decode(payJsonObj.getString("data")), privateKey);
                            if (RsaUtil.verify(payOutbuf,
                                  "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAi/B5xv8Fw6qKXgzKs2onO3hf19+Ytn7YbwYT6J3Wk05gH2ojmQcj9RgK96rtSMCvupdrE5vUz914FRcXPUQXjOaCITJTtHrdKtdjCPetSe/wryBtHlrw79yZ3QBW09aocdNQgspWV/IWdcp65EQtEtpdtosyGGH8ozm3pMY6TnuvPS8C/gfkhYLRpjgutp7o8sVv8YcFrZc8wW2o+MV0N+2LvwrHnIo+HfP8NYfE3tHEvyWE/4xzdCjMknDwkljeQP0zpzDMnniBkg7mZ86/Xj/6vrv+j3tsKHSQIkizYUXx5gCbM56Co4uCP3OW4xE5FCOrHp4gT+dxf7rzUuSY0wIDAQAB",
                                  activity.serverSignature))
                            {
                                // returnJson keeps the decrypted, verified 1008 reply text;
                                // onActivityResult for request 2000 returns it to the caller with
                                // serverSignature.
                                activity.returnJson = new String(payOutbuf);
                                JSONObject payResultObj = (JSONObject) new JSONTokener(activity.returnJson).nextValue();
                                String payResultCode = payResultObj.getString("resultCode");
                                // 0000 posts 4 after writing the final log entry; 1101 posts 21;
                                // any other code posts 5 with the code and the reply's
                                // resultDescription.
                                if (payResultCode.equals("0000")) {
                                    AppDataLogger.writeEndLog("1008 支付请求成功");
                                    AppDataLogger.writeAllEndLog();
                                    activity.messageHandler.sendEmptyMessage(4);
                                } else if (payResultCode.equals("1101")) {
                                    activity.messageHandler.sendEmptyMessage(21);
                                } else {
                                    AppDataLogger.writeEndLog("1008 支付请求失败");
                                    String contentString = "错误代码：" + payResultCode + ","
                                          + payResultObj.getString("resultDescription");
                                    Message message = new Message();
                                    message.what = 5;
                                    message.obj = contentString;
                                    activity.messageHandler.sendMessage(message);
                                }
                            } else {
                                AppDataLogger.writeEndLog("1008 支付请求失败");
                                Message message = new Message();
                                message.what = 5;
                                message.obj = "支付失败，验签失败";
                                activity.messageHandler.sendMessage(message);
                            }
                        } catch (JSONException e) {
                            AppDataLogger.writeEndLog("1008 支付请求失败");
                            e.printStackTrace();
                            String contentString = "支付失败，" + activity.getResources()
                                  .getString(ResourceUtil.GetResourceId(activity, "unicom_check_device_net", "string"));
                            Message message = new Message();
                            message.what = 5;
                            message.obj = contentString;
                            activity.messageHandler.sendMessage(message);
                        } catch (UnsupportedEncodingException e) {
                            AppDataLogger.writeEndLog("1008 支付请求失败");
                            e.printStackTrace();
                            activity.messageHandler.sendEmptyMessage(5);
                        } catch (Exception e) {
                            AppDataLogger.writeEndLog("1008 支付请求失败");
                            e.printStackTrace();
                            activity.messageHandler.sendEmptyMessage(5);
                        }
                    }
                } else if (resultCode.equals("1010")) {
                    // 1010 from 1007 posts 21 as the enrollment steps do; other codes post 5 with
                    // the code and its getErrorStr text.
                    activity.messageHandler.sendEmptyMessage(21);
                } else {
                    AppDataLogger.writeEndLog("1007 获取全局唯一码失败");
                    String contentString = "错误代码：" + resultCode + "\n" + "错误信息："
                          + ResourceUtil.getErrorStr(resultCode);
                    Message message = new Message();
                    message.what = 5;
                    message.obj = contentString;
                    activity.messageHandler.sendMessage(message);
                }
            } else {
                AppDataLogger.writeEndLog("1007 获取全局唯一码失败");
                Message message = new Message();
                message.what = 5;
                message.obj = "支付失败，验签失败";
                activity.messageHandler.sendMessage(message);
            }
        } catch (JSONException e) {
            AppDataLogger.writeEndLog("1007 获取全局唯一码失败");
            e.printStackTrace();
            String contentString = "支付失败，"
                  + activity.getResources().getString(ResourceUtil.GetResourceId(activity, "unicom_check_device_net", "string"));
            Message message = new Message();
            message.what = 5;
            message.obj = contentString;
            activity.messageHandler.sendMessage(message);
        } catch (UnsupportedEncodingException e) {
            AppDataLogger.writeEndLog("1007 获取全局唯一码失败");
            e.printStackTrace();
            Message message = new Message();
            message.what = 5;
            message.obj = activity.getResources().getString(ResourceUtil.GetResourceId(activity, "unicom_pay_faild", "string"));
            activity.messageHandler.sendMessage(message);
        } catch (Exception e) {
            AppDataLogger.writeEndLog("1007 获取全局唯一码失败");
            e.printStackTrace();
            Message message = new Message();
            message.what = 5;
            message.obj = activity.getResources().getString(ResourceUtil.GetResourceId(activity, "unicom_pay_faild", "string"));
            activity.messageHandler.sendMessage(message);
        }
    }

    /**
     * 注册发送结果广播并发送验证短信
     */
    static void sendVerificationSms(UnicomWoOpenPaymentMainActivity activity, String content)
    {
        // Registers a new SmsSendReceiver for SMS_SEND_ACTION, sends "12" followed by content to
        // the fixed number with sent and delivery PendingIntents, clears smsSent and starts
        // SmsWaitTask on a new thread. The receiver is unregistered in onDestroy, or earlier by a
        // request 3000 reply that is not RESULT_FAILED. Sending a text needs the SEND_SMS
        // permission.
        activity.smsReceiver = new SmsSendReceiver(activity);
        IntentFilter filter = new IntentFilter(SMS_SEND_ACTION);
        // Priority 1000 places this receiver early among receivers of the same broadcast.
        filter.setPriority(1000);
        activity.registerReceiver(activity.smsReceiver, filter);
        // PendingIntent.getBroadcast with request code 0 and flags 0 returns the existing
        // PendingIntent when one for the same action already exists, so repeated sends share them.
        PendingIntent sentIntent = PendingIntent.getBroadcast(activity, 0, new Intent(SMS_SEND_ACTION), 0);
        PendingIntent deliveryIntent = PendingIntent.getBroadcast(activity, 0, new Intent(SMS_DELIVERY_ACTION), 0);
        // The body is the prefix "12" followed by content; content X is sent as 12X.
        SmsManager.getDefault().sendTextMessage("1060000000000", null, "12" + content, sentIntent, deliveryIntent);
        // smsSent is cleared after sendTextMessage returns and before the waiting thread starts,
        // so that thread begins with the flag false.
        activity.smsSent = false;
        new Thread(new SmsWaitTask(activity)).start();
    }

    static AlertDialog getPromptDialog(UnicomWoOpenPaymentMainActivity activity)
    {
        return null;
    }

    /**
     * 生成密钥串
     */
    public void getSecreKey() 
    {
       // Generates a 2048-bit RSA pair only when the static privateKey is empty, then posts 12
       // with no obj; when a key is already loaded from sign.wo or kept from an earlier instance,
       // it does nothing and posts nothing. On an exception it retries once: the first failure
       // raises keyRetryCount from 0 to 1 and calls itself, the second raises it to 2 and posts 3
       // with a local error text, after which authenticateUser returns early.
       try{
            if ("".equals(privateKey)) {
               AppDataLogger.writeStartLog("开始生成密钥对");
               Map getKeyMap = RsaUtil.initKey(2048);
               privateKey = RsaUtil.getPrivateKey(getKeyMap);     
               publicKey = RsaUtil.getPublicKey(getKeyMap);       
               AppDataLogger.writeEndLog("生成密钥对完成");
               messageHandler.sendEmptyMessage(12);
           }
        } catch (Exception e) {
            e.printStackTrace();
            //尝试生成两次，如果第一次生成失败，再次尝试
            keyRetryCount ++ ;
            if (keyRetryCount <= 1) {
                getSecreKey();
            } else {
                Message message = new Message();
                message.what = 3;
                message.obj = "本地异常：临时数据生成失败";
                messageHandler.sendMessage(message);
            }
        }
    }

    /**
     * 清除本地保存的号码和私钥（sign.wo），下次需要重新首次开通
     */
    void clearPrivateKeyFile(int mode)
    {
        // Writes an empty record in the sign.wo layout (false, the same double, an empty string),
        // which onCreate reads as having no saved enrollment and answers with message 14. Pass 0
        // (Context.MODE_PRIVATE) to replace the file; with Context.MODE_APPEND the old record
        // stays first and is still the one read. The static privateKey and userCellphone in memory
        // are left as they are.
        try {
            FileOutputStream openFileOutput = openFileOutput("sign.wo", mode);
            DataOutputStream out = new DataOutputStream(openFileOutput);
            // Only the string is tested by onCreate; the false and the double keep the byte layout
            // the reader expects.
            out.writeBoolean(false);
            out.writeDouble(12.567D);
            out.writeUTF("");
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every outcome is returned with setResult code 1000; the caller tells them apart by the extra
     * result, 0 for success and 1 for failure, with errorstr as text. Request 2000 is a success
     * and also returns returnJson and serverSignature, 4000 is a failure, and 3000 depends on the
     * sub-screen's own result extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2000) {
            //支付成功
            Intent mIntent = new Intent();
            mIntent.putExtra("result", 0);
            mIntent.putExtra("errorstr", getResources().getString(ResourceUtil.GetResourceId(this, "unicom_pay_success", "string")));
            Bundle bundle = new Bundle();
            bundle.putString("returnJson", returnJson);
            bundle.putString("serverSignature", serverSignature);
            mIntent.putExtras(bundle);
            this.setResult(1000, mIntent);
            finish();
        } else if (requestCode == 3000){
            int resultInt = data.getIntExtra("result", RESULT_FAILED);
            // RESULT_FAILED (2), or no result extra at all, ends the purchase as failed.
            if (resultInt == RESULT_FAILED ) {
                //支付计费失败
                Intent mIntent = new Intent();
                mIntent.putExtra("result", 1);
                mIntent.putExtra("errorstr", getResources().getString(ResourceUtil.GetResourceId(this, "unicom_pay_faild", "string")));
                this.setResult(1000, mIntent);
                finish();
            } else {
                // Any other result keeps the screen open: the SMS receiver is unregistered and
                // canPay goes back to true so pay can be pressed again.
                if (smsReceiver != null) {
                    try{
                        unregisterReceiver(smsReceiver);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
                canPay = true;
            }
        } else if (requestCode == 4000) {
            // progressDialog is dismissed before finishing; it exists only when onCreate got past
            // its checks.
            progressDialog.dismiss();
            Intent mIntent = new Intent();
            mIntent.putExtra("result", 1);
            mIntent.putExtra("errorstr", getResources().getString(ResourceUtil.GetResourceId(this, "unicom_pay_faild", "string")));
            this.setResult(1000, mIntent);
            finish();
        }
    } 

    /**
     * Builds the layout for the orientation at creation time, reads the purchase extras, then
     * checks in order: channel meta-data, SIM operator, network, and amount equals count times
     * price. A failed check posts 3 or shows an exit dialog and skips the rest, so progressDialog
     * and the pay listener are not set. After the checks it reads sign.wo to choose between
     * restoring a saved enrollment and posting 14 for a new one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, which comes after the layout
        // is built, or the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int configuration = this.getResources().getConfiguration().orientation;
        rootLayout = new LinearLayout(this);
        rootLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
        rootLayout.setBackgroundColor(Color.parseColor("#ecedee"));
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        // The landscape branch builds the same rows and view fields as buildPortraitLayout but
        // with a 20dp-high title icon, 17sp title text, a white strip with the unicom_ltlogo_b
        // image in place of the banner, and a red divider.
        if (configuration==Configuration.ORIENTATION_LANDSCAPE) 
        {
            /********************************支持横屏的布局****************************************/
            RelativeLayout payTitleLayout = new RelativeLayout(this);
            payTitleLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
            payTitleLayout.setBackgroundColor(Color.parseColor("#1c222d"));
            payTitleLayout.setPadding(DensityUtil.dipToPx(this, 20),DensityUtil.dipToPx(this, 5),DensityUtil.dipToPx(this, 10),DensityUtil.dipToPx(this, 5));
            ImageView cancelPayment = new ImageView(this);
            RelativeLayout.LayoutParams cancelPaymentParams = new RelativeLayout.LayoutParams(DensityUtil.dipToPx(this, 16),DensityUtil.dipToPx(this, 30));
            cancelPaymentParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            cancelPaymentParams.addRule(RelativeLayout.CENTER_VERTICAL);
            cancelPayment.setLayoutParams(cancelPaymentParams);
            cancelPayment.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_back_button", "drawable"));
            cancelPayment.setOnClickListener(new NoPaymentReturnButtonListener(this));
            payTitleLayout.addView(cancelPayment);

            LinearLayout payTitle = new LinearLayout(this);
            RelativeLayout.LayoutParams payTitleParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
            payTitleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            payTitle.setLayoutParams(payTitleParams);
            payTitle.setGravity(Gravity.CENTER);
            ImageView payTitleImage = new ImageView(this);
            payTitleImage.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dipToPx(this, 50),DensityUtil.dipToPx(this, 20)));
            payTitleImage.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_icon", "drawable"));
            payTitle.addView(payTitleImage);
            TextView payTitleView = new TextView(this);
            LinearLayout.LayoutParams payTitleViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            payTitleViewParams.setMargins(DensityUtil.dipToPx(this, 5),0,0,0);
            payTitleView.setLayoutParams(payTitleViewParams);
            payTitleView.setText(ResourceUtil.GetResourceId(this, "unicom_mobile_calls_pay", "string"));
            payTitleView.setTextColor(Color.WHITE);
            payTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            payTitle.addView(payTitleView);
            payTitleLayout.addView(payTitle);

            rootLayout.addView(payTitleLayout);

            LinearLayout payTitleImageLayout = new LinearLayout(this);
            payTitleImageLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
            payTitleImageLayout.setBackgroundColor(Color.WHITE);
            payTitleImageLayout.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            payTitleImageLayout.setPadding(DensityUtil.dipToPx(this, 20),DensityUtil.dipToPx(this, 10),0,DensityUtil.dipToPx(this, 10));
            ImageView payTitleImageView = new ImageView(this);
            payTitleImageView.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dipToPx(this, 190),DensityUtil.dipToPx(this, 35)));
            payTitleImageView.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_ltlogo_b", "drawable"));
            payTitleImageLayout.addView(payTitleImageView);
            rootLayout.addView(payTitleImageLayout);

            //分线
            ImageView line = new ImageView(this);
            // The divider height 5 is in raw pixels, not passed through dipToPx.
            line.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,5));
            line.setBackgroundColor(Color.RED);
            rootLayout.addView(line);

            ScrollView payDetailsLayout = new ScrollView(this);
            payDetailsLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
            LinearLayout payDetails = new LinearLayout(this);
            // As in portrait, FrameLayout.LayoutParams because the parent is a ScrollView.
            payDetails.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
            payDetails.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            payDetails.setOrientation(LinearLayout.VERTICAL);
            payDetails.setPadding(DensityUtil.dipToPx(this, 10),DensityUtil.dipToPx(this, 10),DensityUtil.dipToPx(this, 10),DensityUtil.dipToPx(this, 5));
            //用户手机号码
            LinearLayout payPhoneNumberLayout = new LinearLayout(this);
            payPhoneNumberLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
            payPhoneNumberLayout.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_shape", "drawable"));
            payPhoneNumberLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            ImageView payPhoneNumberImageView = new ImageView(this);
            payPhoneNumberImageView.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dipToPx(this, 15),DensityUtil.dipToPx(this, 15)));
            payPhoneNumberImageView.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_profile", "drawable"));
            payPhoneNumberLayout.addView(payPhoneNumberImageView);
            TextView payPhoneNumberViewTitle = new TextView(this);
            LinearLayout.LayoutParams payPhoneNumberParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            payPhoneNumberParams.setMargins(DensityUtil.dipToPx(this, 5),0,0,0);
            payPhoneNumberViewTitle.setLayoutParams(payPhoneNumberParams);
            payPhoneNumberViewTitle.setText(ResourceUtil.GetResourceId(this, "unicom_userphone_title", "string"));
            payPhoneNumberViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            payPhoneNumberViewTitle.setTextColor(Color.parseColor("#666666"));
            payPhoneNumberLayout.addView(payPhoneNumberViewTitle);
            userPhoneView = new TextView(this);
            userPhoneView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
            userPhoneView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            userPhoneView.setTextColor(Color.BLACK);
            userPhoneView.setGravity(Gravity.RIGHT);
            payPhoneNumberLayout.addView(userPhoneView);
            payDetails.addView(payPhoneNumberLayout);

            //游戏名称
            LinearLayout payGameNameLayout = new LinearLayout(this);
            LinearLayout.LayoutParams payGameNameParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
            payGameNameParams.setMargins(0,DensityUtil.dipToPx(this, 10),0,0);
            payGameNameLayout.setLayoutParams(payGameNameParams);
            payGameNameLayout.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_shape_top", "drawable"));
            TextView payGameNameTile = new TextView(this);
            payGameNameTile.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
            payGameNameTile.setText(ResourceUtil.GetResourceId(this, "unicom_gamename_title", "string"));
            payGameNameTile.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            payGameNameTile.setTextColor(Color.parseColor("#666666"));
            payGameNameLayout.addView(payGameNameTile);
            gameNameView = new TextView(this);
            gameNameView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
            gameNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            gameNameView.setTextColor(Color.BLACK);
            gameNameView.setGravity(Gravity.RIGHT);
            payGameNameLayout.addView(gameNameView);
            payDetails.addView(payGameNameLayout);

            //游戏开发商
            LinearLayout payCompanyLayout = new LinearLayout(this);
            LinearLayout.LayoutParams payCompanyParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
            payCompanyParams.setMargins(0,-2,0,0);
            payCompanyLayout.setLayoutParams(payCompanyParams);
            payCompanyLayout.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_shape_center", "drawable"));
            TextView payCompanyTitle = new TextView(this);
            payCompanyTitle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
            payCompanyTitle.setText(ResourceUtil.GetResourceId(this, "unicom_company_title", "string"));
            payCompanyTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            payCompanyTitle.setTextColor(Color.parseColor("#666666"));
            payCompanyLayout.addView(payCompanyTitle);
            companyView = new TextView(this);
            companyView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
            companyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            companyView.setTextColor(Color.BLACK);
            companyView.setGravity(Gravity.RIGHT);
            payCompanyLayout.addView(companyView);
            payDetails.addView(payCompanyLayout);

            //计费点
            LinearLayout payProductLayout = new LinearLayout(this);
            LinearLayout.LayoutParams goodPriceParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
            goodPriceParams.setMargins(0,-2,0,0);
            payProductLayout.setLayoutParams(goodPriceParams);
            payProductLayout.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_shape_center", "drawable"));
            TextView payProductTitle = new TextView(this);
            payProductTitle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
            payProductTitle.setText(ResourceUtil.GetResourceId(this, "unicom_product_title", "string"));
            payProductTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            payProductTitle.setTextColor(Color.parseColor("#666666"));
            payProductLayout.addView(payProductTitle);
            productView = new TextView(this);
            productView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
            productView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            productView.setTextColor(Color.BLACK);
            productView.setGravity(Gravity.RIGHT);
            payProductLayout.addView(productView);
            payDetails.addView(payProductLayout);
            //商品单价
            LinearLayout goodPriceLayout = new LinearLayout(this);
            LinearLayout.LayoutParams GoodPriceParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
            GoodPriceParams.setMargins(0,-2,0,0);
            goodPriceLayout.setLayoutParams(GoodPriceParams);
            goodPriceLayout.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_shape_center", "drawable"));
            TextView goodPriceTitle = new TextView(this);
            goodPriceTitle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
            goodPriceTitle.setText(ResourceUtil.GetResourceId(this, "unicom_goodprice_title", "string"));
            goodPriceTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            goodPriceTitle.setTextColor(Color.parseColor("#666666"));
            goodPriceLayout.addView(goodPriceTitle);
            goodPriceView = new TextView(this);
            goodPriceView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
            goodPriceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            goodPriceView.setTextColor(Color.BLACK);
            goodPriceView.setGravity(Gravity.RIGHT);
            goodPriceLayout.addView(goodPriceView);
            payDetails.addView(goodPriceLayout);
            //商品数量
            LinearLayout goodCountLayout = new LinearLayout(this);
            LinearLayout.LayoutParams GoodCountParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
            GoodCountParams.setMargins(0,-2,0,0);
            goodCountLayout.setLayoutParams(GoodCountParams);
            goodCountLayout.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_shape_center", "drawable"));
            TextView goodCountTitle = new TextView(this);
            goodCountTitle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
            goodCountTitle.setText(ResourceUtil.GetResourceId(this, "unicom_goodcount_title", "string"));
            goodCountTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            goodCountTitle.setTextColor(Color.parseColor("#666666"));
            goodCountLayout.addView(goodCountTitle);
            goodCountView = new TextView(this);
            goodCountView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
            goodCountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            goodCountView.setTextColor(Color.BLACK);
            goodCountView.setGravity(Gravity.RIGHT);
            goodCountLayout.addView(goodCountView);
            payDetails.addView(goodCountLayout);
            //支付金额
            LinearLayout payAmountLayout = new LinearLayout(this);
            LinearLayout.LayoutParams PayAmountParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
            PayAmountParams.setMargins(0,DensityUtil.dipToPx(this, 10),0,0);
            payAmountLayout.setLayoutParams(PayAmountParams);
            payAmountLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            payAmountLayout.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_shape", "drawable"));
            ImageView payAmountImageView = new ImageView(this);
            LinearLayout.LayoutParams payAmountImageParams = new LinearLayout.LayoutParams(DensityUtil.dipToPx(this, 15),DensityUtil.dipToPx(this, 15));
            payAmountImageView.setLayoutParams(payAmountImageParams);
            payAmountImageView.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_money_icon", "drawable"));
            payAmountLayout.addView(payAmountImageView);
            TextView payAmountTitle = new TextView(this);
            LinearLayout.LayoutParams payAmountParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            payAmountParams.setMargins(DensityUtil.dipToPx(this, 5),0,0,0);
            payAmountTitle.setLayoutParams(payAmountParams);
            payAmountTitle.setText(ResourceUtil.GetResourceId(this, "unicom_paidamount_title", "string"));
            payAmountTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            payAmountTitle.setTextColor(Color.parseColor("#666666"));
            payAmountLayout.addView(payAmountTitle);
            paidAmountView = new TextView(this);
            paidAmountView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
            paidAmountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            paidAmountView.setTextColor(Color.parseColor("#ff6600"));
            paidAmountView.setGravity(Gravity.RIGHT);
            payAmountLayout.addView(paidAmountView);
            payDetails.addView(payAmountLayout);
            //开发商客服电话号码
            LinearLayout developerPhoneNumLayout = new LinearLayout(this);
            LinearLayout.LayoutParams developerPhoneNumParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
            developerPhoneNumParams.setMargins(0,DensityUtil.dipToPx(this, 10),0,0);
            developerPhoneNumLayout.setLayoutParams(developerPhoneNumParams);
            developerPhoneNumLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            developerPhoneNumLayout.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_shape", "drawable"));
            ImageView developerPhoneNumImage = new ImageView(this);
            LinearLayout.LayoutParams developerPhoneNumImageParams = new LinearLayout.LayoutParams(DensityUtil.dipToPx(this, 15),DensityUtil.dipToPx(this, 15));
            developerPhoneNumImage.setLayoutParams(developerPhoneNumImageParams);
            developerPhoneNumImage.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_phone_icon", "drawable"));
            developerPhoneNumLayout.addView(developerPhoneNumImage);
            TextView developerPhoneNumTitle = new TextView(this);
            LinearLayout.LayoutParams developerPhoneNumTitleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            developerPhoneNumTitleParams.setMargins(DensityUtil.dipToPx(this, 5),0,0,0);
            developerPhoneNumTitle.setLayoutParams(developerPhoneNumTitleParams);
            developerPhoneNumTitle.setText(ResourceUtil.GetResourceId(this, "unicom_developers_service_phonenum", "string"));
            developerPhoneNumTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            developerPhoneNumTitle.setTextColor(Color.parseColor("#666666"));

            developerPhoneNumLayout.addView(developerPhoneNumTitle);
            developerPhoneView = new TextView(this);
            developerPhoneView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
            developerPhoneView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            developerPhoneView.setTextColor(Color.BLACK);
            developerPhoneView.setGravity(Gravity.RIGHT);
            developerPhoneNumLayout.addView(developerPhoneView);
            payDetails.addView(developerPhoneNumLayout);

            //客服电话号码
            LinearLayout servicePhoneNumLayout = new LinearLayout(this);
            // As in portrait, the service row shares the developer row's params objects, so a
            // change to one moves both.
            servicePhoneNumLayout.setLayoutParams(developerPhoneNumParams);
            servicePhoneNumLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            servicePhoneNumLayout.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_shape", "drawable"));
            ImageView servicePhoneNumImage = new ImageView(this);
            LinearLayout.LayoutParams servicePhoneNumImageParams = new LinearLayout.LayoutParams(DensityUtil.dipToPx(this, 15),DensityUtil.dipToPx(this, 15));
            servicePhoneNumImage.setLayoutParams(servicePhoneNumImageParams);
            servicePhoneNumImage.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_phone_icon", "drawable"));
            servicePhoneNumLayout.addView(servicePhoneNumImage);
            TextView servicePhoneNumTitle = new TextView(this);
            servicePhoneNumTitle.setLayoutParams(developerPhoneNumTitleParams);
            servicePhoneNumTitle.setText(ResourceUtil.GetResourceId(this, "unicom_service_phonenum", "string"));
            servicePhoneNumTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            servicePhoneNumTitle.setTextColor(Color.parseColor("#666666"));

            servicePhoneNumLayout.addView(servicePhoneNumTitle);
            servicePhoneView = new TextView(this);
            servicePhoneView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
            servicePhoneView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            servicePhoneView.setTextColor(Color.BLACK);
            servicePhoneView.setGravity(Gravity.RIGHT);
            servicePhoneNumLayout.addView(servicePhoneView);
            payDetails.addView(servicePhoneNumLayout);
            //输入框和输提示框
            LinearLayout inputLayout = new LinearLayout(this);
            LinearLayout.LayoutParams inputLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
            inputLayoutParams.setMargins(0,DensityUtil.dipToPx(this, 10),0,0);
            inputLayout.setLayoutParams(inputLayoutParams);
            inputLayout.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_shape", "drawable"));
            inputLayout.setOrientation(LinearLayout.VERTICAL);
            inputLayout.setVisibility(View.GONE);
            codeHintView = new TextView(this);
            codeHintView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
            codeHintView.setTextColor(Color.parseColor("#666666"));
            codeHintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            inputLayout.addView(codeHintView);
            LinearLayout payCodeLayout = new LinearLayout(this);
            payCodeLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
            payCodeLayout.setVisibility(View.GONE);
            TextView payCodeHintView = new TextView(this);
            payCodeHintView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
            payCodeHintView.setText(ResourceUtil.GetResourceId(this, "unicom_please_enter_verificationcode", "string"));
            payCodeHintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            payCodeHintView.setTextColor(Color.parseColor("#666666"));
            payCodeHintView.setVisibility(View.GONE);
            payCodeLayout.addView(payCodeHintView);
            codeInput = new EditText(this);
            codeInput.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dipToPx(this, 100),LayoutParams.WRAP_CONTENT));
            codeInput.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_shape", "drawable"));
            codeInput.setVisibility(View.GONE);
            payCodeLayout.addView(codeInput);
            inputLayout.addView(payCodeLayout);
            payDetails.addView(inputLayout);
            //确认按钮
            payButton = new Button(this);
            LinearLayout.LayoutParams payButtonParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,DensityUtil.dipToPx(this, 50));
            payButtonParams.setMargins(0,DensityUtil.dipToPx(this, 10), 0, 0);
            payButton.setLayoutParams(payButtonParams);
            payButton.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_payment_button", "drawable"));
            payButton.setText(ResourceUtil.GetResourceId(this, "unicom_confirm_purchase", "string"));
            payButton.setTextColor(Color.WHITE);
            payButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
            payDetails.addView(payButton);
            payDetailsLayout.addView(payDetails);

            rootLayout.addView(payDetailsLayout);
        } else {
            // Portrait and every orientation other than landscape use buildPortraitLayout.
            buildPortraitLayout();
        }
        // setContentView attaches whichever layout was built; the view fields point at live views
        // from here on.
        this.setContentView(rootLayout);

        //-----------------------------------------------------支付入口##############
        //日志重新置0
        AppDataLogger.firstStartTime = 0;
        //获取全局参数
        launchExtras = this.getIntent().getExtras();

        //申请的appId
        appId = launchExtras.getString("appid");

        //计费点id
        productId = launchExtras.getString("goodid");

        //显示单价
        goodPrice = launchExtras.getString("goodprice");

        //显示数量
        goodCount = launchExtras.getString("goodcount");

        //显示支付金额
        goodAmount = launchExtras.getString("goodamount");

        //开发商支付流水号
        developerPayId = launchExtras.getString("devloperpayid");

        // accessToken is static and replaced on every launch; null becomes "" because every
        // SendHttpPost call passes it along.
        accessToken = launchExtras.getString("access_token");
        if (accessToken == null) {
             accessToken = "";
        } 

        //-------------------------------------1.渠道号判定
        channelId = getChannelId();
        // getChannelId returns 0 on any read failure; exitDialog is shown and the rest of onCreate
        // is skipped, so payButton gets no listener.
        if (channelId == 0) {
            DialogUtil.exitDialog(this, getResources().getString(ResourceUtil.GetResourceId(this, "unicom_wrong_channelid", "string")), null, 1);
            return;
        }
        
        //--------------------------------------2.判断SIM卡运营商
        String getProvidersName = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getSimOperator();
        // getSimOperator returns the SIM's MCC+MNC digits, or an empty string when they are
        // unavailable. Only null, 46001 and 46006 pass; anything else, the empty string included,
        // posts 3 with unicom_wrong_payment_number.
        if (getProvidersName == null || "46001".equals(getProvidersName) || "46006".equals(getProvidersName)){

        } else {
            Message message = new Message();
            message.what = 3;
            message.obj = getResources().getString(ResourceUtil.GetResourceId(this, "unicom_wrong_payment_number", "string"));
            messageHandler.sendMessage(message);
            return;
        }

       //--------------------------------------3.网络判定，有网络的情况下才可以进行其他操作
       AppDataLogger.writeStartLog("网络状态是否可用");
       //网络是否链接
       boolean flag = PhoneUtil.isConnectingToInternet(this);
       // Without a connection only message 3 is posted; the rest of setup sits in the else branch,
       // so progressDialog stays null and payButton has no listener.
       if (!flag){
           Message message = new Message();
           message.what = 3;
           message.obj = getResources().getString(ResourceUtil.GetResourceId(this, "unicom_nonet", "string"));
           messageHandler.sendMessage(message);
           AppDataLogger.writeEndLog("判断网络状态不可用");
      } else {
           AppDataLogger.writeEndLog("判断网络状态可用");
		   
           //-----------------------------------4.验证商品的总金额是否等于单价乘以个数
           try{
               // Float.valueOf and Integer.valueOf parse the extras; goodcount must be a whole
               // number, so 2.0 is rejected with unicom_parameter_wrong, as is any text that is
               // not a number.
               float pricef = Float.valueOf(goodAmount);
               int counti = Integer.valueOf(goodCount);
               float priceU = Float.valueOf(goodPrice);
               // The comparison is exact float equality: goodprice 0.5, goodcount 2 and goodamount
               // 1 give 2 × 0.5 = 1.0 and pass; goodprice 1, goodcount 3 and goodamount 2.99 give
               // 3.0, fail, and post 3 with unicom_paymoney_wrong.
               if ((counti * priceU) != pricef){
                    Message message = new Message();
                    message.what = 3;
                    message.obj = getResources().getString(ResourceUtil.GetResourceId(this, "unicom_paymoney_wrong", "string"));
                    messageHandler.sendMessage(message);
                    return;
               }
          } catch (NumberFormatException e) {
             e.printStackTrace();
             Message message = new Message();
             message.what = 3;
             message.obj = getResources().getString(ResourceUtil.GetResourceId(this, "unicom_parameter_wrong", "string"));
             messageHandler.sendMessage(message);
             return;
          }

          //验证码输入限制
          codeInput.setKeyListener(new CodeInputKeyListener(this));
          //时间
          calendar = Calendar.getInstance();
          currentYear = calendar.get(Calendar.YEAR); 
          currentMonth = calendar.get(Calendar.MONTH); 
    
          String currentYearString = String.valueOf(currentYear);
          String currentMonthString = String.valueOf(currentMonth);
          String checksString = new StringBuilder(String.valueOf(currentYearString)).append(currentMonthString).toString();

          // progressDialog is created here, before the sign.wo check, because the restore path
          // shows it as a wait dialog.
          progressDialog = new ProgressDialog(this);
          // The pay listener is attached only after every check has passed, just before the
          // saved-enrollment test.
          payButton.setOnClickListener(new PayClickListener(this));
          //-----------------------------------判断是否需要首次开通
          AppDataLogger.writeStartLog("判断是否需要首次开通");
          FileInputStream openFileInput;
          try{
                // Reads sign.wo in the order it was written: boolean, double, string; the boolean
                // and double are read only to reach the string. A missing file raises
                // FileNotFoundException and a short one EOFException, an IOException, and both
                // lead to message 14.
                openFileInput = openFileInput("sign.wo");
                DataInputStream in = new DataInputStream(openFileInput);
                boolean readBoolean = in.readBoolean();
                double readDouble = in.readDouble();
                String readUTF = in.readUTF();
                // An empty string, as clearPrivateKeyFile writes, means no enrollment is saved.
                if (null == readUTF || "".equals(readUTF)){
                    AppDataLogger.writeEndLog("需要首次验证");
                    messageHandler.sendEmptyMessage(14);
                } else {
                    String[] undecryptArr = readUTF.split("&");
                    int arrLength = undecryptArr.length;
                    if (arrLength != 3){
                        AppDataLogger.writeEndLog("需要首次验证");
                        messageHandler.sendEmptyMessage(14);
                    } else {
                        String nowImsi = undecryptArr[2];
                        String subscriberId = PhoneUtil.getSubscriberId(this);
                        // The saved IMSI must be 15 characters and equal the current SIM's
                        // subscriber id, so a swapped SIM triggers enrollment again.
                        if (null == nowImsi || nowImsi.length() != 15 || !nowImsi.equals(subscriberId)){
                            AppDataLogger.writeEndLog("需要首次验证");
                            messageHandler.sendEmptyMessage(14);
                         } else {
                       	   AppDataLogger.writeEndLog("不需要首次验证");
                           // Restores the static cellphone and private key; publicKey is not part
                           // of the record and keeps whatever value it had.
                           userCellphone = undecryptArr[0];
                           privateKey = undecryptArr[1];
                           // The wait dialog is shown only when the activity is not finishing and
                           // the dialog is not already up; productInfoTask then runs on its own
                           // thread.
                           if (!isFinishing() && !progressDialog.isShowing())
                           {
                              DialogUtil.startWaitDialog(getResources().getString(ResourceUtil.GetResourceId(this, "unicom_getproductmessage", "string")), progressDialog, this);
                           }
                            //获取商品信息
                           new Thread(productInfoTask).start();
                        }
                   }
                }
        } catch (FileNotFoundException e3) {
              // A missing sign.wo is the normal first-run case and leads to enrollment through
              // message 14.
              e3.printStackTrace();
              AppDataLogger.writeEndLog("需要首次验证");
              messageHandler.sendEmptyMessage(14);
        } catch (IOException e) {
              e.printStackTrace();
              AppDataLogger.writeEndLog("需要首次验证");
              messageHandler.sendEmptyMessage(14);
       }
    }
}

    //-----------------------------------------------------支付退出##############
    @Override
    protected void onDestroy()
    {    
        // The receiver may already have been unregistered by the request 3000 path;
        // unregisterReceiver then throws IllegalArgumentException, which is caught and printed.
        super.onDestroy();
        if (smsReceiver != null) {
             try{
                  unregisterReceiver(smsReceiver);
             } catch (Exception e){
                  e.printStackTrace();
            }
        }  
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back ends the purchase as failed, with result 1, the unicom_no_payment_return text and
        // setResult 1000, and returns true so the default back handling does not run; other keys
        // go to the superclass.
        boolean catchEvent = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            //失败返回
            Intent mIntent = new Intent();
            mIntent.putExtra("result", 1);
            mIntent.putExtra("errorstr", getResources().getString(ResourceUtil.GetResourceId(this, "unicom_no_payment_return", "string")));
            this.setResult(1000, mIntent);
            this.finish();
        } else {
            catchEvent = super.onKeyDown(keyCode, event);
        }

        return catchEvent;
    }

    /**
     * 网络重试对话框
     */
    public void showHttpAgainDialog()
	{
        // Shows a retry dialog: AuthConfirmDialogListener handles the retry button and
        // DialogNoPaymentReturnListener the back button. Neither an outside touch nor the back key
        // closes it, so one of the two buttons must be pressed. It is not shown when the activity
        // is finishing, because showing a dialog on a finishing activity can fail.
        AlertDialog.Builder httpAgainDialog = new AlertDialog.Builder(this);
        httpAgainDialog.setTitle(ResourceUtil.GetResourceId(this, "unicom_prompt", "string"));

        httpAgainDialog.setMessage(ResourceUtil.GetResourceId(this, "unicom_netagain", "string"));
        httpAgainDialog.setPositiveButton(ResourceUtil.GetResourceId(this, "unicom_again", "string"),
           new AuthConfirmDialogListener(this));
        httpAgainDialog.setNegativeButton(ResourceUtil.GetResourceId(this, "unicom_back", "string"),
           new DialogNoPaymentReturnListener(this));
        AlertDialog authenticationAlertDialog = httpAgainDialog.create();

        authenticationAlertDialog.setCanceledOnTouchOutside(false);
        authenticationAlertDialog.setCancelable(false);
        if (!UnicomWoOpenPaymentMainActivity.this.isFinishing()) {
            authenticationAlertDialog.show();
        }
   
    }
}
