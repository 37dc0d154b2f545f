/*
 * Shows an available update, then downloads and installs its APK. onCreate reads jumpType from the
 * intent: 1 fills in the update text and waits for the update button, while 2 names the file by
 * the current time and starts downloading at once. DownloadTask streams the URL into 赛尔号/temp
 * under the SD card root and feeds the progress bar. On success onPostExecute posts a user-action
 * report and launches the system installer; a failure deletes the partial file and closes the
 * screen. apkName is the shared state linking the download, the existing-file check and
 * installApk.
 */
package com.torbero.seer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.AsyncHttpClient;
import unnamed.FileUtil;
import unnamed.LogUtil;
import unnamed.RequestParams;
import unnamed.ResponseHandler;
import unnamed.StorageUtil;

/**
 * 应用程序更新界面
 *
 */
public class UpdateActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "UpdateActivity";

	private LinearLayout infoFrame;
	private LinearLayout updateFrame;
	private TextView updateInfoView;

	private Button closeButton;
	private Button updateButton;
	private ProgressBar progressBar;
	private LinearLayout buttonLayout;

	/**
	 * Filled from the intent extras in onCreate. downloadUrl stays null when the extras carry no
	 * url, and the update button then skips downloading.
	 */
	private String downloadUrl;
	private int versionCode;
	private String updateInfo;
	private String title;

	private TextView titleView;

	/**
	 * Name of the file under 赛尔号/temp, set in onCreate. The existence check, DownloadTask and
	 * installApk all build the same path from it, so they must agree.
	 */
	private String apkName;
	private int jumpType;

	private SharedPreferences preferences;
	/**
	 * Read from "config" and sent with the download report; both are empty strings when missing,
	 * for example after SystemSettingActivity's exit has cleared the preferences.
	 */
	private String userId, accessKey;

	private View dividerView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		preferences = getSharedPreferences("config", MODE_PRIVATE);
		userId = preferences.getString("userid", "");
		accessKey = preferences.getString("accesskey", "");
		Bundle extras = getIntent().getExtras();
		setContentView(R.layout.activity_update);

		initViews();

		// A missing jumpType reads as 0 and falls to default, leaving the layout as inflated.
		jumpType = extras.getInt("jumpType");
		LogUtil.e("jumpType", "" + jumpType);
		switch (jumpType) {
		case 1:
			// 获取网络上的更新包信息
			downloadUrl = extras.getString("url");
			versionCode = extras.getInt("versionCode");
			updateInfo = extras.getString("updateinfo");
			// The parsed name keeps its leading slash, so it is appended after "/temp/" as is.
			apkName = parseApkName(downloadUrl);

			LogUtil.e(TAG, "down_url ====" + downloadUrl);
			LogUtil.e(TAG, "version_num ====" + versionCode);
			LogUtil.e(TAG, "version_desc ====" + updateInfo);
			LogUtil.e(TAG, "apk_name ====" + apkName);

			updateInfoView.setText(updateInfo);
			break;
		case 2:
			downloadUrl = extras.getString("url");
			// A timestamp name differs on each launch, so case 2 always downloads afresh instead
			// of finding an earlier file.
			apkName = System.currentTimeMillis() + ".apk";
			title = extras.getString("title");
			titleView.setText(title);
			// 启动AsyncTask进行更新包的下载并安装应用程序
			if (StorageUtil.isEnoughSDSpace(10485760L)) {
				new DownloadTask().execute(downloadUrl);
			} else {
				Toast.makeText(UpdateActivity.this, getResources().getString(R.string.no_sdcard), Toast.LENGTH_LONG).show();
			}

			buttonLayout.setVisibility(View.GONE);
			infoFrame.setVisibility(View.GONE);
			dividerView.setVisibility(View.GONE);
			updateFrame.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

	}

	/**
	 * 初始化界面控件
	 */
	private void initViews() {

		infoFrame = (LinearLayout) findViewById(R.id.frame_info);
		updateInfoView = (TextView) findViewById(R.id.tv_updateinfo);
		updateFrame = (LinearLayout) findViewById(R.id.frame_update);
		progressBar = (ProgressBar) findViewById(R.id.pb_update);
		buttonLayout = (LinearLayout) findViewById(R.id.layout_bt);
		closeButton = (Button) findViewById(R.id.bt_close);
		closeButton.setOnClickListener(this);
		updateButton = (Button) findViewById(R.id.bt_update);
		updateButton.setOnClickListener(this);

		dividerView = findViewById(R.id.view_line);
		titleView = (TextView) findViewById(R.id.tv_title);
	}

	/**
	 * 设置监听事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_close:
			onBackPressed();
			break;
		case R.id.bt_update:
			// 单击更新按钮后的动画与安装事件
			if (downloadUrl != null) {
				String filePath = FileUtil.getSDcardRoot();
				File apkFile = new File(filePath + "/赛尔号/temp/" + apkName);
				if (apkFile.exists()) {
					installApk();
				} else {
					if (StorageUtil.isEnoughSDSpace(10485760L)) {
						new DownloadTask().execute(downloadUrl);
					} else {
						Toast.makeText(UpdateActivity.this, getResources().getString(R.string.no_sdcard), Toast.LENGTH_LONG).show();
					}
				}
			}
			buttonLayout.setVisibility(View.GONE);
			infoFrame.setVisibility(View.GONE);
			dividerView.setVisibility(View.GONE);
			updateFrame.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * 安装下载好的apk
	 */
	private void installApk() {
		String filePath = FileUtil.getSDcardRoot();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The path must match where DownloadTask writes: SD card root, then /赛尔号/temp/, then
		// apkName.
		intent.setDataAndType(Uri.parse("file://" + filePath + "/赛尔号/temp/" + apkName), "application/vnd.android.package-archive");
		startActivity(intent);
		// The screen closes as soon as the file is handed to the installer.
		UpdateActivity.this.finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		UpdateActivity.this.finish();
	}

	/**
	 * 解析更新包的包名
	 * @param url_apk
	 * @return String
	 */
	private String parseApkName(String url_apk) {
		if (url_apk != null) {
			int location = url_apk.lastIndexOf("/");
			apkName = url_apk.substring(location);
		}
		return apkName;
	}

	/**
	 * 异步下载新的应用程序apk
	 */
	private class DownloadTask extends AsyncTask<String, Integer, String> {
		/**
		 * Fields rather than locals, so the catch and finally blocks can close the stream, file
		 * and connection, and onPostExecute can inspect outFile.
		 */
		private URL url = null;
		private HttpURLConnection connection = null;
		private InputStream inputStream = null;
		private RandomAccessFile randomAccessFile = null;
		File outFile = null;

		@Override
		protected String doInBackground(String... params) {
			try {
				url = new URL(params[0]);
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestProperty("Connection", "Keep-Alive");
				connection.setConnectTimeout(60000);
				connection.setReadTimeout(60000);
				String root = FileUtil.getSDcardRoot();
				File file = new File(root + "/赛尔号/temp/");
				if (!file.exists()) {
					file.mkdirs();
				}
				// Any earlier file of the same name is deleted, so writing starts on an empty
				// file.
				outFile = new File(root + "/赛尔号/temp/" + apkName);
				if (outFile.exists()) {
					outFile.delete();
				}
				file.createNewFile();

				int lengthOfFile = connection.getContentLength();
				int numread;
				int numwritten = 0;
				byte[] buffer = new byte[10240];
				inputStream = connection.getInputStream();
				randomAccessFile = new RandomAccessFile(outFile, "rw");
				randomAccessFile.seek(numwritten);

				while ((numread = inputStream.read(buffer)) != -1) {
					randomAccessFile.write(buffer, 0, numread);
					numwritten += numread;
					// Multiplying as long keeps numwritten*100 from overflowing int past about 21
					// MB; for example 5,000,000 of 20,000,000 bytes gives 25. A content length of
					// 0 throws ArithmeticException here, which the generic catch treats like any
					// failure; an unknown length of -1 gives negative percentages.
					int percent = (int) (numwritten * 100L / lengthOfFile);
					publishProgress(percent);
					// Stops as soon as the declared length is reached rather than waiting for end
					// of stream.
					if (numwritten == lengthOfFile) {
						break;
					}
					// Pauses 10 ms after each chunk; an interrupt here lands in the
					// InterruptedException catch.
					Thread.sleep(10);
				}
				inputStream.close();
				randomAccessFile.close();
				connection.disconnect();

			} catch (MalformedURLException e) {
				// Every failure path deletes the partial file and calls finish from this
				// background thread.
				deleteAndFinish(outFile);
				e.printStackTrace();
			} catch (IOException e) {
				deleteAndFinish(outFile);
				e.printStackTrace();
			} catch (InterruptedException e) {
				deleteAndFinish(outFile);
				e.printStackTrace();
			} catch (Exception e) {
				deleteAndFinish(outFile);
				e.printStackTrace();
			} finally {
				// Closes whatever was opened. On the success path these were already closed above,
				// and the connection is also disconnected when no input stream was ever obtained.
				if (inputStream != null) {
					try {
						inputStream.close();
						if (randomAccessFile != null) {
							randomAccessFile.close();
						}
						if (connection != null) {
							connection.disconnect();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (inputStream == null && connection != null) {
					connection.disconnect();
				}
			}
			// The result string carries nothing; onPostExecute judges success from outFile
			// instead.
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// a failed download has deleted its file (or made none): nothing to report or install
			if (outFile == null || outFile.length() == 0) {
				return;
			}

			// Reports the download as user action type 6 with the stored uid and ak. The response
			// is not awaited: installApk runs right after the request is sent.
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams rp = new RequestParams();
			rp.put("uid", userId);
			rp.put("ak", accessKey);
			rp.put("type", "6");

			client.post(ApiUrls.userActionUrl, rp, new ResponseHandler() {

				@Override
				public void onFinish() {
					super.onFinish();
				}

				@Override
				public void onSuccess(String arg0) {
					LogUtil.e("WENYAO_ACTION", "arg0----------" + arg0);
					if (arg0 != null && !"".equals(arg0)) {
						try {
							JSONObject jsonObject = new JSONObject(arg0);
							String flag = jsonObject.optString("flag");

							// Only a flag of "1" counts as success, and either outcome is only
							// logged.
							if ("1".equals(flag)) {
								LogUtil.e("下载更新app", "1----------成功");
							} else {
								LogUtil.e("下载更新app", "-1----------失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					super.onSuccess(arg0);
				}

			});

			installApk();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Runs on the UI thread with the percent passed to publishProgress.
			progressBar.setProgress(progress[0]);
		};

	}

	/**
	 * 删除下载过程中出现问题的垃圾文件
	 * @param f
	 */
	private void deleteAndFinish(File f) {
		// Accepts a null file, which happens when the failure comes before outFile is set, such as
		// a malformed URL; the activity finishes either way.
		if (f != null && f.exists()) {
			f.delete();
		}
		finish();
	}
}
