package com.torbero.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.torbero.fragment.ContentFragmentActivity;
import com.torbero.seer.R;
import com.torbero.seer.ShareActivity_abstract;

/**
 * The camera's share screen, started with a ShareInfo under "share": shows the picture of its
 * img_local and shares it through the buttons of ShareActivity_abstract.
 */
public class ImageShareActivity extends ShareActivity_abstract {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_share);

		// Without share data the screen closes at once, as ShareActivity does.
		if (shareInfo == null) {
			finish();
			return;
		}
		// A missing or unreadable file leaves the image view as the layout sets it.
		Bitmap picture = ImageUtils.getBitmapFromSDCard(shareInfo.getImg_local());
		if (picture != null) {
			((ImageView) findViewById(R.id.imageView1)).setImageBitmap(picture);
		}
	}

	/**
	 * Every button case that leaves this screen also finishes it, so the share screen never stays
	 * under the screen it opens.
	 */
	public void btnOnclick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.bt_camera_back:
			// Back to the camera tab, closing the camera screens above it.
			intent.setClass(this, ContentFragmentActivity.class);
			intent.putExtra("type", 2);
			// With CLEAR_TOP, SINGLE_TOP hands the intent to the instance already on the stack
			// through onNewIntent, rather than creating a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
			break;
		case R.id.bt_camera_replay:
			// Another photo: back to the shutter, closing the screens above it.
			intent.setClass(this, ImageTakeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
}
