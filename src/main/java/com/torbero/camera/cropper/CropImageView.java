package com.torbero.camera.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torbero.seer.R;

/**
 * Shows a bitmap fitted into the view with a crop window over it, and crops the bitmap to that
 * window.
 */
public class CropImageView extends FrameLayout {

    private ImageView imageView;
    private CropOverlayView overlayView;
    private Bitmap bitmap;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.crop_image_view, this, true);
        imageView = (ImageView) findViewById(R.id.ImageView_image);
        overlayView = (CropOverlayView) findViewById(R.id.CropOverlayView);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Fixes the crop window's width to height ratio, e.g. 10 and 10 for a square.
     */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        // The float cast keeps the fraction: 4 and 3 give 1.333, not 1. A Y of 0 gives Infinity.
        overlayView.setAspectRatio((float) aspectRatioX / aspectRatioY);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (bitmap != null) {
            Rect rect = new Rect();
            // Rounded to whole pixels. setBitmapRect resets the window only when the rounded rect
            // changes, so a relayout in the same place keeps the user's window.
            getShownRect().round(rect);
            overlayView.setBitmapRect(rect);
        }
    }

    /**
     * Where the image view draws the bitmap, in the overlay's pixels.
     */
    private RectF getShownRect() {
        // Called only with a bitmap set, so the drawable is there.
        RectF rect = new RectF(0, 0, imageView.getDrawable().getIntrinsicWidth(),
                imageView.getDrawable().getIntrinsicHeight());
        Matrix matrix = new Matrix(imageView.getImageMatrix());
        // The image matrix maps into the image view's content area. This shift moves it into the
        // overlay's coordinates.
        matrix.postTranslate(imageView.getLeft() + imageView.getPaddingLeft() - overlayView.getLeft(),
                imageView.getTop() + imageView.getPaddingTop() - overlayView.getTop());
        matrix.mapRect(rect);
        return rect;
    }

    /**
     * The part of the bitmap inside the crop window, in the bitmap's own pixels; null with no
     * bitmap or before the view is laid out.
     */
    public Bitmap getCroppedImage() {
        if (bitmap == null || overlayView.getBitmapRect() == null) {
            return null;
        }
        RectF shown = getShownRect();
        // The width alone sets the scale, and the same scale is used for the height. A 1000 px
        // bitmap shown 500 wide gives 2.
        float scale = bitmap.getWidth() / shown.width();
        int x = Math.max(0, Math.round((CropEdge.LEFT.getCoordinate() - shown.left) * scale));
        int y = Math.max(0, Math.round((CropEdge.TOP.getCoordinate() - shown.top) * scale));
        int width = Math.round((CropEdge.RIGHT.getCoordinate() - CropEdge.LEFT.getCoordinate()) * scale);
        int height = Math.round((CropEdge.BOTTOM.getCoordinate() - CropEdge.TOP.getCoordinate()) * scale);
        // Clamped to at least 1 px and to the bitmap's right and bottom, since createBitmap
        // rejects a region outside the bitmap.
        width = Math.max(1, Math.min(width, bitmap.getWidth() - x));
        height = Math.max(1, Math.min(height, bitmap.getHeight() - y));
        return Bitmap.createBitmap(bitmap, x, y, width, height);
    }
}
