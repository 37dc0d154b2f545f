/*
 * Home screen. On creation it reads the stored user id and access key, starts a location client
 * and two sets of rotating images, and, when a data connection exists, shows a loading dialog
 * while it posts for the home-page JSON and checks for an app update. The JSON supplies a
 * background image and the banners of an endless carousel that carouselHandler advances every 3
 * seconds. Touch and onPause pause the carousel; touch release and onResume restart it. Each
 * location fix shows the city and sends a weather request that fills the temperature and weather
 * text, while itemClick routes tile taps to other screens.
 */
package com.torbero.seer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mobstat.StatService;
import com.torbero.fragment.ContentFragmentActivity;
import com.torbero.seer.entity.BannerItem;
import com.torbero.seer.entity.DownloadItem;
import com.torbero.seer.view.LoadingDialog;
import com.torbero.seer.view.MessageToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.AsyncHttpClient;
import unnamed.BitmapLoader;
import unnamed.FileUtil;
import unnamed.NetworkUtil;
import unnamed.UpdateUtil;
import unnamed.ResponseHandler;

public class MainActivity extends BaseActivity{

	private ViewPager viewPager;

	private CarouselPagerAdapter carouselAdapter;

	private List<BannerItem> scrollItems;
	private List<ImageView> carouselImages;

	private ImageView rotateImage1;
	private ImageView rotateImage2;
	private ImageView rotateImage3;
	private ImageView rotateImage4;
	private ImageView rotateImage5;
	private ImageView rotateImage6;
	private ImageView rotateImage7;

	private Animation rotatePlusAnim;
	private Animation rotateMinerAnim;
	private ImageView rotateOutImage1;
	private ImageView rotateOutImage2;
	private ImageView rotateOutImage3;
	private ImageView rotateOutImage4;
	private ImageView rotateOutImage5;
	private ImageView rotateOutImage6;
	private ImageView rotateOutImage7;
	
	private LocationClient locationClient = null;
	private TextView districtText;
	private TextView degreeText;
	private TextView weatherText;
	private Typeface typeface;
	private LoadingDialog loadingDialog;

	private BitmapLoader imageLoader;
	private ImageView mainBackgroundImage;

	private SharedPreferences configPrefs;

	private SharedPreferences firstRunPrefs;
	private String userId;
	private String accessKey;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, because Android rejects window
		// features requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		imageLoader = BitmapLoader.getInstance(this);
		typeface = Typeface.createFromAsset(getAssets(),"fonts/liquids.TTF");

		firstRunPrefs = getSharedPreferences("preferences_is_first", 0);
		configPrefs = getSharedPreferences("config", 0);
		// The empty string is the stored default, and itemClick treats an empty userId as not
		// logged in.
		userId = configPrefs.getString("userid", "");
		accessKey = configPrefs.getString("accesskey","");
		// Location and views are set up before the network check, so the animations and the
		// location and weather flow start even when offline.
		init_location();
		init_view();
		if (NetworkUtil.dataConnected(MainActivity.this)) {
			// The dialog is created only on this connected path, so onDestroy has to null-check it
			// for offline runs.
			loadingDialog = new LoadingDialog(MainActivity.this, R.style.loading_dialog);
			loadingDialog.show();
			init_data();
			UpdateUtil updateUtil = new UpdateUtil(MainActivity.this,updateHandler);
			try {
				// The installed versionCode is looked up by the fixed package name; if the name is
				// not found, the update check is skipped and only the stack trace is printed.
				int currentVersionCode = getPackageManager().getPackageInfo("com.torbero.seer", 0).versionCode;
				// UpdateUtil reports back through updateHandler, which opens UpdateActivity when
				// the bundle's "update" flag is true.
				updateUtil.chechUpdate(currentVersionCode);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, getResources().getString(R.string.no_network), Toast.LENGTH_LONG).show();
		}
		// This runs on every create, online or not; a preference flag keyed by versionCode limits
		// the scan to once per app version.
		scanVideoCacheIfFirstRun();
	}
	
	public void init_location(){
		locationClient = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(false);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setProdName("赛尔号");
		// 10*60*1000 = 600,000 ms, so after the first fix a new location arrives about every 10
		// minutes; setIsNeedAddress(true) is what lets BDLocation.getCity be filled.
		option.setScanSpan(10*60*1000);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		
		locationClient.setLocOption(option);
		// The listener is registered before start and requestLocation, so the first fix already
		// reaches LocationReceiver.
		locationClient.registerLocationListener(locationListener);
		if (locationClient != null){
			locationClient.start();
			locationClient.requestLocation();
		}
	}
	
	public void init_view(){
		degreeText = (TextView)findViewById(R.id.degree);
		weatherText = (TextView)findViewById(R.id.weather);
		districtText = (TextView)findViewById(R.id.district);
		rotateImage1 = (ImageView)findViewById(R.id.rotate1);
		rotateImage2 = (ImageView)findViewById(R.id.rotate2);
		rotateImage3 = (ImageView)findViewById(R.id.rotate3);
		rotateImage4 = (ImageView)findViewById(R.id.rotate4);
		rotateImage5 = (ImageView)findViewById(R.id.rotate5);
		rotateImage6 = (ImageView)findViewById(R.id.rotate6);
		rotateImage7 = (ImageView)findViewById(R.id.rotate7);
		mainBackgroundImage = (ImageView)findViewById(R.id.main_bg);
		
		rotateOutImage1 = (ImageView)findViewById(R.id.rotate_out1);
		rotateOutImage2 = (ImageView)findViewById(R.id.rotate_out2);
		rotateOutImage3 = (ImageView)findViewById(R.id.rotate_out3);
		rotateOutImage4 = (ImageView)findViewById(R.id.rotate_out4);
		rotateOutImage5 = (ImageView)findViewById(R.id.rotate_out5);
		rotateOutImage6 = (ImageView)findViewById(R.id.rotate_out6);
		rotateOutImage7 = (ImageView)findViewById(R.id.rotate_out7);
		viewPager = (ViewPager) findViewById(R.id.viewpager);

		
		// LinearInterpolator keeps a constant angular speed, so the rotation has no ease-in or
		// ease-out.
		rotatePlusAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_plus);  
        final LinearInterpolator lin_plus = new LinearInterpolator();     
        rotatePlusAnim.setInterpolator(lin_plus); 
        
		rotateMinerAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_miner);  
        final LinearInterpolator lin_minus = new LinearInterpolator();     
        rotateMinerAnim.setInterpolator(lin_minus); 
   
        // One Animation object is shared by all seven inner views, so they turn in step; the outer
        // ring shares rotateMinerAnim the same way.
        if (rotatePlusAnim != null) {  
        	rotateImage1.startAnimation(rotatePlusAnim);  
        	rotateImage2.startAnimation(rotatePlusAnim);  
        	rotateImage3.startAnimation(rotatePlusAnim); 
        	rotateImage4.startAnimation(rotatePlusAnim); 
        	rotateImage5.startAnimation(rotatePlusAnim);  
        	rotateImage6.startAnimation(rotatePlusAnim);  
        	rotateImage7.startAnimation(rotatePlusAnim);  
		}  
        
        if (rotateMinerAnim != null) {  
        	rotateOutImage1.startAnimation(rotateMinerAnim);  
        	rotateOutImage2.startAnimation(rotateMinerAnim);  
        	rotateOutImage3.startAnimation(rotateMinerAnim); 
        	rotateOutImage4.startAnimation(rotateMinerAnim); 
        	rotateOutImage5.startAnimation(rotateMinerAnim);  
        	rotateOutImage6.startAnimation(rotateMinerAnim);  
        	rotateOutImage7.startAnimation(rotateMinerAnim);  
		}  
	}

	public void init_data(){
		// The list is created before the request, so it is non-null but empty until onSuccess
		// fills it; carouselHandler checks its size before paging.
		carouselImages = new ArrayList<ImageView>();
		// The post uses a 3000 ms timeout. The response needs a backImage object with pic_android
		// and a scrollView array whose entries have type, title, android_pic and id_url; a missing
		// key makes getString throw JSONException and stops the parsing.
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(3000);
		String url = ApiUrls.appFirstPageUrl;
		client.post(url, new ResponseHandler() {
			@Override
			public void onSuccess(String response) {
				if (response!=null){
					try {
							
						// Each loop pass appends to scrollItems and carouselImages together, so
						// index i in one matches index i in the other; the adapter and the click
						// listener depend on this pairing.
						scrollItems = new ArrayList<BannerItem>();
						JSONObject jsonObj = new JSONObject(response);
						JSONObject top = (JSONObject) jsonObj.get("backImage");
						// The background image is queued before the array is read, so it still
						// loads if parsing scrollView fails later.
						imageLoader.addTask(top.getString("pic_android"), mainBackgroundImage);
						JSONArray jsonArray = jsonObj.getJSONArray("scrollView");
						for(int i=0;i<jsonArray.length();i++){

							BannerItem scroll = new BannerItem();
							JSONObject json_scroll = (JSONObject) jsonArray.get(i);
							scroll.setType(json_scroll.getString("type"));
							scroll.setTitle(json_scroll.getString("title"));
							scroll.setPic(json_scroll.getString("android_pic"));
							scroll.setId_url(json_scroll.getString("id_url"));
							scrollItems.add(scroll);
							
							ImageView imageView = new ImageView(MainActivity.this);
							imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
							carouselImages.add(imageView);
						}
						// initCarousel runs only when there is a banner: with an empty array
						// getCurrentItem() % 0 or index % 0 would throw ArithmeticException once a
						// page or a click is handled.
						if (carouselImages.size() > 0) {
							initCarousel();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				}
				@Override
				public void onFinish() {
					super.onFinish();
					// The dialog is closed in the finish callback rather than in onSuccess, so it
					// does not depend on parsing succeeding.
					loadingDialog.dismiss();
					
				}
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
				}
		});
	}

	/**
	 * Wires the click and touch listeners and sets the adapter; it is called only after both lists
	 * are filled.
	 */
	private void initCarousel() {
		View.OnClickListener item_image_listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The adapter reports Integer.MAX_VALUE pages, so the page number is reduced
				// modulo the banner count: with 3 banners, page 7 maps to banner 7 % 3 = 1.
				int current_index =  viewPager
						.getCurrentItem() % carouselImages.size();
				
				Intent intent = new Intent();
				BannerItem scrollImg = scrollItems.get(current_index);
				StatService.onEvent(MainActivity.this, "count_of_circleview", scrollImg.getTitle(),1);
				// Type "1" opens the video detail screen with id_url as the video id; any other
				// type opens id_url as a URL in WebViewActivity with type 1.
				if (scrollImg.getType().equals("1")) {
					intent.putExtra("vid", scrollImg.getId_url());
					intent.setClass(MainActivity.this, VideoDetailActivity.class);
					startActivity(intent);
				} else {
					intent.putExtra("url", scrollImg.getId_url());
					intent.putExtra("type", 1);
					intent.setClass(MainActivity.this, WebViewActivity.class);
					startActivity(intent);
				}
			}
		};
		for(ImageView imageView : carouselImages){
			imageView.setOnClickListener(item_image_listener);
		}
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// DOWN or MOVE removes the pending auto-advance message, and UP queues the next
				// one after 3000 ms, so the carousel waits 3 s after the finger lifts.
				if (event.getAction() == MotionEvent.ACTION_DOWN
						|| event.getAction() == MotionEvent.ACTION_MOVE) {
					carouselHandler.removeMessages(0);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					carouselHandler.sendEmptyMessageDelayed(0, 3000);
				}
				// Stops parent views from intercepting the gesture so swipes stay with the pager;
				// returning false still lets the ViewPager handle the touch itself.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		carouselAdapter = new CarouselPagerAdapter();
		viewPager.setAdapter(carouselAdapter);
	}

	/**
	 * Each message moves the pager forward one page with a smooth scroll and schedules the next in
	 * 3000 ms, so the loop runs until removeMessages(0) is called. With zero or one banner it
	 * keeps rescheduling without moving.
	 */
	private Handler carouselHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (carouselImages != null && carouselImages.size() > 1) {
				// Paging forward does not reach an end because getCount returns Integer.MAX_VALUE.
				int index = viewPager.getCurrentItem() + 1;
				viewPager.setCurrentItem(index, true);
			}
			carouselHandler.sendEmptyMessageDelayed(0, 3000);
		}
	};
	
	/**
	 * Presents the banners as an endless sequence: page index modulo the banner count picks both
	 * the ImageView and its picture, so pages sharing a remainder reuse the same view.
	 */
	private class CarouselPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed when the data set changes,
			// so pages are instantiated again.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(View container, int index, Object arg2) {
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public Object instantiateItem(View container, int index) {
			// With 4 banners, pages 2, 6 and 10 all use carouselImages.get(2), and its picture is
			// queued again on every instantiate.
			int position = index % carouselImages.size();
			ImageView view = carouselImages.get(position);
			BitmapLoader.getInstance(MainActivity.this).addTask(
					scrollItems.get(position).getPic(), view);
			// Because one ImageView serves several page indexes, addView can get a view that
			// already has a parent; the resulting exception is caught, so the view is still
			// returned.
			try {
				((ViewPager) container).addView(view, 0);
			} catch (Exception e) {
			}
			return view;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}

	}
	
	/**
	 * Appends the city name to weatherUrl and posts it; only a response whose flag is 1 updates
	 * the temperature, in the custom typeface, and the weather text, and any other flag leaves the
	 * views unchanged.
	 */
	public void init_weather(String city){
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(3000);
		String url = ApiUrls.weatherUrl + city;
		client.post(url, new ResponseHandler() {

			@Override
			public void onSuccess(String response) {
				if(response != null){
					JSONObject jsonObj;
					try {
						jsonObj = new JSONObject(response);
						if(jsonObj.getInt("flag") == 1){
							
							jsonObj.getString("city");
							String weather = jsonObj.getString("weather");
							String temperature = jsonObj.getString("temperature");
							degreeText.setText(temperature);
							degreeText.setTypeface(typeface);
							weatherText.setText(weather);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					
				}
			}
			@Override
			public void onFinish() {
				super.onFinish();
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}

		});
	}

	/**
	 * Click handler for the home tiles: each case logs a StatService event and opens a screen, and
	 * ContentFragmentActivity receives type 0, 1, 3 or 2 according to the case comments.
	 */
	public void itemClick(View v){
		Intent intent = new Intent();
		switch (v.getId()) {
		//周播剧
		case R.id.week_series:
			StatService.onEvent(this, "count_of_weekseries", "首页周播剧", 1);
			intent.setClass(this, ContentFragmentActivity.class);
			intent.putExtra("type", 0);
			startActivity(intent);
			break;
		//大电影
		case R.id.movie:
			StatService.onEvent(this, "count_of_bigmovie", "首页大电影", 1);
			intent.setClass(this, ContentFragmentActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		//壁纸
		case R.id.wall_paper:
			StatService.onEvent(this, "count_of_wallpaper", "首页壁纸", 1);
			intent.setClass(this, WallPaper.class);
			startActivity(intent);
			break;
		//宝典
		case R.id.book:
			StatService.onEvent(this, "count_of_book", "首页宝典", 1);
			intent.setClass(this, ContentFragmentActivity.class);
			intent.putExtra("type", 3);
			startActivity(intent);
			break;
		//相机
		case R.id.camera:
			StatService.onEvent(this, "count_of_camera", "首页相机", 1);
			intent.setClass(this, ContentFragmentActivity.class);
			intent.putExtra("type", 2);
			startActivity(intent);
			break;
		//资讯
		case R.id.information:
			StatService.onEvent(this, "count_of_info", "首页咨询", 1);
			intent.setClass(this, Info.class);
			startActivity(intent);
			break;
		//个人中心
		case R.id.private_center:
			StatService.onEvent(this, "count_of_personal", "首页个人中心", 1);
			// The preferences are read again on every click, so a login saved after onCreate is
			// picked up; an empty userid leads to LoginActivity.
			userId = configPrefs.getString("userid", "");
			accessKey = configPrefs.getString("accesskey","");
			if(userId.equals("")){
				intent.setClass(this, LoginActivity.class);
			}else{
				intent.setClass(this, SelfCentreActivity.class);
			}
			startActivity(intent);
			break;
		}
	}
	/**
	 * On every fix, including the ten-minute repeats, the city is shown and a new weather request
	 * is sent; null locations are ignored.
	 */
	class LocationReceiver implements BDLocationListener{

		@Override
		public void onReceiveLocation(BDLocation location) {
			if(location != null){
				String city = location.getCity();
				districtText.setText(city);
				init_weather(city);
			}
		}
		
	}
	@Override
	public void onResume() {
		// onResume starts the auto-advance loop, and onPause removes the pending message, so a
		// paused screen stops paging and the next resume does not start a second loop.
		carouselHandler.sendEmptyMessageDelayed(0, 3000);
		super.onResume();
	}

	@Override
	public void onPause() {
		carouselHandler.removeMessages(0);
		super.onPause();
	}
	/**
	 * As a field initializer this runs before onCreate, so init_location can register it.
	 */
	public BDLocationListener locationListener = new LocationReceiver();
	private Handler updateHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The update result arrives in the message bundle; jumpType 1 is added, and the bundle
			// is forwarded as extras to UpdateActivity only when "update" is true.
			Bundle bundle =msg.getData();
			if(bundle!=null){
				boolean isUpdate = bundle.getBoolean("update");
				bundle.putInt("jumpType", 1);
				if(isUpdate){
					Intent intent = new Intent(MainActivity.this, UpdateActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
			
			super.handleMessage(msg);
		}
	};
	@Override
	public void onDestroy() {
		if (loadingDialog != null) { // closed with the screen, so the request's onFinish has no window to remove
			loadingDialog.dismiss();
		}
		super.onDestroy();
		if (rotatePlusAnim != null) {  
			rotateImage1.clearAnimation();
		}  
		
		if (rotateMinerAnim != null) {  
			rotateOutImage1.clearAnimation();
		}  
		
		// The client is stopped and cleared only if it was started.
		if (locationClient != null) {
			if (locationClient.isStarted()) {
				locationClient.stop();
				locationClient = null;
			}
		}
		if(carouselHandler!=null){
			carouselHandler.removeMessages(0);
		}
	}
	
	/**
	 * The first back press shows a toast and records its time, and a second press within 2000 ms
	 * finishes the activity. Presses at 10,000 and 11,500 ms exit; presses at 10,000 and 12,000 ms
	 * show the toast again, because the check is >=.
	 */
	long exitIntervalMs = 2000;
	long lastBackPressTime = 0;
	@Override
	public void onBackPressed() {
		long currentTime = System.currentTimeMillis();
		if (currentTime - lastBackPressTime >= exitIntervalMs) {
			MessageToast.makeText(this, "再按一次退出赛尔号", Toast.LENGTH_SHORT).show();
			lastBackPressTime = currentTime;
		} else {
			finish();
		}
	}
	private void scanVideoCacheIfFirstRun(){
		// The key includes versionCode, so each new app version scans once. The flag is committed
		// before the thread starts, so an interrupted scan is not retried.
		String scan_version = "is_first_scanVideoCache_"+SeerApplication.versionCode;
		boolean is_first_scanVideoCache = firstRunPrefs.getBoolean(scan_version, true);
		if(is_first_scanVideoCache){
			SharedPreferences.Editor editor = firstRunPrefs.edit();
			editor.putBoolean(scan_version, false);
			editor.commit();
			// The scan runs off the main thread, and its results go to appHelper.recoverRecord.
			new Thread(){
				@Override
				public void run() {
					ArrayList<DownloadItem> list_videos = FileUtil.scanVideoCache();
					SeerApplication.appHelper.recoverRecord(list_videos);
				};
			}.start();
		}
	}
}
