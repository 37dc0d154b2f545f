package com.unicom.woopenoneway;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import unnamed.DensityUtil;
import unnamed.ResourceUtil;

public class UnicomSMSTimeOutActivity extends Activity
{
    /**
     * Root container, created in onCreate before initLayout runs; initLayout adds every view to
     * it.
     */
    private RelativeLayout rootLayout;
    private Button backButton;
    
    /**
     * The footer is added first, then the header, title bar, shadow and scroll area. In a
     * RelativeLayout the rules decide position, not the add order, but later children are drawn on
     * top of earlier ones. Each rule names an id set in this method (1012 footer, 1013 header,
     * 1014 title bar, 1015 shadow), so changing an id means changing every rule that uses it.
     */
    public void initLayout(){
        
        TextView chinaUnicomTextView = new TextView(this);
        RelativeLayout.LayoutParams unicomTextViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The margins here are raw pixels, not dp.
        unicomTextViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        unicomTextViewParams.setMargins(0, 10, 0, 5);
        chinaUnicomTextView.setLayoutParams(unicomTextViewParams);
        chinaUnicomTextView.setText(ResourceUtil.GetResourceId(this, "unicom_chinaunicon_copyright", "string"));
        chinaUnicomTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
        chinaUnicomTextView.setTextColor(Color.parseColor("#666666"));
        chinaUnicomTextView.setGravity(Gravity.CENTER);
        // Footer id, named by the scroll area's ABOVE rule.
        chinaUnicomTextView.setId(1012);
        rootLayout.addView(chinaUnicomTextView);
        
        LinearLayout headerLayout = new LinearLayout(this);
        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dipToPx(this, 55.0F));
        // ALIGN_PARENT_TOP pins the header to the top. Its id 1013 is what the title bar's BELOW
        // rule refers to.
        headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        headerLayout.setLayoutParams(headerParams);
        headerLayout.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_header", "drawable"));
        headerLayout.setGravity(Gravity.CENTER);
        headerLayout.setId(1013);
        
        ImageView headerImage = new ImageView(this);
        headerImage.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dipToPx(this, 200.0F), DensityUtil.dipToPx(this, 40.0F)));
        headerImage.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dipToPx(this, 200.0F), DensityUtil.dipToPx(this, 40.0F)));
        headerImage.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_chinaunicom_logo", "drawable"));
        headerLayout.addView(headerImage);
        rootLayout.addView(headerLayout);
        
        RelativeLayout titleLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dipToPx(this, 40.0F));
        // The title sits under the header (1013), and the shadow below sits under the title
        // (1014).
        titleLayoutParams.addRule(RelativeLayout.BELOW, 1013);
        titleLayout.setLayoutParams(titleLayoutParams);
        titleLayout.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_title", "drawable"));
        titleLayout.setId(1014);
        
        LinearLayout titleContent = new LinearLayout(this);
        // Fills the title bar, so CENTER gravity centres the icon and text within the whole bar.
        titleContent.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        titleContent.setGravity(Gravity.CENTER);
        
        ImageView titleImage = new ImageView(this);
        titleImage.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dipToPx(this, 50.0F), DensityUtil.dipToPx(this, 35.0F)));
        titleImage.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_icon", "drawable"));
        titleContent.addView(titleImage);
        
        TextView titleTextView = new TextView(this);
        LinearLayout.LayoutParams titleTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleTextParams.setMargins(DensityUtil.dipToPx(this, 5.0F), 0, 0, 0);
        titleTextView.setLayoutParams(titleTextParams);
        titleTextView.setText(ResourceUtil.GetResourceId(this, "unicom_mobile_calls_pay", "string"));
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
        titleTextView.setTextColor(Color.parseColor("#666666"));
        titleContent.addView(titleTextView);
        
        titleLayout.addView(titleContent);
        rootLayout.addView(titleLayout);
        
        ImageView shadowImage = new ImageView(this);
        RelativeLayout.LayoutParams shadowParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dipToPx(this, 6.0F));
        // Places the shadow strip directly beneath the title bar; its id 1015 anchors the scroll
        // area.
        shadowParams.addRule(RelativeLayout.BELOW, 1014);
        shadowImage.setLayoutParams(shadowParams);
        shadowImage.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_shadow", "drawable"));
        shadowImage.setId(1015);
        rootLayout.addView(shadowImage);
        
        ScrollView timeoutScrollView = new ScrollView(this);
        RelativeLayout.LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The scroll area fills the space between the shadow (1015) and the footer (1012), so
        // long content scrolls instead of covering the footer.
        scrollViewParams.addRule(RelativeLayout.ABOVE, 1012);
        scrollViewParams.addRule(RelativeLayout.BELOW, 1015);
        timeoutScrollView.setLayoutParams(scrollViewParams);
        
        LinearLayout timeoutLayout = new LinearLayout(this);
        // FrameLayout params are used because a ScrollView is a FrameLayout. The wrap-content
        // height lets the column grow past the visible area and scroll.
        timeoutLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        timeoutLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        timeoutLayout.setOrientation(LinearLayout.VERTICAL);
        timeoutLayout.setPadding(DensityUtil.dipToPx(this, 10.0F), DensityUtil.dipToPx(this, 10.0F), DensityUtil.dipToPx(this, 10.0F), DensityUtil.dipToPx(this, 5.0F));
        
        LinearLayout timeoutCard = new LinearLayout(this);
        timeoutCard.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        timeoutCard.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_shape", "drawable"));
        timeoutCard.setGravity(Gravity.CENTER);
        timeoutCard.setOrientation(LinearLayout.VERTICAL);
        timeoutCard.setPadding(0, 0, 0, DensityUtil.dipToPx(this, 10.0F));
        
        LinearLayout timeoutHeader = new LinearLayout(this);
        timeoutHeader.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        timeoutHeader.setGravity(Gravity.CENTER);
        timeoutHeader.setPadding(0, DensityUtil.dipToPx(this, 10.0F), 0, DensityUtil.dipToPx(this, 10.0F));
        
        // A ProgressBar built with only a context uses the default indeterminate circular style;
        // here it is sized to a 30 by 30 square.
        ProgressBar progressBar = new ProgressBar(this);
        progressBar.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dipToPx(this, 30.0F), DensityUtil.dipToPx(this, 30.0F)));
        timeoutHeader.addView(progressBar);
        
        TextView timeoutTextView = new TextView(this);
        timeoutTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        timeoutTextView.setText(ResourceUtil.GetResourceId(this, "unicom_waiting_SMS_pay", "string"));
        timeoutTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30.0F);
        timeoutTextView.setTextColor(Color.parseColor("#57964a"));
        timeoutHeader.addView(timeoutTextView);
        timeoutCard.addView(timeoutHeader);
        
        ImageView timeoutLine = new ImageView(this);
        timeoutLine.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dipToPx(this, 300.0F), DensityUtil.dipToPx(this, 2.0F)));
        timeoutLine.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_line", "drawable"));
        timeoutCard.addView(timeoutLine);
        
        TextView promptTextView = new TextView(this);
        promptTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        promptTextView.setText(ResourceUtil.GetResourceId(this, "unicom_sms_timeout_prompt", "string"));
        promptTextView.setTextColor(Color.parseColor("#666666"));
        promptTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
        promptTextView.setGravity(Gravity.CENTER);
        timeoutCard.addView(promptTextView);
        timeoutLayout.addView(timeoutCard);
        
        backButton = new Button(this);
        // The button spans the column width and sits 10 below the card because of the top margin.
        LinearLayout.LayoutParams backButtonParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dipToPx(this, 60.0F));
        backButtonParams.setMargins(0, DensityUtil.dipToPx(this, 10.0F), 0, 0);
        backButton.setLayoutParams(backButtonParams);
        backButton.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_chinaunicom_paymentbutton_selector", "drawable"));
        backButton.setText(ResourceUtil.GetResourceId(this, "unicom_back", "string"));
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25.0F);
        backButton.setTextColor(Color.WHITE);
        timeoutLayout.addView(backButton);
        
        timeoutScrollView.addView(timeoutLayout);
        rootLayout.addView(timeoutScrollView);
    }

    @Override
    protected void onCreate(Bundle bundle){
        super.onCreate(bundle);
        // Requested before setContentView, which the framework requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.rootLayout = new RelativeLayout(this);
        this.rootLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.rootLayout.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_background_xml", "drawable"));
        // Must run after rootLayout exists, because initLayout adds every view to it.
        this.initLayout();
        setContentView(this.rootLayout);
    }
    
    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        
        // The back key finishes the activity and returns true to consume the event; any other key
        // gets Activity's default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
