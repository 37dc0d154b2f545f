package com.torbero.camera.cropper;

import android.graphics.Rect;

/**
 * A base class for supporting different aspect ratio modes.
 */
abstract class CropEdgeHandler {
    
    /**
     * Aspect ratio passed to CropEdge.adjustCoordinate for free dragging: 1 asks only for the
     * minimum size, so the edge follows the touch with no ratio applied.
     */
    private static final float FREE_ASPECT_RATIO = 1.0f;
    
    /**
     * Either edge may be null: a single-edge handler passes null for the side it does not move.
     */
    private CropEdge horizontalEdge;
    private CropEdge verticalEdge;
    private EdgePair edgePair;
    
    CropEdgeHandler(CropEdge horizontalEdge, CropEdge verticalEdge) {
        this.horizontalEdge = horizontalEdge;
        this.verticalEdge = verticalEdge;
        edgePair = new EdgePair(horizontalEdge, verticalEdge);
    }
    
    /**
     * Let user adjust the edge himself.
     */
    void adjustEdges(float x, float y, Rect imageRect, float snapRadius) {
        // Both edges are null-checked because single-edge handlers leave one of them unset.
        EdgePair activeEdges = getActiveEdges();
        CropEdge primaryEdge = activeEdges.primary;
        CropEdge secondaryEdge = activeEdges.secondary;
        
        if (primaryEdge != null) {
            primaryEdge.adjustCoordinate(x, y, imageRect, snapRadius, FREE_ASPECT_RATIO);
        }
        
        if (secondaryEdge != null) {
            secondaryEdge.adjustCoordinate(x, y, imageRect, snapRadius, FREE_ASPECT_RATIO);
        }
    }
    
    /**
     * Move the edges to the given point while keeping the target aspect ratio.
     */
    abstract void adjustEdgesToRatio(float x, float y, float 
            targetAspectRatio, Rect imageRect, float snapRadius);
    
    /**
     * Get the crop edge which is appropriate to adjust this time.
     */
    EdgePair getActiveEdges() {
        // The same EdgePair instance is always returned, so callers see later changes made by
        // updateActiveEdges.
        return edgePair;
    }
    
    /**
     * Update the primary/secondary edges that are appropriate for the potential target aspect ratio.
     */
    EdgePair updateActiveEdges(float x, float y, float targetAspectRatio) {
        // When the dragged point would give a wider crop than the target, the vertical edge leads
        // and the horizontal edge follows, and the reverse otherwise.
        float potentialAspectRatio = computeAspectRatio(x, y);
        if (potentialAspectRatio > targetAspectRatio) {
            edgePair.primary = verticalEdge;
            edgePair.secondary = horizontalEdge;
        } else {
            edgePair.primary = horizontalEdge;
            edgePair.secondary = verticalEdge;
        }
        return edgePair;
    }
    
    /**
     * Compute the aspect ratio the crop window would have if this handler's
     * edges were moved to the given point.
     */
    private float computeAspectRatio(float x, float y) {

        // Only the edges this handler owns take the touch point; the others keep their current
        // coordinates, so the ratio is that of the rectangle after the move.
        final float left = (verticalEdge == CropEdge.LEFT) ? x
                : CropEdge.LEFT.getCoordinate();
        final float top = (horizontalEdge == CropEdge.TOP) ? y : CropEdge.TOP
                .getCoordinate();
        final float right = (verticalEdge == CropEdge.RIGHT) ? x : CropEdge
                .RIGHT.getCoordinate();
        final float bottom = (horizontalEdge == CropEdge.BOTTOM) ? y
                : CropEdge.BOTTOM.getCoordinate();

        float aspectRatio = AspectRatioCalculator.calculateAspectRatio(left, top, right, bottom);
        return aspectRatio;
    }
    
}
