/*
 * Runs a portrait camera screen on the legacy android.hardware.Camera API. Once the preview
 * surface exists, it opens a camera, preferring a front-facing one. It then picks a preview size
 * near the screen width and a picture size near that preview, fits the SurfaceView to the
 * preview's proportions and starts the preview. A shutter tap or the camera key takes a JPEG,
 * which is turned upright, recompressed toward 60 KB, kept in ImageUtils.cachedBitmap and passed
 * on to ImageCropActivity; a gallery pick sends that file's path there instead. The switch,
 * size-cycle and capture paths share camera, cameraParams and previewSizeIndex, which initCamera
 * sets up.
 */
package com.torbero.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torbero.seer.MainActivity;
import com.torbero.seer.R;
import com.torbero.seer.view.LoadingDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;

import unnamed.ApiUrls;
import unnamed.StatisticsSender;
import unnamed.StorageUtil;

/***
 * 图片拍摄类
 * 
 */
@SuppressLint("NewApi")
public class ImageTakeActivity extends Activity {

	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private Camera camera;
	// 当前使用的相机编号
	private int cameraIndex;

	/**
	 * Set from CameraInfo in initCamera; it selects the 270 or 90 degree turn applied to each
	 * captured frame.
	 */
	private boolean isFrontFacing;

	/**
	 * Read once in onCreate; because orientation is locked to portrait, screenWidth is the short
	 * side.
	 */
	private int screenWidth, screenHeight;
	/**
	 * The current preview size after being scaled to fit the screen; width runs along the long
	 * screen side, so the two are swapped when applied to the view.
	 */
	private int previewWidth, previewHeight;

	/**
	 * Position of the active preview size in getSupportedPreviewSizes(); findClosestPreviewSize
	 * sets it and cyclePreviewSize advances it.
	 */
	private int previewSizeIndex;
	
	private LoadingDialog loadingDialog;
	
	/**
	 * Parameters copy fetched in initCamera; every size change edits this object and pushes it
	 * back with setParameters.
	 */
	private Camera.Parameters cameraParams=null;
	
	/**
	 * Sent with the gallery pick and matched again in onActivityResult.
	 */
	private static int pickRequestCode=1;

	private TextView sizeSwitchText;
	private ImageView galleryThumb;

	Bundle savedBundle=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, or the framework
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		setContentView(R.layout.activity_image_take);
		
		sizeSwitchText=(TextView) findViewById(R.id.text_size_switch);
		galleryThumb=(ImageView) findViewById(R.id.img_gallery);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// 获取手机屏幕的宽高始终是竖屏的宽高。。。。。

		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		surfaceView.getHolder().setKeepScreenOn(true);
		// The camera is opened only in surfaceCreated, because setPreviewDisplay needs a live
		// holder.
		surfaceView.getHolder().addCallback(new SurfaceHolderCallback());
		
		loadingDialog=new LoadingDialog(this, R.style.loading_dialog);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		String pic = findLatestJpg();
		if (pic != null) {
	         Bitmap bitmap = BitmapFactory.decodeFile(ApiUrls.cameraDirPath+pic);
	         if(bitmap!=null){
	        	 // The factor is 100 divided by the photo width, e.g. 0.05 for a 2000-pixel-wide
	        	 // photo, aiming at a 100-pixel-wide thumbnail.
	        	 float scale = 100.0f / bitmap.getWidth();
		         Bitmap bitmap_zoom = ImageUtils.zoomBitmap(bitmap, scale);	
		         galleryThumb.setImageBitmap(bitmap_zoom);
	         }
			      
		}
		Log.i("test", "相册路径："+ApiUrls.cameraDirPath);
	}

	public void btnOnclick(View v) {
		// Every button, back and gallery included, is ignored until a camera has been opened.
		if (camera != null) {
			switch (v.getId()) {
				case R.id.bt_back:
					finish();break;
				case R.id.bt_camera_switch:
					switchCamera();break;
				case R.id.img_gallery://选择相册
					Intent i = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);		
					startActivityForResult(i, pickRequestCode);	
					break;
				case R.id.bt_camera_take:
					
					takePhoto();
					break;	
				case R.id.text_size_switch:
					cyclePreviewSize();
					
					break;	
			}
		}
	}
	
	/***
	 * 获取最新的一张照片
	 * 
	 * @return
	 */
	private String findLatestJpg() {
		// Walks the listing from its end and returns the first name ending in .jpg in any letter
		// case, as a bare name that the caller joins to cameraDirPath; a missing directory is
		// created and null returned.
		File dir = new File(ApiUrls.cameraDirPath);
		if (dir.exists()) {
			String files[] = dir.list();
			for (int i = files.length - 1; i >= 0; i--) {
				String s = files[i];
				if (s.toLowerCase().endsWith(".jpg"))
					return s;
			}
		}else{
			dir.mkdirs();
		}

		return null;
	}
	
	/**
	 * 处理拍摄后的图片，并在最后跳转到图片裁剪页面
	 * 
	 * @param bitmap
	 *            需要处理的图片
	 */
	private void processTakenPicture(Bitmap bitmap) {
		
		// Only one captured image is kept in the static field, so the previous one is recycled
		// before it is replaced.
		if (ImageUtils.cachedBitmap != null
				&& !ImageUtils.cachedBitmap.isRecycled()) {
			ImageUtils.cachedBitmap.recycle();
			System.gc();
		}
		
		Matrix matrix = new Matrix();
		// Sensor frames arrive landscape; a quarter turn makes them upright in portrait, clockwise
		// for the back camera and 270 degrees for the front one.
		if (isFrontFacing) {
			matrix.setRotate(270);
		} else {
			matrix.setRotate(90);
		}
		
		Log.w("test", "拍照大小："+bitmap.getWidth()+","+bitmap.getHeight());
		
		Bitmap bitmap_rotate = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		// 将图片压缩到60k以下
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 80;
		bitmap_rotate.compress(CompressFormat.JPEG, quality, baos);
		byte[] bytes = baos.toByteArray();
		// Lowers JPEG quality in steps of 10 from 80 until the encoded bytes fit in 60 KB (61440
		// bytes), e.g. 80, 70, 60... It stops at quality 0, so a very detailed frame is kept at
		// quality 0 even when still larger.
		while (bytes.length > 60 * 1024 && quality > 0) {
			baos.reset();
			quality -= 10;
			bitmap_rotate.compress(CompressFormat.JPEG, quality, baos);
			bytes = baos.toByteArray();
		}
		try {
			baos.flush();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Decoding the final JPEG bytes means the cached bitmap carries the same quality loss as
		// the compressed size.
		Bitmap bitmap_new = BitmapFactory.decodeStream(new ByteArrayInputStream(
				bytes), null, null);
		ImageUtils.cachedBitmap = bitmap_new;

		// 跳到图片截图页面
		Intent intent = new Intent();
		// Unlike the gallery route, no path extra is set here.
		intent.setClass(ImageTakeActivity.this, ImageCropActivity.class);
		startActivity(intent);
	}

	/**
	 * 切换预览镜头
	 */
	private void switchCamera() {
		try {
			int cameraCount = Camera.getNumberOfCameras();
			// Does nothing on a device with one camera; with two cameras the index alternates 0,
			// 1, 0.
			if (cameraCount > 1) {
				cameraIndex++;
				// 超出镜头数量则回到第一个镜头
				if (cameraIndex >= cameraCount) {
					cameraIndex = 0;
				}
				try {
					if (camera != null) {
						// The open camera is released before the next one is opened, since
						// Camera.open fails on a device still held.
						camera.release();
						camera = null;
					}
					camera = Camera.open(cameraIndex);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				// If opening the chosen index threw, this falls back to Camera.open() and resets
				// the index to 0.
				if (camera == null) {
					camera = Camera.open();
					cameraIndex = 0;
				}
				// Reads the new camera's parameters and restarts its preview.
				initCamera();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void cyclePreviewSize(){
		
		// Steps to the next supported preview size, wrapping to the first after the last;
		// applyPreviewSize then updates the layout and the size label.
		List<Size> supportedSize=cameraParams.getSupportedPreviewSizes();
		
		previewSizeIndex++;
		
		if(previewSizeIndex>=supportedSize.size()){
			previewSizeIndex=0;
		}
		Size previewSize=supportedSize.get(previewSizeIndex);
		
		applyPreviewSize(previewSize);
		
	}
	
	/**
	 * Picks the supported picture size with the smallest sum of width and height differences; the
	 * first of equal candidates wins. For a 1280x720 preview, 1280x960 scores 240 and 1600x1200
	 * scores 800, so 1280x960 is chosen. Returns null on an empty list.
	 */
	private Size findClosestPictureSize(Size previewSize){
		
		List<Size> list=cameraParams.getSupportedPictureSizes();
		
		int minDiff=Integer.MAX_VALUE;
		Size closest=null;
		
		for(int i=0;i<list.size();i++){
			Size size=list.get(i);
			int diff=Math.abs(size.width-previewSize.width)+
					Math.abs(size.height-previewSize.height);
			
			if(diff<minDiff){
				minDiff=diff;
				closest=size;
			}
		}
		
		return closest;
	}
	
	private void applyPreviewSize(Size size){
		
		// The two sizes are pushed in separate setParameters calls; a rejected call is only
		// logged. The picture size is then matched to the preview size stored in cameraParams.
		cameraParams.setPreviewSize(size.width, size.height);
		try {
			camera.setParameters(cameraParams);
		} catch (Exception e) {
			Log.e("test", "setPreviewSize failed!!!");
		}
		Size previewSize=cameraParams.getPreviewSize();
		
		Size pictureSize=findClosestPictureSize(previewSize);
		cameraParams.setPictureSize(pictureSize.width, pictureSize.height);
		
		try {
			camera.setParameters(cameraParams);
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("test", "setPictureSize failed!!!");
		}
		adjustSurfaceLayout();
		sizeSwitchText.setText(previewSize.width+"*"+previewSize.height);
	}
	
	/**
	 * 设置surface的宽高比，屏幕是全的，保证surface都在屏幕中
	 */
	private void adjustSurfaceLayout() {
		
		// Preview sizes are landscape and the screen is portrait, so preview height is compared
		// with screen width and preview width with screen height.
		Size previewSize = cameraParams.getPreviewSize();
		
		previewHeight= previewSize.height;
		previewWidth = previewSize.width;

		if (previewHeight < screenWidth && previewWidth < screenHeight) {
			// Both sides smaller: the view grows by the smaller ratio so it still fits. On
			// 1080x1920 with a 640x480 preview, the ratios are 2.25 and 3, so it becomes
			// 1440x1080.
			float scale_width = screenWidth * 1.0f / previewHeight;
			float scale_height = screenHeight * 1.0f / previewWidth;
			float scale = 1.0f;
			if (scale_width > scale_height) {
				scale = scale_height;
			} else {
				scale = scale_width;
			}
			previewHeight = (int) (previewHeight * scale);
			previewWidth = (int) (previewWidth * scale);
		} else {
			// Otherwise the view shrinks by the larger overshoot ratio, and only if it exceeds 1.
			// On 720x1280 with a 1920x1080 preview, both ratios are 1.5, giving 1280x720.
			float scale_width = previewHeight * 1.0f / screenWidth;
			float scale_height = previewWidth * 1.0f / screenHeight;
			float scale = 1.0f;
			if (scale_width < scale_height) {
				scale = scale_height;
			} else {
				scale = scale_width;
			}
			if (scale > 1.0f) {
				previewHeight = (int) (previewHeight / scale);
				previewWidth = (int) (previewWidth / scale);
			}
		}

		ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
		// The preview is drawn rotated 90 degrees, so its height becomes the view width.
		params.width = previewHeight;
		params.height = previewWidth;
		surfaceView.setLayoutParams(params);

	}
	
	/**
	 * Compares only each size's width with the screen width. With a 1080 screen, 960x540 (off by
	 * 120) beats 1280x720 (off by 200). Also records the chosen index for cycling; returns null on
	 * an empty list.
	 */
	private Size findClosestPreviewSize(){
		Size closest=null;
		int minDiff=Integer.MAX_VALUE;
		
		List<Size> supportedSize=cameraParams.getSupportedPreviewSizes();
		for(int i=0;i<supportedSize.size();i++){
			Size size=supportedSize.get(i);
			int dw=Math.abs(screenWidth-size.width);
			if(dw<minDiff){
				closest=size;
				minDiff=dw;
				previewSizeIndex=i;
			}
			
		}
		
		return closest;
	}

	/**
	 * 初始化相机
	 * 
	 */
	private void initCamera() {
		try {
			Log.i("test", "initCamera");
			CameraInfo cameraInfo = new CameraInfo();
			Camera.getCameraInfo(cameraIndex, cameraInfo);
			if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
				isFrontFacing = true;
			} else {
				isFrontFacing = false;
			}
			// Parameters are fetched fresh on every call, so a switched camera never reuses the
			// previous camera's values.
			cameraParams = camera.getParameters();
			cameraParams.setPictureFormat(ImageFormat.JPEG);
			
			// 获取最合适的预览分辨率
			Size size = findClosestPreviewSize();
			applyPreviewSize(size);
			
			try {
				camera.setParameters(cameraParams);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// surfaceHolder is assigned in surfaceCreated, so initCamera works only after that
			// callback has run.
			camera.setPreviewDisplay(surfaceHolder);

			// Turns the landscape preview upright for the locked portrait screen.
			camera.setDisplayOrientation(90);

			camera.startPreview();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==pickRequestCode && resultCode==RESULT_OK && data!=null){
		    Uri selectedImage = data.getData();
		    String[] filePathColumn = { MediaStore.Images.Media.DATA };
		    // Resolves the picked content URI to a file path through the MediaStore DATA column.
		    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
		    // Nothing opens without a row holding a file path (no cursor, no row, or a picture with
		    // no local file).
		    if (cursor == null) {
		    	return;
		    }
		    if (!cursor.moveToFirst()) {
		    	cursor.close();
		    	return;
		    }
		    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		    String picturePath = cursor.getString(columnIndex);
		    cursor.close();
		    if (picturePath == null) {
		    	return;
		    }
		    
		    Log.i("test", picturePath);
		    Intent intent = new Intent();
			intent.setClass(ImageTakeActivity.this, ImageCropActivity.class);
			intent.putExtra("path", picturePath);
			startActivity(intent);
		}
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// When launched with the from_short_cuts extra, closing this screen opens MainActivity.
		if (getIntent().getBooleanExtra("from_short_cuts", false)) {
			Intent intent = new Intent();
			intent.setClass(ImageTakeActivity.this, MainActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * surface首先被创建在启用
	 * 
	 * surfaceView被销毁则关闭
	 * 
	 */
	private final class SurfaceHolderCallback implements SurfaceHolder.Callback {

		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			Log.i("test", "surfaceChanged");
		}

		public void surfaceCreated(SurfaceHolder holder) {
			try {
				Log.i("test", "surfaceCreated");
				surfaceHolder = holder;
				// A nonzero index, left by an earlier switch, is reopened directly; otherwise
				// every camera is checked for a front-facing one, and its index is recorded for
				// later switching.
				if (cameraIndex != 0) {
					camera = Camera.open(cameraIndex);
				} else {
					// 找到前置镜头
					CameraInfo cameraInfo = new CameraInfo();
					int cameraCount = Camera.getNumberOfCameras();
					// 用于记录每次获取camera之后进行标记，后续切换的时候好轮换
					for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
						Camera.getCameraInfo(camIdx, cameraInfo);
						if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
							try {
								camera = Camera.open(camIdx);
								cameraIndex = camIdx;
							} catch (RuntimeException e) {
								e.printStackTrace();
							}
						}
					}
				}

				// Falls back to the default camera when no front camera was found or opening it
				// failed.
				if (camera == null) {
					camera = Camera.open();
					cameraIndex = 0;
				}

				initCamera();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.i("test", "surfaceDestroyed");
			// Releasing on surface loss frees the device; cameraIndex is kept, so the next
			// surfaceCreated reopens the same camera.
			if (camera != null) {
				camera.release();
				camera = null;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_CAMERA:
			// A repeat count of 0 means holding the key down takes a single photo.
			if (camera != null && event.getRepeatCount() == 0) {
				takePhoto();
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void takePhoto(){
		// The usage statistics are sent after takePicture has been attempted, even if it threw.
		if(StorageUtil.isExternalStorageAvailable()){
			try {
				// Only the JPEG callback is supplied; no shutter or raw callbacks.
				camera.takePicture(null, null, new PictureTakenCallback());
			} catch (Exception e) {
				Toast.makeText(this, "调用相机失败", Toast.LENGTH_SHORT).show();
			}
			/** 统计相机使用次数 */			
			StatisticsSender.sendType(this, "14");
			/** 统计相机使用次数——百度统计 */			
			com.baidu.mobstat.StatService.onEvent(this, "count_of_camera_take", "相机使用", 1);
		}else{
			Toast.makeText(ImageTakeActivity.this, "您的手机存储卡不可用，无法保存图片。", Toast.LENGTH_SHORT).show();
		}
	}

	private final class PictureTakenCallback implements Camera.PictureCallback {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			try {
				// processTakenPicture starts the crop screen, and then the camera handed to this
				// callback is released.
				Bitmap bitmap = ImageUtils.bytesToBitmap(data);
				processTakenPicture(bitmap);
				camera.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
