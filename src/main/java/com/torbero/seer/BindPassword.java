/*
 * Lets the user set a password for a phone number taken from the launching intent's "mobile"
 * extra. The confirm button rejects an empty field, then resetPwd posts the number, the MD5 of the
 * password and a key built from both. A response flag of 1 opens SelfCentreActivity and closes
 * this screen, while flag 0 only shows a failure toast.
 */
package com.torbero.seer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.RequestParams;
import unnamed.Md5Util;
import unnamed.AsyncHttpClient;
import unnamed.ResponseHandler;

public class BindPassword extends BaseActivity {
    private Button confirmButton;
    private EditText passwordInput;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_pass);

        confirmButton = (Button) findViewById(R.id.bt_find_ok);
        passwordInput = (EditText) findViewById(R.id.find_pass);
        backButton = (ImageView) findViewById(R.id.bt_find_back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty field stops here with a toast; the text is not trimmed, so input made
                // only of spaces passes on to resetPwd.
                if (passwordInput.getText().toString().equals("")) {
                    Toast.makeText(BindPassword.this, "请输入密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The number is read from the intent on every click; BundMobile supplies it under
                // the "mobile" key when it starts this screen.
                resetPwd(getIntent().getStringExtra("mobile"), passwordInput.getText().toString());
            }
        });
    }

    public void resetPwd(String mobile, String pas) {


        if ("".equals(pas) || pas == null) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
        } else {
            StringBuffer sbf = new StringBuffer();

            sbf.append(mobile).append(Md5Util.MD5Encode(pas));

            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams re = new RequestParams();
            re.put("mobile", mobile);
            // ak is the MD5 of the mobile number followed by the MD5 of the password, e.g. number
            // "13912345678" and password hash H give MD5("13912345678" + H).
            re.put("ak", Md5Util.MD5Encode(mobile+Md5Util.MD5Encode(pas)));
            re.put("pas", Md5Util.MD5Encode(pas));
            client.post(ApiUrls.resetPwdUrl, re, new ResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    if (response != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getInt throws JSONException when flag is missing or not a number,
                            // and the catch only prints it; flags other than 0 and 1 produce no
                            // feedback.
                            int flag = jsonObject.getInt("flag");
                            if (flag == 0) {
                                Toast.makeText(BindPassword.this, "密码设置失败", Toast.LENGTH_LONG).show();
                            } else if (flag == 1) {
                                Toast.makeText(BindPassword.this, "密码设置成功", Toast.LENGTH_LONG).show();
                                    Intent intent=new Intent();
                                intent.setClass(BindPassword.this,SelfCentreActivity.class);
                                BindPassword.this.startActivity(intent);
                                // Finishing takes this form off the back stack, so Back from the
                                // personal centre does not return to it.
                                BindPassword.this.finish();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
        }
    }
}
