/*
 * Mirrors BaseActivity for screens built on the support-library FragmentActivity, giving them the
 * same untitled portrait window, AppManager registration and removal, and analytics resume and
 * pause reporting.
 */
package com.torbero.seer;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

public class BaseFragmentActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.baidu.mobstat.StatService.onResume(this);
        MobclickAgent.onResume(this);

        // Though it is named onCreate, this custom event is sent on each resume, so it counts
        // every return to the screen and not only its creation.
        StatService.trackCustomEvent(this, "onCreate", "");
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.baidu.mobstat.StatService.onPause(this);
        MobclickAgent.onPause(this);
    }
}
