package com.torbero.seer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * A scroll view whose header image, given by {@link #setImageView}, stretches taller while the page
 * is pulled down past its top, and springs back when it is let go.
 */
public class CustomScrollView extends ScrollView {
	private ImageView imageView;
	/** The image's height in its layout parameters, set back when the pull ends. */
	private int imageParamHeight;
	private int imageHeight;
	private float pullStartY;
	private boolean pulling;

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (imageView != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// A pull starts only on a move while the page sits at its top.
				if (!pulling && getScrollY() == 0) {
					pulling = true;
					pullStartY = ev.getY();
					// The layout height may be WRAP_CONTENT or MATCH_PARENT, so it is saved to
					// restore, while the measured height is what the stretch adds to.
					imageParamHeight = imageView.getLayoutParams().height;
					imageHeight = imageView.getHeight();
				}
				if (pulling) {
					float distance = ev.getY() - pullStartY;
					if (distance >= 0) {
						// The image grows by half the finger travel: a 100 px pull makes it 50 px
						// taller.
						setImageHeight(imageHeight + (int) (distance / 2));
						// Consumed so the scroll view does not scroll while the image stretches.
						return true;
					}
					// Moving back above the start point ends the pull and hands the move to normal
					// scrolling.
					endPull();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				endPull();
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void endPull() {
		if (pulling) {
			pulling = false;
			setImageHeight(imageParamHeight);
		}
	}

	private void setImageHeight(int height) {
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		params.height = height;
		imageView.setLayoutParams(params);
	}
}
