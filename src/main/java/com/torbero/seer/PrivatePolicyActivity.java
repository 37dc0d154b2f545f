/*
 * User-agreement screen. When a connection exists, it shows a loading dialog and GETs a JSON whose
 * "url" field names the page, then loads that page into a WebView. onSuccess stores the URL in
 * policyUrl, and onFinish calls loadPolicyPage to read it, so the page loads only when onFinish
 * follows onSuccess. Offline, only a toast is shown.
 */
package com.torbero.seer;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torbero.seer.view.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.LogUtil;
import unnamed.NetworkUtil;
import unnamed.AsyncHttpClient;
import unnamed.ResponseHandler;

/**
* 用户协议和隐私条款
*/
public class PrivatePolicyActivity extends BaseActivity {
	protected static final String TAG = "PrivatePolicyActivity";
	private WebView webView;
	private TextView titleText;
	private ImageView backButton;
	private String policyUrl;
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privatepolicy);
		initViews();
		if (NetworkUtil.dataConnected(this)) {
			// The dialog exists only on this connected path, and loadPolicyPage, which dismisses
			// it, is reached only from here.
			loadingDialog	= new LoadingDialog(this, R.style.loading_dialog);
			loadingDialog.show();
			fetchPolicyUrl();
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 加载隐私条款
	 */
	private void loadPolicyPage() {
		// The loading dialog is dismissed on both branches; an empty or null URL loads no page.
		if (!"".equals(policyUrl) && policyUrl != null) {
			
			LogUtil.e(TAG, "url=======" + policyUrl);
			loadingDialog.dismiss();
			WebSettings webSettings = webView.getSettings();

			// JavaScript and file access are off for the page, and built-in zoom controls are on.
			webSettings.setJavaScriptEnabled(false);
			webSettings.setAllowFileAccess(false);
			webSettings.setBuiltInZoomControls(true);

			PolicyWebViewClient myWebViewClient = new PolicyWebViewClient();
			webView.setWebViewClient(myWebViewClient);

			webView.loadUrl(policyUrl);
		} else {
			loadingDialog.dismiss();
		}
	}

	/**
	 * 请求隐私条款的URl
	 */
	private void fetchPolicyUrl() {

		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.get(ApiUrls.userAgreementUrl, new ResponseHandler() {
			@Override
			public void onStart() {

				super.onStart();
			}

			@Override
			public void onSuccess(String arg0) {

				LogUtil.e(TAG, "arg0------------------" + arg0);
				if (arg0 != null && !"".equals(arg0)) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(arg0);
						// optString returns "" when "url" is missing, which loadPolicyPage treats
						// as no page.
						policyUrl = jsonObject.optString("url");
						LogUtil.e(TAG, "url=======" + policyUrl);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				super.onSuccess(arg0);
			}

			@Override
			public void onFinish() {
				// Loading from the finish callback closes the dialog here; if no URL was stored,
				// policyUrl is still null and nothing loads.
				loadPolicyPage();
				super.onFinish();
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {

				super.onFailure(arg0, arg1);
			}
		});

	}

	/**
	 * 初始化组件
	 */
	private void initViews() {
		titleText = (TextView) findViewById(R.id.activity_title);
		titleText.setText("用户协议");

		backButton = (ImageView) findViewById(R.id.iv_back);
		webView = (WebView) findViewById(R.id.webView);

		// The transparent background lets the layout show behind the page.
		webView.setBackgroundColor(Color.TRANSPARENT);// 设置背景色

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}

	/**
	 * Links tapped inside the agreement load in the same WebView; returning true tells the WebView
	 * that this client handled the URL.
	 */
	private class PolicyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			view.loadUrl(url);
			return true;
		}

	}
}
