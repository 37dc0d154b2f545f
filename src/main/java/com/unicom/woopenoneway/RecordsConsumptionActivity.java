/*
 * Shows a screen that fetches and lists a user's past consumption records. onCreate builds the
 * whole view tree in code, then reads a private file for a phone number, a signing key and a
 * subscriber id. Only when that id matches the device's does it show a wait dialog and start a
 * worker thread running queryRecords. queryRecords encrypts and signs a JSON request, posts it,
 * parses the nested reply into the shared records list and reports back through messageHandler.
 * The handler's codes are 0 to build the list adapter, 1 and 3 to show a toast, and 2 to dismiss
 * the progress dialog.
 */
package com.unicom.woopenoneway;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import unnamed.Base64Codec2;
import unnamed.DensityUtil;
import unnamed.NetworkClient;
import unnamed.JsonUtil;
import unnamed.PhoneUtil;
import unnamed.RsaUtil;
import unnamed.ResourceUtil;
import unnamed.DialogUtil;

public class RecordsConsumptionActivity extends Activity {

	/**
	 * Created in onCreate; it gets an adapter only when a code 0 message is handled.
	 */
	private ListView listView;
	/**
	 * Intent extras; queryRecords reads "appid" from them, so onCreate assigns this before the
	 * worker thread starts.
	 */
	private Bundle extras;
	/**
	 * Created in onCreate, shown just before the worker thread starts and dismissed by message
	 * code 2.
	 */
	ProgressDialog progressDialog;
	private LinearLayout rootLayout;
	/**
	 * Both stay empty unless sign.wo parses into three parts and its subscriber id matches the
	 * device; queryRecords puts cellphone in the request and signs with signKey.
	 */
	private String cellphone = "";
	protected String signKey = "";
	
	/**
	 * Runs on the worker thread and never touches views itself; every visible effect goes through
	 * messageHandler. The request carries cellphone, appId, four filter fields and signType "RSA".
	 */
	protected void queryRecords(){
		JSONObject resData = new JSONObject();
		String interfaceId = "1006";
		byte[] reqData = null;
		String httpUrl = NetworkClient.WOOPEN_SERVER + "/woPlatformPaySDKT/payment.do";
		String sign = "";
		try {
			resData.put("cellphone", cellphone);
			resData.put("appId", extras.getString("appid"));
			// The four filter fields are sent as the literal text "null", not as JSON null values.
			resData.put("startTime", "null");
			resData.put("endTime", "null");
			resData.put("tradeId", "null");
			resData.put("maxSize", "null");
			resData.put("signType", "RSA");
			
			String key = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAi/B5xv8Fw6qKXgzKs2onO3hf19+Ytn7YbwYT6J3Wk05gH2ojmQcj9RgK96rtSMCvupdrE5vUz914FRcXPUQXjOaCITJTtHrdKtdjCPetSe/wryBtHlrw79yZ3QBW09aocdNQgspWV/IWdcp65EQtEtpdtosyGGH8ozm3pMY6TnuvPS8C/gfkhYLRpjgutp7o8sVv8YcFrZc8wW2o+MV0N+2LvwrHnIo+HfP8NYfE3tHEvyWE/4xzdCjMknDwkljeQP0zpzDMnniBkg7mZ86/Xj/6vrv+j3tsKHSQIkizYUXx5gCbM56Co4uCP3OW4xE5FCOrHp4gT+dxf7rzUuSY0wIDAQAB";
			// The whole JSON text is encrypted with the public key held in key; the ciphertext is
			// Base64 encoded at the post below to form the request payload.
			reqData = RsaUtil.encryptByPublicKey(resData.toString().getBytes(), key);
			
		} catch (JSONException e){
			e.printStackTrace();
			Message message = new Message();
			message.what = 1;
			message.obj = getResources().getString(ResourceUtil.GetResourceId(this, "unicom_getrecordsconsumption_faild", "string"));
			messageHandler.sendMessage(message);
			messageHandler.sendEmptyMessage(2);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			Message message = new Message();
			message.what = 1;
			message.obj = getResources().getString(ResourceUtil.GetResourceId(this, "unicom_getrecordsconsumption_faild", "string"));
			messageHandler.sendMessage(message);
			messageHandler.sendEmptyMessage(2);
			return;
		}
		
		// The signature covers the same plaintext JSON string that was encrypted, using signKey
		// read from sign.wo.
		try {
			sign = RsaUtil.sign(resData.toString().getBytes(), signKey);
		} catch (Exception e1) {
			e1.printStackTrace();
			Message message = new Message();
			message.what = 3;
			message.obj = getResources().getString(ResourceUtil.GetResourceId(this, "unicom_getrecordsconsumption_faild", "string"));
			messageHandler.sendMessage(message);
		}

		
		// Posts interface id 1006 with the Base64 ciphertext, the signature, an empty string and
		// the access token from the static field of UnicomWoOpenPaymentMainActivity; the reply
		// text is read from the map key "rsponseStr" as spelled.
		Map resMap = NetworkClient.SendHttpPost(httpUrl, interfaceId, new String(Base64Codec2.encode(reqData)), sign, "", UnicomWoOpenPaymentMainActivity.accessToken);
		String rsponseStr = (String) resMap.get("rsponseStr");
		// The reply is parsed twice: the outer object's "data" member is text that holds the inner
		// result object. For example {"data":"{\"resultCode\":\"0000\",...}"} yields an inner
		// object whose resultCode is "0000".
		JSONTokener jsonTokener = new JSONTokener(rsponseStr);
		JSONObject jsonObj = null;
		try {
			jsonObj = (JSONObject)jsonTokener.nextValue();
			String data = jsonObj.getString("data");
			jsonTokener = new JSONTokener(data);
			jsonObj = (JSONObject)jsonTokener.nextValue();
			// Only result code "0000" counts as success; any other code toasts the generic failure
			// text.
			if("0000".equals(jsonObj.getString("resultCode"))){
				// records is assigned here on the worker thread before code 0 is sent, so the
				// adapter built on the main thread sees the filled list.
				records = JsonUtil.getList(jsonObj.getString("list"));
				// An empty list gives the no-records toast and sends no code 0, so initListView is
				// never called with zero rows.
				if(records.size() == 0)
				{
					rsponseStr = getResources().getString(ResourceUtil.GetResourceId(this, "unicom_norecordsconsumption", "string"));
					Message message = new Message();
					message.what = 1;
					message.obj = rsponseStr;
					messageHandler.sendMessage(message);
				}else{
					messageHandler.sendEmptyMessage(0);
				}
			}else{
				rsponseStr = getResources().getString(ResourceUtil.GetResourceId(this, "unicom_getrecordsconsumption_faild", "string"));
				Message message = new Message();
				message.what = 1;
				message.obj = rsponseStr;
				messageHandler.sendMessage(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Message message = new Message();
			message.what = 1;
			message.obj = getResources().getString(ResourceUtil.GetResourceId(this, "unicom_getrecordsconsumption_faild", "string"));
			messageHandler.sendMessage(message);
		}
		
		// Reached after both success and failure branches of the parse, so the dialog closes once
		// the post has returned.
		messageHandler.sendEmptyMessage(2);
	}
	
	/**
	 * Row data: each element is cast to a Map from column key to String value in getView.
	 */
	List records;
	
	/**
	 * Wraps queryRecords so the network post runs on a separate thread, off the main thread.
	 */
	private Runnable loadRunnable = new Runnable() {
		@Override
		public void run() {
			queryRecords();
		}
	};
	
	/**
	 * Constructed with the activity on the main thread, so it binds to the main looper and
	 * handleMessage runs on the UI thread; both the worker thread and onCreate post to it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 0:
					initListView();
					break;
				// Codes 1 and 3 behave the same, toasting msg.obj as a String; code 3 is sent only
				// for a signing failure.
				case 1:
					String v  = (String)msg.obj;
					Toast.makeText(RecordsConsumptionActivity.this, v, Toast.LENGTH_SHORT).show();
					break;
				case 2:
					progressDialog.dismiss();
					break;
				case 3:
					v  = (String)msg.obj;
					Toast.makeText(RecordsConsumptionActivity.this, v, Toast.LENGTH_SHORT).show();
					break;
			}
		}
		
	};
	
	/**
	 * Installs an adapter that reads records directly, so it must run only after records is
	 * assigned; the code 0 path guarantees a non-empty list.
	 */
	protected void initListView(){
		
		// A transparent cache hint and zero fading edge stop the list drawing a solid fill over
		// the screen background while scrolling.
		listView.setCacheColorHint(Color.parseColor("#00000000"));
		listView.setFadingEdgeLength(0);
		listView.setAdapter(new BaseAdapter(){

			@Override
			public int getCount() {
				return records.size();
			}

			@Override
			public Object getItem(int position) {
				return records.get(position);
			}

			@Override
			public long getItemId(int id) {
				// Every row reports id 0; nothing here uses item ids.
				return 0;
			}

			@SuppressWarnings("deprecation")
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LinearLayout row =  new LinearLayout(RecordsConsumptionActivity.this);
				row.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				String[] cols = new String[]{"consumPhone","trade","price","resultDesc","success"};
				for(String col : cols)
				{
					Map map = (Map)records.get(position);
					TextView label = new TextView(RecordsConsumptionActivity.this);
					LayoutParams paramsLabel = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
					label.setLayoutParams(paramsLabel);
					label.setGravity(Gravity.CENTER);
					String content = (String) map.get(col);
					// Text over 15 characters keeps its first 12 plus "...", 15 in all; a
					// 20-character trade id shows as 12 characters and the ellipsis, while one of
					// exactly 15 stays whole.
					if(content.length() > 15){
						content = content.substring(0, 12) + "...";
					}
					label.setText(content);
					// Padding is 4dp on the sides and 16dp above and below, converted to pixels
					// for the screen density.
					label.setPadding(DensityUtil.dipToPx(RecordsConsumptionActivity.this, 4), DensityUtil.dipToPx(RecordsConsumptionActivity.this, 16), DensityUtil.dipToPx(RecordsConsumptionActivity.this, 4), DensityUtil.dipToPx(RecordsConsumptionActivity.this, 16));
					label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					label.setTextColor(Color.parseColor("#666666"));
					row.addView(label);
				}
				return row;
			}
		});
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which comes later in this
		// method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		rootLayout = new LinearLayout(this);
		rootLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundColor(Color.parseColor("#ecedee"));
		
		RelativeLayout titleLayout = new RelativeLayout(RecordsConsumptionActivity.this);
		titleLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		titleLayout.setBackgroundColor(Color.parseColor("#1c222d"));
		titleLayout.setPadding(DensityUtil.dipToPx(RecordsConsumptionActivity.this, 20), DensityUtil.dipToPx(RecordsConsumptionActivity.this, 5), DensityUtil.dipToPx(RecordsConsumptionActivity.this, 10), DensityUtil.dipToPx(RecordsConsumptionActivity.this, 5));
		ImageView backButton = new ImageView(RecordsConsumptionActivity.this);
		RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(DensityUtil.dipToPx(RecordsConsumptionActivity.this, 16), DensityUtil.dipToPx(RecordsConsumptionActivity.this, 30));
		backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backParams.addRule(RelativeLayout.CENTER_VERTICAL);
		backButton.setLayoutParams(backParams);
		backButton.setBackgroundResource(ResourceUtil.GetResourceId(RecordsConsumptionActivity.this, "unicom_back_button", "drawable"));
		// The back image simply finishes the activity; any running query thread is not stopped.
		backButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		titleLayout.addView(backButton);
		LinearLayout barlogoLayout = new LinearLayout(RecordsConsumptionActivity.this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		barlogoLayout.setLayoutParams(layoutParams);
		barlogoLayout.setGravity(Gravity.CENTER);
		ImageView logo = new ImageView(RecordsConsumptionActivity.this);
		logo.setLayoutParams(new LayoutParams(DensityUtil.dipToPx(RecordsConsumptionActivity.this, 50), DensityUtil.dipToPx(RecordsConsumptionActivity.this, 20)));
		logo.setBackgroundResource(ResourceUtil.GetResourceId(RecordsConsumptionActivity.this, "unicom_icon", "drawable"));
		barlogoLayout.addView(logo);
		TextView logoText = new TextView(RecordsConsumptionActivity.this);
		LayoutParams logoTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		logoTextParams.setMargins(DensityUtil.dipToPx(RecordsConsumptionActivity.this, 5), 0, 0, 0);
		logoText.setLayoutParams(logoTextParams);
		logoText.setText(ResourceUtil.GetResourceId(RecordsConsumptionActivity.this, "unicom_mobile_calls_pay", "string"));
		logoText.setTextColor(Color.WHITE);
		logoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		barlogoLayout.addView(logoText);
		titleLayout.addView(barlogoLayout);
		rootLayout.addView(titleLayout);
		
		LinearLayout info  = new LinearLayout(this);
		info.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		info.setBackgroundColor(Color.WHITE);
		info.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		info.setPadding(DensityUtil.dipToPx(RecordsConsumptionActivity.this, 20), DensityUtil.dipToPx(RecordsConsumptionActivity.this, 10), 0, DensityUtil.dipToPx(RecordsConsumptionActivity.this, 10));
		ImageView wologo = new ImageView(RecordsConsumptionActivity.this);
		wologo.setLayoutParams(new LayoutParams(DensityUtil.dipToPx(RecordsConsumptionActivity.this, 190), DensityUtil.dipToPx(RecordsConsumptionActivity.this, 35)));
		wologo.setBackgroundResource(ResourceUtil.GetResourceId(RecordsConsumptionActivity.this, "unicom_ltlogo_b", "drawable"));
		info.addView(wologo);
		rootLayout.addView(info);

		ImageView split = new ImageView(RecordsConsumptionActivity.this);
		// The divider height is 5 raw pixels, not converted from dp like the other sizes.
		split.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 5));
		split.setBackgroundColor(Color.RED);
		rootLayout.addView(split);
		
		// Header row of six labels; each uses FILL_PARENT with weight 1 so they split the width
		// evenly.
		LinearLayout colTitle = new LinearLayout(RecordsConsumptionActivity.this);
		colTitle.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		TextView t = new TextView(RecordsConsumptionActivity.this);
		t.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
		t.setGravity(Gravity.CENTER);
		t.setText(ResourceUtil.GetResourceId(RecordsConsumptionActivity.this, "unicom_ordernum", "string"));
		t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		t.setTextColor(Color.parseColor("#666666"));
		colTitle.addView(t);
		t = new TextView(RecordsConsumptionActivity.this);
		t.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
		t.setGravity(Gravity.CENTER);
		t.setText(ResourceUtil.GetResourceId(RecordsConsumptionActivity.this, "unicom_product", "string"));
		t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		t.setTextColor(Color.parseColor("#666666"));
		colTitle.addView(t);         
		t = new TextView(RecordsConsumptionActivity.this);
		t.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
		t.setGravity(Gravity.CENTER);
		t.setText(ResourceUtil.GetResourceId(RecordsConsumptionActivity.this, "unicom_price", "string"));
		t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		t.setTextColor(Color.parseColor("#666666"));
		colTitle.addView(t);
		t = new TextView(RecordsConsumptionActivity.this);
		t.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
		t.setGravity(Gravity.CENTER);
		t.setText(ResourceUtil.GetResourceId(RecordsConsumptionActivity.this, "unicom_pay_way", "string"));
		t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		t.setTextColor(Color.parseColor("#666666"));
		colTitle.addView(t);
		t = new TextView(RecordsConsumptionActivity.this);
		t.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
		t.setGravity(Gravity.CENTER);
		t.setText(ResourceUtil.GetResourceId(RecordsConsumptionActivity.this, "unicom_pay_result", "string"));
		t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		t.setTextColor(Color.parseColor("#666666"));
		colTitle.addView(t);
		t = new TextView(RecordsConsumptionActivity.this);
		t.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
		t.setGravity(Gravity.CENTER);
		t.setText(ResourceUtil.GetResourceId(RecordsConsumptionActivity.this, "unicom_deal_time", "string"));
		t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		t.setTextColor(Color.parseColor("#666666"));
		colTitle.addView(t);
		rootLayout.addView(colTitle);
		
		// The list fills the remaining height, with 5dp margins on the left, right and bottom.
		listView = new ListView(RecordsConsumptionActivity.this);
		LayoutParams listParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		listParams.setMargins(DensityUtil.dipToPx(RecordsConsumptionActivity.this, 5), 0, DensityUtil.dipToPx(RecordsConsumptionActivity.this, 5), DensityUtil.dipToPx(RecordsConsumptionActivity.this, 5));
		listView.setLayoutParams(listParams);
		rootLayout.addView(listView);
		
		setContentView(rootLayout);		
			
		// Read before the worker thread can start, since queryRecords needs the "appid" extra.
		extras = getIntent().getExtras();
		progressDialog = new ProgressDialog(RecordsConsumptionActivity.this);
		
		try {
			// sign.wo holds "cellphone&signKey&subscriberId" after a boolean and a double
			FileInputStream fis = this.openFileInput("sign.wo");
			DataInputStream dis = new DataInputStream(fis);
			// The boolean and the double are read only to advance the stream to the UTF string
			// that follows.
			dis.readBoolean();
			dis.readDouble();
			String s = dis.readUTF();
			dis.close();
			// An empty string means no stored details, so no query is made and the no-records
			// toast is shown.
			if(s == null || "".equals(s))
			{
				Message message = new Message();
				message.what = 1;
				message.obj = getResources().getString(ResourceUtil.GetResourceId(this, "unicom_norecordsconsumption", "string"));
				messageHandler.sendMessage(message);
			}else{
				// Exactly three "&"-separated parts are required: "a&b&c" gives cellphone "a",
				// signKey "b" and subscriber id "c"; any other count skips the query.
				String[] ps = s.split("&");
				if(ps.length != 3)
				{
					Message message = new Message();
					message.what = 1;
					message.obj = getResources().getString(ResourceUtil.GetResourceId(this, "unicom_norecordsconsumption", "string"));
					messageHandler.sendMessage(message);
				}else{
					// The stored subscriber id must equal the device's current one; otherwise the
					// details are not used and only the no-records toast appears.
					if(ps[2].equals(PhoneUtil.getSubscriberId(RecordsConsumptionActivity.this)))
					{
						cellphone = ps[0];
						signKey = ps[1];
						String localMsg = getResources().getString(ResourceUtil.GetResourceId(this, "unicom_searching_record", "string"));
						// The dialog is shown before the thread starts, so the code 2 message from
						// queryRecords always has a showing dialog to dismiss.
						DialogUtil.startWaitDialog(localMsg, progressDialog, this);
						Thread loadthread = new Thread( loadRunnable );
						loadthread.start();
					}else{
						Message message = new Message();
						message.what = 1;
						message.obj = getResources().getString(ResourceUtil.GetResourceId(this, "unicom_norecordsconsumption", "string"));
						messageHandler.sendMessage(message);
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Message message = new Message();
			message.what = 1;
			message.obj = getResources().getString(ResourceUtil.GetResourceId(this, "unicom_norecordsconsumption", "string"));
			messageHandler.sendMessage(message);
		} catch (IOException e) {
			e.printStackTrace();
			Message message = new Message();
			message.what = 1;
			message.obj = getResources().getString(ResourceUtil.GetResourceId(this, "unicom_norecordsconsumption", "string"));
			messageHandler.sendMessage(message);
		}
	}
}
