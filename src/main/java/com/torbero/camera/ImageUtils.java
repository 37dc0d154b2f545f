package com.torbero.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.widget.ImageView;

import java.io.File;

import unnamed.FileUtil;

/**
 * Bitmap helpers of the camera screens, and the effects of the filter screen. All of it may run on
 * a worker thread.
 */
public class ImageUtils {

	/**
	 * The photo handed from the shutter to the crop.
	 */
	public static Bitmap cachedBitmap;

	/**
	 * The picture handed from the crop to the stickers, and from the stickers to the filters.
	 */
	public static Bitmap sharedBitmap;

	/**
	 * Decodes a picture file; null when it cannot be read.
	 */
	public static Bitmap getBitmapFromSDCard(String path) {
		// Decodes at full size with the default config, so memory grows with the picture's pixel
		// count.
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * Writes the bitmap as a JPEG, making the folders it goes in; false when it cannot be written.
	 */
	public static boolean saveToSDCard(Bitmap bitmap, String path) {
		File file = new File(path);
		File dir = file.getParentFile();
		// A bare file name has no parent folder, so nothing is made.
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		return FileUtil.saveBitmapToLocal(bitmap, file, Bitmap.CompressFormat.JPEG);
	}

	/**
	 * Decodes a JPEG shot; null when there are no bytes.
	 */
	public static Bitmap bytesToBitmap(byte[] b) {
		if (b == null || b.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	/**
	 * The bitmap an ImageView shows; null when it shows none.
	 */
	public static Bitmap getBitmapFromImageView(ImageView imageView) {
		Drawable drawable = imageView.getDrawable();
		// Only a BitmapDrawable has a bitmap to hand back. Another drawable, or none, gives null,
		// because instanceof is false for null.
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		return null;
	}

	/**
	 * Deletes the "temp_" files that the crop and sticker screens leave in the folder.
	 */
	public static void deleteTempFile(String dirPath) {
		File[] files = new File(dirPath).listFiles();
		// listFiles gives null when the path does not exist or is not a folder.
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Only files are deleted. A folder named temp_ is kept.
			if (file.isFile() && file.getName().startsWith("temp_")) {
				file.delete();
			}
		}
	}

	/**
	 * Has the media scanner add the file, so that the gallery shows it.
	 */
	public static void updateGallery(Context context, String path) {
		// No callback is given, so the scan's outcome is not reported.
		MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
	}

	/**
	 * The bitmap scaled by the same factor in both directions.
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, float scale) {
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		// The result is width × scale by height × scale. For example, 800 × 600 at 0.5 gives 400 ×
		// 300. Filtering smooths the scaled pixels.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * The id of the app's drawable of that name; -1 when there is none.
	 */
	public static int getResIdByName(Context context, String name) {
		int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		return id == 0 ? -1 : id;
	}

	/**
	 * Old photo: sepia tones.
	 */
	public static Bitmap oldPhoto(Bitmap bitmap) {
		int[] pixels = getPixels(bitmap);
		for (int i = 0; i < pixels.length; i++) {
			int r = (pixels[i] >> 16) & 0xff;
			int g = (pixels[i] >> 8) & 0xff;
			int b = pixels[i] & 0xff;
			// The sums can pass 255, so color() clamps them. White gives 255 × 1351 / 1000 = 344
			// for red.
			pixels[i] = color(pixels[i], (r * 393 + g * 769 + b * 189) / 1000,
					(r * 349 + g * 686 + b * 168) / 1000, (r * 272 + g * 534 + b * 131) / 1000);
		}
		return createBitmap(bitmap, pixels);
	}

	/**
	 * Ice: the picture turned into pale, cold blues by its brightness.
	 */
	public static Bitmap ice(Bitmap bitmap) {
		int[] pixels = getPixels(bitmap);
		for (int i = 0; i < pixels.length; i++) {
			int r = (pixels[i] >> 16) & 0xff;
			int g = (pixels[i] >> 8) & 0xff;
			int b = pixels[i] & 0xff;
			// The weights sum to 1000, so gray stays in 0..255.
			int gray = (r * 299 + g * 587 + b * 114) / 1000;
			// Blue always ends brightest. Gray 200 gives 170, 220 and 280, and 280 is clamped to
			// 255.
			pixels[i] = color(pixels[i], gray * 3 / 4 + 20, gray * 9 / 10 + 40, gray + 80);
		}
		return createBitmap(bitmap, pixels);
	}

	/**
	 * Light: a spot of light at the given centre, brightest there and fading out over half the
	 * picture's shorter side.
	 */
	public static Bitmap sunshine(Bitmap bitmap, int centerX, int centerY) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = getPixels(bitmap);
		// An 800 × 600 picture gives a radius of 300.
		float radius = Math.min(width, height) / 2f;
		final float strength = 150f;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				float distance = (float) Math.sqrt((x - centerX) * (x - centerX) + (y - centerY) * (y - centerY));
				if (distance >= radius) {
					continue;
				}
				// Light falls linearly from 150 at the centre to 0 at the radius, so halfway out
				// adds 75.
				int light = (int) (strength * (1 - distance / radius));
				// Row-major index, matching the stride of width used by getPixels.
				int i = y * width + x;
				pixels[i] = color(pixels[i], ((pixels[i] >> 16) & 0xff) + light,
						((pixels[i] >> 8) & 0xff) + light, (pixels[i] & 0xff) + light);
			}
		}
		return createBitmap(bitmap, pixels);
	}

	/**
	 * A flipped copy: flag 0 mirrors left to right, any other flag turns it upside down.
	 */
	public static Bitmap reverseBitmap(Bitmap bitmap, int flag) {
		Matrix matrix = new Matrix();
		if (flag == 0) {
			matrix.setScale(-1, 1);
		} else {
			matrix.setScale(1, -1);
		}
		// Filtering is off: a mirror maps pixels one to one.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
	}

	private static int[] getPixels(Bitmap bitmap) {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		// A stride of width packs the rows with no gaps, so a pixel's index is y × width + x.
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return pixels;
	}

	private static Bitmap createBitmap(Bitmap like, int[] pixels) {
		// Always ARGB_8888, whatever the source's config, since the ints are 32-bit ARGB.
		return Bitmap.createBitmap(pixels, like.getWidth(), like.getHeight(), Bitmap.Config.ARGB_8888);
	}

	/**
	 * The pixel's alpha with the components, each clamped to 0..255.
	 */
	private static int color(int pixel, int r, int g, int b) {
		r = r < 0 ? 0 : (r > 255 ? 255 : r);
		g = g < 0 ? 0 : (g > 255 ? 255 : g);
		b = b < 0 ? 0 : (b > 255 ? 255 : b);
		// Alpha is kept from the source pixel.
		return (pixel & 0xff000000) | (r << 16) | (g << 8) | b;
	}
}
