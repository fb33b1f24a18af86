package com.talredor.santaluciaballesol;

/**
 * Simple feature toggle.
 */
public class FeatureFlags {

    /**
     * Always disabled.
     */
    public static boolean isShowNeveraDocument() {
        return false;
    }
}
