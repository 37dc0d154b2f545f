package com.torbero.seer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.torbero.seer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A round menu: a main button in the bottom-left corner that opens its items on an arc around it,
 * from straight up (the first item) to totalSpacingDegree clockwise (the last). A tap on an open
 * item reports the item's id and, with closeOnClick (the default), closes the menu.
 */
public class SatelliteMenu extends ViewGroup {

	public interface OnItemClickedListener {
		void eventOccured(int id);
	}

	private ImageView mainImage;
	private List<ImageView> itemViews = new ArrayList<ImageView>();
	private OnItemClickedListener itemClickedListener;
	private boolean opened;
	private int expandDuration;
	private boolean closeOnClick;
	private float totalSpacingDegree;
	private int satelliteDistance;
	/** Centre of the main button, where the items come from and go back to. */
	private int centerX;
	private int centerY;

	public SatelliteMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SatelliteMenu);
		// Defaults: 400 ms animations, close on click, a 90 degree arc and items 100 dp from the
		// main button.
		expandDuration = a.getInt(R.styleable.SatelliteMenu_expandDuration, 400);
		closeOnClick = a.getBoolean(R.styleable.SatelliteMenu_closeOnClick, true);
		totalSpacingDegree = a.getFloat(R.styleable.SatelliteMenu_totalSpacingDegree, 90f);
		satelliteDistance = a.getDimensionPixelSize(R.styleable.SatelliteMenu_satelliteDistance,
				(int) (100 * getResources().getDisplayMetrics().density));
		// 0 means no image was given, so the layout's own image stays.
		int mainImageId = a.getResourceId(R.styleable.SatelliteMenu_mainImage, 0);
		a.recycle();

		mainImage = (ImageView) LayoutInflater.from(context).inflate(R.layout.sat_main, this, false);
		if (mainImageId != 0) {
			mainImage.setImageResource(mainImageId);
		}
		mainImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (opened) {
					// Null means no item was clicked, so every item goes back.
					close(null);
				} else {
					open();
				}
			}
		});
		addView(mainImage);
	}

	public void addItems(List<SatelliteMenuItem> items) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (final SatelliteMenuItem item : items) {
			final ImageView view = (ImageView) inflater.inflate(R.layout.sat_item_cr, this, false);
			view.setImageResource(item.getImgResourceId());
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Ignores taps from the moment the menu starts closing, while items still
					// animate back.
					if (!opened) {
						return;
					}
					if (itemClickedListener != null) {
						itemClickedListener.eventOccured(item.getId());
					}
					if (closeOnClick) {
						close(view);
					}
				}
			});
			itemViews.add(view);
			// Before the main button, which is drawn over the items gathered under it.
			addView(view, 0);
		}
	}

	/**
	 * index follows the order items were added; an index out of range throws
	 * IndexOutOfBoundsException.
	 */
	public void updataItem(int index, int drawableId) {
		itemViews.get(index).setImageResource(drawableId);
	}

	public void setOnItemClickedListener(OnItemClickedListener listener) {
		itemClickedListener = listener;
	}

	private void open() {
		opened = true;
		mainImage.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.sat_main_rotate_left));
		for (ImageView view : itemViews) {
			// Visible before animating, since a closed menu has left them GONE.
			view.setVisibility(View.VISIBLE);
			view.startAnimation(itemAnimation(view, true));
		}
	}

	/** Closes the menu; the clicked item, if any, swells and fades instead of going back. */
	private void close(View clicked) {
		opened = false;
		mainImage.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.sat_main_rotate_right));
		for (final ImageView view : itemViews) {
			Animation animation = view == clicked
					? AnimationUtils.loadAnimation(getContext(), R.anim.sat_item_anim_click)
					: itemAnimation(view, false);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The menu may have reopened before this close finished; reopened items must
					// stay visible.
					if (!opened) {
						view.setVisibility(View.GONE);
					}
				}
			});
			view.startAnimation(animation);
		}
	}

	/** Moves an item out from the main button (open) or back into it, turning as it goes. */
	private Animation itemAnimation(View view, boolean open) {
		// From the item's laid-out centre to the main button, so this needs a layout first;
		// opening moves from this offset to 0.
		float dx = centerX - (view.getLeft() + view.getRight()) / 2f;
		float dy = centerY - (view.getTop() + view.getBottom()) / 2f;
		RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setInterpolator(getContext(), open ? R.anim.sat_item_out_rotate_interpolator
				: R.anim.sat_item_in_rotate_interpolator);
		TranslateAnimation translate = open ? new TranslateAnimation(dx, 0, dy, 0)
				: new TranslateAnimation(0, dx, 0, dy);
		translate.setInterpolator(getContext(), open ? R.anim.sat_item_overshoot_interpolator
				: R.anim.sat_item_anticipate_interpolator);
		// false lets the rotation and the translation keep their own interpolators.
		AnimationSet set = new AnimationSet(false);
		set.addAnimation(rotate);
		set.addAnimation(translate);
		set.setDuration(expandDuration);
		return set;
	}

	/** Half the larger of the main button and the items: the main button's centre from the corner. */
	private int cornerOffset() {
		int size = Math.max(mainImage.getMeasuredWidth(), mainImage.getMeasuredHeight());
		for (View view : itemViews) {
			size = Math.max(size, Math.max(view.getMeasuredWidth(), view.getMeasuredHeight()));
		}
		return size / 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(unspecified, unspecified);
		}
		// Room for the items at their distance, and half an item more for the overshoot.
		int size = 3 * cornerOffset() + satelliteDistance;
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int offset = cornerOffset();
		centerX = offset;
		// The main button sits in the bottom-left corner, offset in from both edges; b - t is this
		// view's height.
		centerY = b - t - offset;
		layoutAround(mainImage, centerX, centerY);
		int count = itemViews.size();
		for (int i = 0; i < count; i++) {
			// Angles are spread evenly from 0: four items over 90 degrees sit at 0, 30, 60 and 90;
			// a single item goes straight up.
			double angle = Math.toRadians(count > 1 ? totalSpacingDegree * i / (count - 1) : 0);
			// sin gives x and cos is subtracted from y because y grows downward: 0 degrees is
			// straight up, 90 straight right.
			layoutAround(itemViews.get(i), centerX + (int) Math.round(satelliteDistance * Math.sin(angle)),
					centerY - (int) Math.round(satelliteDistance * Math.cos(angle)));
		}
	}

	private static void layoutAround(View view, int x, int y) {
		int left = x - view.getMeasuredWidth() / 2;
		int top = y - view.getMeasuredHeight() / 2;
		view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
	}
}
