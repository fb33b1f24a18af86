/*
 * Static checks: isShowNeveraDocument always returns false. isDeviceRooted returns true on the
 * first sign found, either a test-keys build tag or an su file in one of three system folders,
 * checked in order.
 */
package com.talredor.santaluciaballesol;

import android.os.Build;

import java.io.File;

/**
 * Simple feature toggle, and the rooted-device check.
 */
public class FeatureFlags {

    /**
     * Always disabled.
     */
    public static boolean isShowNeveraDocument() {
        return false;
    }

    /**
     * Whether the device is rooted: a build signed with test keys, or an su binary in the
     * system folders.
     */
    public static boolean isDeviceRooted() {
        // Build.TAGS can be null, so it is checked before contains.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String folder : new String[]{"/system/bin/", "/system/xbin/", "/sbin/"}) {
            if (new File(folder + "su").exists()) {
                return true;
            }
        }
        return false;
    }
}
