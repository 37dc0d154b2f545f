package com.torbero.camera.cropper;

import android.graphics.Rect;

/**
 * Handles moving a single vertical edge while keeping the aspect ratio.
 */
class VerticalAspectHandler extends CropEdgeHandler {

    private CropEdge edge;

    /**
     * Passes null as the horizontal edge, so the pair holds only this vertical edge.
     */
    VerticalAspectHandler(CropEdge edge) {
        super(null, edge);
        this.edge = edge;
    }
    
    @Override
    void adjustEdgesToRatio(float x, float y, float 
            targetAspectRatio, Rect imageRect, float snapRadius){
        // The dragged edge moves first so the new width can fix the height the ratio needs.
        edge.adjustCoordinate(x, y, imageRect, snapRadius, targetAspectRatio);
        
        float left = CropEdge.LEFT.getCoordinate();
        float top = CropEdge.TOP.getCoordinate();
        float right = CropEdge.RIGHT.getCoordinate();
        float bottom = CropEdge.BOTTOM.getCoordinate();
        
        float targetHeight = AspectRatioCalculator.calculateHeight(left, right,
                targetAspectRatio);
        
        float currentHeight = bottom - top;
        // Half the height change goes to each side; for example a target of 300 against a current
        // 200 moves top up by 50 and bottom down by 50.
        float adjustedY = (targetHeight - currentHeight) / 2f;

        // Resize the rect by the same amount on both sides.
        top -= adjustedY;
        bottom += adjustedY;

        CropEdge.TOP.setCoordinate(top);
        CropEdge.BOTTOM.setCoordinate(bottom);
        
        // If growing pushed top past the image, top is snapped back and bottom shifted by the same
        // offset to keep the height, then the dragged edge is adjusted again to restore the ratio.
        if (CropEdge.TOP.isOutsideMargin(imageRect, snapRadius)) {
            // Top is out of bounds; adjust top, bottom and vertical.
            boolean isOutside = edge.isNewRectangleOutOfBounds(CropEdge.TOP,
                    imageRect, targetAspectRatio);
            if (!isOutside) {
                float offset = CropEdge.TOP.snapToRect(imageRect);

                CropEdge.BOTTOM.offset(-offset);

                // Adjust the dragged edge to maintain the aspect ratio
                edge.adjustCoordinate(targetAspectRatio);
            }
        }
        
        // Mirror of the top case: bottom is snapped inside and top moved by the same offset.
        if (CropEdge.BOTTOM.isOutsideMargin(imageRect, snapRadius)) {
            boolean isOutside = edge.isNewRectangleOutOfBounds(CropEdge.BOTTOM,
                    imageRect, targetAspectRatio);
            if (!isOutside) {
                float offset = CropEdge.BOTTOM.snapToRect(imageRect);

                CropEdge.TOP.offset(-offset);

                // Adjust the dragged edge to maintain the aspect ratio
                edge.adjustCoordinate(targetAspectRatio);
            }
        }
        
    }
    
}
