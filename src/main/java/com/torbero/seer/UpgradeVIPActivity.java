/*
 * Shows the VIP plans fetched from the server and lets the user buy one through either AliPay or a
 * separate payment activity. onCreate builds the views, starts the plan download behind a loading
 * dialog when a data connection exists, and reads the user id and access key from the "config"
 * preferences; tapping a plan opens a dialog offering the two payment routes. The AliPay route
 * asks the server for order info, runs the payment on a worker thread and passes the result string
 * to payHandler, which marks the user as VIP on success. The other route creates a server order
 * under a locally built orderId, launches the payment activity, and onActivityResult verifies the
 * returned signature and later asks the server for the order state. orderId and itemId are fields
 * written by the tap handler and read after payment, so the result check depends on the tap that
 * started the purchase.
 */
package com.torbero.seer;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.sdk.AliPay;
import com.torbero.seer.entity.VipProduct;
import com.torbero.seer.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.AsyncHttpClient;
import unnamed.PayResult;
import unnamed.RequestParams;
import unnamed.ResourceUtil;
import unnamed.ResponseHandler;
import unnamed.RsaUtil;
import unnamed.LogUtil;
import unnamed.NetworkUtil;
import unnamed.VipAdapter;

/**
 * 升级VIP
 */
public class UpgradeVIPActivity extends BaseActivity implements View.OnClickListener{
    private ImageView backIcon;
    private TextView titleView;
    private ListView vipListView;
    private VipAdapter vipAdapter;
    private SharedPreferences prefs;
    private String orderId;
    private LoadingDialog loadingDialog;
    private String itemId;
    private String userId;
    private String accessKey;
    /**
     * Assigned by initDate for the plan request and again in onActivityResult for the order-state
     * check.
     */
    public RequestParams requestParams;
    /**
     * Set in onActivityResult and read by the delayed Runnable that sends the order-state request.
     */
    public  AsyncHttpClient asyncHttp;

    /**
     * Filled by initDate in the order of the server reply; list positions from the ListView index
     * straight into it.
     */
    private List<VipProduct> vipItems = new ArrayList<VipProduct>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, since window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgradevip);
        initViews();
        if (NetworkUtil.dataConnected(this)) {
            loadingDialog = new LoadingDialog(this, R.style.loading_dialog);
            loadingDialog.show();
            initDate();
        }else {
            Toast.makeText(this, getResources().getString(R.string.no_network), Toast.LENGTH_LONG).show();
        }
        prefs = getSharedPreferences("config",MODE_PRIVATE);
        userId = prefs.getString("userid", "");
        accessKey = prefs.getString("accesskey", "");
        vipListView.setAdapter(vipAdapter);
        vipListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The custom layout is set only after show(), when the dialog window exists, and
                // it replaces the default dialog content.
                AlertDialog dlg = new AlertDialog.Builder(UpgradeVIPActivity.this).create();
                dlg.show();
                final Window window = dlg.getWindow();
                window.setContentView(R.layout.dialog_upgradevip);
                LinearLayout ll_zhifubao = (LinearLayout) window.findViewById(R.id.ll_zhifubao);
                LinearLayout ll_liantong = (LinearLayout) window.findViewById(R.id.ll_liantong);
                // Final reference the two option listeners use to dismiss the dialog.
                final AlertDialog finalDlg = dlg;
                ll_zhifubao.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogUtil.e("===============","这个方法走了没");
                       finalDlg.dismiss();
                        LogUtil.e("-----------------",""+vipItems.get(position).getVid());
                        // The AliPay route passes the plan's vid, while the other route sends
                        // item_id as the goods id.
                        alipay(vipItems.get(position).getVid());
                    }
                });
                ll_liantong.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemId = vipItems.get(position).getItem_id();
                        // The order number is the user id, item id and current time in
                        // milliseconds joined as text; for example user "12", item "7" and time
                        // 1000 give "1271000". It is kept in the field for the order-state check
                        // after payment.
                        orderId=userId + itemId + System.currentTimeMillis();
                        final AsyncHttpClient asyncHttp = new AsyncHttpClient();
                        RequestParams request = new RequestParams();
                        request.put("uid",userId);
                        request.put("ak",accessKey);
                        request.put("pf","1");
                        // type 2 marks this route while alipay sends type 1; the price is sent as
                        // the float's text, so 6.0f becomes "6.0".
                        request.put("type","2");
                        request.put("money",String.valueOf(vipItems.get(position).getV_price()));
                        request.put("orderId",orderId);
                        request.put("v_id", vipItems.get(position).getVid());
                        String url = ApiUrls.BASE_URL + "?m=WoPlus&pf=1&a=createVipOrder";
                        asyncHttp.post(url, request, new ResponseHandler(){
                            @Override
                            public void onStart() {
                                super.onStart();
                            }

                            @Override
                            public void onSuccess(String res) {
                                if (res != null) {
                                    try {
                                        // String.valueOf makes a numeric 1 and a string "1" both
                                        // count as success; get throws JSONException when flag is
                                        // missing, which is only logged.
                                        if("1".equals(  String.valueOf (new JSONObject(res).get("flag") ))){
                                            Intent intent = new Intent(UpgradeVIPActivity.this,com.unicom.woopenoneway.UnicomWoOpenPaymentMainActivity.class);
                                            Bundle goodBundle=new Bundle();
                                            goodBundle.putCharSequence("appid", "YOUR_UNICOM_APP_ID");
                                            // The goods id is the plan's item_id, and both price
                                            // and amount are the unit price because the count is
                                            // fixed at 1.
                                            goodBundle.putCharSequence("goodid", itemId);
                                            goodBundle.putCharSequence("goodprice", String.valueOf(vipItems.get(position).getV_price()));
                                            goodBundle.putCharSequence("goodcount", "1");
                                            goodBundle.putCharSequence("goodamount", String.valueOf(vipItems.get(position).getV_price()));
                                            goodBundle.putCharSequence("devloperpayid", orderId);  //商户订单号

                                            intent.putExtras(goodBundle);
                                            // The outcome comes back to onActivityResult under
                                            // REQUEST_CODE_PAY.
                                            startActivityForResult(intent, ResourceUtil.REQUEST_CODE_PAY);

                                        }else {
                                            Toast.makeText(UpgradeVIPActivity.this,"订单创建失败",Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    super.onSuccess(res);
                                }
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                            }

                            @Override
                            public void onFailure(Throwable throwable, String strMsg) {
                                super.onFailure(throwable, strMsg);
                            }
                        });
                        // The dialog closes as soon as the order request is sent, without waiting
                        // for its reply.
                        finalDlg.dismiss();
                    }
                });
            }
        });

    }

    public void alipay(String vid) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("uid", userId);
        params.put("itemId", vid);
        params.put("ak", accessKey);
        params.put("pf", "1");
        params.put("type", "1");
        LogUtil.e("uid",""+userId);
        LogUtil.e("vid",""+vid);
        LogUtil.e("accesskey","***");
        // type 1 identifies the AliPay order; the reply's data field is used as the order string.
        client.get(ApiUrls.BASE_URL + "?m=Alipay&a=createVipOrder", params, new ResponseHandler() {
            @Override
            public void onSuccess(String res) {
                LogUtil.e("------", "" + res);
                if (res != null) {
                    try {
                        JSONObject json = new JSONObject(res);
                        // optString gives an empty string when data is missing, and payment is
                        // still started with it.
                        final String orderInfo = json.optString("data");
                        LogUtil.e("-----", "" + orderInfo);
                        // pay returns its result string directly and is called on a new thread;
                        // the string is passed to payHandler in a Message so the handling code
                        // runs on the handler's thread.
                        Thread thread = new Thread() {
                            public void run() {
                                AliPay alipay = new AliPay(UpgradeVIPActivity.this, payHandler);
                                String result = alipay.pay(orderInfo);
                                Message msg = new Message();
                                msg.obj = result;
                                payHandler.sendMessage(msg);
                            }
                        };
                        thread.start();
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }

                }
            }
        });

    }

    /**
     * Created with the activity, so it is bound to the thread that constructed the activity; it is
     * also given to the AliPay object and receives the result string as msg.obj.
     */
    Handler payHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            PayResult result=new PayResult((String)msg.obj);
            result.parseResult();
            String regEx="[^0-9]";
            Pattern p = Pattern.compile(regEx);
            // Every non-digit character is removed before parsing, so a status such as "{9000}"
            // becomes 9000; if no digits remain, parseInt throws NumberFormatException.
            int resultStatus=Integer.parseInt(p.matcher(result.getResultStatus()).replaceAll("").trim());
            switch (resultStatus) {
                case 9000:
                    LogUtil.e("---------","支付成功");
                    // commit writes the flag synchronously to the shared config file, where isvip
                    // "1" marks a VIP user.
                    prefs.edit().putString("isvip", "1").commit();
                    Toast.makeText(UpgradeVIPActivity.this, "恭喜，赛尔豆已放入你的背包！",
                            Toast.LENGTH_SHORT).show();

                    break;

                case 7001:
                    Toast.makeText(UpgradeVIPActivity.this, "网页支付失败", Toast.LENGTH_SHORT).show();
                    break;

                case 6001:
                    Toast.makeText(UpgradeVIPActivity.this, "用户中途取消支付操作", Toast.LENGTH_SHORT).show();
                    break;

                // Every status other than 9000, 7001 and 6001 shows the generic failure message.
                default:
                    Toast.makeText(UpgradeVIPActivity.this,
                            "队长，海盗前来捣乱，您未购买成功，请稍后再试。",
                            Toast.LENGTH_SHORT).show();


                    break;
            }
        };
    };


    private void initViews() {
        titleView = (TextView)findViewById(R.id.activity_title);
        titleView.setText("升级会员");
        backIcon = (ImageView)findViewById(R.id.iv_back);
        backIcon.setOnClickListener(this);
        vipListView = (ListView)findViewById(R.id.lv_vip);
    }

    public void initDate() {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = ApiUrls.vipItemUrl;
        requestParams = new RequestParams();
        client.post(url, requestParams, new ResponseHandler() {
            @Override
            public void onSuccess(String res) {
                if (res != null) {
                    try {
                        // The reply must be a JSON array of plan objects; each field is read with
                        // getString, so a missing key throws and ends the loop, keeping the plans
                        // parsed before it.
                        JSONArray jsonArray = new JSONArray(res);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            VipProduct vip = new VipProduct();
                            JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                            vip.setVid(jsonObj.getString("id"));
                            vip.setDays(jsonObj.getString("days"));
                            vip.setIs_free(jsonObj.getString("is_free"));
                            vip.setV_desc(jsonObj.getString("v_desc"));
                            // The price arrives as text and is stored as a float, which is later
                            // sent back as text in the order requests.
                            vip.setV_price(Float.parseFloat(jsonObj.getString("v_price")));
                            vip.setTitle(jsonObj.getString("title"));
                            vip.setItem_id(jsonObj.getString("item_id"));
                            vipItems.add(vip);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // With no plans the adapter is not created and the list keeps whatever adapter
                    // it had.
                    if (vipItems.size()==0||vipItems==null) {
                        return;
                    }
                    vipAdapter = new VipAdapter(UpgradeVIPActivity.this, vipItems);
                    vipListView.setAdapter(vipAdapter);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closes the loading dialog shown in onCreate once the request finishes.
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                UpgradeVIPActivity.this.finish();
                break;

        }
    }

    /**
     * Result of the signature check in onActivityResult; the later order-state reply counts as a
     * purchase only when this is true.
     */
    public  boolean paySuccess=false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode== ResourceUtil.REQUEST_CODE_PAY) {
            // A missing result extra defaults to 1 and falls to the failure branch, which shows
            // errorstr.
            int resultcode = data.getIntExtra("result", 1);
            switch (resultcode) {
                case 0: {
                    Bundle bd = data.getExtras();
                    String returnJson = bd.getString("returnJson");
                    String serverSignature = bd.getString("serverSignature");
                    try {
                        // Verifies the returned JSON bytes against serverSignature with the
                        // embedded RSA public key; an exception from the check is caught below and
                        // shows the retry message.
                        paySuccess = RsaUtil.verify(returnJson.getBytes(),
                                "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAi/B5xv8Fw6qKXgzKs2onO3hf19+Ytn7YbwYT6J3Wk05gH2ojmQcj9RgK96rtSMCvupdrE5vUz914FRcXPUQXjOaCITJTtHrdKtdjCPetSe/wryBtHlrw79yZ3QBW09aocdNQgspWV/IWdcp65EQtEtpdtosyGGH8ozm3pMY6TnuvPS8C/gfkhYLRpjgutp7o8sVv8YcFrZc8wW2o+MV0N+2LvwrHnIo+HfP8NYfE3tHEvyWE/4xzdCjMknDwkljeQP0zpzDMnniBkg7mZ86/Xj/6vrv+j3tsKHSQIkizYUXx5gCbM56Co4uCP3OW4xE5FCOrHp4gT+dxf7rzUuSY0wIDAQAB",
                                serverSignature);
                        asyncHttp=new AsyncHttpClient();
                        requestParams=new RequestParams();
                        requestParams.put("orderId",orderId);
                        requestParams.put("uid",userId);
                        requestParams.put("ak",accessKey);

                    // The state check is posted to a Handler on the current thread, which sleeps
                    // 5000 ms before sending orderId, uid and ak to checkOrderState.
                    new Handler().post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                Thread.sleep(5000);
                                asyncHttp.post(ApiUrls.BASE_URL + "?m=WoPlus&a=checkOrderState",requestParams,new ResponseHandler() {
                                    @Override
                                    public void onStart() {
                                        super.onStart();
                                    }
                                    @Override
                                    public void onSuccess(String res) {
                                        super.onSuccess(res);
                                        if (res != null) {
                                            try {
                                                    // getString throws JSONException when flag is
                                                    // missing, which is only logged and shows no
                                                    // message.
                                                    String temp=new JSONObject(res).getString("flag");
                                                    // Success needs both the verified signature and a
                                                    // server flag of "1"; any other combination shows
                                                    // the failure message.
                                                    if (paySuccess&&temp.equals("1")) {
                                                        Toast.makeText(UpgradeVIPActivity.this, "(购买成功)赛小息恭喜您的加入", Toast.LENGTH_SHORT).show();
                                                    }else {
                                                        Toast.makeText(UpgradeVIPActivity.this, "(购买失败)赛小息日夜盼望您的加入", Toast.LENGTH_SHORT).show();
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
                                    public void onFailure(Throwable throwable, String strMsg) {
                                        super.onFailure(throwable, strMsg);
                                    }
                                });
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, "支付过程中遇到问题，请重新支付",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                // Any non-zero result code is treated as failure, and the message the payment
                // activity put in errorstr is shown.
                default: // 失败
                    Toast.makeText(this, data.getStringExtra("errorstr"),
                            Toast.LENGTH_SHORT).show();
                    break;
            }


        }



    }

}
