package com.torbero.seer;

/**
 * This class represents a collection of constants.
 */
public final class PushConstants {
    /**
     * This class represents a collection of permission names.
     */
    public static final class PushPermissions {
        /**
         * GetuiService
         */
        public static final String SERVICE_PERMISSION = "getui.permission.GetuiService";
    }
}
