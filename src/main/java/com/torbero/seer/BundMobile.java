/*
 * Binds a phone number to an account from an outside platform whose type, id, nickname and
 * head-picture URL arrive as intent extras. The flow runs as three requests: getyzm asks for an
 * SMS code and keeps the returned ak in verifyKey, checkYzm sends the typed code with that key,
 * and on success authbindphone binds the number and saves the returned uid and access key. One
 * button serves both the request and the verify step, chosen by comparing its label with two
 * string resources, and a 60-second countdown gates the resend link.
 */
package com.torbero.seer;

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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.RequestParams;
import unnamed.Md5Util;
import unnamed.LogUtil;
import unnamed.NetworkUtil;
import unnamed.AsyncHttpClient;
import unnamed.ResponseHandler;

public class BundMobile extends BaseActivity implements View.OnClickListener {

    private EditText codeInput;
    private EditText phoneInput;
    private Button sendCodeButton;
    /**
     * Set from the ak of a flag-1 code response and sent back by checkYzm, so it stays null until
     * getyzm has succeeded.
     */
    private String verifyKey;
    private RelativeLayout phoneLayout;
    private RelativeLayout codeLayout;
    private RelativeLayout againLayout;
    private TextView timeText;
    private TextView againButton;
    private ImageView backButton;
    /**
     * Created once in initView and started again for the first send and for each resend.
     */
    private CodeCountDownTimer countDownTimer;
    private String verifyCode = "";
    /**
     * Captured only while the get-code label is showing; the verify and resend paths reuse it, so
     * edits to the phone field after a code is sent are not picked up.
     */
    private String phoneNumber = "";
    private SharedPreferences prefs;
    // 平台类型id
    private String platformType;
    // 账号id
    private String platformId;
    private TextView titleText;
    private String nickname;
    private String headPicUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bundmobile);

        // 获取平台类型
        platformType = getIntent().getStringExtra("pf_type");
        // 平台账号id
        platformId = getIntent().getStringExtra("pf_id");
        nickname = getIntent().getStringExtra("nickname");
        headPicUrl = getIntent().getStringExtra("headpic");

        initView();
    }

    public void initView() {

        titleText = (TextView) findViewById(R.id.activity_title);
        titleText.setText("绑定手机");

        backButton = (ImageView) findViewById(R.id.iv_back);

        phoneLayout = (RelativeLayout) findViewById(R.id.rl_phone);
        phoneInput = (EditText) findViewById(R.id.text_reg_phone);

        codeLayout = (RelativeLayout) findViewById(R.id.rl_yzm);
        codeInput = (EditText) findViewById(R.id.et_yzm);
        sendCodeButton = (Button) findViewById(R.id.send_yzm);

        againLayout = (RelativeLayout) findViewById(R.id.l_again);
        againButton = (TextView) findViewById(R.id.bt_again);
        timeText = (TextView) findViewById(R.id.tv_time);
        // 60000 ms in total with 1000 ms ticks; onTick shows whole seconds left by integer
        // division, e.g. 42500 ms shows 42.
        countDownTimer = new CodeCountDownTimer(60000, 1000);

        // Starting state: the phone field and the code row are shown, but the code input stays
        // hidden and the resend row takes no space until a code has been sent.
        phoneInput.setVisibility(View.VISIBLE);
        codeLayout.setVisibility(View.VISIBLE);
        codeInput.setVisibility(View.INVISIBLE);
        againLayout.setVisibility(View.GONE);

        backButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        againButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        hideSoftInput();
        switch (v.getId()) {
            case R.id.send_yzm:

                if (NetworkUtil.dataConnected(this)) {
                    // The button's label is the state: the get-code label means no code has been
                    // sent yet, and the verify label, set on flag 1, means a code is pending; any
                    // other label does nothing.
                    if (sendCodeButton.getText().toString().equals(getResources().getString(R.string.get_yzm))) {
                        phoneNumber = phoneInput.getText().toString();
                        getyzm(phoneNumber);
                    } else if (sendCodeButton.getText().toString().equals(getResources().getString(R.string.yz_yzm))) {
                        // 验证输入的验证码是否正确
                        if (!"".equals(codeInput.getText().toString())) {
                            LogUtil.e("-----------", "验证验证码--------------");
                            // The emptiness test above uses the untrimmed text, so input made only
                            // of spaces passes it and becomes an empty code here.
                            verifyCode = codeInput.getText().toString().trim();
                            checkYzm(phoneNumber, verifyCode);
                        } else {
                            Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this, "当前无网络连接", Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.bt_again:
                // 重新获取验证码
                if (NetworkUtil.dataConnected(this)) {

                    // The resend link is disabled here and enabled again only by the timer's
                    // onFinish; the timer restarts before the request, and a flag-1 reply in
                    // getyzm starts it once more.
                    countDownTimer.start();
                    againButton.setClickable(false);
                    getyzm(phoneNumber);
                } else {
                    Toast.makeText(this, "信号中断，您与赛尔号飞船失去联系了", Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Inner class so its callbacks can reach againButton and timeText directly; it holds no state
     * of its own and only updates the resend row.
     */
    class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            LogUtil.e("计时====", "完了--------------");
            againButton.setClickable(true);
            // The bt_agin_true color marks the link as usable again.
            againButton.setTextColor(getResources().getColor(R.color.bt_agin_true));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            timeText.setText(millisUntilFinished / 1000 + "");
        }
    }

    /**
     * 验证是否是手机格式
     *
     * @param mobiles
     * @return boolean
     */
    public boolean isMobileNum(String mobiles) {
        // 13 followed by any digit, 15 followed by any digit but 4, or 18 followed by 0 or 5–9,
        // then eight digits; e.g. 13912345678 matches and 15412345678 does not.
        Pattern pattern = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
        Matcher matcher = pattern.matcher(mobiles);
        return matcher.matches();
    }

    /**
     * Uses the decor view's window token so the keyboard closes whichever field has focus; flags 0
     * adds no extra hide conditions.
     */
    public void hideSoftInput() {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * 获取手机验证码
     */
    public void getyzm(String phonenumber) {

        // Only the empty string is rejected here; format problems are left to the response, whose
        // flag 2 shows a format-error toast.
        if (!"".equals(phonenumber)) {
            Log.e("---------", "获取手机验证码");
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams re = new RequestParams();

            // ak is the MD5 of the MD5 of the number; pf_id is joined to "" so a null id is sent
            // as the text "null".
            re.put("ak", Md5Util.MD5Encode(Md5Util.MD5Encode(phonenumber)));// 安全验证key
            re.put("mobile", phonenumber);// 手机号
            re.put("pf_type", platformType);
            re.put("pf_id", "" + platformId);
            client.get(ApiUrls.pfBindPhoneSmsUrl, re, new ResponseHandler() {
                @Override
                public void onSuccess(String response) {

                    if (response != null) {

                        try {
                            JSONObject jsonObj = new JSONObject(response);

                            int flag = jsonObj.getInt("flag");
                            // Only flags 0 to 3 are handled; any other value is ignored without a
                            // message.
                            switch (flag) {
                                case 0:
                                    // 发送失败
                                    Toast.makeText(BundMobile.this, "发送失败", Toast.LENGTH_LONG).show();
                                    break;
                                case 1:
                                    // 发送成功
                                    verifyKey = jsonObj.getString("ak");
                                    countDownTimer.start();
                                    sendCodeButton.setText(getResources().getString(R.string.yz_yzm));
                                    codeInput.setVisibility(View.VISIBLE);
                                    againLayout.setVisibility(View.VISIBLE);
                                    break;
                                case 2:
                                    // 手机号码格式错误
                                    Toast.makeText(BundMobile.this, "手机号码格式错误", Toast.LENGTH_LONG).show();
                                    break;
                                case 3:
                                    // 手机号已经绑定相同平台其他账号，需要换手机号
                                    Toast.makeText(BundMobile.this, "手机号已经绑定相同平台其他账号，需要换手机号", Toast.LENGTH_LONG).show();
                                    break;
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

    /**
     * 验证输入的验证码是否正确
     */
    public void checkYzm(String mobile, String code) {
        // Sends the number captured at code request with the stored key and the typed code.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams re = new RequestParams();
        re.put("mobile", mobile);// 手机号
        re.put("ak", verifyKey);// 安全验证key
        re.put("code", code);
        client.get(ApiUrls.checkAuthCodeUrl, re, new ResponseHandler() {

            @Override
            public void onSuccess(String t) {

                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(t);
                    int flag = jsonObject.getInt("flag");
                    // Flag 1 moves on to binding with the platform data from the intent; values
                    // other than 0 and 1 do nothing.
                    if (flag == 0) {
                        Toast.makeText(BundMobile.this, "验证码输入错误！", Toast.LENGTH_LONG).show();
                    } else if (flag == 1) {

                        authbindphone(platformType, platformId, phoneNumber, nickname, headPicUrl);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Binds the number to the platform account; on flag 1 it stores the returned user's uid and
     * accesskey in the private "config" preferences, then opens BindPassword when needPwd is 1 or
     * SelfCentreActivity otherwise, closing this screen in both cases.
     */
    public void authbindphone(String pf_type, String pf_id, final String mobile, String nickname, String headpic) {


        LogUtil.e("nickname", nickname + "--------------");
        LogUtil.e("headpic", headpic + "--------------");


        StringBuffer sbf = new StringBuffer();

        // The key is the MD5 of type, id and number joined with no separator, e.g. type "1", id
        // "42" and number "13912345678" hash "14213912345678".
        sbf.append(pf_type).append(pf_id).append(mobile);

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams re = new RequestParams();
        re.put("pf_type", pf_type);
        re.put("pf_id", pf_id);
        re.put("mobile", mobile);
        re.put("ak", Md5Util.MD5Encode(sbf.toString()));
        re.put("nickname", nickname);
        re.put("headpic", headpic);
        client.get(ApiUrls.pfBindPhoneUrl, re, new ResponseHandler() {
            @Override
            public void onSuccess(String t) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(t);

                    int flag = jsonObject.getInt("flag");
                    // needPwd is read before flag is tested, so a response without it lands in the
                    // catch block and shows no toast, whatever the flag; flag 0 is not handled
                    // either.
                    int needPwd = jsonObject.getInt("needPwd");
                    if (flag == 1) {
                        JSONObject json = jsonObject.getJSONObject("user");
                        prefs = getSharedPreferences("config", MODE_PRIVATE);
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putString("userid", json.getString("uid"));
                        edit.putString("accesskey", json.getString("accesskey"));
                        // commit writes the preferences synchronously, so they are stored before
                        // the next screen starts.
                        edit.commit();
                        Intent intent = new Intent();
                        if (needPwd == 1) {
                            intent.setClass(BundMobile.this, BindPassword.class);
                            // BindPassword's confirm handler reads this mobile extra for its reset
                            // request.
                            intent.putExtra("mobile", mobile);
                            intent.putExtra("userid", json.getString("uid"));
                            intent.putExtra("ak", json.getString("accesskey"));
                            startActivity(intent);
                            finish();
                        } else {
                            intent.setClass(BundMobile.this, SelfCentreActivity.class);
                            // 启动我的界面
                            BundMobile.this.startActivity(intent);

                            finish();
                        }

                    } else if (flag == 2) {
                        // 手机号已经被绑定，需要更换手机号
                        Toast.makeText(BundMobile.this, "手机号已经被绑定，需要更换手机号", Toast.LENGTH_LONG).show();
                    } else if (flag == -1) {
                        Toast.makeText(BundMobile.this, "无效请求", Toast.LENGTH_LONG).show();
                    } else if (flag == -2) {
                        Toast.makeText(BundMobile.this, "失败", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * The back icon in onClick routes here, so it and the system Back key behave the same.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
