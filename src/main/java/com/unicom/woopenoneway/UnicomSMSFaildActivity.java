/*
 * Builds a payment-failure screen entirely in code, with no XML layout. onCreate reads the failure
 * text from the launching intent's "resultDescription" extra and picks a landscape or portrait
 * view tree from the current configuration. Either tree shows that text under a fixed failure
 * heading, above a pay-again button. Both trees share the same shape: a dark header with a back
 * image and centred title, a logo strip, then a scrollable card. They differ in header icon
 * height, logo strip styling, a red separator and which back listener is attached; the pay-again
 * listener is attached after either branch, and the hardware back key finishes with result code
 * 3000.
 */
package com.unicom.woopenoneway;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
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

/**
 * The activity keeps references only to the root layout and the retry button; every other view is
 * a local inside onCreate and is reachable only through the view tree.
 */
public class UnicomSMSFaildActivity extends Activity {

	// 布局对象start
	private LinearLayout contentLayout;

	/**
	 * Assigned in both orientation branches, so it is never null when onCreate attaches its click
	 * listener after the branch.
	 */
	private Button payAgainButton;
	// 布局对象end

	private String resultDescription = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content is added, so this has to precede
		// setContentView at the end of onCreate; calling it afterwards throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = getIntent();
		resultDescription = intent.getStringExtra("resultDescription");

		// Root vertical column; each section below is appended in on-screen order, top to bottom.
		contentLayout = new LinearLayout(this);
		contentLayout.setLayoutParams(new LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		contentLayout.setBackgroundColor(Color.parseColor("#ecedee"));
		contentLayout.setOrientation(LinearLayout.VERTICAL);

		// 横屏
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// The orientation is read once, at creation, so the tree matches the configuration at
			// that moment; both branches build the same widget types in the same order.
			final RelativeLayout headLayout = new RelativeLayout(this);
			LinearLayout.LayoutParams headLayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			headLayout.setLayoutParams(headLayoutParams);
			headLayout.setBackgroundColor(Color.parseColor("#1c222d"));
			// Header padding is 20, 5, 10 and 5 (left, top, right, bottom), each passed through
			// DensityUtil.dipToPx like the other sizes here.
			headLayout.setPadding(DensityUtil.dipToPx(this, 20),
					DensityUtil.dipToPx(this, 5), DensityUtil.dipToPx(this, 10),
					DensityUtil.dipToPx(this, 5));

			ImageView backImageView = new ImageView(this);
			RelativeLayout.LayoutParams backImageViewLayoutParams = new RelativeLayout.LayoutParams(
					DensityUtil.dipToPx(this, 16), DensityUtil.dipToPx(this,
							30));
			// Pinned to the left edge and vertically centred, so it stays at the start of the
			// header whatever the title width.
			backImageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			backImageViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			backImageView.setLayoutParams(backImageViewLayoutParams);
			backImageView.setBackgroundResource(ResourceUtil.GetResourceId(
					this, "unicom_back_button", "drawable"));
			// Taps on the back image go to LandscapeBackClickListener, given this activity; the
			// hardware back key takes the separate onKeyDown path instead.
			backImageView
					.setOnClickListener(new LandscapeBackClickListener(this));
			headLayout.addView(backImageView);

			// Added after the back image, so it is drawn over it across the full header width;
			// since neither it nor its children set a click listener, taps on the left edge still
			// reach the back image beneath.
			LinearLayout headCenterLayout = new LinearLayout(this);
			RelativeLayout.LayoutParams headCenterLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			headCenterLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			headCenterLayout.setLayoutParams(headCenterLayoutParams);
			headCenterLayout.setGravity(Gravity.CENTER);

			// Landscape header icon is 50 by 20 dip against 35 dip tall in portrait; the header
			// wraps its content, so this height together with the 5 dip paddings sets the header
			// height.
			ImageView iconImageView = new ImageView(this);
			iconImageView
					.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil
							.dipToPx(this, 50), DensityUtil.dipToPx(this, 20)));
			iconImageView.setBackgroundResource(ResourceUtil.GetResourceId(
					this, "unicom_icon", "drawable"));
			headCenterLayout.addView(iconImageView);

			TextView titleTextView = new TextView(this);
			LinearLayout.LayoutParams titleTextViewLayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			titleTextViewLayoutParams.setMargins(DensityUtil.dipToPx(this, 5),
					0, 0, 0);
			titleTextView.setLayoutParams(titleTextViewLayoutParams);
			// The title text is set from a resource id that ResourceUtil.GetResourceId looks up by
			// name and type, not from a literal string.
			titleTextView.setText(ResourceUtil.GetResourceId(this,
					"unicom_mobile_calls_pay", "string"));
			titleTextView.setTextColor(Color.WHITE);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			headCenterLayout.addView(titleTextView);

			headLayout.addView(headCenterLayout);
			contentLayout.addView(headLayout);

			// In landscape the logo strip is a plain white bar sized to its content, with 10 dip
			// above and below the logo; portrait uses a fixed 105 dip banner instead.
			LinearLayout topIconLayout = new LinearLayout(this);
			topIconLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			topIconLayout.setBackgroundColor(Color.WHITE);
			// BOTTOM | LEFT anchors the logo in the lower-left of the strip, offset by the 20 dip
			// left padding.
			topIconLayout.setGravity(Gravity.BOTTOM | Gravity.LEFT);
			topIconLayout.setPadding(DensityUtil.dipToPx(this, 20),
					DensityUtil.dipToPx(this, 10), 0,
					DensityUtil.dipToPx(this, 10));

			ImageView topIconImageView = new ImageView(this);
			topIconImageView.setLayoutParams(new LinearLayout.LayoutParams(
					DensityUtil.dipToPx(this, 190), DensityUtil
							.dipToPx(this, 35)));
			topIconImageView.setBackgroundResource(ResourceUtil
					.GetResourceId(this, "unicom_ltlogo_b", "drawable"));
			topIconLayout.addView(topIconImageView);

			contentLayout.addView(topIconLayout);

			// Red separator under the logo strip, present only in landscape; its height is 5 raw
			// pixels, not passed through dipToPx, so its physical thickness varies with screen
			// density.
			ImageView line = new ImageView(this);
			line.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, 5));
			line.setBackgroundColor(Color.RED);
			contentLayout.addView(line);

			// The ScrollView lets the card and button scroll when they are taller than the space
			// left under the header and logo strip.
			ScrollView maxLayout = new ScrollView(this);
			RelativeLayout.LayoutParams maxLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			maxLayoutParams.addRule(RelativeLayout.ABOVE, 1004);
			maxLayoutParams.addRule(RelativeLayout.BELOW, 1007);
			maxLayout.setLayoutParams(maxLayoutParams);

			LinearLayout allLayout = new LinearLayout(this);
			// ScrollView is a FrameLayout and accepts a single direct child, so everything
			// scrollable goes into this column with FrameLayout params; WRAP_CONTENT height lets
			// it grow past the viewport and be scrolled.
			allLayout.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT));
			allLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			allLayout.setOrientation(LinearLayout.VERTICAL);
			allLayout.setPadding(DensityUtil.dipToPx(this, 10),
					DensityUtil.dipToPx(this, 10),
					DensityUtil.dipToPx(this, 10),
					DensityUtil.dipToPx(this, 5));

			// Card grouping the failure heading, a divider and the description text, drawn on the
			// "unicom_shape" drawable with padding only at the bottom.
			LinearLayout promptLayout = new LinearLayout(this);
			promptLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			promptLayout.setBackgroundResource(ResourceUtil.GetResourceId(this,
					"unicom_shape", "drawable"));
			promptLayout.setGravity(Gravity.CENTER);
			promptLayout.setOrientation(LinearLayout.VERTICAL);
			promptLayout.setPadding(0, 0, 0, DensityUtil.dipToPx(this, 10));

			// Horizontal row, the LinearLayout default orientation, placing the error icon and the
			// failure heading side by side, centred with 10 dip above and below.
			LinearLayout faidlIconLayout = new LinearLayout(this);
			faidlIconLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			faidlIconLayout.setGravity(Gravity.CENTER);
			faidlIconLayout.setPadding(0, DensityUtil.dipToPx(this, 10), 0,
					DensityUtil.dipToPx(this, 10));

			ImageView faidlIconImageView = new ImageView(this);
			faidlIconImageView
					.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil
							.dipToPx(this, 60), DensityUtil.dipToPx(this, 40)));
			faidlIconImageView.setBackgroundResource(ResourceUtil
					.GetResourceId(this, "unicom_error", "drawable"));
			faidlIconLayout.addView(faidlIconImageView);

			TextView payFaldTextView = new TextView(this);
			payFaldTextView.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			payFaldTextView.setText(ResourceUtil.GetResourceId(this,
					"unicom_pay_faild", "string"));
			payFaldTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
			payFaldTextView.setTextColor(Color.parseColor("#57964a"));
			faidlIconLayout.addView(payFaldTextView);

			promptLayout.addView(faidlIconLayout);

			// Fixed 300 by 2 dip divider, not stretched to the card width; the card's centre
			// gravity places it in the middle.
			ImageView shortLineImageView = new ImageView(this);
			shortLineImageView.setLayoutParams(new LinearLayout.LayoutParams(
					DensityUtil.dipToPx(this, 300), DensityUtil
							.dipToPx(this, 2)));
			shortLineImageView.setBackgroundResource(ResourceUtil
					.GetResourceId(this, "unicom_line", "drawable"));
			promptLayout.addView(shortLineImageView);

			TextView tipTextView = new TextView(this);
			tipTextView.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			// Only this text varies between launches; it spans the card width and is centred, so a
			// long description wraps onto several centred lines.
			tipTextView
					.setText(resultDescription);
			tipTextView.setTextColor(Color.parseColor("#666666"));
			tipTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tipTextView.setGravity(Gravity.CENTER);
			promptLayout.addView(tipTextView);

			allLayout.addView(promptLayout);

			// Stored in the field rather than a local because the click listener is attached once,
			// after the branch.
			payAgainButton = new Button(this);
			LinearLayout.LayoutParams payAgainButtonLayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, DensityUtil.dipToPx(this, 50));
			// The 10 dip top margin separates the button from the card; its height is fixed at 50
			// dip while its width fills the column.
			payAgainButtonLayoutParams.setMargins(0,
					DensityUtil.dipToPx(this, 10), 0, 0);
			payAgainButton.setLayoutParams(payAgainButtonLayoutParams);
			payAgainButton.setBackgroundResource(ResourceUtil.GetResourceId(
					this, "unicom_payment_button", "drawable"));
			payAgainButton.setText(ResourceUtil.GetResourceId(this,
					"unicom_payagain", "string"));
			payAgainButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
			payAgainButton.setTextColor(Color.WHITE);
			allLayout.addView(payAgainButton);

			// The column goes into the ScrollView and the ScrollView into the root, completing the
			// tree before setContentView installs it.
			maxLayout.addView(allLayout);
			contentLayout.addView(maxLayout);
		} else {
			// Portrait branch repeats the landscape build step for step, so a change to one branch
			// generally needs the same change in the other, apart from the differences noted here.
			final RelativeLayout headLayout = new RelativeLayout(this);
			LinearLayout.LayoutParams headLayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			headLayout.setLayoutParams(headLayoutParams);
			headLayout.setBackgroundColor(Color.parseColor("#1c222d"));
			headLayout.setPadding(DensityUtil.dipToPx(this, 20),
					DensityUtil.dipToPx(this, 5), DensityUtil.dipToPx(this, 10),
					DensityUtil.dipToPx(this, 5));

			ImageView backImageView = new ImageView(this);
			RelativeLayout.LayoutParams backImageViewLayoutParams = new RelativeLayout.LayoutParams(
					DensityUtil.dipToPx(this, 16), DensityUtil.dipToPx(this,
							30));
			backImageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			backImageViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			backImageView.setLayoutParams(backImageViewLayoutParams);
			backImageView.setBackgroundResource(ResourceUtil.GetResourceId(
					this, "unicom_back_button", "drawable"));
			// Portrait attaches PortraitBackClickListener to the same back image, the only
			// difference in behaviour between the branches.
			backImageView
					.setOnClickListener(new PortraitBackClickListener(this));
			headLayout.addView(backImageView);

			LinearLayout headCenterLayout = new LinearLayout(this);
			RelativeLayout.LayoutParams headCenterLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			headCenterLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			headCenterLayout.setLayoutParams(headCenterLayoutParams);
			headCenterLayout.setGravity(Gravity.CENTER);

			ImageView iconImageView = new ImageView(this);
			// 35 dip tall here against 20 in landscape, making the portrait header taller.
			iconImageView
					.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil
							.dipToPx(this, 50), DensityUtil.dipToPx(this, 35)));
			iconImageView.setBackgroundResource(ResourceUtil.GetResourceId(
					this, "unicom_icon", "drawable"));
			headCenterLayout.addView(iconImageView);

			TextView titleTextView = new TextView(this);
			LinearLayout.LayoutParams titleTextViewLayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			titleTextViewLayoutParams.setMargins(DensityUtil.dipToPx(this, 5),
					0, 0, 0);
			titleTextView.setLayoutParams(titleTextViewLayoutParams);
			titleTextView.setText(ResourceUtil.GetResourceId(this,
					"unicom_mobile_calls_pay", "string"));
			titleTextView.setTextColor(Color.WHITE);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			headCenterLayout.addView(titleTextView);

			headLayout.addView(headCenterLayout);
			contentLayout.addView(headLayout);

			LinearLayout topIconLayout = new LinearLayout(this);
			// Fixed 105 dip tall strip with the "unicom_banner" drawable as background, instead of
			// the white wrap-content strip in landscape; no red separator follows it.
			topIconLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, DensityUtil.dipToPx(this, 105)));
			topIconLayout.setBackgroundResource(ResourceUtil.GetResourceId(
					this, "unicom_banner", "drawable"));
			topIconLayout.setGravity(Gravity.BOTTOM | Gravity.LEFT);
			// With BOTTOM | LEFT gravity, the 20 dip left and bottom padding place the logo 20 dip
			// in from the lower-left corner of the banner.
			topIconLayout.setPadding(DensityUtil.dipToPx(this, 20), 0, 0,
					DensityUtil.dipToPx(this, 20));

			ImageView topIconImageView = new ImageView(this);
			topIconImageView.setLayoutParams(new LinearLayout.LayoutParams(
					DensityUtil.dipToPx(this, 190), DensityUtil
							.dipToPx(this, 35)));
			// A different logo drawable from the landscape one, at the same 190 by 35 dip size.
			topIconImageView.setBackgroundResource(ResourceUtil
					.GetResourceId(this, "unicom_ltlogo_w", "drawable"));
			topIconLayout.addView(topIconImageView);

			contentLayout.addView(topIconLayout);

			// Same scroll container as in landscape, so a long description can still scroll in
			// portrait.
			ScrollView maxLayout = new ScrollView(this);
			RelativeLayout.LayoutParams maxLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			maxLayoutParams.addRule(RelativeLayout.ABOVE, 1004);
			maxLayoutParams.addRule(RelativeLayout.BELOW, 1007);
			maxLayout.setLayoutParams(maxLayoutParams);

			LinearLayout allLayout = new LinearLayout(this);
			allLayout.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT));
			allLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			allLayout.setOrientation(LinearLayout.VERTICAL);
			allLayout.setPadding(DensityUtil.dipToPx(this, 10),
					DensityUtil.dipToPx(this, 10),
					DensityUtil.dipToPx(this, 10),
					DensityUtil.dipToPx(this, 5));

			LinearLayout promptLayout = new LinearLayout(this);
			promptLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			promptLayout.setBackgroundResource(ResourceUtil.GetResourceId(this,
					"unicom_shape", "drawable"));
			promptLayout.setGravity(Gravity.CENTER);
			promptLayout.setOrientation(LinearLayout.VERTICAL);
			promptLayout.setPadding(0, 0, 0, DensityUtil.dipToPx(this, 10));

			LinearLayout faidlIconLayout = new LinearLayout(this);
			faidlIconLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			faidlIconLayout.setGravity(Gravity.CENTER);
			faidlIconLayout.setPadding(0, DensityUtil.dipToPx(this, 10), 0,
					DensityUtil.dipToPx(this, 10));

			ImageView faidlIconImageView = new ImageView(this);
			faidlIconImageView
					.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil
							.dipToPx(this, 60), DensityUtil.dipToPx(this, 40)));
			faidlIconImageView.setBackgroundResource(ResourceUtil
					.GetResourceId(this, "unicom_error", "drawable"));
			faidlIconLayout.addView(faidlIconImageView);

			TextView payFaldTextView = new TextView(this);
			payFaldTextView.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			payFaldTextView.setText(ResourceUtil.GetResourceId(this,
					"unicom_pay_faild", "string"));
			payFaldTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
			payFaldTextView.setTextColor(Color.parseColor("#57964a"));
			faidlIconLayout.addView(payFaldTextView);

			promptLayout.addView(faidlIconLayout);

			ImageView shortLineImageView = new ImageView(this);
			shortLineImageView.setLayoutParams(new LinearLayout.LayoutParams(
					DensityUtil.dipToPx(this, 300), DensityUtil
							.dipToPx(this, 2)));
			shortLineImageView.setBackgroundResource(ResourceUtil
					.GetResourceId(this, "unicom_line", "drawable"));
			promptLayout.addView(shortLineImageView);

			TextView tipTextView = new TextView(this);
			tipTextView.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			tipTextView
					.setText(resultDescription);
			tipTextView.setTextColor(Color.parseColor("#666666"));
			tipTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tipTextView.setGravity(Gravity.CENTER);
			promptLayout.addView(tipTextView);

			allLayout.addView(promptLayout);

			payAgainButton = new Button(this);
			LinearLayout.LayoutParams payAgainButtonLayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, DensityUtil.dipToPx(this, 50));
			payAgainButtonLayoutParams.setMargins(0,
					DensityUtil.dipToPx(this, 10), 0, 0);
			payAgainButton.setLayoutParams(payAgainButtonLayoutParams);
			payAgainButton.setBackgroundResource(ResourceUtil.GetResourceId(
					this, "unicom_payment_button", "drawable"));
			payAgainButton.setText(ResourceUtil.GetResourceId(this,
					"unicom_payagain", "string"));
			payAgainButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
			payAgainButton.setTextColor(Color.WHITE);
			allLayout.addView(payAgainButton);

			maxLayout.addView(allLayout);
			contentLayout.addView(maxLayout);
		}

		// The tree is built completely before it is installed, so the whole screen appears in one
		// step.
		setContentView(contentLayout);

		// Attached outside the branch, so one line serves both layouts; PayAgainClickListener is
		// given this activity.
		payAgainButton
				.setOnClickListener(new PayAgainClickListener(
						UnicomSMSFaildActivity.this));
	}

	/**
	 * Intercepts the hardware back key so leaving this screen reports a result to the caller
	 * instead of the default RESULT_CANCELED that a plain finish gives.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			// The caller receives result code 3000 with an int "result" extra of 2 in
			// onActivityResult; both are literals with no named constants here.
			intent.putExtra("result", 2);
			setResult(3000, intent);
			this.finish();
			// Returning true marks the key as consumed, so the framework does not run its own back
			// handling on the already finishing activity.
			return true;
		} else {
			// Every other key goes to the default Activity handling unchanged.
			return super.onKeyDown(keyCode, event);
		}
	}
}
