/*
 * Builds a payment-success screen entirely in code, with no XML layout. onCreate creates a
 * vertical root LinearLayout and fills it in one of two ways: in landscape it builds the tree
 * inline, and in any other orientation it calls initLayout. Both trees stack a dark header holding
 * a back image and a title, then a logo strip, then a scroll area with a result card and a confirm
 * button. The card's sentence embeds the launching intent's "costMoney" extra and colours it
 * orange. Both builders assign the confirmButton field, and onCreate attaches a
 * ConfirmClickListener to it once the tree is built; the back key finishes the activity.
 */
package com.unicom.woopenoneway;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import unnamed.DensityUtil;
import unnamed.ResourceUtil;

public class UnicomSMSSuccessActivity extends Activity
{
    /**
     * Vertical root created in onCreate. Both layout paths only append to it, so it must exist
     * before initLayout runs, or the first addView throws a NullPointerException.
     */
    private LinearLayout contentLayout;
    /**
     * Assigned by whichever layout path runs. onCreate reads it afterwards to attach the click
     * listener, so any new layout path must also assign it.
     */
    private Button confirmButton;

    /**
     * Builder for every orientation except landscape. It appends header, banner and scroll area to
     * contentLayout in that order, and because contentLayout is a vertical LinearLayout, child
     * order is screen order from top to bottom. It reads getIntent(), so the launching intent must
     * carry the "costMoney" extra.
     */
    public void initLayout() {
        RelativeLayout headerLayout = new RelativeLayout(this);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. The header spans the full width and is as
        // tall as its content plus the top and bottom padding.
        headerLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        headerLayout.setBackgroundColor(Color.parseColor("#1c222d"));
        headerLayout.setPadding(DensityUtil.dipToPx(this, 20.0F), DensityUtil.dipToPx(this, 5.0F), DensityUtil.dipToPx(this, 10.0F), DensityUtil.dipToPx(this, 5.0F));

        ImageView backButton = new ImageView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.dipToPx(this, 16.0F), DensityUtil.dipToPx(this, 30.0F));
        // Rules 9 and 15 are ALIGN_PARENT_LEFT and CENTER_VERTICAL, which pin the back image to
        // the header's left edge at mid-height.
        params.addRule(9);
        params.addRule(15);
        backButton.setLayoutParams(params);
        backButton.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_back_button", "drawable"));
        // The listener receives this activity; what a tap does is decided inside
        // BackClickListener.
        backButton.setOnClickListener(new BackClickListener(this));
        headerLayout.addView(backButton);

        LinearLayout iconTextLayout = new LinearLayout(this);
        RelativeLayout.LayoutParams iconTextParams = new RelativeLayout.LayoutParams(-1, -2);
        // Rule 13 is CENTER_IN_PARENT and gravity 17 is CENTER. Together they keep the icon and
        // title centred in the header, independent of the back image on the left.
        iconTextParams.addRule(13);
        iconTextLayout.setLayoutParams(iconTextParams);
        iconTextLayout.setGravity(17);

        ImageView iconView = new ImageView(this);
        iconView.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dipToPx(this, 50.0F), DensityUtil.dipToPx(this, 35.0F)));
        iconView.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_icon", "drawable"));
        iconTextLayout.addView(iconView);

        TextView titleText = new TextView(this);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-2, -2);
        titleParams.setMargins(DensityUtil.dipToPx(this, 5.0F), 0, 0, 0);
        titleText.setLayoutParams(titleParams);
        titleText.setText(ResourceUtil.GetResourceId(this, "unicom_mobile_calls_pay", "string"));
        // -1 is the ARGB int 0xFFFFFFFF, so the text is white on the dark header. Size unit 2 is
        // COMPLEX_UNIT_SP, so the title scales with the user's font-size setting.
        titleText.setTextColor(-1);
        titleText.setTextSize(2, 17.0F);
        iconTextLayout.addView(titleText);

        headerLayout.addView(iconTextLayout);
        contentLayout.addView(headerLayout);
        LinearLayout logoLayout = new LinearLayout(this);
        // The height is fixed, so the banner drawable is stretched to fill this full-width,
        // 105-unit strip whatever its own size.
        logoLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, DensityUtil.dipToPx(this, 105.0F)));
        logoLayout.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_banner", "drawable"));
        // Gravity 83 is BOTTOM | LEFT (80 | 3). Combined with the left and bottom padding of 20,
        // it places the logo in the lower-left corner of the banner.
        logoLayout.setGravity(83);
        logoLayout.setPadding(DensityUtil.dipToPx(this, 20.0F), 0, 0, DensityUtil.dipToPx(this, 20.0F));

        ImageView logoImage = new ImageView(this);
        logoImage.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dipToPx(this, 190.0F), DensityUtil.dipToPx(this, 35.0F)));
        logoImage.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_ltlogo_w", "drawable"));
        logoLayout.addView(logoImage);
        contentLayout.addView(logoLayout);

        ScrollView scrollView = new ScrollView(this);
        RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(-1, -1);
        scrollParams.addRule(2, 1008);
        scrollParams.addRule(3, 1011);
        scrollView.setLayoutParams(scrollParams);

        LinearLayout mainLayout = new LinearLayout(this);
        // FrameLayout params are used because the parent is a ScrollView, which extends
        // FrameLayout. The wrap-content height lets the column grow past the visible area and
        // scroll.
        mainLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
        // Gravity 49 is TOP | CENTER_HORIZONTAL (48 | 1) and orientation 1 is VERTICAL, so the
        // card and the button stack downward from the top, centred horizontally.
        mainLayout.setGravity(49);
        mainLayout.setOrientation(1);
        mainLayout.setPadding(DensityUtil.dipToPx(this, 10.0F), DensityUtil.dipToPx(this, 10.0F), DensityUtil.dipToPx(this, 10.0F), DensityUtil.dipToPx(this, 5.0F));

        LinearLayout cardLayout = new LinearLayout(this);
        cardLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        cardLayout.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_shape", "drawable"));
        cardLayout.setGravity(17);
        cardLayout.setOrientation(1);
        cardLayout.setPadding(0, 0, 0, DensityUtil.dipToPx(this, 10.0F));

        LinearLayout successLayout = new LinearLayout(this);
        successLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        successLayout.setGravity(17);
        successLayout.setPadding(0, DensityUtil.dipToPx(this, 10.0F), 0, DensityUtil.dipToPx(this, 10.0F));

        ImageView successIcon = new ImageView(this);
        successIcon.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dipToPx(this, 40.0F), DensityUtil.dipToPx(this, 50.0F)));
        successIcon.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_success", "drawable"));
        successLayout.addView(successIcon);

        TextView successTextView = new TextView(this);
        successTextView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        successTextView.setText(ResourceUtil.GetResourceId(this, "unicom_pay_success", "string"));
        // Unit 2 is SP again; the result headline is 30 sp, larger than every other text on the
        // screen.
        successTextView.setTextSize(2, 30.0F);
        successTextView.setTextColor(Color.parseColor("#57964a"));
        successLayout.addView(successTextView);
        cardLayout.addView(successLayout);

        ImageView lineView = new ImageView(this);
        lineView.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dipToPx(this, 300.0F), DensityUtil.dipToPx(this, 2.0F)));
        lineView.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_line", "drawable"));
        cardLayout.addView(lineView);

        // If the intent has no "costMoney" extra this is null. Concatenation would then insert the
        // text "null", and costMoney.length() in the span call below throws, so callers must
        // always supply the extra.
        String costMoney = getIntent().getStringExtra("costMoney");
        String paymentMsg = getResources().getString(ResourceUtil.GetResourceId(this, "unicom_deduction_from_your_phonenum", "string"))
                + costMoney + getResources().getString(ResourceUtil.GetResourceId(this, "unicom_yuan", "string"))
                + getResources().getString(ResourceUtil.GetResourceId(this, "unicom_callss", "string"));
        // Highlight the amount that follows the deduction prefix
        SpannableString spannableString = new SpannableString(paymentMsg);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#ff6600"));
        // Both indexes come from the length of the same deduction prefix; only the end adds the
        // amount's length. Example: a 10-character prefix and costMoney "5.00" give a span from 10
        // to 14, covering exactly the four amount characters and none of the text before or after.
        int startIndex = getResources().getString(ResourceUtil.GetResourceId(this, "unicom_deduction_from_your_phonenum", "string")).length();
        int endIndex = getResources().getString(ResourceUtil.GetResourceId(this, "unicom_deduction_from_your_phonenum", "string")).length();
        // Text inserted at either edge of the amount does not take the orange colour. The end
        // index is exclusive.
        spannableString.setSpan(colorSpan, startIndex, endIndex + costMoney.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView paymentTextView = new TextView(this);
        paymentTextView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        paymentTextView.setText(spannableString);
        // This grey applies to the whole text; the orange span overrides it for the amount only.
        paymentTextView.setTextColor(Color.parseColor("#666666"));
        paymentTextView.setTextSize(2, 15.0F);
        paymentTextView.setGravity(17);
        cardLayout.addView(paymentTextView);
        mainLayout.addView(cardLayout);

        // Kept in a field, unlike the other views, because onCreate attaches its listener after
        // this method returns.
        confirmButton = new Button(this);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(-1, DensityUtil.dipToPx(this, 50.0F));
        buttonParams.setMargins(0, DensityUtil.dipToPx(this, 10.0F), 0, 0);
        confirmButton.setLayoutParams(buttonParams);
        confirmButton.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_payment_button", "drawable"));
        confirmButton.setText(ResourceUtil.GetResourceId(this, "unicom_confirm", "string"));
        confirmButton.setTextSize(2, 25.0F);
        confirmButton.setTextColor(-1);
        mainLayout.addView(confirmButton);
        // A ScrollView takes a single direct child, so all scrolling content has to go through
        // mainLayout.
        scrollView.addView(mainLayout);
        contentLayout.addView(scrollView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FEATURE_NO_TITLE has to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Created before the orientation check because both branches append to it.
        contentLayout = new LinearLayout(this);
        contentLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        contentLayout.setBackgroundColor(Color.parseColor("#ecedee"));
        contentLayout.setOrientation(1);

        // The landscape branch replaces the image banner with a white wrap-height bar, uses the
        // dark logo and a shorter icon, and adds a divider. Every other value matches initLayout.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            RelativeLayout headerLayout = new RelativeLayout(this);
            headerLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            headerLayout.setBackgroundColor(Color.parseColor("#1c222d"));
            headerLayout.setPadding(DensityUtil.dipToPx(this, 20.0F), DensityUtil.dipToPx(this, 5.0F), DensityUtil.dipToPx(this, 10.0F), DensityUtil.dipToPx(this, 5.0F));

            ImageView backButton = new ImageView(this);
            RelativeLayout.LayoutParams backButtonParams = new RelativeLayout.LayoutParams(DensityUtil.dipToPx(this, 16.0F), DensityUtil.dipToPx(this, 30.0F));
            backButtonParams.addRule(9);
            backButtonParams.addRule(15);
            backButton.setLayoutParams(backButtonParams);
            backButton.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_back_button", "drawable"));
            // The landscape header uses its own listener class, which also receives this activity.
            backButton.setOnClickListener(new LandscapeBackClickListener(this));
            headerLayout.addView(backButton);

            LinearLayout iconTextLayout = new LinearLayout(this);
            RelativeLayout.LayoutParams iconTextLayoutParams = new RelativeLayout.LayoutParams(-1, -2);
            iconTextLayoutParams.addRule(13);
            iconTextLayout.setLayoutParams(iconTextLayoutParams);
            iconTextLayout.setGravity(17);

            ImageView iconView = new ImageView(this);
            // This icon is 20 tall, against 35 in initLayout, while the width stays 50, so its
            // proportions differ between orientations.
            iconView.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dipToPx(this, 50.0F), DensityUtil.dipToPx(this, 20.0F)));
            iconView.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_icon", "drawable"));
            iconTextLayout.addView(iconView);

            TextView titleText = new TextView(this);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-2, -2);
            titleParams.setMargins(DensityUtil.dipToPx(this, 5.0F), 0, 0, 0);
            titleText.setLayoutParams(titleParams);
            titleText.setText(ResourceUtil.GetResourceId(this, "unicom_mobile_calls_pay", "string"));
            titleText.setTextColor(-1);
            titleText.setTextSize(2, 17.0F);
            iconTextLayout.addView(titleText);

            headerLayout.addView(iconTextLayout);
            contentLayout.addView(headerLayout);

            LinearLayout logoLayout = new LinearLayout(this);
            logoLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            // -1 is opaque white. With wrap-content height, the strip is as tall as the 35-unit
            // logo plus its top and bottom padding of 10 each.
            logoLayout.setBackgroundColor(-1);
            logoLayout.setGravity(83);
            logoLayout.setPadding(DensityUtil.dipToPx(this, 20.0F), DensityUtil.dipToPx(this, 10.0F), 0, DensityUtil.dipToPx(this, 10.0F));

            ImageView logoImage = new ImageView(this);
            logoImage.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dipToPx(this, 190.0F), DensityUtil.dipToPx(this, 35.0F)));
            logoImage.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_ltlogo_b", "drawable"));
            logoLayout.addView(logoImage);
            contentLayout.addView(logoLayout);

            ImageView divider = new ImageView(this);
            // This is a 5-pixel strip in raw pixels, not dp, so it looks thinner on
            // high-density screens.
            divider.setLayoutParams(new LinearLayout.LayoutParams(-1, 5));
            divider.setBackgroundColor(Color.RED);
            contentLayout.addView(divider);

            ScrollView scrollView = new ScrollView(this);
            RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(-1, -1);
            scrollParams.addRule(2, 1008);
            scrollParams.addRule(3, 1011);
            scrollView.setLayoutParams(scrollParams);

            LinearLayout mainLayout = new LinearLayout(this);
            mainLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
            mainLayout.setGravity(49);
            mainLayout.setOrientation(1);
            mainLayout.setPadding(DensityUtil.dipToPx(this, 10.0F), DensityUtil.dipToPx(this, 10.0F), DensityUtil.dipToPx(this, 10.0F), DensityUtil.dipToPx(this, 5.0F));

            LinearLayout cardLayout = new LinearLayout(this);
            cardLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            cardLayout.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_shape", "drawable"));
            cardLayout.setGravity(17);
            cardLayout.setOrientation(1);
            cardLayout.setPadding(0, 0, 0, DensityUtil.dipToPx(this, 10.0F));

            LinearLayout successLayout = new LinearLayout(this);
            successLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            successLayout.setGravity(17);
            successLayout.setPadding(0, DensityUtil.dipToPx(this, 10.0F), 0, DensityUtil.dipToPx(this, 10.0F));

            ImageView successIcon = new ImageView(this);
            successIcon.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dipToPx(this, 40.0F), DensityUtil.dipToPx(this, 50.0F)));
            successIcon.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_success", "drawable"));
            successLayout.addView(successIcon);

            TextView successTextView = new TextView(this);
            successTextView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
            successTextView.setText(ResourceUtil.GetResourceId(this, "unicom_pay_success", "string"));
            successTextView.setTextSize(2, 30.0F);
            successTextView.setTextColor(Color.parseColor("#57964a"));
            successLayout.addView(successTextView);
            cardLayout.addView(successLayout);

            ImageView lineView = new ImageView(this);
            lineView.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dipToPx(this, 300.0F), DensityUtil.dipToPx(this, 2.0F)));
            lineView.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_line", "drawable"));
            cardLayout.addView(lineView);

            // Same precondition as in initLayout: a missing "costMoney" extra leaves this null,
            // and the span end below throws.
            String costMoney = getIntent().getStringExtra("costMoney");
            String paymentMsg = getResources().getString(ResourceUtil.GetResourceId(this, "unicom_deduction_from_your_phonenum", "string"))
                    + costMoney + getResources().getString(ResourceUtil.GetResourceId(this, "unicom_yuan", "string"))
                    + getResources().getString(ResourceUtil.GetResourceId(this, "unicom_callss", "string"));
            // Highlight the amount that follows the deduction prefix
            SpannableString spannableString = new SpannableString(paymentMsg);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#ff6600"));
            int startIndex = getResources().getString(ResourceUtil.GetResourceId(this, "unicom_deduction_from_your_phonenum", "string")).length();
            int endIndex = getResources().getString(ResourceUtil.GetResourceId(this, "unicom_deduction_from_your_phonenum", "string")).length();
            // Same span arithmetic as initLayout: it runs from the prefix length to the prefix
            // length plus the amount's length.
            spannableString.setSpan(colorSpan, startIndex, endIndex + costMoney.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            TextView paymentTextView = new TextView(this);
            paymentTextView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            paymentTextView.setText(spannableString);
            paymentTextView.setTextColor(Color.parseColor("#666666"));
            paymentTextView.setTextSize(2, 15.0F);
            paymentTextView.setGravity(17);
            cardLayout.addView(paymentTextView);
            mainLayout.addView(cardLayout);

            // This branch also assigns the field, so the listener line at the end of onCreate
            // finds a button in landscape too.
            confirmButton = new Button(this);
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(-1, DensityUtil.dipToPx(this, 50.0F));
            buttonParams.setMargins(0, DensityUtil.dipToPx(this, 10.0F), 0, 0);
            confirmButton.setLayoutParams(buttonParams);
            confirmButton.setBackgroundResource(ResourceUtil.GetResourceId(this, "unicom_payment_button", "drawable"));
            confirmButton.setText(ResourceUtil.GetResourceId(this, "unicom_confirm", "string"));
            confirmButton.setTextSize(2, 25.0F);
            confirmButton.setTextColor(-1);
            mainLayout.addView(confirmButton);
            scrollView.addView(mainLayout);
            contentLayout.addView(scrollView);

        } else {
            // Every orientation value other than ORIENTATION_LANDSCAPE takes this path, including
            // portrait and undefined.
            initLayout();
        }

        // The root is installed only after it is fully built, and after the window feature request
        // made at the top.
        setContentView(contentLayout);
        // This runs after either branch. Because both branches assign confirmButton, one line
        // covers both orientations.
        confirmButton.setOnClickListener(new ConfirmClickListener(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity and returns true so the event is consumed. All other
        // keys fall through to Activity's default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK)
            return super.onKeyDown(keyCode, event);
        finish();
        return true;
    }
}
