package com.torbero.camera.cropper;

import android.graphics.Rect;

/**
 * Handles dragging the inside of the crop window, which moves the whole window without resizing
 * it, keeping it on the image.
 */
class CenterHandler extends CropEdgeHandler {

    /**
     * There are no active edges, so CropOverlayView takes the touch offset from the window's
     * centre instead.
     */
    CenterHandler() {
        super(null, null);
    }

    /**
     * Moves the window so that its centre is at the given point.
     */
    @Override
    void adjustEdges(float x, float y, Rect imageRect, float snapRadius) {
        // Both deltas are measured from the current centre, so the width and height are kept.
        float dx = x - (CropEdge.LEFT.getCoordinate() + CropEdge.RIGHT.getCoordinate()) / 2f;
        float dy = y - (CropEdge.TOP.getCoordinate() + CropEdge.BOTTOM.getCoordinate()) / 2f;
        CropEdge.LEFT.offset(dx);
        CropEdge.RIGHT.offset(dx);
        CropEdge.TOP.offset(dy);
        CropEdge.BOTTOM.offset(dy);

        // An edge past the image, or within the snap radius of its side, goes onto that side and
        // its opposite edge moves with it.
        if (CropEdge.LEFT.isOutsideMargin(imageRect, snapRadius)) {
            // snapToRect returns the move. With LEFT at -5 and the image's left at 0, LEFT moves
            // +5, and RIGHT moves +5 with it.
            CropEdge.RIGHT.offset(CropEdge.LEFT.snapToRect(imageRect));
        } else if (CropEdge.RIGHT.isOutsideMargin(imageRect, snapRadius)) {
            CropEdge.LEFT.offset(CropEdge.RIGHT.snapToRect(imageRect));
        }
        if (CropEdge.TOP.isOutsideMargin(imageRect, snapRadius)) {
            CropEdge.BOTTOM.offset(CropEdge.TOP.snapToRect(imageRect));
        } else if (CropEdge.BOTTOM.isOutsideMargin(imageRect, snapRadius)) {
            CropEdge.TOP.offset(CropEdge.BOTTOM.snapToRect(imageRect));
        }
    }

    /**
     * Moving keeps the size, so the ratio holds as it is.
     */
    @Override
    void adjustEdgesToRatio(float x, float y, float targetAspectRatio,
            Rect imageRect, float snapRadius) {
        adjustEdges(x, y, imageRect, snapRadius);
    }
}
