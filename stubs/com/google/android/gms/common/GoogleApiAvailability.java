package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for Play services' availability check, which can't be had here (the real one accepts
 * only a Play services package signed by Google): it looks for the Play services package on the
 * device.
 */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    /** SUCCESS when Play services is installed, else SERVICE_MISSING. */
    public int isGooglePlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException ex) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    /** Whether the user can resolve the code: a missing Play services can be installed. */
    public boolean isUserResolvableError(int code) {
        return code == ConnectionResult.SERVICE_MISSING;
    }

    /**
     * The dialog has only a title and message, and code and requestCode are ignored; the real one
     * adds a button that starts the fix for result with requestCode.
     */
    public Dialog getErrorDialog(Activity activity, int code, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play Services")
                .setMessage("Esta aplicación necesita Google Play Services, que no está instalado en el dispositivo.")
                .create();
    }
}
