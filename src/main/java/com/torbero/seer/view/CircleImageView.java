package com.torbero.seer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.torbero.seer.R;

/**
 * An image drawn as a circle, centre-cropped to the view's smaller side, inside a ring of
 * border_width in border_color.
 */
public class CircleImageView extends ImageView {
	private int borderWidth;
	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * What the shader was made from: the drawable, or a BitmapDrawable's bitmap, since ImageView's
	 * setImageBitmap swaps the bitmap inside the same drawable.
	 */
	private Object shaderSource;
	private Bitmap bitmap;

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		borderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK));
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		float radius = Math.min(width, height) / 2f;
		// A BitmapDrawable is tracked by its bitmap, so setImageBitmap on the same drawable still
		// counts as a new image.
		Object source = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : drawable;
		if (source == null || radius <= 0) {
			return;
		}
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		float imageRadius = radius - borderWidth;
		// The shader is rebuilt only when the image changes; the matrix below is recomputed on
		// every draw because the size may change.
		if (source != shaderSource) {
			shaderSource = source;
			// The size is only used for drawables with no intrinsic size.
			bitmap = toBitmap(drawable, (int) (2 * radius));
			bitmapPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		}
		// Fills the circle's diameter with the bitmap's shorter side: a 200x100 bitmap with
		// imageRadius 40 gets scale 0.8, so 160x80 is centred and cropped left and right.
		float scale = 2 * imageRadius / Math.min(bitmap.getWidth(), bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
		bitmapPaint.getShader().setLocalMatrix(matrix);
		canvas.drawCircle(cx, cy, imageRadius, bitmapPaint);
		if (borderWidth > 0) {
			// A stroke is centred on its path, so radius minus half the width keeps the ring
			// inside: radius 50, width 4 gives a stroke from 46 to 50.
			canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
		}
	}

	private static Bitmap toBitmap(Drawable drawable, int size) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Colour and shape drawables report -1, so they are drawn at the circle's size.
		int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : size;
		int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : size;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
}
