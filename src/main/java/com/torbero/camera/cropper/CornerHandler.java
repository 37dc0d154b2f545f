package com.torbero.camera.cropper;

import android.graphics.Rect;

/**
 * Handles dragging a corner, which moves one horizontal and one vertical edge.
 */
class CornerHandler extends CropEdgeHandler {

    /**
     * horizontalEdge is TOP or BOTTOM and verticalEdge is LEFT or RIGHT, as CropOverlayView builds
     * them.
     */
    CornerHandler(CropEdge horizontalEdge, CropEdge verticalEdge) {
        super(horizontalEdge, verticalEdge);
    }

    @Override
    void adjustEdgesToRatio(float x, float y, float targetAspectRatio,
            Rect imageRect, float snapRadius) {
        // The edge that would give the larger window follows the touch; the other is set by the
        // ratio.
        EdgePair activeEdges = updateActiveEdges(x, y, targetAspectRatio);
        CropEdge primaryEdge = activeEdges.primary;
        CropEdge secondaryEdge = activeEdges.secondary;

        // The touched edge keeps the minimum length for this ratio from its opposite edge.
        primaryEdge.adjustCoordinate(x, y, imageRect, snapRadius, targetAspectRatio);
        secondaryEdge.adjustCoordinate(targetAspectRatio);

        // Past the image, the ratio-set edge is put on the image's side and the touched edge is
        // set back by the ratio instead.
        if (secondaryEdge.isOutsideMargin(imageRect, 0)) {
            secondaryEdge.snapToRect(imageRect);
            primaryEdge.adjustCoordinate(targetAspectRatio);
        }
    }
}
