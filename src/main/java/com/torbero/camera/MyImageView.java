/*
 * An ImageView that draws its bitmap through imageMatrix: one finger drags the image, and two
 * fingers scale and rotate it about their midpoint. Each gesture first copies imageMatrix into
 * savedMatrix. Every move then rebuilds imageMatrix from that copy plus the total change since the
 * gesture began, so steps never compound. With showBorder set, onDraw outlines the bitmap's bounds
 * in a dashed cyan stroke through the same matrix. center() fits the image into containerWidth and
 * containerHeight, which two constructors receive.
 */
package com.torbero.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import unnamed.DensityUtil;

/**
 * 相机拍摄后，对图片处理的页面 图片可旋转、可缩放、可平移
 * 
 */
public class MyImageView extends ImageView {

	// 允许最大缩放尺寸，当图片的缩放到原始图片的 maxScale 后将不能继续变大
	static final float maxScale = 15f;
	// 允许图片缩到屏幕与图片的最小比例，默认为1，不允许继续缩小
	float minScale = 1f;
	// 旋转角度大于minRotationAngle 则可旋转图片
	float minRotationAngle = 5f;
	
	static final int MODE_NONE = 0;
	static final int MODE_DRAG = 1;
	static final int MODE_ZOOM = 2;
	
	/**
	 * Becomes drag on the first finger down and zoom on a second finger placed more than 10 px
	 * away; it returns to none when a second finger lifts.
	 */
	int touchMode=MODE_NONE;
	
	/** image matrix */
	Matrix imageMatrix = new Matrix();
	/**
	 * Snapshot of imageMatrix taken when a gesture starts; moves rebuild from it, and limitZoom
	 * restores it when the scale is too large.
	 */
	Matrix savedMatrix = new Matrix();
	
	
	/** orginal image bitmap object */
	private Bitmap bitmap = null;
	
	/** 缩放中心，旋转中心，都在两手按下的中点处 */
	private PointF midPoint = new PointF();

	/** start point coordinate for dragging */
	private PointF startPoint = new PointF();

	/** start distance for zooming */
	float startDistance = 1f;

	/** start angle for rotating */
	private float startAngle = 0;

	/** 图片旋转的角度 */
	private float deltaAngle;

	private Paint borderPaint;
	/**
	 * These stay 0 when the view is built from XML, since that constructor does not set them.
	 */
	private int containerWidth,containerHeight;
	public boolean showBorder;
	
	public MyImageView(Context context, int res_id,int container_width,int container_height) {
		super(context);
		// Container sizes are stored before setupView, because center() reads them.
		this.containerWidth=container_width;
		this.containerHeight=container_height;
		
		setImageResource(res_id);
		setupView();
	}

	public MyImageView(Context context, Drawable drawable,int container_width,int container_height) {
		super(context);
		this.containerWidth=container_width;
		this.containerHeight=container_height;
		
		setImageDrawable(drawable);
		setupView();
	}
	
	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupView();
	}
	
	

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(showBorder){
			// The paint is built once, drawing 16 dp dashes with 8 dp gaps at a 2 dp stroke.
			if (borderPaint == null) {
				borderPaint = new Paint();
				borderPaint.setColor(Color.parseColor("#00fbff"));
			
				borderPaint.setStyle(Paint.Style.STROKE);
				int dash_length = DensityUtil.dipToPx(getContext(), 8);
				PathEffect effect = new DashPathEffect(new float[] {
						dash_length * 2, dash_length }, 1f);
				borderPaint.setAntiAlias(true);
				borderPaint.setPathEffect(effect);
				borderPaint.setStrokeWidth(DensityUtil.dipToPx(getContext(),
						2));
			}
			
			BitmapDrawable bd=(BitmapDrawable) getDrawable();
			if(bd!=null){
				bitmap=bd.getBitmap();
			}
			if (bitmap != null) {
				
				float width = bitmap.getWidth();
				float height = bitmap.getHeight();
				
				// Applying the image matrix lets a rectangle in bitmap coordinates land exactly
				// where the image is drawn.
				canvas.concat(imageMatrix);
				canvas.drawRect(0f, 0f, width, height, borderPaint);
			}
		}
		
	}

	private void logValues(float[] values) {
		StringBuffer stb = new StringBuffer();
		for (float value : values) {
			stb.append(value + ",");
		}
		Log.w("test", "" + stb.toString());
	}

	public void setupView() {

		// 获取原始图片
		getContext();
		
		BitmapDrawable bd=(BitmapDrawable) getDrawable();
		if(bd!=null){
			bitmap=bd.getBitmap();
		}
		
		
		// MATRIX scale type is what makes setImageMatrix take effect.
		setScaleType(ScaleType.MATRIX);
		setImageBitmap(bitmap);
		
		if(bitmap!=null){
			// center() reads the bitmap's size, so it runs only when a bitmap exists.
			center(true, true);
		}
		
		setImageMatrix(imageMatrix);
		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {

				// 触屏事件，记录点击位置
				case MotionEvent.ACTION_DOWN:			
					savedMatrix.set(imageMatrix);
					startPoint.set(event.getX(), event.getY());
					// 点1按到屏幕，则进入拖动模式
					touchMode = MODE_DRAG;
					break;
					
				// 第二根手指按到屏幕，进入缩放和旋转模式
				case MotionEvent.ACTION_POINTER_DOWN: 
					startDistance = spacing(event);
					
					// Fingers 10 px apart or closer are ignored, so a tiny startDistance cannot
					// blow up the scale ratio.
					if (startDistance > 10f) {
						savedMatrix.set(imageMatrix);
						// 计算旋转中心和缩放中心，即两点按下中的中点
						midPoint(midPoint, event);
						startAngle = getAngle(event);
						touchMode = MODE_ZOOM;
					}
				
					break;

				case MotionEvent.ACTION_POINTER_UP:
					touchMode = MODE_NONE;
					break;
					
				case MotionEvent.ACTION_MOVE:
					// 拖动图片
					if (touchMode == MODE_DRAG) {
						imageMatrix.set(savedMatrix);
						imageMatrix.postTranslate(event.getX() - startPoint.x,
								event.getY() - startPoint.y);
					} else if (touchMode == MODE_ZOOM) {
						
						// 缩放，旋转图片
						float newDist = spacing(event);
						
						if (newDist > 10f) {
							imageMatrix.set(savedMatrix);
							// The ratio is taken against the gesture's start distance, e.g.
							// fingers moving from 200 to 300 px apart scale the snapshot by 1.5.
							float tScale = newDist / startDistance;
							imageMatrix.postScale(tScale, tScale, midPoint.x,
									midPoint.y);

							deltaAngle = startAngle - getAngle(event);

							if (Math.abs(deltaAngle) > minRotationAngle) {
								imageMatrix.postRotate(deltaAngle, midPoint.x,
										midPoint.y);
							}
							
						}
						
						
					}
					break;	
				}

				
				// The matrix is reapplied on every event, and returning true consumes every touch.
				setImageMatrix(imageMatrix);
				
				return true;
			}
		});
	}

	/** 
	 * 返回图片宽高相对于屏幕是否要水平居中，或者垂直居中，
	 * 如果当前宽、高大于则可平移使其边框对应屏幕某个边。
	 */
	public void center(boolean horizontal, boolean vertical) {
		
		// Works on a copy to find where the bitmap currently appears. A side smaller than the
		// container is centered; a larger side is shifted to close any gap at its edges. In a 1000
		// px container, a 600 px wide image at left 100 moves by 100, to left 200.
		Matrix m = new Matrix();
		m.set(imageMatrix);
		
		RectF rect = new RectF(0, 0, bitmap.getWidth(),
				bitmap.getHeight());
		m.mapRect(rect);
		
		

		float height = rect.height();
		float width = rect.width();

		float deltaX = 0, deltaY = 0;

		if (vertical) {
			

			if (height < containerHeight) {
				deltaY = (containerHeight - height) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < containerHeight) {
				deltaY = getHeight() - rect.bottom;
			}
		}

		if (horizontal) {
			

			if (width < containerWidth) {
				deltaX = (containerWidth - width) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < containerWidth) {
				deltaX = containerWidth - rect.right;
			}
		}

		imageMatrix.postTranslate(deltaX, deltaY);
	}
	

	/**
	 * 限制缩放，如果小于初始比例(屏幕大小)，则固定为1；
	 * 否则如果大于最大比例，则直接设为保存的比例
	 */
	private void limitZoom() {
		float p[] = new float[9];
		imageMatrix.getValues(p);
		if (touchMode == MODE_ZOOM) {
			// 限制缩放
			if (p[0] < minScale) {
				// A too-small scale is replaced by a plain scale, dropping rotation and
				// translation; the final center() re-centers it.
				imageMatrix.setScale(minScale, minScale);
			}
			// 最大允许缩放
			if (p[0] > maxScale) {
				imageMatrix.set(savedMatrix);
			}
		}
		
		
		center(true, true);
	}

	/** 计算两个手指的直线距离 */
	private float spacing(MotionEvent event) {
		// Uses only the first two pointers.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/** 计算两个手指的角度 */
	public float getAngle(MotionEvent event) {
		double deltaX = (event.getX(0) - event.getX(1));
		double deltaY = (event.getY(0) - event.getY(1));
		double radians = Math.atan2(deltaX, deltaY);
		// The arguments to atan2 are x then y, which measures the angle from
		// the vertical axis.
		return (float) Math.toDegrees(radians);

	}

	/**
	 * 计算两个手指间的中点 用于确定旋转或缩放的中心位置
	 * 
	 * @param point
	 * @param event
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		// The average of both pointers serves as the pivot for scaling and rotation.
		point.set(x / 2, y / 2);
	}


}
