/*
 * Shows one wallpaper passed as a Serializable "wallpaper" extra, loading its full image in the
 * background behind a loading dialog. It offers back, download, share and a like toggle, with
 * likes kept in the "wallpaper_love" preferences under the wallpaper's id. Tapping the image
 * slides the bottom menu in or out by stepping its bottom margin through a Handler loop.
 * Downloading fetches the image again through BitmapLoader and saves it as a JPEG named after the
 * id.
 */
package com.torbero.seer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.torbero.seer.entity.ShareInfo;
import com.torbero.seer.entity.Wallpaper;
import com.torbero.seer.view.LoadingDialog;
import com.torbero.seer.view.MessageToast;

import java.io.File;

import unnamed.BitmapLoader;
import unnamed.FileUtil;
import unnamed.NetworkUtil;
import unnamed.StatisticsSender;

public class WallpaperDetailActivity extends BaseActivity {

	private Wallpaper wallpaper;
	private View layoutMenu;
	private ImageView imgWallpaper;
	private ImageView btLove;
	private String userId;
	private String accessKey;
	private SharedPreferences prefs;
	private SharedPreferences lovePrefs;
	private boolean loved;
	private LoadingDialog loadingDialog;
	private int menuBottomMargin;
	private int menuRightMargin;
	private int menuHeight;
	/**
	 * The menu starts shown. The flag flips on each image tap and tells animHandler which way to
	 * move.
	 */
	private boolean controlsVisible = true;

	private int hideStep = 40;
	/**
	 * Each message moves the margin one hideStep and reposts itself 50 ms later until the target
	 * is reached. Example with menuHeight 100, hiding from 0: -40, -80, then -120, which is
	 * clamped to -100, and the menu becomes invisible. Showing again: -60, -20, then 20, which is
	 * clamped to 0.
	 */
	Handler animHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (controlsVisible) {
				layoutMenu.setVisibility(View.VISIBLE);
				menuBottomMargin += hideStep;
				if (menuBottomMargin < 0) {
					sendEmptyMessageDelayed(0, 50);
				} else {
					menuBottomMargin = 0;
				}
			} else {
				menuBottomMargin -= hideStep;
				if (menuBottomMargin > -menuHeight) {
					sendEmptyMessageDelayed(0, 50);
				} else {
					menuBottomMargin = -menuHeight;
					layoutMenu.setVisibility(View.INVISIBLE);
				}
			}
			// The params are applied on every message, including the last, so the clamped value is
			// the one written.
			RelativeLayout.LayoutParams layoutParams_move = (RelativeLayout.LayoutParams) layoutMenu
					.getLayoutParams();
			layoutParams_move.bottomMargin = menuBottomMargin;
			layoutParams_move.rightMargin = menuRightMargin;
			layoutMenu.setLayoutParams(layoutParams_move);
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wallpaper_detail);
		
		prefs = getSharedPreferences("config", MODE_PRIVATE);
		userId = prefs.getString("userid", "");
		accessKey = prefs.getString("accesskey", "");
		wallpaper = (Wallpaper) getIntent().getSerializableExtra("wallpaper");
		lovePrefs = getSharedPreferences("wallpaper_love", MODE_PRIVATE);
		// The like state is true only if the id key was stored, because an absent key reads as
		// false.
		loved = lovePrefs.getBoolean(wallpaper.getId(), false);
		imgWallpaper = (ImageView) findViewById(R.id.img_wallpaper);
		btLove = (ImageView) findViewById(R.id.bt_love);
		layoutMenu = findViewById(R.id.layout_menu);
		btLove.setImageResource(loved ? R.drawable.wallpaper_love_selected : R.drawable.wallpaper_love);
		if (NetworkUtil.dataConnected(this)) {
			loadingDialog = new LoadingDialog(this,R.style.loading_dialog);
			loadingDialog.show();
			new AsyncTask() {

				@Override
				protected Object doInBackground(Object[] params) {
					return loadBitmap(params);
				}

				@Override
				protected void onPostExecute(Object result) {
					showBitmap((Bitmap) result);
				}

				protected Bitmap loadBitmap(Object... params) {
					Bitmap bitmap = BitmapLoader.getInstance(WallpaperDetailActivity.this)
							.getBitmap(wallpaper.getUrl());
					return bitmap;
				}

				protected void showBitmap(Bitmap result) {
					loadingDialog.dismiss();
					// A null bitmap leaves the image empty, with no message shown.
					if (result != null) {
						imgWallpaper.setImageBitmap(result);
					} 
					
				}
				
				
			}.execute();
		} else {
			loadingDialog = new LoadingDialog(this,R.style.loading_dialog);
			Toast.makeText(this, getResources().getString(R.string.no_network),
					Toast.LENGTH_SHORT).show();
		}
		
		
	}
	
	/**
	 * Dispatches on the clicked view's id.
	 */
	public void onViewClick(View view){
		
		switch (view.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.bt_download:
			downloadWallpaper();
			break;
		case R.id.bt_share:
			Intent intent = new Intent();
			intent.setClass(this, ShareActivity.class);
			ShareInfo share = new ShareInfo();
			share.setTitle(getResources().getString(R.string.app_name));
			share.setSummary("#赛尔号# 为了拯救地球，和赛尔号们一起寻找传说中的无尽能源！最炫酷的赛尔号壁纸，就在@赛尔号 官方APP！选择自己的最爱，你还在看什么，还不赶紧来下！http://as.baidu.com/a/item?pid=1182300");
			share.setImg_url(wallpaper.getUrl_thumb());
			share.setRedirect_url("http://as.baidu.com/a/item?pid=1182300");
			
			share.setShare_from(2);
			
			share.setClose_share_window(true);
			intent.putExtra("share", share);
			startActivity(intent);
			break;
		case R.id.img_wallpaper:
			// The state is flipped first and the new value is passed, so the handler animates
			// toward it.
			controlsVisible = !controlsVisible;
			toggleMenu(controlsVisible);
			break;
		case R.id.bt_love:
			loved = !loved;
			SharedPreferences.Editor editor = lovePrefs.edit();
			// A like stores true and an unlike removes the key, and onCreate reads both cases
			// correctly. The statistics event fires only on a like.
			if (loved) {
				StatService.onEvent(this, "count_of_love_wallpaper", wallpaper.getId(), 1);//百度统计
				MessageToast.makeText(this, "喜欢壁纸", Toast.LENGTH_SHORT).show();
				editor.putBoolean(wallpaper.getId(), loved);
			}else {
				MessageToast.makeText(this, "取消喜欢", Toast.LENGTH_SHORT).show();
				editor.remove(wallpaper.getId());
			}
			// commit writes the change synchronously before the icon is updated.
			editor.commit();
			btLove.setImageResource(loved ? R.drawable.wallpaper_love_selected : R.drawable.wallpaper_love);
			break;

		default:
			break;
		}
	}
	
	private void downloadWallpaper() {
		// A null directory means storage is unavailable, and nothing is fetched.
		final String dir = FileUtil.getDir("/赛尔号/壁纸/");
		if (dir == null) {
			MessageToast.makeText(this, "存储卡不可用", Toast.LENGTH_SHORT).show();
		} else {
			
			// loadingDialog is made in onCreate with or without the network, so it is never null
			// here.
			loadingDialog.show();

			// The image is fetched again through BitmapLoader instead of reusing the bitmap
			// already on screen.
			new AsyncTask() {

				@Override
				protected Object doInBackground(Object[] params) {
					return loadBitmap(params);
				}

				@Override
				protected void onPostExecute(Object result) {

					saveBitmap((Bitmap) result);

				}

				protected Bitmap loadBitmap(Object... params) {

					return BitmapLoader.getInstance(WallpaperDetailActivity.this)
							.getBitmap(wallpaper.getUrl());

				}

				protected void saveBitmap(Bitmap bitmap) {

					loadingDialog.dismiss();

					boolean saved = false;

					if (bitmap != null) {

						// The file name comes from the id, so downloading the same wallpaper again
						// targets the same file.
						String fileName = wallpaper.getId() + ".jpg";

						String path_img = dir + fileName;

						File file_img = new File(path_img);

						saved = FileUtil.saveBitmapToLocal(bitmap, file_img,
								Bitmap.CompressFormat.JPEG);
						if (saved) {

							// Both statistics calls run only after a successful save.
							StatService.onEvent(WallpaperDetailActivity.this, "count_of_down_wallpaper",
									wallpaper.getId(), 1);// 百度统计						
							
							StatisticsSender.sendType(WallpaperDetailActivity.this, "5", wallpaper.getId());
							
							MessageToast.makeText(WallpaperDetailActivity.this, "您的专属壁纸，NONO已经替您保存至：\n/赛尔号/壁纸/" + fileName, Toast.LENGTH_SHORT).show();
							
						}

					}



					// One failure toast covers both a null bitmap and a failed save.
					if (!saved) {
						MessageToast.makeText(WallpaperDetailActivity.this, "信号中断，您与赛尔号飞船失去联系了",
								Toast.LENGTH_SHORT).show();
					}

				}

			}.execute();
		}
		
	}

	/**
	 * Reading the current margins lets an animation interrupted midway continue from where it
	 * stopped. Removing pending messages keeps only one animation chain running. menuHeight is
	 * read after sendEmptyMessage but still in time, because the message is handled on the same
	 * main looper only after this method returns.
	 */
	private void toggleMenu(boolean window_visible) {
		controlsVisible = window_visible;
		RelativeLayout.LayoutParams layoutParams_move = (RelativeLayout.LayoutParams) layoutMenu
				.getLayoutParams();
		menuBottomMargin = layoutParams_move.bottomMargin;
		menuRightMargin = layoutParams_move.rightMargin;
		animHandler.removeMessages(0);
		animHandler.sendEmptyMessage(0);
		menuHeight = layoutMenu.getHeight();
		
	}
	
}
