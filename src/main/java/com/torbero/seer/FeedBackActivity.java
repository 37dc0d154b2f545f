/*
 * Collects feedback text and a contact entry and posts them, with the app version code, phone
 * model and SDK level gathered in onCreate, to the feedback endpoint. A submission needs at least
 * one non-empty field and a data connection. onSuccess stores the response's flag and msg in
 * fields, and onFinish reads the flag: "1" shows a thank-you toast and closes the screen, anything
 * else shows a failure toast.
 */
package com.torbero.seer;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.LogUtil;
import unnamed.NetworkUtil;
import unnamed.RequestParams;
import unnamed.AsyncHttpClient;
import unnamed.ResponseHandler;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    protected static final String TAG = "FeedBackActivity";

    private ImageView backButton;
    private TextView titleView;
    private EditText contentEdit;
    private EditText contactEdit;
    private Button commitButton;

    /**
     * Written by onSuccess and read by onFinish; they are fields because the two callbacks are
     * separate methods.
     */
    private String resultFlag;
    private String resultMsg;
    /**
     * Filled once in onCreate and sent with every submission; appVersion is null when the package
     * lookup fails.
     */
    private String appVersion;
    private String phoneModel;
    private int sdkVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        titleView = (TextView) findViewById(R.id.activity_title);
        titleView.setText("意见反馈");

        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);

        contentEdit = (EditText) findViewById(R.id.et_content);
        contactEdit = (EditText) findViewById(R.id.et_contact);
        commitButton = (Button) findViewById(R.id.bt_commit);

        commitButton.setOnClickListener(this);


        // 获取系统版本号、获得app版本号、获取手机型号
        sdkVersion = Build.VERSION.SDK_INT;
        // Device details are logged at error level through LogUtil.
        LogUtil.e("当前系统版本号", sdkVersion+"");
        appVersion = getVersionCode();
        LogUtil.e("当前app版本号", appVersion);
        phoneModel = Build.MODEL;
        LogUtil.e("手机型号", phoneModel);
    }

    /**
     * 获取当前app的版本号
     */
    public String getVersionCode() {
        // Returns this app's versionCode as a decimal string, or null if the package manager
        // cannot find the app's own package.
        String versionCode ;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(), PackageManager.GET_CONFIGURATIONS);
             versionCode = String.valueOf(info.versionCode);
            return versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.bt_commit:
                String content = contentEdit.getText().toString().trim();
                String contact = contactEdit.getText().toString().trim();
                // Submits when either field is non-empty after trimming, so input of only
                // whitespace counts as empty.
                if ((content != null && !"".equals(content)) || (contact != null && !"".equals(contact))) {

                    if (NetworkUtil.dataConnected(this)) {
                        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
                        RequestParams rp = new RequestParams();
                        rp.put("cont", content);
                        rp.put("contact", contact);
                        // Fixed value sent with every request.
                        rp.put("pf","1");
                        rp.put("app_version",appVersion);
                        rp.put("phone_version",phoneModel);
                        // The SDK level is sent as a decimal string, so 19 becomes "19".
                        rp.put("system_version",sdkVersion+"");
                        asyncHttpClient.post(ApiUrls.feedbackUrl, rp, new ResponseHandler() {
                            @Override
                            public void onStart() {
                                super.onStart();
                            }

                            @Override
                            public void onSuccess(String arg0) {
                                LogUtil.e(TAG, "arg0----------" + arg0);
                                // A null body skips parsing and leaves resultFlag as it was.
                                if (arg0 != null) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(arg0);
                                        // optString gives an empty string for a missing key, so a
                                        // body without flag is treated as a failure in onFinish; a
                                        // parse error leaves both fields unchanged.
                                        resultFlag = jsonObject.optString("flag");
                                        resultMsg = jsonObject.optString("msg");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    super.onSuccess(arg0);
                                }
                            }

                            @Override
                            public void onFinish() {
                                // Only a flag of exactly "1" counts as received, and only then is
                                // the activity closed.
                                if ("1".equals(resultFlag)) {
                                    Toast.makeText(getApplicationContext(), "赛尔号星际船员委员会已经收到您的意见，我们将召开特别会议讨论！", Toast.LENGTH_SHORT).show();
                                    FeedBackActivity.this.finish();
                                } else {
                                    Toast.makeText(getApplicationContext(), "赛尔号星际船员委员会未能收到您的意见！", Toast.LENGTH_SHORT).show();
                                }

                                super.onFinish();
                            }
                            @Override
                            public void onFailure(Throwable arg0, String arg1) {
                                // Shows the same failure text as the non-"1" branch of onFinish.
                                Toast.makeText(getApplicationContext(), "赛尔号星际船员委员会未能收到您的意见！", Toast.LENGTH_SHORT).show();
                                super.onFailure(arg0, arg1);
                            }
                        });
                    } else {
                        // Without a data connection nothing is sent and the typed input stays for
                        // another attempt.
                        Toast.makeText(this, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(),"请您填写意见反馈内容或联系方式",Toast.LENGTH_LONG).show();
                }
                break;

        }
    }
}
