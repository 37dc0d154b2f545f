/*
 * Handles the SMS code step of phone registration, using the phone number and password passed in
 * the intent. It asks the server to send a code on create and again on each resend tap, and keeps
 * the key the server returns. Submitting sends the phone number, that key, the trimmed code and
 * the MD5 of the password to phoneRegUrl. Flag 1 opens MyInfoActivity; the other known flags show
 * a toast.
 */
package com.torbero.seer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.AsyncHttpClient;
import unnamed.Md5Util;
import unnamed.RequestParams;
import unnamed.ResponseHandler;

/**
 * 获取验证码界面
 * 
 */
public class YzActivity extends BaseActivity implements View.OnClickListener {
	private TextView phoneHint;// 提示用户该输哪个手机号收到的验证码
	private TextView nextView;// 下一步按钮
	private Button resendButton;// 重新发送按钮
	private ImageView backButton;
	private String phoneNumber;// 手机号码
	/**
	 * Stays null until a send request answers flag 1; submitCode sends whatever value it holds.
	 */
	private String verifyKey;// 验证密钥
	private String password;
	private EditText codeInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_yzm);
		phoneNumber = getIntent().getStringExtra("phone");
		password = getIntent().getStringExtra("password");
		initView();
		phoneHint.setText("请输入手机 " + phoneNumber + " 收到的验证码");
		getyzm(phoneNumber);

	}

	/**
	 * 发送验证码
	 * 
	 * @param phonenumber
	 *            手机号码
	 */
	public void getyzm(String phonenumber) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams re = new RequestParams();
		// The ak parameter is the phone number run through MD5 twice.
		re.put("ak", Md5Util.MD5Encode(Md5Util.MD5Encode(phonenumber)));
		re.put("mobile", phonenumber);
		client.get(ApiUrls.phoneRegSmsUrl, re,
				new ResponseHandler() {
					@Override
					public void onSuccess(String arg0) {
						if (arg0 != null) {
							try {
								JSONObject jsonObj = new JSONObject(arg0);
								// A missing or non-integer flag throws JSONException, which is
								// only logged; flag values not listed in the switch do nothing.
								int flag = jsonObj.getInt("flag");
								switch (flag) {
								case 1:
									// 验证码发送成功
									verifyKey = jsonObj.getString("ak");
									break;
								case 0:
									Toast.makeText(YzActivity.this, "发送失败", Toast.LENGTH_LONG)
											.show();
									break;
								case 2:
									Toast.makeText(YzActivity.this, "手机号码格式错误",
											Toast.LENGTH_LONG).show();
									break;
								case -1:
									Toast.makeText(YzActivity.this, "无效请求", Toast.LENGTH_LONG)
											.show();
									break;
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}

				});
	}

	public void initView() {
		backButton = (ImageView) findViewById(R.id.bt_yz_back);
		phoneHint = (TextView) findViewById(R.id.tv_phone);
		codeInput = (EditText) findViewById(R.id.text_yzm);
		nextView = (TextView) findViewById(R.id.tv_next);
		resendButton = (Button) findViewById(R.id.bt_again);
		backButton.setOnClickListener(this);
		nextView.setOnClickListener(this);
		resendButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_yz_back:
			onBackPressed();
			break;
		case R.id.bt_again:
			getyzm(phoneNumber);
			break;
		case R.id.tv_next:
			submitCode(codeInput.getText().toString());
			break;
		default:
			break;
		}
	}

	/**
	 * 验证验证码
	 * 
	 * @param yzm
	 *            用户输入的验证码
	 */
	private void submitCode(String yzm) {
		// Only an exact "" is refused. Input of spaces passes this check and is sent as "" after
		// the trim below.
		if ("".equals(yzm)) {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
		} else {
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams re = new RequestParams();
			re.put("mobile", phoneNumber);
			re.put("ak", verifyKey);
			re.put("code", codeInput.getText().toString().trim());
			// The password goes out as a single MD5 hash, not in plain text.
			re.put("pas", Md5Util.MD5Encode(password));
			client.post(ApiUrls.phoneRegUrl, re,
					new ResponseHandler() {
						@Override
						public void onSuccess(String arg0) {
							if (arg0 != null) {
								try {
									JSONObject jsonObj = new JSONObject(arg0);
									int flag = jsonObj.getInt("flag");
									switch (flag) {
									case 1:
										// finish() after the start keeps the back button from
										// returning to this code screen.
										Intent intent = new Intent();
										intent.setClass(YzActivity.this,
												MyInfoActivity.class);
										startActivity(intent);
										finish();
										break;
									case 0:
										Toast.makeText(YzActivity.this,
												"验证码输入不正确", Toast.LENGTH_LONG)
												.show();
										break;
									case 2:
										Toast.makeText(YzActivity.this,
												"手机号已经注册过了", Toast.LENGTH_LONG)
												.show();
										break;
									case 3:
										Toast.makeText(YzActivity.this, "验证失败",
												Toast.LENGTH_LONG).show();
										break;
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						}

					});
		}

	}

	@Override
	public void onBackPressed() {
		// Also reached from the back image through onClick.
		super.onBackPressed();
		finish();
	}
}
