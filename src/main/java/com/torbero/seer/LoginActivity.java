/*
 * Signs a user in either by phone number and password or through Weibo or QQ authorization, and on
 * success stores the returned uid and accesskey in the private "config" preferences before opening
 * SelfCentreActivity. The phone path posts the mobile number and an MD5 of the password straight
 * to phoneLoginUrl. The Weibo path runs SSO authorization, gets its result through
 * onActivityResult, fetches the profile with UsersAPI and then calls loginWithPlatform with type
 * "2". The QQ path logs in through Tencent, reads the openid, fetches the profile and calls
 * loginWithPlatform with type "1". The callbacks hand data from step to step through the fields
 * accessToken, openId, uid, nickname and headPic, and they dismiss the shared progressDialog that
 * the click handler shows.
 */
package com.torbero.seer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torbero.seer.entity.UserAccount;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.User;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.RequestParams;
import unnamed.AppConfig;
import unnamed.Md5Util;
import unnamed.LogUtil;
import unnamed.NetworkUtil;
import unnamed.UiUtil;
import unnamed.SimInfo;
import unnamed.AsyncHttpClient;
import unnamed.ResponseHandler;

public class LoginActivity extends BaseActivity {

	Context activity;
	Context appContext;
	EditText phoneInput;
	EditText passwordInput;
	private View weiboLoginButton;
	private View qqLoginButton;
	private TextView loginButton;
	private TextView registerButton;
	private ImageView backButton;

	private WeiboAuth weiboAuth;
	private SsoHandler ssoHandler;
	/**
	 * Set only by WeiboAuthCallback.onComplete; onActivityResult and requestListener read it
	 * afterwards to get the Weibo uid.
	 */
	private Oauth2AccessToken accessToken;
	private Tencent tencent;
	private SharedPreferences preferences;
	ProgressDialog progressDialog;
	protected static final String TAG = "LoginActivity";
	private TextView findPassButton;
	/**
	 * Public and static, so it is shared by every instance and replaced each time qqLogin runs;
	 * QqLoginListener reads its QQ token to build the UserInfo request.
	 */
	public static QQAuth qqAuth;
	/**
	 * Filled by QqLoginListener.onComplete and read later by QqUserInfoListener, which sends it as
	 * pf_id with platform type "1".
	 */
	private String openId = "";
	private String nickname;
	private String headPic;
	public static final int FLAG_PASSWORD_OK = 1;// 密码正确

	public static final int FLAG_PASSWORD_WRONG = 0;// 密码错误或者用户不存在
	/**
	 * Weibo uid copied from accessToken in requestListener and sent as pf_id with platform type
	 * "2".
	 */
	private String uid = "";
	public static String appId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);

		activity = this;
		appContext = activity.getApplicationContext();
		phoneInput = (EditText) findViewById(R.id.text_phone);
		passwordInput = (EditText) findViewById(R.id.text_password);
		loginButton = (TextView) findViewById(R.id.tv_login);

		registerButton = (TextView) findViewById(R.id.tv_reg);
		backButton = (ImageView) findViewById(R.id.bt_login_back);
		findPassButton = (TextView) findViewById(R.id.tv_find_pass);
		loginButton.setOnClickListener(clickListener);
		registerButton.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		weiboLoginButton = findViewById(R.id.login_wb);
		qqLoginButton = findViewById(R.id.login_qq);
		findPassButton.setOnClickListener(clickListener);
		weiboLoginButton.setOnClickListener(clickListener);
		qqLoginButton.setOnClickListener(clickListener);
		progressDialog = new ProgressDialog(this);
		loadPhoneNumber();

	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The keyboard is hidden only when the window's soft input mode equals
			// SOFT_INPUT_STATE_VISIBLE; any other mode leaves it as it is.
			if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {// 隐藏输入法
				hideSoftInput();
			}
			switch (v.getId()) {
			case R.id.bt_login_back:
				onBackPressed();
				break;
			case R.id.tv_reg:
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, RegActivity.class);
				startActivity(intent);
				// Registration and password recovery both finish this screen after starting the
				// next one, so Back from there does not return here.
				finish();
				break;
			case R.id.login_wb:
				if (NetworkUtil.dataConnected(LoginActivity.this)) {
					progressDialog.setTitle("正在通过微博登录……");
					progressDialog.show();
					weiboLogin();
				} else {
					Toast toast = Toast.makeText(LoginActivity.this,
							"信号中断，您与赛尔号飞船失去联系了", Toast.LENGTH_LONG);
					toast.show();
				}
				break;
			case R.id.login_qq:
				if (NetworkUtil.dataConnected(LoginActivity.this)) {
					progressDialog.setTitle("正在通过QQ登陆……");
					progressDialog.show();
					qqLogin();
				} else {
					Toast.makeText(LoginActivity.this,
							"信号中断，您与赛尔号飞船失去联系了", Toast.LENGTH_LONG)
							.show();
				}
				break;
			case R.id.tv_login:
				// The raw field text is passed, so the checks in checkLogin see exactly what the
				// user typed, spaces included.
				checkLogin(phoneInput.getText().toString(), passwordInput
						.getText().toString());
				break;
			case R.id.tv_find_pass:
				Intent i = new Intent();
				i.setClass(LoginActivity.this, FindPassActivity.class);
				startActivity(i);
				finish();
				break;
			}
		}
	};

	public void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
	}

	public void checkLogin(String phonenumber, String password) {
		// Only an exactly empty string is rejected; a phone number or password made of spaces
		// passes both checks and is sent to the server.
		if ("".equals(phonenumber)) {
			Toast toast = Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG);
			toast.show();
		} else if ("".equals(password)) {
			Toast toast = Toast.makeText(this, "请输入登录密码", Toast.LENGTH_LONG);
			toast.show();
		} else {
			if (NetworkUtil.dataConnected(this)) {

				progressDialog.setTitle("正在登陆请稍后……");
				progressDialog.show();
				AsyncHttpClient client = new AsyncHttpClient();
				RequestParams re = new RequestParams();
				re.put("mobile", phonenumber);
				// Only the MD5 of the password is posted, under the key "pas", together with the
				// plain mobile number.
				re.put("pas", Md5Util.MD5Encode(password));
				client.post(ApiUrls.phoneLoginUrl, re, new ResponseHandler() {
					@Override
					public void onSuccess(String result) {

						// The dialog is dismissed before the result is examined, so it closes for
						// every flag, including values other than 0 and 1, which otherwise change
						// nothing.
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						if (result != null) {
							try {
								JSONObject json = new JSONObject(result);
								int flag = json.getInt("flag");
								if (flag == FLAG_PASSWORD_WRONG) {
									Toast toast = Toast.makeText(
											LoginActivity.this, "手机号或密码错误",
											Toast.LENGTH_LONG);
									toast.show();
								} else if (flag == FLAG_PASSWORD_OK) {
									UserAccount user = new UserAccount();
									Toast toast = Toast.makeText(
											LoginActivity.this, "登录成功",
											Toast.LENGTH_LONG);
									toast.show();
									JSONObject userJson = json
											.getJSONObject("user");
									user.setUid(userJson.getString("uid"));
									user.setAccesskey(userJson
											.getString("accesskey"));

									// The uid and accesskey are written with two separate commits
									// under "userid" and "accesskey", the same keys
									// loginWithPlatform writes.
									preferences = getSharedPreferences(
											"config", MODE_PRIVATE);
									preferences.edit()
											.putString("userid",
													userJson.getString("uid"))
											.commit();
									preferences
											.edit()
											.putString(
													"accesskey",
													userJson.getString("accesskey"))
											.commit();
									Intent intent = new Intent();
									LogUtil.e("跳转个人中心", "跳转个人中心");
									intent.setClass(LoginActivity.this,
											SelfCentreActivity.class);
									startActivity(intent);
									finish();
								}

							} catch (JSONException e) {
								// A malformed reply or a missing "flag", "user", "uid" or
								// "accesskey" key lands here; the stack trace is printed and the
								// screen stays open with no message.
								e.printStackTrace();
							}
						}
					}

				});
			} else {
				Toast toast = Toast.makeText(this, "当前无网络连接",
						Toast.LENGTH_LONG);
				toast.show();
			}
		}
	}

	/*
	 * 判断手机号格式
	 */
	public boolean isMobileNum(String mobiles) {
		// Accepts exactly 11 digits beginning with 13 or 18 followed by any digit, or with 15
		// followed by any digit except 4; for example "13812345678" matches, while "15412345678"
		// and "1381234567" do not.
		Pattern pattern = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
		Matcher matcher = pattern.matcher(mobiles);
		return matcher.matches();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	private void loadPhoneNumber() {
		// SimInfo reads the device's own number; when it returns null the phone field is left
		// empty.
		SimInfo phoneInfo = new SimInfo(this);
		String phone = phoneInfo.getNativePhoneNumber();
		if (phone != null) {
			// A "+86" prefix is removed so the field holds the bare number, e.g. "+8613812345678"
			// becomes "13812345678"; replace drops every occurrence of "+86", not only the leading
			// one.
			if (phone.startsWith("+86")) {
				phone = phone.replace("+86", "");
			}
			phoneInput.setText(phone);
		}
	}

	/**
	 * Receives the result of Weibo authorization; on success it only stores the token, and
	 * onActivityResult picks that token up to fetch the profile.
	 */
	class WeiboAuthCallback implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			accessToken = Oauth2AccessToken.parseAccessToken(values);
			// A valid session does nothing here and leaves the progress dialog showing for the
			// profile request that follows.
			if (accessToken.isSessionValid()) {
			} else {
				progressDialog.dismiss();
				// When authorization fails the message is "failed", followed by a new line with
				// the returned code if the bundle carries a non-empty "code".
				String code = values.getString("code");
				String message = "failed";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(
						LoginActivity.this,
						message,
						Toast.LENGTH_LONG
								).show();
			}
		}

		@Override
		public void onCancel() {
			progressDialog.dismiss();
			Toast.makeText(
					LoginActivity.this,
					"onCancel",
					Toast.LENGTH_LONG
					).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			progressDialog.dismiss();
			Toast.makeText(
					LoginActivity.this,
					"Auth exception : " + e.getMessage(),
					Toast.LENGTH_LONG
					).show();
		}
	}

	final void weiboLogin() {
		// The app key, redirect page and requested permission scopes are fixed here; a new
		// WeiboAuth and SsoHandler are built on every tap, replacing the previous ones.
		weiboAuth = new WeiboAuth(LoginActivity.this, AppConfig.WEIBO_APP_KEY,
				"https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// ssoHandler must stay in the field because onActivityResult forwards the authorization
		// result through it; while it is null that forwarding is skipped.
		ssoHandler = new SsoHandler(LoginActivity.this, weiboAuth);
		ssoHandler.authorize(new WeiboAuthCallback());
	}

	/**
	 * 获取qq开放平台的授权
	 */
	final void qqLogin() {
		appId = AppConfig.TENCENT_APP_ID;
		qqAuth = QQAuth.createInstance(appId, appContext);
		tencent = Tencent.createInstance(appId, LoginActivity.this);
		// Both branches call tencent.login; when a QQ session is already valid it is logged out
		// first so the user authorizes again.
		if (!qqAuth.isSessionValid()) {
			IUiListener listener = new QqLoginListener() {
				@Override
				protected void handleValues(JSONObject values) {
				}
			};
			tencent.login(LoginActivity.this, "all", listener);
		} else {
			qqAuth.logout(this);
			tencent.login(LoginActivity.this, "all", new QqLoginListener());
		}

	}

	// qq开发平台授权回调数据
	class QqLoginListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			try {
				// The login response must carry "openid"; if it does not, the profile request is
				// never made and only the stack trace is printed.
				JSONObject myJsonObject = new JSONObject(response.toString());
				openId = myJsonObject.getString("openid");
				// The profile request is authorized with qqAuth's token, and its reply goes to
				// QqUserInfoListener.
				userInfo = new UserInfo(LoginActivity.this,
						qqAuth.getQQToken());
				userInfo.getUserInfo(new QqUserInfoListener());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// handleValues runs after the try block, so it is called whether or not the openid was
			// read.
			handleValues((JSONObject) response);
		}

		protected void handleValues(JSONObject values) {
		}

		@Override
		public void onCancel() {
			UiUtil.toastMessage(LoginActivity.this, "取消登录");
			UiUtil.dismissDialog();
			progressDialog.dismiss();
		}

		@Override
		public void onError(UiError e) {
			UiUtil.toastMessage(LoginActivity.this, "登录失败 " + e.errorDetail);
			UiUtil.dismissDialog();
			progressDialog.dismiss();
		}
	}

	/**
	 * 设置用户信息回调
	 */
	private class QqUserInfoListener implements IUiListener {
		public QqUserInfoListener() {
		}

		@Override
		public void onComplete(Object response) {
			LogUtil.e("response.toString()-------------", "" + response.toString());
			try {
				JSONObject myJsonObject = new JSONObject(response.toString());
				// "nickname" and "figureurl_2" are read from the profile; if either is missing,
				// loginWithPlatform is not called.
				nickname = myJsonObject.getString("nickname");
				headPic = myJsonObject.getString("figureurl_2");
				LogUtil.e("nickname", "" + nickname);
				LogUtil.e("headpic", "" + headPic);
				// "1" marks a QQ login, with the openid stored earlier as the platform id.
				loginWithPlatform("1", openId, nickname, headPic);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(UiError error) {
		}

		@Override
		public void onCancel() {
		}
	}

	// 微博回调
	private RequestListener requestListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			// A null or empty reply is ignored, and the progress dialog stays open.
			if (response != null && !"".equals(response)) {
				User user = User.parse(response);
				nickname = user.name;
				headPic = user.avatar_large;
				LogUtil.e("nickname", "" + nickname);
				LogUtil.e("headpic", "" + headPic);
				uid = accessToken.getUid();
				// "2" marks a Weibo login, with the Weibo uid as the platform id.
				loginWithPlatform("2", uid, nickname, headPic);

			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			progressDialog.dismiss();
			Toast.makeText(LoginActivity.this, "登陆失败：" + e.getMessage(),
					10000).show();
			Log.e("--------------", e.getMessage() + "");
		}
	};

	/**
	 * Created in QqLoginListener.onComplete and held in a field while the profile request runs.
	 */
	private UserInfo userInfo = null;

	/**
	 * 用于获取用户信息的接口
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ssoHandler is non-null only after a Weibo login has started; other activity results only
		// reach super.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			// accessToken is assigned only in WeiboAuthCallback.onComplete, so the profile fetch
			// starts only after that callback has produced a valid session.
			if (accessToken != null && accessToken.isSessionValid()) {
				UsersAPI mUsersAPI = new UsersAPI(accessToken);
				// The Weibo uid arrives as a string and is parsed to a long for UsersAPI.show; a
				// non-numeric uid would throw NumberFormatException.
				long uid = Long.parseLong(accessToken.getUid());
				mUsersAPI.show(uid, requestListener);
			}
		}
	}

	public void loginWithPlatform(final String pf_type, final String pf_id,
			final String nickname, final String headPic) {
		// The signature "ak" is the MD5 of the type directly followed by the id; for type "1" and
		// id "ABC" the hashed string is "1ABC".
		StringBuffer sbf = new StringBuffer();
		sbf.append(pf_type).append(pf_id);
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams re = new RequestParams();
		re.put("pf_type", pf_type);
		re.put("pf_id", pf_id);
		re.put("ak", Md5Util.MD5Encode(sbf.toString()));
		LogUtil.e("---", pf_id + "");
		LogUtil.e("---", "" + Md5Util.MD5Encode(sbf.toString()));

		client.post(ApiUrls.pfLoginAltUrl, re, new ResponseHandler() {

			@Override
			public void onSuccess(String result) {
				if (progressDialog != null || progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (result != null) {
					try {
						JSONObject jsonObj = new JSONObject(result);
						int flag = jsonObj.getInt("flag");
						// The server decides the next step: 1 means the platform account is known,
						// 0 means it must first be bound to a mobile number, and any other value
						// leaves the user here.
						switch (flag) {
						case 1:
							JSONObject json = jsonObj.getJSONObject("user");
							preferences = getSharedPreferences("config",
									MODE_PRIVATE);
							// 往preferences文件中写入
							SharedPreferences.Editor edit = preferences.edit();
							// Both values go through one editor and one commit, under the same
							// "userid" and "accesskey" keys the phone login writes.
							edit.putString("userid", json.getString("uid"));
							edit.putString("accesskey",
									json.getString("accesskey"));
							edit.commit();
							Intent intent = new Intent();
							intent.setClass(LoginActivity.this,
									SelfCentreActivity.class);
							startActivity(intent);
							finish();
							break;
						case 0:
							LogUtil.e("nickname", nickname + "----");
							LogUtil.e("headpic", headPic + "-----------");
							// BundMobile receives the platform type, id, nickname and avatar URL
							// so that binding can finish the login; appending "" turns a null
							// nickname or avatar into the text "null".
							Intent intent1 = new Intent();
							intent1.setClass(LoginActivity.this,
									BundMobile.class);
							intent1.putExtra("pf_type", pf_type + "");
							intent1.putExtra("pf_id", pf_id + "");
							intent1.putExtra("nickname", nickname + "");
							intent1.putExtra("headpic", headPic + "");
							startActivity(intent1);
							finish();
							break;
						default:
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
