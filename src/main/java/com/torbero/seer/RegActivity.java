/*
 * Runs a three-step phone registration screen in which the label on the single send button picks
 * the step: request an SMS code, check the code, then submit a password. getyzm asks the server to
 * send a code and, on flag 1, stores the returned ak, switches the label and starts the 60-second
 * ResendTimer. checkYzm sends the phone, that ak and the code, and on flag 1 swaps the phone row
 * for the password row. checkReg posts the phone and hashed password and, on flag 1, saves uid and
 * accesskey and opens MyInfoActivity. phoneNumber and accessKey carry state between steps, so
 * checkYzm depends on an earlier successful getyzm.
 */
package com.torbero.seer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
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
import unnamed.RequestParams;
import unnamed.Md5Util;
import unnamed.LogUtil;
import unnamed.NetworkUtil;
import unnamed.SimInfo;
import unnamed.AsyncHttpClient;
import unnamed.ResponseHandler;

/**
 * 账号注册
 *
 */
public class RegActivity extends BaseActivity implements View.OnClickListener {

    /**标题*/
    private  TextView titleText;
    /**获取验证码*/
    private Button sendCodeButton;
    /**返回*/
    private ImageView backImage;
    /**应证码输入框*/
    private EditText yzmEdit;
    /**密码输入框*/
    private EditText passwordEdit;
    /**  再次获取 布局 */
    private RelativeLayout againLayout;
    /**
     * Set visible at start and again after a successful code check; only its visibility is changed
     * in this class.
     */
    private RelativeLayout yzmLayout;
    /**再次获取按钮  */
    private TextView againButton;
    /**用户输入的验证码 */
    private String inputCode="";
    /**  ak */
    private String accessKey;
    /** prefs存储*/
    private SharedPreferences prefs ;
    /**用户输入的手机号 */
    private String phoneNumber="";
    /** 倒计时*/
    private ResendTimer timer;
    /**
     * Shows the remaining whole seconds, written on each ResendTimer tick.
     */
    private TextView timeText;
    /**
     * Hidden after a successful code check so that only password entry remains.
     */
    private LinearLayout phoneLayout;
    /**手机号输入框 */
    private EditText phoneEdit;
    /**密码输入框布局 */
    private LinearLayout passwordLayout;
    /** 同意信息*/
    private TextView agreementText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);
        // initView must run after setContentView, because every findViewById here needs the
        // inflated layout.
        initView();
    }
    /**初始化控件*/
    public void initView() {
        titleText = (TextView) findViewById(R.id.activity_title);
        titleText.setText("新用户注册");
        backImage = (ImageView) findViewById(R.id.iv_back);
        phoneLayout=(LinearLayout)findViewById(R.id.rl_phone);
        phoneEdit =(EditText)findViewById(R.id.text_reg_phone);
        passwordLayout=(LinearLayout)findViewById(R.id.rl_password);
        passwordEdit=(EditText)findViewById(R.id.text_reg_password);
        yzmLayout=(RelativeLayout)findViewById(R.id.rl_yzm);
        yzmEdit =(EditText)findViewById(R.id.et_yzm);
        sendCodeButton = (Button) findViewById(R.id.send_yzm);
        againLayout=(RelativeLayout)findViewById(R.id.l_again);
        againButton = (TextView) findViewById(R.id.bt_again);
        // Only ResendTimer.onFinish makes this clickable, and the resend branch of onClick checks
        // isClickable, so at most one resend is possible per countdown.
        againButton.setClickable(false);
        agreementText =(TextView)findViewById(R.id.tv_sm);
        timeText=(TextView)findViewById(R.id.tv_time);
        // 60*1000 ms with 1000 ms ticks gives a 60-second countdown updated once a second; this
        // one instance is restarted on every send.
        timer= new ResendTimer(60*1000, 1000);

        // Starting state: phone entry shown, password row gone, code field INVISIBLE so it keeps
        // its space, and the resend row gone until a code has been sent.
        phoneEdit.setVisibility(View.VISIBLE);
        passwordLayout.setVisibility(View.GONE);
        yzmLayout.setVisibility(View.VISIBLE);
        yzmEdit.setVisibility(View.INVISIBLE);
        againLayout.setVisibility(View.GONE);

        backImage.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        againButton.setOnClickListener(this);

        //回自动填入本机号码
        fillPhoneNumber();
    }

    /** 自动填入本机号码 */
    private void fillPhoneNumber(){
        //回自动填入本机号码
        SimInfo siminfo=new SimInfo(this);
        // A null result leaves the phone field as it is.
        String phone = siminfo.getNativePhoneNumber();
        if (phone!=null){
            if(phone.startsWith("+86")){
                // String.replace removes every "+86" in the text, not only the prefix; for example
                // "+86" followed by 11 digits becomes just the 11 digits.
                phone = phone.replace("+86", "");
            }
            phoneEdit.setText(phone);
        }
    }

    /**点击事件的处理
     * @param v 控件
     */
    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any click is handled, including back.
        hideSoftInput();
		switch (v.getId()) {
            case R.id.send_yzm:
                if(NetworkUtil.dataConnected(RegActivity.this)){ //有网络连接
                    // The button text decides the step: get_yzm sends a code, yz_yzm checks it and
                    // yz_zhuce registers; this works only while those three resource strings
                    // differ.
                    if(sendCodeButton.getText().toString().equals(getResources().getString(R.string.get_yzm))) { //填写手机号码
                        // The number is captured only here, so later steps and resends keep using
                        // it even if the phone field is edited afterwards.
                        phoneNumber = phoneEdit.getText().toString();
                        getyzm(phoneNumber);
                    }else if(sendCodeButton.getText().toString().equals(getResources().getString(R.string.yz_yzm))) { //填写验证码
                        // The empty check uses the untrimmed text, so input made only of spaces
                        // passes here and is sent as an empty code after trim.
                        if (!"".equals(yzmEdit.getText().toString())) {
                            Log.e("-----------","验证验证码--------------");
                            inputCode=yzmEdit.getText().toString().trim();
                            checkYzm(phoneNumber,inputCode);
                        } else {
                            Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
                        }
                    }else if(sendCodeButton.getText().toString().equals(getResources().getString(R.string.yz_zhuce))) { //填写密码
                        // The password is not trimmed, so leading and trailing spaces become part
                        // of the hash.
                        String password = passwordEdit.getText().toString();
                        if (!"".equals(password)) {
                            checkReg(phoneNumber, password);
                        } else {
                            Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    // With no data connection, no request is made and the label stays as it was.
                    Toast.makeText(RegActivity.this,"信号中断，您与赛尔号飞船失去联系了", Toast.LENGTH_LONG).show();
                }

				break;
            case R.id.bt_again:
                LogUtil.e("", "");
                if(NetworkUtil.dataConnected(RegActivity.this)) { //有网络连接
                    // timer.start restarts the countdown from 60 seconds, and clickability is
                    // removed again at once so a second tap does nothing until onFinish.
                    if (againButton.isClickable()) {
                        LogUtil.e("---------","+============================");
                        timer.start();
                        getyzm(phoneNumber);
                        againButton.setClickable(false);
                    }
                } else {
                    Toast.makeText(RegActivity.this,"信号中断，您与赛尔号飞船失去联系了", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
		}
    }

    /**校验验证码
     * @param mobile 手机号
     * @param code 验证码 */
    public void checkYzm(String mobile,String code) {
        // Sends mobile, ak and code as a GET; ak is null if no send-code reply has yet returned
        // flag 1.
        AsyncHttpClient client =new AsyncHttpClient();
        RequestParams re=new RequestParams();
        re.put("mobile", mobile);
        re.put("ak", accessKey);
        re.put("code", code);
        client.get(ApiUrls.URL_CHECK_CODE,re, new ResponseHandler() {
            @Override
            public void onSuccess(String arg0) {
                LogUtil.e("-------------", "" + arg0);
                JSONObject jsonObj;
                if (arg0 != null) {
                    try {
                        jsonObj= new JSONObject(arg0);
                        int flag=jsonObj.getInt("flag");
                        // Only flags 0 and 1 are acted on; any other flag, and a reply that fails
                        // to parse, change nothing on screen.
                        switch (flag){
                            case 0:
                                Toast.makeText(RegActivity.this,"验证码输入错误！",Toast.LENGTH_LONG).show();
                                break;
                            case 1:
                                // On success the phone row is hidden and the password row is
                                // shown, and the label set below makes the next click call
                                // checkReg.
                                phoneLayout.setVisibility(View.GONE);
                                passwordLayout.setVisibility(View.VISIBLE);
                                yzmLayout.setVisibility(View.VISIBLE);
                                againLayout.setVisibility(View.GONE);
                                yzmEdit.setVisibility(View.INVISIBLE);
                                sendCodeButton.setText(getResources().getString(R.string.yz_zhuce));
                                break;
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**提交注册
     * @param password 密码
     * @param phonenumber  手机号*/
    public void checkReg(String phonenumber,String password){
        // An empty password sends nothing and shows nothing here; onClick has already shown its
        // own message for that case.
        if(!"".equals(password)){
            StringBuffer sbs=new StringBuffer();
            // ak is MD5 of the phone followed by the MD5 of the password: for phone P and password
            // hash H it is MD5 of the text "PH".
            sbs.append(phonenumber).append(Md5Util.MD5Encode(password));
            AsyncHttpClient client =new AsyncHttpClient();
            RequestParams re=new RequestParams();
            re.put("mobile",phonenumber);
            re.put("ak", Md5Util.MD5Encode(sbs.toString()));
            // Only the MD5 hash of the password is put into the request.
            re.put("pas", Md5Util.MD5Encode(password));
            client.post(ApiUrls.URL_REGISTER, re,new ResponseHandler() {
                @Override
                public void onSuccess(String arg0) {
                    JSONObject jsonObj = null;
                    if (arg0 != null) {
                        try {
                            jsonObj = new JSONObject(arg0);
                            int flag = jsonObj.getInt("flag");
                            // Flag 1 stores the account and leaves, 2 and 3 show messages, and
                            // other flags are ignored.
                            if (flag == 1) {
                                Toast.makeText(RegActivity.this, "成功", Toast.LENGTH_LONG).show();
                                JSONObject json = jsonObj.getJSONObject("user");
                                // commit writes to disk before startActivity runs, so the next
                                // screen can read uid and accesskey from "config" as well as from
                                // the intent extras.
                                prefs=getSharedPreferences("config",MODE_PRIVATE);
                                SharedPreferences.Editor edit=prefs.edit();
                                edit.putString("userid",json.getString("uid"));
                                edit.putString("accesskey",json.getString("accesskey"));
                                edit.commit();
                                Intent intent =new Intent();
                                intent.putExtra("userid",json.getString("uid"));
                                intent.putExtra("accesskey",json.getString("accesskey"));
                                intent.setClass(RegActivity.this,MyInfoActivity.class);
                                startActivity(intent);
                                // finish removes the registration screen from the back stack, so
                                // back from MyInfoActivity does not return here.
                                finish();
                            } else if (flag == 2) {
                                Toast.makeText(RegActivity.this, "手机号已经注册", Toast.LENGTH_LONG).show();
                            } else if (flag == 3) {
                                Toast.makeText(RegActivity.this, "注册失败", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**  接口注册
     * @param yzm 验证码
     * @param password 密码 */
    public void reg(String yzm, String password) {
        // Unlike checkReg, this posts the ak from the send-code reply together with the code, and
        // on success opens MyInfoActivity without saving anything to preferences.
        if ("".equals(yzm)) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
        } else {
            AsyncHttpClient client =new AsyncHttpClient();
            RequestParams re=new RequestParams();
            re.put("mobile", phoneNumber);
            re.put("ak", accessKey);
            // The code is read again from yzmEdit; the yzm argument only decides the empty check.
            re.put("code", yzmEdit.getText().toString().trim());
            re.put("pas", Md5Util.MD5Encode(password));
            client.post(ApiUrls.URL_REGISTER,re, new ResponseHandler() {
                @Override
                public void onSuccess(String arg0) {
                    JSONObject jsonObj ;
                    if (arg0 != null) {
                        try {
                            jsonObj= new JSONObject(arg0);
                            int flag=jsonObj.getInt("flag");
                            switch (flag){
                                case 0:

                                    Toast.makeText(RegActivity.this,"验证码输入不正确",Toast.LENGTH_LONG).show();
                                    break;
                                case 1:
                                    Intent intent =new Intent();
                                    intent.setClass(RegActivity.this,MyInfoActivity.class);
                                    startActivity(intent);
                                    finish();
                                    break;
                                case 2:
                                    Toast.makeText(RegActivity.this,"手机号已经注册过了",Toast.LENGTH_LONG).show();
                                    break;
                                case 3:
                                    Toast.makeText(RegActivity.this,"验证失败",Toast.LENGTH_LONG).show();
                                    break;

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

    }
    /**隐藏输入法*/
    public void hideSoftInput(){
        // Uses the decor view's window token so the keyboard is hidden whichever field has focus;
        // flag 0 asks for no special hide mode.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /**获取验证码
     * @param phonenumber 手机号*/
    public void getyzm(String phonenumber) {
        // An empty number shows a message and makes no request.
        if (!"".equals(phonenumber)) {
            Log.e("---------", "获取手机验证码");
            AsyncHttpClient client =new AsyncHttpClient();
            RequestParams re=new RequestParams();
            // The ak sent here is MD5 applied twice to the phone number.
            re.put("ak",Md5Util.MD5Encode(Md5Util.MD5Encode(phonenumber)));
            re.put("mobile", phonenumber);
            client.get(ApiUrls.URL_SEND_CODE,re, new ResponseHandler() {
                @Override
                public void onSuccess(String arg0) {
                    JSONObject jsonObj;
                    if (arg0 != null) {
                        try {
                            LogUtil.e("-------------", "" + arg0);
                            jsonObj = new JSONObject(arg0);
                            int flag=jsonObj.getInt("flag");
                            // Only flag 1 moves the screen forward; flags -1, 0, 2 and 3 show a
                            // message, and any other value is ignored.
                            switch (flag){
                                case -1:
                                    Toast.makeText(RegActivity.this,"无效请求",Toast.LENGTH_LONG).show();
                                    break;
                                case 0:
                                    Toast.makeText(RegActivity.this,"发送失败",Toast.LENGTH_LONG).show();
                                    break;
                                case 1:
                                    // Kept for checkYzm and reg, which send it back to the server.
                                    accessKey=jsonObj.getString("ak");
                                    sendCodeButton.setText(getResources().getString(R.string.yz_yzm));
                                    yzmEdit.setVisibility(View.VISIBLE);
                                    againLayout.setVisibility(View.VISIBLE);
                                    agreementText.setText("点击下一步表示同意《用户协议》");
                                    // Resend is disabled and the countdown started together, so
                                    // the resend button becomes usable only after 60 seconds.
                                    againButton.setClickable(false);
                                    timer.start();
                                    break;
                                case 2:
                                    Toast.makeText(RegActivity.this,"手机号码格式错误", Toast.LENGTH_LONG).show();
                                    break;
                                case 3:
                                    Toast.makeText(RegActivity.this,"手机号码已经被注册",Toast.LENGTH_LONG).show();
                                    break ;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    /**
     * 倒计时
     */
    class ResendTimer extends CountDownTimer {
        /**
         * Both values are in milliseconds.
         */
        public ResendTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {
            LogUtil.e("计时====", "完了--------------");
            // The enabled color is set here; it is not set back when a resend disables the button
            // again.
            againButton.setClickable(true);
            againButton.setTextColor((getResources().getColor(R.color.bt_agin_true)));
        }
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so 59400 ms remaining shows "59".
            timeText.setText(""+(millisUntilFinished / 1000));
        }
    }
}
