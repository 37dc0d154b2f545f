/*
 * Shows a WenYao passed in the intent: its picture, grade and name, and reason, over a rotating
 * background, with a back button. The base class's shareInfo is replaced with content built from
 * the WenYao, so the share buttons post its picture URL, a fixed text with a link, and statistics
 * source 7. The intent's type extra decides whether the share buttons are visible at all.
 */
package com.torbero.seer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbero.seer.entity.ShareInfo;
import com.torbero.seer.entity.WenYao;

import unnamed.BitmapLoader;

public class ShareWenYaoActivity extends ShareActivity_abstract {


    private int shareType;
    private ImageView backgroundImage;
    private ImageView wenyaoImage;
    private ImageView backButton;
    private TextView nameText;
    private TextView reasonText;
    private LinearLayout shareLayout;
    private WenYao wenyao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent=getIntent();
        wenyao = (WenYao) intent.getSerializableExtra("wenyao");
        // A missing type extra defaults to 0, which hides the share row.
        shareType = intent.getIntExtra("type",0);
        setContentView(R.layout.activity_sharewenyao);

        // Replaces whatever the base onCreate read from the intent. onItemClick and the QQ
        // listener read shareInfo when they run, so they see this object. Setting
        // close_share_window to false keeps this screen open after the Weibo screen returns.
        shareInfo = new ShareInfo();
        shareInfo.setImg_url(wenyao.getPic_url());
        shareInfo.setSummary("哈哈！我刚刚在《赛尔号》中获得了（ " +wenyao.getWenyaoname() + " ），我会把它驯化成宇宙最强战士，你的精灵呢？还不快来 @赛尔号 获得说与你的精灵：" +
                "http://as.baidu.com/a/item?pid=1182300");
        shareInfo.setRedirect_url("http://as.baidu.com/a/item?pid=1182300");
        shareInfo.setTitle(wenyao.getWenyaoname());
        shareInfo.setShare_from(7);
        shareInfo.setClose_share_window(false);

        // initViews must run first, because the animation and the back listener use the views it
        // looks up.
        initViews();


        rotate_animation();

        setBackClickListener();

        // The image view is handed to BitmapLoader with the same picture URL that the shares use.
        BitmapLoader.getInstance(this).addTask(wenyao.getPic_url(),wenyaoImage);



    }


    private void setBackClickListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareWenYaoActivity.this.finish();
            }
        });
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        backgroundImage = (ImageView) findViewById(R.id.iv_wenyao_bg);
        wenyaoImage = (ImageView) findViewById(R.id.iv_wenyao);
        nameText = (TextView) findViewById(R.id.tv_wenyaoname);
        reasonText = (TextView) findViewById(R.id.tv_reason);
        shareLayout = (LinearLayout) findViewById(R.id.ll_share_layout);

        // Type 1 shows the share row. Any other value hides it and swaps in the wenyao_noget_bg
        // background.
        if(shareType==1){
            shareLayout.setVisibility(View.VISIBLE);
        }else{
            shareLayout.setVisibility(View.GONE);
            backgroundImage.setImageResource(R.drawable.wenyao_noget_bg);
        }

        nameText.setText(wenyao.getGrade()+"--"+wenyao.getWenyaoname()+"精灵");
        reasonText.setText(wenyao.getReason());

    }


    public void rotate_animation(){
        // Loads the rotation from R.anim.image_rotate and gives it a linear interpolator so the
        // background turns at a constant speed.
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.image_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        if (operatingAnim != null) {
            backgroundImage.startAnimation(operatingAnim);
        }
    }


}
