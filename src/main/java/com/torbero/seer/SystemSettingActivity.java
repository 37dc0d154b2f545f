/*
 * Drives the settings screen. onCreate loads the two saved switches from the "config" preferences
 * and paints their icons, then onClick dispatches each tapped view. The network and push switches
 * each keep an in-memory flag that is flipped and written back on every tap, and the network
 * switch also starts or stops services. Other rows open screens, clear the app's folder on
 * external storage, or log out by wiping all preferences. The update row starts a check that is
 * handed messageHandler, which turns an update bundle into either UpdateActivity or a toast.
 */
package com.torbero.seer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torbero.seer.entity.ServiceInfo;
import com.torbero.seer.service.NetworkStateService;

import java.io.File;
import java.util.ArrayList;

import unnamed.FileCleanUtil;
import unnamed.LogUtil;
import unnamed.ServiceUtil;
import unnamed.StorageUtil;
import unnamed.UpdateUtil;

public class SystemSettingActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "SystemSettingActivity";

	private ImageView backImage,networkImage,pushImage;
	private TextView titleView;

	private LinearLayout infoSettingLayout,wipeCacheLayout,privatePolicyLayout,feedBackLayout,
	copyrightLayout,updateVerLayout;
	
	private Button exitButton;
	
	private SharedPreferences clearPreferences;
	
	private SharedPreferences preferences;
	/**
	 * Read once from preferences in onCreate and never changed afterwards; only the two toggle
	 * flags below track taps.
	 */
	private boolean savedMobileNet;
	private boolean savedPushEnabled;
	// 记录是否接收手机网络
	private boolean mobileNetEnabled = true;
	// 记录是否接收推送消息
	private boolean pushEnabled = true;

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may show toasts and start activities. It expects a bundle with url, versionCode,
	 * updateinfo and update; with no data bundle the message is ignored.
	 */
	private Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			//接受消息
			LogUtil.e("mHandler", "接受到消息");
			Bundle bundle = msg.getData();
			if (bundle!=null) {
				String down_url = bundle.getString("url");
				int version_num = bundle.getInt("versionCode");
				String version_desc = bundle.getString("updateinfo");
				boolean isUpdate = bundle.getBoolean("update");
				// UpdateActivity switches on jumpType, and 1 selects its path that shows the
				// update text and waits for the user. The key is added before the bundle is copied
				// into the intent, so it travels with the other extras.
				bundle.putInt("jumpType", 1);
				LogUtil.e(TAG, "down_url ===="+down_url);
				LogUtil.e(TAG, "version_num ===="+version_num);
				LogUtil.e(TAG, "version_desc ===="+version_desc);
				LogUtil.e(TAG, "isUpdate====="+isUpdate);
				if (isUpdate) {
					Intent intent = new Intent(SystemSettingActivity.this, UpdateActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}else {
					Toast.makeText(getApplicationContext(), "(恭喜您)程序猿还没有更新版本", Toast.LENGTH_SHORT).show();
				}
			}
			super.handleMessage(msg);
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView, or the request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_systemsetting);
		preferences = getSharedPreferences("config", MODE_PRIVATE);
		// Both settings default to true when never saved, so a fresh install shows both switches
		// on.
		savedMobileNet = preferences.getBoolean("isMobileNet", true);
		savedPushEnabled = preferences.getBoolean("is_receive_message", true);
		// 开关状态与已保存的设置保持一致
		mobileNetEnabled = savedMobileNet;
		pushEnabled = savedPushEnabled;
		initViews();
		// The icons are painted only after initViews, because that is where networkImage and
		// pushImage are assigned.
		if(savedMobileNet){
			networkImage.setImageResource(R.drawable.network_push_on);
		}else{
			networkImage.setImageResource(R.drawable.network_push_off);
		}

		if(savedPushEnabled){
			pushImage.setImageResource(R.drawable.network_push_on);
		}else{
			pushImage.setImageResource(R.drawable.network_push_off);
		}
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.activity_title);
		titleView.setText("系统设置");

		backImage = (ImageView) findViewById(R.id.iv_back);
		backImage.setOnClickListener(this);

		infoSettingLayout = (LinearLayout) findViewById(R.id.ll_infoSetting);
		infoSettingLayout.setOnClickListener(this);

		networkImage = (ImageView) findViewById(R.id.iv_network);
		networkImage.setOnClickListener(this);

		pushImage = (ImageView) findViewById(R.id.iv_push);
		pushImage.setOnClickListener(this);

		wipeCacheLayout = (LinearLayout) findViewById(R.id.ll_wipeCache);
		wipeCacheLayout.setOnClickListener(this);

		privatePolicyLayout = (LinearLayout) findViewById(R.id.ll_privatePolicy);
		privatePolicyLayout.setOnClickListener(this);

		feedBackLayout = (LinearLayout) findViewById(R.id.ll_feedBack);
		feedBackLayout.setOnClickListener(this);

		copyrightLayout = (LinearLayout) findViewById(R.id.ll_copyright);
		copyrightLayout.setOnClickListener(this);

		updateVerLayout = (LinearLayout) findViewById(R.id.ll_updateVer);
		updateVerLayout.setOnClickListener(this);

		exitButton = (Button) findViewById(R.id.bt_exit);
		exitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.ll_infoSetting:
			Intent intent = new Intent(SystemSettingActivity.this, MyInfoActivity.class);
			intent.putExtra("is_edit_flag", true);
			startActivity(intent);
			break;
		case R.id.iv_network:
			// Turning off: save false with a synchronous commit, then stop services through
			// ServiceUtil only when the running list is non-empty and ServiceUtil reports a match
			// in it.
			if (mobileNetEnabled) {
				networkImage.setImageResource(R.drawable.network_push_off);
				mobileNetEnabled = false;
				Editor edit = preferences.edit();
				edit.putBoolean("isMobileNet", mobileNetEnabled);
				edit.commit();
				ArrayList<ServiceInfo> serviceInfoList = ServiceUtil.getRunningServiceInfo(SystemSettingActivity.this);
				if (serviceInfoList != null && serviceInfoList.size()>0) {
					if (ServiceUtil.isExists(SystemSettingActivity.this, serviceInfoList)) {
						ServiceUtil.stopServiceMethod(SystemSettingActivity.this, serviceInfoList);
					}
				} 
			} else {
				// Turning on: save true and start NetworkStateService directly, without checking
				// whether it already runs.
				networkImage.setImageResource(R.drawable.network_push_on);
				mobileNetEnabled = true;
				Editor edit = preferences.edit();
				edit.putBoolean("isMobileNet", mobileNetEnabled);
				edit.commit();
				Intent networkService = new Intent(SystemSettingActivity.this, NetworkStateService.class);
				startService(networkService);
			}
			break;
		case R.id.iv_push:
			// Same flip-and-save pattern as the network switch, but with no service side effect;
			// only the stored value changes.
			if (pushEnabled) {
				pushImage.setImageResource(R.drawable.network_push_off);
				pushEnabled = false;
				Editor editor = preferences.edit();
				editor.putBoolean("is_receive_message", pushEnabled).commit();
			}else {
				pushImage.setImageResource(R.drawable.network_push_on);
				pushEnabled = true;
				Editor edit = preferences.edit();
				edit.putBoolean("is_receive_message", pushEnabled).commit();
			}
			break;
		case R.id.ll_wipeCache:
			if (StorageUtil.isExternalStorageAvailable()) {
				File file = Environment.getExternalStorageDirectory();
				File[] files = file.listFiles();
				if (files == null) { // the storage root cannot be read
					files = new File[0];
				}
				// Scans only the top level of external storage for a directory named 赛尔号. A
				// successful clean shows a toast and stops the loop. The "no cache" toast fires
				// only when the last entry is not that directory, so an empty root shows nothing,
				// and a failed clean of an earlier match still ends in that toast.
				for(int i=0;i<files.length;i++){
					if(files[i].isDirectory() && files[i].getName().equals("赛尔号")){
						if (FileCleanUtil.cleanCustomFileDir(files[i])) {
							Toast.makeText(getApplicationContext(), "清理成功除", Toast.LENGTH_SHORT).show();
							break;
						}
					}else{
						if (i==files.length-1) {
							Toast.makeText(getApplicationContext(), "没有缓存数据", Toast.LENGTH_SHORT).show();
						}
					}
				}

			}else {
				Toast.makeText(SystemSettingActivity.this, "SD卡不存在", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ll_privatePolicy:
			Intent privateIntent = new Intent(SystemSettingActivity.this, PrivatePolicyActivity.class);
			startActivity(privateIntent);
			break;
		case R.id.ll_feedBack:
			Intent bugIntent = new Intent(SystemSettingActivity.this, FeedBackActivity.class);
			startActivity(bugIntent);
			break;
		case R.id.ll_copyright:
			Intent aboutIntent = new Intent(SystemSettingActivity.this, VersionInfoActivity.class);
			startActivity(aboutIntent);
			break;
		case R.id.ll_updateVer:
			LogUtil.e("Handler", messageHandler+"");
			// UpdateUtil receives the handler defined above together with the installed
			// versionCode read below.
			UpdateUtil updateUtil = new UpdateUtil(SystemSettingActivity.this, messageHandler);
			PackageInfo packageInfo;
			try {
				// Looks up the fixed package name; if it cannot be found the exception is only
				// printed and no check runs.
				packageInfo = getPackageManager().getPackageInfo("com.torbero.seer",0);
				int currentVersionCode = packageInfo.versionCode;
				updateUtil.chechUpdate(currentVersionCode);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}

			break;

		case R.id.bt_exit:
			
			//清空所有设置信息
			clearPreferences = getSharedPreferences("config", MODE_PRIVATE);
			// Clears every key in "config", including both switch values and the userid and
			// accesskey that UpdateActivity reads. A later start therefore sees the defaults.
			clearPreferences.edit().clear().commit();
			Intent  i = new Intent();
			i.setClass(SystemSettingActivity.this, LoginActivity.class);
			startActivity(i);
			finish();
			try {
				// Also closes SelfCentreActivity through AppManager, loading its class by name; a
				// missing class is printed and otherwise ignored.
				AppManager.getAppManager().finishActivity(Class.forName("com.torbero.seer.SelfCentreActivity"));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

}
