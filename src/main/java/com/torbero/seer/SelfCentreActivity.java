/*
 * Shows the user's personal centre. It reads the cached identity, VIP flag and unread counts from
 * the "config" preferences, shows the hints from that cache straight away, and then, if a data
 * connection exists, posts to the personal-centre endpoint. The request's onSuccess only parses
 * the JSON into instance fields and writes the counts back to preferences. onFinish then paints
 * the name, avatar, VIP mark, count hints, up to three medal icons and the camp image from those
 * shared fields. Tapping the message or medal row saves a clicked flag in preferences, and that
 * flag hides the row's cached hint on later visits.
 */
package com.torbero.seer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torbero.seer.entity.ShareInfo;
import com.torbero.seer.entity.WenYao;
import com.torbero.seer.view.CircleImageView;
import com.torbero.seer.view.CustomScrollView;
import com.torbero.seer.view.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.RequestParams;
import unnamed.BitmapLoader;
import unnamed.LogUtil;
import unnamed.NetworkUtil;
import unnamed.AsyncHttpClient;
import unnamed.ResponseHandler;

/**
 * Acts as the click listener for every tappable row and medal frame except the avatar, which has
 * its own listener.
 */
public class SelfCentreActivity extends BaseActivity implements View.OnClickListener{
	 protected static final String TAG = "SelfCentreActivity";

  	private LoadingDialog  loadingDialog;


	private ImageView backView;
	private TextView titleView;
	private CircleImageView userIconView;
	private ImageView vipIcon;
	private TextView loginView;
	private LinearLayout wenyaoLayout;
	private FrameLayout wenyaoFrame1;
	private FrameLayout wenyaoFrame2;
	private FrameLayout wenyaoFrame3;

	private ImageView wenyaoIcon1;
	private ImageView wenyaoIcon2;
	private ImageView wenyaoIcon3;

	private LinearLayout systemMsgItem;
	private LinearLayout systemMsgHint;
	private TextView systemMsgCount;

	private LinearLayout wenyaoItem;
	private LinearLayout wenyaoHint;
	private TextView wenyaoCount;

	private LinearLayout updateVipItem;
	private LinearLayout downloadItem;
	private LinearLayout shareItem;
	private LinearLayout systemSettingItem;
	private CustomScrollView scrollView;
	private ImageView bgImage;
    private ImageView campView;
	/**
	 * Sent with each request as uid and ak; an empty string means preferences held no value.
	 */
	private String userId;
	private String accessKey;
	private String userName;
	private String isVip;
	private ArrayList<WenYao> wenyaoList;
	private String picUrl;
	private String campPicUrl;

	/**
	 * Kept as strings: an empty string or "0" means no badge is shown, and any other text is shown
	 * as it stands.
	 */
	private String msgCount;
	private SharedPreferences preferences;
	private String lastTime;
	/**
	 * Read once in onCreate and used only by the cached-hint logic there.
	 */
	private boolean sysMsgClicked;
	private boolean wenyaoClicked;
	private String medalCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Android requires window features to be requested before any content view is set, so this
		// must stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		super.onCreate(savedInstanceState);

	      // Every default here is an empty string or false, so a first launch behaves as "not VIP,
	      // no counts, never clicked".
	      preferences = getSharedPreferences("config", MODE_PRIVATE);
	      userId=preferences.getString("userid", "");
	      accessKey=preferences.getString("accesskey", "");
	      isVip = preferences.getString("isvip","");
	      lastTime = preferences.getString("lastTime","");
	      sysMsgClicked = preferences.getBoolean("sysmsgisclick", false);
	      msgCount = preferences.getString("msg_count", "");

	      wenyaoClicked = preferences.getBoolean("wenyaoisclick", false);
	      medalCount = preferences.getString("medal_count", "");

	      LogUtil.e(TAG, "userID-----" + userId);
	      LogUtil.e(TAG, "lastTime----" + lastTime);
	      LogUtil.e(TAG, "sysmsgisclick----" + sysMsgClicked);
	      LogUtil.e(TAG, "msg_count----" + msgCount);

	      LogUtil.e(TAG, "wenyaoisclick----" + wenyaoClicked);
	      LogUtil.e(TAG, "medal_count----" + medalCount);

		// The layout must be inflated before initViews, because every findViewById there needs it.
		setContentView(R.layout.activity_selfcentre);


		initViews();
		// The dialog is created only on this branch, and loadData is called only here, so onFinish
		// always has a dialog to dismiss.
		if(NetworkUtil.dataConnected(this)){
			//显示progressDialog
			loadingDialog = new LoadingDialog(this,R.style.loading_dialog);
		    loadingDialog.show();
			loadData();
		}else{
			Toast.makeText(this, getResources().getString(R.string.no_network),Toast.LENGTH_LONG).show();
		}
		// Only the exact string "1" shows the mark. Any other cached value leaves the icon as the
		// layout defines it until the reply arrives.
		if(isVip.equals("1")){
			vipIcon.setVisibility(View.VISIBLE);
		}

		// The cached count is shown only if the row was never clicked and the count is neither
		// empty nor "0". For example, with the flag false and msgCount "3", the text becomes "3"
		// and the hint appears. Nothing here resets the flag, so once clicked, this cached hint
		// stays hidden on every later create.
		if(sysMsgClicked){
			systemMsgHint.setVisibility(View.GONE);
	    }else{
	        if (!"".equals(msgCount)&&(!"0".equals(msgCount)))
	        {
	            systemMsgCount.setText(msgCount);
	            LogUtil.e("sysmsgisclick", "msg_count==================" + msgCount);
	            systemMsgHint.setVisibility(View.VISIBLE);
	        }

	  	  }

	                    // Uses the same rule as the message hint, with the medal count and its own
	                    // clicked flag.
	                    if(wenyaoClicked){
	            		wenyaoHint.setVisibility(View.GONE);

	            	}else{

	            		if(!"".equals(medalCount)&&(!"0".equals(medalCount))){
	            			wenyaoCount.setText(medalCount);

	            			LogUtil.e("wenyaoisclick", "medal_count--------" + medalCount);
	                        wenyaoHint.setVisibility(View.VISIBLE);
	            		}
	            	}


	}
	/**
	 * Builds the form pf, uid, ak and lastTime, then posts it. The response fields are shared with
	 * onFinish through instance fields.
	 */
	private void  loadData(){
   		AsyncHttpClient  asyncHttpClient = new AsyncHttpClient() ;
    	 RequestParams rp = new RequestParams();
    	 rp.put("pf", "1");
    	 rp.put("uid", userId);
    	 rp.put("ak", accessKey);
    	    	 
		// On a later visit the request carries the previously stored time and preferences move on
		// to now. On a first visit both get now. Example: stored "1000" and a clock of 5000 send
		// 1000 and store "5000". The store happens before the post, so the time advances even if
		// the request fails.
		if(!lastTime.equals("")){
		    rp.put("lastTime", lastTime);
		    long time = currentTime();
		    SharedPreferences.Editor editor = preferences.edit();
            editor.putString("lastTime", "" + time).commit();
        }else{
            long time = currentTime();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("lastTime", "" + time).commit();
            rp.put("lastTime", "" + time);
        }
		LogUtil.e("userID", userId);
         LogUtil.e("Constants.SLEFCENTER_INFO", "Constants.SLEFCENTER_INFO===" + ApiUrls.personCenterUrl);
		asyncHttpClient.post(ApiUrls.personCenterUrl, rp, new ResponseHandler(){
			public void onStart() {
				super.onStart();
			}
			// An empty body skips parsing, so the fields keep their cached values for onFinish.
			public void onSuccess(String arg0) {
				if (arg0 != null && !"".equals(arg0)) {
	                    LogUtil.e(TAG, "arg0----------" + arg0);
					try {
						JSONObject jsonObject = new JSONObject(arg0);
						// optString returns "" for a missing key, so a reply without is_vip writes
						// "" to preferences. onFinish then neither hides nor shows the icon.
						userName=jsonObject.optString("username");
						isVip = jsonObject.optString("is_vip");
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("isvip", isVip).commit();

						picUrl = jsonObject.optString("pic");

						msgCount = jsonObject.optString("sysmsg_count");
						SharedPreferences.Editor editor1 = preferences.edit();
						editor1.putString("msg_count", msgCount).commit();

						medalCount = jsonObject.optString("medal_count");
                        LogUtil.e(TAG, "medal_count----" + medalCount);
						SharedPreferences.Editor editor2 = preferences.edit();
						editor2.putString("medal_count", medalCount).commit();

						JSONArray jsonArray = jsonObject.optJSONArray("medals");
						// A new list is made on each parsed reply. It stays empty when "medals" is
						// absent or empty, which makes onFinish hide all three frames.
						wenyaoList = new ArrayList<WenYao>();
						if (jsonArray!=null&&jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonArrObject = jsonArray.optJSONObject(i);
							WenYao wenyao = new WenYao();
							String wyPicUrl = jsonArrObject.optString("pic");
							String type = jsonArrObject.optString("type");
							String name = jsonArrObject.optString("name");
							wenyao.setPic_url(wyPicUrl);
							wenyao.setGrade(type);
					    	wenyao.setWenyaoname(name);
					    	wenyaoList.add(wenyao);
					    }
						}
						// camp_pic is read whether or not any medal exists.
						campPicUrl = jsonObject.optString("camp_pic");

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				super.onSuccess(arg0);
			}
			public void onFinish() {
		        // Dismissed first so the dialog closes whatever the rest of the painting does.
		        loadingDialog.dismiss();
		        
		        // "0" hides the icon explicitly because onCreate may already have shown it from
		        // the cached "1".
		        if ("0".equals(isVip)){
					vipIcon.setVisibility(View.GONE);
				}else if("1".equals(isVip)){
					vipIcon.setVisibility(View.VISIBLE);
				}

		        // Unlike onCreate, this ignores the clicked flag. A reply with a nonzero count
		        // shows the hint and the toast even after the row was opened.
		        if (msgCount!=null&&!"".equals(msgCount)&&!"0".equals(msgCount)){
		            systemMsgCount.setText(msgCount);
		            systemMsgHint.setVisibility(View.VISIBLE);
		            Toast.makeText(getApplicationContext(),"恭喜您已经获得精灵么么哒!", Toast.LENGTH_SHORT).show();
		  	  }

		        if (userName!=null&&!"".equals(userName)){
					titleView.setText(userName);
				}
				if (picUrl!=null&&!"".equals(picUrl)) {
					BitmapLoader.getInstance(SelfCentreActivity.this).addTask(picUrl,userIconView);
				}

				
				// Uses the same rule as the message count. A nonzero medal count shows its hint
				// whether or not the medal row was clicked before.
				if (medalCount!=null&&!"".equals(medalCount)&&!"0".equals(medalCount)){
            		LogUtil.e(TAG,"该if方法走了~~~~~~~~~~~~~~~~~medal_count");

            		wenyaoCount.setText(medalCount);
            		wenyaoHint.setVisibility(View.VISIBLE);
            		
            	}

				// The visible frames match the medal count. For example, two medals show frames 1
				// and 2 and hide frame 3. A list longer than three matches no branch, so frame
				// visibility stays as it was.
				if (wenyaoList!=null&&wenyaoList.size()>0) {

                        int length = wenyaoList.size();
						if (length == 3) {
							wenyaoFrame1.setVisibility(View.VISIBLE);
							wenyaoFrame2.setVisibility(View.VISIBLE);
							wenyaoFrame3.setVisibility(View.VISIBLE);


						// Indices 0 to 2 exist here because this branch runs only when the size is
						// exactly 3.
						String url1 = wenyaoList.get(0).getPic_url();
						String url2 = wenyaoList.get(1).getPic_url();
						String url3 = wenyaoList.get(2).getPic_url();

                        LogUtil.e("url1", "url1------" + url1);
                        LogUtil.e("url2", "url2------" + url2);
                        LogUtil.e("url3", "url3------" + url3);

						BitmapLoader.getInstance(SelfCentreActivity.this).addTask(url1,wenyaoIcon1);
						BitmapLoader.getInstance(SelfCentreActivity.this).addTask(url2,wenyaoIcon2);
						BitmapLoader.getInstance(SelfCentreActivity.this).addTask(url3,wenyaoIcon3);



						} else if (length == 2) {

							wenyaoFrame1.setVisibility(View.VISIBLE);
							wenyaoFrame2.setVisibility(View.VISIBLE);
							wenyaoFrame3.setVisibility(View.GONE);

							BitmapLoader.getInstance(SelfCentreActivity.this).addTask(wenyaoList.get(0).getPic_url(),wenyaoIcon1);
							BitmapLoader.getInstance(SelfCentreActivity.this).addTask(wenyaoList.get(1).getPic_url(),wenyaoIcon2);

						} else if (length == 1) {

							wenyaoFrame1.setVisibility(View.VISIBLE);
							wenyaoFrame2.setVisibility(View.GONE);
							wenyaoFrame3.setVisibility(View.GONE);

							BitmapLoader.getInstance(SelfCentreActivity.this).addTask(wenyaoList.get(0).getPic_url(),wenyaoIcon1);
						}

				} else {
					wenyaoFrame1.setVisibility(View.GONE);
					wenyaoFrame2.setVisibility(View.GONE);
					wenyaoFrame3.setVisibility(View.GONE);
				}
				// The camp image is loaded on its own and does not depend on the medal list.
				if (campPicUrl!=null&&!"".equals(campPicUrl)){
				    BitmapLoader.getInstance(SelfCentreActivity.this).addTask(campPicUrl,campView);
                }
				super.onFinish();
			}
			public void onFailure(Throwable arg0, String arg1) {
		        super.onFailure(arg0, arg1);
			}

		});
   	}

	/**
	 * Needs the inflated layout. It caches each view in a field for onCreate and onFinish and
	 * registers this activity as the listener for the rows.
	 */
	private void initViews() {
		backView = (ImageView) findViewById(R.id.iv_back);
		backView.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.tv_selfcentre_title);

		 userIconView= (CircleImageView) findViewById(R.id.iv_userIcon);
		 // The avatar opens the profile screen with is_edit_flag set to true.
		 userIconView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent=new Intent();
				intent.putExtra("is_edit_flag", true);
				intent.setClass(SelfCentreActivity.this, MyInfoActivity.class);
				startActivity(intent);
			}
		});


		vipIcon = (ImageView) findViewById(R.id.iv_userIconVIP);

		loginView = (TextView) findViewById(R.id.tv_login);
		loginView.setOnClickListener(this);

		wenyaoLayout = (LinearLayout) findViewById(R.id.ll_userWenYao);

		wenyaoFrame1 = (FrameLayout) findViewById(R.id.frame_wenyaoIcon1);
		wenyaoFrame2 = (FrameLayout) findViewById(R.id.frame_wenyaoIcon2);
		wenyaoFrame3 = (FrameLayout) findViewById(R.id.frame_wenyaoIcon3);
		wenyaoFrame1.setOnClickListener(this);
		wenyaoFrame2.setOnClickListener(this);
		wenyaoFrame3.setOnClickListener(this);

		wenyaoIcon1 = (ImageView) findViewById(R.id.iv_wenyaoIcon1);
		wenyaoIcon2 = (ImageView) findViewById(R.id.iv_wenyaoIcon2);
		wenyaoIcon3 = (ImageView) findViewById(R.id.iv_wenyaoIcon3);

		systemMsgItem = (LinearLayout) findViewById(R.id.ll_systemmsg_item);
		systemMsgItem.setOnClickListener(this);

        systemMsgHint = (LinearLayout) findViewById(R.id.ll_hintsystemmsg);
        systemMsgCount = (TextView) findViewById(R.id.tv_messageSystemCount);

		wenyaoItem = (LinearLayout) findViewById(R.id.ll_wenyao_item);
		wenyaoItem.setOnClickListener(this);

        wenyaoHint = (LinearLayout) findViewById(R.id.ll_hintwenyaommsg);
        wenyaoCount = (TextView) findViewById(R.id.tv_messagewenyaoCount);

		updateVipItem = (LinearLayout) findViewById(R.id.ll_updateVIP_item);
		updateVipItem.setOnClickListener(this);

		downloadItem = (LinearLayout) findViewById(R.id.ll_download_item);
		downloadItem.setOnClickListener(this);

		shareItem = (LinearLayout) findViewById(R.id.ll_share_item);
		shareItem.setOnClickListener(this);

		systemSettingItem = (LinearLayout) findViewById(R.id.ll_systemSetting_item);
		systemSettingItem.setOnClickListener(this);

		bgImage = (ImageView) findViewById(R.id.img_bg);

		scrollView = (CustomScrollView)findViewById(R.id.scrollView);
		scrollView.setImageView(bgImage);

		campView = (ImageView) findViewById(R.id.iv_camp);

	}

	@Override
	public void onClick(View v) {
		
		// The three medal frames share one case and open the medal screen. Each branch builds its
		// own Intent.
		switch (v.getId()) {
		case R.id.iv_back:								//		返回上一层
			
			finish();
			break;

		case R.id.frame_wenyaoIcon1:
		case R.id.frame_wenyaoIcon2:
		case R.id.frame_wenyaoIcon3:
			Intent intent = new Intent();
			intent.setClass(this, WenYaoActivity.class);
			openPage(intent);
			break;

		case R.id.ll_systemmsg_item:
		        // The flag is committed before navigating, so when this screen is created again
		        // the cached message hint stays hidden.
		        preferences.edit().putBoolean("sysmsgisclick", true).commit();
			systemMsgHint.setVisibility(View.GONE);
			intent = new Intent();
			intent.setClass(this, DeleteMessageCentreActivity.class);
			openPage(intent);

			break;


		case R.id.ll_wenyao_item:
	            // Same pattern as the message row, for the medal hint.
	            preferences.edit().putBoolean("wenyaoisclick", true).commit();
				wenyaoHint.setVisibility(View.GONE);
				intent = new Intent(this, WenYaoActivity.class);
				openPage(intent);

			break;

		case R.id.ll_updateVIP_item:			//			升级VIP项	
			
			intent = new Intent();
			intent.setClass(this, UpgradeVIPActivity.class);
			openPage(intent);
			break;
		case R.id.ll_download_item:			// 			下载项
			
			intent = new Intent();
			intent.setClass(this, DownloadActivity.class);
			openPage(intent);
			break;
		case R.id.ll_share_item:			//			分享项
			
			intent = new Intent();
			intent.setClass(this, ShareActivity.class);
			// The ShareInfo travels as the serializable "share" extra, which ShareActivity reads
			// back. Its type is never set here.
			ShareInfo share = new ShareInfo();
			share.setTitle(getResources().getString(R.string.app_name));
			share.setSummary("#赛尔号# 【国民科幻冒险动画片】为了拯救地球，寻找传说中的无尽能源，加入赛尔号一起去探索未知的宇宙吧！官方APP独家下载：http://as.baidu.com/a/item?pid=1182300 @星际探索站 @星海动画");
			share.setImg_url("http://cdn.example/resource/upload/53abc09c2c82e.png");
			share.setRedirect_url("http://as.baidu.com/a/item?pid=1182300");
			share.setShare_from(9);
			share.setClose_share_window(true);
			intent.putExtra("share", share);
			openPage(intent);
			break;
		case R.id.ll_systemSetting_item:			//			系统设置项
			
			intent = new Intent();
			intent.setClass(this, SystemSettingActivity.class);
			openPage(intent);
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * The single launch point used by every row except the avatar.
	 */
	private void openPage(Intent intent) {
		startActivity(intent);

	}

    //时间戳
     private long currentTime(){
         long time = System.currentTimeMillis();
         return time;
     }
     @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.e("---------","关闭了");
    }
}
