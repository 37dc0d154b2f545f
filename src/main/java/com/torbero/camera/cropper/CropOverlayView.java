/*
 * Keeps no rectangle of its own: the crop window lives in the four global CropEdge coordinates,
 * which initCropWindow sets and the handlers move. CropImageView passes the image's on-screen
 * rectangle through setBitmapRect after layout and later reads the edges back to crop. Until that
 * rectangle arrives, the view draws nothing and ignores touches. A touch down picks one of nine
 * handlers by hit-testing corners, then edges, then the inside, and records how far the finger is
 * from what it grabbed. Each move then passes the shifted point and the current ratio to that
 * handler and redraws.
 */
package com.torbero.camera.cropper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws the crop window over the image, shading the rest of the image, and lets the user move the
 * window or resize it by its corners and edges at a fixed width/height ratio.
 */
public class CropOverlayView extends View {

    /**
     * Each corner handler gets its horizontal edge first and its vertical edge second. Four
     * corners, four sides and the centre give nine handlers, one for each region findHandler can
     * return.
     */
    private final CropEdgeHandler topLeft = new CornerHandler(CropEdge.TOP, CropEdge.LEFT);
    private final CropEdgeHandler topRight = new CornerHandler(CropEdge.TOP, CropEdge.RIGHT);
    private final CropEdgeHandler bottomLeft = new CornerHandler(CropEdge.BOTTOM, CropEdge.LEFT);
    private final CropEdgeHandler bottomRight = new CornerHandler(CropEdge.BOTTOM, CropEdge.RIGHT);
    /**
     * Each side handler is given only the one edge it sits on.
     */
    private final CropEdgeHandler top = new HorizontalAspectHandler(CropEdge.TOP);
    private final CropEdgeHandler bottom = new HorizontalAspectHandler(CropEdge.BOTTOM);
    private final CropEdgeHandler left = new VerticalAspectHandler(CropEdge.LEFT);
    private final CropEdgeHandler right = new VerticalAspectHandler(CropEdge.RIGHT);
    /**
     * The centre handler has no edges, so onTouchEvent sets its touch offset on a separate path.
     */
    private final CropEdgeHandler center = new CenterHandler();

    private final Paint borderPaint = new Paint();
    private final Paint cornerPaint = new Paint();
    private final Paint shadePaint = new Paint();
    /**
     * These three sizes are set in the constructor as dp times the display density, e.g. at
     * density 2 the touch radius is 48 px, the snap radius 6 px and the corner half-size 8 px.
     */
    private final float touchRadius;
    private final float snapRadius;
    private final float cornerSize;

    /**
     * Where the image is shown, in this view's pixels; null until the image is laid out.
     */
    private Rect bitmapRect;
    /**
     * Width divided by height. It is 1 until setAspectRatio changes it, so the first window is
     * square.
     */
    private float aspectRatio = 1f;

    /**
     * Set on ACTION_DOWN and cleared on UP or CANCEL, so a move that comes without a grabbed
     * handler changes nothing.
     */
    private CropEdgeHandler pressedHandler;
    /**
     * From the touch point to the point the pressed handler is given, so the window does not jump
     * to the finger.
     */
    private float touchOffsetX;
    private float touchOffsetY;

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Pixels per dp, used to turn the dp sizes below into pixels.
        float density = getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        snapRadius = 3 * density;
        cornerSize = 4 * density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * density);
        cornerPaint.setColor(Color.parseColor("#00fbff"));
        // Shade is black at alpha 160 of 255, so the image outside the window stays partly
        // visible.
        shadePaint.setColor(Color.argb(160, 0, 0, 0));
    }

    /**
     * Takes the image's place and, when it changed, puts the window back to the largest centred
     * window of the ratio.
     */
    void setBitmapRect(Rect rect) {
        // Rect.equals compares the four sides, so a layout pass that leaves the image where it was
        // keeps the user's window. On the first call bitmapRect is null and equals(null) is false,
        // so the window is always built then.
        if (!rect.equals(bitmapRect)) {
            bitmapRect = rect;
            initCropWindow();
        }
    }

    /**
     * CropImageView treats null here as not laid out yet and returns no cropped image.
     */
    Rect getBitmapRect() {
        return bitmapRect;
    }

    void setAspectRatio(float ratio) {
        aspectRatio = ratio;
        // Before layout the ratio is only stored, and the window is built with it when
        // setBitmapRect first arrives.
        if (bitmapRect != null) {
            initCropWindow();
        }
    }

    private void initCropWindow() {
        float width = bitmapRect.width();
        float height = bitmapRect.height();
        // The largest window of the ratio that fits: e.g. a 400x300 area with ratio 1 gives
        // 400/300 > 1, so width becomes 300 and the window is 300x300, spanning x 50..350 of an
        // area starting at 0.
        if (width / height > aspectRatio) {
            width = height * aspectRatio;
        } else {
            height = width / aspectRatio;
        }
        // exactCenterX/Y are floats, so an odd-sized area does not shift the window by half a
        // pixel.
        CropEdge.LEFT.setCoordinate(bitmapRect.exactCenterX() - width / 2f);
        CropEdge.RIGHT.setCoordinate(bitmapRect.exactCenterX() + width / 2f);
        CropEdge.TOP.setCoordinate(bitmapRect.exactCenterY() - height / 2f);
        CropEdge.BOTTOM.setCoordinate(bitmapRect.exactCenterY() + height / 2f);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until setBitmapRect has placed the window.
        if (bitmapRect == null) {
            return;
        }
        float l = CropEdge.LEFT.getCoordinate();
        float t = CropEdge.TOP.getCoordinate();
        float r = CropEdge.RIGHT.getCoordinate();
        float b = CropEdge.BOTTOM.getCoordinate();
        // Four shade bands: full width above and below the window, then the left and right strips
        // between its top and bottom, so no part is shaded twice.
        canvas.drawRect(bitmapRect.left, bitmapRect.top, bitmapRect.right, t, shadePaint);
        canvas.drawRect(bitmapRect.left, b, bitmapRect.right, bitmapRect.bottom, shadePaint);
        canvas.drawRect(bitmapRect.left, t, l, b, shadePaint);
        canvas.drawRect(r, t, bitmapRect.right, b, shadePaint);
        canvas.drawRect(l, t, r, b, borderPaint);
        float c = cornerSize;
        // Each corner mark is a square of side 2 × cornerSize centred on the corner.
        canvas.drawRect(l - c, t - c, l + c, t + c, cornerPaint);
        canvas.drawRect(r - c, t - c, r + c, t + c, cornerPaint);
        canvas.drawRect(l - c, b - c, l + c, b + c, cornerPaint);
        canvas.drawRect(r - c, b - c, r + c, b + c, cornerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmapRect == null) {
            // Returning false leaves the touch to the views beneath.
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            pressedHandler = findHandler(x, y);
            if (pressedHandler == null) {
                // Returning false on a down outside the window means the rest of that gesture is
                // not delivered here.
                return false;
            }
            // Both offsets are reset because a side handler sets only one of them.
            touchOffsetX = 0;
            touchOffsetY = 0;
            if (pressedHandler == center) {
                // CenterHandler moves the window's centre to the point it is given, so the offset
                // from finger to centre keeps the window from jumping. Example: centre (200,150),
                // touch (220,160) gives (-20,-10). A move to (230,160) passes (210,150), and the
                // window shifts 10 px right.
                touchOffsetX = (CropEdge.LEFT.getCoordinate() + CropEdge.RIGHT.getCoordinate()) / 2f - x;
                touchOffsetY = (CropEdge.TOP.getCoordinate() + CropEdge.BOTTOM.getCoordinate()) / 2f - y;
            } else {
                // For corners and sides the offset runs from the finger to each grabbed edge's
                // line. Either edge of the pair may be null.
                EdgePair edges = pressedHandler.getActiveEdges();
                setTouchOffset(edges.primary, x, y);
                setTouchOffset(edges.secondary, x, y);
            }
            return true;
        case MotionEvent.ACTION_MOVE:
            if (pressedHandler != null) {
                // The handler writes the global edges, and invalidate redraws from them.
                pressedHandler.adjustEdgesToRatio(x + touchOffsetX, y + touchOffsetY, aspectRatio,
                        bitmapRect, snapRadius);
                invalidate();
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            pressedHandler = null;
            return true;
        }
        return false;
    }

    private void setTouchOffset(CropEdge edge, float x, float y) {
        if (edge == CropEdge.LEFT || edge == CropEdge.RIGHT) {
            // LEFT and RIGHT set the x offset, TOP and BOTTOM the y offset. A null edge sets
            // neither.
            touchOffsetX = edge.getCoordinate() - x;
        } else if (edge != null) {
            touchOffsetY = edge.getCoordinate() - y;
        }
    }

    /**
     * The handler for what lies under the touch: a corner, then an edge, then the inside of the
     * window; null outside it.
     */
    private CropEdgeHandler findHandler(float x, float y) {
        float l = CropEdge.LEFT.getCoordinate();
        float t = CropEdge.TOP.getCoordinate();
        float r = CropEdge.RIGHT.getCoordinate();
        float b = CropEdge.BOTTOM.getCoordinate();
        // On a small window the edges reach no further in than a quarter of it, leaving the
        // middle to move it by.
        float radius = Math.min(touchRadius, Math.min(r - l, b - t) / 4f);
        boolean nearLeft = Math.abs(x - l) <= radius;
        boolean nearRight = Math.abs(x - r) <= radius;
        boolean nearTop = Math.abs(y - t) <= radius;
        boolean nearBottom = Math.abs(y - b) <= radius;
        boolean betweenLeftRight = x > l && x < r;
        boolean betweenTopBottom = y > t && y < b;
        // Corners are tested before sides, so a touch near two edges picks the corner. A side also
        // needs the point to lie strictly between the other two edges.
        if (nearTop && nearLeft) {
            return topLeft;
        } else if (nearTop && nearRight) {
            return topRight;
        } else if (nearBottom && nearLeft) {
            return bottomLeft;
        } else if (nearBottom && nearRight) {
            return bottomRight;
        } else if (nearTop && betweenLeftRight) {
            return top;
        } else if (nearBottom && betweenLeftRight) {
            return bottom;
        } else if (nearLeft && betweenTopBottom) {
            return left;
        } else if (nearRight && betweenTopBottom) {
            return right;
        } else if (betweenLeftRight && betweenTopBottom) {
            // Strictly inside the window and near no edge moves the whole window.
            return center;
        }
        return null;
    }
}
