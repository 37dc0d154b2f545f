/*
 * Shows a titled web page whose URL comes from the "url" extra, with a back button and a share
 * button. The share button opens ShareActivity with fixed share text, image and link. The int
 * "type" extra picks the title.
 */
package com.torbero.seer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torbero.seer.entity.ShareInfo;
import com.torbero.seer.view.LoadingDialog;

import unnamed.NetworkUtil;

public class WebViewActivity extends Activity {

	private WebView webView;
	private ImageView btBack;
	private ImageView btShare;
	private TextView titleView;
	private String titleText;
	private LoadingDialog loadingDialog;
	private int type;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_webview);
		titleView = (TextView) findViewById(R.id.activity_title);
		// A missing "type" reads as 0 and gets the first title. Values other than 0 and 1 leave
		// titleText null.
		type = getIntent().getIntExtra("type", 0);
		switch (type) {
		case 0:
			titleText = "世界观";
			break;
		case 1:
			titleText = "赛尔号资讯";
			break;

		default:
			break;
		}
		titleView.setText(titleText);
		btShare = (ImageView) findViewById(R.id.bt_share);
		// The share button is made visible here.
		btShare.setVisibility(View.VISIBLE);
		btShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(WebViewActivity.this, ShareActivity.class);
				ShareInfo share = new ShareInfo();
				share.setTitle(getResources().getString(R.string.app_name));
				share.setSummary("#赛尔号# 【国民科幻冒险动画片】为了拯救地球，寻找传说中的无尽能源，加入赛尔号一起去探索未知的宇宙吧！官方APP独家下载：http://as.baidu.com/a/item?pid=1182300 @赛尔号官方微博 @示例视频");
				share.setImg_url("http://static.example/seer/resource/upload/53abc09c2c82e.png");
				share.setRedirect_url("http://as.baidu.com/a/item?pid=1182300");
				share.setClose_share_window(true);
				intent.putExtra("share", share);
				startActivity(intent);
			}
		});
		btBack = (ImageView) findViewById(R.id.bt_back);
		btBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		webView = (WebView) findViewById(R.id.wv);

    WebSettings webSettings = webView.getSettings();
    // JavaScript is enabled, and a plain WebChromeClient is attached.
    webSettings.setJavaScriptEnabled(true);

		webView.setWebChromeClient(new WebChromeClient());
		// A transparent background lets the layout's own background show behind the page.
		webView.setBackgroundColor(Color.TRANSPARENT);
		if (NetworkUtil.dataConnected(this)) {
			loadingDialog = new LoadingDialog(this,R.style.loading_dialog);
			loadingDialog.show();

			// The URL is loaded only when connected. Offline, the WebView stays blank and a toast
			// is shown.
			webView.loadUrl(getIntent().getStringExtra("url"));

			loadingDialog.dismiss();
		} else {
			Toast.makeText(this, getResources().getString(R.string.no_network),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	
}
