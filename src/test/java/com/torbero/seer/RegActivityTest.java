/*
 * Covers registration, the profile, the phone change and the refusal of wrong codes and of a
 * number already registered, reusing LoginActivityTest's helpers. Users are made directly on the
 * server with newUser, and logIn writes their userid and access key into the preferences, so
 * profile and phone change tests start logged in without going through a login screen. Stages are
 * told apart by button texts and toasts, and results are checked on the server through its
 * recorded queries and the userInfo call.
 */
package com.torbero.seer;

import static com.torbero.seer.LoginActivityTest.assertNoPasswordInAddress;
import static com.torbero.seer.LoginActivityTest.bindIntent;
import static com.torbero.seer.LoginActivityTest.click;
import static com.torbero.seer.LoginActivityTest.get;
import static com.torbero.seer.LoginActivityTest.newUser;
import static com.torbero.seer.LoginActivityTest.nextPhone;
import static com.torbero.seer.LoginActivityTest.prefs;
import static com.torbero.seer.LoginActivityTest.text;
import static com.torbero.seer.LoginActivityTest.type;
import static com.torbero.seer.LoginActivityTest.waitForText;
import static com.torbero.seer.LoginActivityTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.Md5Util;

/** Register, the profile, the phone change, and the code and registration refusals. */
public class RegActivityTest extends AppTest {

	@Test
	public void registerThroughThreeStagesWithResendThenProfile() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.tv_reg);
		RegActivity reg = launch(nextStarted());
		String phone = nextPhone();
		// Queries from here on are the ones this registration makes, checked for the password at
		// the end.
		int seen = server.queries().size();
		type(reg, R.id.text_reg_phone, phone);
		click(reg, R.id.send_yzm);
		waitForText(reg, R.id.send_yzm, reg.getString(R.string.yz_yzm));
		// The number of phoneRegSms calls so far is the baseline for the resend.
		final int sent = smsCount();
		click(reg, R.id.bt_again); // not before the countdown ends
		// Moves the looper clock 61 s so the resend countdown is over.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		click(reg, R.id.bt_again);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return smsCount() == sent + 1;
			}
		});
		// A further 300 ms with the count unchanged shows that the early tap sent nothing and this
		// one sent exactly one.
		run(300);
		assertEquals(sent + 1, smsCount());
		type(reg, R.id.et_yzm, server.lastSmsCode(phone));
		click(reg, R.id.send_yzm);
		// This text marks the third stage, in which the same button takes the password and
		// registers.
		waitForText(reg, R.id.send_yzm, reg.getString(R.string.yz_zhuce));
		type(reg, R.id.text_reg_password, "reg333");
		click(reg, R.id.send_yzm);

		Intent next = nextStarted();
		assertEquals(MyInfoActivity.class.getName(), next.getComponent().getClassName());
		// The profile receives the new user's id in the intent.
		assertEquals(server.userId(phone), next.getStringExtra("userid"));
		assertEquals(server.accessKey(phone), prefs().getString("accesskey", null));
		assertEquals(Md5Util.MD5Encode("reg333"), server.passwordMd5(phone));
		assertNoPasswordInAddress(seen);
		MyInfoActivity info = launch(next);
		waitForText(info, R.id.tv_phone, phone);
	}

	@Test
	public void profileShowsAndSaves() throws Exception {
		String phone = newUser("me4444");
		MyInfoActivity info = openProfile(phone);
		assertEquals(phone, text(info, R.id.tv_nick));
		// A fresh user's nickname is the phone number, and the QQ line shows QQ, two spaces and
		// the unbinding text.
		assertEquals("QQ  " + info.getString(R.string.unbinding), text(info, R.id.tv_qq));
		((LinearLayout) info.findViewById(R.id.l_image1)).getChildAt(2).performClick();
		((LinearLayout) info.findViewById(R.id.l_image2)).getChildAt(1).performClick();
		type(info, R.id.et_name, "小赛尔");
		click(info, R.id.tv_ok);
		waitForToast("保存成功");
		// A successful save closes the profile.
		assertTrue(info.isFinishing());

		JSONObject saved = get("User", "userInfo", "uid", server.userId(phone), "ak", server.accessKey(phone));
		assertEquals("小赛尔", saved.getString("username"));
		// Child 2 of the first image row was saved as head 3.png and child 1 of the second as camp
		// 2, each one more than the child index.
		assertTrue(saved.getString("head_pic").endsWith("/img/head/3.png"));
		assertEquals("2", saved.getString("camp_id"));
	}

	@Test
	public void anEmptyNicknameIsNotSavedAndThePhoneChangeShowsTheNewNumberAndAsksForNewLogin() throws Exception {
		// The user, that user's id, and the number to move to.
		String phone = newUser("ch5555"), uid = server.userId(phone), newPhone = nextPhone();
		MyInfoActivity info = openProfile(phone);
		((LinearLayout) info.findViewById(R.id.l_image2)).getChildAt(1).performClick();
		click(info, R.id.tv_ok); // the nickname left empty
		waitForToast("保存成功");
		// Reopened because the save finished the previous profile screen.
		info = openProfile(phone);
		click(info, R.id.update_phone);
		UpdatePhoneActivity update = launch(nextStarted());
		type(update, R.id.text_find, newPhone);
		click(update, R.id.get_yzm);
		waitForText(update, R.id.get_yzm, update.getString(R.string.agin_yzm));
		type(update, R.id.find_pass, server.lastSmsCode(newPhone));
		click(update, R.id.bt_find_ok);
		// After the change the app sends the user back to login.
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(newPhone, server.mobileOf(uid));
		// With the nickname saved empty, the username follows the phone and now reads the new
		// number.
		assertEquals(newPhone, get("User", "userInfo", "uid", uid, "ak", server.accessKey(newPhone)).getString("username"));
	}

	@Test
	public void wrongCodeIsRefusedAtEachCodeStep() throws Exception {
		// One code step per screen, in turn: register, forgotten password, binding and phone
		// change; each must give the same refusal toast and stay on its stage.
		String phone = nextPhone();
		RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
		type(reg, R.id.text_reg_phone, phone);
		click(reg, R.id.send_yzm);
		waitForText(reg, R.id.send_yzm, reg.getString(R.string.yz_yzm));
		refused(reg, R.id.et_yzm, R.id.send_yzm, phone);
		// The register screen stays on its code stage.
		assertEquals(reg.getString(R.string.yz_yzm), text(reg, R.id.send_yzm));

		String user = newUser("wr6666");
		FindPassActivity find = Robolectric.buildActivity(FindPassActivity.class).setup().get();
		type(find, R.id.text_find, user);
		click(find, R.id.get_yzm);
		waitForText(find, R.id.get_yzm, find.getString(R.string.agin_yzm));
		refused(find, R.id.find_pass, R.id.bt_find_ok, user);
		// The button still reads next, so the password stage was not reached.
		assertEquals(find.getString(R.string.next), text(find, R.id.bt_find_ok));

		String bindPhone = nextPhone();
		BundMobile bind = launch(bindIntent("1", "qq-wrong-" + bindPhone));
		type(bind, R.id.text_reg_phone, bindPhone);
		click(bind, R.id.send_yzm);
		waitForText(bind, R.id.send_yzm, bind.getString(R.string.yz_yzm));
		refused(bind, R.id.et_yzm, R.id.send_yzm, bindPhone);
		// A refused code binds nothing on the server.
		assertNull(server.boundMobile("1", "qq-wrong-" + bindPhone));

		String newPhone = nextPhone();
		// The phone change screen needs a logged-in user.
		logIn(user);
		UpdatePhoneActivity update = Robolectric.buildActivity(UpdatePhoneActivity.class).setup().get();
		type(update, R.id.text_find, newPhone);
		click(update, R.id.get_yzm);
		waitForText(update, R.id.get_yzm, update.getString(R.string.agin_yzm));
		refused(update, R.id.find_pass, R.id.bt_find_ok, newPhone);
		assertEquals(user, server.mobileOf(server.userId(user)));
		// The number is unchanged and no screen was started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void registeredPhoneCannotRegisterAgain() throws Exception {
		RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
		// The toast expected below shows the server already knows this number.
		type(reg, R.id.text_reg_phone, "13900000000");
		click(reg, R.id.send_yzm);
		waitForToast("手机号码已经被注册");
		assertEquals(reg.getString(R.string.get_yzm), text(reg, R.id.send_yzm));
		// The code field stays hidden and the button keeps its first text.
		assertEquals(View.INVISIBLE, reg.findViewById(R.id.et_yzm).getVisibility());
	}

	// ---- helpers ----

	/** Opens the profile as the personal centre does, for a user kept logged in as the login screens keep one. */
	private static MyInfoActivity openProfile(String phone) throws Exception {
		logIn(phone);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyInfoActivity.class);
		// Set as the personal centre sets it when it opens the profile.
		intent.putExtra("is_edit_flag", true);
		MyInfoActivity info = launch(intent);
		waitForText(info, R.id.tv_phone, phone);
		return info;
	}

	private static void logIn(String phone) {
		// commit() writes synchronously, so the screen launched next reads both values.
		prefs().edit().putString("userid", server.userId(phone)).putString("accesskey", server.accessKey(phone)).commit();
	}

	/** Enters a code other than the one sent, confirms, and waits for the refusal. */
	private static void refused(Activity a, int codeInput, int button, String phone) throws Exception {
		// Clears earlier toasts so that an old refusal cannot satisfy the wait below.
		ShadowToast.reset();
		// A code sure to differ from the one sent: 000000, or 111111 when 000000 is the real code.
		type(a, codeInput, "000000".equals(server.lastSmsCode(phone)) ? "111111" : "000000");
		click(a, button);
		waitForToast("验证码输入错误！");
	}

	private static int smsCount() {
		// Counts over the whole request log; tests compare differences, so earlier tests' calls do
		// not matter.
		return Collections.frequency(server.requests(), "User.phoneRegSms");
	}
}
