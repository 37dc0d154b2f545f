/*
 * Fetches product details with request code 1011 on a worker thread. The order fields are built
 * into JSON, encrypted with the embedded public key literal and signed with activity.privateKey,
 * and the Base64 ciphertext, signature and accessToken are posted to the payment endpoint. On code
 * 0000, the data is decrypted with privateKey and verified with the same literal, the product
 * fields are copied into the activity, and message 18 displays them. Code 1012 posts 21 to redo
 * key setup; every other failure posts 3 with a text, which ends in an exit dialog.
 */
package com.unicom.woopenoneway;

import android.os.Message;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import unnamed.Base64Codec2;
import unnamed.AppDataLogger;
import unnamed.NetworkClient;
import unnamed.RsaUtil;
import unnamed.ResourceUtil;

//获取商品信息
final class ProductInfoFetchTask implements Runnable {
	private UnicomWoOpenPaymentMainActivity activity = null;
	
	ProductInfoFetchTask(UnicomWoOpenPaymentMainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		AppDataLogger.writeStartLog("1011 获取商品信息");
		byte[] reqBytes = null;
		// Signing serializes this same object again, so the signature covers the same text that
		// was encrypted.
		JSONObject productJson = new JSONObject();
		try {
			productJson.put("appId", activity.appId);
			productJson.put("productId", activity.productId);
			productJson.put("price", activity.goodPrice);
			productJson.put("amount", activity.goodCount);
			productJson.put("money", activity.goodAmount);
			productJson.put("signType", "RSA");
			productJson.put("cellphone", activity.userCellphone);
			reqBytes = RsaUtil.encryptByPublicKey(productJson.toString().getBytes(), "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAi/B5xv8Fw6qKXgzKs2onO3hf19+Ytn7YbwYT6J3Wk05gH2ojmQcj9RgK96rtSMCvupdrE5vUz914FRcXPUQXjOaCITJTtHrdKtdjCPetSe/wryBtHlrw79yZ3QBW09aocdNQgspWV/IWdcp65EQtEtpdtosyGGH8ozm3pMY6TnuvPS8C/gfkhYLRpjgutp7o8sVv8YcFrZc8wW2o+MV0N+2LvwrHnIo+HfP8NYfE3tHEvyWE/4xzdCjMknDwkljeQP0zpzDMnniBkg7mZ86/Xj/6vrv+j3tsKHSQIkizYUXx5gCbM56Co4uCP3OW4xE5FCOrHp4gT+dxf7rzUuSY0wIDAQAB");
		} catch (JSONException e) {
			AppDataLogger.writeEndLog("1011 获取商品信息失败");
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 3;
			msg.obj = activity.getResources().getString(
					ResourceUtil.GetResourceId(activity,
							"unicom_getproductmessage_faild", "string"));
			activity.messageHandler.sendMessage(msg);
			return;
		} catch (Exception e) {
			AppDataLogger.writeEndLog("1011 获取商品信息失败");
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 3;
			msg.obj = activity.getResources().getString(
					ResourceUtil.GetResourceId(activity,
							"unicom_getproductmessage_faild", "string"));
			activity.messageHandler.sendMessage(msg);
			return;
		}
		
		String signStr = "";
		try {
			signStr = RsaUtil.sign(productJson.toString().getBytes(), activity.privateKey);
		} catch (Exception e) {
			AppDataLogger.writeEndLog("1011 获取商品信息失败");
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 3;
			msg.obj = activity.getResources().getString(
					ResourceUtil.GetResourceId(activity,
							"unicom_getproductmessage_faild", "string"));
			activity.messageHandler.sendMessage(msg);
			return;
		}
		
		// The response text is read from the rsponseStr key of the returned map, and that spelling
		// must match what NetworkClient stores.
		String respStr = (String) NetworkClient.SendHttpPost(NetworkClient.WOOPEN_SERVER + "/paySDK/payment.do", "1011", new String(Base64Codec2.encode(reqBytes)), signStr, "", activity.accessToken).get("rsponseStr");
		JSONTokener paramReceiveJsonParser = new JSONTokener(respStr);
		try {
			JSONObject paramReceiveJson = (JSONObject) paramReceiveJsonParser.nextValue();
			String paramReceiveSignature = paramReceiveJson.getString("signature");
			String paramReceiveData = paramReceiveJson.getString("data");
			String paramReceiveCode = paramReceiveJson.getString("code");
			// Only 0000 counts as success. The data field is decoded from Base64, decrypted with
			// activity.privateKey and then checked against the signature field.
			if(paramReceiveCode.equals("0000")) {
                byte[] paramReceiveDataBytes = RsaUtil.decryptByPrivateKey(Base64Codec2.decode(paramReceiveData), activity.privateKey);
                boolean paramReceiveDataVerify = RsaUtil.verify(paramReceiveDataBytes, "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAi/B5xv8Fw6qKXgzKs2onO3hf19+Ytn7YbwYT6J3Wk05gH2ojmQcj9RgK96rtSMCvupdrE5vUz914FRcXPUQXjOaCITJTtHrdKtdjCPetSe/wryBtHlrw79yZ3QBW09aocdNQgspWV/IWdcp65EQtEtpdtosyGGH8ozm3pMY6TnuvPS8C/gfkhYLRpjgutp7o8sVv8YcFrZc8wW2o+MV0N+2LvwrHnIo+HfP8NYfE3tHEvyWE/4xzdCjMknDwkljeQP0zpzDMnniBkg7mZ86/Xj/6vrv+j3tsKHSQIkizYUXx5gCbM56Co4uCP3OW4xE5FCOrHp4gT+dxf7rzUuSY0wIDAQAB", paramReceiveSignature);
                // A failed check posts 3 with the fetch-failed text plus a signature-failure line,
                // and nothing is copied into the activity.
                if(paramReceiveDataVerify) {
					AppDataLogger.writeEndLog("1011 获取商品信息完成");
	                // getString throws JSONException if a field is missing, and that is caught
	                // below. Fields assigned before the missing one keep their new values.
	                JSONObject paramReceiveDataJson = (JSONObject) new JSONTokener(new String(paramReceiveDataBytes)).nextValue();
					activity.userPhone = paramReceiveDataJson.getString("cellphone");
					activity.gameName = paramReceiveDataJson.getString("appName");
					activity.productName = paramReceiveDataJson.getString("productName");
					activity.companyName = paramReceiveDataJson.getString("corpName");
					activity.servicePhone = paramReceiveDataJson.getString("serviceTel");
					activity.serviceHotline = paramReceiveDataJson.getString("serviceTelChinaunicom");
					activity.messageHandler.sendEmptyMessage(18);
                }else{
					AppDataLogger.writeEndLog("1011 获取商品信息失败");
                	Message msg = new Message();
                	msg.what = 3;
                	msg.obj = activity.getResources().getString(ResourceUtil.GetResourceId(activity, "unicom_getproductmessage_faild", "string")) + "\n验签失败";
                	activity.messageHandler.sendMessage(msg);
                }
			} else {
				// 1012 is not logged as a failure; case 21 in the handler retries key setup up to
				// three times.
				if(paramReceiveCode.equals("1012")) {
					activity.messageHandler.sendEmptyMessage(21);
				}else{
					AppDataLogger.writeEndLog("1011 获取商品信息失败");
					// For example, a code of 2001 yields its code line and the text
					// ResourceUtil.getErrorStr returns for it, appended after the fetch-failed
					// text.
					String errorStr = "错误代码：" + paramReceiveCode + "\n错误信息：" + ResourceUtil.getErrorStr(paramReceiveCode);
                	Message msg = new Message();
                	msg.what = 3;
                	msg.obj = activity.getResources().getString(ResourceUtil.GetResourceId(activity, "unicom_getproductmessage_faild", "string")) + "\n" + errorStr;
                	activity.messageHandler.sendMessage(msg);
				}
			}
		} catch (JSONException e) {
			AppDataLogger.writeEndLog("1011 获取商品信息失败");
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 3;
			msg.obj = activity.getResources().getString(
					ResourceUtil.GetResourceId(activity,
							"unicom_getproductmessage_faild", "string"))
					+ "，"
					+ activity.getResources().getString(
							ResourceUtil.GetResourceId(activity,
									"unicom_check_device_net", "string"));
			activity.messageHandler.sendMessage(msg);
		} catch (UnsupportedEncodingException e) {
			AppDataLogger.writeEndLog("1011 获取商品信息失败");
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 3;
			msg.obj = activity.getResources().getString(
					ResourceUtil.GetResourceId(activity,
							"unicom_getproductmessage_faild", "string"));
			activity.messageHandler.sendMessage(msg);
		} catch (Exception e) {
			AppDataLogger.writeEndLog("1011 获取商品信息失败");
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 3;
			msg.obj = activity.getResources().getString(
					ResourceUtil.GetResourceId(activity,
							"unicom_getproductmessage_faild", "string"));
			activity.messageHandler.sendMessage(msg);
		}
	}
}
