package com.torbero.camera.cropper;

import android.graphics.Rect;

/**
 * The four edges of the crop window. Each holds its coordinate in the overlay's pixels: x for LEFT
 * and RIGHT, y for TOP and BOTTOM. The window is shared by every handler, so the edges are global.
 */
public enum CropEdge {
    /**
     * The order matters. isNewRectangleOutOfBounds indexes by ordinal, and ordinal + 2 is the
     * opposite edge (LEFT to RIGHT, TOP to BOTTOM).
     */
    LEFT, TOP, RIGHT, BOTTOM;

    /**
     * The smallest width or height, in pixels, the window may be given by a drag.
     */
    static final float MIN_CROP_LENGTH = 40f;

    private float coordinate;

    public float getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(float coordinate) {
        this.coordinate = coordinate;
    }

    public void offset(float distance) {
        coordinate += distance;
    }

    /**
     * Moves this edge to the touch point, snapped to the image's side within snapRadius and kept
     * on the image. It stays far enough from the opposite edge that both sides of a window of the
     * given width/height ratio keep the minimum length; a ratio of 1 asks only for the minimum.
     */
    void adjustCoordinate(float x, float y, Rect imageRect, float snapRadius, float aspectRatio) {
        // A ratio of 2 gives minWidth 80 and minHeight 40. A ratio of 0.5 gives 40 and 80.
        float minWidth = Math.max(MIN_CROP_LENGTH, MIN_CROP_LENGTH * aspectRatio);
        float minHeight = Math.max(MIN_CROP_LENGTH, MIN_CROP_LENGTH / aspectRatio);
        switch (this) {
        case LEFT:
            // A touch past the side, or within snapRadius of it, puts the edge on the side
            // regardless of minWidth. Otherwise the edge stops minWidth short of RIGHT.
            coordinate = x - imageRect.left < snapRadius ? imageRect.left
                    : Math.min(x, RIGHT.coordinate - minWidth);
            break;
        case TOP:
            coordinate = y - imageRect.top < snapRadius ? imageRect.top
                    : Math.min(y, BOTTOM.coordinate - minHeight);
            break;
        case RIGHT:
            coordinate = imageRect.right - x < snapRadius ? imageRect.right
                    : Math.max(x, LEFT.coordinate + minWidth);
            break;
        case BOTTOM:
            coordinate = imageRect.bottom - y < snapRadius ? imageRect.bottom
                    : Math.max(y, TOP.coordinate + minHeight);
            break;
        }
    }

    /**
     * Sets this edge from the other three so that the window has the given width/height ratio.
     */
    void adjustCoordinate(float aspectRatio) {
        // Both lengths are worked out and only this edge's one is used. TOP 0, BOTTOM 100 and
        // ratio 1.5 give a width of 150.
        float width = AspectRatioCalculator.calculateWidth(TOP.coordinate, BOTTOM.coordinate,
                aspectRatio);
        float height = AspectRatioCalculator.calculateHeight(LEFT.coordinate, RIGHT.coordinate,
                aspectRatio);
        switch (this) {
        case LEFT:
            coordinate = RIGHT.coordinate - width;
            break;
        case TOP:
            coordinate = BOTTOM.coordinate - height;
            break;
        case RIGHT:
            coordinate = LEFT.coordinate + width;
            break;
        case BOTTOM:
            coordinate = TOP.coordinate + height;
            break;
        }
    }

    /**
     * Whether the window would leave the image if the given edge were snapped to the image's side,
     * its opposite edge moved back by the same distance, and this edge then set by the ratio.
     */
    boolean isNewRectangleOutOfBounds(CropEdge edge, Rect imageRect, float aspectRatio) {
        // This is a copy: the real edges are left as they are.
        float[] sides = { LEFT.coordinate, TOP.coordinate, RIGHT.coordinate, BOTTOM.coordinate };
        // With the image's left at 0, LEFT at 10 and RIGHT at 110, the offset is -10. LEFT goes to
        // 0 and RIGHT goes to 120.
        float offset = edge.sideOf(imageRect) - sides[edge.ordinal()];
        sides[edge.ordinal()] += offset;
        sides[(edge.ordinal() + 2) % 4] -= offset;
        float width = AspectRatioCalculator.calculateWidth(sides[1], sides[3], aspectRatio);
        float height = AspectRatioCalculator.calculateHeight(sides[0], sides[2], aspectRatio);
        switch (this) {
        case LEFT:
            sides[0] = sides[2] - width;
            break;
        case TOP:
            sides[1] = sides[3] - height;
            break;
        case RIGHT:
            sides[2] = sides[0] + width;
            break;
        case BOTTOM:
            sides[3] = sides[1] + height;
            break;
        }
        // Less than half a pixel out, as float rounding leaves it, counts as inside.
        return sides[0] < imageRect.left - 0.5f || sides[1] < imageRect.top - 0.5f
                || sides[2] > imageRect.right + 0.5f || sides[3] > imageRect.bottom + 0.5f;
    }

    /**
     * Whether this edge is past the image's matching side or nearer to it than margin.
     */
    boolean isOutsideMargin(Rect rect, float margin) {
        switch (this) {
        case LEFT:
            // A margin of 0 tests only for past the side. A positive margin also counts edges just
            // inside it.
            return coordinate - rect.left < margin;
        case TOP:
            return coordinate - rect.top < margin;
        case RIGHT:
            return rect.right - coordinate < margin;
        default:
            return rect.bottom - coordinate < margin;
        }
    }

    /**
     * Puts this edge on the image's matching side and returns how far it moved (new - old).
     */
    float snapToRect(Rect imageRect) {
        float old = coordinate;
        coordinate = sideOf(imageRect);
        // Positive when the edge moved right or down.
        return coordinate - old;
    }

    private float sideOf(Rect rect) {
        switch (this) {
        case LEFT:
            return rect.left;
        case TOP:
            return rect.top;
        case RIGHT:
            return rect.right;
        default:
            return rect.bottom;
        }
    }
}
