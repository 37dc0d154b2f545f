/*
 * Robolectric tests of buying VIP from UpgradeVIPActivity, both with the ll_zhifubao way and with
 * the ll_liantong phone-bill way that opens UnicomWoOpenPaymentMainActivity. Before each test, a
 * WoOpenServer held in a static field is started if it is not running yet, a fresh user is created
 * and signed in through "config", and the phone's SIM data and task list are set. After each test,
 * AliPay's test flag goes back to unpaid. The tests check the orders recorded by the app's server,
 * the request names recorded by the billing server, the dialogs and toasts shown, and the "isvip"
 * preference. The helpers open the product list, tap a product and a way to pay, accept the
 * first-time prompt, and search dialog view trees.
 */
package com.torbero.seer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.torbero.seer.entity.KbMessage;
import com.unicom.woopenoneway.PhoneNumberDialog;
import com.unicom.woopenoneway.UnicomWoOpenPaymentMainActivity;
import com.unicom.woopenoneway.VerifyCodeDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import stubs.WoOpenServer;

public class UpgradeVIPActivityTest extends AppTest {

	/**
	 * Static, so every test in the run uses one billing server; only the unreachable-server test
	 * replaces it, by stopping it and starting a new one in finally.
	 */
	private static WoOpenServer billing;

	private Application app;
	/** A user of this test alone. */
	private String mobile;
	private SharedPreferences prefs;

	@Before
	public void signIn() throws Exception {
		// The class lock keeps two test instances from both seeing null and starting two servers.
		synchronized (UpgradeVIPActivityTest.class) {
			if (billing == null) {
				// The port is read from the "woopen.port" system property.
				billing = WoOpenServer.start(Integer.getInteger("woopen.port"));
			}
		}
		// A new user per test, so the orders and the "isvip" value checked here start empty for
		// that user.
		mobile = LoginActivityTest.newUser("pay123");
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("config", Context.MODE_PRIVATE);
		prefs.edit().putString("userid", server.userId(mobile)).putString("accesskey", server.accessKey(mobile)).commit();
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setSimOperator("46001");
		shadowOf(phone).setSubscriberId("460010123456789");
		// the task list shows the payment screen on top, as a phone does while it runs
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, UnicomWoOpenPaymentMainActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
	}

	@After
	public void unpaid() {
		// Resets the paid flag a test may have set, so the next test's zhifubao payment starts
		// unpaid again.
		AliPay.setPaidForTests(false);
	}

	@Test
	public void alipayAnswersUnpaidUnlessTheTestPays() throws Exception {
		// a VIP message opens the products
		DeleteMessageCentreActivity messages = launch(new Intent(app, DeleteMessageCentreActivity.class));
		// The message list fills in after a server answer, so the test waits for at least one
		// item.
		final ListView list = (ListView) messages.findViewById(R.id.lv_msg);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Every message of type 6 is clicked; the next started intent is then expected to be
			// the VIP screen.
			if (((KbMessage) list.getAdapter().getItem(i)).getMsg_type() == 6) {
				shadowOf(list).performItemClick(i);
			}
		}
		final UpgradeVIPActivity vip = openVip(nextStarted());
		// The count before paying is the index of the order this payment will add.
		int before = server.orders().size();
		choose(vip, 1, R.id.ll_zhifubao);
		waitForToast("用户中途取消支付操作");
		Map<String, Object> order = server.orders().get(before);
		assertEquals("alipay", order.get("way"));
		// Product position 1 must be ordered as item "2".
		assertEquals("2", order.get("itemId"));
		// The first payment is left unpaid, so "isvip" stays empty.
		assertEquals("", prefs.getString("isvip", ""));

		AliPay.setPaidForTests(true);
		choose(vip, 1, R.id.ll_zhifubao);
		waitForToast("恭喜，赛尔豆已放入你的背包！");
		// With the paid flag set, the same product and way store "1" in "isvip".
		assertEquals("1", prefs.getString("isvip", ""));
	}

	@Test
	public void phoneBillIsRefusedAndReturnsNotPaid() throws Exception {
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// With a number on the SIM, the flow does not need to ask for one; the next test leaves it
		// out to reach that dialog.
		shadowOf(phone).setLine1Number("+8618600000001");
		// Requests are counted before opening, so the slices below hold only this test's requests.
		int seen = billing.requests().size();
		final UpgradeVIPActivity vip = openVip();
		// the first-time prompt, the key pair, the number found on the SIM, 1001 and 1005's opening
		UnicomWoOpenPaymentMainActivity pay = openPhoneBill(vip, 0);
		// The payment intent carries the backend order id as "devloperpayid"; looking it up checks
		// that the order was made with the "woplus" way.
		String orderId = pay.getIntent().getStringExtra("devloperpayid");
		assertEquals("woplus", order(orderId).get("way"));
		// Product position 0 is sent to the payment screen as good "90001".
		assertEquals("90001", pay.getIntent().getStringExtra("goodid"));
		// the stand-in can't sign as the carrier, so the opening is refused: its one button ends the payment
		final Dialog refused = waitForDialog(unnamed.ConfirmDialog.class);
		// texts() joins every text in the dialog, so contains() finds the message wherever it sits
		// in the layout.
		assertTrue(texts(refused.getWindow().getDecorView()).contains(pay.getString(R.string.unicom_verification_faild)));
		// The comparison is on the exact list, so any request other than 1001 and 1005, or a
		// change in their order, fails it.
		assertEquals(Arrays.asList("1001", "1005"), billing.requests().subList(seen, billing.requests().size()));
		findByText(refused.getWindow().getDecorView(), pay.getString(R.string.unicom_confirm_char)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The confirm button on the refusal dialog must finish the payment screen.
		assertTrue(pay.isFinishing());

		// "not paid" back on the VIP screen, which says so
		shadowOf(vip).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		// Handing the payment screen's result code and intent back to the VIP screen shows its
		// verification-failed message as a toast; "isvip" stays unset.
		assertEquals(pay.getString(R.string.unicom_verification_faild), ShadowToast.getTextOfLatestToast());
		assertEquals("", prefs.getString("isvip", ""));
	}

	@Test
	public void aRefusedSmsCodeOpensNothing() throws Exception {
		int seen = billing.requests().size();
		UnicomWoOpenPaymentMainActivity pay = openPhoneBill(openVip(), 0);
		// no number on the SIM: the upstream SMS goes out, its sent report comes, no lookup finds one
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("1060000000000", sms.getDestinationAddress());
		// Sending the sent intent with RESULT_OK stands for the report that the SMS went out.
		sms.getSentIntent().send(Activity.RESULT_OK);
		Dialog ask = waitForDialog(PhoneNumberDialog.class);
		// containsAll only checks that the three requests were made, not their order or that
		// nothing else was sent.
		assertTrue(billing.requests().subList(seen, billing.requests().size()).containsAll(Arrays.asList("netNumber", "1009", "1002")));
		((EditText) find(ask.getWindow().getDecorView(), EditText.class)).setText("18600000001");
		// The number is typed in the dialog's first EditText and confirmed by the button whose
		// text matches unicom_confirm.
		findByText(ask.getWindow().getDecorView(), pay.getString(R.string.unicom_confirm)).performClick();

		Dialog code = waitForDialog(VerifyCodeDialog.class);
		((EditText) find(code.getWindow().getDecorView(), EditText.class)).setText("123456");
		View confirm = findByText(code.getWindow().getDecorView(), pay.getString(R.string.unicom_confirm));
		// The same code is confirmed twice: the first attempt gives one toast, the second a
		// different one and disables the button.
		confirm.performClick();
		waitForToast("验证码错误");
		confirm.performClick();
		waitForToast(pay.getString(R.string.unicom_enterverificationcodeerror_twice));
		assertFalse(confirm.isEnabled());
		assertTrue(code.isShowing());
		// No 1001 was sent, so no payment was opened, and the payment screen is still running.
		assertFalse(billing.requests().subList(seen, billing.requests().size()).contains("1001"));
		assertFalse(pay.isFinishing());
	}

	@Test
	public void unreachableBillingServerEndsNotPaid() throws Exception {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("18600000001");
		// The product list comes from the app's server, so it is loaded before the billing server
		// is stopped.
		UpgradeVIPActivity vip = openVip();
		billing.stop();
		try {
			// Product position 2 goes through the same phone-bill opening with the billing server
			// down.
			final UnicomWoOpenPaymentMainActivity pay = openPhoneBill(vip, 2);
			// 1001 gets no answer: the "network again?" dialog, whose "back" returns not paid
			waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
					// Matching on the message text ensures the test waits for the "network again"
					// dialog and not the first-time prompt.
					return again.isShowing() && pay.getString(R.string.unicom_netagain).equals(String.valueOf(shadowOf(again).getMessage()));
				}
			});
			// The negative button is the "back" choice, which ends the payment as not paid.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(pay.isFinishing());
			shadowOf(vip).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
			assertEquals(pay.getString(R.string.unicom_no_payment_return), ShadowToast.getTextOfLatestToast());
		} finally {
			// A new billing server is started even if an assertion fails, so later tests in the
			// run still have one.
			billing = WoOpenServer.start(Integer.getInteger("woopen.port"));
		}
		// Checked after finally: the failed payment left "isvip" empty.
		assertEquals("", prefs.getString("isvip", ""));
	}

	// ---- helpers -----------------------------------------------------------------------------

	/** The phone-bill way for product position: the backend order, the payment screen, its first-time prompt taken. */
	private UnicomWoOpenPaymentMainActivity openPhoneBill(UpgradeVIPActivity vip, int position) throws Exception {
		choose(vip, position, R.id.ll_liantong);
		Intent payIntent = nextStarted();
		assertEquals(UnicomWoOpenPaymentMainActivity.class.getName(), payIntent.getComponent().getClassName());
		UnicomWoOpenPaymentMainActivity pay = launch(payIntent);
		// The first-time prompt must be the latest AlertDialog, shown while the payment screen is
		// launched; its positive button accepts it.
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(pay.getString(R.string.unicom_firsttime_prompt), shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs work the accept click posted to the main looper before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
		return pay;
	}

	private UpgradeVIPActivity openVip() throws Exception {
		return openVip(new Intent(app, UpgradeVIPActivity.class));
	}

	/** The VIP products screen from intent, once its list has come. */
	private UpgradeVIPActivity openVip(Intent intent) throws Exception {
		// Guards callers that pass an intent from elsewhere, such as the message list, so it must
		// target the VIP screen.
		assertEquals(UpgradeVIPActivity.class.getName(), intent.getComponent().getClassName());
		final UpgradeVIPActivity vip = launch(intent);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) vip.findViewById(R.id.lv_vip);
				// The list counts only once it holds exactly three products; the other tests tap
				// positions 0 to 2.
				return list.getAdapter() != null && list.getAdapter().getCount() == 3;
			}
		});
		return vip;
	}

	/** Taps product position, then the way to pay in the dialog it opens. */
	private static void choose(UpgradeVIPActivity vip, int position, int way) {
		ListView list = (ListView) vip.findViewById(R.id.lv_vip);
		shadowOf(list).performItemClick(position);
		// The way-to-pay dialog is expected to be the latest AlertDialog after the item click; the
		// way is a view id inside its window.
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		choice.getWindow().findViewById(way).performClick();
	}

	private Map<String, Object> order(String orderId) {
		// A linear scan of the recorded orders; null when no order has this id.
		for (Map<String, Object> o : server.orders()) {
			if (o.get("orderId").equals(orderId)) {
				return o;
			}
		}
		return null;
	}

	private static void waitForToast(final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest toast is compared, so a matching toast that another toast
				// replaced before a poll is missed.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
	private static Dialog waitForDialog(final Class<?> type) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// The wait ends only when the latest dialog is of the given type and showing.
				return d != null && type.isInstance(d) && d.isShowing();
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	private static View find(View view, Class<?> type) {
		// A depth-first search that checks a view before its children and returns the first match,
		// so the first EditText in layout order wins.
		if (type.isInstance(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static View findByText(View view, String text) {
		// The same depth-first search, matching a TextView, or a subclass such as a Button, by its
		// exact full text.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findByText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		if (view instanceof TextView) {
			// Each TextView's text is followed by a newline, in the same order the searches visit,
			// children after their parent.
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
