/*
 * Walks each login path of the app against the test server and checks what the app keeps in the
 * "config" preferences and what the server recorded. Tests drive screens through the static
 * helpers type, click and text, then block in waitForText, waitForToast or nextStarted while the
 * main looper and request threads run. QQ and Weibo accounts reach the app through system
 * properties, which clearAccounts removes after each test so one test's account cannot leak into
 * the next. The helpers are package-level statics that RegActivityTest imports; newUser and get
 * call the server over HTTP directly, to set up users without going through screens.
 */
package com.torbero.seer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.Md5Util;

/**
 * Phone, QQ and Weibo login, phone binding (BundMobile, BindPassword) and the forgotten password.
 * The stand-in answers success to pfLogin, the SMS calls, pfBindPhone and resetPwd only for the ak
 * it computes itself, so each job here also holds the ak the app sends.
 */
public class LoginActivityTest extends AppTest {

	/**
	 * Seeded from the clock so that reruns against a server that keeps its users start from
	 * another number; incrementAndGet gives each call its own value.
	 */
	private static final AtomicLong PHONES = new AtomicLong(System.currentTimeMillis() % 100000000L);

	@After
	public void clearAccounts() {
		// Every property any test here sets; clearing an unset one does nothing.
		for (String p : new String[] {"seer.qq.openid", "seer.qq.nickname", "seer.qq.figureurl",
				"seer.weibo.uid", "seer.weibo.name", "seer.weibo.avatar"}) {
			System.clearProperty(p);
		}
	}

	@Test
	public void phoneLoginWithOwnNumberKeepsUserAndOpensPersonalCentre() throws Exception {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// The assertion below shows the screen fills the phone field with the number stripped of
		// its +86 prefix.
		shadowOf(tm).setLine1Number("+8613800000000");
		// Marks where this test's queries begin so that assertNoPasswordInAddress checks only
		// those made after it.
		int seen = server.queries().size();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("13800000000", text(login, R.id.text_phone));

		type(login, R.id.text_password, "111111");
		click(login, R.id.tv_login);
		waitForToast("手机号或密码错误");
		// A refused login must leave no userid behind.
		assertNull(prefs().getString("userid", null));

		type(login, R.id.text_password, "123456");
		click(login, R.id.tv_login);
		assertEquals(SelfCentreActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The id and access key the app saved must be the ones the server itself holds for the
		// number.
		assertEquals(server.userId("13800000000"), prefs().getString("userid", null));
		assertEquals(server.accessKey("13800000000"), prefs().getString("accesskey", null));
		assertNoPasswordInAddress(seen);
	}

	@Test
	public void knownQqAccountLogsIn() throws Exception {
		System.setProperty("seer.qq.openid", "qq-openid-10001");
		System.setProperty("seer.qq.nickname", "队长");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.login_qq);
		// pfLogin answers flag 1 only when the ak is MD5(pf_type + pf_id)
		assertEquals(SelfCentreActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("10001", prefs().getString("userid", null));
		// The known QQ account belongs to the 13800000000 user, whose access key the app must
		// keep.
		assertEquals(server.accessKey("13800000000"), prefs().getString("accesskey", null));
	}

	@Test
	public void newWeiboAccountGoesOnToPhoneBinding() throws Exception {
		// A fresh phone's last nine digits behind a 5 give a Weibo uid no earlier test used, e.g.
		// 13700000042 gives 5700000042.
		String uid = "5" + nextPhone().substring(2);
		System.setProperty("seer.weibo.uid", uid);
		System.setProperty("seer.weibo.name", "微博新人");
		System.setProperty("seer.weibo.avatar", "http://pics.example/w.png");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.login_wb);
		Intent next = nextStarted();
		assertEquals(BundMobile.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("pf_type"));
		assertEquals(uid, next.getStringExtra("pf_id"));
		assertEquals("微博新人", next.getStringExtra("nickname"));
		assertEquals("http://pics.example/w.png", next.getStringExtra("headpic"));
		assertTrue(server.requests().contains("User.pfLogin"));
		// pfLogin was called, yet no user is saved before binding ends.
		assertNull(prefs().getString("userid", null));
	}

	@Test
	public void bindingNewPhoneAsksForPasswordThenOpensPersonalCentre() throws Exception {
		String phone = nextPhone(), openId = "qq-new-" + phone;
		BundMobile bind = launch(bindIntent("1", openId));
		type(bind, R.id.text_reg_phone, phone);
		click(bind, R.id.send_yzm);
		// The button's text changes once the code is sent, so waiting on it takes the place of a
		// fixed sleep.
		waitForText(bind, R.id.send_yzm, bind.getString(R.string.yz_yzm));
		type(bind, R.id.et_yzm, server.lastSmsCode(phone));
		// In this second stage the same button submits the code.
		click(bind, R.id.send_yzm);

		Intent next = nextStarted();
		assertEquals(BindPassword.class.getName(), next.getComponent().getClassName());
		// Before the password step the binding already exists on the server and the user is saved
		// in the app.
		assertEquals(phone, server.boundMobile("1", openId));
		assertEquals(server.userId(phone), prefs().getString("userid", null));
		BindPassword pass = launch(next);
		type(pass, R.id.find_pass, "abc123");
		click(pass, R.id.bt_find_ok);
		assertEquals(SelfCentreActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The server holds the MD5 hex of the plain password.
		assertEquals(Md5Util.MD5Encode("abc123"), server.passwordMd5(phone));
	}

	@Test
	public void bindingPhoneThatHasPasswordOpensPersonalCentre() throws Exception {
		// A user with a password, and a Weibo id made from the phone with a 6 in front of its last
		// nine digits.
		String phone = newUser("pw1234"), weiboId = "6" + phone.substring(2);
		BundMobile bind = launch(bindIntent("2", weiboId));
		type(bind, R.id.text_reg_phone, phone);
		click(bind, R.id.send_yzm);
		waitForText(bind, R.id.send_yzm, bind.getString(R.string.yz_yzm));
		type(bind, R.id.et_yzm, server.lastSmsCode(phone));
		click(bind, R.id.send_yzm);
		assertEquals(SelfCentreActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(phone, server.boundMobile("2", weiboId));
		assertEquals(server.accessKey(phone), prefs().getString("accesskey", null));
	}

	@Test
	public void forgottenPasswordIsResetThenLoginOpens() throws Exception {
		String phone = newUser("old111");
		int seen = server.queries().size();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.tv_find_pass);
		FindPassActivity find = launch(nextStarted());
		type(find, R.id.text_find, phone);
		click(find, R.id.get_yzm);
		waitForText(find, R.id.get_yzm, find.getString(R.string.agin_yzm));
		type(find, R.id.find_pass, server.lastSmsCode(phone));
		click(find, R.id.bt_find_ok);
		waitForText(find, R.id.bt_find_ok, find.getString(R.string.ok));
		type(find, R.id.find_pass, "new222");
		click(find, R.id.bt_find_ok);
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(Md5Util.MD5Encode("new222"), server.passwordMd5(phone));
		assertNoPasswordInAddress(seen);
	}

	// ---- helpers ----

	/** The password's hash went in the request bodies, in none of the addresses since the given count. */
	static void assertNoPasswordInAddress(int seen) {
		// Looks only at queries recorded since seen; request bodies are not checked here.
		for (String query : server.queries().subList(seen, server.queries().size())) {
			// The query itself is the failure message, showing which address carried the password.
			assertFalse(query, query.contains("pas="));
		}
	}

	static Intent bindIntent(String pfType, String pfId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BundMobile.class);
		intent.putExtra("pf_type", pfType);
		intent.putExtra("pf_id", pfId);
		intent.putExtra("nickname", "新朋友");
		intent.putExtra("headpic", "http://pics.example/q.png");
		return intent;
	}

	static String nextPhone() {
		// The modulo wraps the counter at 10^8 and %08d pads it, so the result always has eleven
		// digits beginning 137; counter 42 gives 13700000042.
		return String.format("137%08d", PHONES.incrementAndGet() % 100000000L);
	}

	/** Registers a new phone user on the stand-in directly (code, then register); returns the phone. */
	static String newUser(String password) throws Exception {
		String phone = nextPhone();
		// phoneRegSms takes the MD5 of the MD5 of the phone as ak; the ak in its reply is then
		// passed on to phoneReg.
		JSONObject sent = get("User", "phoneRegSms", "mobile", phone, "ak", Md5Util.MD5Encode(Md5Util.MD5Encode(phone)));
		get("User", "phoneReg", "mobile", phone, "ak", sent.getString("ak"), "code", server.lastSmsCode(phone),
				"pas", Md5Util.MD5Encode(password));
		// The user now has the given password on the server but is not logged in the app.
		return phone;
	}

	static JSONObject get(String m, String a, String... params) throws Exception {
		// Parameters come as name, value pairs: only values are URL-encoded, so names must be
		// plain, and an odd count fails on params[i + 1].
		StringBuilder url = new StringBuilder(server.url() + "?m=" + m + "&a=" + a);
		for (int i = 0; i < params.length; i += 2) {
			url.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		InputStream in = new URL(url.toString()).openStream();
		try {
			// The \A delimiter makes the Scanner read the whole stream as one token, the entire
			// JSON body.
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		} finally {
			in.close();
		}
	}

	static SharedPreferences prefs() {
		// The preferences file in which the app keeps userid and accesskey.
		return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text directly, with no key events, which is enough for screens that read their
	 * fields when a button is clicked.
	 */
	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static void waitForText(final Activity a, final int id, final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Polled by waitUntil until the view shows exactly this text.
				return text.equals(text(a, id));
			}
		});
	}

	static void waitForToast(final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Before any toast the latest text is null, which equals() treats as no match
				// rather than failing.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void cancelledWeiboAndQqLoginsCloseTheProgressDialog() throws Exception {
		// No account properties are set here, so both platform logins end cancelled, each with its
		// own toast text.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.login_wb);
		waitForToast("onCancel");
		// The dialog must be closed after each cancel, or the screen would stay blocked behind it.
		assertFalse(login.progressDialog.isShowing());
		click(login, R.id.login_qq);
		waitForToast("取消登录");
		assertFalse(login.progressDialog.isShowing());
	}
}
