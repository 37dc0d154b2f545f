/*
 * Drives the camera flow's screens under Robolectric with native graphics (take, crop, stickers,
 * filters, share) and checks them by the pixels of test pictures whose colours encode where they
 * came from. The shadow camera answers the shutter with the JPEG stored in ShotCamera.jpeg, so
 * each shutter test sets it first. Screens hand pictures on through the static
 * ImageUtils.cachedBitmap (take to crop) and ImageUtils.sharedBitmap (crop to stickers to
 * filters), which tests set before launching a screen and read after a button press. Helpers build
 * two-colour and position-coded bitmaps, compare colours within a tolerance, and build single- and
 * multi-finger touch gestures.
 */
package com.torbero.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbero.camera.cropper.CropEdge;
import com.torbero.fragment.CameraFragmentTest.Gallery;
import com.torbero.seer.AppTest;
import com.torbero.seer.MainActivity;
import com.torbero.seer.R;
import com.torbero.seer.ShareActivityTest;
import com.torbero.seer.ShareResponseActivityTest;
import com.torbero.seer.entity.ShareInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import unnamed.ApiUrls;

/** The camera screens: shutter, crop, stickers, filters, share. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ImageActivitiesTest.ShotCamera.class)
public class ImageActivitiesTest extends AppTest {

	/** The camera device: its shutter gives the JPEG the test sets. */
	@Implements(Camera.class)
	public static class ShotCamera extends ShadowCamera {
		/**
		 * Static so the shadow Robolectric creates for whichever Camera the screen opens sees the
		 * bytes the test set.
		 */
		static byte[] jpeg;
		@RealObject
		Camera camera;

		/**
		 * Answers the shutter at once on the calling thread, skipping the shutter and raw
		 * callbacks, so the screen's JPEG handler runs inside performClick and its result can be
		 * asserted right after.
		 */
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
			jpegCallback.onPictureTaken(jpeg, camera);
		}
	}

	private static final int RED = Color.RED, BLUE = Color.BLUE, GREEN = Color.GREEN;

	/** A picture whose left half is one colour and right half another. */
	private static Bitmap halves(int width, int height, int left, int right) {
		// The column, i % width, picks the side: with width 80, columns 0 to 39 get left and 40 to
		// 79 get right; an odd width gives the middle column to the right.
		int[] pixels = new int[width * height];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = i % width < width / 2 ? left : right;
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	private static int[] pixels(Bitmap bitmap) {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return pixels;
	}

	/**
	 * Each of red, green and blue must differ by under 50, which absorbs JPEG loss and resampling;
	 * alpha is not compared.
	 */
	private static void assertNear(int expected, int actual) {
		assertTrue(Integer.toHexString(actual) + " is not near " + Integer.toHexString(expected),
				Math.abs(Color.red(expected) - Color.red(actual)) < 50
						&& Math.abs(Color.green(expected) - Color.green(actual)) < 50
						&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 50);
	}

	private static Bitmap shown(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	private static String startedClass() throws Exception {
		return nextStarted().getComponent().getClassName();
	}

	private static Intent intent(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	private static CameraInfo lens(int facing) {
		CameraInfo info = new CameraInfo();
		info.facing = facing;
		return info;
	}

	/** The camera screen with a back lens (0) and a front lens (1), once its surface is there. */
	private static ActivityController<ImageTakeActivity> camera(Intent intent) {
		// Ids 0 and 1 register a back and a front lens; a test may add more before calling, as the
		// busy-lens test adds id 2.
		ShadowCamera.addCameraInfo(0, lens(CameraInfo.CAMERA_FACING_BACK));
		ShadowCamera.addCameraInfo(1, lens(CameraInfo.CAMERA_FACING_FRONT));
		ActivityController<ImageTakeActivity> controller = Robolectric.buildActivity(ImageTakeActivity.class, intent).setup();
		SurfaceView surface = (SurfaceView) controller.get().findViewById(R.id.surfaceView);
		// Robolectric's fake holder only records its callbacks, so each is called by hand to make
		// the surface appear before the controller is returned.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		return controller;
	}

	private static MotionEvent touch(int action, float... xy) {
		// xy holds x,y pairs, one per finger: touch(ACTION_MOVE, 1, 2, 3, 4) makes pointers 0 and
		// 1 at (1,2) and (3,4); an odd trailing value is ignored.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		long now = SystemClock.uptimeMillis();
		// Down and event time are both now; meta state, button state, device, edge flags, source
		// and flags are 0, and both precisions are 1.
		return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private static void drag(View view, float fromX, float fromY, float toX, float toY) {
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, fromX, fromY));
		// The halfway move splits the drag into two equal moves, so handlers that work on the
		// change between moves get an intermediate step.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, toX, toY));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, toX, toY));
	}

	private static void waitForDialog() throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The filter tests treat the latest dialog being hidden as the point at which the
				// filter's result is in the preview.
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}

	@Test
	public void shutterTurnsEachLensShotUprightForTheCrop() throws Exception {
		// An 80x60 frame, red left and blue right, lets the turn's direction be read from which
		// colour ends up on top.
		ShotCamera.jpeg = jpeg(halves(80, 60, RED, BLUE));
		ImageTakeActivity take = camera(intent(ImageTakeActivity.class)).get();
		// The front lens first, its preview size nearest the screen's width, the preview fitted to it
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		TextView size = (TextView) take.findViewById(R.id.text_size_switch);
		assertEquals("320*240", size.getText().toString());
		View surface = take.findViewById(R.id.surfaceView);
		assertEquals(320, surface.getLayoutParams().width);
		// 426 is 320 × 320 / 240 with the fraction dropped: the 320*240 preview, turned upright,
		// scaled to a 320-wide surface.
		assertEquals(426, surface.getLayoutParams().height);
		// A tap on the size label steps to the next preview size.
		size.performClick();
		assertEquals("640*480", size.getText().toString());

		take.findViewById(R.id.bt_camera_take).performClick();
		Bitmap shot = ImageUtils.cachedBitmap;
		// The 80x60 frame comes out 60x80, upright.
		assertEquals(60, shot.getWidth());
		assertEquals(80, shot.getHeight());
		// front lens: turned by 270 degrees, the frame's right side on top
		assertNear(BLUE, shot.getPixel(30, 10));
		assertNear(RED, shot.getPixel(30, 70));
		assertEquals(ImageCropActivity.class.getName(), startedClass());

		// Switching lens opens the back lens and resets the size label to its first size.
		take.findViewById(R.id.bt_camera_switch).performClick();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertEquals("320*240", size.getText().toString());
		take.findViewById(R.id.bt_camera_take).performClick();
		shot = ImageUtils.cachedBitmap;
		// back lens: turned by 90 degrees, the frame's left side on top
		assertNear(RED, shot.getPixel(30, 10));
		assertNear(BLUE, shot.getPixel(30, 70));
		assertEquals(ImageCropActivity.class.getName(), startedClass());
	}

	private static byte[] jpeg(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 95 keeps compression loss small enough for assertNear.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		return out.toByteArray();
	}

	@Test
	public void newestPhotoThumbnailOpensTheGalleryAndCropsThePick() throws Exception {
		File dir = new File(ApiUrls.cameraDirPath);
		// The folder is emptied first so files from other tests cannot become the newest photo.
		dir.mkdirs();
		for (File file : dir.listFiles()) {
			file.delete();
		}
		// Two 200x100 files, the first all red and the second all green, whose name carries the
		// later stamp.
		ImageUtils.saveToSDCard(halves(200, 100, RED, RED), ApiUrls.cameraDirPath + "seer_20250101_090000.jpg");
		ImageUtils.saveToSDCard(halves(200, 100, GREEN, GREEN), ApiUrls.cameraDirPath + "seer_20250102_090000.jpg");
		ImageTakeActivity take = camera(intent(ImageTakeActivity.class)).get();

		ImageView thumb = (ImageView) take.findViewById(R.id.img_gallery);
		// The thumbnail is the newest file at half size, 100x50, and green.
		assertEquals(100, shown(thumb).getWidth());
		assertEquals(50, shown(thumb).getHeight());
		assertNear(GREEN, shown(thumb).getPixel(50, 25));

		thumb.performClick();
		IntentForResult pick = shadowOf(take).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Consumes the pick's own start so the following nextStarted() returns the crop screen.
		nextStarted();
		// The result makes the gallery provider answer with the older, red file, so the crop must
		// show the file picked, not the newest.
		shadowOf(take).receiveResult(pick.intent, Activity.RESULT_OK, Gallery.pick(ApiUrls.cameraDirPath + "seer_20250101_090000.jpg"));
		Intent crop = nextStarted();
		assertEquals(ImageCropActivity.class.getName(), crop.getComponent().getClassName());
		ImageCropActivity cropper = launch(crop);
		ImageView image = (ImageView) cropper.findViewById(R.id.ImageView_image);
		assertNear(RED, shown(image).getPixel(10, 10));
	}

	@Test
	public void leavingTheShortcutCameraOpensTheHomeScreen() throws Exception {
		// the Intent of the home-screen shortcut WelcomeActivity makes
		Intent shortcut = new Intent(Intent.ACTION_MAIN);
		shortcut.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcut.putExtra("from_short_cuts", true);
		shortcut.setClass(RuntimeEnvironment.getApplication(), ImageTakeActivity.class);
		ActivityController<ImageTakeActivity> controller = camera(shortcut);
		controller.get().findViewById(R.id.bt_back).performClick();
		// Back finishes the camera at once; the home screen's start is checked only after the full
		// pause, stop and destroy.
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
		assertEquals(MainActivity.class.getName(), startedClass());
	}

	/** Each pixel tells where it is: red the low bits of x, blue the high bits, green y. */
	private static Bitmap positions(int width, int height) {
		int[] pixels = new int[width * height];
		for (int i = 0; i < pixels.length; i++) {
			int x = i % width, y = i / width;
			// x is split over red and blue so widths above 256 stay readable: x = 300 gives red 44
			// and blue 1, and 44 + 256 × 1 = 300; y must stay under 256.
			pixels[i] = Color.rgb(x & 0xff, y, x >> 8);
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	@Test
	public void cropWindowMovedAndResizedCropsItsPixelsForTheStickers() throws Exception {
		// 320x160, so the largest square window is 160 wide.
		ImageUtils.cachedBitmap = positions(320, 160);
		ImageCropActivity crop = launch(intent(ImageCropActivity.class));
		// Idling the main looper lets layout run, so the view has its height.
		shadowOf(Looper.getMainLooper()).idle();
		View view = crop.findViewById(R.id.CropImageView);
		// The 160-high picture sits centred vertically in the view; the integer division can drop
		// half a pixel, within the asserts' 1 px tolerance.
		float top = (view.getHeight() - 160) / 2;
		// the largest square window, in the middle of the picture
		assertEquals(80, CropEdge.LEFT.getCoordinate(), 1);
		assertEquals(240, CropEdge.RIGHT.getCoordinate(), 1);
		assertEquals(top, CropEdge.TOP.getCoordinate(), 1);
		assertEquals(top + 160, CropEdge.BOTTOM.getCoordinate(), 1);

		// moved past the right side, it stops there; its top-left corner pulled in keeps it square
		drag(view, 160, top + 80, 300, top + 80);
		// Dragging the middle 140 px right would put the window at 220 to 380; it is held at the
		// right edge, 160 to 320, still 160 wide.
		assertEquals(160, CropEdge.LEFT.getCoordinate(), 1);
		assertEquals(320, CropEdge.RIGHT.getCoordinate(), 1);
		// Pulling the top-left corner from (160, top) by 60 right and 60 down leaves a 100x100
		// window at 220 to 320, top + 60 to top + 160.
		drag(view, 160, top, 220, top + 60);
		assertEquals(220, CropEdge.LEFT.getCoordinate(), 1);
		assertEquals(top + 60, CropEdge.TOP.getCoordinate(), 1);

		crop.findViewById(R.id.bt_crop).performClick();
		// The crop button puts the cut in sharedBitmap for the sticker screen.
		Bitmap cut = ImageUtils.sharedBitmap;
		assertEquals(100, cut.getWidth(), 1);
		assertEquals(100, cut.getHeight(), 1);
		// The colour of the cut's first pixel tells its source position: red + 256 × blue is x and
		// green is y.
		int x0 = Color.red(cut.getPixel(0, 0)) + 256 * Color.blue(cut.getPixel(0, 0));
		int y0 = Color.green(cut.getPixel(0, 0));
		assertEquals(220, x0, 1);
		assertEquals(60, y0, 1);
		// Every ninth pixel in both directions must carry the code of its own source position, so
		// the cut is an unscaled copy offset by (220, 60).
		for (int y = 0; y < cut.getHeight(); y += 9) {
			for (int x = 0; x < cut.getWidth(); x += 9) {
				assertEquals(Color.rgb((x0 + x) & 0xff, y0 + y, (x0 + x) >> 8), cut.getPixel(x, y));
			}
		}
		assertEquals(ImageMergeActivity.class.getName(), startedClass());
		ImageMergeActivity merge = launch(intent(ImageMergeActivity.class));
		// The sticker screen shows the very same bitmap object as background.
		assertSame(cut, shown((ImageView) merge.findViewById(R.id.img_bg)));
	}

	private static float[] values(ImageView view) {
		// The image matrix in row-major order, indexed by the Matrix.M* constants.
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		return values;
	}

	@Test
	public void stickersAddedMovedTurnedRaisedDeletedAndComposed() throws Exception {
		// A 300x300 all-green photo, so any pixel of the composite that is not green came from a
		// sticker.
		Bitmap photo = halves(300, 300, GREEN, GREEN);
		ImageUtils.sharedBitmap = photo;
		ImageMergeActivity merge = launch(intent(ImageMergeActivity.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(photo, shown((ImageView) merge.findViewById(R.id.img_bg)));
		ViewGroup types = (ViewGroup) merge.findViewById(R.id.layout_types);
		ViewGroup actors = (ViewGroup) merge.findViewById(R.id.layout_actors);
		ViewGroup container = (ViewGroup) merge.findViewById(R.id.container);
		ViewGroup screen = (ViewGroup) container.getParent();
		// Sticker count expected in each of the 12 type tabs, in tab order; a tap on a tab refills
		// the actors row.
		int[] counts = { 10, 14, 12, 6, 9, 7, 9, 17, 12, 13, 11, 42 };
		assertEquals(counts.length, types.getChildCount());
		for (int type = 0; type < counts.length; type++) {
			types.getChildAt(type).performClick();
			assertEquals(counts[type], actors.getChildCount());
		}

		// Two stickers from the third tab land at container indexes 1 and 2, and only the newer
		// one gets the selection border.
		types.getChildAt(2).performClick();
		actors.getChildAt(0).performClick();
		actors.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		MyImageView a = (MyImageView) container.getChildAt(1);
		MyImageView b = (MyImageView) container.getChildAt(2);
		assertTrue(b.showBorder);
		assertFalse(a.showBorder);
		// both start in the middle; the top one (b) is dragged up to the left
		float left = values(a)[Matrix.MTRANS_X], top = values(a)[Matrix.MTRANS_Y];
		drag(screen, left + 48, top + 48, left - 52, top - 32);
		assertEquals(left - 100, values(b)[Matrix.MTRANS_X], 0.5);
		assertEquals(top - 80, values(b)[Matrix.MTRANS_Y], 0.5);

		// a touch on a raises it
		drag(screen, left + 48, top + 48, left + 48, top + 48);
		// b has moved away, so a touch at the old middle hits a; raising puts it at the last
		// index, and the border follows the selection.
		assertSame(a, container.getChildAt(2));
		assertTrue(a.showBorder);
		assertFalse(b.showBorder);

		// two fingers across its middle, turned a quarter back and spread from 100 to 150 px
		float cx = left + 48, cy = top + 48;
		// The first finger goes down at (cx - 50, cy), then the second at (cx + 50, cy), with
		// pointer index 1 packed into the action.
		screen.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, cx - 50, cy));
		screen.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 50, cy, cx + 50, cy));
		// The line from finger 0 to finger 1 goes from (100, 0) to (0, -150): it turns from
		// pointing right to pointing up, -90 degrees on screen, and grows from 100 to 150 px, a
		// scale of 1.5.
		screen.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, cx, cy + 75, cx, cy - 75));
		float[] m = values(a);
		// For a rotation with scale, the matrix's first column is (scale × cos, scale × sin), so
		// hypot gives the scale and atan2 the angle.
		assertEquals(1.5, Math.hypot(m[Matrix.MSCALE_X], m[Matrix.MSKEW_Y]), 0.01);
		assertEquals(-90, Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X])), 0.5);

		// delete takes the top one (a) away, and save lays b over the photo
		merge.findViewById(R.id.bt_delete).performClick();
		// Deleting a leaves two children and passes the selection to b.
		assertEquals(2, container.getChildCount());
		assertTrue(b.showBorder);
		merge.findViewById(R.id.bt_save).performClick();
		// Saving replaces sharedBitmap with the composite, at the photo's 300x300.
		Bitmap composed = ImageUtils.sharedBitmap;
		assertEquals(300, composed.getWidth());
		assertEquals(300, composed.getHeight());
		// The old middle is green again because a was deleted and b moved away; 100 left and 80 up
		// lies b's middle, pixel 48 × 96 + 48 of its 96-wide bitmap.
		assertEquals(GREEN, composed.getPixel((int) cx, (int) cy));
		assertNotEquals(GREEN, composed.getPixel((int) cx - 100, (int) cy - 80));
		assertEquals(pixels(shown(b))[48 * 96 + 48], composed.getPixel((int) cx - 100, (int) cy - 80));
		assertEquals(ImageFilterActivity.class.getName(), startedClass());
	}

	@Test
	public void eachFilterTileChangesThePreviewAndLeavesTheOriginal() throws Exception {
		// 40x40, the left half (200,100,50) and the right half the same channels reversed, so each
		// filter is seen on a warm colour, a cold one and the edge between columns 19 and 20.
		Bitmap photo = halves(40, 40, Color.rgb(200, 100, 50), Color.rgb(50, 100, 200));
		int[] original = pixels(photo);
		ImageUtils.sharedBitmap = photo;
		ImageFilterActivity filter = launch(intent(ImageFilterActivity.class));
		ViewGroup tiles = (ViewGroup) filter.findViewById(R.id.layout_filters);
		ImageView preview = (ImageView) filter.findViewById(R.id.img_pre);
		assertEquals(12, tiles.getChildCount());
		for (int tile = 0; tile < 12; tile++) {
			// Taken before each tap because the mirror tile works on what is shown, the previous
			// tile's result.
			int[] before = pixels(shown(preview));
			tiles.getChildAt(tile).performClick();
			waitForDialog();
			Bitmap out = shown(preview);
			int[] after = pixels(out);
			assertEquals(40, out.getWidth());
			assertEquals(40, out.getHeight());
			// (10,20) is deep in the left half, (30,20) deep in the right, and (20,20) is the
			// first right-half pixel, on the edge and in the centre.
			int left = out.getPixel(10, 20), right = out.getPixel(30, 20), middle = out.getPixel(20, 20);
			switch (tile) {
			case 0: // none
				// The none tile shows the original object itself.
				assertSame(photo, out);
				break;
			case 1: // old photo: sepia, red over green over blue
				for (int p : after) {
					assertTrue(Color.red(p) > Color.green(p) && Color.green(p) > Color.blue(p));
				}
				assertEquals(Color.rgb(164, 146, 114), left);
				break;
			case 2: // black and white
				for (int p : after) {
					assertTrue(Color.red(p) == Color.green(p) && Color.green(p) == Color.blue(p));
				}
				assertEquals(Color.rgb(124, 124, 124), left);
				break;
			case 3: // soft and white: screened with itself
				// One per-channel mapping holds on both halves, 200 to 244, 100 to 161 and 50 to
				// 91, only in reversed channel order.
				assertEquals(Color.rgb(244, 161, 91), left);
				assertEquals(Color.rgb(91, 161, 244), right);
				break;
			case 4: // feather: white corners, the middle as it was
				assertTrue(Color.red(out.getPixel(0, 0)) > 250 && Color.blue(out.getPixel(0, 0)) > 250);
				assertEquals(original[20 * 40 + 19], out.getPixel(19, 20));
				break;
			case 5: // sketch: flat parts white, the edge drawn darker
				assertEquals(Color.WHITE, left);
				assertTrue(Color.red(out.getPixel(20, 20)) < 240);
				break;
			case 6: // emboss: flat parts mid grey, the edge standing out
				assertEquals(Color.rgb(128, 128, 128), left);
				// (19,20) is the last left-half pixel, beside the edge: red saturates and blue
				// drops to 0 where flat areas sit at 128.
				assertEquals(Color.rgb(255, 128, 0), out.getPixel(19, 20));
				break;
			case 7: // fog: colours taken from up to 4 px away
				// At x = 10 every pixel within 4 px has the same colour, so the fog leaves it as
				// it was.
				assertEquals(original[20 * 40 + 10], left);
				boolean mixed = false;
				for (int y = 0; y < 40; y++) {
					// original[20] is pixel (20,0), a right-half colour; column 19 lies within 4
					// px of the right half, so at least one of its pixels must have taken that
					// colour.
					mixed |= after[y * 40 + 19] == original[20];
				}
				assertTrue(mixed);
				break;
			case 8: // brighten
				assertEquals(Color.rgb(255, 148, 93), left);
				break;
			case 9: // ice: cold blues
				for (int p : after) {
					assertTrue(Color.red(p) < Color.green(p) && Color.green(p) < Color.blue(p));
				}
				break;
			case 10: // light: a spot in the middle, the corners as they were
				// (20,20) is the centre of the 40x40 picture.
				assertEquals(Color.rgb(200, 250, 255), middle);
				assertEquals(original[0], out.getPixel(0, 0));
				break;
			case 11: // mirror of what was shown
				for (int y = 0; y < 40; y += 3) {
					for (int x = 0; x < 40; x += 3) {
						// Column x of the result equals column 39 - x of what was shown before the
						// tap; every third pixel in both directions is checked.
						assertEquals(before[y * 40 + 39 - x], after[y * 40 + x]);
					}
				}
				break;
			}
			// Every tile but none must give a new bitmap, and the original's pixels must match the
			// copy taken at the start.
			assertTrue(tile == 0 || out != photo);
			assertTrue(java.util.Arrays.equals(original, pixels(photo)));
		}
	}

	@Test
	public void savedPictureIsAJpegInTheCameraFolderSharedOn() throws Exception {
		Bitmap photo = halves(40, 40, Color.rgb(200, 100, 50), Color.rgb(50, 100, 200));
		ImageUtils.sharedBitmap = photo;
		// A temp file under the name the crop step uses, which saving must delete.
		File temp = new File(ApiUrls.cameraDirPath + "temp_1_crop.jpg");
		ImageUtils.saveToSDCard(photo, temp.getPath());
		ImageFilterActivity filter = launch(intent(ImageFilterActivity.class));
		((ViewGroup) filter.findViewById(R.id.layout_filters)).getChildAt(2).performClick();
		waitForDialog();
		// With black and white applied, save writes the picture and starts the share screen.
		filter.findViewById(R.id.bt_save).performClick();
		Intent share = nextStarted();
		assertEquals(ImageShareActivity.class.getName(), share.getComponent().getClassName());
		ShareInfo info = (ShareInfo) share.getSerializableExtra("share");
		File saved = new File(info.getImg_local());
		assertEquals(new File(ApiUrls.cameraDirPath), saved.getParentFile());
		assertTrue(saved.getName().matches("seer_.+\\.jpg"));
		// FF D8 is the JPEG start-of-image marker and every JPEG marker begins with FF, so the
		// file is checked as a JPEG by its content, not only by its name.
		byte[] head = new byte[3];
		FileInputStream in = new FileInputStream(saved);
		in.read(head);
		in.close();
		assertEquals((byte) 0xff, head[0]);
		assertEquals((byte) 0xd8, head[1]);
		assertEquals((byte) 0xff, head[2]);
		Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
		assertEquals(40, picture.getWidth());
		// The grey 124 is the black-and-white value of the left colour, checked within tolerance
		// after JPEG loss.
		assertNear(Color.rgb(124, 124, 124), picture.getPixel(10, 20));
		// The saved path must have been handed to the media scanner.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
		assertFalse(temp.exists());
		assertEquals(3, info.getShare_from());
		assertEquals(filter.getString(R.string.app_name), info.getTitle());
	}

	@Test
	public void shareScreenShowsThePictureAndSharesIt() throws Exception {
		String path = ApiUrls.cameraDirPath + "seer_share.jpg";
		ImageUtils.saveToSDCard(halves(300, 200, RED, BLUE), path);
		ShareInfo info = new ShareInfo();
		info.setTitle("赛尔号");
		info.setSummary("我在用赛尔号相机");
		info.setImg_local(path);
		info.setRedirect_url("http://as.baidu.com/a/item?pid=1182300");
		info.setShare_from(3);
		// Set to false, and checked at the end: the screen stays open after a share.
		info.setClose_share_window(false);
		ImageShareActivity share = launch(intent(ImageShareActivity.class).putExtra("share", info));
		Bitmap picture = shown((ImageView) share.findViewById(R.id.imageView1));
		assertEquals(300, picture.getWidth());
		assertNear(RED, picture.getPixel(10, 100));

		// Counts the events the server already has, so the wait below ends only on the event this
		// share sends.
		final int events = server.events().size();
		share.findViewById(R.id.share_to_qq_friend).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return server.events().size() > events;
			}
		});
		assertEquals("9", server.events().get(events).get("type"));
		String qq = ShadowLog.getLogsForTag("Tencent").get(0).msg;
		// The logged share must carry the local file path and no image URL, as the ShareInfo has
		// only a local path.
		assertTrue(qq, qq.contains("imageLocalUrl=" + path + ";"));
		assertFalse(qq, qq.contains("imageUrl="));
		assertTrue(ShadowLog.getLogsForTag("BaiduStat").toString().contains("count_of_share_camera"));

		share.findViewById(R.id.share_to_weixin_friend).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !ShadowLog.getLogsForTag("WeChat").isEmpty()
						&& ShadowLog.getLogsForTag("WeChat").toString().contains("timeline");
			}
		});
		// 300x200 scaled to 200 wide gives 200 × 200 / 300 = 133.3, so the thumbnail is 200x133.
		assertTrue(ShadowLog.getLogsForTag("WeChat").toString().contains("thumbnail 200x133"));

		share.findViewById(R.id.share_to_weibo).performClick();
		Intent weibo = nextStarted();
		// The Weibo share screen gets the same local path.
		assertEquals(path, ((ShareInfo) weibo.getSerializableExtra("share")).getImg_local());
		// returnFromWeibo from ShareResponseActivityTest completes the Weibo round trip for this
		// screen and intent.
		ShareResponseActivityTest.returnFromWeibo(share, weibo);
		assertEquals("share to Weibo: text=我在用赛尔号相机, image 300x200", ShareActivityTest.logged("WeiboShare", "share to Weibo"));
		assertFalse(share.isFinishing()); // the camera's panel stays after a share
	}

	/** A camera device whose third lens (2) is busy, and which, like the device, takes no picture once released. */
	@Implements(Camera.class)
	public static class BusyCamera extends ShotCamera {
		@Implementation
		protected static Camera open(int cameraId) {
			// Opening id 2 throws a RuntimeException; every other id opens through ShadowCamera.
			if (cameraId == 2) {
				throw new RuntimeException("Fail to connect to camera service");
			}
			return ShadowCamera.open(cameraId);
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
			// A released camera throws here, so a shot taken after a lens switch shows that the
			// screen uses the camera it opened last, not the one it released.
			if (isReleased()) {
				throw new RuntimeException("Camera is being used after Camera.release() was called");
			}
			super.takePicture(shutter, raw, jpegCallback);
		}
	}

	@Test
	@Config(shadows = BusyCamera.class)
	public void aBusyLensFallsBackToTheFirstAndStillTakesThePhoto() throws Exception {
		ShotCamera.jpeg = jpeg(halves(80, 60, RED, BLUE));
		// A third, back-facing lens at id 2, added to the two that camera() registers.
		ShadowCamera.addCameraInfo(2, lens(CameraInfo.CAMERA_FACING_BACK));
		ImageTakeActivity take = camera(intent(ImageTakeActivity.class)).get();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		take.findViewById(R.id.bt_camera_switch).performClick(); // the next lens, 2, is busy
		// Opening 2 failed, and lens 0 was opened instead.
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		take.findViewById(R.id.bt_camera_take).performClick();
		Bitmap shot = ImageUtils.cachedBitmap;
		// back lens: turned by 90 degrees, the frame's left side on top
		assertNear(RED, shot.getPixel(30, 10));
		assertNear(BLUE, shot.getPixel(30, 70));
		assertEquals(ImageCropActivity.class.getName(), startedClass());
	}

	@Test
	public void aDetailedLargeShotStillGoesToTheCrop() throws Exception {
		// a detailed frame: every pixel its own colour, still over 60 KB as a JPEG at the lowest quality
		int[] pixels = new int[2592 * 1944];
		// A fixed seed makes the frame, and so the size of its JPEG, the same on every run.
		java.util.Random random = new java.util.Random(7);
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = 0xff000000 | random.nextInt(0x1000000);
		}
		Bitmap frame = Bitmap.createBitmap(pixels, 2592, 1944, Bitmap.Config.ARGB_8888);
		ShotCamera.jpeg = jpeg(frame);
		// Cleared so a bitmap left by an earlier test cannot satisfy the checks below.
		ImageUtils.cachedBitmap = null;
		ImageTakeActivity take = camera(intent(ImageTakeActivity.class)).get();
		take.findViewById(R.id.bt_camera_take).performClick();
		Bitmap shot = ImageUtils.cachedBitmap;
		assertNotNull(shot);
		// The default front lens turns the 2592x1944 frame upright to 1944x2592, at full size.
		assertEquals(1944, shot.getWidth());
		assertEquals(2592, shot.getHeight());
		assertEquals(ImageCropActivity.class.getName(), startedClass());
	}

	@Test
	public void theShownFilterResultStaysDrawableUntilTheNextIsShown() throws Exception {
		ImageUtils.sharedBitmap = halves(40, 40, Color.rgb(200, 100, 50), Color.rgb(50, 100, 200));
		ImageFilterActivity filter = launch(intent(ImageFilterActivity.class));
		ViewGroup tiles = (ViewGroup) filter.findViewById(R.id.layout_filters);
		ImageView preview = (ImageView) filter.findViewById(R.id.img_pre);
		tiles.getChildAt(1).performClick(); // old photo
		waitForDialog();
		Bitmap oldPhoto = shown(preview);
		tiles.getChildAt(2).performClick(); // black and white
		Thread.sleep(1000); // its worker is done; the main thread has not yet shown the new result
		// Drawing a recycled bitmap throws, so this redraw passing shows the old-photo result is
		// still usable while the new one waits to be shown.
		preview.draw(new Canvas(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888))); // a redraw meanwhile
		waitForDialog();
		assertNotSame(oldPhoto, shown(preview));
		// Once the new result is shown, the one it replaced is recycled.
		assertTrue(oldPhoto.isRecycled());
	}

	@Test
	public void aPickedPictureWithNoLocalFileOpensNoCrop() throws Exception {
		ImageTakeActivity take = camera(intent(ImageTakeActivity.class)).get();
		take.findViewById(R.id.img_gallery).performClick();
		IntentForResult pick = shadowOf(take).getNextStartedActivityForResult();
		nextStarted();
		// a picture of a cloud album: its DATA column holds no file path
		shadowOf(take).receiveResult(pick.intent, Activity.RESULT_OK, Gallery.pick(null));
		shadowOf(Looper.getMainLooper()).idle();
		// No screen is started for a pick with no file path, and the camera screen stays open.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(take.isFinishing());
	}
}
