/*
 * Shows an image in a square crop frame and passes the cropped result on to ImageMergeActivity.
 * onCreate loads the bitmap from the file named by the "path" extra, or from
 * ImageUtils.cachedBitmap when that extra is absent, then fits it to the screen before handing it
 * to the crop view. The crop button passes the cropped bitmap through the static
 * ImageUtils.sharedBitmap. saveCroppedAndMerge instead writes it to a file and passes the file's
 * path as the "path" extra.
 */
package com.torbero.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

import com.torbero.camera.cropper.CropImageView;
import com.torbero.seer.R;
import com.torbero.seer.view.LoadingDialog;

import unnamed.ApiUrls;
import unnamed.FileNameUtil;

public class ImageCropActivity extends Activity {
	private CropImageView cropView;
	private String imagePath;
	private int screenWidth;
	private int screenHeight;
	private LoadingDialog loadingDialog;
	/**
	 * Both sides of the crop ratio use this value, so the frame stays square; only their equality
	 * matters.
	 */
	private static final int DEFAULT_ASPECT_RATIO=10;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_crop);
		
		DisplayMetrics dm = new DisplayMetrics();   
		getWindowManager().getDefaultDisplay().getMetrics(dm);   
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		cropView = (CropImageView)findViewById(R.id.CropImageView);
		
		imagePath = getIntent().getStringExtra("path");
		Bitmap bitmap=null;
		if(imagePath!=null){
			bitmap=ImageUtils.getBitmapFromSDCard(imagePath);
		}else{
			// no path given: use the bitmap shared through ImageUtils
			bitmap=ImageUtils.cachedBitmap;
		}
		
		// A null bitmap, from an unreadable file or an empty cache, leaves the view without an
		// image.
		if(bitmap!=null){
			bitmap = scaleToScreen(bitmap,screenWidth,screenHeight);
			cropView.setImageBitmap(bitmap);
		}
		
		cropView.setAspectRatio(DEFAULT_ASPECT_RATIO, DEFAULT_ASPECT_RATIO);
		
		loadingDialog = new LoadingDialog(this, R.style.loading_dialog);
	}
	private Bitmap scaleToScreen(Bitmap bitmap, int dstWidth, int dstHeight) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		
		// Scaling up uses the smaller factor so that both sides fit: 400x300 into 1080x1920 gives
		// factors 2.7 and 6.4, so 2.7 yields 1080x810.
		if (width < dstWidth && height < dstHeight) {//图片宽高均小于目标宽高，拉伸图片至最小的宽或高
			float widthScale = dstWidth*1.0f/width;
			float heightScale = dstHeight*1.0f/height;
			
			float scale = widthScale>heightScale?heightScale:widthScale;
			width = (int)(width*scale);
			height = (int)(height*scale);
		}else{//压缩图片
			
			// Width is shrunk first, then height, keeping the ratio with integer division:
			// 2000x1000 into 1080x1920 becomes 1080x540, and the height step is then skipped.
			if(width>dstWidth){
				height = height*dstWidth/width;
				width = dstWidth;
			}
			
			if(height>dstHeight){
				width = width*dstHeight/height;
				height = dstHeight;
			}
		}
		
		return Bitmap.createScaledBitmap(bitmap, width, height, false);
	}
	
	private void openMergeActivity(){
		Bitmap bitmap = cropView.getCroppedImage();
		// No extra is put on this intent, so the merge screen has to read the bitmap from this
		// static field.
		ImageUtils.sharedBitmap=bitmap;
		Intent intent = new Intent();
		intent.setClass(this, ImageMergeActivity.class);
		startActivity(intent);
	}
	private void saveCroppedAndMerge(){
		final Bitmap bitmap = cropView.getCroppedImage();
		
		if(bitmap!=null){
			
			loadingDialog.show();
			
			// The file is written off the UI thread while the loading dialog is shown.
			new Thread(){
				public void run() {
					String cropPath=null;
					// A source path containing "_take" gives a sibling file name with "_crop" in
					// its place; otherwise a date-based temp name in the camera directory is used.
					if(imagePath!=null&&imagePath.contains("_take")){
						cropPath=imagePath.replace("_take", "_crop");
					}else{
						cropPath=ApiUrls.cameraDirPath+ "temp_" +FileNameUtil.getNameByDate()+ "_crop.jpg";
					}
					ImageUtils.saveToSDCard(bitmap, cropPath);
					loadingDialog.dismiss();
					
					Intent intent = new Intent();
					intent.setClass(ImageCropActivity.this, ImageMergeActivity.class);
					intent.putExtra("path", cropPath);
					startActivity(intent);
				};
			}.start();
		}
	}
	/**
	 * The back button closes this screen, and the crop button goes to the merge screen through the
	 * shared static bitmap.
	 */
	public void btnOnclick(View v){
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.bt_crop:
			openMergeActivity();
			break;
		}
	}

}
