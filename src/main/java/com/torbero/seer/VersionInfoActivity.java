package com.torbero.seer;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class VersionInfoActivity extends BaseActivity{

    private ImageView backButton;
    private TextView titleView;

    private TextView versionView;





    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_versioninfo);
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.activity_title);
        titleView.setText("版权信息");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VersionInfoActivity.this.finish();
            }
        });
        versionView = (TextView)findViewById(R.id.tv_versionName);
        versionView.setText("Android:"+getVersionName());
    }

    /**
     * Reads versionName for this package from the package manager; if the lookup fails it returns
     * null, and the caller's concatenation then shows "Android:null".
     */
    private String getVersionName(){
        String name = null;
        PackageManager packageManager = this.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(
                    this.getPackageName(), 0);
            name = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;

    }


}
