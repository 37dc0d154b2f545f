/*
 * Places character stickers over a background picture taken from ImageUtils.sharedBitmap and hands
 * the composed image on to ImageFilterActivity. Sticker categories and stickers are found by
 * probing drawable names of the form st_<category>_<item> until a lookup returns -1, and they are
 * shown as thumbnails in two strips. Tapping a sticker adds a MyImageView overlay to container and
 * to mergedImages, whose order matches the drawing order, with the last entry on top. Touching the
 * frame selects the topmost overlay under the finger and moves it to the end of both. Saving draws
 * the background and then each overlay, using its image matrix, into a new bitmap.
 */
package com.torbero.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.torbero.seer.R;
import com.torbero.seer.view.LoadingDialog;

import java.util.ArrayList;

import unnamed.ApiUrls;
import unnamed.DensityUtil;
import unnamed.FileNameUtil;

public class ImageMergeActivity extends Activity {
	private ImageView backgroundImage;
	private ViewGroup container;
	private ViewGroup topFrame;
	private ViewGroup typesLayout;
	private ViewGroup actorsLayout;
	private ImageView closeButton;
	private HorizontalScrollView actorsScrollView;

	/**
	 * Overlays in drawing order; the selected overlay is always kept as the last entry, which the
	 * delete button relies on.
	 */
	private ArrayList<MyImageView> mergedImages;

	private String imagePath;

	private LoadingDialog loadingDialog;

	private View selectedTypeView;
	private View selectedActorView;

	/**
	 * Index of the overlay that shows a border, or -1 when there are no overlays.
	 */
	private int selectedIndex = -1;

	private View.OnClickListener typeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The first category view is highlighted in loadTypes, so selectedTypeView already
			// holds a view by the time a category can be tapped.
			selectedTypeView.setBackgroundResource(0);
			v.setBackgroundResource(R.drawable.border_blue);
			selectedTypeView = v;
			// 获取资源位置，查找角色数据
			int index = (Integer) v.getTag();
			loadActors(index);
			actorsLayout.setVisibility(View.VISIBLE);
			closeButton.setVisibility(View.VISIBLE);
		}

	};

	private View.OnClickListener actorClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (selectedActorView != null) {
				selectedActorView.setBackgroundResource(0);
			}
			v.setBackgroundResource(R.drawable.border_blue);
			selectedActorView = v;
			ImageView item = (ImageView) v.findViewById(R.id.item_image);
			// The tag on the thumbnail image holds the drawable id that loadActors resolved for
			// this sticker.
			int resId = (Integer) item.getTag();
			final MyImageView img = new MyImageView(ImageMergeActivity.this,
					resId, backgroundImage.getWidth(), backgroundImage
							.getHeight());
			container.addView(img);
			mergedImages.add(img);
			// The previously selected overlay loses its border and is repainted; the new one is
			// added last, so it becomes both the topmost and the selected entry.
			if (selectedIndex != -1) {
				mergedImages.get(selectedIndex).showBorder = false;
				mergedImages.get(selectedIndex).invalidate();
			}
			img.showBorder = true;
			selectedIndex = mergedImages.size() - 1;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_merge);

		container = (ViewGroup) findViewById(R.id.container);
		topFrame = (ViewGroup) findViewById(R.id.frame_top);
		typesLayout = (ViewGroup) findViewById(R.id.layout_types);
		actorsLayout = (ViewGroup) findViewById(R.id.layout_actors);
		actorsScrollView = (HorizontalScrollView) findViewById(R.id.scrollview_actors);
		closeButton = (ImageView) findViewById(R.id.bt_close);
		backgroundImage = (ImageView) findViewById(R.id.img_bg);

		Bitmap bitmap = ImageUtils.sharedBitmap;
		if (bitmap != null) {
			backgroundImage.setImageBitmap(bitmap);
		}

		mergedImages = new ArrayList<MyImageView>();
		loadTypes();
		loadActors(0);

		// A press selects the topmost overlay under the finger, removes it from the container and
		// adds it again so it is drawn above the others, and moves it to the end of the list so
		// the list keeps the same order.
		topFrame.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					int selected_index = findImageAt(event.getX(), event.getY());
					if (selected_index != -1 && selectedIndex != selected_index) {
						// 移除上一个选中
						if (selectedIndex != -1) {
							mergedImages.get(selectedIndex).showBorder = false;
							mergedImages.get(selectedIndex).invalidate();
						}
						// 当前选中到最上方
						MyImageView img_selected = mergedImages
								.get(selected_index);
						container.removeView(img_selected);
						moveToTop(mergedImages, selected_index);
						container.addView(img_selected);
						selectedIndex = mergedImages.size() - 1;
						img_selected.showBorder = true;
					}
				}
				// Returning false leaves the touch unconsumed, so the frame's normal touch
				// handling still runs.
				return false;
			}
		});

		loadingDialog = new LoadingDialog(this, R.style.loading_dialog);
	}

	public void btnOnclick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.bt_save:
			confirmMerge();
			break;
		case R.id.bt_delete:
			// Because the selected overlay is always last, deleting the last entry removes the
			// selected one, and the new last entry (if any) becomes selected.
			if (mergedImages.size() > 0) {
				int index_last = mergedImages.size() - 1;
				MyImageView img = mergedImages.get(index_last);
				container.removeView(img);
				mergedImages.remove(index_last);

				selectedIndex = mergedImages.size() - 1;
				if (selectedIndex != -1) {
					mergedImages.get(selectedIndex).showBorder = true;
				}

			}
			break;
		case R.id.bt_close:
			actorsLayout.setVisibility(View.GONE);
			closeButton.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	private void confirmMerge() {

		// The composed bitmap replaces ImageUtils.sharedBitmap, which is where ImageFilterActivity
		// reads its source picture.
		Bitmap bg = getImageBitmap(backgroundImage);

		ImageUtils.sharedBitmap = composeBitmap(mergedImages, bg);
		Intent intent = new Intent();
		intent.setClass(this, ImageFilterActivity.class);
		startActivity(intent);
	}

	/**
	 * 异步合成并保存
	 */
	@SuppressWarnings("unused")
	private void saveMergeAsync() {
		loadingDialog.show();
		new Thread() {
			public void run() {
				Bitmap bg = getImageBitmap(backgroundImage);
				Bitmap merged = composeBitmap(mergedImages, bg);
				String path;
				// A path containing "_crop" is reused with that part changed, so a/b_crop.jpg
				// becomes a/b_merge.jpg; any other path gets a new date-based temp name.
				if (imagePath != null && imagePath.contains("_crop")) {
					path = imagePath.replace("_crop", "_merge");
				} else {
					path = ApiUrls.cameraDirPath + "temp_"
							+ FileNameUtil.getNameByDate() + "_merge.jpg";
				}
				ImageUtils.saveToSDCard(merged, path);
				loadingDialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(ImageMergeActivity.this,
						ImageFilterActivity.class);
				intent.putExtra("path", path);
				startActivity(intent);
			};
		}.start();
	}

	private void loadTypes() {
		String name;
		int id;
		int i = 0;
		LayoutInflater inflater = LayoutInflater.from(this);
		int item_width = DensityUtil.dipToPx(this, 60);
		int item_padding = DensityUtil.dipToPx(this, 2);
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = false;
		// A sample size of 4 decodes each thumbnail at a quarter of its width and height, so a
		// 400x400 drawable becomes 100x100.
		opt.inSampleSize = 4;

		id = 0;

		// Categories are probed as st_0_0, st_1_0 and so on, and the first missing name ends the
		// strip; the tag i is the category number later passed to loadActors.
		while (id != -1) {
			name = "st_" + i + "_0";
			id = ImageUtils.getResIdByName(this, name);
			if (id == -1) {
				break;
			} else {
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id,
						opt);
				View view = inflater
						.inflate(R.layout.item_camera_actor, null);
				ImageView item_image = (ImageView) view
						.findViewById(R.id.item_image);
				view.setLayoutParams(new ViewGroup.LayoutParams(item_width, item_width));
				view.setPadding(item_padding, item_padding, item_padding,
						item_padding);
				view.setTag(i);
				view.setOnClickListener(typeClickListener);

				item_image.setImageBitmap(bitmap);
				typesLayout.addView(view);
				if (i == 0) {
					selectedTypeView = view;
					view.setBackgroundResource(R.drawable.border_blue);
				}
				i++;
			}
		}
	}

	private void loadActors(int index) {
		String name;
		int id;
		int i = 0;
		LayoutInflater inflater = LayoutInflater.from(this);
		// The strip is emptied and scrolled back to its start before the stickers of the new
		// category are added.
		actorsLayout.removeAllViews();
		actorsScrollView.scrollTo(0, 0);
		int item_width = DensityUtil.dipToPx(this, 80);
		int item_padding = DensityUtil.dipToPx(this, 2);
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = false;
		opt.inSampleSize = 4;
		id = 0;

		while (id != -1) {
			// Stickers of category index are probed as st_index_0, st_index_1 and so on until a
			// name is not found.
			name = "st_" + index + "_" + i;
			id = ImageUtils.getResIdByName(this, name);
			if (id == -1) {
				break;
			} else {
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id,
						opt);

				View view = inflater
						.inflate(R.layout.item_camera_actor, null);
				ImageView item_image = (ImageView) view
						.findViewById(R.id.item_image);
				view.setLayoutParams(new ViewGroup.LayoutParams(item_width, item_width));
				view.setPadding(item_padding, item_padding, item_padding,
						item_padding);
				view.setOnClickListener(actorClickListener);

				item_image.setImageBitmap(bitmap);
				item_image.setTag(id);
				actorsLayout.addView(view);
				i++;
			}
		}
	}

	/**
	 * 将指定的元素移动到最后
	 */
	private void moveToTop(ArrayList<MyImageView> array, int selected) {
		// Moves one entry to the end and shifts the later ones left, for example [A,B,C,D] with
		// selected 1 becomes [A,C,D,B]; the last index or an out-of-range index leaves the list
		// unchanged.
		if (selected >= 0 && selected < array.size() - 1) {
			MyImageView temp = array.get(selected);
			for (int i = selected + 1; i < array.size(); i++) {
				array.set(i - 1, array.get(i));
			}
			array.set(array.size() - 1, temp);
		}
	}

	private int findImageAt(float x, float y) {
		// The search runs from the last entry down, so where overlays overlap the topmost one
		// wins.
		for (int i = mergedImages.size() - 1; i >= 0; i--) {
			ImageView img_item = mergedImages.get(i);
			Bitmap bitmap = getImageBitmap(img_item);
			Matrix matrix = img_item.getImageMatrix();
			float[] values = new float[9];
			matrix.getValues(values);
			float left = values[2];
			float top = values[5];
			// The bounds use the translation and the x scale from the image matrix, so an overlay
			// at left 50 with scale 0.5 and a 200-pixel-wide bitmap covers x from 50 to 150.
			float scale = values[0];
			float width = bitmap.getWidth() * scale;
			float height = bitmap.getHeight() * scale;
			float dx = x - left;
			float dy = y - top;
			// The comparisons are strict, so a touch exactly on an edge does not hit that overlay.
			if (dx > 0 && dx < width && dy > 0 && dy < height) {
				return i;
			}
		}

		return -1;
	}

	private Bitmap getImageBitmap(ImageView imageView) {
		// Returns null when the view has no drawable.
		BitmapDrawable bd = (BitmapDrawable) imageView.getDrawable();
		Bitmap bitmap = null;
		if (bd != null) {
			bitmap = bd.getBitmap();
		}
		return bitmap;
	}

	private Bitmap composeBitmap(ArrayList<MyImageView> imgs, Bitmap bg) {
		// The output has the background's pixel size, and the overlays are drawn with their view
		// matrices in list order, so later entries cover earlier ones as they do on screen.
		Bitmap newBitmap = Bitmap.createBitmap(bg.getWidth(), bg.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBitmap);
		canvas.drawBitmap(bg, 0, 0, null);
		for (ImageView img_item : imgs) {
			Bitmap img = getImageBitmap(img_item);
			Matrix matrix = img_item.getImageMatrix();
			canvas.drawBitmap(img, matrix, null);
		}
		return newBitmap;
	}
}
