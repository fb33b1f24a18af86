package b.a.a.a.c;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for Play services' availability check, under the obfuscated name the app calls: it
 * looks for the Play services package on the device.
 */
public class e {

    /** The code for a device without Play services. */
    public static final int SERVICE_MISSING = 1;

    private static final e instance = new e();

    public static e a() {
        return instance;
    }

    /** 0 when Play services is installed, else SERVICE_MISSING. */
    public int b(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return 0;
        } catch (PackageManager.NameNotFoundException ex) {
            return SERVICE_MISSING;
        }
    }

    /** Whether the user can resolve the code: a missing Play services can be installed. */
    public boolean b(int code) {
        return code == SERVICE_MISSING;
    }

    public Dialog a(Activity activity, int code, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play Services")
                .setMessage("Esta aplicación necesita Google Play Services, que no está instalado en el dispositivo.")
                .create();
    }
}
