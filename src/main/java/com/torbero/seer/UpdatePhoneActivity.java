/*
 * Lets a logged-in user move their account to a new phone number in three server round trips:
 * request an SMS code for the typed number, check the code the user enters, then submit the
 * change. The user id and access key come from the "config" preferences in onCreate. The phone
 * number is captured only when a code is requested and is kept in a field, so later steps use that
 * number even if the text box is edited afterwards. The key returned with the SMS reply is held in
 * serverAk for the code check, and the button labels act as state: submit only works after a code
 * has been sent. On a successful change the user is sent to the login screen and this screen
 * closes.
 */
package com.torbero.seer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.AsyncHttpClient;
import unnamed.Md5Util;
import unnamed.LogUtil;
import unnamed.NetworkUtil;
import unnamed.RequestParams;
import unnamed.ResponseHandler;

public class UpdatePhoneActivity extends BaseActivity implements View.OnClickListener {

    private ImageView back_bt; //返回按钮
    private EditText phone_edt; //手机号
    private EditText yzm_edt; //验证码
    private TextView yzm_bt; //获取验证码按钮
    private Button ok_bt; //提交按钮
    private SharedPreferences prefs;
    /**
     * Number captured when a code was last requested; checkYzm and updatePhone read this field,
     * not the edit box.
     */
    private String phone = "";
    private String accessKey = "";
    private String userId = "";
    private LinearLayout ok_layout;
    private RelativeLayout yzm_layout;
    private RelativeLayout pwd_layout;
    /**
     * Key returned by the SMS request when its flag is 1, sent back unchanged with the code check;
     * it stays an empty string until then.
     */
    private String serverAk = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.updatephone);
        // Same preferences file the other screens use; missing entries become empty strings, and
        // those are sent with the requests as they are.
        prefs = getSharedPreferences("config",MODE_PRIVATE);
        userId = prefs.getString("userid", "");
        accessKey = prefs.getString("accesskey", "");
        LogUtil.e("userid",""+userId);
        LogUtil.e("ak","***");
        initView();
    }

    public void initView() {
        back_bt = (ImageView) findViewById(R.id.bt_updatephone_back);
        phone_edt = (EditText) findViewById(R.id.text_find);
        yzm_edt = (EditText) findViewById(R.id.find_pass);
        yzm_bt = (TextView) findViewById(R.id.get_yzm);
        ok_bt = (Button) findViewById(R.id.bt_find_ok);
        ok_layout = (LinearLayout) findViewById(R.id.l_ok);
        yzm_layout = (RelativeLayout) findViewById(R.id.rl_2);
        pwd_layout = (RelativeLayout) findViewById(R.id.rl_3);
        yzm_bt.setOnClickListener(this);
        ok_bt.setOnClickListener(this);
        back_bt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Runs for every tap, so the keyboard is closed before any toast, request or navigation.
        hideSoftInput();
        switch (v.getId()){
            case R.id.bt_find_ok:
                if (NetworkUtil.dataConnected(this)) {
                    // The submit label is set to R.string.ok only after a successful code request,
                    // so this check keeps a code from being checked before one was sent.
                    if (ok_bt.getText().toString().equals(getString(R.string.ok))) {
                        checkYzm(phone, yzm_edt.getText().toString());
                    }
                }else{
                    Toast.makeText(this, "信号中断，您与赛尔号飞船失去联系了", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.get_yzm:
                if (NetworkUtil.dataConnected(this)) {
                    // Both label cases re-read the phone box and request a code; after the first
                    // success the label becomes agin_yzm, so the second branch handles resends,
                    // and any other label text does nothing.
                    if (yzm_bt.getText().toString().equals(getString(R.string.get_yzm))) {
                        phone = phone_edt.getText().toString();
                        getYzm(phone);
                    }else if(yzm_bt.getText().toString().equals(getString(R.string.agin_yzm))){
                        LogUtil.e("-----","");
                        phone = phone_edt.getText().toString();
                        yzm_bt.setText(getString(R.string.agin_yzm));
                        getYzm(phone);
                    }
                }else{
                    Toast.makeText(this, "信号中断，您与赛尔号飞船失去联系了", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.bt_updatephone_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    public void getYzm(String phone) {
        // Empty input stops here with a prompt and no request is made.
        if ("".equals(phone)||phone==null) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
        }else {
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("mobile",phone);
            // The request key is the MD5 of the MD5 of the number, so it is derived only from the
            // phone string itself.
            params.put("ak", Md5Util.MD5Encode(Md5Util.MD5Encode(phone)));
            client.get(ApiUrls.phoneRegSmsUrl, params, new ResponseHandler() {
                @Override
                public void onSuccess(String res) {
                    LogUtil.e("----",""+res);
                    if (res != null) {
                        try {
                            JSONObject json = new JSONObject(res);
                            // optInt returns 0 when flag is absent or not a number, which lands in
                            // the send-failed branch; flags outside -1 to 3 show nothing.
                            int flag = json.optInt("flag");
                            if (flag==1) {
                                // Success reveals the code and submit rows and relabels both
                                // buttons, which unlocks the submit path in onClick and switches
                                // the code button to its resend case.
                                serverAk = json.optString("ak");
                                yzm_layout.setVisibility(View.VISIBLE);
                                ok_layout.setVisibility(View.VISIBLE);
                                ok_bt.setText(getString(R.string.ok));
                                yzm_bt.setText(getString(R.string.agin_yzm));
                            }else if(flag==2){
                                Toast.makeText(UpdatePhoneActivity.this, "手机号格式错误", Toast.LENGTH_LONG).show();
                            }else if(flag==3){
                                Toast.makeText(UpdatePhoneActivity.this, "手机号已经注册，需要更换手机号", Toast.LENGTH_LONG).show();
                            }else if(flag==0){
                                Toast.makeText(UpdatePhoneActivity.this, "发送失败", Toast.LENGTH_LONG).show();
                            }else if(flag==-1){
                                Toast.makeText(UpdatePhoneActivity.this, "无效请求", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
        }
    }

    public void checkYzm(String mobile,String yzm) {
        if ("".equals(yzm)||yzm==null) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
        }else {
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("mobile",mobile);
            // Pairs the entered code with the key from the SMS reply rather than the stored access
            // key.
            params.put("ak", serverAk);
            params.put("code", yzm);
            client.get(ApiUrls.checkAuthCodeUrl, params, new ResponseHandler() {
                @Override
                public void onSuccess(String res) {

                    if (res != null) {
                        try {
                            JSONObject json = new JSONObject(res);
                            // getInt throws JSONException when flag is missing or not numeric;
                            // that is caught below and leaves the screen unchanged, and only 0 and
                            // 1 get a reaction.
                            int flag = json.getInt("flag");
                            if(flag == 0){
                                Toast.makeText(UpdatePhoneActivity.this, "验证码输入错误！", Toast.LENGTH_LONG).show();
                            }else if(flag == 1){
                                LogUtil.e("-----------","修改密码---------------");
                                // Passes the number captured at code-request time and the stored
                                // access key, not the server key from the SMS step.
                                updatePhone(userId,accessKey,phone);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
        }
    }

    public void updatePhone(String uid,String ak,String mobile) {
        LogUtil.e("-----------","修改密码");
        LogUtil.e("uid",""+uid);
        LogUtil.e("ak","***");
        LogUtil.e("mobile",""+mobile);
        // Reached from checkYzm with the captured number; an empty number stops with a prompt and
        // no request.
        if ("".equals(mobile)||mobile==null) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
        }else {
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("uid",uid);
            params.put("mobile",mobile);
            params.put("ak", ak);
            client.get(ApiUrls.changePhoneUrl, params, new ResponseHandler() {
                @Override
                public void onSuccess(String res) {
                    LogUtil.e("返回结果",""+res);
                    if (res != null) {
                        try {
                            JSONObject json = new JSONObject(res);
                            int flag = json.getInt("flag");
                            if(flag == 0){
                                Toast.makeText(UpdatePhoneActivity.this, "请求失败", Toast.LENGTH_LONG).show();
                            }else if(flag == 1){
                                Toast.makeText(UpdatePhoneActivity.this, "修改成功", Toast.LENGTH_LONG).show();
                                // After a successful change the login screen is opened and this
                                // screen finished, so the user signs in again.
                                Intent i = new Intent();
                                i.setClass(UpdatePhoneActivity.this, LoginActivity.class);
                                startActivity(i);
                                 finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
        }
    }



    public void hideSoftInput() {
        // Uses the decor view's window token, so the keyboard is hidden whichever field has focus.
        InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }
}
