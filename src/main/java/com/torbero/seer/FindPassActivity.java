/*
 * Walks a user through a password reset in three server round trips on one screen. The code button
 * sends the typed phone number; a reply flag of 1 stores the returned ak in accessKey, shows the
 * form and labels okButton with R.string.next. The next press sends the phone, the stored ak and
 * the typed code for checking. On success the field is cleared for a new password and the button
 * is relabelled R.string.ok. A further press posts the phone and hashed password, and on success
 * opens LoginActivity. The button labels, not separate state fields, decide which step a press
 * performs, so the steps can only run in this order.
 */
package com.torbero.seer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.RequestParams;
import unnamed.Md5Util;
import unnamed.LogUtil;
import unnamed.NetworkUtil;
import unnamed.AsyncHttpClient;
import unnamed.ResponseHandler;

public class FindPassActivity extends BaseActivity implements View.OnClickListener{
    private EditText phoneInput,passwordInput;
    private TextView getCodeButton;
    private Button okButton;
    private ImageView backButton;
    private LinearLayout formLayout;
    /**
     * Phone number captured when a code was last requested; the check and reset steps reuse it
     * rather than rereading phoneInput, so edits to the field after that request do not reach
     * them.
     */
    private String phone="";
    /**
     * Filled from the ak of a successful code reply and sent unchanged by the check step; it stays
     * an empty string until such a reply arrives.
     */
    private String accessKey="";
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpass);
		initViews();
		
	}
	private void initViews() {
        phoneInput = (EditText) findViewById(R.id.text_find);
        // Shared by two steps: it first holds the typed code, then is cleared and reused for the
        // new password.
        passwordInput = (EditText) findViewById(R.id.find_pass);
        getCodeButton = (TextView) findViewById(R.id.get_yzm);
        okButton = (Button) findViewById(R.id.bt_find_ok);
        formLayout = (LinearLayout) findViewById(R.id.rl_2);
        backButton = (ImageView) findViewById(R.id.bt_find_back);

        getCodeButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }
	@Override
	public void onClick(View v) {
        // Runs before the dispatch, so the keyboard closes for every click, including back.
        hideSoftInput();
        switch (v.getId()) {
            case R.id.get_yzm:
                if (NetworkUtil.dataConnected(this)) {
                    // The label selects the branch: after a successful request it reads
                    // R.string.agin_yzm, so later presses take the second branch, which also
                    // rereads the phone and requests again.
                    if (getCodeButton.getText().toString().equals(getString(R.string.get_yzm))) {
                        phone=phoneInput.getText().toString();
                        getYzm(phone);
                    } else if (getCodeButton.getText().toString().equals(getString(R.string.agin_yzm))) {
                        LogUtil.e("-----","");
                        phone=phoneInput.getText().toString();
                        getCodeButton.setText(getString(R.string.agin_yzm));
                        getYzm(phone);
                    }

                } else {
                    Toast.makeText(this,"当前无网络连接", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.bt_find_ok:
                if (NetworkUtil.dataConnected(this)) {
                    // The label is R.string.next until the check succeeds and R.string.ok
                    // afterwards; with any other label the press sends nothing.
                    if (okButton.getText().toString().equals(getString(R.string.next))) {
                        checkYzm(phone,passwordInput.getText().toString());
                    } else if (okButton.getText().toString().equals(getString(R.string.ok))) {
                        LogUtil.e("------","确认");
                        // By this point the field holds the new password, because checkYzm cleared
                        // it on success.
                        resetPwd(phone,accessKey,passwordInput.getText().toString());
                    }
                } else {
                    Toast.makeText(this,"当前无网络连接", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.bt_find_back:
                onBackPressed();
                break;

            default:
                break;
        }

	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

	public void getYzm(String phone) {
        // Empty input shows a toast and sends no request.
        if ("".equals(phone)||phone==null) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
        } else {
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams re = new RequestParams();
            re.put("mobile", phone);
            // The ak sent here is computed on the device as MD5Encode applied twice to the phone,
            // so for phone p it is MD5Encode(MD5Encode(p)).
            re.put("ak", Md5Util.MD5Encode(Md5Util.MD5Encode(phone)));
            client.get(ApiUrls.forgetPwdSmsUrl,re, new ResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    if (response != null) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // optInt yields 0 when flag is absent, so a reply without a flag shows
                            // the same toast as flag 0.
                            int flag=json.optInt("flag");

                            if (flag==1) {
                                // The ak from this reply replaces the locally computed one and is
                                // what checkYzm sends.
                                accessKey=json.optString("ak");
                                formLayout.setVisibility(View.VISIBLE);
                                okButton.setVisibility(View.VISIBLE);
                                okButton.setText(getString(R.string.next));
                                getCodeButton.setText(getString(R.string.agin_yzm));
                            }else if (flag==2) {
                                Toast.makeText(FindPassActivity.this, "手机号格式错误", Toast.LENGTH_LONG).show();
                            }else if (flag==3) {
                                Toast.makeText(FindPassActivity.this, "手机号没有注册，需先注册", Toast.LENGTH_LONG).show();
                            }else if (flag==0) {
                                Toast.makeText(FindPassActivity.this, "发送失败", Toast.LENGTH_LONG).show();
                            }else if (flag==-1) {
                                Toast.makeText(FindPassActivity.this, "无效请求", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    public void checkYzm(String mobile,String code) {
        // Empty code shows a toast and sends no request.
        if ("".equals(code)||code==null) {
            Toast.makeText(FindPassActivity.this,"请输入验证码",Toast.LENGTH_LONG).show();
        } else {
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams re = new RequestParams();
            re.put("mobile",mobile);
            // If no code reply with flag 1 has arrived, this sends the empty initial accessKey.
            re.put("ak",accessKey);
            re.put("code", code);
            client.get(ApiUrls.checkAuthCodeUrl,re,new ResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    if (response != null) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // getInt throws when flag is absent; the catch below swallows it, so
                            // such a reply changes nothing, unlike in getYzm.
                            int flag = json.getInt("flag");
                            if (flag == 0) {
                                Toast.makeText(FindPassActivity.this, "验证码输入错误！", Toast.LENGTH_LONG).show();
                            }else if (flag==1) {
                                // Plain text input type shows the new password as it is typed;
                                // clearing the field keeps the code from being submitted as the
                                // password.
                                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
                                passwordInput.setText("");
                                passwordInput.setHint("请输出新的密码");
                                okButton.setText(getString(R.string.ok));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    public void resetPwd(String mobile,String ak,String pas) {
        if ("".equals(pas)||pas==null) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
        } else {
            StringBuffer sbf = new StringBuffer();
            // The buffer is the mobile followed by MD5Encode(pas); for mobile m and password p the
            // ak sent is MD5Encode(m + MD5Encode(p)).
            sbf.append(mobile).append(Md5Util.MD5Encode(pas));

            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams re = new RequestParams();
            re.put("mobile", mobile);
            re.put("ak", Md5Util.MD5Encode(sbf.toString()));
            // Only the hash of the password is sent, never the typed text.
            re.put("pas", Md5Util.MD5Encode(pas));
            client.post(ApiUrls.resetPwdUrl,re, new ResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    if (response != null) {
                        try {
                            JSONObject json = new JSONObject(response);
                            int flag = json.getInt("flag");
                            if (flag==0) {
                                Toast.makeText(FindPassActivity.this,"发送失败",Toast.LENGTH_LONG).show();
                            }else if (flag==1) {
                                Toast.makeText(FindPassActivity.this,"修改成功",Toast.LENGTH_LONG).show();
                                Intent i = new Intent();
                                // On success it opens the login screen and finishes this one, so
                                // back does not return to the reset form.
                                i.setClass(FindPassActivity.this, LoginActivity.class);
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
        // Hides the keyboard for whichever view has focus by using the decor view's window token;
        // flag 0 applies no extra conditions.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }
}
