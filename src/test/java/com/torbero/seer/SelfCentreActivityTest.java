/*
 * Drives the personal-centre screens through Robolectric against the server inherited from
 * AppTest, logged in as one seeded number before each test. Each test builds an activity, waits
 * for its data to arrive, then clicks views and checks the Intent started next, the rows kept in
 * UserMessageDatabase, or what the server received. The message tests read the same database and
 * 'config' preferences that the screens write, so the tests build on what opening
 * DeleteMessageCentreActivity has stored.
 */
package com.torbero.seer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torbero.seer.entity.KbMessage;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.UserMessageDatabase;

/** The personal centre and what it opens: messages, medals, feedback. */
public class SelfCentreActivityTest extends AppTest {

	/**
	 * The app's 'config' preferences: the tests write the login keys and lastTime here and read
	 * msg_id back.
	 */
	private SharedPreferences config;

	@Before
	public void logIn() {
		UserMessageDatabase.sharedInstance = null; // the helper of an earlier test holds that test's files
		config = RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
		// Stores the server's user id and access key for the same number, so every screen built
		// afterwards acts as that user; commit() writes synchronously, so the values are in place
		// before any activity is built.
		config.edit().putString("userid", server.userId("13800000000"))
				.putString("accesskey", server.accessKey("13800000000")).commit();
	}

	/** The text of the view id on a. */
	private static String text(android.app.Activity a, int id) {
		// Throws ClassCastException if the view with this id is not a TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void centreShowsTheUserAndOpensEachRow() throws Exception {
		config.edit().putString("lastTime", "0").commit(); // everything counts as new
		final SelfCentreActivity centre = Robolectric.buildActivity(SelfCentreActivity.class).setup().get();
		// Waits for the title to show the seeded user's name, which the test takes as the sign
		// that the profile has loaded and the rows below are filled.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "星际队长".equals(text(centre, R.id.tv_selfcentre_title));
			}
		});
		// The seeded user shows no VIP badge, and with lastTime at 0 the system-message hint is
		// visible.
		assertEquals(View.GONE, centre.findViewById(R.id.iv_userIconVIP).getVisibility());
		assertEquals(View.VISIBLE, centre.findViewById(R.id.ll_hintsystemmsg).getVisibility());
		assertTrue(Integer.parseInt(text(centre, R.id.tv_messageSystemCount)) > 0);
		// At most three medal frames show: with 5 medals counted, shown must be 3; with 1, only
		// one frame.
		int medals = Integer.parseInt(text(centre, R.id.tv_messagewenyaoCount)), shown = 0;
		for (int frame : new int[] {R.id.frame_wenyaoIcon1, R.id.frame_wenyaoIcon2, R.id.frame_wenyaoIcon3}) {
			shown += centre.findViewById(frame).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		assertEquals(Math.min(3, medals), shown);

		// rows[i] and screens[i] pair up by index, so both arrays must keep the same order and
		// length; the icon and the medal row both open WenYaoActivity.
		int[] rows = {R.id.iv_userIcon, R.id.frame_wenyaoIcon1, R.id.ll_wenyao_item, R.id.ll_systemmsg_item,
				R.id.ll_updateVIP_item, R.id.ll_download_item, R.id.ll_share_item, R.id.ll_systemSetting_item};
		Class<?>[] screens = {MyInfoActivity.class, WenYaoActivity.class, WenYaoActivity.class, DeleteMessageCentreActivity.class,
				UpgradeVIPActivity.class, DownloadActivity.class, ShareActivity.class, SystemSettingActivity.class};
		for (int i = 0; i < rows.length; i++) {
			// Each click is checked right away against the next started Intent, so a row that
			// started two screens would shift every later check.
			centre.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
		}
		// After the system-message row has been opened, its new-message hint is hidden again.
		assertEquals(View.GONE, centre.findViewById(R.id.ll_hintsystemmsg).getVisibility());
	}

	/**
	 * Builds a fresh DeleteMessageCentreActivity and waits until its list has an adapter, the
	 * point the tests treat as the fetch being stored and shown; each call builds a new screen and
	 * fetches again.
	 */
	private static ListView openMessages() throws Exception {
		final DeleteMessageCentreActivity centre = Robolectric.buildActivity(DeleteMessageCentreActivity.class).setup().get();
		final ListView list = (ListView) centre.findViewById(R.id.lv_msg);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		return list;
	}

	private static ArrayList<KbMessage> stored() {
		return UserMessageDatabase.getInstance(RuntimeEnvironment.getApplication()).queryAll();
	}

	@Test
	public void messagesAreKeptListedAndEachTapOpensWhatItsTypeNames() throws Exception {
		ListView list = openMessages();
		ArrayList<KbMessage> stored = stored();
		assertTrue(stored.size() > 0);
		// The list shows one item per stored row.
		assertEquals(stored.size(), list.getAdapter().getCount());
		assertEquals(stored.get(0).getMsg_id(), config.getString("msg_id", "")); // the newest id asked next time

		// Indexed by msg_type from 0 to 8; type 0 maps to null, types 2 and 5 both open
		// UpdateActivity, and 6 and 7 both open UpgradeVIPActivity.
		Class<?>[] byType = {null, Info.class, UpdateActivity.class, SelfCentreActivity.class, WenYaoActivity.class,
				UpdateActivity.class, UpgradeVIPActivity.class, UpgradeVIPActivity.class, VideoDetailActivity.class};
		// Each pass opens a fresh list and taps its first item; the loop ends only when the
		// database is empty, so every tap must remove a row.
		while (!stored().isEmpty()) {
			list = openMessages();
			KbMessage first = (KbMessage) list.getAdapter().getItem(0);
			// performItemClick needs a view, so getView with a null convertView builds the one for
			// position 0.
			list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
			Intent next = nextStarted();
			// The message title is the failure text, so a mismatch names the message that opened
			// the wrong screen.
			assertEquals(first.getTitle(), byType[first.getMsg_type()].getName(), next.getComponent().getClassName());
			// Type 8 carries its video id as 'vid'; a message that opens UpdateActivity carries
			// its link as 'url'.
			if (first.getMsg_type() == 8) {
				assertEquals(first.getVid(), next.getStringExtra("vid"));
			} else if (next.getComponent().getClassName().equals(UpdateActivity.class.getName())) {
				assertEquals(first.getVurl(), next.getStringExtra("url"));
			}
			// The tapped message must be gone from the database, compared by msg_id.
			for (KbMessage m : stored()) {
				assertFalse(m.getMsg_id().equals(first.getMsg_id()));
			}
			// The tap also finishes the list screen.
			assertTrue(((android.app.Activity) list.getContext()).isFinishing());
		}
	}

	@Test
	public void aMessageAlreadyStoredIsNotStoredAgain() throws Exception {
		openMessages();
		int count = stored().size();
		config.edit().putString("msg_id", "").commit(); // the server sends every message again
		openMessages();
		// The count is unchanged, so a message already in the database is not added again even
		// when the server resends it.
		assertEquals(count, stored().size());
	}

	@Test
	public void binEmptiesTheListAfterAsking() throws Exception {
		ListView list = openMessages();
		((android.app.Activity) list.getContext()).findViewById(R.id.iv_deletemsg).performClick();
		// The bin only asks first: the rows are still stored while the dialog is showing.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertFalse(stored().isEmpty());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the button posted, so the adapter and the database
		// reflect the deletion before they are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(stored().isEmpty());
	}

	@Test
	public void medalsShowInTwoGridsAndOpenTheirPages() throws Exception {
		final WenYaoActivity medals = Robolectric.buildActivity(WenYaoActivity.class).setup().get();
		final AdapterView<?> got = (AdapterView<?>) medals.findViewById(R.id.gv_acquired);
		final AdapterView<?> missing = (AdapterView<?>) medals.findViewById(R.id.gv_noacquired);
		// Both grids are filled separately, so the wait needs both adapters.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return got.getAdapter() != null && missing.getAdapter() != null;
			}
		});
		assertTrue(got.getAdapter().getCount() >= 2); // the seeded user has two
		assertTrue(missing.getAdapter().getCount() > 0);

		// Index 0 is the acquired grid and 1 the missing one: only a page opened from an acquired
		// medal shows the share layout.
		AdapterView<?>[] grids = {got, missing};
		int[] shareShown = {View.VISIBLE, View.GONE};
		for (int i = 0; i < 2; i++) {
			grids[i].performItemClick(grids[i].getAdapter().getView(0, null, grids[i]), 0, 0);
			Intent next = nextStarted();
			assertEquals(ShareWenYaoActivity.class.getName(), next.getComponent().getClassName());
			// Builds the started page from that Intent so its views can be checked.
			ShareWenYaoActivity page = launch(next);
			assertEquals(shareShown[i], page.findViewById(R.id.ll_share_layout).getVisibility());
			assertTrue(text(page, R.id.tv_wenyaoname).endsWith("精灵"));
		}
	}

	@Test
	public void feedbackIsSentWithTheDeviceOnlyWhenSomethingIsWritten() throws Exception {
		// Entries are counted from the size before this test, so earlier entries stay out of the
		// checks.
		final int before = server.feedback().size();
		FeedBackActivity form = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		form.findViewById(R.id.bt_commit).performClick();
		// Gives the empty submit 300 ms in which a request could reach the server; none may
		// arrive, and a toast asks for content or contact.
		run(300);
		assertEquals(before, server.feedback().size());
		assertEquals("请您填写意见反馈内容或联系方式", ShadowToast.getTextOfLatestToast());

		((EditText) form.findViewById(R.id.et_content)).setText("  播放时偶尔卡顿 ");
		((EditText) form.findViewById(R.id.et_contact)).setText("qq 12345");
		form.findViewById(R.id.bt_commit).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return server.feedback().size() > before;
			}
		});
		Map<String, String> sent = server.feedback().get(before);
		// The content arrives trimmed, '  播放时偶尔卡顿 ' becoming '播放时偶尔卡顿', while the contact is sent
		// exactly as typed.
		assertEquals("播放时偶尔卡顿", sent.get("cont"));
		assertEquals("qq 12345", sent.get("contact"));
		// Device model and SDK level come from Build, and the app version is sent as '1'.
		assertEquals(Build.MODEL, sent.get("phone_version"));
		assertEquals("" + Build.VERSION.SDK_INT, sent.get("system_version"));
		assertEquals("1", sent.get("app_version"));
		final FeedBackActivity f = form;
		// After the send, the form closes itself.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return f.isFinishing();
			}
		});
	}
}
