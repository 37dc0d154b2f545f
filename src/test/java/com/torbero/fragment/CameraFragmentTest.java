/*
 * Checks the camera tab of ContentFragmentActivity: its camera button starts the take screen, and
 * a gallery pick starts the share screen only when the pick resolves to a file path. Gallery is a
 * content provider, registered under the MediaStore authority, that answers any query with one row
 * holding the path last given to pick; ImageActivitiesTest uses it as well. Each pick test
 * consumes the pick's start, feeds the activity the result intent from pick, and reads what it
 * starts next.
 */
package com.torbero.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.torbero.camera.ImageShareActivity;
import com.torbero.camera.ImageTakeActivity;
import com.torbero.seer.AppTest;
import com.torbero.seer.R;
import com.torbero.seer.entity.ShareInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver;

public class CameraFragmentTest extends AppTest {

	/** The gallery app: gives the picked picture's file in the MediaStore DATA column. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static, so the provider instance registered in pick reads it; null makes a picture with
		 * no local file.
		 */
		public static String picked;

		public static Intent pick(String path) {
			picked = path;
			// A new provider is registered on every pick, so content URIs under the MediaStore
			// authority resolve to it.
			ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Gallery());
			// Used as the gallery's result intent; the id segment is never read, since query
			// ignores its URI.
			return new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7"));
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// One row holding the single value picked, so the projection must have exactly one
			// column: MatrixCursor rejects a row whose length differs from its column count.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { picked });
			return cursor;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private ContentFragmentActivity cameraTab() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentFragmentActivity.class);
		// Type 2 selects the camera tab.
		intent.putExtra("type", 2);
		ContentFragmentActivity activity = launch(intent);
		// Idling the main looper lets posted setup finish before any button is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void cameraTabTakesOrSharesAPick() throws Exception {
		ContentFragmentActivity activity = cameraTab();

		activity.findViewById(R.id.bt_camera).performClick();
		assertEquals(ImageTakeActivity.class.getName(), nextStarted().getComponent().getClassName());

		activity.findViewById(R.id.bt_gallery).performClick();
		IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Consumes the pick's own start so the next nextStarted() returns the share screen.
		nextStarted();
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Gallery.pick("/sdcard/DCIM/me.jpg"));
		Intent share = nextStarted();
		assertEquals(ImageShareActivity.class.getName(), share.getComponent().getClassName());
		ShareInfo info = (ShareInfo) share.getSerializableExtra("share");
		assertEquals("/sdcard/DCIM/me.jpg", info.getImg_local());
		// Origin 3, the same value the filter screen's save puts in its ShareInfo.
		assertEquals(3, info.getShare_from());
	}

	@Test
	public void aPickWithNoLocalFileOpensNoShareScreen() throws Exception {
		ContentFragmentActivity activity = cameraTab();
		activity.findViewById(R.id.bt_gallery).performClick();
		IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		nextStarted();
		// a picture of a cloud album: its DATA column holds no file path
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Gallery.pick(null));
		shadowOf(Looper.getMainLooper()).idle();
		// No screen is started, and the tab's activity stays open.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}
}
