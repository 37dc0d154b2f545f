package com.torbero.camera.cropper;

/**
 * Width/height arithmetic of the crop window.
 */
class AspectRatioCalculator {

    /**
     * The width/height ratio of the given rectangle.
     */
    static float calculateAspectRatio(float left, float top, float right, float bottom) {
        // A zero height gives Infinity or NaN, not an exception.
        return (right - left) / (bottom - top);
    }

    /**
     * The width that gives the ratio with the height between top and bottom.
     */
    static float calculateWidth(float top, float bottom, float targetAspectRatio) {
        return (bottom - top) * targetAspectRatio;
    }

    /**
     * The height that gives the ratio with the width between left and right.
     */
    static float calculateHeight(float left, float right, float targetAspectRatio) {
        // A ratio of 0 gives Infinity.
        return (right - left) / targetAspectRatio;
    }
}
