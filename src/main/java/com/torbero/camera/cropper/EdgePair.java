package com.torbero.camera.cropper;

/**
 * The edges a handler moves: the primary follows the touch, the secondary follows the primary.
 * Either may be null.
 */
class EdgePair {

    /**
     * Null stands for no edge, as in CenterHandler.
     */
    CropEdge primary;
    CropEdge secondary;

    EdgePair(CropEdge primary, CropEdge secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }
}
