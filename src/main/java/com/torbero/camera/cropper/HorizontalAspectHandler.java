package com.torbero.camera.cropper;

import android.graphics.Rect;

/**
 * Handles moving a single horizontal edge while keeping the aspect ratio.
 */
class HorizontalAspectHandler extends CropEdgeHandler {

    private CropEdge edge;

    /**
     * Passes null as the vertical edge, so the pair holds only this horizontal edge.
     */
    HorizontalAspectHandler(CropEdge edge) {
        super(edge, null);
        this.edge = edge;
    }
    
    @Override
    void adjustEdgesToRatio(float x, float y, float 
            targetAspectRatio, Rect imageRect, float snapRadius){
        // The dragged edge moves first so the new height can fix the width the ratio needs.
        edge.adjustCoordinate(x, y, imageRect, snapRadius, targetAspectRatio);
        
        float left = CropEdge.LEFT.getCoordinate();
        float top = CropEdge.TOP.getCoordinate();
        float right = CropEdge.RIGHT.getCoordinate();
        float bottom = CropEdge.BOTTOM.getCoordinate();
        
        float targetWidth = AspectRatioCalculator.calculateWidth(top, bottom,
                targetAspectRatio);
        
        float currentWidth = right - left;
        // Half the width change goes to each side, keeping the crop centred; for example a target
        // of 300 against a current 200 moves left by 50 and right by 50.
        float adjustedX = (targetWidth - currentWidth) / 2f;

        // Resize the rect by the same amount on both sides.
        left -= adjustedX;
        right += adjustedX;

        CropEdge.LEFT.setCoordinate(left);
        CropEdge.RIGHT.setCoordinate(right);
        
        // If widening pushed left past the image, left is snapped back and right shifted by the
        // same offset to keep the width, then the dragged edge is adjusted again to restore the
        // ratio.
        if (CropEdge.LEFT.isOutsideMargin(imageRect, snapRadius)) {
            // Left is out of bounds; adjust left, right and horizontal.
            boolean isOutside = edge.isNewRectangleOutOfBounds(CropEdge.LEFT,
                    imageRect, targetAspectRatio);
            if (!isOutside) {
                float offset = CropEdge.LEFT.snapToRect(imageRect);

                CropEdge.RIGHT.offset(-offset);

                // Adjust the dragged edge to maintain the aspect ratio
                edge.adjustCoordinate(targetAspectRatio);
            }
        }
        
        // Mirror of the left case: right is snapped inside and left moved by the same offset.
        if (CropEdge.RIGHT.isOutsideMargin(imageRect, snapRadius)) {
            boolean isOutside = edge.isNewRectangleOutOfBounds(CropEdge.RIGHT,
                    imageRect, targetAspectRatio);
            if (!isOutside) {
                float offset = CropEdge.RIGHT.snapToRect(imageRect);

                CropEdge.LEFT.offset(-offset);

                // Adjust the dragged edge to maintain the aspect ratio
                edge.adjustCoordinate(targetAspectRatio);
            }
        }
        
    }
    
}
