/*
 * Opens the encyclopedia from the book tab and checks how each entry page cycles its pictures and
 * turns pages. openEntry taps a tile in a row of the book screen and launches the intent that tap
 * starts; page finds the pager child whose title matches, because the pager holds neighbouring
 * pages as children in no fixed order. nextPicture lets the app run in 50 ms steps until the
 * ImageView shows a different bitmap, so the tests can compare bitmaps by identity and prove that
 * pictures loop within a group and come back after next and prev.
 */
package com.torbero.seer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbero.fragment.BookFragmentTest;
import com.torbero.fragment.ContentFragmentActivity;

import org.junit.Test;

public class ItemCommonActivityTest extends AppTest {

	/** The encyclopedia as a tap on tile i of a book row opens it. */
	private static ItemCommonActivity openEntry(int row, int i) throws Exception {
		// Reuses the fragment tests' setup of the book tab; row is a layout id and i the child
		// index within it.
		ContentFragmentActivity book = BookFragmentTest.openBookTab();
		((ViewGroup) book.findViewById(row)).getChildAt(i).performClick();
		return launch(nextStarted());
	}

	/** The shown page of the entry with this title. */
	private static View page(ItemCommonActivity activity, String title) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			if (title.equals(((TextView) child.findViewById(R.id.item_title)).getText().toString())) {
				return child;
			}
		}
		// Only pages the pager has laid out are children, so a page not yet built fails here.
		throw new AssertionError("no page " + title);
	}

	/** Lets the clock run until the view shows a picture other than the one given, and returns it. */
	private static Bitmap nextPicture(ImageView view, Bitmap shown) throws Exception {
		// At most 300 rounds of 50 ms, about 15 s, before the asserts below report that the
		// picture never changed; both null and the same bitmap count as unchanged.
		for (int i = 0; i < 300 && (picture(view) == null || picture(view) == shown); i++) {
			run(50);
		}
		assertNotSame(shown, picture(view));
		assertNotNull(picture(view));
		return picture(view);
	}

	private static Bitmap picture(ImageView view) {
		// Any drawable that is not a BitmapDrawable, or none at all, gives null, so nextPicture
		// keeps waiting past placeholders.
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
	}

	@Test
	public void entryPicturesTakeTurnsGroupByGroupAndPagesTurn() throws Exception {
		ItemCommonActivity activity = openEntry(R.id.linear_robot, 0);
		assertEquals("赛尔号机器人", ((TextView) activity.findViewById(R.id.activity_title)).getText().toString());
		View entry = page(activity, "巡逻机器人");
		assertEquals("负责飞船日常巡逻。", ((TextView) entry.findViewById(R.id.item_content)).getText().toString());
		ImageView pic = (ImageView) entry.findViewById(R.id.item_pic);
		Bitmap first = nextPicture(pic, null);
		Bitmap second = nextPicture(pic, first);
		// The third picture is the same object as the first, so this group's two pictures
		// alternate.
		assertSame(first, nextPicture(pic, second));

		entry.findViewById(R.id.next).performClick();
		Bitmap otherGroup = nextPicture(pic, first);
		// Differing from both pictures of the first group shows the picture came from another
		// group.
		assertNotSame(second, otherGroup);
		run(1500);
		// Over 1.5 s the other group keeps showing the same bitmap.
		assertSame(otherGroup, picture(pic));
		entry.findViewById(R.id.prev).performClick();
		// After prev the first group's first bitmap returns as the very same object.
		assertSame(first, nextPicture(pic, otherGroup));

		((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
		// Lets the pager settle after setCurrentItem before looking up the second page.
		run(300);
		View next = page(activity, "维修机器人");
		assertEquals("什么都能修好。", ((TextView) next.findViewById(R.id.item_content)).getText().toString());
		nextPicture((ImageView) next.findViewById(R.id.item_pic), null);

		activity.findViewById(R.id.bt_share).performClick();
		Intent share = nextStarted();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		// The share intent must open a screen that does not finish at once.
		assertFalse(launch(share).isFinishing());
	}

	@Test
	public void evilEntriesSpinTheirBackground() throws Exception {
		ItemCommonActivity activity = openEntry(R.id.linear_evil, 1);
		assertEquals("邪灵组织", ((TextView) activity.findViewById(R.id.activity_title)).getText().toString());
		View entry = page(activity, "黑洞研究所");
		// Pages of this group carry an animation on their rotate_bg view.
		assertNotNull(entry.findViewById(R.id.rotate_bg).getAnimation());
		nextPicture((ImageView) entry.findViewById(R.id.item_pic), null);
	}
}
