/*
 * Share screen that shows activity_share without a title bar and closes when its top area is
 * tapped; all sharing comes from ShareActivity_abstract.
 */
package com.torbero.seer;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.torbero.seer.entity.ShareInfo;

public class ShareActivity_welcome extends ShareActivity_abstract {

    private ShareInfo shareInfo3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置没有标题栏只有 子界面
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); //去除标题
        // requestWindowFeature must run before setContentView, so the title bar is removed first.
        setContentView(R.layout.activity_share);
        shareInfo3 = (ShareInfo) getIntent().getSerializableExtra("share"); // 获取分享内容
        // With no content in the intent the screen closes at once; otherwise a tap on layout_top
        // dismisses it.
        if(shareInfo3 == null){finish();}else{
            findViewById(R.id.layout_top).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();

                }
            });
        }


    }



}
