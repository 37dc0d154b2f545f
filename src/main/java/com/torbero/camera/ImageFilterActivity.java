/*
 * Lets the user apply one of twelve image effects to a shared bitmap, preview the result and save
 * it as a JPEG before opening a share screen. onCreate reads the source picture from
 * ImageUtils.sharedBitmap into the preview and builds one tappable item per filter name, tagged
 * with its index. A tap runs the matching filter on a background thread and writes filteredBitmap,
 * then the main-thread handler shows it and recycles the bitmap it replaced. Saving compresses
 * filteredBitmap on another thread, writes it to the camera folder, refreshes the gallery and
 * starts ImageShareActivity with a ShareInfo describing the file.
 */
package com.torbero.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torbero.seer.R;
import com.torbero.seer.entity.ShareInfo;
import com.torbero.seer.view.LoadingDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import unnamed.ApiUrls;
import unnamed.BrightenFilter;
import unnamed.BlackWhiteFilter;
import unnamed.DensityUtil;
import unnamed.FeatherFilter;
import unnamed.FogFilter;
import unnamed.GradientFilter;
import unnamed.FileNameUtil;
import unnamed.ScreenBlendFilter;
import unnamed.SketchFilter;
import unnamed.TempCache;

public class ImageFilterActivity extends Activity {
	private ImageView imagePreview;
	private ViewGroup filterContainer;

	private LoadingDialog loadingDialog;

	/**
	 * Position i here, in filterIcons and in the switch of filterClickListener all describe the
	 * same filter, because onCreate tags each item with i and the click handler switches on that
	 * tag.
	 */
	private String[] filterNames = { "无效果", "老照片", "黑白", "柔化美白", "羽化", "素描",
			"浮雕", "雾化", "高亮", "冰冻", "光照", "左右翻转" };

	private int[] filterIcons = { R.drawable.filter_0, R.drawable.filter_1,
			R.drawable.filter_2, R.drawable.filter_3, R.drawable.filter_4,
			R.drawable.filter_5, R.drawable.filter_6, R.drawable.filter_7,
			R.drawable.filter_8, R.drawable.filter_9, R.drawable.filter_10,
			R.drawable.filter_11 };

	private View selectedView;
	private int selectedColor = Color.parseColor("#00fbff");
	private int normalColor = Color.parseColor("#ffffff");

	/**
	 * Unfiltered source picture; every effect except the flip starts again from this bitmap rather
	 * than from the last result.
	 */
	private Bitmap originalBitmap;
	/**
	 * Current result, shown in the preview and used by saveImage; it starts out as the same object
	 * as originalBitmap.
	 */
	private Bitmap filteredBitmap;

	private View.OnClickListener filterClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Taps do nothing when no source bitmap could be read from the preview.
			if (originalBitmap != null) {
				selectedView.setBackgroundColor(normalColor);
				v.setBackgroundColor(selectedColor);
				selectedView = v;
				final int index = (Integer) v.getTag();
				loadingDialog.show();
				new Thread() {
					public void run() {
						// The bitmap being replaced is captured before the switch so it can be
						// released once the preview shows the new one.
						final Bitmap previous = filteredBitmap;
						switch (index) {
						case 0:
							// Case 0 reuses the original object itself, which is why the recycle
							// check below compares previous with originalBitmap.
							filteredBitmap = originalBitmap;
							break;
						case 1:
							filteredBitmap = ImageUtils
									.oldPhoto(originalBitmap);
							break;
						case 2:
							filteredBitmap = new BlackWhiteFilter(
									originalBitmap).imageProcess()
									.getDstBitmap();
							break;
						case 3:
							filteredBitmap = new ScreenBlendFilter(
									originalBitmap).imageProcess()
									.getDstBitmap();
							break;
						case 4:
							filteredBitmap = new FeatherFilter(originalBitmap)
									.imageProcess().getDstBitmap();
							break;
						case 5:
							filteredBitmap = new SketchFilter(originalBitmap)
									.imageProcess().getDstBitmap();
							break;
						case 6:
							filteredBitmap = new GradientFilter(originalBitmap)
									.imageProcess().getDstBitmap();
							break;
						case 7:
							filteredBitmap = new FogFilter(originalBitmap)
									.imageProcess().getDstBitmap();
							break;
						case 8:
							filteredBitmap = new BrightenFilter(originalBitmap)
									.imageProcess().getDstBitmap();
							break;
						case 9:
							filteredBitmap = ImageUtils.ice(originalBitmap);
							break;
						case 10:
							// The light effect is centred on the image, for example at (320, 240)
							// for a 640x480 picture.
							filteredBitmap = ImageUtils.sunshine(originalBitmap,
									originalBitmap.getWidth() / 2,
									originalBitmap.getHeight() / 2);
							break;
						case 11:
							// Unlike the other cases, the flip takes the current result as input,
							// so it is applied on top of whichever effect was shown last.
							filteredBitmap = ImageUtils.reverseBitmap(
									filteredBitmap, 0);
							break;
						default:
							break;
						}
						handler.sendEmptyMessage(0);
						// The original is never recycled, since case 0 and later filters still
						// read it.
						// The old result is recycled on the main thread after the message above,
						// once the preview no longer shows it.
						handler.post(new Runnable() {
							public void run() {
								if (previous != null && previous != originalBitmap
										&& !previous.isRecycled()) {
									previous.recycle();
									System.gc();
								}
							}
						});
					};
				}.start();
			}
		}
	};

	/**
	 * Created along with the activity on the main thread, so handleMessage runs on the UI thread
	 * and can touch views that the filter thread must not.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			loadingDialog.dismiss();
			imagePreview.setImageBitmap(filteredBitmap);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_filter);

		imagePreview = (ImageView) findViewById(R.id.img_pre);
		filterContainer = (ViewGroup) findViewById(R.id.layout_filters);

		Bitmap bitmap = ImageUtils.sharedBitmap;
		if (bitmap != null) {
			imagePreview.setImageBitmap(bitmap);
		}

		// The source is read back from the preview, so it is whatever bitmap the view holds after
		// the optional sharedBitmap assignment above.
		originalBitmap = ImageUtils.getBitmapFromImageView(imagePreview);
		filteredBitmap = originalBitmap;
		// Each filter item is a 100dp square with 4dp padding, converted to pixels for the current
		// screen density.
		int item_width = DensityUtil.dipToPx(this, 100);
		int item_padding = DensityUtil.dipToPx(this, 4);

		LayoutInflater inflater = LayoutInflater.from(this);

		for (int i = 0; i < filterNames.length; i++) {
			View view = inflater.inflate(R.layout.item_camera_filter, null);
			ImageView item_image = (ImageView) view
					.findViewById(R.id.item_image);
			TextView item_title = (TextView) view.findViewById(R.id.item_title);
			view.setLayoutParams(new ViewGroup.LayoutParams(item_width, item_width));
			view.setPadding(item_padding, item_padding, item_padding,
					item_padding);

			view.setBackgroundColor(i == 0 ? selectedColor : normalColor);
			view.setTag(i);
			view.setOnClickListener(filterClickListener);

			item_title.setText(filterNames[i]);
			item_image.setImageResource(filterIcons[i]);
			filterContainer.addView(view);
			if (i == 0) {
				selectedView = view;
				view.setBackgroundColor(selectedColor);
			} else {
				view.setBackgroundColor(normalColor);
			}
		}
		loadingDialog = new LoadingDialog(this, R.style.loading_dialog);
	}

	public void btnOnclick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.bt_save:
			saveImage();
			break;
		default:
			break;
		}
	}

	private void saveImage() {
		// Nothing is saved while there is no result bitmap.
		if (filteredBitmap != null) {
			loadingDialog.show();
			// Each save gets its own date-based name under the camera folder, so earlier saves are
			// not overwritten.
			final String path = ApiUrls.cameraDirPath + "seer_"
					+ FileNameUtil.getNameByDate() + ".jpg";

			Toast.makeText(this, "图片保存至：" + ApiUrls.cameraDirName,
					Toast.LENGTH_LONG).show();
			new Thread() {
				public void run() {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					int quality = 80;
					filteredBitmap.compress(Bitmap.CompressFormat.JPEG,
							quality, baos);// 质量压缩
					byte[] b = baos.toByteArray();
					// Quality drops by 10 until the JPEG is at most 100 KB, for example 80, 70,
					// 60; once quality reaches 0 the loop stops whatever the size, so at most
					// eight extra passes run.
					while (b.length > 100 * 1024 && quality > 0) {
						baos.reset();// 重置baos即清空baos
						quality -= 10;
						filteredBitmap.compress(Bitmap.CompressFormat.JPEG,
								quality, baos);
						b = baos.toByteArray();
					}
					try {
						baos.flush();
						baos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// The compressed bytes are decoded again so that the bitmap written to storage
					// already has the reduced quality.
					ByteArrayInputStream isBm = new ByteArrayInputStream(b);// 把压缩后的数据baos存放到ByteArrayInputStream中
					Bitmap bitmap_new = BitmapFactory.decodeStream(isBm, null,
							null);// 把ByteArrayInputStream数据生成图片

					ImageUtils.saveToSDCard(bitmap_new, path);
					ImageUtils.deleteTempFile(ApiUrls.cameraDirPath);
					// The gallery is told about the new file so it appears there without a rescan.
					ImageUtils.updateGallery(ImageFilterActivity.this, path);
					loadingDialog.dismiss();
					// The share screen gets the saved file path along with the title and text for
					// the post.
					Intent intent = new Intent();
					intent.setClass(ImageFilterActivity.this,
							ImageShareActivity.class);
					ShareInfo share = new ShareInfo();
					share.setTitle(getResources().getString(R.string.app_name));

					share.setSummary("哈哈哈！终于可以和战神联盟一起照相啦！我在用赛尔号相机~~~~~~你也来试试吧！！@示例官方账号 @示例工作室 下载地址：http://as.baidu.com/a/item?pid=1182300");

					share.setImg_local(path);
					share.setRedirect_url("http://as.baidu.com/a/item?pid=1182300");
					share.setShare_from(3);
					share.setClose_share_window(false);
					intent.putExtra("share", share);

					startActivity(intent);
				}
			}.start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The temporary cache is emptied every time this screen comes back to the foreground.
		TempCache.clear();
	}
}
