/*
 * Shows one recommended app handed over in the launching Intent, fills its details and a
 * screenshot pager from a server reply, and lets the user download and install its APK. The flow
 * runs from onCreate to initViews, then loadData, whose callback fills the views and stores the
 * download address on the app. A download tap then either installs a file already on storage or
 * starts DownloadTask. That task writes a "__temp" file, renames it once complete, and finishes by
 * calling installApk. The detailHidden flag is shared by the slide animations, the back button and
 * the screenshot taps, and decides whether the detail panel is on or off screen.
 */
package com.torbero.seer;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.torbero.seer.entity.AppEntity;
import com.torbero.seer.view.EllipsizingTextView;
import com.torbero.seer.view.LoadingDialog;
import com.torbero.seer.view.MessageToast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.BitmapLoader;
import unnamed.FileUtil;
import unnamed.LogUtil;
import unnamed.NetworkUtil;
import unnamed.StorageUtil;
import unnamed.Md5Util;
import unnamed.DensityUtil;
import unnamed.AsyncHttpClient;
import unnamed.ResponseHandler;

public class RecAppDetailActivity extends BaseActivity {

	private List<ImageView> imageViews;
	private ViewPager viewPager;
	private ScrollView scrollView;
	private View topLayout;
	private View contentLayout;
	private int screenHeight;
	/**
	 * True once the detail scroll view has been slid below the screen. It lets hideDetail and
	 * showDetail act only on a real change of state, and it makes the back button bring the panel
	 * back instead of closing the activity.
	 */
	private boolean detailHidden = false;

	private EllipsizingTextView detailText;
	private TextView titleText;
	private TextView lengthText;
	private TextView typeText;
	private TextView priceText;
	private TextView countText;
	private TextView downloadButton;
	private View backButton;
	private View unfoldButton;
	private View progressView;
	private ImageView coverImage;

	private LoadingDialog loadingDialog;

	/**
	 * Stays 0 unless the screen is taller than 1200 pixels. The toggle handler resizes the content
	 * layout only when this is positive.
	 */
	private int contentHeight;

	/**
	 * Non-null while a download runs, so further download taps are ignored. It is cleared in
	 * onDownloadFinished.
	 */
	private DownloadTask downloadTask;

	/**
	 * Shared by the click handler, DownloadTask and installApk, so all three refer to the same
	 * file. "temp.apk" remains only if the app URL is null.
	 */
	String apkName="temp.apk";

	private AppEntity app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recapp_detail);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;

		// Without an "app" extra the activity finishes at once and no views are set up.
		app = (AppEntity) getIntent().getSerializableExtra("app");
		if(app == null){
			finish();
		}else{
			initViews();
			// Without a data connection only a toast appears, the views stay empty and
			// loadingDialog is never created.
			if (NetworkUtil.dataConnected(this)) {
				loadingDialog = new LoadingDialog(this, R.style.loading_dialog);
				loadingDialog.show();
				loadData();
			} else {
				Toast.makeText(this, getResources().getString(R.string.no_network), Toast.LENGTH_LONG).show();
			}
		}
	}

	private void initViews() {
		viewPager = (ViewPager) findViewById(R.id.bg_viewpager);
		detailText = (EllipsizingTextView) findViewById(R.id.detail);
		detailText.setMaxLines(5);
		unfoldButton = findViewById(R.id.bt_unfold);
		downloadButton = (TextView) findViewById(R.id.bt_download);
		backButton = findViewById(R.id.bt_back);
		topLayout = findViewById(R.id.layout_top);
		contentLayout = findViewById(R.id.layout_content);
		coverImage = (ImageView) findViewById(R.id.cover);
		titleText = (TextView) findViewById(R.id.title);
		lengthText = (TextView) findViewById(R.id.length);
		typeText = (TextView) findViewById(R.id.type);
		priceText = (TextView) findViewById(R.id.price);
		countText = (TextView) findViewById(R.id.count);

		downloadButton.setOnClickListener(clickListener);
		detailText.setOnClickListener(clickListener);
		unfoldButton.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		progressView = findViewById(R.id.progress_download);
		// Fixes the content height on tall screens. For example, if 200 dip is 600 pixels on a
		// 1920-pixel screen, the content is fixed at 1320 pixels.
		if(screenHeight>1200){
			ViewGroup.LayoutParams params_content = contentLayout.getLayoutParams();
			contentHeight = screenHeight - DensityUtil.dipToPx(RecAppDetailActivity.this ,200);
			params_content.height = contentHeight;
			contentLayout.setLayoutParams(params_content);
		}
		topLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideDetail();
			}
		});
	}
	
	private void hideDetail(){
		if(!detailHidden){
			// Slides the panel down by one full screen height. setFillAfter keeps it drawn there
			// until onAnimationEnd really moves it.
			TranslateAnimation anim_out = new TranslateAnimation(0, 0, 0, screenHeight);
			anim_out.setDuration(500);
			anim_out.setFillAfter(true);
			anim_out.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					scrollView.scrollTo(0, 0);
					FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams)scrollView.getLayoutParams();
					// The animation only moves the drawing. Setting the top margin places the
					// laid-out view below the screen as well.
					params.topMargin = screenHeight;
					scrollView.setLayoutParams(params);
				}
			});
			scrollView.startAnimation(anim_out);
			detailHidden = true;
		}
	}
	
	private void showDetail(){
		if(detailHidden){
			// The margin is reset before the animation so the view is laid out in place, while the
			// animation starts it one screen height lower and slides it up.
			FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams)scrollView.getLayoutParams();
			params.topMargin = 0;
			scrollView.setLayoutParams(params);
			TranslateAnimation anim_in = new TranslateAnimation(0, 0, screenHeight, 0);
			anim_in.setDuration(500);
			anim_in.setFillAfter(true);
			anim_in.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					scrollView.scrollTo(0, 0);
				}
			});
			scrollView.setVisibility(View.VISIBLE);
			scrollView.scrollTo(0, 0);
			scrollView.startAnimation(anim_in);
			detailHidden = false;
		}
	}
	
	/**
	 * Attached to every screenshot page, so tapping an image brings the detail panel back.
	 */
	private View.OnClickListener showDetailListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showDetail();
		}
	};


	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.bt_back:
					if(detailHidden)
						showDetail();
					else
						finish();
					break;
				case R.id.bt_unfold:
				case R.id.detail:
					// The value returned by toggle picks the height. On true the content goes back
					// to the fixed contentHeight and the toggle event is counted; otherwise it
					// wraps to fit the text.
					boolean isEllipsized = detailText.toggle();
					if(contentHeight>0){
						ViewGroup.LayoutParams params_content = contentLayout.getLayoutParams();
						if(isEllipsized){
							StatService.onEvent(RecAppDetailActivity.this,"count_of_recapp_toggle", app.getName(), 1);
							params_content.height = contentHeight;
						}else{
							params_content.height = ViewGroup.LayoutParams.WRAP_CONTENT;
						}
						contentLayout.setLayoutParams(params_content);
					}
					break;
				case R.id.bt_download:
					if (downloadTask == null) {
						apkName = resolveApkName(app.getUrl());
						String root = FileUtil.getSDcardRoot();
						// The file name is hashed from the URL, so an APK already downloaded for
						// the same URL is installed directly.
						File file = new File(root + "/赛尔号/temp/" + apkName);
						if (file.exists()) {
							installApk();
						} else {
							// Requires 20 * 1024 * 1024 = 20,971,520 bytes of free space before
							// starting.
							if (StorageUtil.isEnoughSDSpace(20 * 1024 * 1024)) {
								downloadButton.setText("开始下载中。。。");
								downloadTask = new DownloadTask();
								downloadTask.execute(app.getUrl());
							} else {
								MessageToast.makeText(RecAppDetailActivity.this, getString(R.string.no_space), Toast.LENGTH_SHORT).show();
							}
						}
					}
					break;
				default:
					break;
			}
		}
	};

	public void loadData() {
		AsyncHttpClient client = new AsyncHttpClient();
		// The app id is appended to the base info URL as an extra query parameter.
		String url = ApiUrls.spreadAppInfoUrl + "&id=" + app.getId();
		client.get(url, new ResponseHandler() {
			@Override
			public void onSuccess(String json) {
				if (json != null) {
					try {
						JSONObject jsonObj = new JSONObject(json);
						// Storing the server's url on app makes a later download tap use this
						// address and the file name hashed from it.
						app.setUrl(jsonObj.getString("url"));
						titleText.setText(jsonObj.getString("name"));
						detailText.setFullText(jsonObj.getString("desc"));
						lengthText.setText("大小：" + jsonObj.getString("size"));
						priceText.setText("费用：" + jsonObj.getString("fee"));
						typeText.setText("类型：" + jsonObj.getString("category"));
						countText.setText("下载次数：" + jsonObj.getString("down_num"));
						BitmapLoader.getInstance(RecAppDetailActivity.this).addTask(jsonObj.getString("pic"), coverImage);

						// Pages carry only their image URL in the tag. Bitmaps are requested when
						// the pager instantiates each page.
						imageViews = new ArrayList<ImageView>();
						JSONArray cont_pic = jsonObj.getJSONArray("pic_page");
						for (int i = 0; i < cont_pic.length(); i++) {
							String img_url = (String) cont_pic.get(i);
							ImageView imageView = new ImageView(RecAppDetailActivity.this);
							imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
							imageView.setTag(img_url);
							imageViews.add(imageView);
						}
						if (imageViews.size() > 0) {
							ImagePagerAdapter viewPagerAdapter = new ImagePagerAdapter();
							viewPager.setAdapter(viewPagerAdapter);
						}
						// The dialog is dismissed both here and in the catch, so a malformed reply
						// still closes it.
						loadingDialog.dismiss();
					} catch (Exception e) {
						loadingDialog.dismiss();
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Runs downloadApk off the UI thread. Each published percent reaches updateProgress and the
	 * end reaches onDownloadFinished. The cancelled flag set by cancelTask stops the copy loop.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, String> {
		File tempFile = null;

		private boolean cancelled = false;

		@Override
		protected String doInBackground(String... params) {
			return downloadApk(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onDownloadFinished(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			updateProgress(values);
		}

		protected String downloadApk(String... params) {
			try {
				String apk_url = params[0];
				URL url = new URL(apk_url);
				String root = FileUtil.getSDcardRoot();
				File file = new File(root + "/赛尔号/temp/");
				if (!file.exists()) {
					file.mkdirs();
				}
				long skipByteCount = 0;
				// Writing under a "__temp" name means an incomplete file never matches the name
				// that the click handler and onDownloadFinished look for. A leftover from an
				// earlier attempt is deleted first.
				tempFile = new File(root + "/赛尔号/temp/" + apkName + "__temp");
				if (tempFile.exists()) {
					tempFile.delete();
				}
				HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
				httpConnection.setRequestProperty("Connection", "Keep-Alive");
				httpConnection.setConnectTimeout(60000);
				httpConnection.setReadTimeout(60000);
				if (skipByteCount > 0) {
					httpConnection.setRequestProperty("RANGE", "bytes=" + skipByteCount + "-");
					LogUtil.i("test", "断点续传：bytes=" + skipByteCount + "-");
				}
				BufferedInputStream bis = null;
				int count_retry = 0;
				// Tries up to three times to open the stream. After that it opens one fresh
				// connection, and a failure there throws to the outer catch.
				while (bis == null && count_retry < 3) {
					try {
						bis = new BufferedInputStream(httpConnection.getInputStream());
					} catch (IOException e) {
						LogUtil.i("test", "断点续传失败(retry_" + count_retry + "):" + e.getMessage());
					}
					count_retry++;
				}
				if (bis == null) {
					httpConnection.disconnect();
					httpConnection = (HttpURLConnection) url.openConnection();
					skipByteCount = 0;
					bis = new BufferedInputStream(httpConnection.getInputStream());
					LogUtil.i("test", "断点续传失败，重新从头下载");
				}
				int contentLength = httpConnection.getContentLength();

				// A content length of -1, meaning unknown, throws before any file is opened.
				if (bis == null || contentLength < 0) {
					throw new Exception("网络请求失败，请重试");
				} else {
					long current = skipByteCount;
					long fileSize = skipByteCount + contentLength;
					LogUtil.i("test", "current/fileSize:" + current + "/" + fileSize);

					FileOutputStream fos = new FileOutputStream(tempFile, skipByteCount > 0);
					BufferedOutputStream bos = new BufferedOutputStream(fos);
					byte[] buffer = new byte[10240];
					int len = 0;
					// The read happens before the cancelled check, so a cancel stops the loop
					// after at most one more buffer.
					while ((len = bis.read(buffer)) != -1 && !cancelled) {
						bos.write(buffer, 0, len);
						bos.flush(); // 每次都要清下缓存
						current += len;
						// The math is done in long so current * 100 cannot overflow on large
						// files. For example, 5,120,000 of 10,240,000 bytes gives 50.
						int percent = (int) (current * 100 / fileSize);
						publishProgress(percent);
					}

					// a download that arrived whole loses its "__temp" suffix
					if (!cancelled && current == fileSize) {
						File file_new = new File(tempFile.getAbsolutePath().replace("__temp", ""));
						// If the rename fails, the check in onDownloadFinished finds no file and
						// nothing is installed.
						tempFile.renameTo(file_new);
					}
					bos.flush();
					bos.close();
					fos.close();
					bis.close();
					httpConnection.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The result is not used; onDownloadFinished checks the file on storage instead.
			return null;
		}

		public void cancelTask() {
			cancelled = true;
			LogUtil.i("test", "放弃下载");
		}

		protected void onDownloadFinished(String result) {
			super.onPostExecute(result);
			// Clearing the field lets a later tap start a new download or install the file.
			downloadTask = null;
			// Installs only when the renamed file exists, that is after a complete, uncancelled
			// download. Otherwise the button keeps its last progress text.
			if (!cancelled && new File(FileUtil.getSDcardRoot() + "/赛尔号/temp/" + apkName).exists()) {
				downloadButton.setText("安  装");
				installApk();
			}
		}

		protected void updateProgress(Integer... values) {
			int progress = values[0];
			ViewGroup.LayoutParams params = progressView.getLayoutParams();
			// Scales the progress bar to the button width. For example, a 400-pixel button at 25%
			// gives 100 pixels.
			params.width = downloadButton.getWidth() * progress / 100;
			progressView.setLayoutParams(params);

			downloadButton.setText("下载中 " + progress + "%...");
			LogUtil.i("test", "下载中 " + progress + "%...");
		}
	}

	private void installApk() {
		String root = FileUtil.getSDcardRoot();
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.parse("file://" + root + "/赛尔号/temp/" + apkName),
				"application/vnd.android.package-archive");
		startActivity(i);
		finish();
	}

	/**
	 * Serves one page per screenshot ImageView. The pages are the views themselves, so
	 * isViewFromObject compares references.
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return imageViews == null ? 0 : imageViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Each time a page is created its bitmap load is queued again from the URL in its tag.
			ImageView view = imageViews.get(position % imageViews.size());
			view.setOnClickListener(showDetailListener);
			BitmapLoader.getInstance(RecAppDetailActivity.this).addTask(view.getTag().toString(), view);
			((ViewPager) container).addView(view, 0);
			return view;
		}

		@Override
		public void destroyItem(View container, int position, Object arg2) {
			((ViewPager) container).removeView(imageViews.get(position % imageViews.size()));
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the pager rebuild every page whenever the data set is
			// reported as changed.
			return POSITION_NONE;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void finishUpdate(View arg0) {
		}

	}

	/**
	 * Also writes the result into the apkName field. The same URL always yields the same MD5 name
	 * plus ".apk", and a null URL keeps the previous name.
	 */
	private String resolveApkName(String url_apk){
		if(url_apk!=null){
			apkName = Md5Util.MD5Encode(url_apk)+".apk";
		}
		return apkName;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
